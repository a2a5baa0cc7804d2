/*
 * Runnable that makes target display the response already stored in adapter.adResponse; the two
 * may be the same adapter.
 */
package com.elritia.fm.adp.a2;

/**
 * Shows the ad that adapter received in target's view.
 */
final class AdDisplayRunnable implements Runnable {
	private AnMobAPIAdapter adapter;
	private AnMobAPIAdapter target;

	AdDisplayRunnable(AnMobAPIAdapter adapter, AnMobAPIAdapter target) {
		this.adapter = adapter;
		this.target = target;
	}

	@Override
	public final void run() {
		target.displayAd(adapter.adResponse);
	}
}
