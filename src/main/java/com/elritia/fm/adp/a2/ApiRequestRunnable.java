/*
 * Runs on a worker thread. It gathers the ration key, banner size, device, network, screen and app
 * details, sends them as one GET built from APIAdapter.adUrlTemplate, and hands the answer to
 * APIAdapter.parseAdJson. If that yields an adItem, it builds banner HTML from the item's image or
 * text and link, then posts the load to the UI thread through the configuration's handler.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmScreenCalc;
import com.elritia.fm.util.GetUserInfo;
import com.elritia.fm.util.L;

import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/** Requests one ad from the API server, then builds its banner HTML and loads it on the UI thread. */
final class ApiRequestRunnable implements Runnable {
	private APIAdapter adapter;
	private APIAdapter target;
	private Ration ration;

	ApiRequestRunnable(APIAdapter adapter, APIAdapter target, Ration ration) {
		this.adapter = adapter;
		this.target = target;
		this.ration = ration;
	}

	@Override
	public void run() {
		Activity activity = adapter.activity;
		// The network work below requires this to run off the UI thread.
		double density = FmScreenCalc.getDensity(activity);
		int[] screen = FmScreenCalc.getWidthAndHeight(activity);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The order must match the template's slots: key, the 320 by 50 banner converted to
		// pixels, the IMEI, MAC and version values, IMSI, network type and operator, maker, model,
		// release, screen width and height, language, user agent, two empty values, a 1 or 0
		// external storage flag, density, package name, app label and ANDROID_ID. The operator is
		// empty when tm is null.
		Object[] values = { ration.key, FmScreenCalc.convertToScreenPixels(320, density),
				FmScreenCalc.convertToScreenPixels(50, density), GetUserInfo.getImei(activity),
				GetUserInfo.getIDByMAC(activity), adapter.apiVersion, GetUserInfo.getImsi(activity),
				GetUserInfo.getaXdXuXuNetworkType(activity), tm == null ? "" : tm.getNetworkOperator(),
				Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, screen[0], screen[1],
				Locale.getDefault().getLanguage(), APIAdapter.userAgent, "", "",
				Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0, density,
				GetUserInfo.getPackageName(activity), activity.getApplicationInfo().loadLabel(activity.getPackageManager()),
				Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) };
		String json = null;
		try {
			for (int i = 0; i < values.length; i++) {
				// Every value, numbers included, becomes text and is URL-encoded in place;
				// String.valueOf turns a null into "null".
				values[i] = URLEncoder.encode(String.valueOf(values[i]), "UTF-8");
			}
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, FmAdapter.TIMEOUT_TIME);
			HttpConnectionParams.setSoTimeout(params, FmAdapter.TIMEOUT_TIME);
			HttpResponse response = new DefaultHttpClient(params).execute(
					new HttpGet(String.format(APIAdapter.adUrlTemplate, values)));
			// Any other status leaves json null, and so does an exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				json = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "API request Fail :" + e);
		}
		// parseAdJson runs even with null json. A null adItem afterwards ends the run without any
		// report from here.
		APIAdapter.parseAdJson(target, json);
		if (target.adItem == null) {
			return;
		}
		// The sid of the answer names the ad session that the events refer to.
		target.sessionId = target.adItem.id;
		// An ad without an image becomes a white block holding its HTML-escaped text; otherwise
		// the image fills the link. In the formats, %% yields a literal %.
		String body = TextUtils.isEmpty(target.adItem.getImg())
				? String.format("<div style='width:100%%;height:100%%;background-color:#FFF;line-height:50px;color:#000;'>%s</div>",
						TextUtils.htmlEncode(target.adItem.getText()))
				: String.format("<img style='width:100%%;height:100%%;' src='%s'/>", TextUtils.htmlEncode(target.adItem.getImg()));
		final String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ String.format("<a href='%s'>%s</a>", TextUtils.htmlEncode(target.adItem.getLink_Url()), body);
		// The WebView may only be touched on the UI thread, so the load goes through the
		// configuration's handler.
		target.configInterface.getHandler().post(new Runnable() {
			@Override
			public void run() {
				APIAdapter.loadBannerHtml(target, html);
			}
		});
	}
}
