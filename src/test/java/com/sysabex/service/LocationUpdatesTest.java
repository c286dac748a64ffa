/*
 * Checks LocationServiceManager when the HMS services package is installed: no fix is used before
 * location permission is granted, fixes after a restart with permission update Config.myPosition
 * and go out as LOCATION_UPDATE broadcasts, and nothing arrives after stopLocationUpdates. GPS
 * fixes are injected through the shadow LocationManager, and the main looper is idled after each
 * one so that any callback runs before the assertions.
 */
package com.sysabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.sysabex.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    @Test
    public void hmsFixesSetMyPositionAndAreBroadcastOnlyWithPermissionAndUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package with the HMS services name makes the device report HMS Core as
        // present.
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // The GPS provider must be enabled for simulated GPS fixes to be delivered.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Intent> broadcasts = new ArrayList<>();
        // Each LOCATION_UPDATE broadcast is collected in arrival order for the counts below.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("LOCATION_UPDATE"));
        // The static position can outlive other tests, so it is reset; starting from null lets the
        // first check prove that nothing was set.
        Config.myPosition = null;

        LocationServiceManager manager = new LocationServiceManager(app);
        manager.startLocationUpdates(); // no location permission yet: nothing is asked for
        locations.simulateLocation(fix(41.0, 29.0));
        ShadowLooper.idleMainLooper();
        assertNull(Config.myPosition);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Updates are started again because granting the permission alone does not restart a
        // request that was never made.
        manager.startLocationUpdates();
        locations.simulateLocation(fix(40.98, 29.17));
        ShadowLooper.idleMainLooper();
        assertEquals(40.98, Config.myPosition.latitude, 1e-9);
        assertEquals(29.17, Config.myPosition.longitude, 1e-9);
        // Exactly one broadcast: the fix sent before the permission produced none.
        assertEquals(1, broadcasts.size());
        assertEquals(29.17, broadcasts.get(0).getDoubleExtra("longitude", 0), 1e-9);

        manager.stopLocationUpdates();
        locations.simulateLocation(fix(39.9, 32.8));
        ShadowLooper.idleMainLooper();
        // The fix after stopping changes nothing: the position stays at 40.98 and the count stays
        // at 1.
        assertEquals(40.98, Config.myPosition.latitude, 1e-9);
        assertEquals(1, broadcasts.size());
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
