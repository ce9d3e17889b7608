package com.fenberix.im.sdk.lib.dynamicload.utils;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

public class JarUtils {

	/**
	 * A class loader over jarPath/jarFileName; its optimized classes go to a folder private to the
	 * app, and the app's own class loader is its parent.
	 */
	public static DexClassLoader getDexClassLoader(Context context, String jarFileName, String jarPath) {
		File jarFile = new File(jarPath, jarFileName);
		File optimizedDir = context.getDir("dex", Context.MODE_PRIVATE);
		return new DexClassLoader(jarFile.getAbsolutePath(), optimizedDir.getAbsolutePath(), null, context.getClassLoader());
	}
}
