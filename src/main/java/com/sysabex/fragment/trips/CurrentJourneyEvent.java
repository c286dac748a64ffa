/*
 * Carries a journey's current coordinate, keeping a Google Maps point and a Huawei Maps point in
 * separate fields. Each setCurrentLatLng overload writes only the field matching its argument
 * type, and each field has its own getter.
 */
package com.sysabex.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

public class CurrentJourneyEvent {

    private String event = "BEGIN_JOURNEY";
    private com.google.android.gms.maps.model.LatLng currentLatLng;
    private LatLng HMSCurrentLatLng;

    public CurrentJourneyEvent()
    {

    }

    public com.google.android.gms.maps.model.LatLng getCurrentLatLng() {
        return currentLatLng;
    }

    public LatLng getHMSCurrentLatLng() {
        return HMSCurrentLatLng;
    }

    public void setCurrentLatLng(LatLng currentLatLng) {
        this.HMSCurrentLatLng = currentLatLng;
    }

    public void setCurrentLatLng(com.google.android.gms.maps.model.LatLng currentLatLng) {
        this.currentLatLng = currentLatLng;
    }
}
