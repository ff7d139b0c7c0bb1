/*
 * Stand-in for Realm Java's io.realm.RealmMigration. Realm's AAR carries native code built for
 * Android only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small
 * in-process object store (see io.realm.Realm).
 */
package io.realm;

/**
 * Called when a database file written under another schema version is opened.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
