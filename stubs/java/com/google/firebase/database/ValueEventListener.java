// Stand-in for the Firebase Realtime Database client (the real library does not run here):
// listener for a single read.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
