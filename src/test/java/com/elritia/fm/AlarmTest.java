/*
 * Exercises alarms and program bookings end to end. launch drives the real launcher into the home
 * screen and waits until the station catalogue is installed. Helpers then walk the UI, from the
 * clock list and add screen through the station and repeat pickers and the time dialog, to save an
 * alarm or book a show. Scheduling is checked through ShadowAlarmManager, where each alarm is
 * matched by its PendingIntent request code, which equals the row's index. Firing sends that
 * PendingIntent, and tests then look at which activity started, which notification appeared and
 * which MediaPlayer plays. The app's own threads run for real, so idle interleaves real sleeps
 * with main-looper time.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elritia.br.data.ListViewItemData;
import com.elritia.br.data.RadioData;
import com.elritia.br.data.UrlData;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.entity.JMTable;
import com.elritia.fm.entity.RadioInfo;
import com.elritia.fm.fragment.AddAlarmFragment;
import com.elritia.fm.fragment.ClockListFragment;
import com.elritia.fm.fragment.ProgramItemFragment;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;
import com.elritia.fm.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Resource URI of the ring tone; plays compares it with each player's data source.
	 */
	static final String TONE = "android.resource://com.elritia.fm/2131165184";
	/**
	 * Every MediaPlayer the app creates, collected by the create listener set in setUp, so plays
	 * can search them.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	Application app;
	AlarmManager am;

	@Before
	public void setUp() {
		ContentServer.start();
		// Robolectric reuses the JVM between tests, so every static below is put back to what a
		// newly started process holds.
		app = RuntimeEnvironment.getApplication();
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// a fresh process: app statics as the launcher finds them
		BaseData.cacheInfo = null;
		BaseData.fmData = null;
		BaseData.appRunning = false;
		BaseData.hasStarted = false;
		FmService.isRun = false;
		// each earlier home screen left its CircleView loop on the shared pool
		FmApp.executorService = Executors.newFixedThreadPool(10);
		FmApp.radioData = null;
		FmApp.urlData = null;
		FmApp.isAlarm = false;
		FmApp.jmTable = null;
		FmApp.currentUrl = null;
		FmApp.currentUrlDatas = null;
		FmApp.currentUrlInfo = null;
		MiniPlayer.playState = 0;
		// Every stream reports a 600000 ms duration and no preparation delay, so players reach the
		// playing state at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
	}

	/** The mini players' connect and refresh timers run on threads of their own; they stop once playing is reported. */
	@After
	public void stopTimers() throws Exception {
		// Reports playing so the timer threads stop, sleeps so they can notice, then runs whatever
		// they posted to the main looper.
		MiniPlayer.playState = 2;
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Real sleeps for the app's own threads, then the main looper. */
	void idle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			// Each round gives the app's threads 100 ms of real time, runs any services started
			// meanwhile, and then advances the main looper by 500 ms.
			Thread.sleep(100);
			AppStart.startServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	boolean idleUntil(BooleanSupplier done) throws Exception {
		// At most 150 rounds, which is about 15 s of real sleep and 75 s of looper time, before
		// reporting failure instead of hanging.
		for (int i = 0; i < 150; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			idle(1);
		}
		return false;
	}

	/** Opens the launcher with the given intent and returns the home screen it starts. */
	HomeFragmentActivity launch(Intent launcherIntent) throws Exception {
		Robolectric.buildActivity(FMLauncherActivity.class, launcherIntent).setup();
		Intent[] next = new Intent[1];
		// The launcher starts the home screen by intent. A one-element array carries that intent
		// out of the lambda, because a lambda cannot assign a local variable.
		assertTrue(idleUntil(() -> (next[0] = started(HomeFragmentActivity.class)) != null));
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class, next[0]).create();
		// Services requested while the screen was being created run before it starts and resumes.
		AppStart.startServices();
		HomeFragmentActivity home = c.start().postCreate(null).resume().visible().get();
		// the first start also installs the catalogue that the check finds newer
		assertTrue(idleUntil(() -> !home.list.isEmpty() && Tools.getDataVersion(app)[0] != null));
		// One more round lets work posted by that installation finish.
		idle(1);
		return home;
	}

	Fragment top(HomeFragmentActivity home) {
		// home.list is the fragment stack, so the last entry is the screen on top.
		return home.list.get(home.list.size() - 1);
	}

	static ListView laidOut(ListView lv) {
		// A ListView builds no child rows until it is measured and laid out; without this,
		// getChildAt returns null. 480×800 leaves room for several rows.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	ListView clockList(HomeFragmentActivity home) {
		return laidOut((ListView) top(home).getView().findViewById(R.id.normal_listview));
	}

	/** Opens the station picker from the host's view and takes the first favourite, or the first match of key. */
	void pickStation(Activity host, View radioView, String key) throws Exception {
		radioView.performClick();
		// The picker is started for a result, so its result is handed back to the host through
		// receiveResult.
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		ClockRadioListActivity radios = Robolectric.buildActivity(ClockRadioListActivity.class, pick).setup().get();
		idle(1);
		if (!key.isEmpty()) {
			((EditText) radios.findViewById(R.id.search_key)).setText(key);
		}
		((ListView) radios.findViewById(R.id.normal_listview)).performItemClick(null, 0, 0);
		shadowOf(host).receiveResult(pick, shadowOf(radios).getResultCode(), shadowOf(radios).getResultIntent());
	}

	/** Opens the repeat picker from the host's view, taps the given days (Monday = 0) and goes back. */
	void pickDays(Activity host, View repeatView, int... days) {
		repeatView.performClick();
		Intent rep = shadowOf(host).getNextStartedActivityForResult().intent;
		RepeatTimeActivity repeat = Robolectric.buildActivity(RepeatTimeActivity.class, rep).setup().get();
		// Each day is tapped at the list position equal to its number, with Monday at 0, so days 0
		// and 2 tap Monday and Wednesday.
		for (int d : days) {
			((ListView) repeat.findViewById(R.id.normal_listview)).performItemClick(null, d, d);
		}
		// Going back is what sets the picker's result.
		repeat.onBackPressed();
		shadowOf(host).receiveResult(rep, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
	}

	/**
	 * Home clock button (unless the alarm list shows) → alarm list → "add" row → station (none when key is null, see pickStation), repeat days,
	 * time (now when at is null) → save. Returns the saved row.
	 */
	ClockSetData addAlarm(HomeFragmentActivity home, String key, Calendar at, int... days) throws Exception {
		if (!(top(home) instanceof ClockListFragment)) {
			// The clock button reacts to a raw ACTION_UP touch, which is why no performClick is
			// used.
			top(home).getView().findViewById(R.id.title_clock)
					.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		ListView lv = clockList(home);
		// Row 0 of the clock list is the "add" row.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		View v = top(home).getView();
		if (key != null) {
			pickStation(home, v.findViewById(R.id.aca_radio), key);
		}
		pickDays(home, v.findViewById(R.id.aca_repeat), days);
		v.findViewById(R.id.aca_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The time button opens an AlertDialog whose view is the TimePicker.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker tp = (TimePicker) shadowOf(picker).getView();
		if (at == null) {
			// the receiver rings when hour and minute are now's, so saving and firing must share a minute
			while (Calendar.getInstance().get(Calendar.SECOND) > 30) {
				Thread.sleep(1000);
			}
			at = Calendar.getInstance();
		}
		tp.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(at.get(Calendar.MINUTE));
		// Confirms the time, then title_menu saves the alarm.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		v.findViewById(R.id.title_menu).performClick();
		List<ClockSetData> rows = BaseData.cacheInfo.getClockSetDatas(false);
		// getClockSetDatas(false) lists alarms newest first, so row 0 is the one just saved. When
		// saving was refused there are no rows and the method returns null.
		return rows == null ? null : rows.get(0);
	}

	/** An alarm for this minute, on today and another day. */
	ClockSetData alarmNow(HomeFragmentActivity home) throws Exception {
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and +5 mod 7 maps it to pickDays'
		// Monday=0. For example, Monday 2 gives 0, Sunday 1 gives 6, and Saturday 7 gives 5.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Repeats today and three days later, and takes the first station found for "音乐".
		return addAlarm(home, "音乐", null, today, (today + 3) % 7);
	}

	static Calendar at(int hour, int minute) {
		// Keeps today's date and the current seconds; addAlarm uses only the hour and minute.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/** Books tomorrow's shows of station 102 that start at the given times in the program guide; returns the booked rows, newest first. */
	List<ClockSetData> book(HomeFragmentActivity home, String... starts) throws Exception {
		// The program guide of station 102 is set directly, so no guide has to be fetched.
		FmApp.jmTable = new JMTable();
		FmApp.jmTable.setId("102");
		FmApp.jmTable.setName("北京音乐广播");
		List<ListViewItemData> shows = new ArrayList<ListViewItemData>();
		for (String start : starts) {
			JMTable.JMInfo show = new JMTable.JMInfo();
			show.setName("流行金曲 " + start);
			show.setStartTime(start);
			show.setDuration("60");
			shows.add(show);
		}
		home.addFragmentToStack(ProgramItemFragment.newInstance(shows, 2));
		idle(1);
		for (int i = 0; i < starts.length; i++) {
			((ViewGroup) top(home).getView().findViewById(R.id.fr_p_con)).getChildAt(i).performClick();
		}
		// getClockSetDatas(true) lists bookings, newest first.
		return BaseData.cacheInfo.getClockSetDatas(true);
	}

	/** The booked row's time has come. */
	void due(ClockSetData booked) {
		// One second before now, stored as milliseconds in a string like the other clock times.
		booked.setClockTime(System.currentTimeMillis() - 1000 + "");
		BaseData.cacheInfo.updateClockTime(booked);
	}

	/** A restart: the system forgets the app's alarms and pending intents, then sends BOOT_COMPLETED. */
	void reboot() {
		// Both the alarm and its PendingIntent are cancelled, so only the BOOT_COMPLETED handling
		// can bring them back.
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			am.cancel(a.operation);
			a.operation.cancel();
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	ScheduledAlarm alarmFor(int index) {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// The app uses the row's index as the request code, which is the only link from a
			// scheduled alarm back to its row.
			if (shadowOf(a.operation).getRequestCode() == index) {
				return a;
			}
		}
		return null;
	}

	/** The system sends what the app scheduled. */
	void fire(ScheduledAlarm a) throws Exception {
		a.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent started(Class<?> c) {
		Intent i;
		// Drains started activities until one of class c appears. Any others drained along the way
		// are lost, and null means none was started.
		while ((i = shadowOf(app).getNextStartedActivity()) != null && !c.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	boolean plays(String url) {
		for (MediaPlayer p : players) {
			// A match needs both the same data source and a player that is actually playing.
			if (DataSource.toDataSource(url).equals(shadowOf(p).getDataSource()) && p.isPlaying()) {
				return true;
			}
		}
		return false;
	}

	/** One of the station's stream URLs is playing. */
	boolean playsStation(String id) {
		// A station may have several stream URLs; any one of them playing counts.
		for (UrlData u : BaseData.fmData.getUrlsById(id)) {
			if (plays(u.getN())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addAlarmForFavouriteWithTwoRepeatDaysIsListedAndScheduled() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		RadioInfo fav = new RadioInfo();
		fav.setRadioData(new RadioData());
		fav.getRadioData().setI(105);
		fav.getRadioData().setN("上海故事广播");
		// Station 105 becomes a favourite, so the picker with an empty key offers it first.
		fav.setList(BaseData.fmData.getUrlsById("105"));
		BaseData.cacheInfo.fav(fav);
		ClockSetData data = addAlarm(home, "", at(7, 30), 0, 2);
		assertEquals("105", data.getId());
		// Eight fields, where day d sits at position d+1. Monday (0) and Wednesday (2) therefore
		// set positions 1 and 3: "0,1,0,1,0,0,0,0".
		assertEquals("0,1,0,1,0,0,0,0", data.getRepeateCycle());
		ScheduledAlarm a = alarmFor(data.getIndex());
		// An alarm with repeat days is scheduled daily; a once-only alarm gets interval 0, as
		// onceOnlyAlarmSwitchedOffAndOnIsScheduledOnce checks.
		assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(a.triggerAtTime);
		assertEquals(7, set.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, set.get(Calendar.MINUTE));
		assertTrue(top(home) instanceof ClockListFragment);
		// Row 1, because row 0 is the "add" row.
		View row = clockList(home).getChildAt(1);
		assertEquals(data.getName(), ((TextView) row.findViewById(R.id.ci_re)).getText().toString());
		// Each repeat day's name is preceded by a space.
		assertEquals(" " + app.getString(R.string.mon) + " " + app.getString(R.string.wen),
				((TextView) row.findViewById(R.id.ci_repeat)).getText().toString());
	}

	@Test
	public void savingWithoutStationIsRefused() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		// With key null no station is picked, so the save is refused. No row is stored, and the
		// screen stays on AddAlarmFragment.
		assertNull(addAlarm(home, null, at(7, 30), 0, 2));
		assertTrue(top(home) instanceof AddAlarmFragment);
		assertEquals(app.getString(R.string.no_choose_radio), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmWhileAppRunsCountsDownThenPlaysStation() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = alarmNow(home);
		// set yesterday: it rings today because today is one of its days
		data.setClockTime(Long.parseLong(data.getClockTime()) - AlarmManager.INTERVAL_DAY + "");
		// The changed time only counts once it is written back to the cache.
		BaseData.cacheInfo.updateClockTime(data);
		fire(alarmFor(data.getIndex()));
		Intent ring = started(DialogActivity.class);
		assertNotNull(ring);
		Robolectric.buildActivity(DialogActivity.class, ring).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		CharSequence title = shadowOf(dialog).getTitle();
		idle(2);
		// After two rounds the dialog's title has changed, which shows a countdown is running, and
		// the station is not yet playing.
		assertFalse(title.equals(shadowOf(dialog).getTitle()));
		assertFalse(playsStation("102"));
		// The station starts only once the countdown ends.
		assertTrue(idleUntil(() -> playsStation("102")));
	}

	@Test
	public void alarmWhileAppIsClosedStartsLauncherAndPlaysStation() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = alarmNow(home);
		// Clearing these flags makes the receiver treat the app as closed.
		BaseData.appRunning = false;
		BaseData.hasStarted = false;
		fire(alarmFor(data.getIndex()));
		Intent start = started(FMLauncherActivity.class);
		// The launcher is told it was started by an alarm.
		assertTrue(start.getBooleanExtra("alarm", false));
		launch(start);
		assertTrue(idleUntil(() -> playsStation("102")));
	}

	@Test
	public void alarmWithoutNetworkRingsTone() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = alarmNow(home);
		// No active network, so the prompt falls back to the ring tone instead of the station.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fire(alarmFor(data.getIndex()));
		Robolectric.buildActivity(DialogActivity.class, started(DialogActivity.class)).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> plays(TONE)));
		// The tone resource must also be readable, not merely named.
		assertTrue(app.getContentResolver().openInputStream(Uri.parse(TONE)).read() >= 0);
	}

	@Test
	public void alarmPromptCancelledInItsLastSecondStaysSilent() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class,
				new Intent().putExtra("id", "102").putExtra("title", "北京音乐广播")).setup().get();
		prompt.count = 8; // the countdown's first seconds have passed
		// The app's own thread advances count. This loop waits, 20 ms at a time for up to 3 s,
		// until count reaches 10, and then 300 ms more before cancelling.
		for (int i = 0; i < 150 && prompt.count < 10; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(300);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Fifteen rounds give any late ring about 1.5 s of real time and 7.5 s of looper time to
		// start.
		idle(15);
		assertFalse(plays(TONE));
	}

	@Test
	public void switchOffCancelsAndOnSchedulesAgain() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = addAlarm(home, "音乐", at(7, 30), 0, 2);
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		// Switching off cancels the scheduled alarm and stores state "0" for the alarm of station
		// 102.
		assertNull(alarmFor(data.getIndex()));
		assertEquals("0", BaseData.cacheInfo.getSetData("102").getState());
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(data.getIndex()).interval);
		assertEquals("1", BaseData.cacheInfo.getSetData("102").getState());
	}

	@Test
	public void onceOnlyAlarmSwitchedOffAndOnIsScheduledOnce() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = addAlarm(home, "音乐", at(7, 30));
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		// Turning a once-only alarm back on schedules it once more, with interval 0, not daily.
		assertEquals(0, alarmFor(data.getIndex()).interval);
	}

	@Test
	public void scrolledListsSwitchActsOnItsOwnAlarm() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		// Fourteen alarms from 5:10 to 5:23. Newest first, the 5:10 one is element 13 of the rows
		// and list row 14, after the "add" row.
		for (int m = 10; m < 24; m++) {
			addAlarm(home, "音乐", at(5, m), 0, 2);
		}
		ClockSetData first = BaseData.cacheInfo.getClockSetDatas(false).get(13);
		// Scrolling to the end means row 14 is a recycled view, so its switch must act on the
		// alarm it currently shows.
		View last = AppStart.row(AppStart.scrolledToEnd(clockList(home)), 14);
		assertEquals(app.getString(R.string.am) + "5:10", ((TextView) last.findViewById(R.id.ci_name)).getText().toString());
		last.findViewById(R.id.ci_switch).performClick();
		for (ClockSetData d : BaseData.cacheInfo.getClockSetDatas(false)) {
			assertEquals(d.getIndex() == first.getIndex() ? "0" : "1", d.getState());
			// Only the 5:10 alarm is off and unscheduled; every other alarm keeps its alarm.
			assertEquals(d.getIndex() != first.getIndex(), alarmFor(d.getIndex()) != null);
		}
		last.findViewById(R.id.ci_switch).performClick();
		for (ClockSetData d : BaseData.cacheInfo.getClockSetDatas(false)) {
			assertEquals("1", d.getState());
			assertNotNull(alarmFor(d.getIndex()));
		}
	}

	@Test
	public void alarmAndBookingSwitchedOnDaysAfterTheirTimeAreScheduledAhead() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData alarm = addAlarm(home, "音乐", at(7, 30));
		// Three days in the past; switching the alarm off and on must schedule it ahead of now,
		// not at the stale time.
		alarm.setClockTime(Long.parseLong(alarm.getClockTime()) - 3 * AlarmManager.INTERVAL_DAY + "");
		BaseData.cacheInfo.updateClockTime(alarm);
		View edit = top(home).getView().findViewById(R.id.ib_edit);
		edit.performClick();
		edit.performClick();
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		assertTrue(alarmFor(alarm.getIndex()).triggerAtTime > System.currentTimeMillis());
		ClockSetData booked = book(home, "08:00").get(0);
		booked.setClockTime(Long.parseLong(booked.getClockTime()) - 3 * AlarmManager.INTERVAL_DAY + "");
		BaseData.cacheInfo.updateClockTime(booked);
		// A clock list created with true shows bookings, whose ci_jm bell turns a booking off and
		// on.
		home.addFragmentToStack(ClockListFragment.newInstance(true));
		idle(1);
		clockList(home).getChildAt(0).findViewById(R.id.ci_jm).performClick();
		clockList(home).getChildAt(0).findViewById(R.id.ci_jm).performClick();
		assertTrue(alarmFor(booked.getIndex()).triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void alarmAddedAfterADeleteLeavesTheOthersAlarmAlone() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		addAlarm(home, "音乐", at(7, 30), 0, 2);
		ClockSetData b = addAlarm(home, "体育", at(8, 15), 5, 6);
		View edit = top(home).getView().findViewById(R.id.ib_edit);
		edit.performClick();
		// Newest first, row 1 is b and row 2 is the first alarm, so the first alarm is the one
		// deleted.
		clockList(home).performItemClick(null, 2, 2);
		edit.performClick();
		addAlarm(home, "交通", at(6, 45), 1);
		// Row 1 is now the alarm just added; toggling it must leave b, stored under station 106,
		// with its time, its state and its 8:15 alarm.
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		clockList(home).getChildAt(1).findViewById(R.id.ci_switch).performClick();
		assertEquals(b.getClockTime(), BaseData.cacheInfo.getSetData("106").getClockTime());
		assertEquals("1", BaseData.cacheInfo.getSetData("106").getState());
		Calendar set = Calendar.getInstance();
		set.setTimeInMillis(alarmFor(b.getIndex()).triggerAtTime);
		assertEquals(8, set.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, set.get(Calendar.MINUTE));
	}

	@Test
	public void alarmForOtherDaysAtTheSameTimeLetsTodaysRing() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// A once-only alarm for tomorrow, at the current minute.
		ClockSetData other = addAlarm(home, "体育", null, (today + 1) % 7);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(Long.parseLong(other.getClockTime()));
		// The second alarm copies the other alarm's exact time but repeats today, so firing it
		// must open the prompt for station 102.
		ClockSetData todays = addAlarm(home, "音乐", at, today);
		fire(alarmFor(todays.getIndex()));
		assertEquals("102", started(DialogActivity.class).getStringExtra("id"));
	}

	@Test
	public void deleteRemovesRowAndAlarm() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData data = addAlarm(home, "音乐", at(7, 30), 0, 2);
		View edit = top(home).getView().findViewById(R.id.ib_edit);
		edit.performClick();
		clockList(home).performItemClick(null, 1, 1);
		edit.performClick();
		// With the only alarm deleted there are no rows, and the list shows just the "add" row.
		assertNull(BaseData.cacheInfo.getClockSetDatas(false));
		assertEquals(1, clockList(home).getCount());
		assertNull(alarmFor(data.getIndex()));
	}

	@Test
	public void bootSchedulesAlarmAndBookedProgramAgain() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData alarm = addAlarm(home, "音乐", at(7, 30), 0, 2);
		ClockSetData booked = book(home, "08:00").get(0);
		reboot();
		assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(alarm.getIndex()).interval);
		// After the reboot the booking is scheduled at exactly its stored time.
		assertEquals(Long.parseLong(booked.getClockTime()), alarmFor(booked.getIndex()).triggerAtTime);
		// its reminder, with the app closed, keeps the station's name for the launch it offers
		due(booked);
		BaseData.appRunning = false;
		BaseData.hasStarted = false;
		fire(alarmFor(booked.getIndex()));
		// Fired with the app closed, the reminder must leave the station's name in
		// FmApp.radioData.
		assertEquals("北京音乐广播", FmApp.radioData.getN());
	}

	@Test
	public void bootSchedulesOnceOnlyAlarmWhoseTimeHadPassedForItsNextTime() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		// Midnight today has already passed, unless the test runs at 00:00, so the boot handling
		// schedules it one day later.
		ClockSetData data = addAlarm(home, "音乐", at(0, 0));
		reboot();
		ScheduledAlarm a = alarmFor(data.getIndex());
		assertEquals(0, a.interval);
		// Stored time plus INTERVAL_DAY, with interval 0 because the alarm does not repeat.
		assertEquals(Long.parseLong(data.getClockTime()) + AlarmManager.INTERVAL_DAY, a.triggerAtTime);
	}

	@Test
	public void bootSchedulesAlarmsDaysPastTheirTimeAhead() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData repeating = addAlarm(home, "音乐", at(7, 30), 0, 2);
		ClockSetData once = addAlarm(home, "体育", at(8, 15));
		for (ClockSetData d : new ClockSetData[] { repeating, once }) {
			// Both alarms are moved three days into the past before the reboot.
			d.setClockTime(Long.parseLong(d.getClockTime()) - 3 * AlarmManager.INTERVAL_DAY + "");
			BaseData.cacheInfo.updateClockTime(d);
		}
		reboot();
		assertTrue(alarmFor(repeating.getIndex()).triggerAtTime > System.currentTimeMillis());
		assertTrue(alarmFor(once.getIndex()).triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void reminderNamesItsOwnProgramAndLaterBookingsStay() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		List<ClockSetData> booked = book(home, "09:00", "18:00");
		// Bookings come newest first, so index 1 is the 09:00 show and index 0 is the 18:00 show.
		ClockSetData first = booked.get(1), second = booked.get(0);
		due(first);
		BaseData.appRunning = false;
		BaseData.hasStarted = false;
		fire(alarmFor(first.getIndex()));
		// The reminder is posted as notification 11; applying its RemoteViews yields the view the
		// user sees.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
		View notice = n.contentView.apply(app, null);
		assertTrue(((TextView) notice.findViewById(R.id.s_fm_desc)).getText().toString().contains(first.getName()));
		// The fired booking is removed, and the 18:00 booking stays stored and scheduled.
		List<ClockSetData> left = BaseData.cacheInfo.getClockSetDatas(true);
		assertEquals(1, left.size());
		assertEquals(second.getName(), left.get(0).getName());
		assertNotNull(alarmFor(second.getIndex()));
	}

	@Test
	public void bookedProgramNotifiesWhileAppIsClosedAndNoticePlaysStation() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		ClockSetData booked = book(home, "08:00").get(0);
		due(booked);
		BaseData.appRunning = false;
		BaseData.hasStarted = false;
		fire(alarmFor(booked.getIndex()));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
		// Tapping the notice starts the launcher, which must then play station 102.
		n.contentIntent.send();
		launch(started(FMLauncherActivity.class));
		assertTrue(idleUntil(() -> playsStation("102")));
	}

	@Test
	public void clockListActivityAddsThroughAddAlarmActivityAndDeletes() throws Exception {
		launch(new Intent());
		ActivityController<ClockListActivity> c = Robolectric.buildActivity(ClockListActivity.class).setup();
		ListView lv = laidOut((ListView) c.get().findViewById(R.id.normal_listview));
		// Row 0 starts AddAlarmActivity; no time is chosen, so the alarm keeps the screen's
		// default time.
		lv.performItemClick(null, 0, 0);
		AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, shadowOf(c.get()).getNextStartedActivity())
				.setup().get();
		pickStation(add, add.findViewById(R.id.aca_radio), "音乐");
		pickDays(add, add.findViewById(R.id.aca_repeat), 0, 2);
		add.findViewById(R.id.title_menu).performClick();
		assertTrue(add.isFinishing());
		// Pausing and resuming makes the list reload: 2 rows, the "add" row and the new alarm.
		c.pause().resume();
		ClockSetData data = BaseData.cacheInfo.getSetData("102");
		assertNotNull(alarmFor(data.getIndex()));
		assertEquals(2, laidOut(lv).getCount());
		c.get().findViewById(R.id.ib_edit).performClick();
		// As in the fragment, ib_edit toggles a delete mode, and tapping row 1 while it is on
		// deletes that alarm.
		lv.performItemClick(null, 1, 1);
		c.get().findViewById(R.id.ib_edit).performClick();
		assertEquals(1, laidOut(lv).getCount());
		assertNull(alarmFor(data.getIndex()));
	}

	/** ClockListActivity lists alarms and bookings together; scrolled, each row keeps its own kind and a bell acts on its booking. */
	@Test
	public void clockListActivityScrollsOverAlarmsAndBookings() throws Exception {
		HomeFragmentActivity home = launch(new Intent());
		addAlarm(home, "音乐", at(7, 30), 0, 2);
		String[] starts = new String[16];
		for (int h = 0; h < starts.length; h++) {
			// h=0 gives "01:00", and h=15 gives "16:00".
			starts[h] = String.format("%02d:00", h + 1);
		}
		List<ClockSetData> booked = book(home, starts);
		ActivityController<ClockListActivity> c = Robolectric.buildActivity(ClockListActivity.class).setup();
		ListView lv = AppStart.scrolledToEnd(laidOut((ListView) c.get().findViewById(R.id.normal_listview)));
		// After scrolling, the last row must be the alarm, with its switch shown.
		assertEquals(View.VISIBLE, AppStart.row(lv, lv.getCount() - 1).findViewById(R.id.ci_switch).getVisibility());
		// The row before the alarm is the booking made first, 01:00, which is booked's last entry.
		// Its bell removes that booking and its alarm.
		AppStart.row(lv, lv.getCount() - 2).findViewById(R.id.ci_jm).performClick();
		assertEquals(booked.size() - 1, BaseData.cacheInfo.getClockSetDatas(true).size());
		assertNull(alarmFor(booked.get(booked.size() - 1).getIndex()));
	}

	@Test
	public void clockRingActivityRingsAndConfirmOpensLauncher() throws Exception {
		ClockRingActivity ring = Robolectric.buildActivity(ClockRingActivity.class,
				new Intent().putExtra("id", "102").putExtra("title", "北京音乐广播")).setup().get();
		// The ring activity plays the tone at once.
		assertTrue(idleUntil(() -> plays(TONE)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plays(TONE));
		Intent next = shadowOf(ring).getNextStartedActivity();
		assertEquals(FMLauncherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("id"));
	}

	@Test
	public void clockRingActivityRaisesAMutedMusicStream() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the music stream muted, the ring activity must raise its volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Robolectric.buildActivity(ClockRingActivity.class, new Intent().putExtra("id", "102").putExtra("title", "北京音乐广播")).setup();
		assertTrue(idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void programClockActivityOpens() {
		ProgramClockActivity a = Robolectric.buildActivity(ProgramClockActivity.class).setup().get();
		// The screen opens with its list view in place.
		assertNotNull(a.findViewById(R.id.normal_listview));
	}
}
