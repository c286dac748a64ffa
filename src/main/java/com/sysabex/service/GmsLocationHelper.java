/*
 * Requests fused location updates and republishes each fix in two ways: into the shared
 * Config.myPosition and as an app-local "LOCATION_UPDATE" broadcast carrying latitude and
 * longitude extras. The constructor creates the client and a single callback instance.
 * startLocationUpdates registers that callback on the main looper, and stopLocationUpdates removes
 * the same instance, so start and stop must be called on the same helper.
 */
package com.sysabex.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.sysabex.util.Config;

import java.util.List;

public class GmsLocationHelper {
    private final FusedLocationProviderClient fusedLocationClient;
    private final LocationCallback locationCallback;
    private final Context context;

    public GmsLocationHelper(Context context) {
        this.context = context;
        // Gets the fused location client with default options and settings
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Kept in a field so removeLocationUpdates can match the registered callback; results
        // arrive on the main thread, and a batch with several locations is sent one by one in list
        // order, leaving the last one as myPosition.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) return;
                for (Location location : (List<Location>) locationResult.getLocations()) {
                    sendLocationUpdate(location);
                }
            }
        };
    }

    private void sendLocationUpdate(Location location) {
        try {
            // Written before the broadcast so a receiver reading Config.myPosition already sees
            // the new fix.
            Config.myPosition = new LatLng(location.getLatitude(), location.getLongitude());

            Intent intent = new Intent("LOCATION_UPDATE");
            // Setting the package limits delivery of the coordinates to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
            context.sendBroadcast(intent);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        // Returns without registering when the check result is non-zero, so no updates arrive and
        // no error is reported.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            return; // İzin yoksa hiçbir şey yapma
        }

        // The builder arguments are the priority and a 12000 ms interval.
        LocationRequest.Builder builder = new LocationRequest.Builder(100, 12000L);
        builder.setMinUpdateIntervalMillis(1000L * 10);
        builder.setWaitForAccurateLocation(true);
        LocationRequest locationRequest = builder.build();

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    // GMS konum almayı durdur
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
}
