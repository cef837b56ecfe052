// Stand-in for Firebase Messaging's service (firebase-messaging is not served): a plain Service;
// a run delivers a RemoteMessage or a new token by calling the methods the app overrides, as the
// host would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
