// Stand-in for HMS Map Kit's Projection: Web Mercator math between the camera, the screen and the earth.
package com.huawei.hms.maps;

import android.content.res.Resources;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double size = worldSize(camera.zoom);
        double cx = x(camera.target.longitude) * size, cy = y(camera.target.latitude) * size;
        double left = (cx - width / 2.0) / size, right = (cx + width / 2.0) / size;
        double top = (cy - height / 2.0) / size, bottom = (cy + height / 2.0) / size;
        // Tilt and bearing are not read, so the four corners always form an upright rectangle
        // around the target, unlike the map kit's visible region, which follows both.
        LatLng nearLeft = latLng(left, bottom), nearRight = latLng(right, bottom);
        LatLng farLeft = latLng(left, top), farRight = latLng(right, top);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    /** The world's width in pixels at zoom: 256 dp at zoom 0. */
    static double worldSize(float zoom) {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 across the world. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to 0..1 down the world. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double clampedY = Math.max(0, Math.min(1, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY)))), Math.max(-180, Math.min(179.999999, x * 360 - 180)));
    }
}
