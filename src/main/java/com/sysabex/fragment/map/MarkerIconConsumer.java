/*
 * Consumer with two captured values whose meaning depends on kind. Kind 0 passes a
 * BitmapDescriptor and a LatLng, with each Google marker, to applyMarkerIcon. Any other kind calls
 * applyPointSwitch on a captured MapFragment with a Boolean and each CustomerPoint.
 */
package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.CustomerPoint;

import java.util.function.Consumer;

public final class MarkerIconConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * This constructor takes kind first, unlike the sibling classes, which take it last.
     */
    public MarkerIconConsumer(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                MapFragment.applyMarkerIcon((BitmapDescriptor) first, (LatLng) second, (Marker) value);
                return;
            default:
                ((MapFragment) first).applyPointSwitch((Boolean) second, (CustomerPoint) value);
        }
    }
}
