/*
 * Loads a list of ads for one app key and hands single ads to a listener. The constructor stores
 * the activity and key, starts two startup tasks on new threads, and schedules an AdLoadTask with
 * no delay. postRequest, parseList and parseInformationFlow are package-private for those tasks,
 * and so is adList, which getAd reads. getAd picks an entry at random or by index: an entry whose
 * data is already present goes to onADSuccess and a report runs on a new thread, while any other
 * entry is fetched by AdFetchTask.
 */
package com.elritia.fm.informationflow;

import android.app.Activity;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.informationflow.util.DeviceIds;
import com.elritia.fm.informationflow.util.L;
import com.elritia.fm.informationflow.util.StartupTask;
import com.elritia.fm.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Random;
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

public class FmInformationFlow {
	
	/**
	 * Connection and read timeout for postRequest, 15 seconds each.
	 */
	private static int timeoutMillis = 15000;
    Activity activity;
    String appId;
    /**
     * Null until setFmInformationFlowListener is called; every callback made here checks for that
     * first.
     */
    protected FmInformationFlowListener listener = null;
    private final TaskScheduler scheduler = new TaskScheduler();
    /**
     * Parsed ads that getAd draws from; while it is null or empty, every getAd call ends in
     * onADError.
     */
    AdList adList = null;

    public FmInformationFlow(Activity activity, String appKey, int width, int height, int ad_count, int ad_type, boolean isSDKClick) {
        this.activity = activity;
        this.appId = appKey;
        start(activity, appKey, width, height, ad_count, ad_type, isSDKClick);
    }

    /**
     * Builds one fully filled ad from a single JSON object. The common fields come first, then
     * only the media object named in its ad_type branch; a type outside those branches gets no
     * media fields. Returns null when a required key is missing.
     */
    final InformationFlow parseInformationFlow(String jsonString) {
        InformationFlow informationFlow = new InformationFlow(activity, appId);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            //单条广告内部数据结构
            informationFlow.setAdid(jsonObject.getString("adid"));
            // true means getAd delivers this entry directly instead of fetching it first.
            informationFlow.setIsgetAd(true);
            int ad_type = jsonObject.getInt("ad_type");
            informationFlow.setAd_type(ad_type);
            informationFlow.setClickurl(jsonObject.getString("clk_url"));
            informationFlow.setWidth(jsonObject.getInt("w"));
            informationFlow.setHeight(jsonObject.getInt("h"));
            //根据不同广告类型，按不同字段处理
            //图片广告
            if (ad_type == 1) {
                JSONObject img = new JSONObject(jsonObject.getString("img"));
                informationFlow.setSrc(img.getString("src"));
                informationFlow.setHdsrc(img.getString("hdsrc"));
                //gif动态广告
            } else if (ad_type == 7) {
                JSONObject gif = new JSONObject(jsonObject.getString("gif"));
                informationFlow.setSrc(gif.getString("src"));
                informationFlow.setHdsrc(gif.getString("hdsrc"));
                //文字广告
            } else if (ad_type == 2) {
                JSONObject txt = new JSONObject(jsonObject.getString("txt"));
                informationFlow.setText(txt.getString("text"));
                informationFlow.setIcon(txt.getString("icon"));
                //HTML广告
            } else if (ad_type == 6) {
                JSONObject html = new JSONObject(jsonObject.getString("html"));
                informationFlow.setSnippet(html.getString("snippet"));
                //自定义广告
            } else if (ad_type == 9) {
                JSONObject custom = new JSONObject(jsonObject.getString("custom"));
                informationFlow.setContent(custom.getString("content"));
            }

            try {
                // The tracking lists are optional: each has its own try, so a missing or malformed
                // array nulls only that list and keeps the ad.
                JSONArray impTrackJSONArray = jsonObject.getJSONArray("imp_track");
                ArrayList list = new ArrayList();
                for (int i = 0; i < impTrackJSONArray.length(); i++) {
                    list.add(impTrackJSONArray.getString(i));
                }
                informationFlow.setImp_track(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                informationFlow.setImp_track(null);
            }
            try {
                JSONArray clkTrackJSONArray = jsonObject.getJSONArray("clk_track");
                ArrayList list = new ArrayList();
                for (int i = 0; i < clkTrackJSONArray.length(); i++) {
                    list.add(clkTrackJSONArray.getString(i));
                }
                informationFlow.setClk_track(list);
            } catch (Exception ex) {
                ex.printStackTrace();
                informationFlow.setClk_track(null);
            }
        } catch (Exception ex) {
            L.e("AdsMOGO SDK", "parseInformationFlowJsonString Exception or not have ads " + ex.getMessage());
            ex.printStackTrace();
            // Any other failure, such as a missing adid or media key, discards the whole ad and
            // returns null.
            informationFlow = null;
        }

        return informationFlow;
    }

