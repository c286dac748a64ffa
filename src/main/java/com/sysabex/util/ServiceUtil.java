/*
 * Detects which mobile services stack the device offers and picks a distribution type from that.
 * Google Play services availability is checked against the client library's version code. Huawei
 * services availability is checked only when the has_hms resource flag is set. The manufacturer is
 * read from a system property by reflection. getDistributeType and isHMS combine these checks, and
 * none of them needs a prior call.
 */
package com.sysabex.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.sysabex.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceUtil {
    private static final String TAG = "ServiceUtil";

    public static boolean isGmsAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS;
        }
        Log.i(TAG, "isGmsAvailable: " + result);
        return result;
    }

    public static boolean isHmsAvailable(Context context) {
        boolean result = false;
        // With the has_hms flag false, the result stays false and nothing is logged.
        if (context != null && context.getResources().getBoolean(R.bool.has_hms)) {
            // A status code of 0 is taken as available.
            result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;

            Log.i(TAG, "isHmsAvailable: " + result);
        }
        return result;
    }

    public static boolean isHuaweiPhone() {
        String manufacturer = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // Reflection reaches the hidden SystemProperties.get, and because that method is
            // static the receiver argument is ignored.
            manufacturer = (String) method.invoke(clazz, "ro.product.manufacturer");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException");
        }

        Log.i(TAG, "Get Manufacturer: " + manufacturer);

        // The match is exact and case-sensitive.
        return "HUAWEI".equals(manufacturer);
    }

    public static DistributeType getDistributeType(Context context) {
        // If both stacks are available, Google is chosen; if only Huawei is available, Huawei is
        // chosen; otherwise Google is the fallback. isHmsAvailable may run twice.
        if (isGmsAvailable(context) && isHmsAvailable(context)) {
            return DistributeType.GOOGLE_SERVICES;
        } else if (isHmsAvailable(context)) {
            return DistributeType.HUAWEI_SERVICES;
        } else {
            return DistributeType.GOOGLE_SERVICES;
        }
    }

    public static Boolean isHMS(Context context){
        return isHuaweiPhone() && isHmsAvailable(context);
    }
}
