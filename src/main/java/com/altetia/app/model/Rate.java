/*
 * Holds a version code and update message that Gson parses from JSON; the field names must match
 * the JSON keys version_code and update_message.
 */
package com.altetia.app.model;

import com.google.gson.GsonBuilder;

public class Rate {


    private static Rate instance;

    public int version_code;
    public String update_message;


    public static Rate build(String json) throws Exception {
        return new GsonBuilder().create().fromJson(json, Rate.class);
    }

    public String getUpdateMessage() {
        return update_message;
    }

    public int getVersionCode() {
        return version_code;
    }
}
