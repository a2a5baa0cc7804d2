/*
 * Sets up and tears down a radio player app with chat: onCreate registers receivers for the
 * system-dialog and screen-off broadcasts, a call state listener, the chat SDK and the image
 * loader. The many public static fields carry playback, chat and activity state that the whole app
 * shares. Pressing the recent apps button starts a 500 ms timer, which calls exitApp once the
 * app's package has left the recent task list. Turning the screen off logs the user out of chat.
 * exitApp shuts everything down in a fixed order and leaves the chat group through exitChat on a
 * worker thread before killing the process.
 */
package com.elritia.fm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ImageView;

import com.baidu.frontia.FrontiaApplication;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.entity.ChatGroup;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.receiver.ExitAppReceiver;
import com.elritia.fm.receiver.PhoneStatReceiver;
import com.elritia.fm.service.FmService;
import com.elritia.fm.service.StartFmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.ChatManager;
import com.elritia.fm.util.Tools;

import io.vov.vitamio.MediaPlayer;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FmApp extends FrontiaApplication implements Thread.UncaughtExceptionHandler {

	public static FmApp app;
	static final String TAG = "FmApp";
	/** The signature permission that the app's own broadcasts carry: its receivers take only those. */
	public static final String BROADCAST_PERMISSION = "com.elritia.fm.permission.BROADCAST";
	/**
	 * The alarm fields are only filled and used inside exitApp, to cancel the pending exit
	 * broadcast.
	 */
	private static PendingIntent pendingIntent;
	private static Intent intent;
	private static AlarmManager alarmManager;
	public static ExitListener mExitListener;
	TelephonyManager manager;
	private HomeKeyEventBroadCastReceiver receiver;
	ScreenReceiver screenReceiver;
	public static boolean isAlarm = false;
	public static boolean isPersonal = false;
	public static int showIndex = -1;
	public static String showId = "";
	public static int startY = 0;
	public static String downLoadURL;
	public static List<IndexData> indexDatas;
	public static ImageView programBird;
	public static RadioData currentRadio;
	public static FMLauncherActivity.MyConnectListener myConnectListener;
	// 1、定义一个 mediaPlayer 整个应用共用
	public static MediaPlayer mediaPlayer;
	
	// 2、定义数据源
	public static List<UrlData> currentUrlDatas;
	public static RadioData radioData;
	public static JMTable jmTable;
	// 3、定义当前子节目源在播放列表的索引
	public static List<UrlData> urlData;
	public static int currentUrlIndex = 0;

	public static boolean isRecom = false;

	public static String currentUrl;
	public static UrlData currentUrlInfo;

	/**
	 * Every tracked activity is finished by exitApp, which pops the stack until it is empty;
	 * ScreenReceiver treats a non-empty stack as a sign the UI is running.
	 */
	public static Stack<Activity> activities = new Stack<Activity>();

	// chat
	public static ChatGroup chatGroup=ChatGroup.getInstance();
	public static ChatManager chatManager;
	/**
	 * Set only in onCreate after the process-name check passes, so exitApp, exitChat and
	 * ScreenReceiver need onCreate to have run that far, or they see null.
	 */
	private static Context context;
	private Timer clock;
	/**
	 * One pool of 10 threads shared by the whole app through this static field.
	 */
	public static ExecutorService executorService = Executors
			.newFixedThreadPool(10);
	public static boolean isActive = false;

	@Override
	public void onCreate() {

		super.onCreate();
		// getAppName returns null when no running process has this pid, or when its name is not a
		// package name, so secondary processes skip all the setup below and context stays null.
		int myPid = android.os.Process.myPid();
		String processAppName = getAppName(myPid);
		// 查不到当前进程名时不做初始化
		if (processAppName == null
				|| processAppName.equals(""))
			return;
		context = getApplicationContext();
		receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// 初始化屏幕广播接收器，监听其关屏事件
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);

		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		PhoneStatReceiver phoneListener = new PhoneStatReceiver();
		// Call state changes from here on go to PhoneStatReceiver.
		manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		EMChatInit();
		initImageLoader(context);

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public static void initImageLoader(Context context) {
		// Loader threads run at priority NORM_PRIORITY - 2 (3), disk files are named by MD5 and
		// the disk cache is 50 * 1024 * 1024 = 52428800 bytes; LIFO order serves the most recently
		// requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 M
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void EMChatInit() {
		// 环信聊天
		EMChat.getInstance().setAutoLogin(false);
		EMChat.getInstance().init(getApplicationContext());
		EMChat.getInstance().setDebugMode(false);// 关闭debug模式
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setAcceptInvitationAlways(true);
		options.setUseRoster(true);
		options.setNotifyBySoundAndVibrate(false);
		options.setNoticeBySound(false);
		options.setNoticedByVibrate(false);
		options.setUseSpeaker(true);
		options.setNotificationEnable(false);
		options.setShowNotificationInBackgroud(false);// 设置消息免打扰

		options.setOnNotificationClickListener(new OnNotificationClickListener() {

			@Override
			public Intent onNotificationClick(EMMessage message) {
				// A one-to-one message opens the home screen with the sender as userId and
				// chatType 0; a group message passes the recipient as groupId with chatType 1.
				Intent intent = new Intent(context, HomeFragmentActivity.class);
				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
					intent.putExtra("userId", message.getFrom());
					intent.putExtra("chatType", 0);
				} else { // 群聊信息
					// message.getTo()为群聊id
					intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 1);
				}
				return intent;
			}
		});
	}

	public static FmApp getFmApp() {
		return new FmApp();
	}

	public void destoryed() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	/**
	 * 捕获异常信息
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only ex.toString() is logged, with no stack trace, and the process then exits with
		// status 0.
		Log.e("=======FMApp====", ex.toString());
		System.exit(0);
	}

	/**
	 * 定时检查当前应用是否还在最近任务中，不在则退出
	 */
	private void initClock() {
		// Cancelling the old timer keeps a single polling timer, however many times the recent
		// apps button is pressed.
		if (clock != null) {
			clock.cancel();
		}
		clock = new Timer();
		// Runs at once and then every 500 ms on the Timer's own thread until exitApp ends the
		// process.
		clock.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isInRecentTasks(context)) {
					exitApp();
				}
			}
		}, 0, 500);
	}
	
	private boolean isInRecentTasks(Context context) {
		boolean b=false;
		
		  ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		   String pk= context.getPackageName();
		   // Scans every recent task and returns true on the first whose base intent's component
		   // belongs to this package; an empty list, or no match, gives false.
		   List<ActivityManager.RecentTaskInfo> infos = am.getRecentTasks(Integer.MAX_VALUE,  
		         0);
		   for (ActivityManager.RecentTaskInfo info : infos) {  
			   Intent intent = info.baseIntent;
			   if(intent==null) continue;
			   
			   ComponentName c=intent.getComponent();
			   String taskPackage= c.getPackageName();
			if(taskPackage.equals(pk))   {
				b=true;
				   break;
			}
		   }
		   
		
		return b;
		
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The system sends this broadcast with a "reason" extra; a home key press does
			// nothing, and only the recent apps key starts the exit timer.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reson = intent.getStringExtra(SYSTEM_REASON);
				if (reson != null) {
					if (reson.equals(SYSTEM_HOME_KEY)) {

					} else if (reson.equals(SYSTEM_RECENT_APPS)) {
						// 最近任务按钮
						initClock();
					}
				}

			}
		}
	}

	public class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				// 如果activity即在栈中
				if (activities != null && activities.size() > 0) {
					isActive = false;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								EMChatManager.getInstance().logout();
								Tools.saveUserLoginState(FmApp.context, false);
								EMChatManager.getInstance().removeConnectionListener(myConnectListener);
							} catch (Exception e) {
							}
						}
					}).start();
				}
			}
		}
	}

	/*
	 * 注销聊天室
	 */
	public static void exitChat() {
		// An empty room ID means no chat room is joined. Unread messages are cleared first, then
		// the history is deleted and the group left, and finally the server is told, with rId as
		// the jm ID and v as the MD5 of a fixed key string joined to that ID.
		if (!chatGroup.getRoomID().equals("")) {
			try {
				EMChatManager.getInstance()
						.getConversation(chatGroup.getRoomID()).clear();// 清理掉未读信息
				EMChatManager.getInstance().deleteConversation(
						chatGroup.getRoomID(), true);// 删除聊天记录
				EMGroupManager.getInstance().exitFromGroup(chatGroup.getRoomID());
				// 通知服务器离开聊天群
				new HttpCon().getHttpPostReponse("http://radio.example/chat.do?m=leaveChatGroup", new Parmas("rId", ChatGroup.getInstance().getJmID()),
						new Parmas("v", Tools.MD5("YOUR_CHAT_SIGN_KEY" + ChatGroup.getInstance().getJmID())));
					 
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
		
		// The logout is attempted whether or not a room was joined, and the saved login state is
		// set to false even when the logout throws.
		try {
			EMChatManager.getInstance().logout();// 退出登录jm
			
		} catch (Exception e) {
		}
			Tools.saveUserLoginState(context,false);
	}

	public static void exitApp() {
		// 注销定时退出
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, com.elritia.fm.receiver.ExitAppReceiver.class);
		// An intent with the same receiver class and request code 0 matches any alarm set with an
		// equal broadcast, so the cancel removes a pending timed exit.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);

		// The listener runs before any activity is finished.
		if (mExitListener != null)
			mExitListener.exitApp();
		while (!activities.isEmpty()) {
			Activity ac = activities.pop();
			ac.finish();
		}
		if (BaseData.cacheInfo != null)
			BaseData.cacheInfo.close();
		// The field is set to null after release, so later code sees no player rather than a
		// released one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 停顿定时服务
		context.stopService(new Intent(context, StartFmService.class));
		context.stopService(new Intent(context, FmService.class));

		if (FmService.nm != null) {// 停掉播放通知
			// Notification ID 12 is the one cancelled here as the playback notification.
			FmService.nm.cancel(12);
		}

		// exitChat talks to the network, so it runs on a thread of its own; the process ends once it is done.
		Thread chat = new Thread(new Runnable() {
			@Override
			public void run() {
				FmApp.exitChat();
			}
		});
		chat.start();
		try {
			// Blocks until exitChat returns, so the group-leave request completes before the
			// process is killed; an interrupt just skips ahead to the kill.
			chat.join();
		} catch (InterruptedException e) {
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Holds one listener at a time; each call replaces the previous one.
	 */
	public static void setExitListener(ExitListener exitListener) {
		FmApp.mExitListener = exitListener;
	}

	public interface ExitListener {
		public void exitApp();
	}

	
	public static int showDay=-1;
	/**
	 * Looks up the process name for the pid among the running processes. getApplicationInfo is
	 * called with that name, so a name that is not a package name throws, the exception is
	 * swallowed, and null is returned.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
}
