package com.bradavel.khmersongs.model;

/**
 * An album of the album lists. Two albums are equal when their album_id strings match, so the
 * adapters skip an album fetched twice.
 */
public class AlbumModel {
    private String album_id;
    private String album_name;
    private String avatar;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlbumModel)) {
            return false;
        }
        String otherId = ((AlbumModel) obj).album_id;
        return album_id == null ? otherId == null : album_id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return album_id == null ? 0 : album_id.hashCode();
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
