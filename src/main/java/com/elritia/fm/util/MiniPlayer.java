/*
 * Drives the small player bar inside an activity: it binds the bar's views, turns taps into
 * FMPlayer and favourites calls, and keeps the play button, loading spinner and wave animation in
 * step with the static playState. Timer tasks never touch views; they post message codes to a
 * Handler that has this object as its callback. Starting a live stream arms a 200 ms connection
 * clock that waits for the prepare() callback to set playState to 2. After 20 seconds, or on
 * error(), the next URL in FmApp.currentUrlDatas is tried, and failure is reported once the list
 * has been cycled. State changes are broadcast as intents so other screens can refresh.
 */
package com.elritia.fm.util;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elritia.br.data.RadioData;
import com.elritia.fm.FMPlayerActivity;
import com.elritia.fm.FeedBackActivity;
import com.elritia.fm.FmApp;
import com.elritia.fm.R;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.media.AlarmMedia;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.receiver.PhoneStatReceiver;
import com.elritia.fm.service.FmService;
import com.elritia.fm.view.HistoryDialog;
import com.elritia.fm.view.RoundImageView;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 迷你播放器组件。
 */
public class MiniPlayer implements Handler.Callback, FMPlayer.PlayerStateListener {
	static final String TAG = "MiniPlayer";
	// 播放器状态变量：0停止，1连接中，2播放中
	public static int playState = 0;

	// 控制联网的时间.
	static int connectTime = 0;

	/**
	 * Set by error() and cleared by prepare(); reConnect() reads it to choose between giving up
	 * and restarting the same URL.
	 */
	public static boolean hasError = false;

	/** 当前正在播放的节目信息 */
	private JMTable.JMInfo currentJm;

	/** 所在的Activity */
	private Activity activity;

	/**
	 * Connection-attempt timer; initClock, the phone listener and a full URL cycle in switchUrl
	 * all cancel it.
	 */
	private Timer clock;
	/**
	 * Polls playState every 100 ms after refreshUi finds the player still connecting.
	 */
	private Timer refreshTimer;

	/** 页面上显示的Views */
	private RoundImageView icon;
	private TextView title;
	private TextView desc;
	private ImageView loadingView;
	private View bigPlayerView;
	private ImageButton playButton;
	private ImageButton favButton;
	private ImageButton historyButton;
	private ImageView waveView;

	AlertDialog.Builder dialogBuild;
	Intent intent;
	/** loadingView的动画 */
	AnimatorSet loadSet;

	/**
	 * Taken from waveView's background in initPlayer, so that background must be an
	 * AnimationDrawable or the cast fails.
	 */
	AnimationDrawable waveAnim;
	public View miniPlayerView;

	/**
	 * When true, tapping the bar finishes this activity instead of opening the full player.
	 */
	private boolean isRecom = false;

	/**
	 * Message codes handled by handleMessage; they only need to differ from each other and from
	 * SET_START_PLAYER_UI, declared further down.
	 */
	private int LOADING_ANIM_MSG = 17;
	private int CANNOT_PLAY_MSG = 18;
	private int START_PLAY_MSG = 20;
	private int STOP_PLAY_MSG = 21;
	private int PLAYING_MSG = 22;

	/** 播放器是否已准备好 */
	boolean isPrepare = false;

