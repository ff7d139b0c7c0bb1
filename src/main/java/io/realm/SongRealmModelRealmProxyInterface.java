/*
 * Declares paired realmGet$ and realmSet$ accessors for eight String properties of a song,
 * covering its music_id, title, album, duration, URL, avatar, album image and video_id.
 */
package io.realm;

public interface SongRealmModelRealmProxyInterface {
    public String realmGet$music_id();
    public void realmSet$music_id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$album();
    public void realmSet$album(String value);
    /**
     * Duration is typed as a String, so any numeric use needs parsing first.
     */
    public String realmGet$music_duration();
    public void realmSet$music_duration(String value);
    public String realmGet$music_url();
    public void realmSet$music_url(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$imageAlbum();
    public void realmSet$imageAlbum(String value);
    public String realmGet$video_id();
    public void realmSet$video_id(String value);
}
