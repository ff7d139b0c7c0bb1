/*
 * Declares paired realmGet$ and realmSet$ accessors for seven String properties, one read and one
 * write method per property.
 */
package io.realm;

public interface OldSongRealmModelRealmProxyInterface {
    public String realmGet$music_id();
    public void realmSet$music_id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$album();
    public void realmSet$album(String value);
    /**
     * Duration is a String, not a number, so callers must parse it before any arithmetic.
     */
    public String realmGet$music_duration();
    public void realmSet$music_duration(String value);
    public String realmGet$music_url();
    public void realmSet$music_url(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$imageAlbum();
    public void realmSet$imageAlbum(String value);
}
