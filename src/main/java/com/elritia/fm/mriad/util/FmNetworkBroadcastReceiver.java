/*
 * Receiver that passes connectivity-change broadcasts on to a network controller. Its owner must
 * register it for CONNECTIVITY_ACTION and unregister it when done.
 */
package com.elritia.fm.mriad.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elritia.fm.mriad.controller.FmNetworkController;

public class FmNetworkBroadcastReceiver extends BroadcastReceiver {
	private FmNetworkController controller;

	public FmNetworkBroadcastReceiver ( FmNetworkController controller ) {
		this.controller = controller;
	}

	@Override
	public void onReceive ( Context context, Intent intent ) {
		// Other actions are ignored even if the receiver's filter lets them through.
		if ( ConnectivityManager.CONNECTIVITY_ACTION.equals( intent.getAction() ) ) {
			controller.onConnectionChanged();
		}
	}
}
