/*
 * Drives the app under Robolectric from its launcher activity to a loaded home screen, and holds
 * the helpers the browsing tests share. launch starts ContentServer, then arranges for FmService
 * starts to be carried out, and only then runs the launcher; home runs the launcher and then the
 * home screen it opens. Every wait works the same way: real threads get time to work while the
 * paused main looper's clock is moved on, and the check is repeated. Each turnplate a test shows
 * goes into the static turnplates list, and stopTurnplates must end their loops after the test.
 */
package com.elritia.fm;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elritia.fm.entity.IndexData;
import com.elritia.fm.fragment.HomeFragment;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;
import com.elritia.fm.view.CircleView;
import com.elritia.fm.view.RecommendView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServer;

/**
 * The app's start (README, "Start"): runs FMLauncherActivity under Robolectric with the stand-in
 * server, follows it to the home screen, prints what that shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The action and category are those a device's launcher sends, so the app starts along its
		// usual path.
		HomeFragmentActivity home = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		System.out.println("title:     " + title(home));
		System.out.println("turnplate: " + categories(home));
		System.out.println("hot list:  " + hotList(home));
		run(500); // the home fragment fades in from its first drawn frame: let it finish before drawing
		View screen = home.getWindow().getDecorView();
		// The decor view's size follows the qualifiers above: 360x640 dp at xhdpi (2 px per dp)
		// gives a 720x1280 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		// The parent is target, which is made if missing; the result of mkdirs is not needed,
		// since it is also false when the folder is already there.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen:    " + png.getAbsolutePath());
	}

	/** Starts the launcher with the intent as the app starts, creating the services it starts; returns the home screen it opens. */
	static ActivityController<HomeFragmentActivity> launch(Intent intent) throws Exception {
		// The server must answer before any activity runs, because the launcher and home screen
		// request their data at once.
		ContentServer.start();
		// The repeating task has to be on the looper before the launcher asks for a service, so
		// that the first idle after setup hands that start to FmService.
		createStartedServices();
		return home(intent);
	}

	/** Runs the launcher until it opens the home screen, and runs that until its turnplate, the catalogue, the local region and the hot list came. */
	static ActivityController<HomeFragmentActivity> home(Intent intent) throws Exception {
		// setup() creates, starts and resumes the home activity with the intent that the launcher
		// recorded.
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class, launcher(intent)).setup();
		HomeFragmentActivity home = c.get();
		// The loop runs at most 100 rounds of 100 ms sleep plus 500 ms of looper time, about 10 s
		// of real time. It stops once the hot list has rows, BaseData has localName and fmData,
		// and a CircleView is in the tree. If that never happens, the activity is still returned.
		for (int i = 0; i < 100 && (hotList(home).isEmpty() || BaseData.localName == null || BaseData.fmData == null
				|| find(home.getWindow().getDecorView(), CircleView.class) == null); i++) {
			run(100);
		}
		// If no CircleView came, null is added; stopTurnplates skips it, because null fails both
		// instanceof checks.
		turnplates.add(find(home.getWindow().getDecorView(), CircleView.class));
		return c;
	}

	/** Starts the launcher with the intent and runs it until it opens the home screen; returns the intent it opened it with. */
	static Intent launcher(Intent intent) throws Exception {
		FMLauncherActivity launcher = Robolectric.buildActivity(FMLauncherActivity.class, intent).setup().get();
		// getNextStartedActivity returns and removes the next recorded start, or null, so waitFor
		// polls until the launcher has opened the home screen.
		return waitFor(() -> shadowOf(launcher).getNextStartedActivity());
	}

	/** Lets the app's threads work for ms and the main looper catch up. */
	static void run(long ms) throws InterruptedException {
		run(ms, 500);
	}

	/** Lets the app's threads work for ms (real time) and the main looper's clock move on by looperMs. */
	static void run(long ms, long looperMs) throws InterruptedException {
		// The sleep gives real time to background threads, such as requests to ContentServer;
		// idleFor then runs every looper task whose time has come, including delayed posts.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMs));
	}

	/** Runs the app until what gives an answer other than null or false (at most 10 s), and returns it. */
	static <T> T waitFor(Callable<T> what) throws Exception {
		T t = what.call();
		// A Boolean.FALSE answer counts as "not yet", so boolean conditions can be waited on as
		// well as objects. At most 100 rounds means about 10 s of real time and 50 s of looper
		// time.
		for (int i = 0; i < 100 && (t == null || Boolean.FALSE.equals(t)); i++) {
			run(100);
			t = what.call();
		}
		// When time runs out, these asserts fail the test instead of handing back null or false.
		assertNotNull(t);
		assertNotEquals(Boolean.FALSE, t);
		return t;
	}

	/** Creates each service the app starts within 10 ms of looper time, as Android does (Robolectric only records them). */
	static void createStartedServices() {
		final Handler main = new Handler(Looper.getMainLooper());
		// The runnable reposts itself every 10 ms, so it keeps running for the rest of the test;
		// one idleFor(500) runs it about 50 times.
		main.post(new Runnable() {
			@Override
			public void run() {
				startServices();
				main.postDelayed(this, 10);
			}
		});
	}

	/** Hands the player service each start that the app asked the system for. */
	static void startServices() {
		// Recorded starts are drained one at a time until none is left; starts of other services
		// are dropped.
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (s.getComponent().getClassName().equals(FmService.class.getName())) {
				startService(s);
			}
		}
	}

	/** The app's player service: as Android does, created on its first start, and given each start. */
	static FmService service;

	static void startService(Intent s) {
		// A new service is built when FmService.isRun is false (tests reset it), when none exists
		// yet, or when the existing one belongs to an earlier test's application, because
		// Robolectric makes a new application for each test while this static field keeps its
		// value.
		if (!FmService.isRun || service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
			service = Robolectric.buildService(FmService.class, s).create().get();
		}
		// Every start is given flags 0 and start id 1.
		service.onStartCommand(s, 0, 1);
	}

	/** The turnplates that the tests' screens showed: their turning loops run on pool threads until stopped. */
	static final List<View> turnplates = new ArrayList<View>();

	/**
	 * Stopping the loops frees the pool threads they hold. Clearing the list keeps the next test
	 * from stopping these plates again.
	 */
	static void stopTurnplates() {
		for (View plate : turnplates) {
			if (plate instanceof CircleView) {
				((CircleView) plate).stopRun();
			} else if (plate instanceof RecommendView) {
				((RecommendView) plate).stopRun();
			}
		}
		turnplates.clear();
	}

	/** Touches the view near its top left corner. */
	static void tap(View v) {
		// (1, 1) is one pixel in from the corner, so the touch still lands inside the view.
		tap(v, 1, 1);
	}

	/** Touches the view at x, y as a finger's tap. */
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart with no move between them, reads as a
		// tap and not a drag. The last argument is metaState.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Drags the list up a row at a time, as a finger does (its row views are reused), until its last row shows. */
	static ListView scrolledToEnd(ListView list) {
		// This needs at least one row on screen. It scrolls at most 50 times by the first visible
		// row's height, so a long list can stop before its end.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		return list;
	}

	/** The row view that shows the list's position. */
	static View row(ListView list, int position) {
		// Only visible rows are children, so a position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first view of the type in the tree under root. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first and checks the root before its children, so the topmost,
		// leftmost match in the tree wins.
		if (type.isInstance(root)) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static HomeFragment homeFragment(HomeFragmentActivity home) {
		// The cast holds only while the home fragment is the one in ac_base_con; with the search
		// screen there, it throws.
		return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con);
	}

	static String title(HomeFragmentActivity home) {
		TextView title = (TextView) home.findViewById(R.id.title_name);
		// Gives null when the layout shown has no title view.
		return title == null ? null : title.getText().toString();
	}

	/** The names on the turnplate: the list that HomeFragment hands to its CircleView. */
	@SuppressWarnings("unchecked")
	static List<String> categories(HomeFragmentActivity home) {
		List<String> names = new ArrayList<String>();
		// The fragment's "list" argument is a serialized list of IndexData, read here in turnplate
		// order.
		for (IndexData d : (List<IndexData>) homeFragment(home).getArguments().getSerializable("list")) {
			names.add(d.getName());
		}
		return names;
	}

	/** The entries of the hot-program ticker. */
	static List<String> hotList(HomeFragmentActivity home) {
		List<String> names = new ArrayList<String>();
		ViewGroup tip = (ViewGroup) home.findViewById(R.id.ac_home_tip);
		for (int i = 0; tip != null && i < tip.getChildCount(); i++) {
			// Each ticker child is a group whose first child is the entry's TextView.
			names.add(((TextView) ((ViewGroup) tip.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return names;
	}
}
