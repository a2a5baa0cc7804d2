/*
 * Runnable that calls the adapter's show callback with the ration key. When the response status is
 * "0" and the ad view has a handler, it posts AdDisplayRunnable to that view's thread; otherwise
 * nothing is posted.
 */
package com.elritia.fm.adp.a2;

import android.os.Handler;

import com.elritia.fm.model.obj.Ration;

final class ShowAdRunnable implements Runnable {
	private AnMobAPIAdapter adapter;
	private AnMobAPIAdapter target;
	private Ration ration;

	public ShowAdRunnable(AnMobAPIAdapter adapter, AnMobAPIAdapter target, Ration ration) {
		this.adapter = adapter;
		this.target = target;
		this.ration = ration;
	}

	@Override
	public final void run() {
		adapter.showAdBannerCallBack (ration.key);
		if(adapter.adResponse.status.equals("0") && adapter.adView != null) {
			Handler uiHandler = adapter.adView.getHandler();
			if(uiHandler != null) {
				uiHandler.post(new AdDisplayRunnable(adapter, target));
			}
		}
	}
}
