package com.sysabex.fragment.trips;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sysabex.model.Position;

import java.util.function.Consumer;

/**
 * A single Consumer that switches on index, and the target and argument types must match that
 * index. Indexes 0 and 1 add a Position to a trip fragment's route; 2 and above add a point to a
 * bounds builder.
 */
public final class TripMapConsumer implements Consumer {
    public final int index;

    public final Object target;

    public TripMapConsumer(Object target, int i) {
        this.index = i;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.index) {
            case 0:
                ((ActiveTripFragment) this.target).polylines.add(new LatLng(((Position) obj).getLatitude(), ((Position) obj).getLongitude()));
                break;
            case 1:
                ((ActiveTripHMSFragment) this.target).polylines.add(new com.huawei.hms.maps.model.LatLng(((Position) obj).getLatitude(), ((Position) obj).getLongitude()));
                break;
            case 2:
                ActiveTripFragment.includeBoundsPoint((LatLngBounds.Builder) this.target, (LatLng) obj);
                break;
            // Any index above 2 is treated as the Huawei bounds case, with a Huawei builder and
            // LatLng expected.
            default:
                ActiveTripHMSFragment.includeInBounds((com.huawei.hms.maps.model.LatLngBounds.Builder) this.target, (com.huawei.hms.maps.model.LatLng) obj);
                break;
        }
    }
}
