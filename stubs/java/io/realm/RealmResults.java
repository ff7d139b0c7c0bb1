/*
 * Stand-in for Realm Java's io.realm.RealmResults. Realm's AAR carries native code built for
 * Android only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small
 * in-process object store (see io.realm.Realm).
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The answer of a query: the stored objects themselves, in the order they were first stored, so a
 * change made to one of them inside a transaction is kept.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final transient Realm realm;

    RealmResults(Realm realm, Collection<E> rows) {
        super(rows);
        this.realm = realm;
    }

    /**
     * Removes every object of these results from the store (call it inside a transaction) and
     * empties the results. Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        for (E row : this) {
            realm.delete(row);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
