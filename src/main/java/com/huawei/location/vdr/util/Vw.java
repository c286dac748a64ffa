/*
 * Builds a read-only map from integer levels to version-name strings once, in the static block,
 * and reads it through yn.
 */
package com.huawei.location.vdr.util;

import com.huawei.hms.locationSdk.x1;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Vw {

    private static final Map<Integer, String> yn;

    static {
        HashMap<Integer, String> aMap = new HashMap<Integer, String>();
        // each call adds two SDK level to version name entries
        x1.l(29, aMap, "Android10", 30, "Android11");
        x1.l(28, aMap, "Android9", 26, "Android8");
        x1.l(27, aMap, "Android8", 24, "Android7");
        aMap.put(25, "Android7");

        yn = Collections.unmodifiableMap(aMap);
    }


    /**
     * Returns null for any level that has no entry, because the lookup is a plain map get.
     */
    public static String yn(int version) {
        return yn.get(version);
    }
}
