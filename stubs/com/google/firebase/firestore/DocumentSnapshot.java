// Stand-in for a read Firestore document (com.google.firebase.firestore.DocumentSnapshot).
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.util.Map;

public class DocumentSnapshot {

    /** The document's fields, or null when there is no document. */
    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    /** A new object (no-argument constructor) with its same-named fields filled; null if no document. */
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) { return null; }
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : fields.entrySet()) {
                Field f = valueType.getDeclaredField(e.getKey());
                f.setAccessible(true);
                f.set(object, e.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + valueType.getSimpleName(), e);
        }
    }
}
