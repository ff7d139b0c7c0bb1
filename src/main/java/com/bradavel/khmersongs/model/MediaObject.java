package com.bradavel.khmersongs.model;

/**
 * A video handed to the player: its id, thumbnail and the playable link. currentDuration is the
 * position (ms) playback starts from; nothing sets it, so a video always starts at 0.
 */
public class MediaObject {
    private String videoId;
    private String thumbnail;
    private String link;
    private int currentDuration;

    public String getVideoId() {
        return videoId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
