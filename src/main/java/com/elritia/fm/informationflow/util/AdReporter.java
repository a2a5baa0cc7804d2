/*
 * Builds a report URL from the domain parts and the urlStat template, filling in the app id, event
 * code, ad id, network type, country code and uuid, and sends it as a GET on the calling thread.
 * The ad id and uuid are URL-encoded, and the resulting status is only logged.
 */
package com.elritia.fm.informationflow.util;

import android.app.Activity;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

import static com.elritia.fm.util.FmRequestDomain.*;

/**
 * Sends one ad event (code 48: shown) to the statistics server.
 */
public final class AdReporter {

    public void report(Activity activity, String appId, String adid, int code, ClientInfo info) {
        String url = firstImpDomain + getSecondDomain() + getThirdDomain()
                + String.format(urlStat, appId, code, URLEncoder.encode(adid), info.networkType, info.countryCode,
                URLEncoder.encode(info.uuid));
        int status = new HttpHelper().getStatusCode(new HttpGet(url));
        L.d("AdsMOGO SDK", "report " + url + " status:" + status);
    }
}
