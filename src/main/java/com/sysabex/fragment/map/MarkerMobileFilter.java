/*
 * Predicate bound to one Google Maps marker that compares it with a Mobile under kind 0, or with a
 * CustomerPoint under kind 1 and any other kind. Each comparison is delegated to a static
 * MapFragment method.
 */
package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class MarkerMobileFilter implements Predicate<Object> {
    public final int kind;
    public final Marker marker;

    public MarkerMobileFilter(Marker marker, int kind) {
        this.kind = kind;
        this.marker = marker;
    }

    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0:
                return MapFragment.isMobileAtMarker(marker, (Mobile) value);
            case 1:
                return MapFragment.isPointAtMarker(marker, (CustomerPoint) value);
            default:
                return MapFragment.isPointAtMarkerAlt(marker, (CustomerPoint) value);
        }
    }
}
