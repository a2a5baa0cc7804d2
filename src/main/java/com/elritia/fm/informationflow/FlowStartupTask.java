/*
 * Runnable that logs the app key and then hands the activity to RepeatCheck.getInstalledApps. It
 * keeps no state besides the activity and the key, so each run repeats the same call.
 */
package com.elritia.fm.informationflow;

import android.app.Activity;

import com.elritia.fm.informationflow.util.L;
import com.elritia.fm.util.RepeatCheck;

/**
 * Startup work of the information flow: sends the installed-app check.
 */
final class FlowStartupTask implements Runnable {
    private Activity activity;
    private String appKey;

    FlowStartupTask(FmInformationFlow flow, Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    @Override
    public final void run() {
        L.d("AdsMOGO SDK", "informationFlow startup " + appKey);
        RepeatCheck.getInstalledApps(activity);
    }
}
