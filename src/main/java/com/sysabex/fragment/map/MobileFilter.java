package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

/**
 * Kinds 0, 1, 3 and 4 expect a Marker, and 2 and 5 or higher expect a CustomerPoint, each tested
 * against the stored mobile.
 */
public final class MobileFilter implements Predicate {
    public final int kind;
    public final Mobile mobile;

    public MobileFilter(Mobile mobile, int kind) {
        this.kind = kind;
        this.mobile = mobile;
    }

    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0:
                return MapFragment.isMobileMarker((Marker) value, mobile);
            case 1:
                return MapFragment.isMarkerOfMobile((Marker) value, mobile);
            case 2:
                return MapFragment.isPointOfMobile(mobile, (CustomerPoint) value);
            case 3:
                return MapFragment.markerBelongsToMobile((Marker) value, mobile);
            case 4:
                return MapFragment.markerRefersToMobile((Marker) value, mobile);
            default:
                return MapFragment.pointBelongsToMobile(mobile, (CustomerPoint) value);
        }
    }
}
