/*
 * Forwards a Google Maps ready notification to a fragment's own onMapReady, choosing the fragment
 * type by index. Index 0 casts to ActiveTripFragment and any other value to ShowAllTripsFragment,
 * so the fragment passed in must match its index or the cast throws ClassCastException.
 */
package com.sysabex.fragment.trips;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.sysabex.fragment.BaseFragment;

public final class TripMapReadyCallback implements OnMapReadyCallback {
    public final int index;

    public final BaseFragment fragment;

    public TripMapReadyCallback(BaseFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        switch (this.index) {
            case 0:
                ((ActiveTripFragment) this.fragment).onMapReady(googleMap);
                break;
            default:
                ((ShowAllTripsFragment) this.fragment).onMapReady(googleMap);
                break;
        }
    }
}
