/*
 * Tests of the splash screen's timed launch on Robolectric's paused main looper, where idleFor
 * moves the clock forward and runs any tasks that fall due.
 */
package com.tormelix.malayali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

    @Test
    public void splashOpensHomeAfterThreeSecondsAndFinishes() {
        long created = SystemClock.uptimeMillis();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() runs the logo's fade-in, which moves the clock on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2900 - SystemClock.uptimeMillis()));
        // At 2.9 seconds after creation nothing has started. The next 200 ms cross the
        // three-second mark, Home starts and the splash finishes.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Home home = follow(splash, Home.class);
        assertTrue(splash.isFinishing());
        // The Home that was started shows eight tabs.
        assertEquals(8, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
    }

    @Test
    public void backDuringSplashCancelsLaunch() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // A back press during the splash stops the launch: even 3.5 seconds later nothing has
        // started.
        splash.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
