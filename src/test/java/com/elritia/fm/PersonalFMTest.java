/*
 * Drives the personal-stream screen end to end under Robolectric. Each UI test opens it from the
 * home screen's settings and imports "name,url" lines through the bulk-import box. It then checks
 * the list rows, playback through the mini player, and deletion in edit mode against the cached
 * list in BaseData.cacheInfo. Process reset before each test and turnplate shutdown after it come
 * from a FavouritesTest instance, so every test starts from the state that class builds.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.run;
import static com.elritia.fm.AppStart.startServices;
import static com.elritia.fm.AppStart.tap;
import static com.elritia.fm.AppStart.waitFor;
import static com.elritia.fm.FavouritesTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.br.data.PersonalFMData;
import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import catalog.Catalog;

/** Personal streams: Settings → PersonalFMActivity, import, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFMTest {

	/**
	 * Used only for its set-up and tear-down, so this class shares FavouritesTest's reset rather
	 * than keeping its own copy.
	 */
	final FavouritesTest app = new FavouritesTest();

	@Before
	public void freshProcess() {
		app.freshProcess();
	}

	@After
	public void stopTurnplates() {
		app.stopTurnplates();
	}

	/** Home screen → Settings (menu button) → "personal FM" row. */
	static PersonalFMActivity open() throws Exception {
		HomeFragmentActivity home = launch();
		// Taps a point inside the menu button, then lets pending work run so the settings screen
		// exists before its personal FM row is tapped.
		tap(home.findViewById(R.id.title_menu), 5, 5);
		run(100);
		tap(home.findViewById(R.id.acs_personal), 5, 5);
		// The row's tap is only recorded as a started activity, so the test builds
		// PersonalFMActivity from that intent and takes it through create, start and resume
		// itself.
		return Robolectric.buildActivity(PersonalFMActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static void importText(PersonalFMActivity personal, String text) throws InterruptedException {
		// The add button shows the import box; text is then set and bulk import pressed, so the
		// box must be shown first.
		personal.findViewById(R.id.title_add).performClick();
		((EditText) personal.findViewById(R.id.personal_fm)).setText(text);
		personal.findViewById(R.id.bulk_import).performClick();
		run(100);
	}

	static String name(ListView list, int row) {
		// getChildAt counts only laid-out rows, so row must be one on screen, which holds for the
		// few rows these tests import.
		return ((TextView) list.getChildAt(row).findViewById(R.id.fm_name)).getText().toString();
	}

	@Test
	public void importPlayAndDeleteStreams() throws Exception {
		PersonalFMActivity personal = open();
		// Catalog.stream gives the live URL for a station id at a rate, here 64.
		String jazz = Catalog.stream("110", 64), news = Catalog.stream("111", 64);
		// The first line ends with a comma before the newline and the last has none; both forms
		// are expected to import.
		importText(personal, "Jazz," + jazz + ",\nNews," + news);
		ListView list = (ListView) personal.findViewById(R.id.personal_fm_list);
		// Rows appear after the import's background work, so the count is polled rather than read
		// at once.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Jazz", name(list, 0));
		assertEquals("News", name(list, 1));

		// Tapping row 1 plays "News"; the services that tap asks for are only recorded, so
		// startServices creates them before playback can reach state 2.
		list.performItemClick(list.getChildAt(1), 1, 1);
		run(100, 600);
		startServices();
		waitFor(() -> MiniPlayer.playState == 2);
		assertTrue(FmApp.isPersonal);
		assertEquals(news, FmApp.currentUrl);
		assertEquals("News", ((TextView) personal.findViewById(R.id.mini_player_title)).getText().toString());
		// A personal stream has no big player: tapping the mini player's big view only shows the
		// can_not_into_bigplayer toast.
		personal.findViewById(R.id.mini_player_bigview).performClick();
		assertEquals(personal.getString(R.string.can_not_into_bigplayer), ShadowToast.getTextOfLatestToast());

		// In edit mode a row tap checks the row instead of playing it, so deleting "Jazz" leaves
		// "News" playing and one entry in the cache.
		personal.findViewById(R.id.title_edit).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		run(100, 100);
		personal.findViewById(R.id.personal_fm_delete).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("News", name(list, 0));
		assertEquals(1, BaseData.cacheInfo.getPersonalFM().size());
		assertEquals(2, MiniPlayer.playState);

		// "check all" and delete takes the playing stream too, and stops it
		personal.findViewById(R.id.personal_fm_check_all).performClick();
		personal.findViewById(R.id.personal_fm_delete).performClick();
		// Row removal and the player stop can land on different turns, so both are polled
		// together.
		waitFor(() -> list.getChildCount() == 0 && MiniPlayer.playState == 0);
		assertEquals(0, BaseData.cacheInfo.getPersonalFM().size());
	}

	/** The drawable that the row's check button shows. */
	static int icon(ListView list, int row) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
		// it with R.drawable ids.
		return shadowOf(((ImageButton) list.getChildAt(row).findViewById(R.id.check)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void uncheckingOneRowAfterCheckAllDeletesTheOthers() throws Exception {
		PersonalFMActivity personal = open();
		importText(personal, "Jazz," + Catalog.stream("110", 64) + ",\nNews," + Catalog.stream("111", 64) + ",\nTalk,"
				+ Catalog.stream("112", 64));
		ListView list = (ListView) personal.findViewById(R.id.personal_fm_list);
		waitFor(() -> list.getChildCount() == 3);
		personal.findViewById(R.id.title_edit).performClick();
		personal.findViewById(R.id.personal_fm_check_all).performClick();
		// After "check all", tapping row 1 unchecks "News" only, so delete removes "Jazz" and
		// "Talk" and leaves "News" alone.
		list.performItemClick(list.getChildAt(1), 1, 1);
		run(100, 100);
		assertEquals(R.drawable.circle_no_check, icon(list, 1));
		personal.findViewById(R.id.personal_fm_delete).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("News", name(list, 0));
	}

	/** After "check all" and delete, the edit button ends editing, and the next edit starts with no row checked. */
	@Test
	public void editingAgainAfterCheckAllAndDeleteStartsUnchecked() throws Exception {
		PersonalFMActivity personal = open();
		importText(personal, "Jazz," + Catalog.stream("110", 64) + ",\nNews," + Catalog.stream("111", 64));
		ListView list = (ListView) personal.findViewById(R.id.personal_fm_list);
		waitFor(() -> list.getChildCount() == 2);
		personal.findViewById(R.id.title_edit).performClick();
		personal.findViewById(R.id.personal_fm_check_all).performClick();
		personal.findViewById(R.id.personal_fm_delete).performClick();
		waitFor(() -> list.getChildCount() == 0);
		// This second tap leaves edit mode; the import below then fills the emptied list anew.
		personal.findViewById(R.id.title_edit).performClick();
		run(100, 100);
		importText(personal, "Talk," + Catalog.stream("112", 64) + ",\nSport," + Catalog.stream("113", 64));
		waitFor(() -> list.getChildCount() == 2);
		// Outside edit mode a row shows the arrow, not a check circle.
		assertEquals(R.drawable.btn_line_arrow, icon(list, 0));

		personal.findViewById(R.id.title_edit).performClick();
		run(100, 100);
		// Editing again must start with every row unchecked, so only the tapped "Talk" is deleted
		// and "Sport" stays.
		assertEquals(R.drawable.circle_no_check, icon(list, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		run(100, 100);
		personal.findViewById(R.id.personal_fm_delete).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("Sport", name(list, 0));
	}

	@Test
	public void deletingAListAsANewProcessFirstCallRemovesJustThoseStreams() {
		PersonalFMData jazz = new PersonalFMData(), news = new PersonalFMData();
		jazz.setName("Jazz");
		jazz.setUrllist(Catalog.stream("110", 64));
		news.setName("News");
		news.setUrllist(Catalog.stream("111", 64));
		// Saves two streams through one CacheInfo, then clears BaseData.cacheInfo so the next
		// newCacheUserInfo call acts as the first in a new process.
		CacheInfo.newCacheUserInfo(RuntimeEnvironment.getApplication()).savePersonalFM(Arrays.asList(jazz, news));
		BaseData.cacheInfo = null;
		// That first call must load the saved list before removing, so only "Jazz" goes; the
		// asserts read BaseData.cacheInfo, which this call is expected to have set again.
		CacheInfo.newCacheUserInfo(RuntimeEnvironment.getApplication()).delPersonalFM(Arrays.asList(jazz));
		assertEquals(1, BaseData.cacheInfo.getPersonalFM().size());
		assertEquals("News", BaseData.cacheInfo.getPersonalFM().get(0).getName());
	}

	@Test
	public void importRejectsLineWithoutPairs() throws Exception {
		PersonalFMActivity personal = open();
		// A third field "News" with no URL after it makes the text invalid: the custom_fm_error
		// toast shows and nothing is saved.
		importText(personal, "Jazz," + Catalog.stream("110", 64) + ",News");
		assertEquals(personal.getString(R.string.custom_fm_error), ShadowToast.getTextOfLatestToast());
		((EditText) personal.findViewById(R.id.personal_fm)).setText("Jazz");
		personal.findViewById(R.id.bulk_import).performClick();
		// A line with a name only gives the custom_fm_tips toast instead, and the import box stays
		// shown.
		assertEquals(personal.getString(R.string.custom_fm_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(0, BaseData.cacheInfo.getPersonalFM().size());
		assertTrue(personal.findViewById(R.id.bulk_import).isShown());
	}
}
