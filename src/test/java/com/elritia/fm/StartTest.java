package com.elritia.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void startServer() {
        ContentServer.start();
    }

    @Test
    public void launcherOpensHomeScreen() throws Exception {
        ActivityController<FMLauncherActivity> c = Robolectric.buildActivity(FMLauncherActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            next = shadowOf(c.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        System.out.println("home finishing=" + home.isFinishing());
    }
}
