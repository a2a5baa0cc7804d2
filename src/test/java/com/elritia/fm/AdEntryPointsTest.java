/*
 * Calls each of the ad library's other public entry points and checks both the callbacks and the
 * requests they cause. These are the splash, the information flow, the update reminder, the
 * audience report with the installed-app check, and the rich-media JavaScript bridge.
 * ContentServer is started before each test, and a plain Activity hosts every call. Listener
 * callbacks append short labels to heard, and tests compare that list's exact order. Server-side
 * effects are looked up through AdBannerTest.events by path prefix.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.elritia.fm.adp.FmCustomEventPlatformEnum;
import com.elritia.fm.audience.AudienceReporter;
import com.elritia.fm.controller.listener.FmListener;
import com.elritia.fm.controller.service.UpdateService;
import com.elritia.fm.informationflow.FmInformationFlow;
import com.elritia.fm.informationflow.FmInformationFlowListener;
import com.elritia.fm.informationflow.InformationFlow;
import com.elritia.fm.mriad.controller.FmUtilityController;
import com.elritia.fm.mriad.view.FmRMWebView;
import com.elritia.fm.splash.FmSplashCore;
import com.elritia.fm.util.FmAppUpdateRemind;
import com.elritia.fm.util.FmUtil;
import com.elritia.fm.util.RepeatCheck;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/** The ad code's entry points besides the banner, each from its public call, against the ad stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdEntryPointsTest {
	/**
	 * Callback labels in arrival order. The list is synchronized because ad callbacks may come
	 * from the library's own threads while the test thread reads it.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private Activity activity;

	@Before
	public void start() {
		ContentServer.start();
		// A bare Activity is enough to host every entry point tested here.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void splashAdIsFetchedShownAndEnds() throws Exception {
		new FmSplashCore(activity, "splash-key", listener());
		// The splash counts as fetched once the listener hears it was received for net21.
		AppStart.waitFor(() -> heard.contains("receive net21") ? true : null);
		assertTrue(FmUtil.splashPending);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Moves the main looper four seconds ahead, so the splash's delayed steps after the click
		// run up to its close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Order matters: request, receive, click, then close, with no failure label in between.
		assertEquals(List.of("request net21", "receive net21", "click net21", "close"), heard);
		assertFalse(ad.isShowing());
		assertFalse(FmUtil.splashPending);
		// The splash must also have asked for its configuration under its own key.
		assertTrue(AdBannerTest.events("/cf/splash-key/32/").size() > 0);
	}

	@Test
	public void informationFlowLoadsTwoAdsShowsOneAndReportsIt() throws Exception {
		FmInformationFlow flow = new FmInformationFlow(activity, "flow-key", 600, 300, 2, 1, true);
		flow.setFmInformationFlowListener(new FmInformationFlowListener() {
			public void onError() { heard.add("error"); }
			public void onADError() { heard.add("ad error"); }
			public void onADSuccess(InformationFlow ad) { heard.add("ad " + ad.getAdid() + " " + ad.getSrc()); }
			public void onSuccess() { heard.add("loaded"); }
		});
		AppStart.waitFor(() -> heard.contains("loaded") ? true : null);
		// Both ads of the request are held in adList before either is shown.
		assertEquals(2, ((List<?>) BrowseTest.field(flow, "adList")).size());
		// Index 1 picks the second loaded ad, a2, which the listener then reports together with
		// its image source.
		flow.getAd(1);
		assertEquals(List.of("loaded", "ad a2 http://ads.example/img/ad/a2.png"), heard);
		// Showing a2 sends a statistics report under the flow's key and also an impression request
		// for a2.
		AppStart.waitFor(() -> AdBannerTest.events("/stat/329/flow-key/48/a2/").size() > 0 ? true : null);
		assertTrue(AdBannerTest.events("/imp/a2").size() > 0);
	}

	@Test
	public void updateReminderOffersTheNewVersionThenWaitsItsInterval() throws Exception {
		// Baseline of update checks, since server events accumulate over the run.
		int checks = AdBannerTest.events("/avr/upd/").size();
		new FmAppUpdateRemind(activity, "upd").checkUpdate();
		AlertDialog dialog = AppStart.waitFor(ShadowAlertDialog::getLatestAlertDialog);
		// The dialog must name the version the server offers, which contains 1.2.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.2"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.run(100);
		Intent download = shadowOf(activity).getNextStartedService();
		// Robolectric does not run started services, so the download service is built from the
		// captured intent and given one start command.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		Intent install = AppStart.waitFor(() -> shadowOf(activity.getApplication()).getNextStartedActivity());
		// The install intent points at the downloaded file, whose bytes must equal what the server
		// serves for that APK path.
		assertEquals("APK /apk/fm-2.apk", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
		new FmAppUpdateRemind(activity, "upd").checkUpdate();
		// The second check still reaches the server, making exactly two checks since the baseline.
		AppStart.waitFor(() -> AdBannerTest.events("/avr/upd/").size() == checks + 2 ? true : null);
		// Sleeping and running the looper give a second dialog time to appear. The latest dialog
		// must still be the first one, so within its interval the reminder asks but does not offer
		// again.
		Thread.sleep(500);
		AppStart.run(100);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void audienceReportAndInstalledAppCheckReachTheServer() throws Exception {
		new AudienceReporter(activity, "aud-key").sendAudience();
		// The audience report must carry the key as its aid parameter.
		assertEquals("aud-key", last("/Audiance.ashx").get("aid"));
		// The last installed-app request must carry this package's name.
		RepeatCheck.isAppRepeated(activity, activity.getPackageName());
		RepeatCheck.getInstalledApps(activity);
		assertEquals(activity.getPackageName(), last("/installedapp.ashx").get("pn"));
	}

	@Test
	public void richMediaPageCallsAControllerThroughTheBridge() throws Exception {
		FmRMWebView view = new FmRMWebView(activity);
		// The bridge is the JavaScript interface the view registers under that name, so calling it
		// directly acts as a page script would.
		FmUtilityController bridge = (FmUtilityController) shadowOf(view).getJavascriptInterface("ADSMOGOUtilityControllerBridge");
		bridge.setMaxSize(300, 250);
		bridge.activate("default");
		AppStart.run(100);
		// The view answers by loading a javascript: URL that fires a change event carrying the
		// state and the max size set just before.
		String answer = shadowOf(view).getLastLoadedUrl();
		assertTrue(answer, answer.startsWith("javascript:window.mogoview.fireChangeEvent({ state: 'default'"));
		assertTrue(answer, answer.contains("maxSize: { width: 300, height: 250 }"));
	}

	/**
	 * Fails when the server got no request under path; otherwise returns the newest one.
	 */
	private Map<String, String> last(String path) {
		List<Map<String, String>> events = AdBannerTest.events(path);
		assertFalse(events.isEmpty());
		return events.get(events.size() - 1);
	}

	private FmListener listener() {
		return new FmListener() {
			// Returns null for every platform, so no custom adapter class is offered.
			public Class getCustomEvemtPlatformAdapterClass(FmCustomEventPlatformEnum platformEnum) { return null; }
			public void onClickAd(String name) { heard.add("click " + name); }
			// Records the close and returns false.
			public boolean onCloseAd() { heard.add("close"); return false; }
			public void onCloseMogoDialog() { }
			public void onFailedReceiveAd() { heard.add("fail"); }
			public void onInitFinish() { }
			public void onRealClickAd() { }
			public void onReceiveAd(ViewGroup view, String name) { heard.add("receive " + name); }
			public void onRequestAd(String name) { heard.add("request " + name); }
		};
	}
}
