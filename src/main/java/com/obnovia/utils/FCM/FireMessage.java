/*
 * The constructor builds the data payload once. Each send wraps it in an envelope with the target
 * token and high priority, and HTTP_Sync posts that envelope to the FCM send endpoint on a new
 * thread. The token stored inside the payload is separate from the one passed to sendToToken, and
 * the envelope's "to" decides the recipient. Failures are only logged, so callers get no result.
 */
package com.obnovia.utils.FCM;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.obnovia.utils.BackEnd.HTTP_Sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message to another user's device through Firebase Cloud Messaging. The payload carries
 * the keys FCMIntentService reads: msg (the type), notificacion and title (the title), mensage and
 * message (the text), order_id and token.
 */
public class FireMessage {

    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    private final JSONObject data = new JSONObject();

    public FireMessage(String title, String message, String orderId, String token, String type) throws JSONException {
        // Title and text are each written under two keys, so a reader of either spelling finds
        // them.
        data.put("msg", type);
        data.put("notificacion", title);
        data.put("title", title);
        data.put("mensage", message);
        data.put("message", message);
        data.put("order_id", orderId);
        data.put("token", token);
    }

    // Posts the message to the device with that token, on a thread of its own.
    public void sendToToken(String token) throws JSONException {
        // Declared final so the anonymous Runnable below can capture it.
        final JSONObject push = new JSONObject();
        push.put("to", token);
        push.put("priority", "high");
        push.put("data", data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject response = HTTP_Sync.RequestPOST(FCM_URL, push);
                // optInt gives 0 when "success" is absent, so a reply without that key counts as a
                // failure. The null check covers HTTP_Sync returning no response.
                if (response == null || response.optInt("success") != 1)
                    Log.e("obnovia", "Error enviando el mensaje push: " + response);
            }
        }).start();
    }

    // Removes the app's notifications from the status bar.
    public static void clearNotifications(Context context) {
        // If getSystemService gives no manager, nothing is cleared.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
    }
}
