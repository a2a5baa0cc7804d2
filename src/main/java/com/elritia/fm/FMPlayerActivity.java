/*
 * Drives the big player screen from shared state: FmApp.jmTable supplies the station and its
 * program lists, MiniPlayer.playState the play state and BaseData.cacheInfo the favourites.
 * FmService does the playing, and this screen only sends it start and stop broadcasts. It redraws
 * through showStation when a registered broadcast arrives, on resume, and every 30 s for the
 * progress ring. Opened with "isMin" false, it starts the service if needed and waits for it
 * before sending the start. Help and program guides are fragments stacked in fr_help, and back
 * closes them before the screen.
 */
package com.elritia.fm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.fm.anim.FmPlayerAnim;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.fragment.HelpFragment;
import com.elritia.fm.fragment.ProgramHeadFragment;
import com.elritia.fm.fragment.ProgramListFragment;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.OutDotView;
import com.elritia.fm.view.TimeDotView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Big player: the station in FmApp.jmTable with its current program and how far it has run,
 * play/pause, favourite, related stations, and the program guide shown in fragments over the
 * player. Opened from a list ("isMin" false) it starts the station itself.
 */
public class FMPlayerActivity extends BaseFragmentActivity implements View.OnClickListener {

	static final String TAG = "FMPlayerActivity";
	private TextView titleView;
	private TextView infoView;
	private ImageView cdImageView;
	private ImageView loadingView;
	private ImageButton playButton;
	private ImageButton favButton;
	private TimeDotView timeDotView;
	private FmPlayerAnim playerAnim;
	/**
	 * Main-thread handler for the start poll and the progress timer; onDestroy clears all its
	 * callbacks.
	 */
	private Handler handler = new Handler();
	/** play state the button and loading animation show; -1 before the first update */
	private int shownState = -1;
	/** the guide's current program when the guide came before the start; see startRunnable */
	private JMTable.JMInfo guideCurrent;

