/*
 * For any broadcast it receives, calls FmApp.exitApp to close the app, whatever the intent
 * carries.
 */
package com.elritia.fm.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.fm.FmApp;

public final class ExitAppReceiver extends BroadcastReceiver {
	private Intent intent;
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		FmApp.exitApp();
	}
}
