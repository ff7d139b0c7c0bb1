/*
 * Runs the app's start under Robolectric on a 360x640 dp xhdpi phone. The splash is set up, the
 * main looper is run past its delay, and the intent the splash started builds MainActivity. Once
 * the song list has rows, the screen's state is printed and the whole window is drawn into a
 * bitmap.
 */
package com.bradavel.khmersongs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.ui.activity.MainActivity;
import com.bradavel.khmersongs.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): the stand-in server, then the launcher
 * activity going on to MainActivity as on a phone; prints what the screen shows and writes a
 * screenshot to target/screenshots/main.png. Not part of the test run (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in music server: " + TestUtil.server().getServerUrl());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds covers the splash's 1500 ms postDelayed, so its runnable has already
        // started the next activity by now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreenActivity started " + next.getComponent().getShortClassName());
        // MainActivity is built from the very intent the splash sent, as the system would start
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView rows = main.findViewById(R.id.newsong_list);
        // The rows arrive after setup returns, so the wait ends at the first loaded row.
        TestUtil.idleUntil(() -> rows.getCount() > 0);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Title: " + toolbar.getTitle());
        TabLayout tabs = main.findViewById(R.id.tab);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A separator goes only before the second and later names, giving for example A | B |
            // C.
            names.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + names);
        System.out.println("First tab, " + rows.getCount() + " rows loaded; the first ones:");
        for (int i = 0; i < Math.min(5, rows.getCount()); i++) {
            MediaData song = (MediaData) rows.getItemAtPosition(i);
            System.out.println("  " + song.getTitle() + " - " + song.getAlbum() + " (" + song.getDuration() + ")");
        }
        Fragment controller = main.getSupportFragmentManager().findFragmentById(R.id.controller);
        // The mini player is the fragment in R.id.controller, and its hidden flag tells whether it
        // is on screen.
        System.out.println("Mini player: " + (controller.isHidden() ? "hidden" : "shown"));

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 360x640 dp at xhdpi's 2x density gives
        // 720 x 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
