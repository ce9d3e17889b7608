/*
 * Loads a class from the IM jar through a DexClassLoader, keeps one instance of it, and calls that
 * instance's methods by name through reflection. invokeClass has to succeed first; until then
 * invokeMethod only logs an error and returns Boolean false.
 */
package com.fenberix.im.sdk.lib.logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.github.snowdream.android.util.Log;
import com.fenberix.im.sdk.lib.ImConstants;
import com.fenberix.im.sdk.lib.config.SystemConfigFactory;
import com.fenberix.im.sdk.lib.dynamicload.utils.JarUtils;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class InvokeFactory {

	/**
	 * 需要调用的jar对象
	 */
	private Object invokeObj;

	/**
	 * @Description: 通过反射进行进行类调用{className:类名，context:上下文，constructorClassArray：构造函数参数类型，constructorParameterArray：构造函数参数值}
	 */
	@SuppressLint("NewApi")
	public void invokeClass(String className, Context context, Class[] constructorClassArray, Object[] constructorParameterArray) throws Exception {

		// The jar file name comes from ImConstants and its directory from the config singleton;
		// how the loader is built is left to JarUtils.
		DexClassLoader dexClassLoader = JarUtils.getDexClassLoader(context, ImConstants.jarFileName, SystemConfigFactory.getInstance().getJarPath());
		Class cloudvaSourceClazz = dexClassLoader.loadClass(className);// 加载类
																		
		Constructor constructor = cloudvaSourceClazz.getConstructor(constructorClassArray);// 获取有参构造
		// Replaces any earlier instance, so later invokeMethod calls go to the newest object.
		invokeObj = constructor.newInstance(constructorParameterArray);
	}

	/**
	 * @Description: 运行方法
	 * @param methodName
	 * @param ParameterTypeArray
	 * @param ParameterValueArray
	 * @return Object
	 */
	public Object invokeMethod(String methodName, Class<?>[] ParameterTypeArray, Object[] ParameterValueArray) {
		// Stays Boolean false when there is no instance or any exception occurs; a void target
		// method makes invoke return null instead.
		Object object = false;
		try {
			if (invokeObj != null) {
				// getDeclaredMethod sees only methods declared on the instance's own class, not
				// inherited ones, and the parameter types must match exactly.
				Method method = invokeObj.getClass().getDeclaredMethod(methodName, ParameterTypeArray);
				object = method.invoke(invokeObj, ParameterValueArray);
			} else {
				Log.e("映射调用方法：" + methodName + " 出错...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}
}
