/*
 * WebView client for one ad view. Each finished page load reports success to the adapter with the
 * view. Every link tap is taken over: the first one posts a click event "2" to the adapter's event
 * URL on a background thread. Each tap then counts a click and opens the ad's click content
 * outside the WebView.
 */
package com.elritia.fm.adp.a2;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.util.L;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Reports the ad as received once its page has loaded. A click sends a click event ("2") the first
 * time, counts the click and opens the ad's click content.
 */
final class AdcomeWebViewClient extends WebViewClient {
	private AXdXuXuAdapter adapter;
	private boolean reportedClick = false;

	AdcomeWebViewClient(AXdXuXuAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		adapter.notifyResult(true, view);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The params and URL are read on the calling thread, so the background thread never
		// touches the adapter.
		final ArrayList<BasicNameValuePair> params = adapter.getEventParams("2");
		final String eventUrl = adapter.eventUrl;
		// Only the first tap per client sends the event, but every tap is still counted and
		// opened.
		if (!reportedClick) {
			reportedClick = true;
			// A plain thread per event keeps the network call off the UI thread; a failure is only
			// logged.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BasicHttpParams httpParams = new BasicHttpParams();
						// Both the connection and each read wait at most TIMEOUT_TIME, 10 s.
						HttpConnectionParams.setConnectionTimeout(httpParams, FmAdapter.TIMEOUT_TIME);
						HttpConnectionParams.setSoTimeout(httpParams, FmAdapter.TIMEOUT_TIME);
						HttpPost post = new HttpPost(eventUrl);
						post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
						HttpResponse response = new DefaultHttpClient(httpParams).execute(post);
						L.d("AdsMOGO SDK", "aXdXuXu click event: " + response.getStatusLine().getStatusCode());
					} catch (Exception e) {
						L.w("AdsMOGO SDK", "aXdXuXu click event Fail :" + e);
					}
				}
			}).start();
		}
		adapter.reportClick();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adapter.adItem.getClickcontent()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.getContext().startActivity(intent);
		// Returning true keeps the WebView from loading the tapped URL itself; what opens is the
		// ad's click content, not url.
		return true;
	}
}
