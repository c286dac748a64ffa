package com.sysabex.activity;

import com.sysabex.model.Position;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PositionListConsumer implements Consumer {
    public final int kind;
    public final ArrayList positions;

    /**
     * A kind of 0 adds each position as a Google Maps LatLng; any other value as an HMS
     * LatLng.
     */
    public PositionListConsumer(int n, ArrayList arrayList) {
        this.kind = n;
        this.positions = arrayList;
    }

    @Override
    public final void accept(Object object) {
        // Case 0 falls out of the switch to the call below, and every other kind returns from the
        // default branch.
        switch (this.kind) {
            default: {
                this.positions.add(new com.huawei.hms.maps.model.LatLng(((Position)object).getLatitude(), ((Position)object).getLongitude()));
                return;
            }
            case 0: 
        }
        this.positions.add(new com.google.android.gms.maps.model.LatLng(((Position)object).getLatitude(), ((Position)object).getLongitude()));
    }
}
