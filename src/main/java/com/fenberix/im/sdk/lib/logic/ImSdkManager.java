/*
 * Builds one instance of the SDK chat class from the IM jar when constructed, passing the app
 * context and the test-version flag to that class's two-argument constructor through an
 * InvokeFactory.
 */
package com.fenberix.im.sdk.lib.logic;

import android.content.Context;

public class ImSdkManager {
	

	InvokeFactory invokeFactory; //对应的jar包调用工厂

	/**
	 * 
	 * @param context
	 * @param isVerTest 是否是测试版
	 * @throws Exception
	 */
	public ImSdkManager(Context context, boolean isVerTest) throws Exception {
		initInvokeFactory(context,isVerTest);
	}

	/**
	 * 根据im jar里class实例
	 * 
	 * @param context
	 * @param isVerTest
	 *            是否是测试版
	 */
	private void initInvokeFactory(Context context, boolean isVerTest) throws Exception {
		invokeFactory = new InvokeFactory();
		String className = "com.fenberix.im.sdk.ImChat";
		// Must match the loaded class's (Context, boolean) constructor exactly, or getConstructor
		// throws and the exception propagates out of this constructor.
		Class[] constructorClassArray = new Class[] { Context.class, boolean.class };
		Object[] constructorParameterArray = new Object[] { context, isVerTest };
		invokeFactory.invokeClass(className, context, constructorClassArray, constructorParameterArray);
	}

	
}
