package com.sysabex.fragment.map;

import com.huawei.hms.maps.model.Marker;

import java.util.function.Consumer;

/**
 * Stateless consumer: kind 0 to 5 expects HMS markers, and 6 and above expects Google Maps
 * markers.
 */
public final class MarkerActionConsumer implements Consumer {
    public final int kind;

    public MarkerActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0:
                HMSMapFragment$21$1.removeMarker((Marker) value);
                return;
            case 1:
                HMSMapFragment$23$1.showMarker((Marker) value);
                return;
            case 2:
                HMSMapFragment$23$1.hideMarker((Marker) value);
                return;
            case 3:
                HMSMapFragment$24.removeMarker((Marker) value);
                return;
            case 4:
                HMSMapFragment.handleMarkerClick((Marker) value);
                return;
            case 5:
                HMSMapFragment.includeInBounds((Marker) value);
                return;
            case 6:
                MapFragment.removeMarker((com.google.android.gms.maps.model.Marker) value);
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
            // Any kind from 10 upward resets the marker.
            default:
                MapFragment.resetMarker((com.google.android.gms.maps.model.Marker) value);
        }
    }
}
