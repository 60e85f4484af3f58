// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the app's data listener.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
