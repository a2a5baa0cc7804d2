/*
 * Drives the home screen's ad banner end to end under Robolectric. listOnHome opens a station list
 * so the banner requests an ad. adPage reaches through the banner's private fields to find the
 * WebView being loaded. shown reports that page as finished and waits until it is attached and the
 * ads slot is visible. Tests then read the requests AdServer recorded, filtered by path prefix, to
 * count click reports and configuration requests. System properties chosen in freshProcess or
 * inside a test decide which ad types the server offers, or whether it offers none, and
 * restoreServer clears them after each test.
 */
package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elritia.fm.av.FmLayout;
import com.elritia.fm.av.FmWebView;
import com.elritia.fm.view.CircleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.AdServer;

/**
 * The ad banner of the home screen (FmLayout in ac_base) against the ad stand-in, whose configuration
 * here lists type 66 only (type 60 where a case says so). Robolectric's WebView loads nothing, so a test
 * tells the banner's WebViewClient that its page has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	@Before
	public void freshProcess() {
		// Reuses BrowseTest's reset of the app's statics, then calls FmLayout's static clear, so
		// each test starts like a new process. The ad types are set last, and a single test may
		// override them before it opens the home screen.
		new BrowseTest().freshProcess();
		FmLayout.clear();
		System.setProperty("stubs.ads.types", "66");
	}

	@After
	public void restoreServer() {
		// System properties outlive a test in the same JVM, so both switches are cleared here.
		// This includes stubs.ads.none, which one test sets and could leave set if it failed
		// early.
		System.clearProperty("stubs.ads.types");
		System.clearProperty("stubs.ads.none");
	}

	@Test
	public void homeBannerShowsAnAdAndReportsItsClickOnce() throws Exception {
		HomeFragmentActivity home = listOnHome();
		WebView ad = shown(home);
		// The ad's WebView must be the banner container's first child, not merely loaded
		// somewhere.
		assertSame(ad, ((ViewGroup) home.findViewById(R.id.adsFmlayout)).getChildAt(0));
		assertEquals(View.VISIBLE, home.findViewById(R.id.ads).getVisibility());
		String link = link(ad);
		assertTrue(link, link.startsWith("http://ads.example/ad/page/"));
		// AdServer keeps every event of the run, so this count is the baseline: only events past
		// it belong to this test.
		int clicks = events("/Event.mh").size();
		// Acts as a tap on the ad. The banner's client receives the link and is expected to open
		// it in FmWebView rather than in the banner itself.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(FmWebView.class.getName(), open.getComponent().getClassName());
		FmWebView page = Robolectric.buildActivity(FmWebView.class, open).setup().get();
		WebView landing = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(link, shadowOf(landing).getLastLoadedUrl());
		// The landing page reports finishing twice; the assertions below still require exactly one
		// click event.
		shadowOf(landing).getWebViewClient().onPageFinished(landing, link);
		shadowOf(landing).getWebViewClient().onPageFinished(landing, link);
		// Waits for the first report, then sleeps so that a second, late report would also have
		// arrived before the count is checked.
		AppStart.waitFor(() -> events("/Event.mh").size() > clicks ? true : null);
		Thread.sleep(500);
		assertEquals(clicks + 1, events("/Event.mh").size());
		// The list keeps arrival order, so the new event sits at index clicks; a click carries
		// type "2".
		assertEquals("2", events("/Event.mh").get(clicks).get("type"));
	}

	@Test
	public void type60BannerReportsItsClickOnce() throws Exception {
		System.setProperty("stubs.ads.types", "60");
		HomeFragmentActivity home = listOnHome();
		WebView ad = shown(home);
		String link = link(ad);
		int clicks = clicks60().size();
		// Two taps on the same ad must still yield a single click event on the type-60 server.
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link);
		shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link);
		AppStart.waitFor(() -> clicks60().size() > clicks ? true : null);
		Thread.sleep(500);
		assertEquals(clicks + 1, clicks60().size());
	}

	/** The click events ("2") that the type-60 ad server got. */
	static List<Map<String, String>> clicks60() {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : events("/v1/evt")) {
			if ("2".equals(e.get("evttype"))) {
				found.add(e);
			}
		}
		return found;
	}

	@Test
	public void closeHidesTheBanner() throws Exception {
		HomeFragmentActivity home = listOnHome();
		shown(home);
		ViewGroup banner = (ViewGroup) home.findViewById(R.id.adsFmlayout);
		// The close control is the banner's last child, drawn above the ad's WebView at index 0.
		banner.getChildAt(banner.getChildCount() - 1).performClick();
		AppStart.run(100);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ads).getVisibility());
		// Closing also removes the ad's WebView, leaving the banner with no children.
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void withoutAnAdTheSlotHidesUntilTheNextAdCame() throws Exception {
		System.setProperty("stubs.ads.none", "1");
		HomeFragmentActivity home = listOnHome();
		// With no ad offered, the slot turns INVISIBLE. Clearing the switch lets the next request
		// bring an ad, and shown then waits for the slot to be VISIBLE again.
		AppStart.waitFor(() -> home.findViewById(R.id.ads).getVisibility() == View.INVISIBLE ? true : null);
		System.clearProperty("stubs.ads.none");
		shown(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ads).getVisibility());
	}

	@Test
	public void configurationIsReusedFromMemoryThenFromStorage() throws Exception {
		Intent start = AppStart.launcher(new Intent());
		// Baseline of configuration requests, because the server's event list spans the whole run.
		int asked = events("/cf/").size();
		ActivityController<HomeFragmentActivity> first = Robolectric.buildActivity(HomeFragmentActivity.class, start).setup();
		adPage(first.get());
		ActivityController<HomeFragmentActivity> second = Robolectric.buildActivity(HomeFragmentActivity.class, start).setup();
		adPage(second.get());
		// With both screens destroyed, the third start cannot reuse a configuration held in memory
		// and must ask the server again.
		first.pause().stop().destroy();
		second.pause().stop().destroy();
		adPage(Robolectric.buildActivity(HomeFragmentActivity.class, start).setup().get());
		List<String> paths = new ArrayList<String>();
		for (Map<String, String> e : events("/cf/").subList(asked, events("/cf/").size())) {
			// Keeps only the path's last segment: a path ending in a slash gives "/", and one
			// ending in "/1" gives "/1".
			paths.add(e.get("path").substring(e.get("path").lastIndexOf('/')));
		}
		// The first start sends no timestamp; the second asks nothing; the third sends the stored one.
		assertEquals(List.of("/", "/1"), paths);
	}

	/** The home screen with a station list open: the banner slot belongs to the lists. */
	static HomeFragmentActivity listOnHome() throws Exception {
		HomeFragmentActivity home = AppStart.home(new Intent()).get();
		// Tapping point 0 of the CircleView opens a station list, which is what makes the banner
		// request an ad.
		BrowseTest.tapPoint(AppStart.find(home.getWindow().getDecorView(), CircleView.class), 0);
		return home;
	}

	/** The page of the ad that the screen's banner (av) is loading, once it has been requested. */
	static WebView adPage(HomeFragmentActivity home) throws Exception {
		return AppStart.waitFor(() -> {
			// Walks the banner's private fields by reflection: av, then core, then requesting. A
			// null at any step means nothing has been requested yet, and returning null keeps
			// waitFor polling.
			Object adapter = home.av == null ? null : BrowseTest.field(BrowseTest.field(home.av, "core"), "requesting");
			return adapter == null ? null : (WebView) BrowseTest.field(adapter, "webView");
		});
	}

	/** Lets the ad's page load and returns it once the banner shows it. */
	static WebView shown(HomeFragmentActivity home) throws Exception {
		WebView ad = adPage(home);
		// Robolectric's WebView never finishes a page by itself, so the banner's client is told
		// directly.
		shadowOf(ad).getWebViewClient().onPageFinished(ad, null);
		// Done only when the WebView is attached to a parent and the ads slot is visible; until
		// then the lambda returns null.
		return AppStart.waitFor(() -> ad.getParent() != null && home.findViewById(R.id.ads).getVisibility() == View.VISIBLE ? ad : null);
	}

	/** The link of the ad's page, which a tap on the ad asks the WebView to load. */
	static String link(WebView ad) {
		// (?s) lets .* span line breaks, and the greedy prefix makes the last href='…' in the page
		// win. For data <a href='x'>ad</a> the result is x; with no href at all, replaceAll
		// returns the data unchanged.
		return shadowOf(ad).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*href='([^']*)'.*", "$1");
	}

	static List<Map<String, String>> events(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// Iterates a copy of the server's list, since the server may add events while the test
		// reads them. The filter is a prefix match on the request path.
		for (Map<String, String> e : new ArrayList<Map<String, String>>(AdServer.events())) {
			if (e.get("path").startsWith(path)) {
				found.add(e);
			}
		}
		return found;
	}
}
