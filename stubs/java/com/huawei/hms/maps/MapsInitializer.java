// Stand-in for HMS Map Kit's MapsInitializer: starts the map SDK, which here needs no setup.
package com.huawei.hms.maps;

import android.content.Context;

public final class MapsInitializer {
    private static String apiKey;

    private MapsInitializer() {}

    public static void initialize(Context context) {}

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
