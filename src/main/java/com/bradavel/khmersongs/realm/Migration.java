/*
 * Realm migration hook with an empty migrate body, so schema upgrades transform no stored data.
 */
package com.bradavel.khmersongs.realm;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    public Migration() {
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

    }
}
