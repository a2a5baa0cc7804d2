/*
 * Timer task that passes its firing on to the adapter's requestTimeOut.
 */
package com.elritia.fm.adp;

import java.util.TimerTask;

final class RequestTimeoutTask extends TimerTask {
	private FmAdapter adapter;
	
	RequestTimeoutTask(FmAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.requestTimeOut();
	}
	
}
