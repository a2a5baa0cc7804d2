/*
 * Static wrappers that forward to GetUserInfo, so the flow code reads device ids through this one
 * class.
 */
package com.elritia.fm.informationflow.util;

import android.content.Context;

import com.elritia.fm.util.GetUserInfo;

public final class DeviceIds {

    public static String getUuid(Context context) {
        return GetUserInfo.getDeviceID(context);
    }

    public static String getMac(Context context) {
        return GetUserInfo.getIDByMAC(context);
    }
}
