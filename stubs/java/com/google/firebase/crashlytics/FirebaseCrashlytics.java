// Stand-in for Firebase Crashlytics (firebase-crashlytics is not served): reports nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Empty; the real method toggles crash collection.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
