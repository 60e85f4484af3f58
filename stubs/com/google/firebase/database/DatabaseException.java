// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): thrown for bad paths, values
// that can't be written and data that can't be mapped to the class asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
