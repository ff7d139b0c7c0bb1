/*
 * The launcher screen: shows the app icon and name for a moment, then opens MainActivity and
 * finishes, so back from the home screen leaves the app. The first launch is recorded through
 * PrefManager. The "download complete" notification (DownloadMusicTask) starts this screen with
 * the extra "DOWNLOAD_MANAGER" set to true, and then DownloadedActivity opens instead of the home
 * screen.
 */
package com.bradavel.khmersongs.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.bradavel.khmersongs.PrefManager;
import com.bradavel.khmersongs.R;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * How long the splash stays on screen, in milliseconds.
     */
    private static final int SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        PrefManager prefManager = new PrefManager(this);
        if (prefManager.isFirstTimeLaunch()) {
            prefManager.setFirstTimeLaunch(false);
        }

        final boolean fromDownload = getIntent().getBooleanExtra("DOWNLOAD_MANAGER", false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back during the splash: nothing more opens.
                if (isFinishing()) {
                    return;
                }
                Class activityClass = fromDownload ? DownloadedActivity.class : MainActivity.class;
                startActivity(new Intent(SplashScreenActivity.this, activityClass));
                finish();
            }
        }, SPLASH_TIME);
    }
}
