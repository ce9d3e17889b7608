/*
 * Starts the voice service from a configuration string returned by the native Init method.
 * initVoiceService stores the Context in a static field, creates the singleton if needed and
 * splits the string into app id, user id and test flag. onCreateVoiceService then builds the
 * system config, creates ImSdkManager and starts VioceService with the ids as extras. Any
 * exception is printed and otherwise ignored.
 */
package com.fenberix.sdk;

import android.content.Context;
import android.content.Intent;

import com.github.snowdream.android.util.Log;
import com.fenberix.im.sdk.lib.config.SystemConfigFactory;
import com.fenberix.im.sdk.lib.logic.ImSdkManager;
import com.fenberix.im.sdk.lib.service.VioceService;

public class FenberixImSdk {

	static boolean isVerTest = false;
	
	private FenberixImSdk() {

	}

	public static Context context;
	private static ImSdkManager imSdkManager;
	private static FenberixImSdk instance;
	private String appId;

	// 启动服务
	private static void onCreateVoiceService(String appId,Long fenberixId,boolean isVertest) {
		try {
			// 是否为测试版本
			SystemConfigFactory.getInstance().buildConfig(isVertest);
			imSdkManager = new ImSdkManager(context,isVertest);
		
			Log.setEnabled(false);
			Log.setTag("im_sdk");
			Log.setPolicy(0);

			Intent mIntent = new Intent(context, VioceService.class);
			mIntent.putExtra("appId", appId);
			mIntent.putExtra("fenberixId", fenberixId);
			context.startService(mIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化
	 */
	public static void initVoiceService(Context context) {
		try {
			FenberixImSdk.context = context;
			if (instance == null) {
				instance = new FenberixImSdk();
			}
			// appId|fenberixId|bool
			// 应用ID|雲娃ID|是否测试版本
			String fenberixImSdkInfo = instance.Init();
			
			// The '|' is escaped because split takes a regex: "123|456|1" gives appId "123", id
			// 456 and test mode, and any third field other than "1" means not test; a missing or
			// non-numeric field throws, and the catch below handles it.
			String splitFenberixImSdkInfo[] = fenberixImSdkInfo.split("\\|");
			if (splitFenberixImSdkInfo != null) {

				// 应用id
				String appId = splitFenberixImSdkInfo[0];

				// 雲娃id
				Long fenberixId = Long.parseLong(splitFenberixImSdkInfo[1]);

				// 是否为测试版本
				boolean isVertest = false;
				if (splitFenberixImSdkInfo[2].equals("1")) {
					isVertest = true;
				}
				

				onCreateVoiceService(appId, fenberixId, isVertest);
			}
		

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public native String Init();

}
