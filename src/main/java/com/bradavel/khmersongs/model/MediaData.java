package com.bradavel.khmersongs.model;

/**
 * One playable item, the type every list and the playlist manager hold. Built from a server song
 * or radio station (SongModel), a song saved in a playlist (SongRealmModel) or a downloaded song
 * (SongDownloadModel). Music types: 0 server song (may be downloaded), 1 radio stream, 3 local
 * file (downloaded song; its artwork goes through ImageLoader). Two items are equal when their
 * music ids are.
 */
public class MediaData {
    private String musicId;
    private int musicType;
    private String title;
    private String album;
    private String artist;
    private String duration;
    private String totalView;
    private String totalDownload;
    private String thumbnailUrl;
    private String artworkUrl;
    private String mediaUrl;
    private String videoId;

    public MediaData(SongModel song) {
        musicId = song.getMusic_id();
        musicType = song.getMusic_type();
        title = song.getTitle();
        setAlbum(song.getAlbum());
        artist = song.getSinger();
        duration = song.getMusic_duration();
        totalView = song.getTotal_view();
        totalDownload = song.getTotal_download();
        thumbnailUrl = song.getAvatar();
        artworkUrl = song.getImageAlbum();
        mediaUrl = song.getMusic_url();
        videoId = song.getVideo_id();
    }

    public MediaData(SongRealmModel song) {
        musicId = song.getMusic_id();
        musicType = 0;
        title = song.getTitle();
        setAlbum(song.getAlbum());
        duration = song.getMusic_duration();
        thumbnailUrl = song.getAvatar();
        artworkUrl = song.getImageAlbum();
        mediaUrl = song.getMusic_url();
        videoId = song.getVideo_id();
    }

    /**
     * music_url of a downloaded song holds the path of its file on the device.
     */
    public MediaData(SongDownloadModel song) {
        musicId = song.getMusic_id();
        musicType = 3;
        title = song.getTitle();
        setAlbum(song.getAlbum());
        duration = song.getMusic_duration();
        thumbnailUrl = song.getAvatar();
        artworkUrl = song.getImageAlbum();
        mediaUrl = song.getMusic_url();
        videoId = song.getVideo_id();
    }

    /**
     * List rows call length() on the album, so a missing one is kept as "".
     */
    private void setAlbum(String album) {
        this.album = album == null ? "" : album;
    }

    public String getMusicId() {
        return musicId;
    }

    public int getMusicType() {
        return musicType;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDuration() {
        return duration;
    }

    public String getTotalView() {
        return totalView;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    /**
     * A stream URL, or a file path for a downloaded song.
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaData)) {
            return false;
        }
        String otherId = ((MediaData) o).musicId;
        return musicId == null ? otherId == null : musicId.equals(otherId);
    }

    @Override
    public int hashCode() {
        return musicId == null ? 0 : musicId.hashCode();
    }
}
