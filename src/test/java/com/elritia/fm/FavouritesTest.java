/*
 * Checks favourites and listening history through the home screen's own controls: the mini
 * player's favourite and history buttons, the turnplate, the favourites list's menu and row
 * arrows, and a swipe in the history dialog. freshProcess resets the static state kept in
 * BaseData, FmApp, FmService and MiniPlayer before each test, and is called again in the middle of
 * one test to act as a restart. stopTurnplates ends the turnplate threads after each test. launch
 * waits until the catalogue and the hot-program ticker are ready. playHot, hotName, rows and name
 * tap or read ticker entries and list rows by index. ContentServer keeps the requests the app
 * sends, and one test counts them.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.find;
import static com.elritia.fm.AppStart.row;
import static com.elritia.fm.AppStart.run;
import static com.elritia.fm.AppStart.scrolledToEnd;
import static com.elritia.fm.AppStart.startServices;
import static com.elritia.fm.AppStart.tap;
import static com.elritia.fm.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.entity.FMRadio;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.view.CircleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.ContentServer;

/** Favourites and listening history, each from where the app opens it (personal streams: PersonalFMTest). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/** What a new process starts with; the app's statics outlive a test in this JVM. */
	@Before
	public void freshProcess() {
		// Started first, so the app's requests reach it from the first launch.
		ContentServer.start();
		BaseData.cacheInfo = null;
		BaseData.fmData = null;
		FmService.isRun = false;
		MiniPlayer.playState = 0;
		FmApp.jmTable = null;
		FmApp.currentUrl = null;
		FmApp.currentUrlDatas = null;
		FmApp.currentRadio = null;
		FmApp.isPersonal = false;
		FmApp.activities.clear();
		// Every source the shadowed media player opens reports a duration of 600000 ms and a
		// preparation delay of 300 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 300));
	}

	/** The turnplate of each home screen turns on a pool thread until touched: stop them for the next test. */
	@After
	public void stopTurnplates() {
		AppStart.stopTurnplates();
	}

	/** Launcher to home screen, as the app starts, until the hot-program ticker is filled. */
	static HomeFragmentActivity launch() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Both conditions are needed, because the tests read station names from the ticker right
		// after launch.
		waitFor(() -> BaseData.fmData != null && ((ViewFlipper) home.findViewById(R.id.ac_home_tip)).getChildCount() > 0);
		return home;
	}

	/** Taps the hot-program ticker's entry i (a station of the catalogue). */
	static void playHot(HomeFragmentActivity home, int i) throws InterruptedException {
		ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.ac_home_tip);
		((ViewGroup) vf.getChildAt(i)).getChildAt(0).performClick();
		run(100, 300);
	}

	static int rows(ListView list) {
		// Footer rows are subtracted, so only stations are counted: one favourite plus the blank
		// footer gives getCount 2 and rows 1. With no adapter yet the result is 0, so waitFor can
		// poll before the list is filled.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static String name(ListView list, int row) {
		// Reads a visible child by position, so row 0 is the first row on screen, not always
		// adapter position 0.
		return ((TextView) list.getChildAt(row).findViewById(R.id.nl_name)).getText().toString();
	}

	static String hotName(HomeFragmentActivity home, int i) {
		ViewFlipper vf = (ViewFlipper) home.findViewById(R.id.ac_home_tip);
		return ((TextView) ((ViewGroup) vf.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	@Test
	public void favouriteTwoListThemDeleteOne() throws Exception {
		HomeFragmentActivity home = launch();
		String[] names = {hotName(home, 0), hotName(home, 1)};
		for (int i = 0; i < 2; i++) {
			playHot(home, i);
			home.findViewById(R.id.min_player_fav).performClick();
			assertEquals(home.getString(R.string.collect_suc), ShadowToast.getTextOfLatestToast());
		}
		run(100);
		int collects = 0;
		// Each favourite tap sends one request whose m parameter is collect, so two taps must give
		// exactly 2.
		for (Map<String, String> r : ContentServer.requests()) {
			if ("collect".equals(r.get("m"))) {
				collects++;
			}
		}
		assertEquals(2, collects);

		CircleView turnplate = find(home.findViewById(R.id.ac_base_con), CircleView.class);
		// A tap at the turnplate's centre opens the favourites fragment in ac_base_con, which the
		// next lines fetch.
		tap(turnplate, turnplate.getWidth() / 2f, turnplate.getHeight() / 2f);
		View fav = home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con).getView();
		ListView list = (ListView) fav.findViewById(R.id.normal_listview);
		waitFor(() -> rows(list) == 2);
		// The newest favourite comes first: the second station played is in row 0.
		assertEquals(names[1], name(list, 0));
		assertEquals(names[0], name(list, 1));

		View menu = fav.findViewById(R.id.title_menu);
		// Menu taps before and after the item click bracket the deletion of row 0. The list and
		// cacheInfo must then both hold only the first station.
		menu.performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		menu.performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(names[0], name(list, 0));
		List<RadioInfo> left = BaseData.cacheInfo.FavList();
		assertEquals(1, left.size());
		assertEquals(names[0], left.get(0).getRadioData().getN());
	}

	@Test
	public void favouritesListEndsWithOneBlankRow() throws Exception {
		HomeFragmentActivity home = launch();
		RadioInfo info = new RadioInfo();
		info.setRadioData(new RadioData());
		info.getRadioData().setI(101);
		info.getRadioData().setN("北京新闻广播");
		BaseData.cacheInfo.fav(info);
		CircleView turnplate = find(home.findViewById(R.id.ac_base_con), CircleView.class);
		tap(turnplate, turnplate.getWidth() / 2f, turnplate.getHeight() / 2f);
		ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con).getView()
				.findViewById(R.id.normal_listview);
		waitFor(() -> rows(list) == 1);
		// One favourite plus the blank footer row gives a count of 2.
		assertEquals(2, list.getCount());
	}

	@Test
	public void scrolledListsArrowPlaysAndDeleteRemovesItsOwnRow() throws Exception {
		// a finger's use puts the window in touch mode, where a list keeps no selection
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeFragmentActivity home = launch();
		// Stations 101 to 113 make 13 favourites, so the list must be scrolled to reach its last
		// row. Names and stream URLs come from the catalogue.
		for (int id = 101; id <= 113; id++) {
			FMRadio radio = BaseData.fmData.getFMRadioById(id + "");
			RadioInfo info = new RadioInfo();
			info.setRadioData(new RadioData());
			info.getRadioData().setI(id);
			info.getRadioData().setN(radio.getFmName());
			info.setList(radio.getFmUrls());
			BaseData.cacheInfo.fav(info);
		}
		CircleView turnplate = find(home.findViewById(R.id.ac_base_con), CircleView.class);
		tap(turnplate, turnplate.getWidth() / 2f, turnplate.getHeight() / 2f);
		View fav = home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con).getView();
		ListView list = (ListView) fav.findViewById(R.id.normal_listview);
		waitFor(() -> rows(list) == 13);
		View last = row(scrolledToEnd(list), 12);
		String name = ((TextView) last.findViewById(R.id.nl_name)).getText().toString();
		// Outside the menu mode, the row's no_flag view plays that station; the wait checks that
		// jmTable becomes the station named on that row.
		last.findViewById(R.id.no_flag).performClick();
		waitFor(() -> FmApp.jmTable != null && name.equals(FmApp.jmTable.getName()));

		fav.findViewById(R.id.title_menu).performClick();
		run(100);
		// After the menu tap the same view deletes. The row before last is used, so the check
		// shows that the tapped row is the one removed.
		View far = row(scrolledToEnd(list), 11);
		String gone = ((TextView) far.findViewById(R.id.nl_name)).getText().toString();
		far.findViewById(R.id.no_flag).performClick();
		waitFor(() -> rows(list) == 12);
		for (RadioInfo info : BaseData.cacheInfo.FavList()) {
			assertNotEquals(gone, info.getRadioData().getN());
		}
	}

	@Test
	public void historyListsPlaysAndSwipesAway() throws Exception {
		HomeFragmentActivity home = launch();
		String[] names = {hotName(home, 0), hotName(home, 1), hotName(home, 2)};
		playHot(home, 0);
		// the big player that the app opens for it starts FmService
		ActivityController<FMPlayerActivity> player = Robolectric.buildActivity(FMPlayerActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		startServices();
		run(100);
		// The player is destroyed before the next two plays, which then start from the home screen
		// alone.
		player.pause().stop().destroy();
		playHot(home, 1);
		playHot(home, 2);
		run(100);

		home.findViewById(R.id.min_player_history).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.da_listview);
		waitFor(() -> list.getChildCount() == 3);
		// History is newest first: the third play is in row 0 and the first play in row 2.
		assertEquals(names[2], name(list, 0));
		assertEquals(names[1], name(list, 1));
		assertEquals(names[0], name(list, 2));

		View row = list.getChildAt(2);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// a finger drawn across the oldest row
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
		// The swipe removes the oldest row both from the dialog's list and from cacheInfo's
		// history, leaving 2.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(names[1], name(list, 1));
		assertEquals(2, BaseData.cacheInfo.getHistoryData().size());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Waits for all three together: the dialog closed, jmTable switched to the tapped station,
		// and MiniPlayer.playState at 2.
		waitFor(() -> !dialog.isShowing() && names[1].equals(FmApp.jmTable.getName()) && MiniPlayer.playState == 2);
		assertEquals(names[1], ((TextView) home.findViewById(R.id.mini_player_title)).getText().toString());
		// The station's id sits in the /live/<id>/ part of its stream URL, as in the catalogue's
		// URLs.
		assertTrue(FmApp.currentUrl.contains("/live/" + FmApp.jmTable.getId() + "/"));
		// Playing from history moves that station back to the front of the history.
		assertEquals(names[1], BaseData.cacheInfo.getHistoryData().get(0).getRadioData().getN());
	}

	@Test
	public void restartPreparesLastStation() throws Exception {
		HomeFragmentActivity home = launch();
		String last = hotName(home, 3);
		playHot(home, 3);
		run(100);
		// Clears the statics as a new process would, while what the app stored stays, so the
		// second launch must restore the last station from it.
		freshProcess();

		HomeFragmentActivity restarted = launch();
		waitFor(() -> FmApp.jmTable != null && FmApp.jmTable.getCurrentJmInfo() != null);
		startServices();
		run(100);
		assertEquals(last, FmApp.currentRadio.getN());
		assertEquals(last, FmApp.jmTable.getName());
		assertTrue(FmApp.currentUrl.contains("/live/" + FmApp.jmTable.getId() + "/"));
		assertEquals(last, ((TextView) restarted.findViewById(R.id.mini_player_title)).getText().toString());
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.mini_player).getVisibility());
		// The station is prepared but not playing (state 0) until the mini player's play button is
		// tapped, after which the state reaches 2.
		assertEquals(0, MiniPlayer.playState);
		restarted.findViewById(R.id.min_player_play).performClick();
		waitFor(() -> MiniPlayer.playState == 2);
	}

	@Test
	public void historyKeepsFiveNewestOnce() {
		// Opened directly, without an activity; this sets BaseData.cacheInfo, which the loop below
		// relies on.
		CacheInfo.newCacheUserInfo(RuntimeEnvironment.getApplication()).open();
		// Eight saves of seven stations, with 102 saved twice. Only the five newest are kept, and
		// the repeat moves 102 to the front instead of adding a second entry: 102, 107, 106, 105,
		// 104.
		for (long id : new long[] {101, 102, 103, 104, 105, 106, 107, 102}) {
			RadioData data = new RadioData();
			data.setI(id);
			data.setN("s" + id);
			RadioInfo info = new RadioInfo();
			info.setRadioData(data);
			info.setList(new ArrayList<UrlData>());
			BaseData.cacheInfo.saveHistory(info);
		}
		List<String> names = new ArrayList<String>();
		for (RadioInfo info : BaseData.cacheInfo.getHistoryData()) {
			names.add(info.getRadioData().getN());
		}
		assertEquals(Arrays.asList("s102", "s107", "s106", "s105", "s104"), names);
	}
}
