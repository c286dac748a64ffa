// Stand-in for Firebase Remote Config: serves the defaults and values set on this device.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Sets values as a fetch from the console would. */
    public void setValues(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v != null && Boolean.parseBoolean(v.toString());
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? "" : v.toString();
    }
}
