/*
 * Static helpers built around one private SharedPreferences file. Each setting has a getter with a
 * fixed default and a saver that commits at once, so a read right after a save sees the new value.
 * Other helpers check connectivity, validate JSON, report analytics events, prepare the shared
 * one-key-share object, take screenshots, queue downloads and read memory and CPU figures.
 * NotWifiTip depends on getNetWorkState having stored a context first, and oks is set only after
 * initShare has run.
 */
package com.elritia.fm.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elritia.fm.R;
import com.elritia.fm.entity.ScreenInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * 工具类：设置保存、网络、屏幕、分享、截图、下载、设备信息
 */
public class Tools {

	public static final String AppKeyTAG = "AdsMOGO SDK";
	static final String PREFS_NAME = "fm_setting";

	public static OnekeyShare oks;
	/** NotWifiTip 使用的 application context，由 getNetWorkState 保存 */
	private static Context appContext;

	private static SharedPreferences getPrefs(Context context) {
		// All settings share this one file, so each key string must stay unique across the getters
		// and savers below.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void saveBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread and returns only once the write has
		// finished.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	private static void saveString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static String MD5(String str) {
		return FmUtilTool.md5Hex(str);
	}

	/* ---------------- 网络 ---------------- */

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// Counts any connected network, Wi-Fi and mobile alike.
		return info != null && info.isConnected();
	}

	/**
	 * @return -1 无网络, 0 有网络但不是WIFI, 1 WIFI
	 */
	public static int getNetWorkState(Context context) {
		appContext = context.getApplicationContext();
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than Wi-Fi, including mobile or Ethernet, gives 0.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
	}

	public static void NotWifiTip() {
		// Uses the application context saved by getNetWorkState, so the toast can show without an
		// Activity.
		Toast.makeText(appContext, R.string.nowifi, Toast.LENGTH_LONG).show();
	}

	/**
	 * 是否为JSON对象或数组
	 */
	public static boolean isValidateJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			// Only the first JSON value is read. A bare number, string or literal gives false,
			// while an object or an array gives true.
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (JSONException e) {
			return false;
		}
	}

	/* ---------------- 屏幕 ---------------- */

	public static void saveScreenInfo(Context context, int width, int height) {
		getPrefs(context).edit().putInt("screen_width", width).putInt("screen_height", height).commit();
	}

	public static ScreenInfo getScreenInfo(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		SharedPreferences sp = getPrefs(activity);
		// Saved sizes take priority over the live display metrics, which are used only for a
		// dimension that was never saved.
		return new ScreenInfo(sp.getInt("screen_width", dm.widthPixels), sp.getInt("screen_height", dm.heightPixels));
	}

	/* ---------------- 数据版本 ---------------- */

	/**
	 * @return {版本, 下载地址}
	 */
	public static String[] getDataVersion(Context context) {
		SharedPreferences sp = getPrefs(context);
		// Each entry is null until saveDataVersion has stored it.
		return new String[] { sp.getString("data_version", null), sp.getString("data_url", null) };
	}

	public static void saveDataVersion(Context context, String version, String url) {
		getPrefs(context).edit().putString("data_version", version).putString("data_url", url).commit();
	}

	/* ---------------- 用户 ---------------- */

	/**
	 * @param key "id", "pwd" 或 "name"，没有时返回""
	 */
	public static String getUserAccountInfo(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	public static void saveUserAccountInfo(Context context, String id, String pwd) {
		// Both values go into one commit, so neither is stored without the other.
		getPrefs(context).edit().putString("id", id).putString("pwd", pwd).commit();
	}

	public static void saveUserName(Context context, String name) {
		saveString(context, "name", name);
	}

	public static void saveUserLoginState(Context context, boolean state) {
		saveBoolean(context, "login_state", state);
	}

	public static String getHeadIconUrl(Context context) {
		return getPrefs(context).getString("head_icon_url", "");
	}

	public static void saveHeadIconUrl(Context context, String url) {
		saveString(context, "head_icon_url", url);
	}

	public static boolean getUserCanChat(Context context) {
		// Defaults to true, so chatting is allowed until false is saved.
		return getPrefs(context).getBoolean("can_chat", true);
	}

	public static void saveUserCanChat(Context context, boolean state) {
		saveBoolean(context, "can_chat", state);
	}

	/* ---------------- 设置 ---------------- */

	public static boolean getNotifyState(Context context) {
		return getPrefs(context).getBoolean("notify", true);
	}

	public static void saveNotifyState(Context context, boolean state) {
		saveBoolean(context, "notify", state);
	}

	public static boolean getWifiOnly(Context context) {
		// Defaults to false until saveWifiOnly stores a value.
		return getPrefs(context).getBoolean("wifi_only", false);
	}

	public static void saveWifiOnly(Context context, boolean state) {
		saveBoolean(context, "wifi_only", state);
	}

	/** 以下四项为“新”标记，点击过后不再显示 */
	public static boolean getWifiOnlyClick(Context context) {
		// True, the default, means the mark is still shown; saving false hides it.
		return getPrefs(context).getBoolean("wifi_only_new", true);
	}

	public static void saveWifiOnlyClick(Context context, boolean state) {
		saveBoolean(context, "wifi_only_new", state);
	}

	public static boolean getShareState(Context context) {
		return getPrefs(context).getBoolean("share_new", true);
	}

	public static void saveShareState(Context context, boolean state) {
		saveBoolean(context, "share_new", state);
	}

	public static boolean getPersonalState(Context context) {
		return getPrefs(context).getBoolean("personal_new", true);
	}

	public static void savePersonalState(Context context, boolean state) {
		saveBoolean(context, "personal_new", state);
	}

	public static boolean getMyJmState(Context context) {
		return getPrefs(context).getBoolean("my_jm_new", true);
	}

	public static void saveMyJmState(Context context, boolean state) {
		saveBoolean(context, "my_jm_new", state);
	}

	public static void saveNeedHelp(Context context, boolean state) {
		saveBoolean(context, "need_help", state);
	}

	public static boolean getNeedHelp(Context context) {
		// Defaults to true until saveNeedHelp stores false.
		return getPrefs(context).getBoolean("need_help", true);
	}

	/** 评分提示，显示一次后清除 */
	public static boolean getTipInfo(Context context) {
		return getPrefs(context).getBoolean("tip", true);
	}

	/**
	 * Writes its argument as given, so a caller passes false to stop the tip.
	 */
	public static void saveNoTip(Context context, boolean state) {
		saveBoolean(context, "tip", state);
	}

	public static boolean isUpdate(Context context) {
		return getPrefs(context).getBoolean("update", false);
	}

	public static void saveUpdate(Context context, boolean state) {
		saveBoolean(context, "update", state);
	}

	/* ---------------- 统计 ---------------- */

	public static void setEventU(Context context, String event, String name) {
		Map<String, String> map = new HashMap<String, String>();
		// The event is sent with a single attribute, "name", that holds the given label.
		map.put("name", name);
		MobclickAgent.onEvent(context, event, map);
	}

	public static void setNormalEvent(Context context, String event, String name) {
		// Behaves exactly like setEventU.
		setEventU(context, event, name);
	}

	/* ---------------- 分享 ---------------- */

	public static void initShare(Activity activity) {
		ShareSDK.initSDK(activity);
		// Replaces the shared oks on each call, so settings from an earlier call do not carry
		// over.
		oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher, activity.getString(R.string.app_name));
		oks.setTitle(activity.getString(R.string.share));
		oks.setTitleUrl("http://www.radio-app.example/");
		oks.setText(activity.getString(R.string.share_content) + "http://short.radio-app.example/share");
		// The share image is whatever file sits at this path under the SD card when sharing
		// happens. shot writes it there only if it is given that file.
		oks.setImagePath(SDCard.getSDCardPath() + "/WRADIO/shot/shot.jpg");
		oks.setUrl("http://www.radio-app.example/");
		oks.setSite(activity.getString(R.string.app_name));
		oks.setSiteUrl("http://www.radio-app.example/");
		oks.setSilent(true);
	}

	/* ---------------- 截图、图片、下载 ---------------- */

	public static void shot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, so the window must already be laid out.
		// A width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		savePic(bitmap, file);
	}

	public static void savePic(Bitmap bitmap, File file) {
		try {
			// Missing parent folders are created first. The picture is written as JPEG at quality
			// 90, and an IOException is only printed.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用系统下载器下载安装包
	 * @return 下载是否已开始
	 */
	public static boolean downFile(String url, Activity activity) {
		try {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// The file name is the URL's last path segment, placed in the public Downloads folder;
			// for example, a path ending in app.apk becomes Downloads/app.apk.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
			// True means only that the request was queued. The download itself finishes later,
			// under the system's notification.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/* ---------------- 设备信息 ---------------- */

	public static int getBootCount(Context context) {
		// Returns 0 when the setting is missing.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 0);
	}

	public static String getTotalMemory(Context context) {
		// Returns a readable size string such as "1.8 GB", formatted for the context's locale.
		return Formatter.formatFileSize(context, getMemoryInfo(context).totalMem);
	}

	public static String getAvailMemory(Context context) {
		return Formatter.formatFileSize(context, getMemoryInfo(context).availMem);
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static String getMaxCpuFreq() {
		return readCpuFreq("cpuinfo_max_freq");
	}

	public static String getMinCpuFreq() {
		return readCpuFreq("cpuinfo_min_freq");
	}

	public static String getCurCpuFreq() {
		return readCpuFreq("scaling_cur_freq");
	}

	/**
	 * 读取cpu0的频率(KHz)，读不到时返回"N/A"
	 */
	private static String readCpuFreq(String name) {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/" + name));
			String value = br.readLine();
			br.close();
			// Only the first line is used; for example, "1800000" becomes "1800000 KHz". An empty
			// file or any read error gives "N/A".
			return value == null ? "N/A" : value.trim() + " KHz";
		} catch (IOException e) {
			return "N/A";
		}
	}
}
