/*
 * Static helpers for the ad adapters: reading a saved ad configuration from preferences, the class
 * loader for adapter classes, and a download that falls back to the system viewer.
 */
package com.elritia.fm.adp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elritia.fm.controller.adsmogoconfigsource.FmConfigData;

import java.util.List;

public class AdapterHelper {
	/** Preferences that keep the last configuration the server sent (the "ROM" source). */
	public static final String ROM_PREFS = "FmAdConfig";

	public static FmConfigData readRomConfig(Activity activity, String appid, String adType, String countryCode) {
		// The key is appid, adType and countryCode joined with no separator. With nothing stored,
		// the result is null; otherwise it is whatever FmConfigData.parse makes of the text.
		String json = activity.getSharedPreferences(ROM_PREFS, 0).getString(appid + adType + countryCode, null);
		return json == null ? null : FmConfigData.parse(json);
	}

	/** The class loader that holds this app's adapter classes. */
	public static ClassLoader getAdapterInfo(Activity activity) {
		return activity.getClassLoader();
	}

	/** Without a download service, hands the download link to the system. */
	public static void startDownload(Context context, List list, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
