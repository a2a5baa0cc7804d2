// Stand-in for the global settings of the type-21 ad network's SDK (outside code, not in the tree): keeps what it is told.
package com.elritia.fm.ycm.android.ads.common;

import android.app.Activity;
import android.location.LocationManager;

public class AdManager {
	public static boolean animation;
	public static LocationManager locationManager;
	public static boolean debugMode;
	public static boolean logMode;
	public static boolean relateScreenRotate;

	public static void setAnimation(boolean on) {
		animation = on;
	}

	public static void setLocationManager(LocationManager manager) {
		locationManager = manager;
	}

	public static void setDebugMode(boolean on) {
		debugMode = on;
	}

	public static void setLogMode(boolean on) {
		logMode = on;
	}

	public static void setRelateScreenRotate(Activity activity, boolean on) {
		relateScreenRotate = on;
	}
}
