// Stand-in for the Umeng update SDK's UmengUpdateAgent: asks the update server for the newest version and compares it with the app's.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	static final String CHECK_URL = "http://api.example/update.do?m=check";

	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	/** Checking the SDK's own manifest settings has nothing to check here. */
	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		check(context, updateOnlyWifi);
	}

	public static void forceUpdate(Context context) {
		check(context, false);
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle(response.versionName)
				.setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the package's path to whatever app takes an ACTION_VIEW link, so
						// the download happens outside the app; the Umeng SDK downloads the
						// package itself.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private static void check(final Context context, final boolean onlyWifi) {
		final UmengUpdateListener listener = updateListener;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				if (onlyWifi && !isWifi(context)) {
					status = 2;
				} else {
					try {
						// A plain GET of one fixed URL that carries neither the app key nor the
						// app's version or channel, unlike the Umeng SDK, which posts these to its
						// update server.
						JSONObject json = new JSONObject(get(CHECK_URL));
						response = new UpdateResponse(json.getInt("version"), json.getString("versionName"),
								json.getString("path"), json.optString("log"));
						int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
						status = response.version > current ? 0 : 1;
					} catch (Exception e) {
						Log.w(TAG, "update check failed: " + e);
						status = 3;
					}
				}
				final int result = status;
				final UpdateResponse info = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onUpdateReturned(result, info);
						} else if (result == 0) {
							showUpdateDialog(context, info);
						}
					}
				});
			}
		}).start();
	}

	private static boolean isWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static String get(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(30000);
		try {
			if (con.getResponseCode() != 200) {
				throw new Exception("HTTP " + con.getResponseCode());
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
