/*
 * Abstract base for screens that share a toolbar, a navigation drawer and a MediaControlFragment
 * mini player. Subclasses call setupToolbarAndDrawer after setting their layout. Choosing a
 * top-level drawer item records its id, and the drawer-closed callback then starts that screen
 * with a fade and finishes this one. onStart finds the controller fragment, hides it and checks
 * the drawer item for the current screen. onResume, which runs after onStart so controlFragment is
 * already set, shows the controller again when the App playlist manager reports progress. Back
 * presses close the drawer first, and exiting needs a second press within three seconds.
 */
package com.bradavel.khmersongs.ui.activity;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.devbrackets.android.playlistcore.manager.BasePlaylistManager;
import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.ui.fragment.MediaControlFragment;
import com.bradavel.khmersongs.ui.fragment.OnFragmentListener;
import com.bradavel.khmersongs.utils.CustomTypefaceSpan;
import com.bradavel.khmersongs.utils.TypeFaceUtils;

public abstract class BaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, OnFragmentListener {
    private ActionBarDrawerToggle toggle;
    /**
     * Menu id to open once the drawer finishes closing; -1 means none is pending. Real resource
     * ids are positive.
     */
    private int mItemToOpenWhenDrawerCloses = -1;
    private MediaControlFragment controlFragment;
    private BasePlaylistManager playlistManager;
    /**
     * The screen's toolbar title, kept while the open drawer shows the app name.
     */
    private CharSequence mTitleBeforeDrawer;
    /**
     * True only during the three seconds after the first back press; a second press in that window
     * exits.
     */
    private boolean exit;

