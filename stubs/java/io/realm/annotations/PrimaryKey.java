/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey. Realm's AAR carries native code built
 * for Android only and cannot run on the JVM that hosts the app, so io.realm is replaced by a
 * small in-process object store (see io.realm.Realm).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field whose value identifies a stored object; copyToRealmOrUpdate replaces the stored
 * object with the same value. Kept at run time because the store finds it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
