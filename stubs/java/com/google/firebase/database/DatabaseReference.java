// Stand-in for the Firebase Realtime Database client (the real library does not run here).
// Reads the data file afresh at each query and answers later on the main looper; no network.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final String instanceKey;
    private final List<String> path;

    DatabaseReference(String instanceKey, List<String> path) {
        this.instanceKey = instanceKey;
        this.path = path;
    }

    /**
     * Splits on slashes and drops empty segments, but never rejects characters such as '.', '#',
     * '$', '[' or ']'. The real client refuses those with a DatabaseException.
     */
    public DatabaseReference child(String pathSegment) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : pathSegment.split("/")) {
            if (!part.isEmpty()) {
                childPath.add(part);
            }
        }
        return new DatabaseReference(instanceKey, childPath);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        File file = new File(System.getProperty("firebase.data", "stubs/firebase-db.json"));
        if (!file.isFile()) {
            // A missing or malformed data file reaches the listener through onCancelled. In the
            // real client, onCancelled carries server-side failures such as a denied permission.
            error = new DatabaseError("Data file not found: " + file.getPath());
        } else {
            try {
                snapshot = new DataSnapshot(find(readTree(file)));
            } catch (Exception e) {
                error = new DatabaseError("Data file is not valid JSON: " + file.getPath() + ": " + e.getMessage());
            }
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onCancelled(failure);
                } else {
                    listener.onDataChange(result);
                }
            }
        });
    }

    // Strict parse: the whole file must be one JSON object.
    private static JsonObject readTree(File file) throws Exception {
        Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            JsonReader reader = new JsonReader(in);
            reader.setLenient(false);
            JsonElement tree = new Gson().getAdapter(JsonElement.class).read(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IllegalStateException("trailing content");
            }
            if (!(tree instanceof JsonObject)) {
                throw new IllegalStateException("top level is not an object");
            }
            return (JsonObject) tree;
        } finally {
            in.close();
        }
    }

    private JsonElement find(JsonObject tree) {
        JsonElement node = tree.get(instanceKey);
        for (String segment : path) {
            if (node instanceof JsonObject) {
                node = ((JsonObject) node).get(segment);
            } else if (node instanceof JsonArray && segment.matches("\\d{1,9}")) {
                JsonArray array = (JsonArray) node;
                int index = Integer.parseInt(segment);
                node = index < array.size() ? array.get(index) : null;
            } else {
                return null;
            }
        }
        return node;
    }
}
