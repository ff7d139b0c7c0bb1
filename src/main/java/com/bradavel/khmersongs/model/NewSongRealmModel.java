package com.bradavel.khmersongs.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored Realm copy of a song from the server, keyed by music_id; RealmHelper.addSongToRealmDb
 * fills it from a SongModel. avatar and imageAlbum belong to the stored row but are not copied
 * there, so they stay empty.
 */
public class NewSongRealmModel extends RealmObject {
    @PrimaryKey
    private String music_id;
    private String title;
    private String singer;
    private String album;
    private String music_duration;
    private String music_url;
    private String avatar;
    private String imageAlbum;

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setMusic_duration(String music_duration) {
        this.music_duration = music_duration;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }
}
