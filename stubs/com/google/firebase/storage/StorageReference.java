// Part of the Firebase Storage stand-in (see FirebaseStorage): a stored file's place; uploads copy the
// bytes into the folder, and the download URL is a file: Uri of the stored copy.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File folder;
    private final String path;

    StorageReference(File folder, String path) {
        this.folder = folder;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                child.append(child.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(folder, child.toString());
    }

    /** Stores the file of a file: Uri. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // Firebase reads any Uri it can open through the content resolver, but this stub fails the
        // task for every scheme other than file.
        if (!"file".equals(uri.getScheme())) {
            return Tasks.forException(new IllegalArgumentException("Only file: Uris can be stored here: " + uri));
        }
        try {
            return putStream(new FileInputStream(uri.getPath()));
        } catch (FileNotFoundException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * The metadata is ignored here, whereas Firebase stores it with the object.
     */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri, StorageMetadata metadata) {
        return putFile(uri);
    }

    /** Stores the stream's bytes, and closes it. */
    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream) {
        // The copy runs on the calling thread, so the returned task is already complete; Firebase
        // uploads in the background.
        try (InputStream in = stream) {
            File file = file();
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot(this));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (path.isEmpty() || !file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    private File file() {
        return new File(folder, path);
    }
}
