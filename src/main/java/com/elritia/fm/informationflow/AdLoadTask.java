/*
 * Runnable that builds the list URL from the app key, size, count and type, posts it through the
 * flow and parses the reply. It stores the result in flow.adList on the calling thread and only
 * then posts the listener call to the UI thread, so by the time onSuccess runs the listener sees
 * the new list. Because of the network call, it must run off the UI thread.
 */
package com.elritia.fm.informationflow;

import android.app.Activity;

import com.elritia.fm.informationflow.util.L;
import com.elritia.fm.util.FmRequestDomain;

/**
 * Loads the ad list into the flow and tells the listener on the UI thread.
 */
final class AdLoadTask implements Runnable {
    /**
     * Five %s slots filled in order: app key, width, height, count and type. The int values are
     * turned into text by format; for example, width 320 becomes "320".
     */
    static String listUrl = "/flow/list?appid=%s&w=%s&h=%s&count=%s&type=%s";
    private FmInformationFlow flow;
    private Activity activity;
    private String appKey;
    private int width, height, adCount, adType;
    private boolean isSDKClick;

    AdLoadTask(FmInformationFlow flow, Activity activity, String appKey, int width, int height, int adCount,
               int adType, boolean isSDKClick) {
        this.flow = flow;
        this.activity = activity;
        this.appKey = appKey;
        this.width = width;
        this.height = height;
        this.adCount = adCount;
        this.adType = adType;
        this.isSDKClick = isSDKClick;
    }

    @Override
    public final void run() {
        String url = FmRequestDomain.firstReqDomain + FmRequestDomain.getSecondDomain()
                + FmRequestDomain.getThirdDomain()
                + String.format(listUrl, appKey, width, height, adCount, adType);
        L.d("AdsMOGO SDK", "informationFlow list url:" + url);
        String json = flow.postRequest(url);
        // isSDKClick is passed straight through to the parser; a null reply skips parsing and
        // yields null.
        final AdList list = json == null ? null : flow.parseList(json, isSDKClick);
        // The result is stored even when it is null, so a failed load replaces any earlier list.
        flow.adList = list;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no listener, the list is still stored and only the callback is skipped.
                if (flow.listener == null) {
                    return;
                }
                if (list != null) {
                    flow.listener.onSuccess();
                } else {
                    flow.listener.onError();
                }
            }
        });
    }
}
