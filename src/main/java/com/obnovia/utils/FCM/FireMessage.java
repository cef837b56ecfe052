package com.obnovia.utils.FCM;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A push message to one device through Firebase Cloud Messaging. Its data carries what
 * FCMIntentService reads: title, message, order_id, token and msg (the kind of message).
 */
public class FireMessage {

    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";
    private static final String SERVER_KEY = "YOUR_FCM_SERVER_KEY";

    private final JSONObject root = new JSONObject();

    public FireMessage(String title, String message, String orderId, String token, String type) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title", title);
        data.put("message", message);
        data.put("order_id", orderId);
        data.put("token", token);
        data.put("msg", type);
        root.put("data", data);
    }

    // Sent on a thread of its own; only the answer's status is logged.
    public void sendToToken(String token) throws JSONException {
        root.put("to", token);
        final String body = root.toString();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(FCM_URL).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Authorization", "key=" + SERVER_KEY);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                Log.i("obnovia", "FCM: " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.e("obnovia", "FCM: " + e);
            }
        }).start();
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
