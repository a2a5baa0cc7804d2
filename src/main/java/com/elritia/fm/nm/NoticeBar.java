/*
 * Builds and posts one notification with a custom layout, and chooses what a tap opens from
 * whether a station id was given and whether BaseData.hasStarted is set. A default launcher
 * PendingIntent is built first, and the branch that applies then replaces it. A numeric station id
 * either launches FMLauncherActivity with auto-play extras or broadcasts to NewProgramReceiver.
 * The alarm constructor also writes the station name into the shared FmApp.radioData before the
 * tap intent is built. Every notice is posted under the same id, so a new notice replaces the one
 * shown.
 */
package com.elritia.fm.nm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elritia.br.data.RadioData;
import com.elritia.fm.BaseActivity;
import com.elritia.fm.FMLauncherActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.receiver.NewProgramReceiver;
import com.elritia.fm.util.BaseData;

public class NoticeBar {
	/**
	 * Static, and reassigned from the context on every notice call.
	 */
	public static NotificationManager nm;
	private NotificationCompat.Builder builder;
	/**
	 * Stays 11, so posting again replaces the shown notice instead of adding a second one.
	 */
	private int notificationId = 11;
	private Context context;
	private Notification notification;
	private RemoteViews views;
	private boolean isAlarm;
	private String radioName;

	static final String TAG = "NoticeBar";

	public NoticeBar(Context c) {
		context = c;
		isAlarm = false;
	}

	/**
	 * The only constructor that sets isAlarm true and keeps a station name for FmApp.radioData.
	 */
	public NoticeBar(Context c, boolean whetherAlarm, String radioName) {
		context = c;
		isAlarm = whetherAlarm;
		this.radioName = radioName;
	}

	/**
	 * The title is both the ticker and the layout's title, desc is the second text line, and
	 * radioId picks the tap target; null takes the branch without station extras.
	 */
	public void notice(String title, String desc, String radioId) {
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);
		views = new RemoteViews(context.getPackageName(), R.layout.n_notice);
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.setClass(context, FMLauncherActivity.class);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Every branch uses request code 0. Equal intents share one PendingIntent, and extras do
		// not count in that comparison, so a station's notice updates its extras to its own.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
		if (radioId != null) {
			try {
				// The parsed value only serves as a check: a non-numeric id throws, the empty
				// catch swallows it, and the default launcher intent stays.
				int rid = Integer.parseInt(radioId);
				// If the app has not started, the tap launches FMLauncherActivity carrying the
				// station id, title and "auto" so playback can begin on launch.
				if (BaseData.hasStarted == false) {
					mainIntent = new Intent();
					mainIntent.putExtra("id", radioId);
					mainIntent.putExtra("auto", true);
					mainIntent.putExtra("title", title);
					if (isAlarm) {
						// Creates the shared station record if none exists yet, so setting the
						// name cannot hit a null.
						if (FmApp.radioData == null) {
							FmApp.radioData = new RadioData();
						}
						FmApp.radioData.setN(radioName);
						mainIntent.putExtra("alarm", true);
					}
					mainIntent.setClass(context, FMLauncherActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_UPDATE_CURRENT swaps the new extras into a matching PendingIntent, and
					// FLAG_ONE_SHOT lets it fire only once.
					pIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					// With the app running, an id of -1 keeps the default launcher intent; any
					// other id broadcasts to NewProgramReceiver instead of starting an activity.
					if (rid != -1) {
						mainIntent = new Intent(context, NewProgramReceiver.class);
						mainIntent.putExtra("id", radioId);
						mainIntent.putExtra("auto", true);
						mainIntent.putExtra("title", title);
						pIntent = PendingIntent.getBroadcast(context, 0, mainIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
					}
				}
			} catch (Exception e) {
			}
		} else {
			// Without a station id, a tap opens the launcher before the app has started and
			// BaseActivity after.
			if (BaseData.hasStarted == false) {
				mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.setClass(context, FMLauncherActivity.class);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				pIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			} else {
				mainIntent = new Intent();
				mainIntent.setClass(context, BaseActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				pIntent = PendingIntent.getActivity(context, 0, mainIntent, 0);
			}
		}
		builder.setSmallIcon(R.drawable.s_fm_default_img);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.s_fm_default_img));
		builder.setTicker(title);
		builder.setContentIntent(pIntent);
		builder.setContent(views);
		notification = builder.build();
		// Assignment replaces any flags the builder set, so the notice is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		// Text is set after build; it still shows because this same RemoteViews object becomes
		// contentView below, before notify.
		views.setTextViewText(R.id.s_fm_title, title);
		views.setTextViewText(R.id.s_fm_desc, desc);
		views.setImageViewResource(R.id.s_fm_player_icon, R.drawable.s_fm_default_img);
		notification.contentView = views;
		nm.notify(notificationId, notification);
	}
}
