/*
 * Carries the starting coordinate of a journey as an event object. It holds a Google Maps point
 * and a Huawei Maps point in separate fields, and the setBeginLatLng overload that is called
 * decides which field is written.
 */
package com.sysabex.fragment.trips;

import com.huawei.hms.maps.model.LatLng;

public class BeginJourneyEvent {

    private String event = "BEGIN_JOURNEY";
    private com.google.android.gms.maps.model.LatLng beginLatLng;
    private LatLng HMSBeginLatLng;

    public BeginJourneyEvent()
    {

    }

    /**
     * First journey begin latlng
     */
    public com.google.android.gms.maps.model.LatLng getBeginLatLng()
    {
        return beginLatLng;
    }

    public void setBeginLatLng(LatLng latLng)
    {
        HMSBeginLatLng = latLng;
    }

    public void setBeginLatLng(com.google.android.gms.maps.model.LatLng latLng) {
        beginLatLng = latLng;
    }
}
