// Replacement for Firebase Storage's StorageException (firebase-storage is not served).
package com.google.firebase.storage;

public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }
}
