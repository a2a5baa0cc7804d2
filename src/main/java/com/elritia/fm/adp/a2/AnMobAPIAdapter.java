/*
 * Shows a type 39 banner. handle builds a hidden WebView inside adView, adds it to the
 * configuration owner's layout, starts the 10 s timer and queues ShowAdRunnable on the scheduler.
 * showAdBannerCallBack fetches the ad into adResponse and reports failure unless the status is
 * "0". displayAd loads the image link on the UI thread, shows the view and reports success.
 * notifyResult drops the listener after its first report, so a request and its timeout never both
 * reach the core.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.controller.FmCore;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmRequestDomain;
import com.elritia.fm.util.GetUserInfo;
import com.elritia.fm.util.L;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Type 39 banner: asks the ad server for an image ad of the ration's key and shows it in a
 * WebView; a tap counts a click and opens the link.
 */
public class AnMobAPIAdapter extends FmAdapter {
	/**
	 * Path and query only. The host comes from the FmRequestDomain parts; for example, key "k" and
	 * uuid "d" give "/ad/39?key=k&uuid=d" after them.
	 */
	static String adUrlTemplate = "/ad/39?key=%s&uuid=%s";
	/**
	 * Written by showAdBannerCallBack on the worker thread and read by AdDisplayRunnable on the UI
	 * thread.
	 */
	AnMobResponse adResponse;
	RelativeLayout adView;
	private WebView webView;

	/**
	 * Every field starts empty, so a failed request still leaves non-null strings, and an empty
	 * status counts as failure.
	 */
	static final class AnMobResponse {
		String status = "";
		String img = "";
		String link = "";
	}

	public AnMobAPIAdapter(FmConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public void handle() {
		FmConfigInterface configInterface = adsMogoConfigInterfaceReference.get();
		// With no live configuration owner or activity, nothing is shown or reported, and no timer
		// has started.
		if (configInterface == null) return;
		Activity activity = configInterface.getActivityReference().get();
		if (activity == null) return;
		webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each tap on the ad counts a click if the core is still alive, then opens the
				// tapped address outside the WebView.
				FmCore core = adsMogoCoreReference == null ? null : adsMogoCoreReference.get();
				if (core != null) {
					core.countClick(getRation());
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
				return true;
			}
		});
		// The view is attached (hidden) first, so ShowAdRunnable can post to its handler.
		adView = new RelativeLayout(activity);
		adView.addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		adView.setVisibility(View.INVISIBLE);
		configInterface.addMogoView(adView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// The timer starts before the request is queued, so a request stuck past 10 s reports
		// failure through requestTimeOut.
		startTimer();
		configInterface.getScheduler().execute(new ShowAdRunnable(this, this, getRation()));
	}

	/** Requests the ad into adResponse; reports a failure unless its status is "0". */
	void showAdBannerCallBack(String key) {
		// A fresh response for each call keeps an earlier answer out of this one.
		adResponse = new AnMobResponse();
		try {
			String url = FmRequestDomain.firstReqDomain + FmRequestDomain.getSecondDomain()
					+ FmRequestDomain.getThirdDomain() + String.format(adUrlTemplate, URLEncoder.encode(key, "UTF-8"),
					URLEncoder.encode(GetUserInfo.getDeviceID(adView.getContext()), "UTF-8"));
			L.d("AdsMOGO SDK", "AnMob request " + url);
			JSONObject json = new JSONObject(EntityUtils.toString(
					new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8"));
			// getString throws when status is missing, which leaves status empty and so fails; img
			// and link fall back to empty through optString.
			adResponse.status = json.getString("status");
			adResponse.img = json.optString("img");
			adResponse.link = json.optString("link");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AnMob request err:" + e);
		}
		// Only failure is reported here; displayAd reports success once the HTML is handed to the
		// WebView.
		if (!adResponse.status.equals("0")) {
			notifyResult(false);
		}
	}

	/** Runs on the UI thread. */
	void displayAd(AnMobResponse response) {
		// A tap on the image is a link navigation, which the client set in handle turns into a
		// counted click.
		webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0\"><a href=\"" + response.link
				+ "\"><img src=\"" + response.img + "\" width=\"100%\"/></a></body></html>", "text/html", "UTF-8", null);
		adView.setVisibility(View.VISIBLE);
		notifyResult(true);
	}

	/**
	 * After the first report the listener is cleared. A success followed by a timeout therefore
	 * tells the core only once, and so does a failure followed by displayAd.
	 */
	private void notifyResult(boolean success) {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if (success) {
				adsMogoCoreListener.requestAdSuccess(adView, 39);
			} else {
				adsMogoCoreListener.requestAdFail(adView);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AnMob Time out");
		// super has already cancelled the timer; failure is reported only if nothing was reported
		// before.
		notifyResult(false);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		// With the listener dropped, a late request result or timeout no longer reaches the core.
		shoutdownTimer();
		adsMogoCoreListener = null;
	}
}
