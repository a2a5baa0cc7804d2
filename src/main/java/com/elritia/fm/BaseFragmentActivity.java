/*
 * Base screen that ties the chat session to whether the app is in the foreground. The static
 * FmApp.isActive flag is shared by every screen: onResume logs in only while it is false, and
 * onStop clears it and logs out on a background thread once no process of this package is
 * foreground. logIn runs on FmApp.executorService and creates an account first when none is
 * stored. Its callback then syncs the nickname and records the login state.
 */
package com.elritia.fm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.elritia.fm.entity.Parmas;
import com.elritia.fm.net.HttpCon;
import com.elritia.fm.util.Tools;

import java.util.List;
import java.util.UUID;

@NBSInstrumented
public class BaseFragmentActivity extends FragmentActivity {
	static final String TAG = "BaseFragmentActivity";

	private int mImageThumbSize;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmApp.activities.push(this);
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.dimen_100);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Onresume");
		// The flag is set before logIn runs, so any other screen resumed while the app stays in
		// front skips a second login.
		if (FmApp.isActive == false) {
			FmApp.isActive = true;
			logIn();
		}
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped();
		super.onStop();
		System.out.println("===Onstop===");
		// When the check finds this package still foreground, the flag and session are left
		// unchanged.
		if (!isAppOnForeground()) {
			FmApp.isActive = false;
			// Logout runs off the main thread and any exception is caught and ignored. If logout
			// throws, the saved login state and the listener are left as they were.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						EMChatManager.getInstance().logout();
						Tools.saveUserLoginState(BaseFragmentActivity.this,
								false);
						EMChatManager.getInstance().removeConnectionListener(
								FmApp.myConnectListener);
					} catch (Exception e) {
					}
				}
			}).start();

		}
	}

	public void logIn() {
		System.out.println("====程序恢复===重新登录环信");
		FmApp.executorService.submit(new Runnable() {

			@Override
			public void run() {
				String easeMobId = Tools.getUserAccountInfo(
						BaseFragmentActivity.this, "id");
				String password = Tools.getUserAccountInfo(
						BaseFragmentActivity.this, "pwd");
				// 没有账号，走创建账号流程
				if (easeMobId == null || easeMobId.equals("")) {
					// A missing or empty stored id starts a new account: the id is the current
					// time in milliseconds and the password a random UUID. If creation throws,
					// nothing is saved, but the login below is still tried with the generated
					// pair.
					try {
						easeMobId = String.valueOf(System.currentTimeMillis());
						password = UUID.randomUUID().toString();
						EMChatManager.getInstance().createAccountOnServer(
								easeMobId, password);
						Tools.saveUserAccountInfo(BaseFragmentActivity.this,
								easeMobId, password);
						String name = getDefaultName();
						Tools.saveUserName(BaseFragmentActivity.this, name);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
				// login
				EMChatManager.getInstance().login(easeMobId, password,
						new EMCallBack() {
							@Override
							public void onSuccess() {
								String name = Tools.getUserAccountInfo(
										BaseFragmentActivity.this, "name");
								String id = Tools.getUserAccountInfo(
										BaseFragmentActivity.this, "id");
								// A stored name equal to the id counts as no real nickname. It is
								// replaced with a random default before being set as the chat
								// nick.
								if (name.equals(id)) {
									name = getDefaultName();
									Tools.saveUserName(
											BaseFragmentActivity.this, name);
								}
								EMChatManager.getInstance().updateCurrentUserNick(
										name);
								HttpCon conn = new HttpCon();
								// Posts im_id, nick_name and a check value v to the sync endpoint.
								// v is the MD5 of a fixed string joined with the current user id.
								conn.getHttpPostReponse(
										"http://api.radio-app.example/chat.do?m=sycnNick",
										new Parmas(
												"im_id", EMChatManager
														.getInstance()
														.getCurrentUser()),
												new Parmas("nick_name", name),
												new Parmas("v", Tools
														.MD5("YOUR_SYNC_SALT"
																+ EMChatManager
																		.getInstance()
																		.getCurrentUser())));
								// The login state is saved as true only here and as false in
								// onError. Groups and conversations load only after a successful
								// login.
								Tools.saveUserLoginState(
										BaseFragmentActivity.this, true);
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, String message) {
								Tools.saveUserLoginState(
										BaseFragmentActivity.this, false);
							}
						});
				// The connection listener is added right after the login call, without waiting for
				// its callback. onStop removes this same FmApp.myConnectListener.
				try {
					EMChatManager.getInstance().addConnectionListener(
							FmApp.myConnectListener);
				} catch (Exception e) {
				}

			}
		});

	}

	private String getDefaultName() {
		// Math.random() * 10 truncates to 0..9, and % 6 folds that into 0..5, so indices 0 to 3
		// each come from two values and 4 and 5 from one. For example, 0.83 gives 8, then 2, which
		// picks name_3.
		int index = (int) (Math.random() * 10) % 6;
		String name = null;
		switch (index) {
		case 0:
			name = getString(R.string.name_1);
			break;
		case 1:
			name = getString(R.string.name_2);
			break;
		case 2:
			name = getString(R.string.name_3);
			break;
		case 3:
			name = getString(R.string.name_4);
			break;
		case 4:
			name = getString(R.string.name_5);
			break;
		case 5:
			name = getString(R.string.name_6);
			break;

		default:
			name = getString(R.string.name_1);
			break;
		}

		return name;
	}

	/**
	 * Returns true only when a running process named after the package reports
	 * IMPORTANCE_FOREGROUND. A null process list counts as background.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		NBSApplicationStateMonitor.getInstance().activityStarted();
	}

}
