/*
 * Predicate bound to one Mobile that compares it with Google markers or CustomerPoints through
 * MapFragment statics chosen by kind. Kinds 0, 1, 3 and 4 expect a Marker input and use two pairs
 * of alias-named checks. Kind 2 and every unlisted kind expect a CustomerPoint.
 */
package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class MobileFilter implements Predicate<Object> {
    public final int kind;
    public final Mobile mobile;

    public MobileFilter(Mobile mobile, int kind) {
        this.kind = kind;
        this.mobile = mobile;
    }

    @Override
    public final boolean test(Object value) {
        // Passing a CustomerPoint to a marker kind, or a Marker to a point kind, throws
        // ClassCastException at the cast.
        switch (kind) {
            case 0:
                return MapFragment.matchesMobileAlias(mobile, (Marker) value);
            case 1:
                return MapFragment.matchesMobileAliasAlt(mobile, (Marker) value);
            case 2:
                return MapFragment.isAtMobilePosition(mobile, (CustomerPoint) value);
            case 3:
                return MapFragment.matchesAliasForPoint(mobile, (Marker) value);
            case 4:
                return MapFragment.matchesAliasForPointAlt(mobile, (Marker) value);
            default:
                return MapFragment.matchesMobilePosition(mobile, (CustomerPoint) value);
        }
    }
}
