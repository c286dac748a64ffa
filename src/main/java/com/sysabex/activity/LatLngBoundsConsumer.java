/*
 * Forwards each accepted point into a bounds builder. Kind 0 casts the held builder and point to
 * the Google Maps types, and any other kind casts them to the HMS types.
 */
package com.sysabex.activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.function.Consumer;

public final class LatLngBoundsConsumer implements Consumer {
    public final int kind;
    public final Object builder;

    public LatLngBoundsConsumer(Object object, int n) {
        this.kind = n;
        this.builder = object;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            default: {
                ((com.huawei.hms.maps.model.LatLngBounds.Builder)this.builder).include((com.huawei.hms.maps.model.LatLng)object);
                return;
            }
            // Case 0 falls out of the switch to the Google Maps include below.
            case 0: 
        }
        ((LatLngBounds.Builder)this.builder).include((LatLng)object);
    }
}
