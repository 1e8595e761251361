// Stand-in for Realm's query (io.realm.RealmQuery): conditions on model fields read by name.
// Conditions joined with or() form alternatives; the others must all hold.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /** Alternatives (joined by or()), each a list of conditions that must all hold. */
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        or();
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        alternatives.get(alternatives.size() - 1).add(o -> test.test(Realm.field(o, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return add(field, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E o : realm.all(clazz)) {
            for (List<Predicate<Object>> all : alternatives) {
                if (all.stream().allMatch(p -> p.test(o))) { found.add(o); break; }
            }
        }
        return new RealmResults<>(realm, found);
    }
}
