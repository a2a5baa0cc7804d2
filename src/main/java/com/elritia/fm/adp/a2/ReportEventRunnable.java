/*
 * Performs one blocking HTTP GET that reports an ad event to the URL built from
 * APIAdapter.eventUrlTemplate and only logs the outcome, so it belongs on a worker thread.
 */
package com.elritia.fm.adp.a2;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.util.L;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** Sends one event (type "2" is a click) of an ad session to the API server. */
final class ReportEventRunnable implements Runnable {
	private APIAdapter adapter;
	private String type;
	private String sessionId;
	private String adId;

	ReportEventRunnable(APIAdapter adapter, String type, String sessionId, String adId) {
		this.adapter = adapter;
		this.type = type;
		this.sessionId = sessionId;
		this.adId = adId;
	}

	@Override
	public void run() {
		try {
			// Template arguments in order: the event type, then the ration key and the session id,
			// both URL-encoded as UTF-8 so spaces or ampersands cannot break the query.
			String url = String.format(APIAdapter.eventUrlTemplate, type,
					URLEncoder.encode(adapter.getRation().key, "UTF-8"), URLEncoder.encode(sessionId, "UTF-8"));
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, FmAdapter.TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(params, FmAdapter.TIMEOUT_TIME);
			HttpResponse response = new DefaultHttpClient(params).execute(new HttpGet(url));
			L.d("AdsMOGO SDK", "API event " + type + " of ad " + adId + ": " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			// Every failure, a null session id or a timeout included, is only logged; the caller
			// never learns of it.
			L.w("AdsMOGO SDK", "API event Fail :" + e);
		}
	}
}