    /**
     * Forwards every drawer event to the toggle when it exists, so the indicator animates. On
     * close, it also performs the deferred navigation.
     */
    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerClosed(View drawerView) {
            if (toggle != null) {
                toggle.onDrawerClosed(drawerView);
            }
            if (mTitleBeforeDrawer != null && getSupportActionBar() != null) {
                getSupportActionBar().setTitle(mTitleBeforeDrawer);
            }

            if (mItemToOpenWhenDrawerCloses >= 0) {
                Bundle extras = null;
                // ActivityOptions custom animations need API 16, so older devices get a plain
                // start without the fade bundle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    extras = ActivityOptions.makeCustomAnimation(BaseActivity.this,
                            android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                }
                Class activityClass = null;
                // Only the top-level items map to a screen. Any other recorded id, such as
                // playlist or settings, leaves activityClass null and nothing is started here.
                switch (mItemToOpenWhenDrawerCloses) {
                    case R.id.nav_home: {
                        activityClass = MainActivity.class;
                        break;
                    }
                    case R.id.nav_album: {
                        activityClass = ListAlbumActivity.class;
                        break;
                    }
                    case R.id.nav_singer: {

                        activityClass = SingerActivity.class;
                        break;
                    }
                    case R.id.nav_production: {

                        activityClass = ProductionActivity.class;
                        break;
                    }
                    case R.id.nav_radio: {
                        activityClass = RadioActivity.class;
                        break;
                    }
                    case R.id.nav_video: {
                        activityClass = VideoMainActivity.class;
                        break;
                    }

                }
                if (activityClass != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        startActivity(new Intent(BaseActivity.this, activityClass), extras);
                    } else {
                        startActivity(new Intent(BaseActivity.this, activityClass));
                    }


                    // Finishing makes top-level screens replace each other instead of piling up on
                    // the back stack.
                    finish();
                }
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (toggle != null) {
                toggle.onDrawerOpened(drawerView);
            }
            if (getSupportActionBar() != null) {
                mTitleBeforeDrawer = getSupportActionBar().getTitle();
                getSupportActionBar().setTitle(R.string.app_name);
            }
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (toggle != null) {
                toggle.onDrawerSlide(drawerView, slideOffset);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            if (toggle != null) {
                toggle.onDrawerStateChanged(newState);
            }
        }
    };

    /**
     * Shows the mini player, and starts playback only when progress is 0 or less. For example,
     * onPositionSelected passes 0, so the track at position plays from the start. onResume passes
     * a positive progress such as 42000, so the controller is only shown and the running track is
     * not restarted.
     */
    protected void showControllerAndPlay(int position, int progress) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .show(controlFragment)
                .commit();
        if (progress <= 0) {
            controlFragment.setCurrentPosition(position);
            controlFragment.startPlayback(progress);
        }
    }

    /**
     * Subclasses supply the toolbar title, which is passed through TypeFaceUtils before it is set.
     */
    protected abstract String getTitleText();

    /**
     * Must run after setContentView. It throws when there is no view with id toolbar, and it
     * expects drawer_layout and nav_view to exist as well.
     */
    protected void setupToolbarAndDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new IllegalStateException("Mising toolbar with id 'toolbar'. Cannot continue.");
        }
        toolbar.setTitle(TypeFaceUtils.init(this).getTextWithFont(getTitleText()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.addDrawerListener(mDrawerListener);
        // Aligns the hamburger/arrow indicator with whether the drawer is currently open.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    protected void hideControlFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .hide(controlFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Screens without a drawer finish at once. Otherwise an open drawer is closed first, and
        // only then does the double-press exit guard apply.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer == null) {
            finish();
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (exit) {
            super.onBackPressed();
        } else {
            // The toast text is rendered in the Kh-Battambang font from assets through a span
            // covering the whole string.
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "Kh-Battambang.ttf");
            SpannableString toastText = new SpannableString(getString(R.string.exit_app));
            toastText.setSpan(new CustomTypefaceSpan("", typeFace), 0, toastText.length(), 10);
            Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
            exit = true;
            // Disarms the exit flag after 3 * 1000 = 3000 ms, so a later single press shows the
            // toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_likepage) {
            try {
                String facebook = "fb://page/" + getResources().getString(R.string.facebookpage_page_id);
                Intent fb = new Intent(Intent.ACTION_VIEW);
                fb.setData(Uri.parse(facebook));
                if (getPackageManager().queryIntentActivities(fb, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                    fb.setData(Uri.parse("https://www.facebook.com/pages/" + getResources().getString(R.string.facebookpage_page_id)));
                }
                startActivity(fb);
            } catch (android.content.ActivityNotFoundException ex) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri
                        .parse(getResources().getString(R.string.facebookpage_url)));
                startActivity(intent);
            }
        } else if (id == R.id.nav_rateapp) {
            try {
                // Opens this package's store listing through a market: link; devices without a
                // store app get a toast instead of a crash.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, " unable to find market app", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_playlist) {
            startActivity(new Intent(this, PlaylistActivity.class));
        } else if (id == R.id.nav_manage) {
            startActivity(new Intent(this, GeneralSettingActivity.class));
        } else if (id == R.id.nav_download) {
            startActivity(new Intent(this, DownloadedActivity.class));
        } else if (id == R.id.nav_request_song) {
            startActivity(new Intent(this, RequestSongActivity.class));
        }
        // Every item closes the drawer and records its id. Screens launched directly above are
        // unaffected, while the top-level ones are started later in onDrawerClosed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mItemToOpenWhenDrawerCloses = item.getItemId();
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onPositionSelected(int position) {
        // Selection before onStart has found the fragment is ignored; otherwise the chosen track
        // plays from its start.
        if (controlFragment != null) {
            showControllerAndPlay(position, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the field follows whatever manager App currently holds; it
        // may be null.
        playlistManager = App.getPlaylistManager();
        try {
            if (playlistManager != null) {
                // Progress is a long that is narrowed to int for showControllerAndPlay. Any
                // exception from the manager is printed and swallowed, so resuming never fails on
                // it.
                if (playlistManager.getCurrentProgress().getPosition() > 0)
                    showControllerAndPlay(playlistManager.getCurrentPosition(), (int) playlistManager.getCurrentProgress().getPosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The container is mandatory: without it the screen throws rather than running without a
        // player.
        View controlFragmentContainer = findViewById(R.id.controller_container);
        if (controlFragmentContainer == null) {
            throw new IllegalStateException("Missing controller container with id 'controller_container'. Cannot continue.");
        }
        controlFragmentContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full player at the manager's current index; without a manager there is
                // nothing to open. FLAG_ACTIVITY_CLEAR_TOP brings back an existing player instance
                // instead of stacking another one.
                if (playlistManager == null) return;
                Intent i = new Intent(BaseActivity.this, MusicPlayerActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(MusicPlayerActivity.EXTRA_INDEX, playlistManager.getCurrentPosition());
                startActivity(i);
            }
        });
        // The controller fragment is mandatory, because show, hide and play all use this field.
        controlFragment = (MediaControlFragment) getSupportFragmentManager().findFragmentById(R.id.controller);
        if (controlFragment == null) {
            throw new IllegalStateException("Mising fragment with id 'controls'. Cannot continue.");
        }
        // Hidden on every start; onResume shows it again only when a track has progress.
        hideControlFragment();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // isAssignableFrom also matches subclasses of these screens, so they check the same drawer
        // item.
        if (MainActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_home);
        } else if (ListAlbumActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_album);
        } else if (SingerActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_singer);
        } else if (ProductionActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_production);
        } else if (RadioActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_radio);
        } else if (VideoMainActivity.class.isAssignableFrom(getClass())) {
            navigationView.setCheckedItem(R.id.nav_video);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

}
