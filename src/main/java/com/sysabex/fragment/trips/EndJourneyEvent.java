package com.sysabex.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

/**
 * Event carrying a journey end point in either the Google or the Huawei LatLng type, the twin of
 * BeginJourneyEvent.
 */
public class EndJourneyEvent {

    private String event = "END_JOURNEY";
    private com.google.android.gms.maps.model.LatLng endLatLng;
    private LatLng HMSEndLatLng;

    public com.google.android.gms.maps.model.LatLng getEndJourneyLatLng() {
        return endLatLng;
    }

    public void setEndJourneyLatLng(LatLng latLng) {
        HMSEndLatLng = latLng;
    }

    public void setEndJourneyLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        endLatLng = latLng;
    }
}
