/*
 * Holds map display choices (a map type and five on/off flags) in memory and persists them to a
 * private SharedPreferences file named after the trimmed service_name string plus MapCache.
 * Setters only change the fields. setCache writes all six values and then calls getCache, which
 * reloads them. Fields keep their initial defaults until getCache runs, and getCache's defaults
 * for missing keys differ for the two cluster flags.
 */
package com.sysabex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sysabex.R;

public class Cache {
    /**
     * 1 means transit and 2 satellite; any other stored value makes both map-type getters return
     * false.
     */
    private int mapType = 1;
    private Boolean mobileClusterIsEnabled = false;
    private Boolean pointClusterIsEnabled = false;
    private Boolean trafficIsEnabled = false;
    private Boolean pointIsEnabled = false;
    private Boolean mobileTagEnabled = false;
    private Context context;
    public Cache(Context context){
        this.context = context;

    }
    public void getCache(){
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.service_name).trim()+"MapCache", Context.MODE_PRIVATE);
        if(preferences!=null) {
            mapType = preferences.getInt("mapType",1);
            // Both cluster flags default to true when the key is absent, unlike their false field
            // initialisers, so clustering shows as enabled after the first getCache on empty
            // storage.
            mobileClusterIsEnabled = preferences.getBoolean("mobileClusterIsEnabled",true);
            pointClusterIsEnabled = preferences.getBoolean("pointClusterIsEnabled",true);
            trafficIsEnabled = preferences.getBoolean("trafficIsEnabled",false);
            pointIsEnabled = preferences.getBoolean("pointIsEnabled",false);
            mobileTagEnabled = preferences.getBoolean("mobileTagEnabled",false);

        }
    }
    public Boolean getIsMapTypeSatellite(){
        return mapType == 2 ;
    }
    public Boolean getIsMapTypeTransit(){
        return mapType == 1;
    }
    public Boolean getMobileClusterIsEnabled() {
        return mobileClusterIsEnabled;
    }

    public Boolean getMobileTagEnabled() {
        return mobileTagEnabled;
    }

    public Boolean getPointClusterIsEnabled() {
        return pointClusterIsEnabled;
    }

    public Boolean getPointIsEnabled() {
        return pointIsEnabled;
    }

    public Boolean getTrafficIsEnabled() {
        return trafficIsEnabled;
    }



    /**
     * A null passed to any Boolean setter is unboxed by putBoolean here and throws
     * NullPointerException. After apply, the in-memory preferences already hold the new values, so
     * the getCache call reads them back.
     */
    public void setCache(){
        SharedPreferences preferences = context.getSharedPreferences(context.getResources().getString(R.string.service_name).trim()+"MapCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = preferences.edit();
        editor.putInt("mapType",mapType);
        editor.putBoolean("mobileClusterIsEnabled",mobileClusterIsEnabled);
        editor.putBoolean("pointClusterIsEnabled",pointClusterIsEnabled);
        editor.putBoolean("trafficIsEnabled",trafficIsEnabled);
        editor.putBoolean("mobileTagEnabled",mobileTagEnabled);
        editor.putBoolean("pointIsEnabled",pointIsEnabled);
        editor.apply();
        getCache();

    }

    /**
     * Changes memory only; setCache must be called to persist it.
     */
    public void setIsMapTypeSatellite(){
        mapType =2 ;
    }
    public void setIsMapTypeTransit() {
        mapType = 1;
    }
    public void setMobileClusterIsEnabled(Boolean mobileClusterIsEnabled) {
        this.mobileClusterIsEnabled = mobileClusterIsEnabled;
    }

    public void setMobileTagEnabled(Boolean mobileTagEnabled) {
        this.mobileTagEnabled = mobileTagEnabled;
    }

    public void setPointClusterIsEnabled(Boolean pointClusterIsEnabled) {
        this.pointClusterIsEnabled = pointClusterIsEnabled;
    }

    // The argument is ignored; points are always stored as disabled.
    public void setPointIsEnabled(Boolean pointIsEnabled) {
        this.pointIsEnabled = false;
    }

    public void setTrafficIsEnabled(Boolean trafficIsEnabled) {
        this.trafficIsEnabled = trafficIsEnabled;
    }
}
