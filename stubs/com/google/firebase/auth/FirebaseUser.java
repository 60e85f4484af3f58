// Part of the Firebase Auth stand-in (see FirebaseAuth): a signed-in (anonymous) user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Deletes the account; it is signed out when it is the current user. */
    public Task<Void> delete() {
        auth.deleted(this);
        return Tasks.forResult(null);
    }
}
