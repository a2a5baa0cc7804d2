/*
 * Scans the whole ad list for entries whose id matches, fires a GET at each of their impression
 * tracking URLs, and then sends the show report through AdReporter. All requests run one after
 * another on the calling thread, and their status codes are not checked.
 */
package com.elritia.fm.informationflow;

import com.elritia.fm.informationflow.util.AdReporter;
import com.elritia.fm.informationflow.util.ClientInfo;
import com.elritia.fm.informationflow.util.HttpHelper;

import org.apache.http.client.methods.HttpGet;

/**
 * Reports one shown ad: calls its impression tracking links, then reports it with code 48.
 */
final class AdShowReportTask implements Runnable {
    private FmInformationFlow flow;
    private String adid;

    AdShowReportTask(FmInformationFlow flow, String adid) {
        this.flow = flow;
        this.adid = adid;
    }

    @Override
    public final void run() {
        for (InformationFlow ad : flow.adList) {
            if (adid.equals(ad.getAdid()) && ad.getImp_track() != null) {
                // Entries are cast to String, so a tracking list holding any other type throws
                // ClassCastException.
                for (Object url : ad.getImp_track()) {
                    // HttpHelper turns failures into -1 instead of throwing, so one broken link
                    // does not stop the rest.
                    new HttpHelper().getStatusCode(new HttpGet((String) url));
                }
            }
        }
        new AdReporter().report(flow.activity, flow.appId, adid, 48, ClientInfo.get(flow.activity));
    }
}
