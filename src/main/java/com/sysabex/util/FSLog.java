/*
 * Writes non-empty messages to the debug log under a fixed tag, but only when the has_log constant
 * is true.
 */
package com.sysabex.util;

import android.util.Log;

public class FSLog {

    public static final String TAG = "Kopilot Filom";
    public static final Boolean has_log = false;

    public static void setLog(String message) {
        if (has_log && message != null && !message.equals(""))
            Log.d(TAG, message);
    }
}
