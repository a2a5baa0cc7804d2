/*
 * Snapshot of the uuid, network type and country code, gathered by get at call time. The fields
 * are package-private so AdReporter can read them directly.
 */
package com.elritia.fm.informationflow.util;

import android.app.Activity;

import java.util.Locale;

/**
 * Client details sent with each report.
 */
public final class ClientInfo {
    String uuid;
    String networkType;
    String countryCode;

    public static ClientInfo get(Activity activity) {
        ClientInfo info = new ClientInfo();
        info.uuid = DeviceIds.getUuid(activity);
        info.networkType = DeviceInfo.getNetworkType(activity);
        // Taken from the default locale, so it is an empty string when that locale has no country.
        info.countryCode = Locale.getDefault().getCountry();
        return info;
    }
}
