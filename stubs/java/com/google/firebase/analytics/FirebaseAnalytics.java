// Stand-in for Firebase Analytics (firebase-analytics is not served): collects nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Empty here; the real method turns analytics collection on or off.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
    }
}
