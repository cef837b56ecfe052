// Replacement for the Firebase Realtime Database's DatabaseError (firebase-database is not served);
// the in-process tree never cancels a listener, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
