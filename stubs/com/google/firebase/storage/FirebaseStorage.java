// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which is not served here and
// whose server can't be reached: stored files are kept in a folder on this machine, named by the system
// property "firebase.storage.dir" (else "firebase-storage" under java.io.tmpdir).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String dir = System.getProperty("firebase.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
            instance = new FirebaseStorage(new File(dir));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(folder, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
