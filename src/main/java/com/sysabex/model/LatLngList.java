/*
 * Holds public coordinate lists for HMS Maps and Google Maps; both start null.
 */
package com.sysabex.model;

import com.huawei.hms.maps.model.LatLng;

import java.util.List;

public class LatLngList {

    public List<LatLng> hmslatLngs;
    public List<com.google.android.gms.maps.model.LatLng> latLngs;
}