    /**
     * Parses the response's ad_count and ads array into an AdList. With isSDKClick false, each
     * entry keeps only its adid and the count and is flagged not fetched, so getAd fetches it
     * later through AdFetchTask. With isSDKClick true, each entry is filled as in
     * parseInformationFlow. One bad entry makes the whole method return null, not a shorter list.
     */
    final AdList parseList(String jsonString, boolean isSDKClick) {
        JSONArray jsonArray;
        AdList adList = new AdList();
        try {
            JSONObject jo = new JSONObject(jsonString);
            // The stated count is copied onto every entry and can differ from the array length,
            // e.g. 5 with 3 entries.
            int ad_count = jo.getInt("ad_count");
            //广告列表
            jsonArray = jo.getJSONArray("ads");
            for (int i = 0; i < jsonArray.length(); i++) {

                InformationFlow informationFlow = new InformationFlow(activity, appId);
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                informationFlow.setAdid(jsonObject.getString("adid"));
                informationFlow.setAd_count(ad_count);

                if (!isSDKClick) {
                    informationFlow.setIsgetAd(false);
                } else {

                    informationFlow.setIsgetAd(true);

                    int ad_type = jsonObject.getInt("ad_type");
                    informationFlow.setAd_type(ad_type);
                    informationFlow.setClickurl(jsonObject.getString("clk_url"));
                    informationFlow.setWidth(jsonObject.getInt("w"));
                    informationFlow.setHeight(jsonObject.getInt("h"));
                    //根据不同广告类型，按不同字段处理
                    //图片广告
                    if (ad_type == 1) {
                        JSONObject img = new JSONObject(jsonObject.getString("img"));
                        informationFlow.setSrc(img.getString("src"));
                        informationFlow.setHdsrc(img.getString("hdsrc"));
                        //gif动态广告
                    } else if (ad_type == 7) {
                        JSONObject gif = new JSONObject(jsonObject.getString("gif"));
                        informationFlow.setSrc(gif.getString("src"));
                        informationFlow.setHdsrc(gif.getString("hdsrc"));
                        //文字广告
                    } else if (ad_type == 2) {
                        JSONObject txt = new JSONObject(jsonObject.getString("txt"));
                        informationFlow.setText(txt.getString("text"));
                        informationFlow.setIcon(txt.getString("icon"));
                        //HTML广告
                    } else if (ad_type == 6) {
                        JSONObject html = new JSONObject(jsonObject.getString("html"));
                        informationFlow.setSnippet(html.getString("snippet"));
                        //自定义广告
                    } else if (ad_type == 9) {
                        JSONObject custom = new JSONObject(jsonObject.getString("custom"));
                        informationFlow.setContent(custom.getString("content"));
                    }
                    try {
                        JSONArray impTrackJSONArray = jsonObject.getJSONArray("imp_track");
                        ArrayList list = new ArrayList();
                        for (int j = 0; j < impTrackJSONArray.length(); j++) {
                            list.add(impTrackJSONArray.getString(j));
                        }
                        informationFlow.setImp_track(list);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        informationFlow.setImp_track(null);
                    }
                    try {
                        JSONArray clkTrackJSONArray = jsonObject.getJSONArray("clk_track");
                        ArrayList list1 = new ArrayList();
                        for (int j = 0; j < clkTrackJSONArray.length(); j++) {
                            list1.add(clkTrackJSONArray.getString(j));
                        }
                        informationFlow.setClk_track(list1);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        informationFlow.setClk_track(null);
                    }
                }
                adList.add(informationFlow);
            }
           
        } catch (Exception ex) {
            L.e("AdsMOGO SDK", "parseListJsonString Exception or not have ads " + ex.getMessage());
            ex.printStackTrace();
            adList = null;
        }
        return adList;
    }

