package com.fenberix.im.sdk.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The IM voice service that FenberixImSdk.initVoiceService starts with appId and fenberixId.
 */
public class VioceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
