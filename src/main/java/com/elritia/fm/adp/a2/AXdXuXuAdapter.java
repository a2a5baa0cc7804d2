/*
 * Fetches one banner ad with an HTTP form POST and turns its first entry into a fixed 320x50 HTML
 * snippet for a WebView. It then reports success or failure to the core listener. handle must run
 * first: it resolves the activity and config objects from weak references, sizes the banner,
 * starts a guard timer and schedules the load task. requestAd fills the shared adItem, which
 * getEventParams later reads for event reports. notifyResult stops the timer and reports at most
 * once, because it clears the listener after its first report.
 */
package com.elritia.fm.adp.a2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elritia.fm.adp.FmAdapter;
import com.elritia.fm.controller.FmCore;
import com.elritia.fm.controller.adsmogoconfigsource.FmConfigCenter;
import com.elritia.fm.itl.FmConfigInterface;
import com.elritia.fm.model.obj.AdNativeItem;
import com.elritia.fm.model.obj.Ration;
import com.elritia.fm.util.FmScreenCalc;
import com.elritia.fm.util.FmUtilTool;
import com.elritia.fm.util.GetUserInfo;
import com.elritia.fm.util.L;
import com.elritia.fm.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AXdXuXuAdapter extends FmAdapter {

    /**
     * Resolved in handle; while null, requestAd never posts its HTML and falls through to a failed
     * result.
     */
    FmConfigInterface configInterface;
    FmConfigCenter configCenter;
    Activity activity;

    /**
     * Created anew by each loadHtml call and dropped by clearCache; requestTimeOut hands it to the
     * listener even when it is still null.
     */
    private WebView webView = null;
    /**
     * Device-pixel banner size, converted in handle from 320 and 50 at the screen density and
     * reported with a success.
     */
    private int adWidth;
    private int adHeight;
    private double density;

    String adListUrl = "http://api.adcome.cn/v1/adlist";
    String eventUrl = "http://api.adcome.cn/v1/evt";
    public String[] appIds;
    /**
     * Set by a successful parse in requestAd and cleared by parse failures or clearCache;
     * getEventParams dereferences it, so event reports need a parsed ad first.
     */
    AdNativeItem adItem;


    public AXdXuXuAdapter(FmConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
        // A key "a,b" gives {"a","b"}; only appIds[0] is sent as appid, but with fewer than two
        // entries no request or event parameters are built.
        appIds = ration.key.split(",");
        L.i("AdsMOGO SDK", "Create aXdXuXuAdapter");
    }

    // Builds the parameters of an event report for the current ad
    ArrayList<BasicNameValuePair> getEventParams(String evtType) {
        ArrayList<BasicNameValuePair> params = null;
        // Returns null when the key has fewer than two entries or handle has not yet cached an
        // activity.
        if (appIds.length >= 2 && activity != null) {
            // The same millisecond string is both hashed into the token and sent as evttime.
            String evtTime = "" + System.currentTimeMillis();
            String token = FmUtilTool.encrypt("YOUR_SOURCE_ID" + "YOUR_SECRET_KEY" + evtTime);
            // Colons are stripped and two zeros appended, so a device ID AA:BB:CC becomes
            // AABBCC00; requestAd builds uuid the same way.
            String uuid = GetUserInfo.getDeviceID(activity).replace(":", "") + "00";
            params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("sourceid", "YOUR_SOURCE_ID"));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("evttime", evtTime));
            // Throws if adItem is null, since no check guards these reads.
            params.add(new BasicNameValuePair("reqid", adItem.getReqid()));
            params.add(new BasicNameValuePair("evttype", evtType));
            params.add(new BasicNameValuePair("nettype", GetUserInfo.getaXdXuXuNetworkType(activity)));
            params.add(new BasicNameValuePair("appid", appIds[0]));
            params.add(new BasicNameValuePair("adid", adItem.getAdid()));
        }
        return params;
    }

    // Requests an ad, parses it and builds the HTML shown in the WebView
    void requestAd() {
        BasicHttpParams httpParams = new BasicHttpParams();
        // Connect and read timeouts both use TIMEOUT_TIME, while handle's timer allows
        // TIMEOUT_TIME plus 8000 for the whole attempt.
        HttpConnectionParams.setConnectionTimeout(httpParams, FmAdapter.TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParams, FmAdapter.TIMEOUT_TIME);
        HttpClient client = new DefaultHttpClient(httpParams);
        if (TextUtils.isEmpty(adListUrl)) {
            L.w("AdsMOGO SDK", "aXdXuXu request Fail at URl err:" + adListUrl);
            notifyResult(false, null);
            return;
        }
        HttpPost post = new HttpPost(adListUrl);
        ArrayList<BasicNameValuePair> params = null;
        if (appIds.length >= 2 && activity != null) {
            String timestamp = "" + System.currentTimeMillis();
            // Unlike the event token, this one also hashes the IMEI after the timestamp.
            String token = FmUtilTool.encrypt("YOUR_SOURCE_ID" + "YOUR_SECRET_KEY" + timestamp
                    + GetUserInfo.getImei(activity));
            String uuid = GetUserInfo.getDeviceID(activity).replace(":", "") + "00";
            String imei = GetUserInfo.getImei(activity);
            String imsi = GetUserInfo.getImsi(activity);
            params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("sourceid", "YOUR_SOURCE_ID"));
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("uuid", uuid));
            params.add(new BasicNameValuePair("timestamp", timestamp));
            params.add(new BasicNameValuePair("count", "1"));
            params.add(new BasicNameValuePair("adpos", "adsmogo"));
            params.add(new BasicNameValuePair("imei", imei));
            params.add(new BasicNameValuePair("imsi", imsi));
            params.add(new BasicNameValuePair("brand", Build.MODEL));
            params.add(new BasicNameValuePair("platform", "android-" + Build.VERSION.RELEASE));
            params.add(new BasicNameValuePair("nettype", GetUserInfo.getaXdXuXuNetworkType(activity)));
            params.add(new BasicNameValuePair("macaddr", GetUserInfo.getIDByMAC(activity).replace(":", "")));
            int[] widthAndHeight = FmScreenCalc.getWidthAndHeight(activity);
            // The second element comes first: {720, 1280} gives "1280S720"; a null or short array
            // falls back to "0S0".
            String screen = widthAndHeight != null && widthAndHeight.length >= 2
                    ? widthAndHeight[1] + "S" + widthAndHeight[0] : "0S0";
            params.add(new BasicNameValuePair("screen", screen));
            params.add(new BasicNameValuePair("appid", appIds[0]));
            params.add(new BasicNameValuePair("appver", "" + GetUserInfo.getVersionCode(activity)));
            params.add(new BasicNameValuePair("sdkver", "1.5.5"));
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            // Any status other than 200 fails at once without reading the body.
            if (response.getStatusLine().getStatusCode() != 200) {
                L.w("AdsMOGO SDK",
                        "aXdXuXu request Fail at StatusCode:" + response.getStatusLine().getStatusCode());
                notifyResult(false, null);
                return;
            }
            String result = EntityUtils.toString(response.getEntity());
            L.i("AdsMOGO SDK", "strResult:" + result);
            if (TextUtils.isEmpty(result)) {
                L.e("AdsMOGO SDK", "aXdXuXu return is null");
                notifyResult(false, null);
                return;
            }
            try {
                JSONObject object = new JSONObject(result);
                // A present, non-null result field marks an error reply; only its msg is logged,
                // and adItem keeps whatever value it already had.
                if (!object.isNull("result")) {
                    L.e("AdsMOGO SDK", "result is :" + object.getString("msg"));
                } else {
                    adItem = new AdNativeItem();
                    adItem.setReqid(object.getString("reqid"));
                    // Only the first element of ads is read, matching the count of 1 sent in the
                    // request.
                    JSONArray jsonArray = object.getJSONArray("ads");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String showType = jsonObject.getString("showtype");
                        adItem.setShowtype(showType);
                        adItem.setAdid(jsonObject.getString("adid"));
                        adItem.setFeecode(jsonObject.getString("feecode"));
                        adItem.setFeetype(jsonObject.getString("feetype"));
                        // Click type 5 is rejected before the show type is even looked at.
                        if (jsonObject.getString("clicktype").equals("5")) {
                            L.e("AdsMOGO SDK", "return Ads is not support");
                            adItem = null;
                        } else {
                            adItem.setClicktype(jsonObject.getString("clicktype"));
                            adItem.setClickcontent(jsonObject.getString("clickcontent"));
                            // Show types 1 to 4 are parsed, and types 5 and unknown ones clear
                            // adItem. Type 3 parses a picture, but no layout below handles it, so
                            // it ends in the null-html failure.
                            if ("1".equals(showType)) {
                                adItem.setText(jsonObject.getString("text"));
                                adItem.setSubtext(jsonObject.getString("subtext"));
                                adItem.setIcon(jsonObject.getString("icon"));
                                adItem.setBg(jsonObject.getString("bg"));
                            } else if ("2".equals(showType)) {
                                adItem.setPic(jsonObject.getString("pic"));
                            } else if ("3".equals(showType)) {
                                adItem.setPic(jsonObject.getString("pic"));
                            } else if ("4".equals(showType)) {
                                adItem.setText(jsonObject.getString("text"));
                                adItem.setSubtext(jsonObject.getString("subtext"));
                            } else if ("5".equals(showType)) {
                                L.e("AdsMOGO SDK", "return ads is not support");
                                adItem = null;
                            } else {
                                L.e("AdsMOGO SDK", "return ads  not support");
                                adItem = null;
                            }
                        }
                    } else {
                        L.e("AdsMOGO SDK", "return ads is 0");
                        adItem = null;
                    }
                }
            } catch (Exception e) {
                L.e("AdsMOGO SDK", "analysisJson err:" + e);
                adItem = null;
            }
            if (adItem == null) {
                L.e("AdsMOGO SDK", "aXdXuXu is null");
                notifyResult(false, null);
                return;
            }
            String html;
            // Each layout is a fixed 320x50 CSS box, and every ad value is HTML-encoded before it
            // goes into an attribute or text.
            if (adItem.getShowtype().equals("1")) {
                html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                        + String.format("<a href='www.baidu.com'><div style='width:320px;height:50px;background-image:url(%s);background-repeat :repeat-x';><img style='width:44px;height:44px;float:left;padding:3px' src='%s'></img> <p style='line-height:50px;color:#000;'>%s</p></div></a>",
                        TextUtils.htmlEncode(adItem.getBg()), TextUtils.htmlEncode(adItem.getIcon()),
                        TextUtils.htmlEncode(adItem.getText()));
            } else if (adItem.getShowtype().equals("2")) {
                html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                        + String.format("<a href='www.baidu.com'><img style='width:320px;height:50px;' src='%s'></img></a>",
                        TextUtils.htmlEncode(adItem.getPic()));
            } else if (adItem.getShowtype().equals("4")) {
                html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
                        + String.format("<a href='www.baidu.com'><div style='width:320px;height:50px; background-color:#FFF'><p style='line-height:50px;color:#000;'>%s</p></div></a>",
                        TextUtils.htmlEncode(adItem.getText()));
            } else {
                // Show type 3 reaches this branch, so the check below reports it as a failure.
                html = null;
            }
            // After a post nothing is reported here; the outcome comes later from outside this
            // method or from the timer. A null handler also returns silently and leaves only the
            // timer.
            if (configInterface != null && html != null) {
                Handler handler = configInterface.getHandler();
                if (handler != null) {
                    handler.post(new ShowHtmlRunnable(this, html));
                }
                return;
            }
            L.e("AdsMOGO SDK", "html is null");
            notifyResult(false, null);
        } catch (Exception e) {
            L.w("AdsMOGO SDK", "aXdXuXu request Fail :" + e);
            notifyResult(false, null);
        }
    }


    @Override
    public void handle() {
        L.i("AdsMOGO SDK", "aXdXuXu api handle");
        // The reference comes from FmAdapter; these early returns report nothing and start no
        // timer.
        configInterface = adsMogoConfigInterfaceReference.get();
        if (null == configInterface) {
            return;
        }
        WeakReference<Activity> activityReference = configInterface
                .getActivityReference();
        if (null == activityReference) {
            return;
        }
        activity = activityReference.get();
        if (null == activity) {
            return;
        }
        TaskScheduler scheduler = configInterface.getScheduler();
        if (null == scheduler) {
            return;
        }
        configCenter = configInterface.getFmConfigCenter();
        if (null == configCenter) {
            return;// 这里应该调用容错
        }
        // Only ad type 2 is served; any other type fails right away.
        if (configCenter.getAdType() != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            notifyResult(false, null);
        } else {
            // The timer starts before scheduling, so a task that never finishes still ends in
            // requestTimeOut.
            startTimer(FmAdapter.TIMEOUT_TIME + 8000);
            density = FmScreenCalc.getDensity(activity);
            adHeight = FmScreenCalc.convertToScreenPixels(50, density);
            adWidth = FmScreenCalc.convertToScreenPixels(320, density);
            if (scheduler.schedule(new AdcomeLoadTask(this), 0L,
                    TimeUnit.SECONDS)) {
                notifyResult(false, null);
            }
        }

    }

    @Override
    public void finish() {


    }


    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "aXdXuXu time out");
        notifyResult(false, webView);
    }

    final void notifyResult(boolean isSuccess, ViewGroup vg) {
        // The timer stops before the checks below, so it is shut down even when the listener or
        // activity is gone and nothing is reported.
        shoutdownTimer();
        // A finishing activity or an already-cleared listener means no report at all.
        if (null != activity && !activity.isFinishing()
                && null != adsMogoCoreListener) {
            if (!isSuccess) {
                adsMogoCoreListener.requestAdFail(vg);
            }
            else
                adsMogoCoreListener.requestAdSuccess(vg, 60, adWidth,
                        adHeight);
            // Clearing the listener makes later calls, such as a timeout after a success, do
            // nothing.
            adsMogoCoreListener = null;

        }
    }

    final void reportClick() {
        // If the core has been collected, the click is silently not counted.
        FmCore core = adsMogoCoreReference.get();
        if (null != core) {
            core.countClick(getRation());
        }
    }

    @Override
    public void onPageComplete() {
        // Every completed page load of the ad counts as one click.
        reportClick();
    }

    public final void loadHtml(String html) {
        // Empty HTML or no cached activity leaves webView unchanged.
        if (!TextUtils.isEmpty(html) && activity != null) {
            webView = new WebView(activity);
            // Color.alpha(0) is 0, so the background is fully transparent.
            webView.setBackgroundColor(Color.alpha(0));
            webView.setWebViewClient(new AdcomeWebViewClient(this));
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // With a null base URL, the snippet's relative links have no page to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8",
                    null);
            // This is set after loading begins, so it applies to content loaded later.
            webSettings.setDefaultTextEncodingName("UTF-8");
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        }
    }

    @Override
    public void clearCache() {
        // Only the references are dropped; the WebView itself is not destroyed here.
        if (adItem != null) {
            adItem = null;
        }
        if (webView != null) {
            webView = null;
        }
    }
}
