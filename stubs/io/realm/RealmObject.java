// Stand-in for Realm's model base class (io.realm.RealmObject). Stored objects are plain Java
// objects here, so the base has nothing to add.
package io.realm;

public abstract class RealmObject {
}
