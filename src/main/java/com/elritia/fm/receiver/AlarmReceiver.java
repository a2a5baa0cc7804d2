/*
 * Receives broadcasts and does nothing with them, since its onReceive body is empty.
 */
package com.elritia.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	static final String TAG = "AlarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
