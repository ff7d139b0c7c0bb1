/*
 * Walks the launch path in one test: setting up the splash screen clears the first-launch flag at
 * once, MainActivity is started only after 1500 ms of main-looper time and the splash finishes,
 * and the started intent builds a home screen with its toolbar title, eight tabs, drawer and a
 * hidden controller fragment.
 */
package com.bradavel.khmersongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher splash stores the first launch and after 1.5 s goes on to the home
 * screen with its eight tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Clears the statics left by earlier tests and makes sure the music server runs.
        TestUtil.setUp();
    }

    @Test
    public void splashReachesMainActivityWithEightTabs() {
        assertTrue(new PrefManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertFalse(new PrefManager(splash).isFirstTimeLaunch());
        // The 1400 ms and 100 ms idles bracket the splash's delay: after 1400 nothing has been
        // started, and at 1500 the MainActivity intent is there.
        TestUtil.idleFor(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestUtil.idleFor(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Robolectric records the started intent but does not launch it, so the home screen is
        // built from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("ចំរៀងខ្មែរ", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(8, tabs.getTabCount());
        assertEquals("បញ្ចូលថ្មី", tabs.getTabAt(0).getText().toString());
        assertEquals("រឿងនិទាន", tabs.getTabAt(7).getText().toString());
        assertNotNull(main.findViewById(R.id.drawer_layout));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.controller).isHidden());
    }
}
