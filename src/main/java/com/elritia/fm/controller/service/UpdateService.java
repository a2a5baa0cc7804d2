/*
 * Started service that downloads an APK on its own thread for each start request, shows progress
 * in a notification and then offers the installer. The startId of each request serves as
 * notification id, file name and PendingIntent request code, so parallel downloads stay apart.
 * After the download it pings durl, optionally watches for the package to be installed so it can
 * ping iurl and rurl, and stops itself with its startId.
 */
package com.elritia.fm.controller.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.elritia.fm.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载 mogo_link 指向的 APK 并在通知栏显示进度，完成后提示安装；
 * durl/iurl/rurl 分别在下载完成、安装完成、启动应用时请求。
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Nothing can be downloaded without an intent; START_NOT_STICKY keeps the system from
		// restarting the service with a null one.
		if (intent != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(intent, startId);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}

	private void download(Intent intent, int startId) {
		String title = intent.getStringExtra("mogo_title");
		String link = intent.getStringExtra("mogo_link");
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setOngoing(true);
		nm.notify(startId, builder.build());
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(link));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("StatusCode " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			// The file goes to the app's external files directory as startId plus .apk, e.g.
			// 3.apk, and is overwritten if that id comes again.
			File apk = new File(getExternalFilesDir(null), startId + ".apk");
			InputStream in = entity.getContent();
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// The notification updates only when the whole percent rises: with a total of
				// 2,000,000 bytes, 30,000 bytes done gives 1, so there are at most about 100
				// updates. An unknown length (-1) shows no bar.
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					nm.notify(startId, builder.setProgress(100, percent, false).build());
				}
			}
			out.close();
			in.close();
			L.i("AdsMOGO SDK", "UpdateService downloaded " + apk);
			// durl is pinged on this worker thread, after the file is complete.
			ping(intent.getStringExtra("durl"));

			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The final notification is no longer ongoing, opens the installer when tapped and
			// clears itself.
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setOngoing(false).setAutoCancel(true)
					.setProgress(0, 0, false).setContentText(apk.getName())
					.setContentIntent(PendingIntent.getActivity(this, startId, install, PendingIntent.FLAG_IMMUTABLE));
			nm.notify(startId, builder.build());
			String pkg = intent.getStringExtra("pkg");
			// Install tracking is set up only when a package name was passed.
			if (!TextUtils.isEmpty(pkg)) {
				watchInstall(pkg, intent.getStringExtra("iurl"), intent.getStringExtra("rurl"));
			}
			// promptInstall defaults to 1, so the installer opens at once unless the caller passes
			// 0.
			if (intent.getIntExtra("promptInstall", 1) != 0) {
				startActivity(install);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "UpdateService download err:" + e);
			// On failure the notification stops being ongoing and shows the exception text, so the
			// user can dismiss it.
			nm.notify(startId, builder.setOngoing(false).setProgress(0, 0, false).setContentText(e.toString()).build());
		}
		// stopSelf(startId) stops the service only when no later start has arrived, so other
		// downloads keep running.
		stopSelf(startId);
	}

	/**
	 * 安装完成后请求 iurl，启动该应用后请求 rurl。
	 */
	private void watchInstall(final String pkg, final String iurl, final String rurl) {
		// The receiver is registered on the application context so it outlives this service after
		// it stops.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Other packages are ignored; on the first match the receiver unregisters itself,
				// so it acts only once.
				if (!pkg.equals(intent.getData().getSchemeSpecificPart())) {
					return;
				}
				context.unregisterReceiver(this);
				final Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(launch);
				}
				// onReceive runs on the main thread, so the pings go to a new thread; rurl is sent
				// only if the app had a launch intent and was started.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ping(iurl);
						if (launch != null) {
							ping(rurl);
						}
					}
				}).start();
			}
		}, filter);
	}

	private static void ping(String url) {
		// Null or empty URLs are skipped, so callers can pass optional extras unchecked.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
			L.d("AdsMOGO SDK", "UpdateService report " + url + " " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "UpdateService report err:" + e);
		}
	}
}
