// Stand-in for the Firebase Realtime Database client (the real library does not run here):
// an immutable view of one JSON node, mapped to objects with Gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps the JSON to objects with Gson, which fills fields directly (private ones too) and skips
 * setters. The real client maps through public fields and getter/setter pairs.
 */
public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = (value == null || value.isJsonNull()) ? null : value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        return new Gson().fromJson(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) value).entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    children.add(new DataSnapshot(e.getValue()));
                }
            }
        } else if (value instanceof JsonArray) {
            JsonArray array = (JsonArray) value;
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    children.add(new DataSnapshot(array.get(i)));
                }
            }
        }
        return children;
    }
}
