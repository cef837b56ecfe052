// Stand-in for Firebase Messaging's RemoteMessage (firebase-messaging is not served): the data
// payload of a delivered message, built as a run delivers it; a data message has no notification part.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        // Always null here; real messages return their notification part when sent with one.
        return null;
    }

    public abstract static class Notification {
        public abstract String getTitle();

        public abstract String getBody();
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data);
        }
    }
}
