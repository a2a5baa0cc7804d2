/*
 * Runnable that reports one ad id through AdReporter, using the flow's activity, app id and client
 * info; getAd starts it on a new thread after a ready ad has been delivered.
 */
package com.elritia.fm.informationflow;

import com.elritia.fm.informationflow.util.AdReporter;
import com.elritia.fm.informationflow.util.ClientInfo;

final class AdReportTask implements Runnable {
    private String adid;
    private FmInformationFlow flow;

    AdReportTask(FmInformationFlow informationflow, String adid) {
        flow = informationflow;
        this.adid = adid;
    }

    @Override
    public final void run() {
        AdReporter reporter = new AdReporter();
        reporter.report(flow.activity, flow.appId, adid, 48, ClientInfo.get(flow.activity));
    }
}
