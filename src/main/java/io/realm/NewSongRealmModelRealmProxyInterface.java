/*
 * Declares a getter and setter pair for each of eight String properties, named realmGet$ and
 * realmSet$ plus the property name, so that code holding this contract reads and writes the values
 * through these calls.
 */
package io.realm;

public interface NewSongRealmModelRealmProxyInterface {
    public String realmGet$music_id();
    public void realmSet$music_id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$singer();
    public void realmSet$singer(String value);
    public String realmGet$album();
    public void realmSet$album(String value);
    public String realmGet$music_duration();
    public void realmSet$music_duration(String value);
    public String realmGet$music_url();
    public void realmSet$music_url(String value);
    public String realmGet$avatar();
    public void realmSet$avatar(String value);
    public String realmGet$imageAlbum();
    public void realmSet$imageAlbum(String value);
}
