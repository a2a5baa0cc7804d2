/*
 * Background check for an app update on behalf of FmAppUpdateRemind. It waits a second, builds the
 * update URL from the package, channel, device and version code, fetches and parses the response,
 * and, if enough time has passed, sends the UpdateInfo to remind.handler (an UpdateHandler).
 * Message 2 goes to a registered listener and message 1 shows the built-in dialog.
 */
package com.elritia.fm.util;

import android.os.Build;
import android.os.Message;

import com.elritia.fm.model.obj.UpdateInfo;

import java.net.URLEncoder;

final class UpdateCheckTask implements Runnable {
	private FmAppUpdateRemind remind;

	UpdateCheckTask(FmAppUpdateRemind remind) {
		this.remind = remind;
	}

	public final void run() {
		try {
			Thread.sleep(1000);
			if (remind.activity == null) {
				L.e("AdsMOGO SDK", "FmAppUpdateRemind activity is null");  
				return;
			}
			String pkg=remind.activity.getPackageName();
			int code=remind.activity.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			
			String model=URLEncoder.encode(Build.MODEL,"utf-8");
			
			String deviceId=URLEncoder.encode(remind.getDeviceImei(remind.activity),"utf-8");
			// The format arguments are, in order: prefsName, channel, encoded device id,
			// "Android", encoded model and version code. They must match the placeholders in
			// updateUrl.
			String version=remind.fetchUpdateJson(String.format(remind.updateUrl,remind.prefsName , remind.getAppChannel(remind.activity), deviceId,"Android",model,code));
			
			final UpdateInfo update = remind.parseUpdateJson(version);
			if (update != null) {
				// ut is an interval in hours. remindTime >= 0 means at least ut hours have passed
				// since the last reminder. With ut = 24 and the last reminder 30 hours ago, the
				// result is 6 hours, so the reminder is shown.
				long progetTime = System.currentTimeMillis()
						- update.ut * 60 * 60 * 1000;
				long lastRemindTime = remind.getLastRemindTime();
				long remindTime = progetTime - lastRemindTime;
				if (remind.manualCheck || remindTime >= 0) {
					Message msg = new Message();
					msg.obj = update;
					if (remind.updateListener != null) {
						msg.what = 2;
					} else {
						msg.what = 1;
					}
					remind.handler.sendMessage(msg);
					// A manual check always reports and does not reset the timer, so the next
					// automatic check still measures from the last automatic reminder.
					if (!remind.manualCheck) {
						remind.saveRemindTime();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "FmAppUpdateRemind Exception msg is"+e.getMessage() );
		}

	}
}
