/*
 * Stand-in for Realm Java's io.realm.DynamicRealm. Realm's AAR carries native code built for
 * Android only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small
 * in-process object store (see io.realm.Realm).
 */
package io.realm;

/**
 * The handle a RealmMigration receives. The store writes whole model objects with java.io
 * serialization, so there is no schema to edit through it and it has no members.
 */
public class DynamicRealm {
    DynamicRealm() {
    }
}
