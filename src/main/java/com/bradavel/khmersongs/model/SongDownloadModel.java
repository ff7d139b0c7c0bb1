/*
 * Realm-persisted record of a downloaded song, keyed by music_id, with its title, album, audio
 * URL, duration, album image, video id and avatar. An instance is an unmanaged copy until it is
 * copied into a Realm, and RealmHelper stores these rows and looks them up by that key.
 */
package com.bradavel.khmersongs.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SongDownloadModel extends RealmObject{
    /**
     * Primary key: copyToRealmOrUpdate replaces an existing row with the same music_id instead of
     * adding a second one, and an equalTo lookup on music_id finds at most one row.
     */
    @PrimaryKey
    private String music_id;
    private String title;
    private String album;
    private String music_url;
    private String music_duration;
    private String imageAlbum;
    private String video_id;
    private String avatar;

    public String getMusic_id() {
        return music_id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getMusic_url() {
        return music_url;
    }

    public String getMusic_duration() {
        return music_duration;
    }

    public String getImageAlbum() {
        return imageAlbum;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public void setMusic_duration(String music_duration) {
        this.music_duration = music_duration;
    }

    public void setImageAlbum(String imageAlbum) {
        this.imageAlbum = imageAlbum;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
