// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records sessions, events and pages to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		// Events go only to the log here; the Umeng SDK uploads them to its servers.
		Log.i(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "event " + eventId + " " + map);
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}
}
