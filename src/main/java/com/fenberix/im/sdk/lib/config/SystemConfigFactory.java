package com.fenberix.im.sdk.lib.config;

import android.os.Environment;

import java.io.File;

/**
 * The IM settings of a test or a release build: the folder that holds the IM jar.
 */
public class SystemConfigFactory {

	private static SystemConfigFactory instance;

	private String jarPath;

	public static synchronized SystemConfigFactory getInstance() {
		if (instance == null) {
			instance = new SystemConfigFactory();
		}
		return instance;
	}

	/**
	 * @param isTest 是否是测试版
	 */
	public void buildConfig(boolean isTest) {
		jarPath = new File(Environment.getExternalStorageDirectory(), isTest ? "fenberix/im/test" : "fenberix/im/release").getAbsolutePath();
	}

	public String getJarPath() {
		return jarPath;
	}
}
