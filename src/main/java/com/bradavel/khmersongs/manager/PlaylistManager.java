package com.bradavel.khmersongs.manager;

import android.app.Application;
import android.app.Service;

import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.services.MediaService;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

/**
 * The app's playlist manager: a queue of MediaData played by MediaService. App creates the only
 * instance.
 */
public class PlaylistManager extends ListPlaylistManager<MediaData> {
    private final App application;

    public PlaylistManager(App application) {
        this.application = application;
    }

    @Override
    protected Application getApplication() {
        return application;
    }

    @Override
    protected Class<? extends Service> getMediaServiceClass() {
        return MediaService.class;
    }
}
