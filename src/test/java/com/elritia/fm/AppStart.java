package com.elritia.fm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elritia.fm.entity.IndexData;
import com.elritia.fm.fragment.HomeFragment;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		HomeFragmentActivity home = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		System.out.println("title:     " + title(home));
		System.out.println("turnplate: " + categories(home));
		System.out.println("hot list:  " + hotList(home));
		View screen = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen:    " + png.getAbsolutePath());
	}

	/** Starts the launcher with the intent, runs it until it opens the home screen, and runs that until the local region and hot list came. */
	static HomeFragmentActivity launch(Intent intent) throws Exception {
		ContentServer.start();
		createStartedServices();
		FMLauncherActivity launcher = Robolectric.buildActivity(FMLauncherActivity.class, intent).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			run(100);
			next = shadowOf(launcher).getNextStartedActivity();
		}
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
		for (int i = 0; i < 100 && (hotList(home).isEmpty() || BaseData.localName == null); i++) {
			run(100);
		}
		return home;
	}

	/** Lets the app's threads work for ms and the main looper catch up. */
	static void run(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Creates each service the app starts within 10 ms of looper time, as Android does (Robolectric only records them). */
	static void createStartedServices() {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
					if (s.getComponent().getClassName().equals(FmService.class.getName())) {
						Robolectric.buildService(FmService.class, s).create().startCommand(0, 1);
					}
				}
				main.postDelayed(this, 10);
			}
		});
	}

	static HomeFragment homeFragment(HomeFragmentActivity home) {
		return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.ac_base_con);
	}

	static String title(HomeFragmentActivity home) {
		TextView title = (TextView) home.findViewById(R.id.title_name);
		return title == null ? null : title.getText().toString();
	}

	/** The names on the turnplate: the list that HomeFragment hands to its CircleView. */
	@SuppressWarnings("unchecked")
	static List<String> categories(HomeFragmentActivity home) {
		List<String> names = new ArrayList<String>();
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
			names.add(((TextView) ((ViewGroup) tip.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return names;
	}
}
