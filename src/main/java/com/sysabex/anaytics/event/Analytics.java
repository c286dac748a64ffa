/*
 * Turns an event name and a map of parameters into a Bundle and logs it to Firebase Analytics.
 * Callers either call setEvent and setParameter and then the no-argument logEvent, or pass both
 * values to logEvent directly. getInstance holds one shared instance, which the caller supplies.
 */
package com.sysabex.anaytics.event;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * Logs one analytics event, a name and its parameters, to Firebase Analytics.
 */
public class Analytics {
    private static Analytics instance;

    private final FirebaseAnalytics firebaseAnalytics;
    private String event;
    private Map<?, ?> parameters;

    public Analytics(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /** Keeps the first instance handed in and returns it on every later call. */
    public static synchronized Analytics getInstance(Analytics analytics) {
        // The first non-null argument wins, and later arguments are ignored. A null argument
        // leaves the slot empty for the next call.
        if (instance == null) instance = analytics;
        return instance;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setParameter(Map<?, ?> parameters) {
        this.parameters = parameters;
    }

    public void logEvent() {
        logEvent(event, parameters);
    }

    public void logEvent(String event, Map<?, ?> parameters) {
        Bundle bundle = new Bundle();
        if (parameters != null) {
            for (Map.Entry<?, ?> e : parameters.entrySet()) {
                String key = String.valueOf(e.getKey());
                Object value = e.getValue();
                // Integer and Long values are stored as longs, and any other Number, such as 2.5f,
                // as a double. Everything else, including null, is stored as its String.valueOf
                // text, so a null value becomes "null".
                if (value instanceof Long || value instanceof Integer) bundle.putLong(key, ((Number) value).longValue());
                else if (value instanceof Number) bundle.putDouble(key, ((Number) value).doubleValue());
                else bundle.putString(key, String.valueOf(value));
            }
        }
        firebaseAnalytics.logEvent(event, bundle);
    }
}
