/*
 * Drives the ways the app ends: the sleep timer's alarm, the back-press confirmation,
 * ExitActivity, and the share-or-exit screen and fragment, plus the rate prompt after a first
 * play. Each test builds a home screen with SettingsTest.home and acts through taps, touch events
 * or dialog buttons. The exiting action is wrapped in SettingsTest.exitStatus, which must give 0.
 * assertExited then checks what is left behind: home finishing, no tracked activities, no media
 * player, and the process marked killed.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.run;
import static com.elritia.fm.AppStart.tap;
import static com.elritia.fm.AppStart.waitFor;
import static com.elritia.fm.SettingsTest.exitStatus;
import static com.elritia.fm.SettingsTest.home;
import static com.elritia.fm.SettingsTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.elritia.fm.fragment.BackToShareFragment;
import com.elritia.fm.receiver.ExitAppReceiver;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.Tools;
import com.elritia.fm.view.SleepDialog;
import com.meyee.rangebar.RangeBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** Sleep timer, the rate prompt and the ways out of the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void sleepTimerOf15MinutesExitsTheApp() throws Exception {
		HomeFragmentActivity home = home();
		tap(home.findViewById(R.id.title_sleep));
		run(100);
		Dialog sleep = ShadowDialog.getLatestDialog();
		RangeBar bar = (RangeBar) sleep.findViewById(R.id.rangbar);
		// A point a quarter of the way along the range bar picks 15 minutes, as the alarm asserts
		// below show. A down and an up at the same point make a tap.
		float x = bar.getWidth() / 4f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Rounding to whole minutes absorbs the milliseconds between scheduling and this line:
		// 900000 ms less a few milliseconds, divided by 60000, rounds to 15.
		assertEquals(15, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 60000.0));
		// The alarm's pending intent names ExitAppReceiver, so firing the alarm is what ends the
		// app.
		assertEquals(ExitAppReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		run(1100);
		// About a second after the timer was set, the countdown shown is below 15:00, so its text
		// begins with 14:5.
		assertTrue(((TextView) sleep.findViewById(R.id.sleep_time)).getText().toString().startsWith("14:5"));
		assertEquals(Integer.valueOf(0), exitStatus(() -> {
			alarms.fireAlarm(alarm);
			run(100);
		}));
		assertExited(home);
		// The exit also cancels the timer, so no alarm stays scheduled.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** A sleep timer's dialog, closed, opens again ten seconds before the exit. */
	@Test
	public void closedSleepDialogOpensAgainTenSecondsBeforeTheExit() throws Exception {
		HomeFragmentActivity home = home();
		tap(home.findViewById(R.id.title_sleep));
		run(100);
		Dialog sleep = ShadowDialog.getLatestDialog();
		RangeBar bar = (RangeBar) sleep.findViewById(R.id.rangbar);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 4f, 1, 0));
		sleep.dismiss();
		// Idling the main looper lets the dismissal complete before the deadline is moved, so the
		// showing dialog checked later was reopened by the timer.
		shadowOf(Looper.getMainLooper()).idle();
		// 15 minutes on: ten and a half seconds are left when the next once-a-second check is handled
		ReflectionHelpers.setStaticField(SleepDialog.class, "exitTime", System.currentTimeMillis() + 11600);
		run(1100, 0);
		assertTrue(sleep.isShowing());
		// the timer off again, as the other cases find it
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1, 0));
	}

	@Test
	public void backOnHomeAsksThenExits() throws Exception {
		HomeFragmentActivity home = home();
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.meiting), shadowOf(ask).getMessage().toString());
		assertEquals(Integer.valueOf(0), exitStatus(() -> {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run(100);
		}));
		assertExited(home);
	}

	@Test
	public void exitLogsOutOfChat() throws Exception {
		FmApp.isActive = false;
		HomeFragmentActivity home = home();
		// Waits for a chat user, so the null asserted after the exit comes from the logout and not
		// from a login that never happened.
		waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Integer.valueOf(0), exitStatus(() -> {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run(100);
		}));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	/** A first play while another screen is on top leaves the prompt for the home screen's return. */
	@Test
	public void firstPlayPromptsToRateOnHome() throws Exception {
		ActivityController<HomeFragmentActivity> c = SettingsTest.homeController();
		HomeFragmentActivity home = c.get();
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
		// Pausing and stopping home while AboutActivity stays set up leaves another screen on top
		// when the play starts.
		c.pause().stop();
		play(home);
		// Gives null rather than false until BaseData.needPop is set, the flag that holds the
		// prompt back; the next line checks that no dialog was shown yet.
		waitFor(() -> BaseData.needPop ? true : null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		about.get().onBackPressed();
		about.pause().stop().destroy();
		// Bringing home back to the front is what shows the held prompt.
		c.restart().resume();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.comment_tip), shadowOf(rate).getMessage().toString());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		// The positive button opens the store page for the app's package, and clears both needPop
		// and the tip setting.
		assertEquals("market://details?id=com.elritia.fm", shadowOf(home).getNextStartedActivity().getDataString());
		assertFalse(BaseData.needPop);
		assertFalse(Tools.getTipInfo(home));
	}

	@Test
	public void exitActivityClearsNoticesAndExits() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		FmService.nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts one notice through the same manager that ExitActivity uses, so a count of 0
		// afterwards shows that it cleared it.
		FmService.nm.notify(12, new android.app.Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		// Only create is run, so the exit happens while the activity is being created.
		assertEquals(Integer.valueOf(0), exitStatus(() -> Robolectric.buildActivity(ExitActivity.class).create()));
		assertEquals(0, shadowOf(FmService.nm).size());
	}

	@Test
	public void backToShareActivitySharesOrExits() throws Exception {
		BackToShareActivity share = Robolectric.buildActivity(BackToShareActivity.class).setup().get();
		share.findViewById(R.id.share_text).performClick();
		// The share tap sets result code 50, opens a chooser, turns the share state off and
		// finishes the activity. A second instance is therefore built to test the exit button.
		assertEquals(50, shadowOf(share).getResultCode());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
		assertFalse(Tools.getShareState(share));
		assertTrue(share.isFinishing());
		BackToShareActivity exit = Robolectric.buildActivity(BackToShareActivity.class).setup().get();
		assertEquals(Integer.valueOf(0), exitStatus(() -> exit.findViewById(R.id.exit).performClick()));
		assertTrue(exit.isFinishing());
	}

	@Test
	public void backToShareFragmentSharesOrExitsThroughHome() throws Exception {
		HomeFragmentActivity home = home();
		BackToShareFragment f = BackToShareFragment.newInstance();
		// The fragment is added to home's own stack, so its exit button ends the app through home,
		// which assertExited then checks.
		home.addFragmentToStack(f);
		f.getView().findViewById(R.id.mid_btn_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(Integer.valueOf(0), exitStatus(() -> f.getView().findViewById(R.id.exit).performClick()));
		assertExited(home);
	}

	/** What FmApp.exitApp does before it ends the process. */
	static void assertExited(HomeFragmentActivity home) {
		assertTrue(home.isFinishing());
		assertTrue(FmApp.activities.isEmpty());
		assertNull(FmApp.mediaPlayer);
		// ShadowProcess records a kill of the app's own pid instead of ending the JVM, so this
		// check can run after the exit.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
