/*
 * Banner adapter that fetches its ad over HTTP instead of through a vendor view. handle() checks
 * that the config, activity, scheduler and config center are all present and that the ad type is
 * 2. It then arms a timer, works out a 320x50 dp size in pixels, captures the WebView user agent
 * and schedules ApiRequestRunnable. The static helpers take the adapter as an argument:
 * parseAdJson fills adItem, loadBannerHtml builds the display WebView and openClickLink routes a
 * click. notifyResult reports to the core listener once and then drops it.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.av.FmWebView;
import com.elritia.fm.controller.FmCore;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.controller.AdapterRegistry;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.AdLinkItem;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmScreenCalc;
import com.elritia.fm.util.L;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends FmAdapter {
	private double heightPx;
	private double widthPx;
	FmConfigCenter configCenter;
	Activity activity;
	String apiVersion = "1.0.1";
	private double density;
	WebView webView;
	private static WebView staticWebView;
	static String userAgent = "";
	private boolean reportedClick = false;
	AdLinkItem adItem;
	String sessionId;
	/**
	 * Each %s is a positional slot, so values must be supplied in the order of the query
	 * parameters.
	 */
	static String adUrlTemplate = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
	static String eventUrlTemplate = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	FmConfigInterface configInterface;
	/**
	 * Single-thread scheduler shared by every instance; reportClick uses it so the event request
	 * runs off the caller's thread.
	 */
	public static final ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);

	public APIAdapter(FmConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	// Opens the link in the in-app web view, falling back to the system viewer.
	static void openClickLink(APIAdapter adapter, Context context, String link) {
		AdapterRegistry.getInstance();
		String key = adapter.toString();
		try {
			// The same key goes into the registry and into the bundle under sendClickSingleton. If
			// starting the web view screen throws, the entry is removed, the link opens in the
			// system viewer and the click is reported right away.
			AdapterRegistry.getAdapters().put(key, adapter);
			Intent intent = new Intent(context, FmWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			bundle.putString("sendClickSingleton", key);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			AdapterRegistry.getAdapters().remove(key);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	/**
	 * A null or empty body, or JSON that fails to parse, reports failure. Missing fields fall back
	 * to "" or 0 through readString and readInt, so a partial object still yields an AdLinkItem.
	 */
	static void parseAdJson(APIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				JSONObject ad = new JSONObject(json);
				adapter.adItem = new AdLinkItem();
				adapter.adItem.setId(readString(ad, "sid"));
				adapter.adItem.setText(readString(ad, "ad_text"));
				adapter.adItem.setImg(readString(ad, "ad_img"));
				adapter.adItem.setLink_Url(readString(ad, "link_url"));
				adapter.adItem.setApk(readString(ad, "apk"));
				adapter.adItem.setType(readInt(ad, "ad_type"));
				adapter.adItem.setLink_Type(readInt(ad, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				adapter.notifyResult(false, null);
			}
		}
	}

	/**
	 * Does nothing unless handle() has captured an activity. The page is loaded from an in-memory
	 * string with no base URL, and BannerWebViewClient is attached after that.
	 */
	static void loadBannerHtml(APIAdapter adapter, String html) {
		if (adapter.activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adapter.webView.setWebViewClient(new BannerWebViewClient(adapter));
		}
	}

	/**
	 * Stops the timer first, then reports only if the activity is alive and the listener is still
	 * set. Clearing the listener turns every later call, such as a timeout after success, into a
	 * timer shutdown only.
	 */
	void notifyResult(boolean success, ViewGroup viewGroupToRemove) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!success) {
				adsMogoCoreListener.requestAdFail(viewGroupToRemove);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewGroupToRemove, 66, (int) widthPx, (int) heightPx);
			}
			adsMogoCoreListener = null;
		}
	}

	/**
	 * getInt throws on a value that is not numeric; the exception is caught, so the result stays
	 * 0, the same as for an absent key.
	 */
	static int readInt(JSONObject ad, String key) {
		int res = 0;
		try {
			if (ad.has(key)) {
				res = ad.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	private static String readString(JSONObject ad, String key) {
		String res = "";
		try {
			if (ad.has(key)) {
				res = ad.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "API Finished");
		adsMogoCoreListener = null;
	}

	/**
	 * The core counts every call, but the event request is scheduled only on the first, so
	 * repeated page completions report the click once.
	 */
	final public void reportClick() {
		FmCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		if (!reportedClick) {
			reportedClick = true;
			APIAdapter.executor.schedule(new ReportEventRunnable(this, "2", sessionId,
					adItem.id), 0, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			return;
		}

		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}

		TaskScheduler taskScheduler = configInterface.getScheduler();
		if (taskScheduler == null) {
			return;
		}
		configCenter = configInterface.getFmConfigCenter();
		if(configCenter == null) return;
		// Only ad type 2 is served here; any other type fails at once, before a timer is armed.
		if (!(configCenter.getAdType() == 2)) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		// This request gets 8000 ms more than the standard TIMEOUT_TIME.
		this.startTimer(TIMEOUT_TIME + 8000);
		density = FmScreenCalc.getDensity(activity);
		heightPx = FmScreenCalc.convertToScreenPixels(50, density);
		widthPx = FmScreenCalc.convertToScreenPixels(320, density);
		configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		// A throwaway WebView is created only to read its default user agent and is dropped
		// straight after.
		staticWebView = new WebView(activity);
		userAgent = (this.activity == null) ? "" : staticWebView.getSettings()
				.getUserAgentString();
		staticWebView = null;
		if (taskScheduler.schedule(
				new ApiRequestRunnable(this, this, this.getRation()), 0,
				TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		// Passes the display WebView, possibly null, as the view to remove.
		this.notifyResult(false, webView);
	}
}
