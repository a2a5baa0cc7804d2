/*
 * WebViewClient for the banner web view of an APIAdapter: a finished page counts as a received ad,
 * and every link navigation is handed to the adapter instead of loading in place.
 */
package com.elritia.fm.adp.a2;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Reports the banner as received once its page has loaded, and opens a clicked link. */
final class BannerWebViewClient extends WebViewClient {
	private APIAdapter adapter;

	BannerWebViewClient(APIAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		adapter.notifyResult(true, adapter.webView);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		APIAdapter.openClickLink(adapter, view.getContext(), url);
		return true;
	}
}
