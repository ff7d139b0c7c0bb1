package com.bradavel.khmersongs.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user playlist stored in Realm: its name and its songs. Storing a playlist also stores each of
 * its songs in the SongRealmModel table, keyed by music_id.
 */
public class PlaylistRealmModel extends RealmObject {
    @PrimaryKey
    private String id;
    private String playlist_name;
    private RealmList<SongRealmModel> songs;

    public String getId() {
        return id;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public RealmList<SongRealmModel> getSongs() {
        return songs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public void setSongs(RealmList<SongRealmModel> songs) {
        this.songs = songs;
    }
}
