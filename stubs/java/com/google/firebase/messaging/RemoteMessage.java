// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from its bundle, data entries and notification keys.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The String entries, less the keys FCM reserves; built once per message. */
    public Map<String, String> getData() {
        if (data == null) {
            // Keeps only String values, dropping keys that start with "google." or "gcm." and the
            // keys "from", "message_type" and "collapse_key". For example, a bundle with
            // "title"="x", "from"="y" and "gcm.x"="1" yields just "title".
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, text);
                    }
                }
            }
        }
        return data;
    }

    /** The notification, when the bundle has a "gcm.n.title" or "gcm.n.body". */
    public Notification getNotification() {
        return bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }
    }
}
