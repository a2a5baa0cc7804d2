/*
 * Helper for a GET that carries extra headers and yields nothing but the status code.
 */
package com.elritia.fm.controller;

import com.elritia.fm.util.L;

import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FmNetWorkHelper {

	/**
	 * GET with the given headers; returns the status code, or -1 when the request fails.
	 */
	public int getStatusCodeByGetType(String url, Map<String, String> headers) {
		// No timeouts are set, so the call blocks as long as the client defaults allow; a null map
		// or URL also ends in the catch and gives -1.
		try {
			HttpGet httpGet = new HttpGet(url);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				httpGet.addHeader(header.getKey(), header.getValue());
			}
			return new DefaultHttpClient().execute(httpGet).getStatusLine().getStatusCode();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "FmNetWorkHelper err:" + e);
			return -1;
		}
	}
}
