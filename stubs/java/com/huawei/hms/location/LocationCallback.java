// Stand-in for HMS Location Kit's LocationCallback: receives location fixes.
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
