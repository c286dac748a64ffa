/*
 * The HMS twin of GmsLocationHelper: requests fused location updates from HMS Location Kit and
 * republishes each fix into Config.myHMSPosition and Config.myPosition and as the app-local
 * "LOCATION_UPDATE" broadcast. start and stop must be called on the same helper.
 */
package com.sysabex.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.sysabex.util.Config;

public class HmsLocationHelper {
    /**
     * The client and callback are created once per helper because removeLocationUpdates stops only
     * the updates registered with this same callback object.
     */
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationCallback locationCallback;
    private final Context context;

    public HmsLocationHelper(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored. Otherwise each fix in the batch is published in turn,
                // so the last fix in the batch is what stays in Config.
                if (locationResult == null) return;
                for (Location location : locationResult.getLocations()) {
                    sendLocationUpdate(location);
                }
            }
        };
    }

    private void sendLocationUpdate(Location location) {
        // Both LatLng types are filled from the same fix, so code using either map library reads
        // the same position.
        Config.myHMSPosition = new com.huawei.hms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
        Config.myPosition = new LatLng(location.getLatitude(), location.getLongitude());

        Intent intent = new Intent("LOCATION_UPDATE");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(context.getPackageName());
        // The coordinates travel as double extras, so receivers must read the keys latitude and
        // longitude as doubles.
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        context.sendBroadcast(intent);
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // 0 is PackageManager.PERMISSION_GRANTED. Without fine location permission the call
        // returns without requesting anything, and no updates arrive.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            return;
        }
        // The request asks for high-accuracy fixes about every 12 seconds and accepts them no
        // faster than every 10 seconds.
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(12000L)
                .setFastestInterval(10000L);
        // Callbacks run on the main looper, so the Config writes and broadcasts happen on the UI
        // thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
