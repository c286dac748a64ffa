// Stand-in for the shrinker's helper class com.huawei.hms.locationSdk.x1: the app's own outlined one-liners under that name.
package com.huawei.hms.locationSdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysabex.anaytics.event.Analytics;
import com.sysabex.util.Config;

import java.util.Map;

public final class x1 {
    private x1() {}

    /** Inflates a list cell for parent. */
    public static View b(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public static String e(String a, String b, String c) {
        return a + b + c;
    }

    public static String v(String a, String b, String c) {
        return a + b + c;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void l(int key1, Map map, String value1, int key2, String value2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /** Sets the event and its parameters and logs it. */
    @SuppressWarnings("rawtypes")
    public static void p(Analytics analytics, String name, Map parameters) {
        analytics.setEvent(name);
        analytics.setParameter(parameters);
        analytics.logEvent();
    }

    /** Puts the signed-in user's id. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void q(String key, Map parameters) {
        parameters.put(key, Config.getUser().getUsername());
    }

    /** Puts the signed-in user's type (privilege). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void x(String key, Map parameters) {
        parameters.put(key, Config.getUser().getPrivilege());
    }
}
