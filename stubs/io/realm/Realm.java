// Stand-in for Realm (io.realm.Realm): its native library does not load on the JVM. One in-memory
// object store per process; queries read the model objects' fields by name.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Stored objects by model class; shared by every instance of the process. */
    static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    /** The store as it was at beginTransaction, put back if the transaction fails; null outside one. */
    private Map<Class<?>, List<Object>> before;

    public static void init(Context context) {
        // Nothing to load: the store lives in this process's memory.
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void close() {
        if (before != null) { cancel(); }
    }

    public void beginTransaction() {
        synchronized (store) {
            before = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : store.entrySet()) { before.put(e.getKey(), new ArrayList<>(e.getValue())); }
        }
    }

    public void commitTransaction() {
        before = null;
    }

    private void cancel() {
        synchronized (store) { store.clear(); store.putAll(before); }
        before = null;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancel();
            throw e;
        }
        commitTransaction();
    }

    /** Stores a copy of the object (made through its no-argument constructor) and returns the copy. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        checkWrite();
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) { continue; }
                f.setAccessible(true);
                f.set(copy, f.get(object));
            }
            synchronized (store) { store.computeIfAbsent(copy.getClass(), k -> new ArrayList<>()).add(copy); }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E> List<E> all(Class<E> clazz) {
        synchronized (store) {
            List<Object> rows = store.get(clazz);
            return rows == null ? new ArrayList<>() : new ArrayList<>((List<E>) rows);
        }
    }

    void delete(List<?> objects) {
        checkWrite();
        synchronized (store) {
            for (List<Object> rows : store.values()) { rows.removeAll(objects); }
        }
    }

    private void checkWrite() {
        if (before == null) { throw new IllegalStateException("Not in a write transaction"); }
    }

    /** The value of the named field of a stored object. */
    static Object field(Object object, String name) {
        try {
            Field f = object.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getSimpleName(), e);
        }
    }
}
