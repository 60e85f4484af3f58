// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a transaction's handler and
// its result.
package com.google.firebase.database;

import androidx.annotation.Nullable;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        final Object node;

        Result(Object node) {
            this.node = node;
        }
    }

    /** Commits what the handler left in data. */
    public static Result success(MutableData data) {
        return new Result(data.getValue());
    }
}
