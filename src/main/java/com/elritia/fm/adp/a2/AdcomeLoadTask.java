/*
 * Runnable that calls requestAd on the given adapter when it runs.
 */
package com.elritia.fm.adp.a2;

final class AdcomeLoadTask implements Runnable {
	private AXdXuXuAdapter adapter;

	AdcomeLoadTask(AXdXuXuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		adapter.requestAd();
	}
}
