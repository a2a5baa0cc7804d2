/*
 * Wraps a call of the adapter's loadHtml with one HTML string so that some thread can run it
 * later.
 */
package com.elritia.fm.adp.a2;

final class ShowHtmlRunnable implements Runnable {
	private AXdXuXuAdapter adapter;
	private String html;

	ShowHtmlRunnable(AXdXuXuAdapter adapter, String html) {
		this.adapter = adapter;
		this.html = html;
	}

	@Override
	public void run() {
		adapter.loadHtml(html);
	}
}
