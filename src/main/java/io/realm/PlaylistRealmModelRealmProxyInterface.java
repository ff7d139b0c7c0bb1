/*
 * Declares accessors for a playlist's id and name as Strings and for its songs as a RealmList of
 * SongRealmModel objects.
 */
package io.realm;

import com.bradavel.khmersongs.model.SongRealmModel;

public interface PlaylistRealmModelRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$playlist_name();
    public void realmSet$playlist_name(String value);
    public RealmList<SongRealmModel> realmGet$songs();
    public void realmSet$songs(RealmList<SongRealmModel> value);
}
