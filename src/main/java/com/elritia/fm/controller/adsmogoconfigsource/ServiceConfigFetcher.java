/*
 * Blocking one-shot configuration download for the view behind configInterface. fetch builds the
 * URL from the FmRequestDomain parts and urlConfig with the appid, ad type, country and the
 * timestamp given to the constructor. It applies FmAdapter.TIMEOUT_TIME to both connect and read
 * and parses the body with FmConfigData.parse. It must run off the UI thread.
 */
package com.elritia.fm.controller.adsmogoconfigsource;

import android.app.Activity;

import com.elritia.fm.adp.AdapterHelper;
import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.util.FmRequestDomain;
import com.elritia.fm.util.L;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Asks the configuration server for the configuration of an appid, ad type and country. The
 * server answers 304 when the timestamp sent is still current.
 */
public class ServiceConfigFetcher {
    private FmConfigInterface configInterface;
    private String timestamp;

    public ServiceConfigFetcher(FmConfigInterface configInterface, String timestamp) {
        this.configInterface = configInterface;
        this.timestamp = timestamp;
    }

    /** Returns the new configuration, or null on failure or when nothing changed; a new one is kept in ROM. */
    public FmConfigData fetch() {
        FmConfigCenter center = configInterface.getFmConfigCenter();
        // Same key scheme as ramConfigCache; com.example with type 2 and country CN gives
        // com.example2CN.
        String key = center.getAppid() + center.getAdType() + center.getCountryCode();
        String url = FmRequestDomain.firstCfgDomain + FmRequestDomain.getSecondDomain()
                + FmRequestDomain.getThirdDomain() + String.format(FmRequestDomain.urlConfig,
                center.getAppid(), center.getAdType(), center.getCountryCode(), timestamp);
        L.i("AdsMOGO SDK", "config url:" + url);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, FmAdapter.TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(params, FmAdapter.TIMEOUT_TIME);
        try {
            HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
            // Any status but 200, the 304 for an unchanged timestamp included, returns null, so a
            // caller cannot tell "no change" from a failure.
            if (response.getStatusLine().getStatusCode() != 200) {
                L.i("AdsMOGO SDK", "config StatusCode:" + response.getStatusLine().getStatusCode());
                return null;
            }
            String json = EntityUtils.toString(response.getEntity(), "UTF-8");
            FmConfigData data = FmConfigData.parse(json);
            Activity activity = configInterface.getActivityReference().get();
            // Only text that parsed is stored, and only while the Activity is alive, since the
            // preferences are reached through it; commit writes synchronously on this thread.
            if (data != null && activity != null) {
                activity.getSharedPreferences(AdapterHelper.ROM_PREFS, 0).edit().putString(key, json).commit();
            }
            return data;
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "config request err:" + e);
            return null;
        }
    }
}
