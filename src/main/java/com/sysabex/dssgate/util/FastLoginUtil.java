/*
 * Returns the device ID by delegating to GateHelper.getAndroidId with the given context.
 */
package com.sysabex.dssgate.util;

import android.content.Context;

public class FastLoginUtil {

    public static String getGADeviceID(Context context) {
        return GateHelper.getAndroidId(context);
    }
}
