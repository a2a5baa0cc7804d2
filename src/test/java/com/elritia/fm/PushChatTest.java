/*
 * Tests push notifications, chat login, the user-info screen and chat images, each started the way
 * the app starts it. setUp puts static flags back to a fresh process, logs chat out, mounts
 * external storage and makes every media source 3000 ms long with no start delay. The local run(n)
 * interleaves creating requested services with AppStart.run, so work that starts the player
 * service can move on. push broadcasts a JSON message to the app's push receiver, and notice reads
 * the notification it posts under id 11. sent and nickSyncs read recorded broadcasts and
 * content-server requests, which the tests assert on.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elritia.fm.cache.LoadImageTask;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

import catalog.Catalog;
import server.ContentServer;

/** Push messages, user info and chat: each job from where the app starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushChatTest {
	Application app;

	@Before
	public void setUp() {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fresh process: nothing started, no player service, chat not logged in.
		BaseData.hasStarted = false;
		FmService.isRun = false;
		FmApp.isActive = false;
		EMChatManager.getInstance().logout();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Duration 3000 ms and start delay 0, so any stream the app opens plays at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3000, 0));
	}

	/** Lets the app's threads work, creates the player service once the app started it, and lets the main looper catch up; n times. */
	static void run(int n) throws InterruptedException {
		// Each of the n steps first creates any service the app asked for, then lets threads and
		// the main looper run for 100 ms.
		for (int i = 0; i < n; i++) {
			AppStart.startServices();
			AppStart.run(100);
		}
	}

	/** Starts the launcher with the intent and follows it to the home screen. */
	static ActivityController<HomeFragmentActivity> home(Intent intent) throws Exception {
		ActivityController<HomeFragmentActivity> home = AppStart.launch(intent);
		run(10);
		return home;
	}

	void push(String radioId, String url) throws Exception {
		// The message carries title, desc, radioId, type "1" and a data object with the station's
		// id, name, logo and one 64-rate URL; the test expects title as the notification's ticker.
		String message = "{\"title\":\"节目推荐\",\"desc\":\"正在直播\",\"radioId\":\"" + radioId + "\",\"type\":\"1\",\"data\":{\"id\":\""
				+ radioId + "\",\"name\":\"" + Catalog.station(radioId)[1] + "\",\"img\":\"" + Catalog.logo(radioId)
				+ "\",\"urlList\":[{\"id\":\"1\",\"url\":\"" + url + "\",\"rate\":\"64\"}]}}";
		// setPackage limits the broadcast to this app's own receiver.
		app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
				.putExtra("message", message));
		run(1);
	}

	Notification notice() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
	}

	boolean sent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The sycnNick calls the content server got, as im_id/nick_name. */
	static List<String> nickSyncs() {
		List<String> list = new ArrayList<String>();
		// Iterates over a copy of the recorded requests and joins each nick sync as
		// im_id/nick_name, such as "42/Name".
		for (Map<String, String> r : new ArrayList<Map<String, String>>(ContentServer.requests())) {
			if ("sycnNick".equals(r.get("m"))) {
				list.add(r.get("im_id") + "/" + r.get("nick_name"));
			}
		}
		return list;
	}

	@Test
	public void pushWhileAppRunsPlaysStationOnTapAndSwitchOffDropsPushes() throws Exception {
		HomeFragmentActivity home = home(new Intent()).get();
		// The running app's player service.
		Robolectric.buildService(FmService.class).create();
		push("103", Catalog.stream("103", 64));
		Notification n = notice();
		assertEquals("节目推荐", n.tickerText.toString());
		n.contentIntent.send();
		run(10);
		// The URL is also the failure message, so a wrong station shows what was playing.
		assertTrue(FmApp.currentUrl, FmApp.currentUrl.startsWith(Catalog.HOST + "/live/103/"));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Menu item 1 and the acs_n_image tap turn pushes off; the notifications were cancelled
		// first, so a null notice proves the later push posted nothing.
		shadowOf(home).clickMenuItem(1);
		run(5);
		AppStart.tap(home.findViewById(R.id.acs_n_image));
		push("104", Catalog.stream("104", 64));
		assertNull(notice());
	}

	@Test
	public void secondPushWhileAppRunsPlaysItsStationOnTap() throws Exception {
		home(new Intent());
		Robolectric.buildService(FmService.class).create();
		push("103", Catalog.stream("103", 64));
		// The second push replaces notification 11, so its tap plays 106, not 103.
		push("106", Catalog.stream("106", 64));
		notice().contentIntent.send();
		run(10);
		assertTrue(FmApp.currentUrl, FmApp.currentUrl.startsWith(Catalog.HOST + "/live/106/"));
	}

	@Test
	public void pushWhenAppNotRunningStartsAppAndPlaysPushedUrlOnTap() throws Exception {
		String url = Catalog.stream("105", 32);
		// With no running app, the tap starts the launcher; following that intent to home must
		// play exactly the pushed 32-rate URL.
		push("105", url);
		notice().contentIntent.send();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(FMLauncherActivity.class.getName(), launch.getComponent().getClassName());
		home(launch);
		assertEquals(url, FmApp.currentUrl);
	}

	@Test
	public void chatLoginCreatesAccountOnFirstResumeAndReusesItLater() throws Exception {
		ActivityController<HomeFragmentActivity> home = home(new Intent());
		// The first resume saves a non-empty account, logs chat in with it and syncs its id/name
		// pair.
		String id = Tools.getUserAccountInfo(app, "id");
		String name = Tools.getUserAccountInfo(app, "name");
		assertNotEquals("", id);
		assertEquals(id, EMChatManager.getInstance().getCurrentUser());
		assertTrue(nickSyncs().contains(id + "/" + name));

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With an empty process list, stopping home logs chat out; restarting must log in again
		// with the same saved id, not a new account.
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		home.pause().stop();
		run(5);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		home.restart().resume();
		run(5);
		assertEquals(id, Tools.getUserAccountInfo(app, "id"));
		assertEquals(id, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void eachNewChatAccountHasItsOwnPassword() throws Exception {
		List<String> passwords = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// a first start, as after the app's data was cleared: no saved account, chat not logged in
			Tools.saveUserAccountInfo(app, "", "");
			EMChatManager.getInstance().logout();
			FmApp.isActive = false;
			userInfo();
			assertEquals(Tools.getUserAccountInfo(app, "id"), EMChatManager.getInstance().getCurrentUser());
			passwords.add(Tools.getUserAccountInfo(app, "pwd"));
		}
		assertNotEquals(passwords.get(0), passwords.get(1));
	}

	@Test
	public void adminChatAbleCommandTurnsChattingOffAndOn() throws Exception {
		// With isActive set, the test logs in as "admin" and polls up to 20 steps until login
		// completes.
		FmApp.isActive = true;
		home(new Intent());
		EMChatManager chat = EMChatManager.getInstance();
		chat.createAccountOnServer("admin", "admin");
		chat.login("admin", "admin", NONE);
		for (int i = 0; i < 20 && chat.getCurrentUser() == null; i++) {
			run(1);
		}
		// chat_able 1 turns chatting off and broadcasts user_remove; chat_able 2 turns it on and
		// broadcasts user_add.
		adminSays("{\"chat_able\":1}");
		assertFalse(Tools.getUserCanChat(app));
		assertTrue(sent("com.elritia.fm.user_remove"));
		adminSays("{\"chat_able\":2}");
		assertTrue(Tools.getUserCanChat(app));
		assertTrue(sent("com.elritia.fm.user_add"));
	}

	/** The admin account, logged in here, sends the command to itself; the chat stand-in hands it to the app as a new message. */
	void adminSays(String text) throws Exception {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setReceipt("admin");
		m.addBody(new TextMessageBody(text));
		EMChatManager.getInstance().sendMessage(m, NONE);
		// Two steps let the app handle the message before the caller asserts.
		run(2);
	}

	/**
	 * Ignores every callback: tests poll chat state instead of waiting on these.
	 */
	static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onProgress(int progress, String status) {
		}

		public void onError(int code, String message) {
		}
	};

	/** Opens UserInfoActivity, whose first resume logs in to chat, closes it and opens it again. */
	UserInfoActivity userInfo() throws Exception {
		// Polls up to 20 steps for the first resume's login, closes the screen with back, and
		// returns a second instance opened after login.
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		for (int i = 0; i < 20 && EMChatManager.getInstance().getCurrentUser() == null; i++) {
			run(1);
		}
		a.findViewById(R.id.back_view).performClick();
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	@Test
	public void nicknameChangeIsSentAndAnnounced() throws Exception {
		UserInfoActivity a = userInfo();
		EditText name = (EditText) a.findViewById(R.id.info_name);
		// With the name empty, complete shows the not_null toast and the screen stays open.
		name.performClick();
		a.findViewById(R.id.complete).performClick();
		assertEquals(a.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		name.setText("电波旅人");
		a.findViewById(R.id.complete).performClick();
		run(5);
		assertTrue(a.isFinishing());
		assertTrue(nickSyncs().contains(EMChatManager.getInstance().getCurrentUser() + "/电波旅人"));
		Intent announced = null;
		// Keeps the last user_name broadcast, which must carry the new nick.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.elritia.fm.user_name".equals(i.getAction())) {
				announced = i;
			}
		}
		assertEquals("电波旅人", announced.getStringExtra("name"));
	}

	@Test
	public void avatarFromGalleryIsCroppedAndSentAsImage() throws Exception {
		UserInfoActivity a = userInfo();
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.info_head).performClick();
		a.findViewById(R.id.head_pic).performClick();
		// The picker's intent is answered with a written red JPEG; the crop activity it then asks
		// for is built, done is pressed and up to 30 steps wait for it to finish.
		Intent pick = sa.getNextStartedActivity();
		File picked = new File(a.getExternalFilesDir(null), "picked.jpg");
		picture(picked, Color.RED);
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = sa.getNextStartedActivity();
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		run(5);
		cropper.findViewById(R.id.btn_done).performClick();
		for (int i = 0; i < 30 && !cropper.isFinishing(); i++) {
			run(1);
		}
		// Hands the cropper's result back to the user-info screen as the answer to the crop
		// request.
		sa.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// the head shows the cropped picture, whose bitmap stays usable for drawing
		ImageView head = (ImageView) a.findViewById(R.id.info_head);
		assertFalse(((BitmapDrawable) head.getDrawable()).getBitmap().isRecycled());
		a.findViewById(R.id.complete).performClick();
		run(2);
		// Complete saves the icon as .../WRADIO/user_icon/icon.jpg and broadcasts user_head.
		assertTrue(Tools.getHeadIconUrl(a).endsWith("/WRADIO/user_icon/icon.jpg"));
		assertTrue(sent("com.elritia.fm.user_head"));
	}

	static void picture(File f, int color) throws Exception {
		// Makes the parent folder, then writes a 200 x 150 bitmap of one color as a JPEG at
		// quality 90.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void chatImageOpensFullSizeFromLocalFileOrRemotePath() throws Exception {
		Activity chat = Robolectric.setupActivity(Activity.class);
		File thumb = new File(chat.getExternalFilesDir(null), "thumb.jpg");
		picture(thumb, Color.GREEN);
		File full = new File(chat.getExternalFilesDir(null), "full.jpg");
		picture(full, Color.YELLOW);
		// With the full-size file present the opened intent carries its file URI; with a file
		// never written it carries the remote path.
		assertEquals(Uri.fromFile(full), bigImage(chat, thumb, full).getParcelableExtra("uri"));
		assertEquals("http://radio.example/img/chat/7.png",
				bigImage(chat, thumb, new File(chat.getExternalFilesDir(null), "gone.jpg")).getStringExtra("remotepath"));
	}

	/** Taps a chat image loaded by LoadImageTask and opens the ShowBigImage it asks for, until it shows the image. */
	Intent bigImage(Activity chat, File thumb, File full) throws Exception {
		ImageView iv = new ImageView(chat);
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		// Arguments: thumbnail path, local full-size path, remote path, chat type, target view,
		// activity and message.
		new LoadImageTask().execute(thumb.getPath(), full.getPath(), "http://radio.example/img/chat/7.png",
				EMMessage.ChatType.Chat, iv, chat, m);
		// Polls up to 20 steps until the task has set the image's click listener, which the tap
		// below needs.
		for (int i = 0; i < 20 && !iv.hasOnClickListeners(); i++) {
			run(1);
		}
		iv.performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		ShowBigImage big = Robolectric.buildActivity(ShowBigImage.class, open).setup().get();
		ImageView image = (ImageView) big.findViewById(R.id.image);
		// Polls up to 30 steps until ShowBigImage shows a bitmap, then returns the intent that
		// opened it.
		for (int i = 0; i < 30 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			run(1);
		}
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		return open;
	}
}
