/*
 * Tests live playback of a station through the whole app under Robolectric. launch starts the
 * content server and resets the static player flags. It installs ShadowMediaPlayer hooks: every
 * stream starts 300 ms after it is asked for, the one in failing errors 100 ms after starting, and
 * media tracks the newest player shadow. tapStation opens Beijing's list, taps its first station,
 * builds the FMPlayerActivity that tap asked for and creates the recorded services. Tests then
 * check the media shadow, MiniPlayer.playState, content-server reports, the program guide, alarms,
 * the notification, the bird animation and call handling.
 */
package com.elritia.fm;

import static com.elritia.fm.AppStart.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.fm.anim.FmPlayerAnim;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.fragment.ProgramItemFragment;
import com.elritia.fm.media.FMPlayer;
import com.elritia.fm.service.FmService;
import com.elritia.fm.service.StartFmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.util.MiniPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import catalog.Catalog;
import server.ContentServer;

/** Playing a station: from a list tap through the player, the mini player, the service and its notification. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The station whose streams the tests play; its 64 stream is expected first and its 32 stream
     * after the 64 one fails.
     */
    static final String STATION = "101";
    static final String BEST = Catalog.stream(STATION, 64);
    static final String NEXT = Catalog.stream(STATION, 32);

    Application app;
    HomeFragmentActivity home;
    FMPlayerActivity player;
    /**
     * Replaced by the create listener each time the app makes a MediaPlayer, so assertions always
     * see the newest player.
     */
    ShadowMediaPlayer media;
    /**
     * Read by the info provider each time a data source is looked up, so a test must set it before
     * tapStation.
     */
    String failing;

    @Before
    public void launch() throws Exception {
        ContentServer.start();
        // Static flags live across tests in one JVM, so they are put back by hand before each
        // launch.
        FmService.isRun = false;
        MiniPlayer.playState = 0;
        app = RuntimeEnvironment.getApplication();
        // A stream plays 300 ms after it is asked for; the one in "failing" reports an error 100 ms after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            MediaInfo info = new MediaInfo(60000, 300);
            if (ds.equals(DataSource.toDataSource(failing))) {
                // Error what 1, extra 0, raised 100 ms after the stream starts.
                info.scheduleErrorAtOffset(100, 1, 0);
            }
            return info;
        });
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // EMULATE makes calls in a wrong player state act as on a real MediaPlayer instead of
            // the default silent handling.
            shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
            media = shadow;
        });
        home = AppStart.home(new Intent()).get();
        run(500, 500);
    }

    /** Each home screen's turnplate turns on one of the app's ten pool threads until stopped: stop them for the next test. */
    @After
    public void stopTurnplates() {
        AppStart.stopTurnplates();
    }

    static void idleSeconds(int s) throws InterruptedException {
        // One second is ten steps of run(100, 100); idleSeconds(2) makes 20 steps.
        for (int i = 0; i < s * 10; i++) {
            run(100, 100);
        }
    }

    /** Taps the first station of Beijing's list; the system opens the player and starts the services asked for. */
    void tapStation() throws Exception {
        // Pushes the list for tag "30", then polls up to 50 times until the list has an adapter
        // with at least two rows.
        home.addTagListFragmentToStack("30", "北京");
        ListView list = null;
        for (int i = 0; i < 50 && (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            run(100, 100);
            list = (ListView) home.findViewById(R.id.normal_listview);
        }
        // The row tap is only recorded, so the player activity is built from the next
        // started-activity intent.
        shadowOf(list).performItemClick(0);
        player = Robolectric.buildActivity(FMPlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        startServices();
        idleSeconds(2);
    }

    void startServices() throws InterruptedException {
        // Drains every recorded service start: FmService goes through AppStart.startService, any
        // other (StartFmService) is built and sent one start command with flags 0 and start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (i.getComponent().getClassName().equals(FmService.class.getName())) {
                AppStart.startService(i);
            } else {
                Robolectric.buildService(StartFmService.class, i).create().startCommand(0, 1);
            }
            run(100, 100);
        }
    }

    void assertPlaying(String url) {
        // Playing means three agree: the player's source is url, its state is STARTED and the mini
        // player's state is 2.
        assertEquals(DataSource.toDataSource(url), media.getDataSource());
        assertEquals(State.STARTED, media.getState());
        assertEquals(2, MiniPlayer.playState);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    boolean reported(String uId, String rs) {
        // A report counts only if its method, stream id and result all match; uId is the station
        // id joined with the rate, such as "101" + "64".
        for (Map<String, String> r : ContentServer.requests()) {
            if ("urlStatus".equals(r.get("m")) && uId.equals(r.get("uId")) && rs.equals(r.get("rs"))) {
                return true;
            }
        }
        return false;
    }

    /** The row of the program guide for the day (0 yesterday, 1 today, 2 tomorrow) and slot. */
    View guideRow(int day, int slot) throws Exception {
        // Opens the guide, then finds the day's page by the tag FragmentPagerAdapter gives pages,
        // "android:switcher:<pager id>:<position>", and takes child slot of its fr_p_con
        // container.
        player.findViewById(R.id.acf_program_list).performClick();
        run(500, 500);
        Fragment head = player.getSupportFragmentManager().findFragmentById(R.id.fr_help);
        Fragment page = head.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.head + ":" + day);
        return ((ViewGroup) page.getView().findViewById(R.id.fr_p_con)).getChildAt(slot);
    }

    static int slotNow() {
        // The guide has three-hour slots: at 14:35, 14 / 3 gives slot 4.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 3;
    }

    @Test
    public void tappedStationPlaysItsBestStreamAndTheMiniPlayerShowsIt() throws Exception {
        tapStation();
        assertPlaying(BEST);
        List<String> shows = Catalog.shows(Catalog.station(STATION));
        assertEquals("北京新闻广播", text(home.getWindow().getDecorView(), R.id.mini_player_title));
        // The expected description is show (1 + slot) modulo the list size: with slot 4 and 8
        // shows it is show 5.
        assertEquals(shows.get((1 + slotNow()) % shows.size()), text(home.getWindow().getDecorView(), R.id.mini_player_desc));
        assertTrue(reported(STATION + "64", "1"));
    }

    @Test
    public void playerButtonPausesAndPlaysAgain() throws Exception {
        tapStation();
        player.findViewById(R.id.acf_play_btn).performClick();
        run(500, 500);
        // Pausing stops the player rather than pausing it, and the mini player drops to state 0.
        assertEquals(State.STOPPED, media.getState());
        assertEquals(0, MiniPlayer.playState);
        player.findViewById(R.id.acf_play_btn).performClick();
        idleSeconds(1);
        assertPlaying(BEST);
    }

    @Test
    public void playerHeartFavouritesTheStationAndReportsIt() throws Exception {
        tapStation();
        player.findViewById(R.id.acf_fav).performClick();
        // The favourite is stored at once, but the "collect" report is sent in the background, so
        // it is polled over a copy of the request list.
        assertTrue(BaseData.cacheInfo.isFav(STATION));
        AppStart.waitFor(() -> {
            for (Map<String, String> r : new ArrayList<Map<String, String>>(ContentServer.requests())) {
                if ("collect".equals(r.get("m")) && STATION.equals(r.get("rId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void failingStreamSwitchesToTheNext() throws Exception {
        // Making the 64 stream fail should move playback to the 32 stream and report rs "2" for
        // the failed one.
        failing = BEST;
        tapStation();
        assertPlaying(NEXT);
        assertTrue(reported(STATION + "64", "2"));
    }

    @Test
    public void stationWhoseStreamsAllFailLetsTheWifiLockGo() throws Exception {
        // Every stream errors; once all have failed the play state is 0 and the static mWifiLock,
        // read by reflection, is not held.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            MediaInfo info = new MediaInfo(60000, 300);
            info.scheduleErrorAtOffset(100, 1, 0);
            return info;
        });
        tapStation();
        idleSeconds(1);
        assertEquals(0, MiniPlayer.playState);
        WifiManager.WifiLock lock = ReflectionHelpers.getStaticField(FMPlayer.class, "mWifiLock");
        assertFalse(lock.isHeld());
    }

    @Test
    public void pastProgramPlaysItsCatchUp() throws Exception {
        tapStation();
        // Yesterday's program at this hour: a past one, though its times cover the present.
        View row = guideRow(0, slotNow());
        // A time text such as "09:00 - 12:00" becomes ["0900", "1200"], which the catch-up URL
        // below is built from.
        String[] times = text(row, R.id.pi_time).replace(":", "").split(" - ");
        row.performClick();
        idleSeconds(2);
        assertTrue(FMPlayer.getIsPlayBack());
        assertPlaying(Catalog.HOST + "/playback/" + STATION + "/1/" + times[0] + "-" + times[1] + ".wav");
    }

    /** The guide closed before its rows are made (they are made 100 ms after it opens). */
    @Test
    public void guideClosedAtOnce() throws Exception {
        tapStation();
        // The back-stack count before the guide opens; pressing back at once must bring it back to
        // this.
        int shown = player.getSupportFragmentManager().getBackStackEntryCount();
        player.findViewById(R.id.acf_program_list).performClick();
        // Only the main looper is idled, without waiting, so the guide's delayed row making has
        // not run yet when back is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        player.onBackPressed();
        run(500, 500);
        assertEquals(shown, player.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Threads that run the program guide's loop for its bird on today's program on the air. */
    static int guideBirdThreads() {
        int n = 0;
        // A thread counts once, through the break, if any frame runs code of a nested or anonymous
        // class of ProgramItemFragment.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(ProgramItemFragment.class.getName() + "$")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void closedGuideEndsItsBirdThread() throws Exception {
        tapStation();
        int before = guideBirdThreads();
        // Opening today's guide at the current slot starts one such thread; three seconds after
        // back it must be gone.
        guideRow(1, slotNow());
        assertEquals(before + 1, guideBirdThreads());
        player.onBackPressed();
        idleSeconds(3);
        assertEquals(before, guideBirdThreads());
    }

    @Test
    public void futureProgramBooksAReminder() throws Exception {
        tapStation();
        // Tomorrow's first slot starts at midnight, so tapping it books a reminder for that time
        // with state "2".
        guideRow(2, 0).performClick();
        run(500, 500);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ClockSetData clock = BaseData.cacheInfo.getSetData(STATION);
        assertEquals("2", clock.getState());
        // The clock time is stored as a string of milliseconds and must equal the time of the
        // alarm set in AlarmManager.
        assertEquals(start.getTimeInMillis() + "", clock.getClockTime());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(start.getTimeInMillis(), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void notificationShowsTheStationAndItsButtonTogglesPlaying() throws Exception {
        tapStation();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 12 is inflated from its RemoteViews so its title can be read and its play
        // button clicked; the click only records a service start, hence startServices.
        Notification n = shadowOf(nm).getNotification(12);
        View shown = n.contentView.apply(app, null);
        assertEquals("北京新闻广播", text(shown, R.id.s_fm_title));
        shown.findViewById(R.id.s_fm_play).performClick();
        startServices();
        run(500, 500);
        assertEquals(State.STOPPED, media.getState());
        assertEquals(0, MiniPlayer.playState);
        // The notification is read again so the second click uses its content view as it stands
        // after the pause.
        shadowOf(nm).getNotification(12).contentView.apply(app, null).findViewById(R.id.s_fm_play).performClick();
        startServices();
        idleSeconds(1);
        assertPlaying(BEST);
    }

    /** The player's bird flaps on each run after a wait; a run still flying when the player closes asks for no next one. */
    @Test
    public void birdFlapsOnItsNextRunAndNoRunFollowsTheClosedPlayer() throws Exception {
        tapStation();
        // A second player activity is built to reach its playerAnim through BrowseTest.field
        // reflection.
        ActivityController<FMPlayerActivity> c = Robolectric.buildActivity(FMPlayerActivity.class).setup();
        FmPlayerAnim anim = (FmPlayerAnim) BrowseTest.field(c.get(), "playerAnim");
        run(100, 2500);
        // the wait's timer asks for the next run
        anim.handleMessage(Message.obtain(null, 1));
        Object background = c.get().findViewById(R.id.acf_bird).getBackground();
        assertTrue(background instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) background).isRunning());
        // After the activity is destroyed and 2.5 s pass, timer must be the same object, so no new
        // wait was started.
        Object timer = BrowseTest.field(anim, "timer");
        c.pause().stop().destroy();
        run(100, 2500);
        assertSame(timer, BrowseTest.field(anim, "timer"));
    }

    @Test
    public void callPausesAndItsEndResumes() throws Exception {
        tapStation();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call stops the player; back to idle, playback resumes on the same best stream.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        run(500, 500);
        assertEquals(State.STOPPED, media.getState());
        assertEquals(0, MiniPlayer.playState);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleSeconds(1);
        assertPlaying(BEST);
    }

    @Test
    public void callWhileConnectingHoldsTheStreamUntilItEnds() throws Exception {
        // the stream takes 15 s to connect
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(60000, 15000));
        tapStation();
        // With a 15 s connect time the stream is still connecting, which the mini player shows as
        // state 1.
        assertEquals(1, MiniPlayer.playState);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ten seconds of ringing must not let the stream start; after the call ends, 16 s covers
        // the 15 s connect.
        run(100, 10000);
        assertNotEquals(State.STARTED, media.getState());
        assertEquals(0, MiniPlayer.playState);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        run(100, 16000);
        idleSeconds(1);
        assertPlaying(BEST);
    }
}
