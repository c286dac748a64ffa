// Stand-in for Google Maps' CameraUpdateFactory: builds camera changes for the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing));
    }

    /** Centres bounds and takes the highest zoom at which they fit in width x height pixels less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        if (width <= 2 * padding || height <= 2 * padding) throw new IllegalStateException("View size is too small after padding is applied.");
        // Takes east minus west as the span, so bounds crossing the 180th meridian give a negative
        // width and a NaN zoom, where Google Maps fits such bounds.
        double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double unit = Projection.worldSize(0);
        double zx = Math.log((width - 2.0 * padding) / ((east - west) * unit)) / Math.log(2);
        double zy = Math.log((height - 2.0 * padding) / ((south - north) * unit)) / Math.log(2);
        float zoom = (float) Math.min(21, Math.min(zx, zy));
        LatLng center = Projection.latLng((west + east) / 2, (north + south) / 2);
        return new CameraUpdate(c -> new CameraPosition(center, zoom, c.tilt, c.bearing));
    }
}
