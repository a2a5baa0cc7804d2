/*
 * Runnable that asks FmUtilTool.checkAndUpdateMark about the app key and sends the audience report
 * only when that call returns something other than zero; a zero result skips the report.
 */
package com.elritia.fm.informationflow.util;

import android.app.Activity;

import com.elritia.fm.audience.AudienceReporter;
import com.elritia.fm.util.FmUtilTool;

/**
 * Sends the audience report at most once an hour (the hourly mark of FmUtilTool).
 */
public final class StartupTask implements Runnable {
    private Activity activity;
    private String appKey;

    public StartupTask(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    @Override
    public final void run() {
        if (FmUtilTool.checkAndUpdateMark(activity, appKey) != 0) {
            new AudienceReporter(activity, appKey).sendAudience();
        }
    }
}
