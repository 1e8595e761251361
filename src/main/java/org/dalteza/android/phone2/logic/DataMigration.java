/*
 * Brings the Realm schema up to the requested version one step at a time, raising oldVersion after
 * each step. It throws if any step up to newVersion is left over. The only step defined is the one
 * from version 0, which creates PreferredHistoryBean with seven string fields.
 */
package org.dalteza.android.phone2.logic;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class DataMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        timber.log.Timber.d("@@@migrate: oldVersion=" + oldVersion + ",newVersion=" + newVersion);

        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            schema.create("PreferredHistoryBean")
                    .addField("status", String.class)
                    .addField("person", String.class)
                    .addField("srcContent", String.class)
                    .addField("dstContent", String.class)
                    .addField("srcLang", String.class)
                    .addField("dstLang", String.class)
                    .addField("time", String.class);
            // Raising the local version lets the check below see that this step was applied.
            oldVersion++;
        }

        // If the steps run out before newVersion is reached, opening the Realm fails with both
        // versions in the message.
        if (oldVersion < newVersion) {
            throw new IllegalStateException(String.format("Migration missing from v%d to v%d", oldVersion, newVersion));
        }
    }
}
