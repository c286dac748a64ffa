/*
 * Logs the coordinates from the app-local "LOCATION_UPDATE" broadcasts sent by GmsLocationHelper,
 * and logs an error message for any other intent.
 */
package com.sysabex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysabex.util.FSLog;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("LOCATION_UPDATE")) {
            // Missing extras read as 0.0, so a broadcast without coordinates still logs as "Lat:
            // 0.0, Lng: 0.0".
            double latitude = intent.getDoubleExtra("latitude", 0.0);
            double longitude = intent.getDoubleExtra("longitude", 0.0);

            String message = "Lat: " + latitude + ", Lng: " + longitude;
            FSLog.setLog("Konum Güncellendi: " + message);
        } else {
            FSLog.setLog("Geçersiz Broadcast veya Eksik Veri!");
        }

    }
}
