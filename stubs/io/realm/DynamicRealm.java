// Stand-in for Realm's schema-level view used in migrations (io.realm.DynamicRealm).
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