	/**
	 * A single listener serves the bar and its three buttons, telling them apart by view identity.
	 */
	View.OnClickListener playerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == bigPlayerView) {
				// In personal mode the full player cannot be opened, so only a toast is shown.
				if (FmApp.isPersonal) {
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.can_not_into_bigplayer),
							Toast.LENGTH_SHORT).show();
				} else {

					if (FmApp.jmTable != null) {
						// On the recommendation screen the full player is the previous activity,
						// so finishing with a right slide returns to it.
						if (isRecom) {
							activity.finish();
							activity.overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.slide_right_out);
						} else {
							Tools.setEventU(activity, "look_channel",
									FmApp.jmTable.getName());
							intent = new Intent();
							intent.putExtra("isMin", true);
							intent.setClass(activity, FMPlayerActivity.class);
							activity.startActivity(intent);
							System.out.println("==start activity from min=="
									+ System.currentTimeMillis());
							activity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.no_play_url),
								Toast.LENGTH_SHORT).show();
					}
				}

			} else if (v == playButton) {
				// Only the stopped and playing states react; while connecting (1) the button is
				// disabled and nothing happens.
				if (playState == 0) {
					Tools.setEventU(activity, "play", FmApp.jmTable != null ? FmApp.jmTable.getName() : null);
					if (!Tools.isNetworkAvailable(activity)) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.no_available_network),
								Toast.LENGTH_SHORT).show();
					} else {
						if (FmApp.currentUrl == null) {
							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.no_play_url),
									Toast.LENGTH_SHORT).show();
						} else {
							// Playback content resumes where it paused; a live stream first resets
							// the show selection (day and index to -1, id empty) and then starts
							// currentUrl from scratch.
							if (FMPlayer.getIsPlayBack()) {
								FMPlayer.continuePlay();
							} else {
								FmApp.showDay = -1;
								FmApp.showId = "";
								FmApp.showIndex = -1;
								FMPlayer.startPlay(FmApp.currentUrl);
							}

							// Posts START_PLAY_MSG, which shows the spinner and, for live streams,
							// arms the connection clock.
							setStartPlayerUI();
						}
					}
				} else if (playState == 2) {
					// Playback is paused so it can be continued later, while a live stream is
					// stopped outright.
					if (FMPlayer.getIsPlayBack()) {
						FMPlayer.pause();
					} else {
						FMPlayer.stopPlay();
					}

					setStopPlayerUI();
				}

			} else if (v == favButton) {

				if (!FmApp.isPersonal) {
					if (FmApp.jmTable != null) {
						// Toggles the favourite state of the current channel and swaps the button
						// image to match.
						boolean isFav = BaseData.cacheInfo.isFav(FmApp.jmTable
								.getId());
						if (isFav) {
							BaseData.cacheInfo.cancelFav(FmApp.jmTable.getId());
							favButton
									.setImageResource(R.drawable.btn_add_favorites);
							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.cancel_collect),
									Toast.LENGTH_SHORT).show();
						} else {
							Tools.setEventU(activity, "collect",
									FmApp.jmTable.getName());
							RadioInfo info = new RadioInfo();
							RadioData data = new RadioData();
							// If the id is not a decimal long, parseLong throws before name and
							// image are set and the exception is swallowed, so the record is saved
							// with those fields unset.
							try {
								data.setI(Long.parseLong(FmApp.jmTable.getId()));
								data.setN(FmApp.jmTable.getName());
								data.setM(FmApp.jmTable.getImg());
							} catch (Exception e) {
							}

							// The saved favourite carries the channel's stream URL list looked up
							// by id.
							info.setList(BaseData.fmData.getUrlsById(FmApp.jmTable
									.getId()));
							info.setRadioData(data);
							BaseData.cacheInfo.fav(info);
							favButton
									.setImageResource(R.drawable.btn_remove_favorites);

							// Notifies the server on the shared executor, off the view thread,
							// sending the id and an MD5 of the id joined with a fixed suffix.
							FmApp.executorService.submit(new Runnable() {

								@Override
								public void run() {
									new HttpCon().getHttpPostReponse(
											"http://radio.example/br.do?m=collect", new Parmas(
													"rId", FmApp.jmTable
															.getId()),
											new Parmas(
													"v",
													Tools.MD5(FmApp.jmTable
															.getId()
															+ "YOUR_SIGN_SALT")));

								}
							});

							Toast.makeText(
									activity,
									activity.getResources().getString(
											R.string.collect_suc),
									Toast.LENGTH_SHORT).show();
						}
						// Sent after either branch so that screens listing favourites can reload.
						intent = new Intent("com.elritia.fm.fav");
						activity.sendBroadcast(intent);
					} else {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.no_fm_info),
								Toast.LENGTH_SHORT).show();
					}

				}

			} else if (v == historyButton) {
				// A fresh dialog is built on each tap.
				historyDialog = new HistoryDialog(activity);
				historyDialog.show();
			}
		}
	};
	HistoryDialog historyDialog;

	private boolean isPlayAnim = false;

	private Handler handler;
	private boolean bigPlayer = false;

	AlertDialog dialog = null;

	/**
	 * 播放器的构造方法
	 */
	public MiniPlayer(Activity activity, boolean isRecom) {
		this.activity = activity;
		this.isRecom = isRecom;
		// The handler must exist before initPlayer runs, because setPlayerButtonState may call
		// setLoadAnim, which posts to it.
		handler = new Handler(this);
		PhoneStatReceiver.setListener(new PhoneStatReceiver.PhoneListener() {

			@Override
			public void stop() {
				// A call ends the connection clock too, so it does not go on to the next URL;
				// start() makes a new one.
				if (clock != null) {
					clock.cancel();
				}
				setStopPlayerUI();
			}

			@Override
			public void start() {
				setStartPlayerUI();
			}
		});
		initPlayer();
	}

	/**
	 * Defers setLoadingAnim through the handler rather than running it directly.
	 */
	public void setLoadAnim() {
		Message msg = new Message();
		msg.what = LOADING_ANIM_MSG;
		handler.sendMessage(msg);
	}

	/**
	 * Acts on the views directly, so callers must be on the view thread.
	 */
	public void stopLoadAnim() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
		if (loadSet != null && loadSet.isStarted()) {
			loadSet.cancel();
		}
	}

	/**
	 * 初始化播放器控件
	 */
	private void initPlayer() {
		// The activity's layout must already hold all these ids; the bar is visible only while
		// FmService reports it is running.
		miniPlayerView = activity.findViewById(R.id.mini_player);
		loadingView = (ImageView) activity.findViewById(R.id.min_loading_bar);
		miniPlayerView.setVisibility(FmService.isRun ? View.VISIBLE
				: View.INVISIBLE);
		icon = (RoundImageView) activity.findViewById(R.id.mini_player_icon_view);
		icon.setImageResource(R.drawable.s_fm_default_img);
		// Runs before the text views are bound; with no channel it passes an empty URI, which
		// shows the default image.
		loadIcon();
		title = (TextView) activity.findViewById(R.id.mini_player_title);
		desc = (TextView) activity.findViewById(R.id.mini_player_desc);
		bigPlayerView = activity.findViewById(R.id.mini_player_bigview);
		playButton = (ImageButton) activity.findViewById(R.id.min_player_play);
		favButton = (ImageButton) activity.findViewById(R.id.min_player_fav);
		historyButton = (ImageButton) activity
				.findViewById(R.id.min_player_history);
		waveView = (ImageView) activity.findViewById(R.id.mini_player_wave);
		waveAnim = (AnimationDrawable) waveView.getBackground();
		bigPlayerView.setOnClickListener(playerClickListener);
		playButton.setOnClickListener(playerClickListener);
		favButton.setOnClickListener(playerClickListener);
		historyButton.setOnClickListener(playerClickListener);

		// Order matters: setCurrentFmData needs the buttons and text views bound, and the button
		// state is rebuilt from the static playState, which outlives any one activity.
		setCurrentFmData();
		FMPlayer.setPlayerStateListener(this);
		setPlayerButtonState();

	}

	public void unFav() {
		if (favButton != null) {
			favButton.setImageResource(R.drawable.btn_add_favorites);
		}

	}

	/**
	 * Stores the two flags, makes the bar visible and refills it through setData.
	 */
	public void loadFmInfo(String fmId, boolean isPlayAnim, boolean bigPlayer) {
		this.isPlayAnim = isPlayAnim;
		this.bigPlayer = bigPlayer;
		if (miniPlayerView.getVisibility() == View.GONE
				|| miniPlayerView.getVisibility() == View.INVISIBLE) {
			miniPlayerView.setVisibility(View.VISIBLE);
		}
		setData();
	}

	public void setCurrentFmData() {
		if (FmApp.jmTable == null) {
			miniPlayerView.invalidate();
			return;
		}
		miniPlayerView.setVisibility(View.VISIBLE);

		boolean isFav = BaseData.cacheInfo.isFav(FmApp.jmTable.getId());
		favButton
				.setImageResource(isFav ? R.drawable.btn_remove_favorites
						: R.drawable.btn_add_favorites);

		// URL lists with more than one entry are sorted with Compare, so the order setData and
		// switchUrl walk through is set there.
		if (FmApp.currentUrlDatas != null && FmApp.currentUrlDatas.size() > 1) {
			Compare compare = new Compare();
			Collections.sort(FmApp.currentUrlDatas, compare);
		}

		if (FmApp.isPersonal) {
			title.setText(FmApp.jmTable.getName());
			desc.setText(activity.getResources().getString(
					R.string.custom_fm));
		} else {
			title.setText(FmApp.jmTable.getName());

			currentJm = FmApp.jmTable.getCurrentJmInfo();
			// Falls back to a generic label when the table has no current program.
			desc.setText(currentJm != null ? currentJm.getName() : activity
					.getResources().getString(R.string.current_play_program));
		}
		miniPlayerView.invalidate();
	}

	private void setData() {

		// Clearing currentJm here means the description always shows the fallback label and the
		// table's current program is reset to null below.
		currentJm = null;

		if (miniPlayerView.getVisibility() == View.GONE
				|| miniPlayerView.getVisibility() == View.INVISIBLE) {
			miniPlayerView.setVisibility(View.VISIBLE);
		}
		if (FmApp.jmTable == null)
			return;

		boolean isFav = BaseData.cacheInfo.isFav(FmApp.jmTable.getId());
		favButton
				.setImageResource(isFav ? R.drawable.btn_remove_favorites
						: R.drawable.btn_add_favorites);

		title.setText(FmApp.jmTable.getName());
		desc.setText(currentJm != null ? currentJm.getName() : activity
				.getResources().getString(R.string.current_play_program));
		FmApp.jmTable.setCurrentJmInfo(currentJm);

		// An empty URL list posts a stop; otherwise the index rewinds to 0 so switchUrl later
		// walks the list from its first entry.
		if (FmApp.currentUrlDatas == null || FmApp.currentUrlDatas.size() < 1) {
			Message msg = new Message();
			msg.what = STOP_PLAY_MSG;
			handler.sendMessage(msg);
		} else {
			FmApp.currentUrlIndex = 0;
			FmApp.currentUrlInfo = FmApp.currentUrlDatas
					.get(FmApp.currentUrlIndex);
			setStartPlayerUI();
		}

	}

	/**
	 * Maps playState onto the button: 0 enabled play icon, 1 half-faded disabled pause icon with
	 * spinner, 2 enabled pause icon with wave.
	 */
	public void setPlayerButtonState() {
		if (playState == 0) {
			playButton.setImageResource(R.drawable.btn_play);
			playButton.setAlpha(1f);
			playButton.setEnabled(true);
		} else if (playState == 1) {
			setLoadAnim();
			playButton.setImageResource(R.drawable.btn_pause);
			playButton.setAlpha(0.5f);
			playButton.setEnabled(false);
			waveStop();
		} else if (playState == 2) {
			waveStart();
			playButton.setImageResource(R.drawable.btn_pause);
			playButton.setAlpha(1f);
			playButton.setEnabled(true);
		}
	}

	public void setStartPlayerUI() {
		miniPlayerView.setVisibility(View.VISIBLE);
		// The wave is hidden at once, while the rest of the start UI waits for the queued message.
		waveStop();
		Message msg = new Message();
		msg.what = START_PLAY_MSG;
		// A delay of 0 still queues the message behind any already pending, so it runs in order
		// with them.
		handler.sendMessageDelayed(msg, 0);
	}

	public void setStopPlayerUI() {
		Message msg = new Message();
		msg.what = STOP_PLAY_MSG;
		handler.sendMessage(msg);
	}

	public void waveStart() {
		// Shows the wave view and starts its frames only if they are not already running.
		if (waveView.getVisibility() == View.GONE) {
			waveView.setVisibility(View.VISIBLE);
		}
		if (!waveAnim.isRunning()) {
			waveAnim.start();
		}
	}

	public void waveStop() {
		if (waveView.getVisibility() == View.VISIBLE) {
			waveView.setVisibility(View.GONE);
		}

		// waveAnim is null-checked because this can run before initPlayer has read the drawable.
		if (waveAnim != null && waveAnim.isRunning()) {
			waveAnim.stop();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		if (msg.what == LOADING_ANIM_MSG) {
			setLoadingAnim();
		} else if (msg.what == CANNOT_PLAY_MSG) {
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			Toast.makeText(
					activity,
					FmApp.jmTable.getName()
							+ activity.getResources().getString(
									R.string.can_not_play), Toast.LENGTH_SHORT)
					.show();
			stopPlayUI();
			intent = new Intent("com.elritia.fm.stop");
			activity.sendBroadcast(intent);
		} else if (msg.what == START_PLAY_MSG) {
			if (miniPlayerView.getVisibility() == View.GONE) {
				miniPlayerView.setVisibility(View.VISIBLE);
			}
			setLoadingAnim();
			startPlayUI();
		} else if (msg.what == STOP_PLAY_MSG) {

			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			stopPlayUI();
		} else if (msg.what == PLAYING_MSG) {
			// When playback is confirmed, a pending rating or update tip is offered; if it cannot
			// be shown now, BaseData.needPop records it for later.
			loadIcon();
			playingUI();
			if (Tools.getTipInfo(activity) || Tools.isUpdate(activity)) {
				if(!popTip()){
					BaseData.needPop = true;
				}				
			}
		}else if(msg.what == SET_START_PLAYER_UI){
			setStartPlayerUI();
		}
		return false;
	}
	/**
	 * Every loading, empty and failed state shows the default station image; images are cached in
	 * memory and on disk as RGB_565.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.s_fm_default_img)
			.showImageForEmptyUri(R.drawable.s_fm_default_img)
			.showImageOnFail(R.drawable.s_fm_default_img)
			.cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private int SET_START_PLAYER_UI = 24;

	/**
	 * 加载图标
	 */
	public void loadIcon() {
		ImageLoader.getInstance().displayImage(FmApp.jmTable!=null ? FmApp.jmTable.getImg() :"", icon, options);
	}
	
	private boolean popTip() {
		boolean isPop = false;
		// Shows at most one dialog per instance, since dialog stays set afterwards, and only when
		// this activity is last in FmApp.activities.
		if (dialog == null && FmApp.activities.indexOf(activity) == FmApp.activities.size() -1) {
			dialogBuild = new AlertDialog.Builder(activity);
			dialogBuild.setTitle(activity.getResources().getString(
					R.string.dialog_tip_title));
			dialogBuild.setMessage(activity.getResources().getString(
					R.string.comment_tip));

			dialogBuild.setPositiveButton(
					activity.getResources().getString(R.string.good_comment),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the store page for the app; any exception, such as no activity
							// handling the market scheme, is ignored.
							try {
								Intent localIntent = new Intent("android.intent.action.VIEW");
								localIntent.setData(Uri.parse("market://details?id=com.elritia.fm"));
								activity.startActivity(localIntent);
							} catch (Exception localException) {
							}

						}
					});
			dialogBuild.setNegativeButton(
					activity.getResources().getString(R.string.feed_back),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							activity.startActivity(new Intent(
									activity, FeedBackActivity.class));
							activity.overridePendingTransition(
									R.anim.slide_left_in, R.anim.slide_left_out);
						}
					});
			dialogBuild.setNeutralButton(
					activity.getResources().getString(R.string.skip),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			dialog = dialogBuild.create();
			dialog.show();
			isPop = true;
			// Both tip flags are cleared once the dialog is shown, so it is not offered again.
			Tools.saveNoTip(activity,false);
			Tools.saveUpdate(activity, false);
		}
		return isPop;
	}

	private void setLoadingAnim() {
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// The animator is inflated once, bound to loadingView and reused on later calls.
		if (loadSet == null) {
			loadSet = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
					R.animator.loading_anim);
			loadSet.setTarget(loadingView);
		}

		if (!loadSet.isRunning()) {
			loadSet.start();
		}
	}

	/**
	 * Enters the connecting state (1); playback content skips the connection clock and posts
	 * PLAYING_MSG straight away.
	 */
	private void startPlayUI() {
		playButton.setEnabled(false);
		playButton.setImageResource(R.drawable.btn_pause);
		playButton.setAlpha(0.5f);
		playState = 1;
		if (FMPlayer.getIsPlayBack()) {
			handler.sendEmptyMessage(PLAYING_MSG);
		} else {
			initClock();

		}
		
		// Only personal and playback modes rewrite the title and description here; live mode keeps
		// what setCurrentFmData or setData set.
		if (FmApp.isPersonal && FmApp.jmTable != null) {
			title.setText(FmApp.jmTable.getName());
			desc.setText(activity.getResources().getString(R.string.custom_fm));
		} else if (FMPlayer.getIsPlayBack() && FmApp.jmTable != null) {
			title.setText(FmApp.jmTable.getName());
			desc.setText(FmApp.jmTable.getCurrentJmInfo() != null ? FmApp.jmTable.getCurrentJmInfo().getName()
					: activity.getResources().getString(R.string.current_play_program));
		}

		Intent intent = new Intent("com.elritia.fm.update.nm");
		intent.putExtra("jm", FmApp.jmTable);
		activity.sendBroadcast(intent);
	}

	private void initClock() {
		// An earlier clock is cancelled so that only one connection timer ever counts connectTime,
		// and each attempt counts from 0.
		if (clock != null) {
			clock.cancel();
		}
		connectTime = 0;
		waveStop();
		clock = new Timer();
		// Ticks every 200 ms from 0; the 101st tick reaches 20200, above 20000, so a stream that
		// never plays is abandoned after about 20 seconds.
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				connectTime += 200;
				if (connectTime > 20 * 1000) {
					connectTime = 0;
					if (clock != null) {
						clock.cancel();
					}
					switchUrl();
				} else if (playState == 2) {
					connectTime = 0;
					if (clock != null) {
						clock.cancel();
					}
					Message msg = new Message();
					msg.what = PLAYING_MSG;
					handler.sendMessageDelayed(msg, 0);
				}

			}
		}, 0, 200);
	}

	public void updateCurrentProgram() {
		// Visibility follows whether FmService is running, then the description is refreshed from
		// the table's current program.
		miniPlayerView.setVisibility(FmService.isRun ? View.VISIBLE
				: View.INVISIBLE);
		if (FmApp.jmTable != null) {
			JMTable.JMInfo info = FmApp.jmTable.getCurrentJmInfo();
			if (FmApp.isPersonal) {
				desc.setText(activity.getResources().getString(
						R.string.custom_fm));
			}
			desc.setText(info != null ? info.getName() : activity
					.getResources().getString(R.string.current_play_program));
		}

	}

	/**
	 * Reports status "1" with the channel and URL ids, or -1000 for both in personal mode, and
	 * only when a channel and URL are known.
	 */
	private void playingUI() {
		stopLoadAnim();
		playButton.setEnabled(true);
		playButton.setImageResource(R.drawable.btn_pause);
		playButton.setAlpha(1f);
		playState = 2;
		waveStart();
		if(FmApp.jmTable != null && FmApp.currentUrlInfo != null) {
			if (FmApp.isPersonal) {
				NetUtil.setFmPlayerState("-1000", "-1000", "1");
			} else {
				NetUtil.setFmPlayerState(FmApp.jmTable.getId(), FmApp.currentUrlInfo.getI()+"", "1");
			}
		}
		// Two broadcasts: one for program details, one for the image, both carrying the current
		// table.
		intent = new Intent("com.elritia.fm.update.nm");
		intent.putExtra("jm", FmApp.jmTable);
		activity.sendBroadcast(intent);
		intent = new Intent("com.elritia.fm.update.nm.image");
		intent.putExtra("jm", FmApp.jmTable);
		activity.sendBroadcast(intent);
	}

	/**
	 * Returns the bar to stopped (0) and broadcasts the current table so listeners refresh.
	 */
	private void stopPlayUI() {
		stopLoadAnim();
		waveStop();
		playButton.setImageResource(R.drawable.btn_play);
		playButton.setAlpha(1f);
		playButton.setEnabled(true);
		playState = 0;
		intent = new Intent("com.elritia.fm.update.nm");
		intent.putExtra("jm", FmApp.jmTable);
		activity.sendBroadcast(intent);
	}

	@Override
	public void prepare() {
		isPrepare = true;
		hasError = false;
		playState = 2;
		if (FmApp.isAlarm) {
			new AlarmMedia(activity).stopMedia();
		}
	}

	@Override
	public void loading() {
	}

	@Override
	public void stop() {
	}

	@Override
	public void reConnect() {
		// After an error the player gives up and broadcasts a stop; otherwise it stops, re-enters
		// the connecting UI (re-arming the clock) and restarts the same currentUrl.
		isPrepare = false;
		if (hasError) {
			Intent i = new Intent("com.elritia.fm.stop");
			activity.sendBroadcast(i);
			setStopPlayerUI();
		} else {
			FMPlayer.stopPlay();
			setStopPlayerUI();
			startPlayUI();
			FMPlayer.startPlay(FmApp.currentUrl);
		}
	}

	@Override
	public void error() {
		// Marks the error so a later reConnect gives up, then tries the next URL.
		isPrepare = false;
		hasError = true;
		switchUrl();
	}

	public void stopRefreshUi() {
		// Cancels the refresh poll started by refreshUi; a later refreshUi creates a new one.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
	}

	/**
	 * Resyncs the bar with the shared state, for example when an activity comes back to the front.
	 */
	public void refreshUi() {
		setCurrentFmData();
		setPlayerButtonState();

		if (playState == 0) {
			stopPlayUI();
		} else if (playState == 2) {
			stopLoadAnim();
			playButton.setEnabled(true);
			playButton.setImageResource(R.drawable.btn_pause);
			playButton.setAlpha(1f);
			playState = 2;
			waveStart();
			Message msg = new Message();
			msg.what = PLAYING_MSG;
			handler.sendMessageDelayed(msg, 0);
		} else if (playState == 1) {
			// While connecting, a 100 ms poll waits for the outcome: 2 shows the playing UI and 0
			// shows the cannot-play toast.
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (playState == 2) {
						if (refreshTimer != null) {
							refreshTimer.cancel();
						}
						Message msg = new Message();
						msg.what = PLAYING_MSG;
						handler.sendMessageDelayed(msg, 0);
					} else if (playState == 0) {
						if (refreshTimer != null) {
							refreshTimer.cancel();
						}
						Message msg = new Message();
						msg.what = CANNOT_PLAY_MSG;
						handler.sendMessage(msg);
					}
				}
			}, 0, 100);
		}
	}

	/**
	 * 切换到下一个播放地址，全部试过后提示无法播放
	 */
	private void switchUrl() {
		// Reports status "2" for the URL that just failed, again with -1000 ids in personal mode.
		if (FmApp.jmTable != null && FmApp.currentUrlInfo != null) {
			if (FmApp.isPersonal) {
				NetUtil.setFmPlayerState("-1000", "-1000", "2");
			} else {
				NetUtil.setFmPlayerState(FmApp.jmTable.getId(), FmApp.currentUrlInfo.getI()+"", "2");
			}
		}
		// With no URLs the player stops and an error broadcast is sent.
		if (FmApp.currentUrlDatas == null || FmApp.currentUrlDatas.size() <= 0) {
			setStopPlayerUI();
			FMPlayer.stopPlay();
			intent = new Intent("com.elritia.fm.error");
			activity.sendBroadcast(intent);
		} else {
			FmApp.currentUrlIndex++;
			// Example with three URLs: index 0 fails and moves to 1, then 2; the next failure
			// reaches 3, wraps to 0 and reports that the channel cannot be played.
			if (FmApp.currentUrlIndex >= FmApp.currentUrlDatas.size()) {
				FmApp.currentUrlIndex = 0;
				FmApp.currentUrlInfo = FmApp.currentUrlDatas
						.get(FmApp.currentUrlIndex);
				// The connection clock ends here too, or it would start the URLs again.
				if (clock != null) {
					clock.cancel();
				}
				Message msg = new Message();
				msg.what = CANNOT_PLAY_MSG;
				handler.sendMessage(msg);

				// For an alarm, the fallback ring plays instead of the stream.
				if (FmApp.isAlarm) {
					new AlarmMedia(activity).setClockRing();
				}

			} else {
				FmApp.currentUrlInfo = FmApp.currentUrlDatas
						.get(FmApp.currentUrlIndex);
				FmApp.currentUrl = FmApp.currentUrlDatas
						.get(FmApp.currentUrlIndex).getN();
				// Runs on the clock's thread, so the start UI is requested by message; that path
				// re-arms the clock for the new URL through startPlayUI and initClock.
				FMPlayer.startPlay(FmApp.currentUrl);
				Message msg = new Message();
				msg.what = SET_START_PLAYER_UI;
				handler.sendMessage(msg);
				intent = new Intent("com.elritia.fm.next");
				activity.sendBroadcast(intent);
			}
		}
	}
}
