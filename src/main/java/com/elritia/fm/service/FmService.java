/*
 * Runs the radio player as a foreground service that shows a custom notification and relays
 * playback commands to the player. Actions arriving through two permission-guarded receivers, or
 * as start commands, either drive FMPlayer and the mini player or post messages to uiHandler. In
 * uiHandler, message 0 rebuilds the notification layout with the program's title, description and
 * play/pause state, and remembers the image URL. Message 1 then loads that image into the layout.
 * setNm must run first, because both handlers write into the notification it creates.
 */
package com.elritia.fm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elritia.fm.BaseActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.HomeFragmentActivity;
import com.elritia.fm.R;
import com.elritia.fm.cache.BitmapCache;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;

public class FmService extends Service implements Handler.Callback {
	public static NotificationManager nm;
	private NotificationCompat.Builder builder;
	private RemoteViews views;
	private Notification notification;
	/**
	 * The same id is passed to notify and startForeground, so each later notify replaces the
	 * foreground notification instead of adding a second one.
	 */
	private int notificationId = 12;
	private Handler uiHandler;
	public static boolean isRun = false;
	DisplayImageOptions options;
	Bitmap bitmapImage;
	JMTable jmTable;
	JMTable.JMInfo info;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start broadcast sent before the service listened comes as its start command too (LoadProgramInfo.sendStart).
		if (intent != null && intent.getAction() != null) {
			fmLoadBroadcastReceiver.onReceive(this, intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every loading, empty-URI and failure state shows the default station image, so the
		// notification icon is never left blank; RGB_565 uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.s_fm_default_img)
		.showImageForEmptyUri(R.drawable.s_fm_default_img)
		.showImageOnFail(R.drawable.s_fm_default_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		isRun = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elritia.fm.update.nm");
		intentFilter.addAction("com.elritia.fm.update.nm.image");
		// Only senders holding FmApp.BROADCAST_PERMISSION can deliver these actions.
		registerReceiver(UpdateNmBroadcastReceiver, intentFilter, FmApp.BROADCAST_PERMISSION, null);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elritia.fm.start");
		filter.addAction("com.elritia.fm.stop");
		filter.addAction("com.elritia.fm.unfav");
		filter.addAction("com.elritia.fm.update.jm");
		registerReceiver(fmLoadBroadcastReceiver, filter, FmApp.BROADCAST_PERMISSION, null);
		setNm();
		// The handler is created on the thread running onCreate, so its messages are handled after
		// onCreate returns, when the notification from setNm already exists.
		uiHandler = new Handler(this);
	    // Message 0 is always posted before message 1, because case 1 loads the url field that
	    // case 0 sets.
	    if(FmApp.jmTable != null){
	    	Message message = uiHandler.obtainMessage(0, FmApp.jmTable);
			uiHandler.sendMessage(message);
			message = uiHandler.obtainMessage(1, FmApp.jmTable);
			uiHandler.sendMessage(message);
	    }else{
	    	// FmApp.jmTable is replaced by an empty table even when there is no current radio; in
	    	// that case no message is sent and the notification keeps the layout from setNm.
	    	FmApp.jmTable = new JMTable();
	    	if(FmApp.currentRadio != null){
	    		FmApp.jmTable.setId(FmApp.currentRadio.getI()+"");
	    		FmApp.jmTable.setImg(FmApp.currentRadio.getM());
	    		FmApp.jmTable.setName(FmApp.currentRadio.getN());
	    		Message message = uiHandler.obtainMessage(0, FmApp.jmTable);
	    		uiHandler.sendMessage(message);
	    		message = uiHandler.obtainMessage(1, FmApp.jmTable);
	    		uiHandler.sendMessage(message);
	    	}
	    }
		
	}

	private void setNm() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(getBaseContext());
		views = new RemoteViews(getPackageName(), R.layout.s_fm_player);
		Intent it = new Intent(this, StartFmService.class);
		// Tapping the play button starts StartFmService, while tapping anywhere else on the
		// notification opens BaseActivity.
		PendingIntent pi = PendingIntent.getService(this, 0, it, 0);
		views.setOnClickPendingIntent(R.id.s_fm_play, pi);
		Intent i = new Intent();
		i.setClass(this, BaseActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);
		builder.setSmallIcon(R.drawable.s_fm_default_img);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.s_fm_default_img));
		// setNm runs in onCreate before FmApp.jmTable is filled, so on a first start with no table
		// the ticker shows the default world FM string.
		builder.setTicker(FmApp.jmTable == null ? getResources().getString(R.string.wradio_world_fm) : FmApp.jmTable.getName());
		builder.setContentIntent(contentIntent);
		builder.setContent(views);
		notification = builder.build();
		// Assigning the flags replaces any flags the builder set, leaving only FLAG_NO_CLEAR, so
		// the user cannot swipe the notification away.
		notification.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(notificationId, notification);
		this.startForeground(notificationId, notification);
	}

	@Override
	public void onDestroy() {
		// Each unregister is wrapped on its own, so a failure on the first receiver does not stop
		// the second from being unregistered.
		if (UpdateNmBroadcastReceiver != null) {
			try {
				unregisterReceiver(UpdateNmBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		if(fmLoadBroadcastReceiver != null){
			try {
				unregisterReceiver(fmLoadBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		System.exit(0);
		super.onDestroy();
	}

	private BroadcastReceiver UpdateNmBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions carry the program table as a serializable "jm" extra and only pass it
			// on to uiHandler.
			if ("com.elritia.fm.update.nm".equals(action)) {
				JMTable jm = (JMTable) intent.getSerializableExtra("jm");
				Message message = uiHandler.obtainMessage(0, jm);
				uiHandler.sendMessage(message);
			}else if("com.elritia.fm.update.nm.image".equals(action)){
				JMTable jm = (JMTable) intent.getSerializableExtra("jm");
				Message message = uiHandler.obtainMessage(1, jm);
				uiHandler.sendMessage(message);
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			// A new RemoteViews is built each time, so the previous icon bitmap is dropped; the
			// default image shows until a later message 1 loads the icon again.
			case 0:
				if (views != null) {
					views = null;
				}
				views = new RemoteViews(getPackageName(),
						R.layout.s_fm_player);
				Intent it = new Intent(this, StartFmService.class);
				PendingIntent pi = PendingIntent.getService(this, 0, it, 0);
				views.setOnClickPendingIntent(R.id.s_fm_play, pi);
				// A playState of 0 shows the play button, and any other value shows the pause
				// button.
				if(MiniPlayer.playState == 0){
					views.setImageViewResource(R.id.s_fm_play, R.drawable.btn_s_fm_play);
				}else{
					views.setImageViewResource(R.id.s_fm_play, R.drawable.z_btn_pause);
				}
				jmTable = (JMTable) msg.obj;
				if(jmTable != null && jmTable.getCurrentJmInfo() != null){
					info = jmTable.getCurrentJmInfo();
				}else{
					info = null;
				}
				views.setTextViewText(R.id.s_fm_title,
						jmTable != null ? jmTable.getName() : getResources().getString(R.string.program_name));
				// The description is chosen in order: custom FM when the personal mode is on, else
				// the current program's name, else the generic current-program text.
				views.setTextViewText(R.id.s_fm_desc, FmApp.isPersonal ? getResources().getString(R.string.custom_fm) : info != null ? info.getName() : getResources().getString(R.string.current_play_program));
				// The URL is stored in a field because message 1 does not read its own object. For
				// the image action, the picture loaded is the one from the last message 0.
				url = jmTable != null ? jmTable.getImg() : null;
				notification.contentView = views;
				nm.notify(notificationId, notification);
				break;
			case 1:
				// Returning false after either case only tells the Handler the callback did not
				// claim the message.
				loadImageNm(url);
				break;
			}
		}
		return false;
	}
	
	String url = null;
	final Handler iconHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Bitmap bm = (Bitmap) msg.obj;
				if (views != null) {
					views = null;
				}
				views = new RemoteViews(getPackageName(),
						R.layout.s_fm_player);
				Intent it = new Intent(FmService.this, StartFmService.class);
				PendingIntent pi = PendingIntent.getService(FmService.this, 0, it, 0);
				views.setOnClickPendingIntent(R.id.s_fm_play, pi);
				if (bm != null) {
					views.setImageViewBitmap(R.id.s_fm_player_icon, bm);
				} else {
					views.setImageViewResource(R.id.s_fm_player_icon, R.drawable.s_fm_default_img);
				}
				notification.contentView = views;
				nm.notify(notificationId, notification);
			}
			return false;
		}
	});

	private BroadcastReceiver fmLoadBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				// Any action other than the four listed is ignored.
				if("com.elritia.fm.start".equals(action)){
					//开始播放
					if(intent.getStringExtra("id") == null){
						if (!Tools.isNetworkAvailable(context)) {
							Toast.makeText(context, context.getResources().getString(R.string.no_available_network), Toast.LENGTH_SHORT).show();
							return;
						}
						if(FMPlayer.getIsPlayBack()){
							FMPlayer.continuePlay();
						}else{
							FMPlayer.startPlay(FmApp.currentUrl);
						}
						HomeFragmentActivity.miniPlayer.setStartPlayerUI();
					}else{
						if(FmApp.currentUrlDatas != null){
							// Sorts the URLs by Compare first, so switchUrl goes on in the order the first came from.
							HomeFragmentActivity.miniPlayer.setCurrentFmData();
							// Playback always starts from the first URL in the list, and
							// currentUrlInfo is kept in step with currentUrlIndex.
							FmApp.currentUrlIndex = 0;
							FmApp.currentUrlInfo = FmApp.currentUrlDatas.get(FmApp.currentUrlIndex);
							FMPlayer.startPlay(FmApp.currentUrlDatas.get(FmApp.currentUrlIndex).getN());
						}
						// The second argument equals playAnim, and the third is the "bigplayer"
						// extra only when playAnim is true. For example, with playAnim false and
						// bigplayer true, both are false.
						HomeFragmentActivity.miniPlayer.loadFmInfo(
						intent.getStringExtra("id"),
						HomeFragmentActivity.playAnim ? HomeFragmentActivity.playAnim : false ,
								HomeFragmentActivity.playAnim ? intent.getBooleanExtra("bigplayer", false) : false);
					}
				}else if("com.elritia.fm.stop".equals(action)){
					//停止播放
					if(FMPlayer.getIsPlayBack()){
						FMPlayer.pause();
					}else{
						FMPlayer.stopPlay();
					}
					HomeFragmentActivity.miniPlayer.setStopPlayerUI();
				}else if("com.elritia.fm.unfav".equals(action)){
					HomeFragmentActivity.miniPlayer.unFav();
				}else if("com.elritia.fm.update.jm".equals(action)){
					HomeFragmentActivity.miniPlayer.updateCurrentProgram();
				}
		}
	};
	
	private void loadRoundBitmap(final String netWorkPicUrl) {
		try {
			FmApp.executorService.submit(new Runnable() {
				@Override
				public void run() {
					bitmapImage = BitmapCache.getInstance().checkHashMap(netWorkPicUrl);
					if (bitmapImage != null) {
						Message message = iconHandler.obtainMessage(0, bitmapImage);
						message.what = 0;
						iconHandler.sendMessageDelayed(message, 100);
					} else {
						Bitmap bm = BitmapCache.getInstance().checkNetWork(netWorkPicUrl);
						Message message = iconHandler.obtainMessage(0, bm);
						message.what = 0;
						iconHandler.sendMessageDelayed(message, 100);
					}
				}
			});
		} catch (Exception e) {
		}
	};
	
	/**
	 * The callback writes into whatever views is current when loading completes, so a bitmap that
	 * arrives after a newer message 0 lands in the rebuilt layout.
	 */
	public void loadImageNm(String url){
		ImageLoader.getInstance().loadImage(url,options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (views != null) {
					if (bitmap != null) {
						views.setImageViewBitmap(R.id.s_fm_player_icon, bitmap);
					} else {
						views.setImageViewResource(R.id.s_fm_player_icon, R.drawable.s_fm_default_img);
					}
				}
				notification.contentView = views;
				nm.notify(notificationId, notification);
			}
		});
	}
}
