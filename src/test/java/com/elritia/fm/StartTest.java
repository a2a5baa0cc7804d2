/*
 * Cold-start tests: each one runs with the app's static state cleared, then launches through
 * AppStart.launch as the system would. One test checks the home screen's categories, its hot list
 * and the loaded catalogue. The other saves an alarm in the cache first, then launches with the
 * extras an alarm start carries and expects the alarm's station to be playing.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elritia.fm.cache.CacheInfo;
import com.elritia.fm.entity.ClockSetData;
import com.elritia.fm.service.FmService;
import com.elritia.fm.util.BaseData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void freshProcess() {
		// These statics outlive a test in this JVM; nulling them makes the launch take the paths a
		// new process takes, reloading data and making a new player.
		BaseData.fmData = null;
		BaseData.cacheInfo = null;
		FmApp.mediaPlayer = null;
		FmService.isRun = false;
		FmApp.currentUrl = null;
		BaseData.localName = null;
	}

	@Test
	public void launcherOpensHomeWithCategoriesAndHotList() throws Exception {
		HomeFragmentActivity home = AppStart.launch(new Intent(Intent.ACTION_MAIN)).get();
		// The last turnplate entry is the local region that br.do?m=getLocal names.
		assertEquals(Arrays.asList("网络", "音乐", "娱乐", "经济", "新闻", "美女", "国内", "北京"), AppStart.categories(home));
		assertEquals(Arrays.asList("北京新闻广播", "上海经济广播", "网络音乐台", "纽约爵士电台", "伦敦谈话电台"), AppStart.hotList(home));
		// Station 107 is 网络音乐台 in the catalogue, so this shows fmData was loaded from it.
		assertEquals("网络音乐台", BaseData.fmData.getFMRadioById("107").getFmName());
	}

	@Test
	public void coldStartAlarmPlaysItsStation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A three-second source with no preparation delay, so the player is already playing when
		// launch returns.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// An alarm saved in an earlier run, as AddAlarmFragment saves it.
		ClockSetData alarm = new ClockSetData();
		alarm.setId("107");
		alarm.setName("网络音乐台");
		alarm.setState("1");
		// The clock time is the current time in milliseconds, stored as a string.
		alarm.setClockTime("" + System.currentTimeMillis());
		alarm.setRepeateCycle("1,0,0,0,0,0,0,0");
		// The alarm carries station 107's stream URLs from the catalogue that the test installs.
		alarm.setList(CatalogTest.installCatalogue(app).getUrlsById("107"));
		CacheInfo.newCacheUserInfo(app).saveClockTime(alarm);

		// What NormalAlarmReceiver starts when the app is not running.
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("id", "107").putExtra("auto", true)
				.putExtra("alarm", true).putExtra("title", "网络音乐台");
		AppStart.launch(intent);
		assertTrue(FmApp.currentUrl.startsWith("http://radio.example/live/107/"));
		assertTrue(FmApp.mediaPlayer.isPlaying());
	}
}
