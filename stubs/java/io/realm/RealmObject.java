/*
 * Stand-in for Realm Java's io.realm.RealmObject. Realm's AAR carries native code built for Android
 * only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small in-process
 * object store (see io.realm.Realm).
 */
package io.realm;

import java.io.Serializable;

/**
 * Base class of the stored models. Serializable, so the store can write its objects to the
 * database file with java.io serialization.
 */
public abstract class RealmObject implements Serializable {
}
