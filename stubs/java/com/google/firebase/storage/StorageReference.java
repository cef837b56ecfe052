// Replacement for Firebase Storage's StorageReference (firebase-storage is not served): a path in
// the bucket, kept as a file under the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.InputStream;

public class StorageReference {

    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    File file() {
        return new File(storage.root, path);
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(this, stream);
    }

    // The object's address on the storage server, in the form Firebase gives it.
    String url() {
        return "https://firebasestorage.googleapis.com/v0/b/" + FirebaseStorage.BUCKET + "/o/" + Uri.encode(path) + "?alt=media";
    }

    // The object's public address; fails when nothing was uploaded.
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile())
            return Tasks.forException(new StorageException("Object does not exist at location."));
        return Tasks.forResult(Uri.parse(url()));
    }
}
