/*
 * Timer task that, when the close timeout fires, cancels the adapter's close timer and then
 * reports the interstitial as closed with a false flag.
 */
package com.elritia.fm.adp;

import com.elritia.fm.util.L;

import java.util.TimerTask;

final class CloseTimeoutTask extends TimerTask {
	private FmInterstitialCustomEventPlatformAdapter adapter;
	
	CloseTimeoutTask(FmInterstitialCustomEventPlatformAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		L.d("AdsMOGO SDK","FmInterstitialCustomEventPlatform colseedTimeOut");
		adapter.stopCloseTimer();
		adapter.sendInterstitialCloseed(false);
	}
	
}