    /**
     * Starts StartupTask and FlowStartupTask each on its own thread, then hands AdLoadTask to the
     * scheduler with a zero-second delay. The three therefore run alongside each other, and this
     * code fixes no order in which they finish.
     */
    private void start(Activity activity, String appKey, int width, int height, int ad_count, int ad_type, boolean isSDKClick) {
        // 查找最顶层的父Activity
        Activity topActivity = activity;
        try {
            while (topActivity.isChild()) {
                topActivity = topActivity.getParent();
            }
        } catch (Exception ex) {
        }
        L.d("AdsMOGO SDK", "Welcome to use MogoInformationFlow SDK \nYour appId is " + appKey);
        
        new Thread(new StartupTask(this.activity, appKey)).start();
        
        new Thread(new FlowStartupTask(this, activity, appKey)).start();

        scheduler.schedule(new AdLoadTask(this, activity, appKey, width, height, ad_count, ad_type, isSDKClick), 0, TimeUnit.SECONDS);
    }

    /**
     * POSTs the device UUID and MAC as a UTF-8 form to url and returns the body only on HTTP 200.
     * Colons are stripped from the MAC, so "AA:BB:CC" becomes "AABBCC", and an empty MAC is sent
     * as it is. Any other status or any exception, including a timeout after timeoutMillis,
     * returns null. The call blocks, so it belongs off the main thread.
     */
    final String postRequest(String url) {
        String resultString;
        BasicHttpParams paramsspace = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(paramsspace, timeoutMillis);
        HttpConnectionParams.setSoTimeout(paramsspace, timeoutMillis);
        HttpClient httpClient = new DefaultHttpClient(paramsspace);
        HttpPost http = new HttpPost(url);
        ArrayList params = new ArrayList();

        String UUID = DeviceIds.getUuid(activity);
        String MAC = DeviceIds.getMac(activity);
        if (!TextUtils.isEmpty(MAC)) {
            MAC = MAC.replaceAll(":", "");
        }
        params.add(new BasicNameValuePair("UUID", UUID));
        params.add(new BasicNameValuePair("MAC", MAC));
        try {
            http.setEntity(
                    new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse Response = httpClient instanceof HttpClient ? NBSInstrumentation. execute(httpClient, http) : httpClient.execute(http);
            if (Response.getStatusLine().getStatusCode() == 200) {
                resultString = EntityUtils.toString(Response.getEntity());
            } else {
                L.e("AdsMOGO SDK", "informationFlow StatusCode :" + Response.getStatusLine().getStatusCode());
                resultString = null;
            }
        } catch (Exception ex) {
            L.e("AdsMOGO SDK", "httpRequesGetHtml err:" + ex);
            resultString = null;
        }

        return resultString;
    }


    /**
     * Picks an entry uniformly at random; e.g. with 4 entries nextInt(4) gives an index from 0 to
     * 3. An entry not yet fetched goes to AdFetchTask with its index. A fetched entry goes to
     * onADSuccess on the calling thread and is then reported by AdReportTask on a new thread.
     */
    public void getAd() {
        if (adList == null || adList.size() == 0) {
            L.e("AdsMOGO SDK", "mogo_Adlist is null or mogo_Adlist.size == 0");
            if (listener != null) {
                listener.onADError();
            }
        } else {
            int i = new Random().nextInt(adList.size());
            InformationFlow tempItem = adList.getFlow(i);
            if (!tempItem.isIsgetAd()) {
                new Thread(new AdFetchTask(this, tempItem, i)).start();
            } else {
                if (listener != null) {
                    listener.onADSuccess(tempItem);
                }
                String adid = tempItem.getAdid();
                new Thread(new AdReportTask(this, adid)).start();
            }
        }
    }

   
    /**
     * Works like getAd but for an index the caller chooses, and a fetched entry is reported
     * through AdShowReportTask instead. The index is not range-checked here, so it must lie from 0
     * to size minus one.
     */
    public void getAd(int i) {
        if (adList == null || adList.size() == 0) {
            L.e("AdsMOGO SDK", "mogo_Adlist is null or mogo_Adlist.size == 0");
            if (listener != null) {
                listener.onADError();
            }
            return;
        }
        InformationFlow tempItem = adList.getFlow(i);
        if (!tempItem.isIsgetAd()) {
            new Thread(new AdFetchTask(this, tempItem, i)).start();
        } else {
            if (listener != null) {
                listener.onADSuccess(tempItem);
            }
            String adid = tempItem.getAdid();
            new Thread(new AdShowReportTask(this, adid)).start();
        }
    }

    /**
     * Callbacks read this field when they fire, so a listener set after construction still
     * receives later results.
     */
    public void setFmInformationFlowListener(FmInformationFlowListener listener) {
        this.listener = listener;
    }
}
