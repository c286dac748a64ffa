package com.sysabex.fragment.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sysabex.model.Address;
import com.sysabex.model.Mobile;

import java.util.function.Consumer;

/**
 * kind fixes both what target must be and what value holds; a wrong pairing fails with
 * ClassCastException inside accept.
 */
public final class MapActionConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public MapActionConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                HMSMapFragment$14$1.addAddressEntry((HMSMapFragment$14$1) target, (Address) value);
                return;
            case 1:
                MapFragment$17$1.addAddressEntry((MapFragment$17$1) target, (Address) value);
                return;
            case 2:
                MapFragment.updateMarker((Marker) target, (Marker) value);
                return;
            case 3:
                MapFragment.includeMobileInBounds((LatLngBounds.Builder) target, (Mobile) value);
                return;
            // Any kind from 4 upward ends up here, with target used as the LatLng.
            default:
                MapFragment.setMarkerPosition((LatLng) target, (Marker) value);
        }
    }
}
