/*
 * Blocking HTTP helpers that send a request and return the response body as a UTF-8 string when
 * the status is 200. getUrlReponse uses HttpURLConnection. The GET and POST variants build a new
 * DefaultHttpClient on each call and run it through NBSInstrumentation.execute. All three share
 * the 5 s connect and 30 s read timeouts and nothing else, so calls are independent; on Android
 * they must run off the main thread.
 */
package com.elritia.fm.net;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.entity.Parmas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpCon {

	/**
	 * Connect timeout in milliseconds, used by all three requests; readTimeOut bounds each wait
	 * for data once connected.
	 */
	private static final int TimeOut = 5000;
	private static final int readTimeOut = 30000;

	private static final String TAG = "===HttpCon";

	public String getUrlReponse(String urlStr) {
		String result = null;
		// readLine drops line breaks, so a body "a\nb" comes back as "ab".
		StringBuffer str = new StringBuffer();
		try {

			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());

			con.setConnectTimeout(TimeOut);
			con.setReadTimeout(readTimeOut);
			// getResponseCode sends the request; any status other than 200, such as 404, leaves
			// result null.
			if (con.getResponseCode() == 200) {

				BufferedReader bu = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String line = null;
				while ((line = bu.readLine()) != null) {
					str.append(line);
				}
				result = str.toString();
			}
		} catch (IOException e) {
			result = null;
		}
		return result;
	}

	/**
	 * 采用HttpGET方式请求数据 通信方式
	 */
	public String getHttpGetReponse(String url) {
		// Unlike the other two methods, a non-200 status or an IOException returns an empty string
		// here, not null.
		String result = "";
		try {
			HttpGet httpGet = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			// These keys are the string forms of the client's connection-timeout and
			// socket-timeout parameters.
			client.getParams().setParameter("http.connection.timeout", TimeOut);
			client.getParams().setParameter("http.socket.timeout",
					readTimeOut);
			HttpResponse response;
			if (!(client instanceof HttpClient)) {
				response = client.execute(httpGet);
			} else {
				response = NBSInstrumentation.execute(client, httpGet);
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (IOException e) {
			Log.w(TAG, e.toString());
		}
		return result;
	}

	/**
	 * 采用HttpPOST方式请求数据 通信方式
	 */
	public String getHttpPostReponse(String url, Parmas... parma) {
		String result = null;
		HttpPost httpPost = new HttpPost(url);
		@SuppressWarnings("deprecation")
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		HttpParams httpParams = defaultHttpClient.getParams();
		List<NameValuePair> parameterLists = new ArrayList<NameValuePair>();

		// A null or empty parma still sends a POST, with an empty form body; each pair is
		// form-encoded as UTF-8, so v = "a b" is sent as v=a+b.
		if (parma != null && parma.length > 0) {
			for (Parmas temp : parma) {
				parameterLists
						.add(new BasicNameValuePair(temp.getName(), temp.getValue()));
			}

		}
		try {
			httpParams.setParameter("http.connection.timeout", TimeOut);
			httpParams.setParameter("http.socket.timeout", readTimeOut);
			httpPost.setEntity(new UrlEncodedFormEntity(parameterLists, "UTF-8"));
			HttpResponse response;
			if (!(defaultHttpClient instanceof HttpClient)) {
				response = defaultHttpClient.execute(httpPost);
			} else {
				response = NBSInstrumentation.execute(defaultHttpClient, httpPost);
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is decoded as UTF-8 whatever charset the response declares.
				byte[] bResultJson = EntityUtils.toByteArray(response
						.getEntity());
				result = new String(bResultJson, "UTF-8");
			}
		} catch (Exception e) {
			Log.w(TAG, e.toString());
			result = null;
		}
		return result;
	}

}