	/**
	 * Station images show the default picture while loading, for an empty address and on failure,
	 * and are cached in memory and on disk. RGB_565 takes two bytes a pixel, half of ARGB_8888,
	 * and gives up alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.s_fm_default_img)
			.showImageForEmptyUri(R.drawable.s_fm_default_img)
			.showImageOnFail(R.drawable.s_fm_default_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_fm_player);
		titleView = (TextView) findViewById(R.id.acf_con_title);
		infoView = (TextView) findViewById(R.id.acf_p_info);
		cdImageView = (ImageView) findViewById(R.id.acf_cd_img);
		loadingView = (ImageView) findViewById(R.id.loading_bar);
		timeDotView = (TimeDotView) findViewById(R.id.acf_center_view);
		playButton = (ImageButton) findViewById(R.id.acf_play_btn);
		favButton = (ImageButton) findViewById(R.id.acf_fav);
		findViewById(R.id.ac_back_view).setOnClickListener(this);
		findViewById(R.id.acf_program_list).setOnClickListener(this);
		findViewById(R.id.acf_recommend).setOnClickListener(this);
		infoView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		favButton.setOnClickListener(this);

		// The dot ring is centred in its layout, so it is built once the layout has a size.
		final ViewGroup dotLayout = (ViewGroup) findViewById(R.id.acf_out_dot);
		dotLayout.post(new Runnable() {
			@Override
			public void run() {
				dotLayout.addView(new OutDotView(FMPlayerActivity.this,
						dotLayout.getWidth() / 2, dotLayout.getHeight() / 2));
			}
		});
		// The same FmPlayerAnim later runs the loading animation in showStation and is cancelled
		// in onDestroy.
		playerAnim = new FmPlayerAnim();
		playerAnim.setBird(this);
		playerAnim.setRouteAnim(this, cdImageView, dotLayout);

		// Every one of these actions ends in a full redraw. The receiver branches on the action
		// only to toast on error.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elritia.fm.bigplayer");
		filter.addAction("com.elritia.fm.playback");
		filter.addAction("com.elritia.fm.next");
		filter.addAction("com.elritia.fm.error");
		filter.addAction("com.elritia.fm.update.jm");
		filter.addAction("com.elritia.fm.update.nm");
		filter.addAction("com.elritia.fm.fav");
		// Registered with FmApp.BROADCAST_PERMISSION, so only senders holding that permission
		// reach the receiver. It stays registered while paused and is unregistered in onDestroy.
		registerReceiver(receiver, filter, FmApp.BROADCAST_PERMISSION, null);

		// Only an explicit false starts playback; without the extra the screen just shows what is
		// already playing.
		if (!getIntent().getBooleanExtra("isMin", true)) {
			if (!FmService.isRun) {
				startService(new Intent(this, FmService.class));
			}
			// Posted rather than run at once, because the service started just above may not be up
			// yet; startRunnable keeps polling until it is.
			handler.post(startRunnable);
		}
		if (Tools.getNeedHelp(this)) {
			addFragmentToStack(HelpFragment.newInstance());
		}
	}

	/**
	 * Plays the station LoadProgramInfo set up. FmService registers its receiver when it is
	 * created, so the start broadcast waits until the service runs.
	 */
	private Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			// With no limit, this polls every 100 ms until FmService.isRun turns true.
			if (FmService.isRun) {
				// Loading the station clears its current program in the mini player; the receiver
				// puts back one that a guide which came first had set.
				guideCurrent = FmApp.jmTable.getCurrentJmInfo();
				Intent intent = new Intent("com.elritia.fm.start");
				intent.putExtra("id", FmApp.jmTable.getId());
				intent.putExtra("playanim", true);
				intent.putExtra("bigplayer", true);
				sendBroadcast(intent);
			} else {
				handler.postDelayed(this, 100);
			}
		}
	};

	/** Moves the program progress on every 30 s while the player is in front. */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// The task reposts itself, so it repeats until onPause or onDestroy removes it.
			showProgress();
			handler.postDelayed(this, 30 * 1000);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// After the error toast the screen is still redrawn, so the button and ring follow the
			// state the service left.
			if ("com.elritia.fm.error".equals(intent.getAction())) {
				Toast.makeText(context, R.string.no_play_url, Toast.LENGTH_SHORT).show();
			}
			// The guide's program is put back once, and only if loading left none. The update.jm
			// sent here comes back to this same receiver, finds guideCurrent already null, and
			// just redraws again.
			if (guideCurrent != null && FmApp.jmTable.getCurrentJmInfo() == null) {
				FmApp.jmTable.setCurrentJmInfo(guideCurrent);
				guideCurrent = null;
				sendBroadcast(new Intent("com.elritia.fm.update.jm"));
			}
			showStation();
		}
	};

	/**
	 * Title, program line, image and favourite heart are redrawn every time, but the play button
	 * and loading animation only when playState changed; shownState starting at -1 forces the
	 * first draw. Here state 0 shows play, 1 disables the button and runs the loading animation,
	 * and any other state shows pause.
	 */
	private void showStation() {
		JMTable.JMInfo info = FmApp.jmTable.getCurrentJmInfo();
		titleView.setText(FmApp.jmTable.getName());
		// Without a current program, the line shows the generic current-program label.
		infoView.setText(info != null ? info.getStartTime() + "  " + info.getName()
				: getString(R.string.current_play_program));
		ImageLoader.getInstance().displayImage(FmApp.jmTable.getImg(), cdImageView, options);
		favButton.setImageResource(BaseData.cacheInfo.isFav(FmApp.jmTable.getId())
				? R.drawable.btn_remove_favorites : R.drawable.btn_add_favorites);
		if (shownState != MiniPlayer.playState) {
			shownState = MiniPlayer.playState;
			playButton.setImageResource(shownState == 0 ? R.drawable.btn_play : R.drawable.btn_pause);
			// While connecting the button is disabled, as in the mini player.
			playButton.setEnabled(shownState != 1);
			if (shownState == 1) {
				playerAnim.setLoadAnim(this, loadingView);
			} else {
				playerAnim.stopLoadAnim(loadingView);
			}
		}
		showProgress();
	}

	/**
	 * Lights the part of the ring that the current program has run: start "HH:mm" plus duration
	 * in minutes.
	 */
	private void showProgress() {
		// A missing program, bad time text or bad duration lands in the catch and leaves 0, an
		// empty ring.
		float percent = 0;
		JMTable.JMInfo info = FmApp.jmTable.getCurrentJmInfo();
		try {
			String[] start = info.getStartTime().split(":");
			Calendar now = Calendar.getInstance();
			// Worked example: start "20:30", duration "60", now 21:00 gives passed = 1260 - 1230 =
			// 30 and percent = 30 / 60 = 0.5. A negative passed clamps to 0, and anything past the
			// duration clamps to 1.
			int passed = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
					- Integer.parseInt(start[0].trim()) * 60 - Integer.parseInt(start[1].trim());
			percent = Math.max(0, Math.min(1, passed / Float.parseFloat(info.getDuration())));
		} catch (Exception e) {
		}
		timeDotView.setTimePercent(percent, MiniPlayer.playState == 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_back_view:
			onBackPressed();
			break;
		case R.id.acf_program_list:
			// Each list is copied into a new ArrayList by toItems, and a null list stays null for
			// the fragment.
			addFragmentToStack(ProgramHeadFragment.newInstance(toItems(FmApp.jmTable.getYesInfos()),
					toItems(FmApp.jmTable.getInfos()), toItems(FmApp.jmTable.getTomInfos())));
			break;
		case R.id.acf_p_info:
			addFragmentToStack(ProgramListFragment.newInstance(toItems(FmApp.jmTable.getInfos()),
					FmApp.jmTable.getCurrentJmInfo()));
			break;
		case R.id.acf_play_btn:
			// FmService plays or stops and updates the mini player and the notification.
			sendBroadcast(new Intent(MiniPlayer.playState == 0 ? "com.elritia.fm.start" : "com.elritia.fm.stop"));
			break;
		case R.id.acf_fav:
			fav();
			break;
		case R.id.acf_recommend:
			Intent intent = new Intent(this, RecommendActivity.class);
			intent.putExtra("id", FmApp.jmTable.getId());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		}
	}

	/**
	 * Toggles the station in BaseData.cacheInfo, then always broadcasts com.elritia.fm.fav. That
	 * broadcast also reaches this screen's receiver, which redraws the heart.
	 */
	private void fav() {
		final String id = FmApp.jmTable.getId();
		if (BaseData.cacheInfo.isFav(id)) {
			BaseData.cacheInfo.cancelFav(id);
			Toast.makeText(this, R.string.cancel_collect, Toast.LENGTH_SHORT).show();
		} else {
			RadioData data = new RadioData();
			// Long.parseLong throws on a station id that is not a number, before anything is
			// stored.
			data.setI(Long.parseLong(id));
			data.setN(FmApp.jmTable.getName());
			data.setM(FmApp.jmTable.getImg());
			RadioInfo info = new RadioInfo();
			info.setRadioData(data);
			// The station's stream list from BaseData.fmData is saved with the favourite.
			info.setList(BaseData.fmData.getUrlsById(id));
			BaseData.cacheInfo.fav(info);
			// Reported as the mini player's heart does.
			FmApp.executorService.submit(new Runnable() {
				@Override
				public void run() {
					// The post runs on the shared executor to keep network work off the main
					// thread. Its answer is not read, and the success toast below shows at once.
					// The v parameter is Tools.MD5 of the id joined with fixed text.
					new HttpCon().getHttpPostReponse("http://radio.example/br.do?m=collect", new Parmas("rId", id),
							new Parmas("v", Tools.MD5(id + "YOUR_SIGN_SALT")));
				}
			});
			Toast.makeText(this, R.string.collect_suc, Toast.LENGTH_SHORT).show();
		}
		sendBroadcast(new Intent("com.elritia.fm.fav"));
	}

	private List<ListViewItemData> toItems(List<JMTable.JMInfo> infos) {
		// The constructor compiles only because JMInfo is a ListViewItemData, so the copy needs no
		// conversion.
		return infos == null ? null : new ArrayList<ListViewItemData>(infos);
	}

	private void addFragmentToStack(Fragment fragment) {
		// The fragment is added over the player, not in its place, and pushed on the back stack so
		// back pops it. commitAllowingStateLoss avoids the exception a commit throws after the
		// state is saved.
		getSupportFragmentManager().beginTransaction().add(R.id.fr_help, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	/**
	 * Closes the fragment on top (help or program guide).
	 */
	public void removeFragmentFromStack() {
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onBackPressed() {
		// Open fragments close one per back press before the screen itself finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			removeFragmentFromStack();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws right away, then schedules the first progress update 30 s later;
		// progressRunnable repeats from there.
		showStation();
		handler.postDelayed(progressRunnable, 30 * 1000);
	}

	@Override
	protected void onPause() {
		// Stops the 30 s redraw while hidden; broadcasts still arrive because the receiver stays
		// registered.
		handler.removeCallbacks(progressRunnable);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Every pending start poll and progress update is removed before the receiver goes, so
		// none of them runs on a destroyed screen.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		playerAnim.cancelTime();
		FmApp.activities.remove(this);
		super.onDestroy();
	}
}
