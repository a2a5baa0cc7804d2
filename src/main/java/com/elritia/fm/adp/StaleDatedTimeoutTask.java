/*
 * Timer task that passes its firing on to the adapter's onStaleDatedTimeOut.
 */
package com.elritia.fm.adp;

import java.util.TimerTask;

final class StaleDatedTimeoutTask extends TimerTask {
	private FmAdapter adapter;
	
	StaleDatedTimeoutTask(FmAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.onStaleDatedTimeOut();
	}
	
}
