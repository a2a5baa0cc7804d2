/*
 * Robolectric tests that launch the home screen, open its settings page through the title menu and
 * check each setting, along with the about, feedback, share, rating, update and recommended-apps
 * paths. Most tests start from homeController, which resets the app's static fields and starts
 * ContentServer before launching, because those statics outlive a test. The app's requests then
 * land in ContentServer, whose log sentReplies reads. play, settings and row are building blocks
 * for single steps. exitStatus wraps a step with System.exit trapped, so ExitTest can read the
 * exit code.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.run;
import static com.elritia.fm.AppStart.tap;
import static com.elritia.fm.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.elritia.fm.fragment.SettingFragment;
import com.elritia.fm.net.LoadProgramInfo;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

/** Settings, about and feedback; the static helpers serve ExitTest too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void wifiOnlyStopsPlaybackOffWifi() throws Exception {
		HomeFragmentActivity home = home();
		play(home);
		View settings = settings(home);
		// Tapping the wifi image flips the wifi-only setting, so it starts off here; the assertion
		// below checks that it is now on.
		tap(settings.findViewById(R.id.acs_wifi_image));
		assertTrue(Tools.getWifiOnly(home));
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(ConnectivityManager.class);
		// A connected mobile network becomes the active one, so the device no longer counts as
		// being on wifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// setActiveNetworkInfo only changes what the manager reports, so the app's connectivity
		// receiver learns of the change through this broadcast; run(100) then gives it time to
		// stop the player.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		assertFalse(FmApp.mediaPlayer.isPlaying());
		// 0 is the value homeController reset playState to, and play waited for 2, so the state
		// has gone back to its start value.
		assertEquals(0, MiniPlayer.playState);
		assertEquals(home.getString(R.string.nowifi), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushSwitchStopsAndStartsPushWithApiKey() throws Exception {
		HomeFragmentActivity home = home();
		View settings = settings(home);
		// Clears the broadcasts recorded so far, so the loop below sees only the ones these two
		// taps cause.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		tap(settings.findViewById(R.id.acs_n_image));
		assertFalse(Tools.getNotifyState(home));
		tap(settings.findViewById(R.id.acs_n_image));
		assertTrue(Tools.getNotifyState(home));
		List<String> calls = new ArrayList<String>();
		// The push stub answers each call with an ACTION_RECEIVE broadcast carrying method and
		// app_id, and the list keeps them in sending order.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (FrontiaPushMessageReceiver.ACTION_RECEIVE.equals(i.getAction())) {
				calls.add(i.getStringExtra("method") + ":" + i.getStringExtra("app_id"));
			}
		}
		// The first tap turns notifications off and unbinds; that answer has no app_id, which
		// gives unbind:null. The second tap binds with the API key, which gives
		// bind:YOUR_PUSH_API_KEY.
		assertEquals("[unbind:null, bind:YOUR_PUSH_API_KEY]", calls.toString());
	}

	@Test
	public void updateCheckOffersNewerVersionElseSaysLatest() throws Exception {
		HomeFragmentActivity home = home();
		View update = settings(home).findViewById(R.id.acs_update);
		assertEquals(View.VISIBLE, update.getVisibility());
		// The update check reports the version this property names: 2 brings up an offer dialog,
		// and 1 brings the already-newest toast.
		System.setProperty("stubs.update.version", "2");
		try {
			tap(update);
			AlertDialog offer = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("1.1", shadowOf(offer).getTitle().toString());
			System.setProperty("stubs.update.version", "1");
			tap(update);
			// `? true : null` turns the toast check into the same null-until-ready form that the
			// dialog lookup above uses.
			waitFor(() -> ShadowToast.showedToast(home.getString(R.string.already_new_version)) ? true : null);
		} finally {
			// Clearing the property and the update listener in finally stops a failed assertion
			// from leaving them set for later tests in the same JVM.
			System.clearProperty("stubs.update.version");
			UmengUpdateAgent.setUpdateListener(null);
		}
	}

	@Test
	public void aboutShowsVersion() throws Exception {
		HomeFragmentActivity home = home();
		tap(settings(home).findViewById(R.id.acs_about));
		// Robolectric only records the started intent, so the test builds AboutActivity from that
		// intent itself.
		Intent open = shadowOf(home).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
		assertEquals(about.getString(R.string.current_version) + "1.0",
				((TextView) about.findViewById(R.id.acs_c_version)).getText().toString());
		about.findViewById(R.id.ac_back_view).performClick();
		// isFinishing is true once finish() has been called, which is what the back view's click
		// must do.
		assertTrue(about.isFinishing());
	}

	@Test
	public void twoFeedbackMessagesShowInConversation() throws Exception {
		HomeFragmentActivity home = home();
		tap(settings(home).findViewById(R.id.acs_feedback));
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// Each pass types one message and taps the title menu, which sends it.
		for (String text : new String[] {"第一条", "第二条"}) {
			((EditText) fb.findViewById(R.id.acf_relate)).setText(text);
			tap(fb.findViewById(R.id.title_menu));
		}
		ListView list = (ListView) fb.findViewById(R.id.acf_content);
		// sentReplies joins the replies of every /fb.do request, so this waits until some sync has
		// carried the second message, whichever sync that was.
		waitFor(() -> sentReplies().contains("第二条") ? true : null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(fb.getString(R.string.ac_fb_me_say) + "第二条", row(list, 1));
		// The first message must also have reached the server, in the same sync or an earlier one.
		assertTrue(sentReplies().contains("第一条"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		tap(fb.findViewById(R.id.title_menu));
		run(100);
		assertEquals(fb.getString(R.string.ac_fb_input_fbcontent), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) fb.findViewById(R.id.acf_content)).getAdapter().getCount());
		// With nothing sent, the list stays empty and the tip stays shown.
		assertEquals(View.VISIBLE, fb.findViewById(R.id.acf_tip).getVisibility());
	}

	@Test
	public void shareRateAndNewDots() throws Exception {
		HomeFragmentActivity home = home();
		View settings = settings(home);
		// The dot shows before first use; sharing hides it, as the wifi toggle below hides
		// wifi_circle_flag.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.circle_flag).getVisibility());
		tap(settings.findViewById(R.id.acs_share));
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text starts with
		// share_content, and the share stub appends any url after it.
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(home.getString(R.string.share_content)));
		assertEquals(View.GONE, settings.findViewById(R.id.circle_flag).getVisibility());
		tap(settings.findViewById(R.id.acs_score));
		// Rating opens the market details URI for the app's package.
		assertEquals("market://details?id=com.elritia.fm", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.wifi_circle_flag).getVisibility());
		tap(settings.findViewById(R.id.acs_wifi_image));
		assertEquals(View.GONE, settings.findViewById(R.id.wifi_circle_flag).getVisibility());
		tap(settings.findViewById(R.id.myJm));
		assertFalse(Tools.getMyJmState(home));
		assertTrue(Tools.getPersonalState(home));
	}

	@Test
	public void recommendedAppsPagerShowsAndOpensApps() throws Exception {
		// Mounted storage lets the ad images be cached on it; the cache file name is the MD5 of
		// the image URL, which the check below rebuilds.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeFragmentActivity home = home();
		View settings = settings(home);
		ViewPager pager = (ViewPager) settings.findViewById(R.id.ad_pager);
		// The pager becomes visible only once the recommended apps have loaded.
		waitFor(() -> pager.getVisibility() == View.VISIBLE ? true : null);
		assertEquals(2, ((ViewGroup) settings.findViewById(R.id.flag)).getChildCount());
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"WRADIO/cache_ads/" + Tools.MD5("http://ads.example/img/app/0.png")).exists());
		pager.findViewById(0).performClick();
		assertEquals("com.example.vodplayer", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
	}

	// ---- helpers shared with ExitTest ----

	/** Runs the launcher as the app starts and returns the home screen it opens. */
	static HomeFragmentActivity home() throws Exception {
		// Drops the controller; callers that must drive the lifecycle further use homeController.
		return homeController().get();
	}

	/**
	 * The app's static fields outlive each test in this JVM, so they are reset to first-start
	 * values before launching; without this, a play state or service flag from an earlier test
	 * would leak in.
	 */
	static ActivityController<HomeFragmentActivity> homeController() throws Exception {
		// Started before launching, so the app's first requests find the server.
		ContentServer.start();
		FmService.isRun = false;
		MiniPlayer.playState = 0;
		BaseData.needPop = false;
		FmApp.activities.clear();
		// Every media source reports a duration of 3_600_000 ms (one hour) and takes 2000 ms to
		// prepare, so play's wait for state 2 spans a preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 2000));
		ActivityController<HomeFragmentActivity> home = AppStart.home(new Intent());
		// run(500) lets the launch's queued work go on, so callers get a home screen that has
		// finished starting.
		run(500);
		return home;
	}

	/** Plays the first catalogue station as a favourite's tap does, with the player service running. */
	static void play(HomeFragmentActivity home) throws Exception {
		// create() runs only onCreate, which is enough for the service to be running while the
		// station loads.
		Robolectric.buildService(FmService.class).create();
		// Station 101 is 北京新闻广播, the first catalogue row; the constructor starts the load itself,
		// so the object is not kept.
		new LoadProgramInfo(home, "101", "北京新闻广播", false, false);
		// Waits until playState reaches 2, the value that the wifi-only test later sees drop to 0.
		waitFor(() -> MiniPlayer.playState == 2 ? true : null);
	}

	/** Taps the home screen's menu button and returns the settings screen it opens. */
	static View settings(HomeFragmentActivity home) throws Exception {
		tap(home.findViewById(R.id.title_menu));
		run(100);
		// The settings fragment sits in ac_base_view, and its root view is where every settings
		// control is looked up.
		return ((SettingFragment) home.getSupportFragmentManager().findFragmentById(R.id.ac_base_view)).getView();
	}

	/** What the app sent to the feedback server in all its syncs. */
	static String sentReplies() {
		StringBuilder s = new StringBuilder();
		// Iterates over a copy, so a request recorded while the loop runs cannot disturb it.
		for (Map<String, String> r : new ArrayList<Map<String, String>>(ContentServer.requests())) {
			if ("/fb.do".equals(r.get("path"))) {
				// Replies from each feedback sync are joined in request order; a request with no
				// replies adds the text null.
				s.append(r.get("replies"));
			}
		}
		return s.toString();
	}

	static String row(ListView list, int i) {
		// Builds the row through the adapter with no recycled view, so it works even when the
		// ListView has not laid that row out.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fb_item_content)).getText().toString();
	}

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	static class ExitCalled extends SecurityException {
		/**
		 * The code that was passed to System.exit.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/**
	 * Like Runnable, except that a step may throw checked exceptions.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs step with System.exit trapped; returns the status the app exited with, or null if it did not. */
	static Integer exitStatus(Step step) throws Exception {
		// Kept so that finally can restore it, whatever the step does.
		SecurityManager before = System.getSecurityManager();
		// Both checkPermission overrides allow everything, so only exit is blocked and Robolectric
		// keeps working.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Runtime.exit calls checkExit before halting, so this throw stops the exit and
				// leaves the JVM running.
				throw new ExitCalled(status);
			}
		});
		try {
			step.run();
		} catch (Throwable t) {
			// Walks the cause chain, because the exit can happen inside code that wraps the
			// exception before it reaches here.
			for (Throwable c = t; c != null; c = c.getCause()) {
				if (c instanceof ExitCalled) {
					return ((ExitCalled) c).status;
				}
			}
			// Any other failure passes on to the test; the rethrow compiles under throws Exception
			// because t is effectively final and the try block throws only Exception and unchecked
			// types.
			throw t;
		} finally {
			System.setSecurityManager(before);
		}
		// null means the step returned without calling System.exit.
		return null;
	}
}
