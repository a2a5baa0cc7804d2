/*
 * Checks the two partner screens reached from the home screen: MTActivity from the bird button and
 * KKAdsActivity from a turnplate entry. setUp starts ContentServer, resets the start and service
 * flags, mounts external storage and builds home. kk() finds the entry named by R.string.meinv in
 * HomeFragment's arguments, passes its index to onPointTouch as a tap on CircleView would, and
 * builds the activity that home started. A partner app counts as present when install has
 * registered a launcher entry for it. While checkActivities is true, a launch that nothing
 * resolves fails, and the screens download an apk instead; assertInstall checks the resulting
 * install intent and file.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.elritia.fm.adapter.KKGridViewAdapter;
import com.elritia.fm.entity.IndexData;
import com.elritia.fm.fragment.HomeFragment;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.SDCard;
import com.elritia.fm.view.Point;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.ContentServer;

/** The partner screens: MTActivity from the home bird, KKAdsActivity from its turnplate entry. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
	Application app;
	HomeFragmentActivity home;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		app = RuntimeEnvironment.getApplication();
		BaseData.hasStarted = false;
		FmService.isRun = false;
		FmApp.isActive = true;
		// Mounted storage gives the downloads in these tests an SD card path to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = PushChatTest.home(new Intent()).get();
	}

	/** Taps the turnplate's entry with that name, as CircleView reports a tap on it. */
	@SuppressWarnings("unchecked")
	KKAdsActivity kk() throws Exception {
		HomeFragment f = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con);
		List<IndexData> entries = (List<IndexData>) f.getArguments().getSerializable("list");
		Point p = new Point();
		// Stops at the first entry with the matching name; if none matches, the index runs past
		// the list and get throws.
		while (!entries.get(p.flag).getName().equals(app.getString(R.string.meinv))) {
			p.flag++;
		}
		f.onPointTouch(p);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(KKAdsActivity.class.getName(), open.getComponent().getClassName());
		KKAdsActivity kk = Robolectric.buildActivity(KKAdsActivity.class, open).setup().get();
		PushChatTest.run(5);
		return kk;
	}

	@Test
	public void partnerScreensOpenFromHomeLoadTwoPagesOfRoomsAndLaunchPartnerApps() throws Exception {
		ComponentName meiting = new ComponentName("com.elritia.fm.meiting", "com.elritia.vod.VODLauncherActivity");
		ComponentName room = new ComponentName("com.melot.meshow", "com.melot.meshow.room.ChatRoom");
		install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(meiting));
		install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(room));
		// From here any launch that nothing resolves fails, so only the two entries installed
		// above let the partner launches succeed.
		shadowOf(app).checkActivities(true);

		home.findViewById(R.id.mt_bird).performClick();
		MTActivity mt = Robolectric.buildActivity(MTActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		mt.findViewById(R.id.mt_btn).performClick();
		assertEquals(meiting, shadowOf(mt).getNextStartedActivity().getComponent());

		KKAdsActivity kk = kk();
		GridView grid = (GridView) kk.findViewById(R.id.kk_grid);
		KKGridViewAdapter adapter = (KKGridViewAdapter) grid.getAdapter();
		// The first page holds 25 rooms. Selecting the last one and populating the grid brings the
		// footer into view, and its click loads a second page of 5, giving 30 and disabling the
		// footer.
		assertEquals(25, adapter.getCount());
		grid.setSelection(24);
		shadowOf(grid).populateItems();
		adapter.getFooterView().performClick();
		PushChatTest.run(5);
		assertEquals(30, adapter.getCount());
		assertFalse(adapter.isFooterViewEnable());
		JSONObject last = (JSONObject) adapter.getItem(29);
		assertEquals("悠悠", last.getString("nickname"));

		shadowOf(grid).performItemClick(29);
		Intent open = shadowOf(kk).getNextStartedActivity();
		assertEquals(room, open.getComponent());
		// The room's id travels to the partner activity as the long extra roomId.
		assertEquals(10030, open.getLongExtra("roomId", 0));
	}

	@Test
	public void missingPartnerAppsAreDownloadedAndOfferedForInstall() throws Exception {
		shadowOf(app).checkActivities(true);
		home.findViewById(R.id.mt_bird).performClick();
		MTActivity mt = Robolectric.buildActivity(MTActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Starts the download with the app's folder gone from the card.
		noWradio();
		mt.findViewById(R.id.mt_btn).performClick();
		// The tap ran with checkActivities on, so the launch failed and the download began;
		// turning it off before the download ends lets the install intent be recorded instead of
		// failing.
		shadowOf(app).checkActivities(false);
		PushChatTest.run(5);
		assertInstall(shadowOf(mt).getNextStartedActivity(), "player_app.apk");

		KKAdsActivity kk = kk();
		shadowOf(app).checkActivities(true);
		noWradio();
		shadowOf((GridView) kk.findViewById(R.id.kk_grid)).performItemClick(0);
		shadowOf(app).checkActivities(false);
		PushChatTest.run(5);
		assertInstall(shadowOf(kk).getNextStartedActivity(), "kktv.apk");
	}

	@Test
	public void shortRoomListClosesTheLoadingDialog() throws Exception {
		// The server returns 5 rooms, fewer than a page of 25, and the loading dialog must still
		// close.
		System.setProperty("stubs.partner.rooms", "5");
		try {
			KKAdsActivity kk = kk();
			assertEquals(5, ((GridView) kk.findViewById(R.id.kk_grid)).getAdapter().getCount());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty("stubs.partner.rooms");
		}
	}

	@Test
	public void brokenOffDownloadHidesProgressAndCanBeTriedAgain() throws Exception {
		boolean[] broken = {false};
		ContentServer.addContext("/Share/download/", x -> {
			byte[] apk = "APK".getBytes();
			// the first download breaks off after its first bytes
			x.sendResponseHeaders(200, broken[0] ? apk.length : 1000);
			x.getResponseBody().write(apk);
			// Set after the first response, so only the first download breaks.
			broken[0] = true;
			x.close();
		});
		KKAdsActivity kk = kk();
		GridView grid = (GridView) kk.findViewById(R.id.kk_grid);
		shadowOf(app).checkActivities(true);
		shadowOf(grid).performItemClick(0);
		PushChatTest.run(5);
		// After the broken download the progress bar is hidden, and a second tap may start again.
		assertEquals(View.GONE, kk.findViewById(R.id.download_bar).getVisibility());
		shadowOf(grid).performItemClick(0);
		shadowOf(app).checkActivities(false);
		PushChatTest.run(5);
		assertInstall(shadowOf(kk).getNextStartedActivity(), "kktv.apk");
	}

	/** Removes the app's folder from the SD card, as on a device where the app has not written there yet. */
	static void noWradio() throws Exception {
		File wradio = new File(SDCard.getSDCardPath(), "WRADIO");
		if (wradio.exists()) {
			try (Stream<Path> files = Files.walk(wradio.toPath())) {
				// Reverse order lists each path's contents before the folder itself, so every
				// folder is empty when it is deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
		assertFalse(wradio.exists());
	}

	/** Installs the partner activity that the intent names. */
	void install(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = intent.getComponent().getPackageName();
		info.activityInfo.name = intent.getComponent().getClassName();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
		// The resolve is registered for this exact intent, so only launches that match it find the
		// partner.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	static void assertInstall(Intent install, String name) {
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(name, apk.getName());
		// A non-empty file shows that the download wrote the server's bytes to the path the
		// install intent names.
		assertTrue(apk.length() > 0);
	}
}
