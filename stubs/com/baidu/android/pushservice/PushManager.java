// Stand-in for the Baidu push service's PushManager: binds and unbinds this device, answering the app's push receiver as the service would.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {

	/**
	 * Answers at once with error code 0 and ANDROID_ID as both user and channel id, unlike a real
	 * bind over the network.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent = answer(context, "bind");
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", device);
		intent.putExtra("channel_id", device);
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(answer(context, "unbind"));
	}

	private static Intent answer(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_code", 0);
		intent.putExtra("request_id", UUID.randomUUID().toString());
		return intent;
	}
}
