package com.bradavel.khmersongs.manager;

import android.app.Application;
import android.app.Service;

import com.bradavel.khmersongs.App;
import com.bradavel.khmersongs.model.MediaData;
import com.bradavel.khmersongs.services.MediaService;
import com.devbrackets.android.playlistcore.event.PlaylistItemChange;
import com.devbrackets.android.playlistcore.manager.ListPlaylistManager;

/**
 * The app's playlist manager: a queue of MediaData played by MediaService. App creates the only
 * instance.
 */
public class PlaylistManager extends ListPlaylistManager<MediaData> {
    private final App application;
    /**
     * The item change whose view was counted. Every screen replays the current change when it
     * resumes, and that replay is no new play.
     */
    private PlaylistItemChange<MediaData> viewCountedChange;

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

    /**
     * True for the first screen that shows the current item change, so its view is counted once.
     */
    public boolean takeViewCount() {
        if (viewCountedChange == getCurrentItemChange()) {
            return false;
        }
        viewCountedChange = getCurrentItemChange();
        return true;
    }
}
