/*
 * Stateless predicate that switches on kind and casts the input to the type each check needs: an
 * HMS marker, a Google marker, a Mobile or a String. Some kinds share a check: 0 and 2 both call
 * matchesMarkerByTitle, and 1 and 6 both call isActiveMobileMarker.
 */
package com.sysabex.fragment.map;

import com.huawei.hms.maps.model.Marker;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class MapMarkerPredicate implements Predicate<Object> {
    public final int kind;

    public MapMarkerPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0:
                return HMSMapFragment.matchesMarkerByTitle((Marker) value);
            case 1:
                return MapFragment.isActiveMobileMarker((com.google.android.gms.maps.model.Marker) value);
            case 2:
                return HMSMapFragment.matchesMarkerByTitle((Marker) value);
            case 3:
                return HMSMapFragment.callMatchesDeleteTarget((String) value);
            case 4:
                return HMSMapFragment.matchesFocusMobile((Mobile) value);
            case 5:
                // Returns the Mobile's own getPoint flag unchanged.
                return ((Mobile) value).getPoint();
            case 6:
                return MapFragment.isActiveMobileMarker((com.google.android.gms.maps.model.Marker) value);
            case 7:
                return MapFragment.isActiveMobile((Mobile) value);
            case 8:
                return MapFragment.isNotPoint((Mobile) value);
            case 9:
                // Negated, so this kind keeps the names that containsPointNamed does not find.
                return !MapFragment.containsPointNamed((String) value);
            default:
                // Any kind above 9 or below 0 lands here.
                return MapFragment.isNotPointMobile((Mobile) value);
        }
    }
}
