/*
 * Reports the device's connectivity through ConnectivityManager's active NetworkInfo, with two
 * checks that differ only in strictness. Both return false for a null context, a missing service
 * or active network, or any exception.
 */
package com.sysabex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

//This check will give the status of internet connection in Android
//Import This File in Activity for Connection check
public class NetworkUtil {

    /**
     * True while the active network is connected or still connecting, so it can be true before
     * data actually flows.
     */
    public static Boolean connectedOrConnecting(Context context) {
        Boolean connect = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                // The active network is fetched again below, so the null check on netinfo covers
                // it being lost between the two calls.
                if (cm != null && cm.getActiveNetworkInfo() != null) {
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    if (netinfo != null)
                        if (netinfo.isConnectedOrConnecting())
                            connect = true;
                }
            }
        } catch (Exception ex) {
            connect = false;
        }
        return connect;
    }

    /**
     * Stricter than connectedOrConnecting: only a fully connected active network returns true.
     */
    public static Boolean isOnline(Context context) {
        Boolean connect = false;
        try {
            if (context != null) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                if (cm != null && cm.getActiveNetworkInfo() != null) {
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    if (netinfo != null)
                        if (netinfo.isConnected())
                            connect = true;
                }
            }
        } catch (Exception ex) {
            connect = false;
        }
        return connect;
    }
}
