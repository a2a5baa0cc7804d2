/*
 * Starts the app. onCreate sets the shared BaseData flags, creates the player kept in
 * FmApp.mediaPlayer, opens the user cache, loads the download and check data, measures the screen
 * and creates the chat connection listener. All of this happens before the launcher animation
 * takes over, so later screens find it ready. Push work starts only when Tools.getNotifyState is
 * true. MyConnectListener copies each chat connect or disconnect into the stored login state.
 */
package com.elritia.fm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.easemob.EMConnectionListener;
import com.elritia.fm.anim.LauncherAnim;
import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.LoadLocal;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.DownLoadFile;
import com.elritia.fm.util.Screen;
import com.elritia.fm.util.Tools;
import com.elritia.fm.util.Utils;

/**
 * Start-up screen. Sets up what the other screens take for granted (flags and switches, the shared
 * player, the user and station databases, the screen size, the chat connection listener, push),
 * then runs the launcher animation, which opens the home screen with the "id", "auto" and
 * "alarm" extras of an alarm or notice.
 */
public class FMLauncherActivity extends Activity {

	static final String TAG = "FMLauncherActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_launcher);
		BaseData.hasStarted = true;
		BaseData.appRunning = true;
		BaseData.channelId = Utils.getMetaValue(this, "UMENG_CHANNEL");
		BaseData.isShowGg = true;
		BaseData.loadWoXiu = true;
		BaseData.isShowGJ = "1";
		BaseData.isShowHot = "1";
		BaseData.isShowMt = true;
		BaseData.update = "1";
		// The application context keeps the shared player from holding on to this short-lived
		// screen.
		FmApp.mediaPlayer = new FMPlayer().getMediaPlayer(getApplicationContext());
		CacheInfo.newCacheUserInfo(getApplicationContext()).open();
		DownLoadFile.loadData(getApplicationContext());
		LoadLocal.loadCheckData(getApplicationContext());
		Screen.getScreenSize(this);
		// The listener keeps the application context rather than the activity, so it can outlive
		// this screen.
		FmApp.myConnectListener = new MyConnectListener(getApplicationContext());
		if (Tools.getNotifyState(this)) {
			PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		}
		// The "id" and "auto" extras of the launching intent go to the animation unchanged; a
		// missing "auto" counts as false.
		new LauncherAnim(this, getIntent().getStringExtra("id"),
				getIntent().getBooleanExtra("auto", false)).setLauncherAnim();
	}

	/**
	 * Keeps the stored chat login state in step with the chat connection.
	 */
	public static class MyConnectListener implements EMConnectionListener {

		private Context context;

		public MyConnectListener(Context context) {
			this.context = context;
		}

		@Override
		public void onConnected() {
			Tools.saveUserLoginState(context, true);
		}

		@Override
		public void onDisconnected(int error) {
			Tools.saveUserLoginState(context, false);
		}
	}
}
