// Part of the FirebaseInstanceId stand-in (see FirebaseInstanceId): what getInstanceId() completes with.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
