/*
 * Tests browsing as a user reaches it, all under Robolectric with ContentServer answering: the
 * turnplate's categories, the domestic and tag lists, keyword and cloud-tag search, and related
 * stations. freshProcess resets the app's statics before each test; a test then reaches the home
 * screen through AppStart.home, or AppStart.launch when FmService must really run. From there it
 * taps through screens and checks row names, FmApp.jmTable, started intents and the server's
 * request log. The helpers poll with waitFor, read private view fields by reflection, and build
 * rows straight from adapters, so rows off screen count too.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.find;
import static com.elritia.fm.AppStart.row;
import static com.elritia.fm.AppStart.run;
import static com.elritia.fm.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.view.CircleView;
import com.elritia.fm.view.MorePopWindow;
import com.elritia.fm.view.RecommendView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import catalog.Catalog;
import server.ContentServer;

/** Browsing categories and tags, search and related stations, each from where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void freshProcess() {
		ContentServer.start();
		// These statics outlive a test, so they are set back to what a new process starts with;
		// otherwise one test's cache, player state, current station or open activities would carry
		// into the next.
		BaseData.cacheInfo = null;
		BaseData.fmData = null;
		FmService.isRun = false;
		MiniPlayer.playState = 0;
		FmApp.jmTable = null;
		FmApp.activities.clear();
		// Each test gets a new pool of 10 threads for the app's background work.
		FmApp.executorService = Executors.newFixedThreadPool(10);
	}

	/** The turnplates' turning loops run until stopped; stop them so they don't hold the pool's threads. */
	@After
	public void stopTurnplates() {
		AppStart.stopTurnplates();
	}

	@Test
	public void categoryShowsItsStationsAndARowPlays() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Entry 0 is the turnplate's first circle; tapping it puts that category's station list in
		// ac_base_nor.
		tapPoint(find(home.getWindow().getDecorView(), CircleView.class), 0);
		ListView list = list(home, R.id.ac_base_nor, R.id.normal_listview);
		assertEquals(Arrays.asList("网络音乐台", "网络文学台", "网络娱乐台"), names(list));
		// Row 1 is the second station. Clicking it opens the player full size (isMin false) and
		// makes that row the current station, id 108.
		click(list, 1);
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(FMPlayerActivity.class.getName(), player.getComponent().getClassName());
		// The default is true, so this passes only if the extra was actually set to false.
		assertFalse(player.getBooleanExtra("isMin", true));
		assertEquals("108", FmApp.jmTable.getId());
	}

	/** The turnplate stands still while the home screen is paused, and turns again when it resumes. */
	@Test
	public void turnplateStopsWhilePaused() throws Exception {
		ActivityController<HomeFragmentActivity> c = AppStart.home(new Intent());
		// points is a private array; its first point's angle changes on every step of the turning
		// loop.
		Object point = ((Object[]) field(find(c.get().getWindow().getDecorView(), CircleView.class), "points"))[0];
		c.pause();
		// The first 100 ms lets the pause take hold before the angle is sampled. An unchanged
		// angle 300 ms later means the loop has halted.
		run(100);
		Object angle = field(point, "angle");
		run(300);
		assertEquals(angle, field(point, "angle"));
		c.resume();
		run(300);
		assertNotEquals(angle, field(point, "angle"));
	}

	@Test
	public void vipRowOffersShareToUnlock() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Station 108 is marked VIP before the list is built, so its row shows the vip badge.
		BaseData.cacheInfo.saveVip(Arrays.asList("108"));
		tapPoint(find(home.getWindow().getDecorView(), CircleView.class), 0);
		ListView list = list(home, R.id.ac_base_nor, R.id.normal_listview);
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.vip).getVisibility());
		click(list, 1);
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.need_vip_tips), shadowOf(tip).getMessage().toString());
		// The negative button on the VIP tip shares the station; sharing records BaseData.VIPId
		// and leaves no station playing.
		tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("网络文学台"));
		assertEquals(108L, BaseData.VIPId);
		assertNull(FmApp.jmTable);
	}

	@Test
	public void domesticListShowsItsTypesAndATypeItsStations() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Entry 6 opens the domestic list of region types. Clicking type row 1 replaces the list
		// with that region's stations.
		tapPoint(find(home.getWindow().getDecorView(), CircleView.class), 6);
		ListView types = list(home, R.id.ac_base_nor, R.id.normal_listview);
		assertEquals(Arrays.asList("北京", "上海"), names(types));
		click(types, 1);
		ListView stations = list(home, R.id.ac_base_nor, R.id.normal_listview);
		assertEquals(Arrays.asList("上海经济广播", "上海故事广播", "上海体育广播"), names(stations));
	}

	@Test
	public void keywordThatMatchesShowsTheMatchingStations() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// onEditorAction with IME_ACTION_SEARCH sends the search as the keyboard's search key
		// would.
		search(home, "北京").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = list(home, R.id.ac_search_con, R.id.fr_search_listview);
		assertEquals(Arrays.asList("北京新闻广播", "北京音乐广播", "北京交通广播"), names(list));
	}

	@Test
	public void arrowOfAFoundStationPlaysIt() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		search(home, "北京").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = list(home, R.id.ac_search_con, R.id.fr_search_listview);
		// This taps the row's no_flag arrow and does not click the row, yet the found station 102
		// still becomes current.
		tap(row(list, 1).findViewById(R.id.no_flag));
		assertEquals("102", FmApp.jmTable.getId());
	}

	@Test
	public void keywordThatMatchesNothingShowsSuggestionsAndATappedOnePlays() throws Exception {
		// Every data source reports a 600000 ms duration and prepares after 300 ms, so the player
		// can finish preparing and MiniPlayer.playState can reach 2.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 300));
		// the services the app starts are created as it asks for them; none runs yet
		HomeFragmentActivity home = AppStart.launch(new Intent()).get();
		search(home, "zzz").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The fourth suggestion only exists once the search for a keyword with no matches has come
		// back.
		waitFor(() -> view(home, R.id.ac_search_con, R.id.no_tv_4));
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] {R.id.no_tv_1, R.id.no_tv_2, R.id.no_tv_3, R.id.no_tv_4}) {
			shown.add(((TextView) view(home, R.id.ac_search_con, id)).getText().toString());
		}
		assertEquals(Arrays.asList("北京新闻广播", "上海经济广播", "网络音乐台", "纽约爵士电台"), shown);
		// No station has been played yet, so FmService is not running before the tap.
		assertFalse(FmService.isRun);
		tap(view(home, R.id.ac_search_con, R.id.no_iv_1));
		// playState 2 is reached only after the start is handed to a built FmService and its
		// player has prepared.
		waitFor(() -> MiniPlayer.playState == 2);
		assertEquals("101", FmApp.jmTable.getId());
		// The URL is the message, so a failure shows what was played.
		assertTrue(FmApp.currentUrl, FmApp.currentUrl.startsWith(Catalog.HOST + "/live/101/"));
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// This opens the search screen with an empty key; the count of search requests is taken
		// before the tap.
		search(home, "");
		int asked = searches();
		// The search button inside the search screen's fragment must refuse the empty key with a
		// toast and send no search request.
		tap(view(home, R.id.ac_base_con, R.id.title_search));
		assertEquals(home.getString(R.string.please_input_key), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, searches());
	}

	@Test
	public void cloudTagListsItsStations() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		search(home, "");
		// cloudTag waits until the tag has text, meaning the tags have arrived.
		TextView tag = cloudTag(home, R.id.tv_1);
		assertEquals("新闻", tag.getText().toString());
		tap(tag);
		ListView list = list(home, R.id.ac_search_con, R.id.fr_search_listview);
		assertEquals(Arrays.asList("北京新闻广播", "北京交通广播", "上海经济广播", "纽约新闻电台"), names(list));
		// Row 1 of the tag's stations is station 103, which becomes current.
		click(list, 1);
		assertEquals("103", FmApp.jmTable.getId());
	}

	@Test
	public void cloudTagAfterResultsListsItsStations() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		EditText key = search(home, "体育");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Each later list replaces the one before: tag after keyword, tag after tag, and keyword
		// after tag must each show only their own stations.
		assertEquals(Arrays.asList("上海体育广播", "伦敦体育电台"), names(list(home, R.id.ac_search_con, R.id.fr_search_listview)));
		// a tag after a keyword's results, a tag after a tag, a keyword after a tag
		TextView traffic = cloudTag(home, R.id.tv_3);
		assertEquals("交通", traffic.getText().toString());
		tap(traffic);
		assertEquals(Arrays.asList("北京交通广播", "伦敦体育电台"), names(list(home, R.id.ac_search_con, R.id.fr_search_listview)));
		TextView sport = cloudTag(home, R.id.tv_7);
		assertEquals("体育", sport.getText().toString());
		tap(sport);
		assertEquals(Arrays.asList("上海体育广播", "伦敦体育电台"), names(list(home, R.id.ac_search_con, R.id.fr_search_listview)));
		key.setText("上海");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("上海经济广播", "上海故事广播", "上海体育广播"), names(list(home, R.id.ac_search_con, R.id.fr_search_listview)));
	}

	/** A keyword's results left from a search screen closed before are not the rows of a tag tapped in the next one. */
	@Test
	public void tagInASearchOpenedAgainOffersAndPlaysItsOwnStations() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Station 101 is marked VIP so that clicking it brings up the share tip.
		BaseData.cacheInfo.saveVip(Arrays.asList("101"));
		search(home, "北京").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list(home, R.id.ac_search_con, R.id.fr_search_listview);
		// Back closes the first search screen; the run lets that fragment change finish before
		// search is opened again.
		home.onBackPressed();
		run(100);
		search(home, "");
		tap(cloudTag(home, R.id.tv_1));
		ListView list = list(home, R.id.ac_search_con, R.id.fr_search_listview);
		assertEquals(Arrays.asList("北京新闻广播", "北京交通广播", "上海经济广播", "纽约新闻电台"), names(list));
		// Row 0 must be the tag's first station, not the first result of the earlier keyword, as
		// the shared text and VIPId then show.
		click(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("北京新闻广播"));
		assertEquals(101L, BaseData.VIPId);
	}

	/** Back before the keyword's results came. */
	@Test
	public void searchLeftBeforeItsResultsCame() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		search(home, "北京").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Back comes at once, before the results. The 500 ms run lets them arrive late; home.list
		// must still hold a single entry afterwards.
		home.onBackPressed();
		run(500);
		assertEquals(1, home.list.size());
	}

	/** The home screen goes (the app is left) before the search screen's tags came. */
	@Test
	public void searchGoneBeforeItsTagsCame() throws Exception {
		ActivityController<HomeFragmentActivity> c = AppStart.home(new Intent());
		AppStart.tap(c.get().findViewById(R.id.title_search));
		// The activity is destroyed before the tag request is answered; the test passes if nothing
		// throws when the tags arrive.
		c.pause().stop().destroy();
		// the tags come to a search screen no longer attached
		run(500);
	}

	@Test
	public void tagPagesLoadOneMorePage() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Building a MorePopWindow shows the menu as a popup; its second item opens the tag list.
		new MorePopWindow(home, home.findViewById(R.id.fr_home_title), home.findViewById(R.id.title_menu));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pm_item_2));
		ListView list = list(home, R.id.ac_base_nor, R.id.normal_listview);
		assertEquals(Arrays.asList("新闻", "音乐", "交通", "经济"), names(list));
		// With four tags on the page, position 4 is the load-more row. The next page brings the
		// list to 8, and position 8 is then load-more again, answered with the no_more_data toast.
		click(list, 4);
		waitFor(() -> names(list).size() == 8 ? list : null);
		assertEquals(Arrays.asList("新闻", "音乐", "交通", "经济", "文学", "娱乐", "体育", "网络台"), names(list));
		click(list, 8);
		assertEquals(home.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadMoreTappedTwiceLoadsThePageOnce() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		new MorePopWindow(home, home.findViewById(R.id.fr_home_title), home.findViewById(R.id.title_menu));
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pm_item_2));
		ListView list = list(home, R.id.ac_base_nor, R.id.normal_listview);
		// Both clicks come before any looper time passes, so the second one arrives while the
		// first page is still loading. After an extra 500 ms the list must hold 8 names, not 12.
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 4, 4);
		waitFor(() -> names(list).size() >= 8 ? list : null);
		run(500);
		assertEquals(Arrays.asList("新闻", "音乐", "交通", "经济", "文学", "娱乐", "体育", "网络台"), names(list));
	}

	@Test
	public void relatedStationsShowForThePlayingOne() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		tapPoint(find(home.getWindow().getDecorView(), CircleView.class), 0);
		click(list(home, R.id.ac_base_nor, R.id.normal_listview), 0);
		FMPlayerActivity player = Robolectric.buildActivity(FMPlayerActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		player.findViewById(R.id.acf_recommend).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		// The player's related button opens RecommendActivity for the playing station, 107, the
		// first row of category 0.
		assertEquals("107", next.getStringExtra("id"));
		RecommendActivity related = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
		RecommendView plate = waitFor(() -> find(related.getWindow().getDecorView(), RecommendView.class));
		AppStart.turnplates.add(plate);
		List<String> labels = new ArrayList<String>();
		// The plate's private list holds its entries, and each entry's private text is its label.
		for (Object t : (List<?>) field(plate, "list")) {
			labels.add((String) field(t, "text"));
		}
		assertEquals(Arrays.asList("北京音乐广播", "网络文学台", "网络娱乐台", "纽约爵士电台"), labels);
		// a circle with no station does nothing; a labelled one plays its station
		tapPoint(plate, 4);
		assertEquals("107", FmApp.jmTable.getId());
		tapPoint(plate, 3);
		assertEquals("110", FmApp.jmTable.getId());
	}

	@Test
	public void relatedPageWithNoStationsAsksOnceAsLayoutGoesOn() throws Exception {
		AppStart.launcher(new Intent());
		// Station 999 has no related stations. Three layout passes, each followed by 300 ms, must
		// still send exactly one relatedRadio request for it.
		RecommendActivity related = Robolectric.buildActivity(RecommendActivity.class, new Intent().putExtra("id", "999")).setup().get();
		for (int i = 0; i < 3; i++) {
			related.findViewById(R.id.ac_home_center).requestLayout();
			run(300);
		}
		int asked = 0;
		// The count is taken over a copy of the server's request log.
		for (Map<String, String> r : new ArrayList<Map<String, String>>(ContentServer.requests())) {
			asked += "relatedRadio".equals(r.get("m")) && "999".equals(r.get("rId")) ? 1 : 0;
		}
		assertEquals(1, asked);
	}

	@Test
	public void relatedPageBarShowsStoppedAfterAStop() throws Exception {
		AppStart.launcher(new Intent());
		RecommendActivity related = Robolectric.buildActivity(RecommendActivity.class, new Intent().putExtra("id", "107")).setup().get();
		RecommendView plate = waitFor(() -> find(related.getWindow().getDecorView(), RecommendView.class));
		AppStart.turnplates.add(plate);
		tapPoint(plate, 0);
		ImageButton play = (ImageButton) related.findViewById(R.id.min_player_play);
		// Tapping entry 0 starts playback; the wait ends when the bar's button shows btn_pause.
		waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.btn_pause);
		// The stop broadcast must turn the bar's button back to btn_play.
		related.sendBroadcast(new Intent("com.elritia.fm.stop"));
		run(100);
		assertEquals(R.drawable.btn_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchActivityTakesATouchWithNoViewFocused() throws Exception {
		AppStart.launcher(new Intent());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertNull(search.getCurrentFocus());
		// With no view focused, a touch must be passed on (false) and not throw.
		assertFalse(search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void turnplatesDraggedOverTheirCentreStillTurnAndTap() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		CircleView circle = find(home.getWindow().getDecorView(), CircleView.class);
		// After a drag across its centre, the circle must still answer a tap with its category
		// list.
		dragOverCentre(circle);
		tapPoint(circle, 0);
		assertEquals(Arrays.asList("网络音乐台", "网络文学台", "网络娱乐台"), names(list(home, R.id.ac_base_nor, R.id.normal_listview)));
		RecommendActivity related = Robolectric.buildActivity(RecommendActivity.class, new Intent().putExtra("id", "107")).setup().get();
		RecommendView plate = waitFor(() -> find(related.getWindow().getDecorView(), RecommendView.class));
		AppStart.turnplates.add(plate);
		dragOverCentre(plate);
		// The same holds for the related-stations plate; index 3 plays station 110.
		tapPoint(plate, 3);
		assertEquals("110", FmApp.jmTable.getId());
	}

	@Test
	public void searchActivitySearchesAsItsCodeDoes() throws Exception {
		AppStart.launcher(new Intent());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.search_key);
		key.setText("上海");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// SearchActivity is a FragmentActivity, so the same helpers find its result list.
		ListView list = list(search, R.id.ac_search_con, R.id.fr_search_listview);
		assertEquals(Arrays.asList("上海经济广播", "上海故事广播", "上海体育广播"), names(list));
	}

	@Test
	public void searchActivityShowsEachSearchsResults() throws Exception {
		AppStart.launcher(new Intent());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText key = (EditText) search.findViewById(R.id.search_key);
		key.setText("上海");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		list(search, R.id.ac_search_con, R.id.fr_search_listview);
		key.setText("北京");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait is on the new keyword's results, since the previous list may still be on
		// screen.
		waitFor(() -> names(list(search, R.id.ac_search_con, R.id.fr_search_listview)).contains("北京新闻广播"));
		assertEquals(Arrays.asList("北京新闻广播", "北京音乐广播", "北京交通广播"), names(list(search, R.id.ac_search_con, R.id.fr_search_listview)));
	}

	@Test
	public void tagListActivityShowsTheFirstTagPage() throws Exception {
		AppStart.launcher(new Intent());
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView list = (ListView) tags.findViewById(R.id.ac_tag_listview);
		// Rows come from a request, so the test waits until the adapter has rows.
		waitFor(() -> names(list).size() > 0 ? list : null);
		assertEquals(Arrays.asList("新闻", "音乐", "交通", "经济"), names(list));
	}

	// ---- helpers ----

	/** Opens search with the home screen's search button and types the keyword. */
	static EditText search(HomeFragmentActivity home, String keyword) throws Exception {
		tap(home.findViewById(R.id.title_search));
		// After the tap, the search screen's fragment is the one in ac_base_con, and search_key is
		// inside its view.
		EditText key = waitFor(() -> (EditText) view(home, R.id.ac_base_con, R.id.search_key));
		key.setText(keyword);
		return key;
	}

	/** The search screen's cloud tag with the id, once the tags came. */
	static TextView cloudTag(HomeFragmentActivity home, int id) throws Exception {
		return waitFor(() -> {
			TextView t = (TextView) view(home, R.id.ac_base_con, id);
			// A tag's text stays empty until the tags come, so the wait returns null until then.
			return t.getText().length() > 0 ? t : null;
		});
	}

	static int searches() {
		int n = 0;
		// Counts the search requests ContentServer has received, taken over a copy of its log.
		for (Map<String, String> r : new ArrayList<Map<String, String>>(ContentServer.requests())) {
			n += "search".equals(r.get("m")) ? 1 : 0;
		}
		return n;
	}

	/** The view with the id in the top fragment of the container. */
	static View view(FragmentActivity home, int container, int id) {
		Fragment f = home.getSupportFragmentManager().findFragmentById(container);
		// Null when the container has no fragment or its view is not made yet, so waitFor keeps
		// polling.
		return f == null || f.getView() == null ? null : f.getView().findViewById(id);
	}

	/** The list of the top fragment in the container, once it shows rows. */
	static ListView list(FragmentActivity home, int container, int id) throws Exception {
		return waitFor(() -> {
			ListView l = (ListView) view(home, container, id);
			// The list counts as shown only once it has named rows.
			return l != null && names(l).size() > 0 ? l : null;
		});
	}

	/** The station or tag names of the list's rows, as its adapter makes them. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// getView with a null convertView builds a fresh view for every position, including rows
		// off screen. Rows without nl_name, such as load-more, are left out: a tag page of 4 tags
		// plus load-more has an adapter count of 5 but gives 4 names.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nl_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** Scrolls the row into view and taps it. */
	static void click(ListView list, int position) throws Exception {
		// Selecting the position brings its row into the visible children; the run lets layout
		// happen so row() can find the view.
		list.setSelection(position);
		run(100);
		list.performItemClick(row(list, position), position,
				list.getItemIdAtPosition(position));
		run(100);
	}

	static void tap(View v) throws Exception {
		// Taps the view's centre, then lets the looper run what the tap posted.
		AppStart.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
		run(100);
	}

	/** A finger put down on the turnplate's ring, moved onto its centre and lifted on the far side. */
	static void dragOverCentre(View plate) throws Exception {
		// mPointX and mPointY are the plate's centre. The finger goes down 100 px to the right,
		// moves 10 px down, moves onto the centre, and is lifted 100 px to the left; all four
		// events share one time.
		int x = (Integer) field(plate, "mPointX"), y = (Integer) field(plate, "mPointY");
		long t = SystemClock.uptimeMillis();
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 100, y, 0));
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 100, y + 10, 0));
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 100, y, 0));
		run(100);
	}

	/** Taps the turnplate's circle for the entry at index flag. */
	static void tapPoint(View plate, int flag) throws Exception {
		// Each private point holds its circle's centre as Float x and y in the plate's
		// coordinates; index flag picks the entry.
		Object p = ((Object[]) field(plate, "points"))[flag];
		AppStart.tap(plate, (Float) field(p, "x"), (Float) field(p, "y"));
		run(100);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by the object's own class, not inherited
		// ones; a missing name throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

}
