/*
 * Runs the app's main screen, which stacks category, list, search, favourite and setting fragments
 * over a home fragment. The field list mirrors the fragments added, and many methods cast
 * list.get(0) to HomeFragment to retitle it. On start it either resumes a station from an intent
 * id (with a gradual volume ramp when the launch comes from an alarm) or, with no id, loads the
 * most recent history entry and fetches its program table in the background. Receivers handle
 * admin chat commands, connectivity changes and playback control. Ad banner visibility goes
 * through Handler messages -1, 0, 1 and 4, which handleMessage interprets.
 */
package com.elritia.fm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elritia.br.data.RadioData;
import com.elritia.fm.adp.FmCustomEventPlatformEnum;
import com.elritia.fm.av.FmLayout;
import com.elritia.fm.controller.listener.FmListener;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.fragment.AddAlarmFragment;
import com.elritia.fm.fragment.AllTagListFragment;
import com.elritia.fm.fragment.BackToShareFragment;
import com.elritia.fm.fragment.ClockListFragment;
import com.elritia.fm.fragment.FavListFragment;
import com.elritia.fm.fragment.HomeFragment;
import com.elritia.fm.fragment.NormalListFragment;
import com.elritia.fm.fragment.SearchViewFragment;
import com.elritia.fm.fragment.SettingFragment;
import com.elritia.fm.fragment.TagListFragment;
import com.elritia.fm.media.AlarmMedia;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.net.Parser;
import com.elritia.fm.receiver.ExitAppReceiver;
import com.elritia.fm.receiver.NetworkReceiver;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentActivity extends BaseFragmentActivity implements
		BackToShareFragment.click, AddAlarmFragment.AlarmUpdate, FmListener, Handler.Callback {

	static final String TAG = "HomeFragmentActivity";
	/**
	 * 是否播放动画
	 */
	public static boolean playAnim = true;
	/**
	 * 播放器
	 */
	public static MiniPlayer miniPlayer;
	/**
	 * 广告
	 */
	public FmLayout av;
	/**
	 * 定时器的pending
	 */
	private PendingIntent pendingIntent;
	/**
	 * 定时器
	 */
	private AlarmManager alarmManager;
	/**
	 * 定时器intent
	 */
	private Intent intent;
	/**
	 * 电台的id
	 */
	private String id;
	/**
	 * 声音管理器
	 */
	private AudioManager am;
	/**
	 * 上一次音量
	 */
	int lastVolume = 0;
	/**
	 * 提示对话框
	 */
	AlertDialog dialog = null;
	/**
	 * fragment 容器
	 */
	List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * 退出时间
	 */
	long exitTime = 0;
	/**
	 * 环信 广播
	 */
	MyNewMessageReceiver receiver;
	/**
	 * 网络监听器
	 */
	public static NetworkReceiver networkReceiver;
	IntentFilter intentFilter;
	/**
	 * mediaPlay 音量控制定时器
	 */
	private Timer mediaClock;
	/**
	 * 当前音量
	 */
	int currentVolume = 0;
	/**
	 * handler 通知广告问题
	 */
	private Handler mHandler;
	/**
	 * share sdk
	 */
	OnekeyShare oks;

	/**
	 * Sets up the screen only when BaseData.hasStarted is already true; otherwise the activity
	 * finishes at once and none of the fields below are initialised.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BaseData.hasStarted) {
			finish();
		} else {
			// Lets FmApp close this activity when the app exits from elsewhere.
			FmApp.setExitListener(new FmApp.ExitListener() {

				@Override
				public void exitApp() {
					HomeFragmentActivity.this.finish();
				}
			});
			setContentView(R.layout.ac_base);
			// The ad container stays invisible until handleMessage gets message 1.
			findViewById(R.id.ads).setVisibility(View.INVISIBLE);
			// The Handler calls back into handleMessage on the main thread, so ad callbacks
			// arriving elsewhere can safely change views through it.
			mHandler = new Handler(this);
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The home fragment is built on the executor and added in onPostExecute, so list is
			// still empty when onCreate returns.
			addFragmentToStack();
			registReceiver();
			EMChat.getInstance().setAppInited();
			// Pushed here and popped in onDestroy; isRun compares the most recently pushed entry
			// with this activity.
			FmApp.activities.push(this);
			id = getIntent().getStringExtra("id");
			FmApp.isAlarm = getIntent().getBooleanExtra("alarm", false);
			miniPlayer = new MiniPlayer(this, false);
			if (id != null) {
				if (Tools.isNetworkAvailable(this)) {
					LoadProgramInfo.isHistory = true;
					if (FmApp.isAlarm) {
						FmApp.isAlarm = false;
						// The ramp target is half the music stream maximum, for example 7 when the
						// maximum is 15; setMediaPlayerV then raises the volume one step per
						// second toward it.
						lastVolume = am
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
						setMediaPlayerV();
						ClockSetData data = BaseData.cacheInfo
								.getSetData(id);
						if (FmApp.radioData == null) {
							FmApp.radioData = new RadioData();
						}
						// A null or non-numeric id is swallowed here, so radioData keeps whatever
						// id it had before.
						try {
							FmApp.radioData.setI(Long.parseLong(data.getId()));
						} catch (Exception e) {
						}
						// The alarm's stored name replaces the station name only for states "0"
						// and "1".
						if (data.getState().equals("0")
								|| data.getState().equals("1")) {
							FmApp.radioData.setN(data.getName());
						}
						FmApp.urlData = data.getList();
					}
					new LoadProgramInfo(this, id, FmApp.radioData,
							FmApp.urlData);
				} else {
					// Without a network the alarm falls back to a local ring instead of streaming.
					if (FmApp.isAlarm) {
						new AlarmMedia(this).setClockRing();
					}
				}
			} else {
				// No station id in the intent means a normal launch, so the last played station is
				// restored from history instead.
				new LoadHistoryAsyn().executeOnExecutor(FmApp.executorService, new Void[1]);
			}
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
		}
	}

	/**
	 * 注册环信的广播
	 */
	public void registReceiver() {
		// Registration runs on the executor thread, so receiver and networkReceiver are assigned
		// later than onCreate returns; onDestroy checks both for null before unregistering.
		FmApp.executorService.submit(new Runnable() {

			@Override
			public void run() {
				receiver = new MyNewMessageReceiver();
				IntentFilter i = new IntentFilter();
				i.addAction(EMChatManager.getInstance()
						.getNewMessageBroadcastAction());
				i.setPriority(7);
				registerReceiver(receiver, i);
				// The connectivity listener is registered only when the wifi-only setting is on,
				// and it is kept in a static field.
				if (Tools.getWifiOnly(HomeFragmentActivity.this)) {
					System.out.println("注册网络监听器");
					networkReceiver = new NetworkReceiver();
					IntentFilter filter = new IntentFilter(
							"android.net.conn.CONNECTIVITY_CHANGE");
					registerReceiver(networkReceiver, filter);
				}
			}
		});

	}

	/**
	 * Message 4 is delayed by one second, while messages 0 and 1 are sent at once and handled
	 * first; on the first resume av is still null, so they change nothing. Later resumes show the
	 * banner only when a normal or tag list is on top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		playAnim = true;
		MobclickAgent.onResume(this);
		Tools.initShare(this);
		if (BaseData.needPop) {
			popTip();
		}
		mHandler.sendEmptyMessageDelayed(4, 1000);
		if (BaseData.isShowGg) {
			if (list.size() > 1
					&& (list.get(list.size() - 1) instanceof NormalListFragment || list
							.get(list.size() - 1) instanceof TagListFragment)) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}
		if (miniPlayer != null) {
			// Play state 2 restarts the wave animation that onPause stopped.
			if (MiniPlayer.playState == 2) {
				miniPlayer.waveStart();
			}
			miniPlayer.refreshUi();
		}
	}

	/**
	 * 提示对话框
	 */
	public void popTip() {
		// The rating prompt appears only when the home fragment is the only entry in list.
		if (list.size() == 1) {
			AlertDialog.Builder dialogBuild = new AlertDialog.Builder(this);
			dialogBuild.setTitle(getResources().getString(
					R.string.dialog_tip_title));
			dialogBuild.setMessage(getResources().getString(R.string.comment_tip));
			dialogBuild.setPositiveButton(
					getResources().getString(R.string.good_comment),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If no app handles the market link, startActivity throws and the
							// click does nothing.
							try{
							Intent localIntent = new Intent("android.intent.action.VIEW");
							localIntent.setData(Uri.parse("market://details?id=com.elritia.fm"));
							startActivity(localIntent);
							}catch(Exception e){}
						}
					});
			dialogBuild.setNegativeButton(
					getResources().getString(R.string.feed_back),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(HomeFragmentActivity.this,
									FeedBackActivity.class));
							overridePendingTransition(R.anim.slide_left_in,
									R.anim.slide_left_out);
						}
					});
			dialogBuild.setNeutralButton(
					getResources().getString(R.string.skip),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = dialogBuild.create();
			dialog.show();
			// Clearing these flags and needPop keeps the prompt from showing again.
			Tools.saveNoTip(this, false);
			Tools.saveUpdate(this, false);
			BaseData.needPop = false;
		}
	}

	/**
	 * Shows the silenced notice only when the stored chat permission is false; canChatTip below is
	 * its mirror for true.
	 */
	public void canNotChat() {
		if (!Tools.getUserCanChat(this)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
			dialog.setMessage(getResources().getString(R.string.silenced));
			dialog.setNegativeButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	public void canChatTip() {
		if (Tools.getUserCanChat(this)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
			dialog.setMessage(getResources().getString(R.string.can_chat));
			dialog.setNegativeButton(getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * Stops UI refreshes and the wave so they do not run while hidden; onResume restarts them.
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		playAnim = false;
		if (miniPlayer != null) {
			miniPlayer.stopRefreshUi();
			miniPlayer.waveStop();
		}
		super.onPause();
	}

	/**
	 * 添加Fragment到栈
	 */
	public void addFragmentToStack(Fragment newFragment) {
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_view, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * Starts loadFragmentData, whose onPostExecute adds the home fragment.
	 */
	public void addFragmentToStack() {
		new loadFragmentData().executeOnExecutor(FmApp.executorService, new Void[1]);
	}

	/**
	 * 添加普通列表Fragment
	 * 
	 */
	public void addNormalListFragmentToStack(String name, String faiConid) {
		// Normal lists go into ac_base_nor, above the home content; the home fragment takes the
		// list name as its title and message 1 shows the banner when ads are on.
		NormalListFragment newFragment = NormalListFragment.newInstance(name,
				faiConid);
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_nor, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		((HomeFragment) list.get(0)).setView(name);
		if (BaseData.isShowGg) {
			mHandler.sendEmptyMessageDelayed(1, 0);
		}
	}

	/**
	 * 添加特殊列表
	 */
	public void addAllTagListFragmentToStack() {
		// Unlike the other list adders this one sets slide animations and leaves the home title
		// and the banner unchanged.
		AllTagListFragment newFragment = AllTagListFragment.newInstance();
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter,
				R.anim.fragment_slide_right_exit);
		ft.add(R.id.ac_base_nor, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * 添加特殊列表
	 * 
	 * @param mData
	 */
	public void addTagListFragmentToStack(IndexData mData) {
		// Same flow as addNormalListFragmentToStack, with the title taken from mData.
		Fragment newFragment = TagListFragment.newInstance(mData);
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_nor, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		((HomeFragment) list.get(0)).setView(mData.getName());
		if (BaseData.isShowGg) {
			mHandler.sendEmptyMessageDelayed(1, 0);
		}
	}

	/**
	 * 添加特殊列表
	 * 
	 * @param id
	 * @param name
	 */
	public void addTagListFragmentToStack(String id, String name) {
		// Same flow again, built from an id and a name instead of an IndexData.
		Fragment newFragment = TagListFragment.newInstance(id, name);
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_nor, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
		((HomeFragment) list.get(0)).setView(name);
		if (BaseData.isShowGg) {
			mHandler.sendEmptyMessageDelayed(1, 0);
		}
	}

	/**
	 * 添加收藏列表
	 */
	public void addFavListFragmentToStack() {
		// Favourites go into ac_base_con, the container that holds the home fragment.
		Fragment newFragment = FavListFragment.newInstance();
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_con, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * 添加搜索列表
	 */
	public void addSearchFragmentToStack() {
		// Search uses the same container as favourites.
		Fragment newFragment = SearchViewFragment.newInstance();
		list.add(newFragment);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.ac_base_con, newFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	/**
	 * 删除普通列表Fragment 和特殊列表
	 */
	public void removeNormalListFragmentFromStack() {
		// Removes only the top fragment, through a new remove transaction rather than popping the
		// back stack. For example, with home and a normal list (size 2) the home bar and view are
		// reset, the banner is hidden and the list goes without animation. With home, a normal
		// list and the all-tag list (size 3) the top slides out to the right, and since a normal
		// list is left at index 1 the home title is restored.
		if (list.size() == 2) {
			((HomeFragment) list.get(0)).setHomeBar();
		}
		if (list.size() > 1) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (list.size() == 2
					&& (list.get(list.size() - 1) instanceof NormalListFragment || list
							.get(list.size() - 1) instanceof TagListFragment)) {
				if (BaseData.isShowGg) {
					mHandler.sendEmptyMessage(0);
				}
				((HomeFragment) list.get(0)).setView();
				ft.remove(list.get(list.size() - 1));
				list.remove(list.size() - 1);
				ft.commitAllowingStateLoss();
			} else {
				ft.setCustomAnimations(0, R.anim.fragment_slide_right_exit);
				ft.remove(list.get(list.size() - 1));
				list.remove(list.size() - 1);
				ft.commitAllowingStateLoss();
			}
			if (list.size() == 2 && list.get(1) instanceof NormalListFragment) {
				((HomeFragment) list.get(0)).setTitleName();
			}
		}
	}

	/**
	 * Pops a fragment while more than the home fragment is stacked, otherwise asks whether to
	 * exit.
	 */
	@Override
	public void onBackPressed() {
		if (list.size() > 1) {
			removeNormalListFragmentFromStack();
			if (BaseData.needPop) {
				popTip();
			}
		} else {
			exitAppTip();
		}
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		// AlarmManager.cancel matches by intent equality, so this drops any pending
		// ExitAppReceiver broadcast created with request code 0 before exiting.
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(this, ExitAppReceiver.class);
		pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
		FmApp.exitApp();
	}

	/**
	 * 退出程序确认对话框
	 */
	private void exitAppTip() {
		// The continue-play button, which sends the task to the background without stopping
		// playback, appears only when a program table is loaded; otherwise the negative button
		// just closes the dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getString(R.string.dialog_tip_title));
		dialog.setMessage(getResources().getString(R.string.meiting));
		dialog.setPositiveButton(getResources().getString(R.string.exit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						FmApp.exitApp();
					}
				});
		if (FmApp.jmTable != null) {
			dialog.setNegativeButton(
					getResources().getString(R.string.continue_play),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							moveTaskToBack(true);
						}
					});
		} else {
			dialog.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		dialog.setNeutralButton(
				getResources().getString(R.string.trynow),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Launches the companion player by explicit component; if it is not
						// installed, starting it throws and the apk is downloaded instead.
						try {
							ComponentName componet = new ComponentName(
									"com.elritia.fm.meiting",
									"com.elritia.vod.VODLauncherActivity");
							Intent i = new Intent();
							i.setComponent(componet);
							startActivity(i);
							MobclickAgent.onEvent(HomeFragmentActivity.this,
									"mt_tj");
						} catch (Exception e) {
							Tools.downFile("http://downloads.example/vod_player.apk",
									HomeFragmentActivity.this);
						}

					}
				});
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Guarded so an empty stack does not throw when onCreate finished early.
		if (!FmApp.activities.isEmpty()) {
			FmApp.activities.pop();
		}
		// Each unregister is wrapped because unregistering a receiver that was never registered
		// throws IllegalArgumentException.
		if (fmLoadBroadcastReceiver != null && miniPlayer != null) {
			try {
				unregisterReceiver(fmLoadBroadcastReceiver);
			} catch (Exception e) {
			}
		}
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
		if (networkReceiver != null) {
			try {
				unregisterReceiver(networkReceiver);
			} catch (Exception e) {
			}

		}
		// Releases the ad layout's static state and its thread only if message 4 ever bound av.
		if (av != null) {
			FmLayout.clear();
			av.clearThread();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one onOptionsItemSelected checks to open settings.
		menu.add(0, 1, 1, getResources().getString(R.string.setting));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			addFragmentToStack(SettingFragment.newInstance());
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, a touch only hides the soft keyboard and returns that call's
		// result in place of the default handling.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return getCurrentFocus() != null ? imm.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), 0) : super
				.onTouchEvent(event);
	}

	/**
	 * Finds the entry whose id equals the table's jmId and makes it the current one. For ids [a,
	 * b, c] with jmId b the index is 1; with no match index 0 is used, and an empty list sets
	 * nothing.
	 */
	private void setCurrentFmData() {
		if (FmApp.jmTable != null) {
			String currentID = FmApp.jmTable.getJmId();
			int currentPosition = 0;
			List<JMTable.JMInfo> jmList = FmApp.jmTable.getInfos();
			if (jmList != null) {
				for (int i = 0; i < jmList.size(); i++) {
					String id = jmList.get(i).getId();
					if (id.equals(currentID)) {
						currentPosition = i;
						break;
					}
				}
			}
			if (jmList != null && jmList.size() > currentPosition) {
				FmApp.jmTable.setCurrentJmInfo(jmList.get(currentPosition));
			}
		}
	}

	/**
	 * Cancels any earlier ramp and starts one that ticks every second on the Timer's own thread.
	 * With lastVolume 7 and currentVolume at 0 the ticks set 1, 2 and so on up to 8, and the next
	 * tick sees 8 > 7 and cancels.
	 */
	private void setMediaPlayerV() {
		if (mediaClock != null) {
			mediaClock.cancel();
		}
		mediaClock = new Timer();
		mediaClock.schedule(new TimerTask() {

			@Override
			public void run() {
				if (currentVolume > lastVolume && mediaClock != null) {
					mediaClock.cancel();
					mediaClock = null;
				} else {
					currentVolume++;
					am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
							0);
				}
			}
		}, 0, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Action 0 exits, 1 clears the saved share state and opens sharing, and 2 sends the task back
	 * only while a program table is loaded.
	 */
	@Override
	public void click(int action) {
		switch (action) {
		case 0:
			FmApp.exitApp();
			break;
		case 1:
			Tools.saveShareState(this, false);
			showShare();
			break;
		case 2:
			if (FmApp.jmTable != null) {
				moveTaskToBack(true);
			}
			break;
		}
	}

	// ---------------------------分享
	private void showShare() {
		Tools.oks.show(this);
	}

	/**
	 * Every fragment in list is cast to ClockListFragment; the others throw ClassCastException,
	 * which is caught and printed, so only clock lists refresh.
	 */
	@Override
	public void update() {
		for (Fragment f : list) {
			try {
				((ClockListFragment) f).update();
				System.out.println("更新成功");
			} catch (ClassCastException e) {
				System.out.println(e);
			}
		}
	}

	/**
	 * 当前Activity是否在栈顶
	 * 
	 * @return
	 */
	public boolean isRun() {
		return FmApp.activities.get(FmApp.activities.size() - 1) == this;
	}

	/**
	 * Reads chat_able from the JSON: 1 revokes chat and broadcasts user_remove, 2 grants it and
	 * broadcasts user_add, and any other value does nothing. Malformed JSON or a missing key only
	 * prints the stack trace, and true is always returned.
	 */
	public boolean getCMD(String cmd) {
		try {
			JSONObject js = new JSONObject(cmd);
			int i = js.getInt("chat_able");
			switch (i) {
			case 1:
				Tools.saveUserCanChat(this, false);
				Intent i1 = new Intent("com.elritia.fm.user_remove");
				sendBroadcast(i1);
				break;
			case 2:
				Tools.saveUserCanChat(this, true);
				Intent ii = new Intent("com.elritia.fm.user_add");
				sendBroadcast(ii);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 环信广播接收
	 * 
	 * 
	 */
	public class MyNewMessageReceiver extends BroadcastReceiver {

		/**
		 * Only single-chat messages from the user admin with a text body are passed to getCMD as
		 * commands; group messages and other senders are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			if (message != null && (username != null)) {
				if (message.getChatType() != EMMessage.ChatType.GroupChat) {
					if (username.equals("admin")) {
						TextMessageBody body = (TextMessageBody) message
								.getBody();
						if (body != null) {
							getCMD(body.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * 获取首页数据
	 * 
	 * 
	 */
	public class loadFragmentData extends AsyncTask<Void, Void, Boolean> {

		List<IndexData> datas;

		/**
		 * Builds the fixed category list for the home screen. Each entry has a category id, a
		 * label, a "1" or "2" value and an icon.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			datas = new ArrayList<IndexData>();
			datas.add(new IndexData("49",
					getResources().getString(R.string.wangluo), "2",
					R.drawable.m_ico_wangluo_01));
			datas.add(new IndexData("9",
					getResources().getString(R.string.yinyue), "1",
					R.drawable.m_ico_yinyue_01));
			datas.add(new IndexData("19",
					getResources().getString(R.string.yule), "1",
					R.drawable.m_ico_yule_01));
			datas.add(new IndexData("11",
					getResources().getString(R.string.jingji), "1",
					R.drawable.m_ico_jingji_01));
			datas.add(new IndexData("18",
					getResources().getString(R.string.xinwen), "1",
					R.drawable.m_ico_news_01));
			// The sixth entry always uses id 14; its label and third value depend on loadWoXiu and
			// then on isShowGJ.
			if (BaseData.loadWoXiu) {
				datas.add(new IndexData("14",
						getResources().getString(R.string.meinv), "1",
						R.drawable.m_ico_girl_01));
			} else {
				if ("1".equals(BaseData.isShowGJ)) {
					datas.add(new IndexData("14",
							getResources().getString(R.string.guoji), "2",
							R.drawable.m_ico_guoji_01));
				} else {
					datas.add(new IndexData("14",
							getResources().getString(R.string.weixue), "1",
							R.drawable.m_ico_guoji_01));
				}
			}
			datas.add(new IndexData("2",
					getResources().getString(R.string.guonei), "2",
					R.drawable.m_ico_guonei_01));
			// The local category falls back to id "2" and the zhongguo label when no local region
			// is stored.
			datas.add(new IndexData(BaseData.localId != null ? BaseData.localId
					: "2",
					BaseData.localName != null ? BaseData.localName
							: getResources()
									.getString(R.string.zhongguo),
					"2", R.drawable.m_ico_bendi_01));
			return true;
		}

		/**
		 * Other methods cast list.get(0) to HomeFragment, so this must be the first fragment
		 * added. It replaces the ac_base_con content and commits without
		 * executePendingTransactions, so it appears on a later frame.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (datas != null) {
					Fragment newFragment = HomeFragment.newInstance(datas);
					list.add(newFragment);
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					ft.replace(R.id.ac_base_con, newFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 播放控制广播
	 */

	private BroadcastReceiver fmLoadBroadcastReceiver = new BroadcastReceiver() {
		// A start broadcast without an id resumes a paused playback or starts FmApp.currentUrl,
		// and only when the network is up. With an id the station is loaded, and the big player
		// opens only while playAnim is true, that is, while the activity is in the foreground.
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.elritia.fm.start".equals(action)) {
				if (intent.getStringExtra("id") == null) {
					if (!Tools.isNetworkAvailable(context)) {
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.no_available_network),
								Toast.LENGTH_SHORT).show();
					} else {
						if (FMPlayer.getIsPlayBack()) {
							FMPlayer.continuePlay();
						} else {
							FMPlayer.startPlay(FmApp.currentUrl);
						}
						miniPlayer.setStartPlayerUI();
					}
				} else {
					miniPlayer.loadFmInfo(intent.getStringExtra("id"),
							playAnim,
							playAnim ? intent.getBooleanExtra("bigplayer",
									false) : false);
				}
			} else if ("com.elritia.fm.stop".equals(action)) {
				// A stop broadcast pauses a paused-type playback instead of stopping it, so
				// continuePlay can pick it up later.
				if (FMPlayer.getIsPlayBack()) {
					FMPlayer.pause();
				} else {
					FMPlayer.stopPlay();
				}
				miniPlayer.setStopPlayerUI();
			} else if ("com.elritia.fm.unfav".equals(action)) {
				miniPlayer.unFav();
			} else if ("com.elritia.fm.update.jm".equals(action)) {
				miniPlayer.updateCurrentProgram();
			}
		}
	};

	/**
	 * Supplies no custom ad platform adapter class.
	 */
	@Override
	public Class getCustomEvemtPlatformAdapterClass(
			FmCustomEventPlatformEnum platformEnum) {
		return null;
	}

	@Override
	public void onClickAd(String arg0) {
		Log.d("AdsMOGO SDK", "-=onClickAd=-" + arg0);

	}

	/**
	 * Message -1 disables and hides the ad layout.
	 */
	@Override
	public boolean onCloseAd() {
		Log.d("AdsMOGO SDK", "-=onCloseAd=-");
		mHandler.sendEmptyMessage(-1);
		return false;
	}

	@Override
	public void onCloseMogoDialog() {
		Log.d("AdsMOGO SDK", "-=onCloseMogoDialog=-");
	}

	/**
	 * Message 0 re-enables the layout but keeps the container invisible.
	 */
	@Override
	public void onFailedReceiveAd() {
		Log.d("AdsMOGO SDK", "-=onFailedReceiveAd=-");

		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onInitFinish() {
	}

	@Override
	public void onRealClickAd() {
		Log.d("AdsMOGO SDK", "-=onRealClickAd=-");

	}

	/**
	 * A received ad is shown only while a normal or tag list is on top of list.
	 */
	@Override
	public void onReceiveAd(ViewGroup arg0, String arg1) {
		Log.d("AdsMOGO SDK", "-=onReceiveAd=-" + arg1);
		System.out.println("-=取得广告并显示=-" + arg1);
		if (list.size() > 1
				&& (list.get(list.size() - 1) instanceof NormalListFragment || list
						.get(list.size() - 1) instanceof TagListFragment)) {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onRequestAd(String arg0) {
		Log.d("AdsMOGO SDK", "-=onRequestAd=-" + arg0);

	}

	/**
	 * Codes -1, 0 and 1 hide, idle or show the banner and do nothing until code 4 has bound av;
	 * code 4 binds it once and hides it when ads are off. Returning false lets the Handler's own
	 * handling run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			if (av != null) {
				av.setEnabled(false);
				av.setVisibility(View.GONE);
				findViewById(R.id.ads).setVisibility(View.INVISIBLE);
			}
			break;
		case 0:
			if (av != null) {
				if (!av.isEnabled()) {
					av.setEnabled(true);
				}
				findViewById(R.id.ads).setVisibility(View.INVISIBLE);
			}
			break;
		case 1:
			if (av != null) {
				if (!av.isEnabled()) {
					av.setEnabled(true);
				}
				av.setVisibility(View.VISIBLE);
				findViewById(R.id.ads).setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (av == null) {
				av = (FmLayout) findViewById(R.id.adsFmlayout);
				if (!BaseData.isShowGg) {
					av.setVisibility(View.GONE);
					av.setEnabled(false);
				}
				findViewById(R.id.ads).setVisibility(View.INVISIBLE);
			}
			break;
		}
		return false;
	}

	/**
	 * Restores the last played station on a launch without an id, then refreshes the mini player.
	 */
	class LoadHistoryAsyn extends AsyncTask<Void, Void, Integer> {
		Parser parser;

		@Override
		protected void onPreExecute() {
			parser = new Parser();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Uses history entry 0 as the current station, picking its URL at currentUrlIndex only
			// when that index is in range, and starts FmService when a radio is present. It
			// returns -1 with no history; otherwise it posts the station id with an MD5 signature
			// of the id plus a fixed suffix.
			String ids = null;
			List<RadioInfo> list = BaseData.cacheInfo
					.getHistoryData();
			if (list != null && list.size() > 0) {
				ids = new StringBuilder(String.valueOf(list.get(0)
						.getRadioData().getI())).toString();
				FmApp.currentRadio = list.get(0).getRadioData();
				FmApp.currentUrlDatas = list.get(0).getList();
				if (FmApp.currentUrlDatas != null
						&& FmApp.currentUrlDatas.size() > FmApp.currentUrlIndex) {
					FmApp.currentUrl = FmApp.currentUrlDatas
							.get(FmApp.currentUrlIndex).getN();
				}
				if (FmApp.currentRadio != null) {
					startService(new Intent(HomeFragmentActivity.this,
							FmService.class));
				}
			}
			if (ids == null) {
				return -1;
			} else {
				String str = new HttpCon()
						.getHttpPostReponse(
								"http://api.radio.example/br.do?m=getJm2015",
								new Parmas("rId", ids), new Parmas("v", Tools
										.MD5(ids
												+ "YOUR_SIGNING_SALT")));
				int state = parser.getResultNoTip(HomeFragmentActivity.this,
						str);
				// On state 0 the parsed table becomes FmApp.jmTable, its current entry is chosen,
				// and two broadcasts carry the table to the program and image listeners.
				if (state == 0) {
					FmApp.jmTable = Parser.getJmTable(parser.getRe());
					setCurrentFmData();
					Intent intent = new Intent("com.elritia.fm.update.nm");
					intent.putExtra("jm", FmApp.jmTable);
					sendBroadcast(intent);
					Intent intent2 = new Intent("com.elritia.fm.update.nm.image");
					intent2.putExtra("jm", FmApp.jmTable);
					sendBroadcast(intent2);
				}
				return state;
			}
		}

		/**
		 * Refreshes the mini player from the restored data, then saves a screenshot to shot.jpg
		 * under the SD card path on the executor, ignoring any failure.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (miniPlayer != null) {
				miniPlayer.setCurrentFmData();
				miniPlayer.loadIcon();
				miniPlayer.miniPlayerView.invalidate();
			}
			FmApp.executorService.submit(new Runnable() {

				@Override
				public void run() {
					try {
						Tools.shot(
								HomeFragmentActivity.this,
								new File(SDCard.getSDCardPath()
										+ "/WRADIO/shot/shot.jpg"));
					} catch (Exception e) {
					}
				}
			});
			super.onPostExecute(result);
		}
	}
}
