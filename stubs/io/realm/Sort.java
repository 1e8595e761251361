// Stand-in for Realm's sort order (io.realm.Sort).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
