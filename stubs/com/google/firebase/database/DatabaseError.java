// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the error a listener's
// onCancelled gets. The in-process tree has no access rules, so it never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
