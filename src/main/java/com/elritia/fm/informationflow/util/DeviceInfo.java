/*
 * Static helpers that each return one device or app value. Most delegate to GetUserInfo; the rest
 * read the package manager, the telephony service, the build version or the display metrics
 * directly. Nothing is cached, so each call reads the value afresh.
 */
package com.elritia.fm.informationflow.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.elritia.fm.util.GetUserInfo;

/**
 * Device and app details sent with the audience report.
 */
public final class DeviceInfo {

    public static String getUid(Context context) {
        return GetUserInfo.getDeviceID(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        // An unknown package, or any other failure, yields an empty string instead of an
        // exception.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        return GetUserInfo.getVersionCode(context);
    }

    // 0 无网络, 1 移动网络, 2 WIFI
    public static String getNetworkType(Context context) {
        return GetUserInfo.getaXdXuXuNetworkType(context);
    }

    // 运营商代码 (MCC+MNC)
    public static String getMobileNetwork(Context context) {
        // The operator code comes from TelephonyManager and is empty when no network is
        // registered.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    }

    public static String getSystemInfo(Context context) {
        // Returns whatever GetUserInfo.getImsi gives, whatever the method's own name suggests.
        return GetUserInfo.getImsi(context);
    }

    public static String getSystemInfoExtra() {
        // The API level as text; for example, level 19 becomes "19".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel size as "WIDTHxHEIGHT"; 1080 and 1920 give "1080x1920". The values follow the
        // current orientation, so they swap when the screen rotates.
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
