package com.bradavel.khmersongs;

import android.app.Application;

import com.bradavel.khmersongs.manager.PlaylistManager;

/**
 * The application: creates the one PlaylistManager every screen plays through. Realm needs no
 * set-up here, since RealmHelper calls Realm.init itself.
 */
public class App extends Application {
    private static PlaylistManager playlistManager;

    /**
     * Set once the interstitial ad has been shown, so it shows only once per process.
     */
    public static boolean isShowedAds;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager(this);
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }
}
