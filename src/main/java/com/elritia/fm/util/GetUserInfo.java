/*
 * Static helpers that read device and app identifiers. Each identifier getter returns "" rather
 * than null when the value is unavailable, so callers can test the length.
 */
package com.elritia.fm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * 设备及应用信息
 */
public class GetUserInfo {

	/**
	 * IMEI，取不到时用MAC地址
	 */
	public static String getDeviceID(Context context) {
		String id = getImei(context);
		// An empty IMEI, whether from a missing permission, a null value or an exception, makes
		// the MAC address the ID. If that is unavailable too, the result is "".
		return id.length() > 0 ? id : getIDByMAC(context);
	}

	public static String getIDByMAC(Context context) {
		try {
			// Any exception here, such as a missing Wi-Fi service, gives an empty string.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			// Without READ_PHONE_STATE the telephony call is skipped and "" is returned.
			if (isPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				return imei == null ? "" : imei;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getImsi(Context context) {
		try {
			if (isPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
				return imsi == null ? "" : imsi;
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getSDcardPath() {
		return SDCard.getSDCardPath();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 网络类型: 0 无网络, 1 移动网络, 2 WIFI
	 */
	public static String getaXdXuXuNetworkType(Context context) {
		// Delegates to FmAppUpdateRemind.getNetworkType with null as its first argument.
		return FmAppUpdateRemind.getNetworkType(null, context);
	}

	public static boolean isPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also counts the caller's permissions during an IPC call,
		// not just this app's.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
