/*
 * Predicate bound to one Huawei HMS marker: kind 0 tests the input as a Mobile and any other kind
 * tests it as a CustomerPoint, both through HMSMapFragment statics.
 */
package com.sysabex.fragment.map;

import com.huawei.hms.maps.model.Marker;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class HMSMarkerFilter implements Predicate<Object> {
    public final int kind;
    public final Marker marker;

    public HMSMarkerFilter(Marker marker, int kind) {
        this.kind = kind;
        this.marker = marker;
    }

    @Override
    public final boolean test(Object value) {
        // The input must match the kind's type, or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                return HMSMapFragment.callMarkerIsMobile(marker, (Mobile) value);
            default:
                return HMSMapFragment.callMarkerIsPoint(marker, (CustomerPoint) value);
        }
    }
}
