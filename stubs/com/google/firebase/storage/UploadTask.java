// Part of the Firebase Storage stand-in (see FirebaseStorage). The app only adds listeners to an upload,
// so putFile/putStream give a plain play-services Task of this snapshot.
package com.google.firebase.storage;

public final class UploadTask {

    private UploadTask() {
    }

    public static class TaskSnapshot {

        private final StorageReference storage;

        TaskSnapshot(StorageReference storage) {
            this.storage = storage;
        }

        /** Where the bytes were stored. */
        public StorageReference getStorage() {
            return storage;
        }
    }
}
