/*
 * On each broadcast it receives, checks Tools.getNetWorkState. A result of 0 sends the
 * "com.elritia.fm.stop" broadcast and then shows Tools.NotWifiTip; any other value does nothing.
 */
package com.elritia.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elritia.fm.util.Tools;

public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Tools.getNetWorkState(context) == 0) {
			Intent it = new Intent("com.elritia.fm.stop");
			context.sendBroadcast(it);
			Tools.NotWifiTip();
		}
	}
}
