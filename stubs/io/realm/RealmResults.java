// Stand-in for Realm's query results (io.realm.RealmResults): a list of stored objects that can
// sort itself and delete its objects from the store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A new result sorted by the field's value, nulls first when ascending. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> order = Comparator.comparing(o -> (Comparable) Realm.field(o, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(items);
        sorted.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(realm, sorted);
    }

    /** Deletes every object of this result from the store; true if there was any. */
    public boolean deleteAllFromRealm() {
        realm.delete(items);
        boolean any = !items.isEmpty();
        items.clear();
        return any;
    }

    public void deleteFromRealm(int location) {
        realm.delete(Collections.singletonList(items.get(location)));
        items.remove(location);
    }
}
