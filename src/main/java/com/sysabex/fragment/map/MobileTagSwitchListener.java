/*
 * Responds to the mobile tag switch by storing the new state in Config and in the persisted cache,
 * then rebuilding every mobile marker so the fragment can draw them with or without tags, and
 * finally running the fragment's analytics.
 */
package com.sysabex.fragment.map;

import android.os.Build;
import android.widget.CompoundButton;

import com.huawei.hms.maps.model.Marker;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;

class MobileTagSwitchListener implements CompoundButton.OnCheckedChangeListener {
     final com.sysabex.fragment.map.HMSMapFragment mapFragment;

     MobileTagSwitchListener(com.sysabex.fragment.map.HMSMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change that matches the stored flag returns at once, so markers are rebuilt only when
        // the state really changes.
        if (Config.is_mobile_tag_switch.booleanValue() == isChecked) {
            return;
        }

        Config.is_mobile_tag_switch = isChecked;
        Cache cacheOp = new Cache(mapFragment.getContext());
        // Cache is loaded before the flag is set and saved after, a read-change-write order.
        cacheOp.getCache();
        cacheOp.setMobileTagEnabled(isChecked);
        cacheOp.setCache();

        //Remove All Mobile
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             HMSMapFragment.getMobileMarkersList(mapFragment).forEach((value) -> {
                value.remove();
            });
        } else {
            for (Marker value :  HMSMapFragment.getMobileMarkersList(mapFragment)) {
                value.remove();
            }
        }
         // The list is emptied after removal so callSetMobileMarkers starts from no markers.
         HMSMapFragment.getMobileMarkersList(mapFragment).clear();

        // Load Mobiles Marker
         HMSMapFragment.callSetMobileMarkers(mapFragment);
         HMSMapFragment.runAnalytics(mapFragment);
    }
}
