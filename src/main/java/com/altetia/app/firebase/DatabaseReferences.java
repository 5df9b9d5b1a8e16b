/*
 * Builds Firebase Realtime Database references: the server list and default server sit under a
 * "serverdb" child of the default database, while the check and rate nodes come from a second,
 * explicitly addressed database instance.
 */
package com.altetia.app.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class DatabaseReferences {

    public static DatabaseReference getRootRef() {
        return FirebaseDatabase.getInstance().getReference().child("serverdb");
    }

    /**
     * Each call rebuilds the path from getRootRef, so no reference is cached.
     */
    public static DatabaseReference getServersRef() {
        return getRootRef().child("servers");
    }

    public static DatabaseReference getDefaultServerRef() {
        return getRootRef().child("default_server");
    }


    public static DatabaseReference getCheckRef() {
        return FirebaseDatabase
                .getInstance("https://status-db.example")
                .getReference().child("secugen");
    }

    public static DatabaseReference getRateRef() {
        return FirebaseDatabase
                .getInstance("https://status-db.example")
                .getReference().child("rate");
    }

}
