/*
 * Predicate that checks a Google Maps marker against one captured cluster item's position. Which
 * of two MapFragment checks it uses is fixed by kind at construction.
 */
package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import java.util.function.Predicate;

public final class ClusterItemMarkerFilter implements Predicate<Object> {
    public final int kind;
    public final ClusterItem item;

    public ClusterItemMarkerFilter(ClusterItem item, int kind) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final boolean test(Object value) {
        // Kind 0 uses the primary check; every other value, negatives included, takes the
        // alternate one.
        switch (kind) {
            case 0:
                return MapFragment.isMarkerAtItemPosition(item, (Marker) value);
            default:
                return MapFragment.isMarkerAtItemPositionAlt(item, (Marker) value);
        }
    }
}
