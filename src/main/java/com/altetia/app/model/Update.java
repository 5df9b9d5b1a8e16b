/*
 * Has the same shape as Rate: Gson fills version_code and update_message from matching JSON keys,
 * and absent keys leave 0 and null.
 */
package com.altetia.app.model;

import com.google.gson.GsonBuilder;

public class Update {


    private static Update instance;

    public int version_code;
    public String update_message;


    public static Update build(String json) throws Exception {
        return new GsonBuilder().create().fromJson(json, Update.class);
    }

    public String getUpdateMessage() {
        return update_message;
    }

    public int getVersionCode() {
        return version_code;
    }
}
