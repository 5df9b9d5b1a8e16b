// Stand-in for the Firebase Realtime Database client (the real library does not run here).
// Each instance reads its tree from the JSON file named by the "firebase.data" system property.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final String instanceKey;

    private FirebaseDatabase(String instanceKey) {
        this.instanceKey = instanceKey;
    }

    public static FirebaseDatabase getInstance() {
        return getInstance0("default");
    }

    public static FirebaseDatabase getInstance(String url) {
        return getInstance0(url);
    }

    private static synchronized FirebaseDatabase getInstance0(String key) {
        FirebaseDatabase db = INSTANCES.get(key);
        if (db == null) {
            db = new FirebaseDatabase(key);
            INSTANCES.put(key, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(instanceKey, new ArrayList<String>());
    }
}
