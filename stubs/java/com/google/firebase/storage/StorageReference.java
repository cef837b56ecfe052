// Replacement for Firebase Storage's StorageReference (firebase-storage is not served): a path in
// the bucket, kept as a file under the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.obnovia.main.ObnoVia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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

    // Uploads the file or content the address names; the task fails when it cannot be read.
    public UploadTask putFile(Uri uri) {
        try {
            return putStream(ObnoVia.getContext().getContentResolver().openInputStream(uri));
        } catch (final FileNotFoundException e) {
            return putStream(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw e;
                }
            });
        }
    }

    // The object's public address, in the form Firebase gives it; fails when nothing was uploaded.
    public Task<Uri> getDownloadUrl() {
        if (!file().isFile())
            return Tasks.forException(new StorageException("Object does not exist at location."));
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + FirebaseStorage.BUCKET
                + "/o/" + Uri.encode(path) + "?alt=media"));
    }
}
