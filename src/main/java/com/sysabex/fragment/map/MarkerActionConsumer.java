/*
 * Stateless consumer that applies one marker action chosen by kind. Kinds 0 to 5 act on Huawei HMS
 * markers, and kinds 6 and up act on Google Maps markers. Removal appears under two kinds for each
 * library, 0 and 3 for HMS and 6 and 9 for Google, while kinds 1 and 2 turn HMS visibility on and
 * off.
 */
package com.sysabex.fragment.map;

import com.huawei.hms.maps.model.Marker;

import java.util.function.Consumer;

public final class MarkerActionConsumer implements Consumer {
    public final int kind;

    public MarkerActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        // The input must be the Marker class the kind expects; the two libraries' Marker types are
        // unrelated, so a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                ((Marker) value).remove();
                return;
            case 1:
                ((Marker) value).setVisible(true);
                return;
            case 2:
                ((Marker) value).setVisible(false);
                return;
            case 3:
                ((Marker) value).remove();
                return;
            case 4:
                HMSMapFragment.callMarkerTapped((Marker) value);
                return;
            case 5:
                HMSMapFragment.callBoundsIncludeMarker((Marker) value);
                return;
            case 6:
                ((com.google.android.gms.maps.model.Marker) value).remove();
                return;
            case 7:
                MapFragment.hideMarker((com.google.android.gms.maps.model.Marker) value);
                return;
            case 8:
                MapFragment.showMarker((com.google.android.gms.maps.model.Marker) value);
                return;
            case 9:
                ((com.google.android.gms.maps.model.Marker) value).remove();
                return;
            default:
                // Any kind outside 0 to 9 falls through to this Google marker action.
                MapFragment.showMarkerForTitle((com.google.android.gms.maps.model.Marker) value);
        }
    }
}
