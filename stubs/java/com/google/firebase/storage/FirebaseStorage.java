// Replacement for Firebase Storage (firebase-storage is not served): objects are files under the
// app's files dir (firebase-storage/<path>) and sent to the storage server, which serves them at
// their download address; uploads run on a worker thread and complete with listeners on the main
// thread.
package com.google.firebase.storage;

import android.content.Context;

import com.obnovia.main.ObnoVia;

import java.io.File;

public class FirebaseStorage {

    static final String BUCKET = "obnovia.appspot.com";
    final File root;

    private FirebaseStorage(Context context) {
        root = new File(context.getFilesDir(), "firebase-storage");
    }

    public static FirebaseStorage getInstance() {
        // A new instance per call; the real getInstance returns one shared instance.
        return new FirebaseStorage(ObnoVia.getContext());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
