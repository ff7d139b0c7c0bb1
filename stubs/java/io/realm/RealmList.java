/*
 * Stand-in for Realm Java's io.realm.RealmList. Realm's AAR carries native code built for Android
 * only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small in-process
 * object store (see io.realm.Realm).
 */
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model. A list held by a stored object is that object's own list, so what is
 * added to it inside a transaction is stored too: on commit every model in it is upserted by its
 * primary key (see Realm.commitTransaction).
 */
public class RealmList<E> extends ArrayList<E> {
}
