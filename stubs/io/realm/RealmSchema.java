// Stand-in for Realm's schema (io.realm.RealmSchema): the model classes by name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        RealmObjectSchema created = new RealmObjectSchema(className);
        classes.put(className, created);
        return created;
    }
}
