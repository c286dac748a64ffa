/*
 * Consumer whose action is chosen by kind and applied to one captured target. Kinds 0 and 1 each
 * append the input Address, formatted by Config.getStringAddress, to a string list. Kind 2 hands a
 * reference marker and the input marker to updateMarkerSelection, kind 3 a bounds builder and a
 * Mobile to addMobilePositionToBounds, and any other kind a LatLng and a marker to moveMarker.
 */
package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.Address;
import com.sysabex.model.Mobile;
import com.sysabex.util.Config;

import java.util.List;

import java.util.function.Consumer;

public final class MapActionConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public MapActionConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        // Both the target and the input must have the types the kind expects, or a cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                ((List<String>) target).add(Config.getStringAddress((Address) value));
                return;
            case 1:
                ((List<String>) target).add(Config.getStringAddress((Address) value));
                return;
            case 2:
                MapFragment.updateMarkerSelection((Marker) target, (Marker) value);
                return;
            case 3:
                MapFragment.addMobilePositionToBounds((LatLngBounds.Builder) target, (Mobile) value);
                return;
            default:
                MapFragment.moveMarker((LatLng) target, (Marker) value);
        }
    }
}
