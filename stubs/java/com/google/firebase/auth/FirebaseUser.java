// Stand-in for Firebase Auth's FirebaseUser (the sign-in service is not served by Maven).
package com.google.firebase.auth;

/** The signed-in user of the sign-in service. */
public abstract class FirebaseUser {
}
