/*
 * Stand-in for Realm Java's io.realm.RealmConfiguration. Realm's AAR carries native code built for
 * Android only and cannot run on the JVM that hosts the app, so io.realm is replaced by a small
 * in-process object store (see io.realm.Realm).
 */
package io.realm;

import java.io.File;

/**
 * Which database file to open (name under the files dir that Realm.init remembered) and how to
 * open it when it was written by an older schema.
 */
public class RealmConfiguration {
    private final File file;
    private final RealmMigration migration;
    private final boolean deleteRealmIfMigrationNeeded;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.directory, builder.fileName);
        migration = builder.migration;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        schemaVersion = builder.schemaVersion;
    }

    File getFile() {
        return file;
    }

    RealmMigration getMigration() {
        return migration;
    }

    boolean shouldDeleteRealmIfMigrationNeeded() {
        return deleteRealmIfMigrationNeeded;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    /**
     * Starts from the file "default.realm", no migration and schema version 0.
     */
    public static class Builder {
        private final File directory;
        private String fileName = "default.realm";
        private RealmMigration migration;
        private boolean deleteRealmIfMigrationNeeded;
        private long schemaVersion;

        public Builder() {
            directory = Realm.getFilesDir();
            if (directory == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
