/*
 * Predicate whose test depends on kind and the captured target. Kind 0 asks an HMSMapFragment
 * about a CustomerPoint, and kind 1 checks a Mobile against a Boolean flag. Any other kind runs a
 * MapFragment's matchesPointQuery on a CustomerPoint.
 */
package com.sysabex.fragment.map;

import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;

import java.util.function.Predicate;

public final class MapItemFilter implements Predicate<Object> {
    public final int kind;
    public final Object target;

    public MapItemFilter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(Object value) {
        switch (kind) {
            case 0:
                return HMSMapFragment.callIsChunkPoint((HMSMapFragment) target, (CustomerPoint) value);
            case 1:
                return MapFragment.matchesPointFlag((Boolean) target, (Mobile) value);
            default:
                return ((MapFragment) target).matchesPointQuery((CustomerPoint) value);
        }
    }
}
