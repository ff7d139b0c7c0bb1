/*
 * Plain, non-persisted description of a song, carrying playback fields plus singer, view and
 * download totals and a numeric type. RealmHelper.addSongToRealmDb reads only the id, title,
 * album, URL, duration and singer from it when building a stored record.
 */
package com.bradavel.khmersongs.model;

public class SongModel {
    /**
     * RealmHelper uses this value as the stored record's music_id, which is the primary key in the
     * Realm models.
     */
    private String music_id;
    private String title;
    private String album;
    private String music_url;
    private String music_duration;
    private String imageAlbum;
    private String avatar;
    private String singer;
    private String video_id;
    /**
     * The view and download totals are Strings, so any arithmetic or sorting on them needs parsing
     * first.
     */
    private String total_view;
    private String total_download;
    /**
     * A primitive int, so an unset type reads as 0 rather than null.
     */
    private int music_type;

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

    public String getAvatar() {
        return avatar;
    }

    public String getSinger() {
        return singer;
    }

    public String getVideo_id() {
        return video_id;
    }

    public int getMusic_type() {
        return music_type;
    }

    public String getTotal_view() {
        return total_view;
    }

    public String getTotal_download() {
        return total_download;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMusic_type(int music_type) {
        this.music_type = music_type;
    }

    public void setTotal_view(String total_view) {
        this.total_view = total_view;
    }

    public void setTotal_download(String total_download) {
        this.total_download = total_download;
    }
}
