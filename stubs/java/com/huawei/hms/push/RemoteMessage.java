// Stand-in for HMS Push Kit's RemoteMessage: a push message, its data string and notification read from a bundle.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    /** bundle holds "data" (the data string) and, for a notification, "title" and "body". */
    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString("data", "");
    }

    public Notification getNotification() {
        return bundle.containsKey("title") || bundle.containsKey("body") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getBody() {
            return bundle.getString("body");
        }
    }
}
