// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore): documents kept
// in this process's memory, each the field map of the object last set at its path.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Field maps by document path ("collection/document"). */
    final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
