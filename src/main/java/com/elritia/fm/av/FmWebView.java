/*
 * Activity that loads the ad link from the "link" extra in a JavaScript-enabled WebView and, on
 * the first finished page, hands back to the adapter registered under the "sendClickSingleton"
 * key.
 */
package com.elritia.fm.av;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.controller.AdapterRegistry;

/** Opens the link of a clicked ad and, once the page has loaded, reports the click to its adapter. */
public class FmWebView extends Activity {
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra("sendClickSingleton");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Removing the entry instead of reading it means onPageComplete runs at most once,
				// even when redirects finish several pages.
				FmAdapter adapter = AdapterRegistry.getAdapters().remove(key);
				if (adapter != null) {
					adapter.onPageComplete();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	@Override
	protected void onDestroy() {
		// Drops the entry when no page ever finished, so the registry does not keep the adapter.
		AdapterRegistry.getAdapters().remove(key);
		super.onDestroy();
	}
}
