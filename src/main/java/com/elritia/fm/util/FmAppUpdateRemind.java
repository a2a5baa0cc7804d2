/*
 * Checks a remote endpoint for a newer app build. The constructor picks a random update host,
 * fetchUpdateJson downloads the response body, and parseUpdateJson turns it into an UpdateInfo.
 * checkUpdate and manualCheckUpdate record in manualCheck whether the user asked, then run
 * UpdateCheckTask on a new thread. The time of the last reminder is kept in the SharedPreferences
 * file named by prefsName. Helpers for a device identifier and the network type are static and
 * take the instance as an argument.
 */
package com.elritia.fm.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.elritia.fm.controller.listener.FmUpdateListener;
import com.elritia.fm.model.obj.UpdateInfo;

import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FmAppUpdateRemind {
    Activity activity;
    Handler handler = new UpdateHandler(this);
    /**
     * updateUrl is fixed once in the constructor, so one instance always uses the same randomly
     * chosen host.
     */
    String prefsName, updateUrl, downloadTip;
    boolean manualCheck;
    FmUpdateListener updateListener;

    public FmAppUpdateRemind(Activity activity, String prefsName) {
        this.activity = activity;
        this.prefsName = prefsName;
        this.updateUrl = buildUpdateUrl(this);
    }

    public FmAppUpdateRemind(Activity activity, String prefsName,
                                     FmUpdateListener updateListener) {
        this(activity, prefsName);
        this.updateListener = updateListener;
    }

    /**
     * Builds an identifier from the device ID, padded with 0 to at least 15 characters, followed
     * by the MAC address without colons, or twelve zeros when there is none. Without
     * READ_PHONE_STATE the first part is 15 zeros. A null device ID is appended as the text null,
     * padded to 15, and then turned into 0000 by the final replace, so null plus eleven zeros
     * becomes fifteen zeros. An exception returns whatever was built so far.
     */
    static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer sb = new StringBuffer();
        try {
            if(GetUserInfo.isPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                sb.append(telephonyManager.getDeviceId());
            }
            while (sb.length()<15) {
                sb.append("0");
            }
            String macId = GetUserInfo.getIDByMAC(context);
            sb.append(macId != null && !TextUtils.isEmpty(macId) ? macId.replace(":", "") : "000000000000");
        } catch (Exception e) {
            e.printStackTrace();
            L.w("AdsMOGO SDK", "Failed to take mac as IMEI");
        }
        return sb.toString().replace("null", "0000");
    }

    // 网络类型: 0 无网络, 1 移动网络, 2 WIFI
    static String getNetworkType(FmAppUpdateRemind remind, Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (networkInfo != null) {
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return "1";
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                return "2";
            }
        }
        // Any connection other than mobile or Wi-Fi, such as Ethernet, also returns 0, just like
        // having no active network.
        return "0";
    }

    static String requestUpdateJson(FmAppUpdateRemind remind, String updateUrl) {
        return fetchUpdateJson(updateUrl);
    }

    /**
     * Returns the response body only for status 200 with an entity. A non-200 status, a missing
     * entity, any exception, or a body that is exactly ["empty"] once newlines are removed (e.g.
     * that text followed by a newline) all give null.
     */
    static String fetchUpdateJson(String updateUrl) {
        String jsonString = null;
        try {
            final HttpClient httpClient = new DefaultHttpClient();
            L.i("AdsMOGO SDK", "update get url:" + updateUrl);
            final HttpGet httpGet = new HttpGet(updateUrl);
            HttpResponse httpResponse;
            if(httpClient instanceof  HttpClient ){
                httpResponse = NBSInstrumentation.execute(httpClient, httpGet);
            }else{
                httpResponse = httpClient.execute(httpGet);
            }
            L.d("AdsMOGO SDK", httpResponse.getStatusLine().toString());
            final HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    L.v("AdsMOGO SDK", "updata StatusCode 200");
                    jsonString = EntityUtils.toString(httpEntity);
                    L.i("AdsMOGO SDK", "update Json:" + jsonString);

                    if (jsonString.replace("\n", "").equals("[\"empty\"]")) {
                        jsonString = null;
                        L.e("AdsMOGO SDK", "updata return null");
                    }

                } else {
                    L.e("AdsMOGO SDK", "updata StatusCode not 200");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("AdsMOGO SDK", "httpGet Exception msg is " + e.getMessage());
        }
        return jsonString;
    }

    /**
     * Returns null for null input, or when any of pk, vnu, des, url, vna or dt is missing or of
     * the wrong type, because getString and getInt throw and the outer catch handles it. ut is
     * optional: its failure is logged and the field keeps its default. appName comes from this
     * app's own package label, not from the JSON.
     */
    final UpdateInfo parseUpdateJson(String jsonString) {
        UpdateInfo updateInfo = null;
        if (jsonString == null) {
            L.e("AdsMOGO SDK","FmAppUpdateRemind jsonString is null");
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            L.v("AdsMOGO SDK", "parseUpdateJsonString");
            UpdateInfo info = new UpdateInfo();
            info.packageName = jsonObject.getString("pk");
            info.versionCode = jsonObject.getInt("vnu");
            info.description = jsonObject.getString("des");
            info.download_url = jsonObject.getString("url");
            info.version = jsonObject.getString("vna");
            info.date = jsonObject.getString("dt");
            try {
                info.ut = jsonObject.getInt("ut");
            } catch (Exception e) {
                L.e("AdsMOGO SDK", "update err>" + e);
            }

            try {
                info.appName = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0).applicationInfo
                        .loadLabel(activity.getPackageManager()).toString();
            } catch (PackageManager.NameNotFoundException e) {
                L.e("AdsMOGO SDK", "update err>" + e);
            }
            return info;
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "Caught JSONException in parseUpdateJsonString()", e);
            return null;
        }
    }

    // 随机选择一个第三级域名拼接升级地址
    static String buildUpdateUrl(FmAppUpdateRemind remind) {
        // nextDouble is below 1, so index stays in 0..size-1. For example, 0.6 with four domains
        // gives (int) 2.4 = 2, the third entry. In test mode the list has one entry, so index is
        // always 0.
        int index = (int) (new Random().nextDouble() * FmRequestDomain.getThirdDomains().size());
        return "http://cfg." + FmRequestDomain.getSecondDomain() + (String) FmRequestDomain.getThirdDomains().get(index)
                + FmRequestDomain.urlUpdate;
    }

    static String getImei(FmAppUpdateRemind remind, Context context) {
        return getDeviceImei(context);
    }

    /**
     * Gives 0 when there is no activity or prefsName, and also when nothing has been saved, so a
     * first check sees the reminder as never shown.
     */
    static long getLastUpdateTime(FmAppUpdateRemind remind) {
        return remind.activity != null && remind.prefsName != null
                ? remind.activity.getSharedPreferences(remind.prefsName, 0).getLong("mogo_update_time", 0L) : 0L;
    }

    /**
     * commit writes synchronously. Nothing is stored without an activity and a prefsName.
     */
    static void saveUpdateTime(FmAppUpdateRemind remind) {
        if (remind.activity != null && remind.prefsName != null) {
            SharedPreferences.Editor editor = remind.activity.getSharedPreferences(remind.prefsName, 0).edit();
            editor.putLong("mogo_update_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    // 渠道号取自 manifest 的 UMENG_CHANNEL
    String getAppChannel(Activity activity) {
        // Returns an empty string when the meta-data value is absent. It also does so on any
        // exception, including when the application has no meta-data bundle at all.
        try {
            Object channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    long getLastRemindTime() {
        return getLastUpdateTime(this);
    }

    void saveRemindTime() {
        saveUpdateTime(this);
    }

    /**
     * manualCheck is written before the thread starts, so the new thread sees that value. Each
     * call starts its own thread, so checks made in quick succession can run at the same time
     * while sharing this one field.
     */
    public void checkUpdate() {
        manualCheck = false;
        new Thread(new UpdateCheckTask(this)).start();
    }

    public void manualCheckUpdate() {
        manualCheck = true;
        new Thread(new UpdateCheckTask(this)).start();
    }

    public void setUpdateListener(FmUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

}
