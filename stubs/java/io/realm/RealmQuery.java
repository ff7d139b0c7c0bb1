/*
 * Stand-in for Realm Java's io.realm.RealmQuery. Realm's AAR carries native code built for Android
 * only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small in-process
 * object store (see io.realm.Realm).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Selects the stored objects of one model class whose String fields equal the given values.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> modelClass;
    private final Map<Field, String> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> modelClass) {
        this.realm = realm;
        this.modelClass = modelClass;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.put(Realm.field(modelClass, fieldName), value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (E row : realm.rows(modelClass)) {
            if (matches(row)) {
                matches.add(row);
            }
        }
        return new RealmResults<>(realm, matches);
    }

    /**
     * The first match, or null when nothing matches.
     */
    public E findFirst() {
        RealmResults<E> matches = findAll();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private boolean matches(E row) {
        for (Map.Entry<Field, String> condition : conditions.entrySet()) {
            if (!Objects.equals(Realm.get(condition.getKey(), row), condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
