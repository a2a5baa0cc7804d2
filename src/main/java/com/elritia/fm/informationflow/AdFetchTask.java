/*
 * Runnable that builds the ad-detail URL from the domain parts, the app id and the listed ad's id,
 * and posts it through the flow. On success it replaces the listed item at index with the detailed
 * ad and keeps the listed item's ad count. It then tells the flow's listener on the UI thread and,
 * for a fetched ad, runs the show report inline. It does network work before posting to the UI
 * thread, so it must run on a worker thread.
 */
package com.elritia.fm.informationflow;

import com.elritia.fm.informationflow.util.L;
import com.elritia.fm.util.FmRequestDomain;

/**
 * Fetches the details of one listed ad, puts them in the list and hands the ad to the listener.
 */
final class AdFetchTask implements Runnable {
    /**
     * Query template whose two %s slots take the app id and the ad id, in that order.
     */
    static String adUrl = "/flow/ad?appid=%s&adid=%s";
    private FmInformationFlow flow;
    private InformationFlow item;
    private int index;

    AdFetchTask(FmInformationFlow flow, InformationFlow item, int index) {
        this.flow = flow;
        this.item = item;
        this.index = index;
    }

    @Override
    public final void run() {
        String url = FmRequestDomain.firstReqDomain + FmRequestDomain.getSecondDomain()
                + FmRequestDomain.getThirdDomain() + String.format(adUrl, flow.appId, item.getAdid());
        L.d("AdsMOGO SDK", "informationFlow ad url:" + url);
        String json = flow.postRequest(url);
        // A null response and a failed parse both leave ad null, and the listener sees either one
        // as an error.
        final InformationFlow ad = json == null ? null : flow.parseInformationFlow(json);
        if (ad != null) {
            // Carries the listed item's ad count over to the detailed ad that replaces it.
            ad.setAd_count(item.getAd_count());
            // set replaces in place, so the list keeps its order and size and index still points
            // at the same slot.
            flow.adList.set(index, ad);
        }
        flow.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read on the UI thread, so a listener cleared after the fetch
                // gets no call.
                if (flow.listener == null) {
                    return;
                }
                if (ad != null) {
                    flow.listener.onADSuccess(ad);
                } else {
                    flow.listener.onADError();
                }
            }
        });
        if (ad != null) {
            // Runs the report directly, not on a new thread, so run() returns only after the
            // tracking and report requests have finished.
            new AdShowReportTask(flow, ad.getAdid()).run();
        }
    }
}
