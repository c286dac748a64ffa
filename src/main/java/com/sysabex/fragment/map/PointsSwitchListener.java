/*
 * Responds to the points switch by storing the new state in Config and the persisted cache,
 * showing or hiding the point cluster switch layout and then, in a task posted to the main looper,
 * setting every point marker visible or invisible to match. Point markers are only hidden, never
 * removed, so the list keeps them for the next toggle. Unlike the mobile tag switch there is no
 * check against the stored state, so each call repeats all of these steps.
 */
package com.sysabex.fragment.map;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.huawei.hms.maps.model.Marker;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;

class PointsSwitchListener implements CompoundButton.OnCheckedChangeListener {
     final com.sysabex.fragment.map.HMSMapFragment mapFragment;

     PointsSwitchListener(com.sysabex.fragment.map.HMSMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Config.is_point_switch = isChecked;
        // The cluster switch layout is visible only while points are enabled.
        HMSMapFragment.getLytPointClusterSwitch(mapFragment).setVisibility(isChecked ? View.VISIBLE : View.GONE);

        Cache cacheOp = new Cache(mapFragment.getContext());
        cacheOp.getCache();
        cacheOp.setPointIsEnabled(isChecked);
        cacheOp.setCache();

        Handler handler = new Handler(Looper.getMainLooper());
        // The marker loop runs in a later main-thread message, so when this listener is called on
        // the main thread, runAnalytics below runs before the markers change.
        handler.post(new Runnable() {
            @Override
            public void run() {
                System.gc();

                // isChecked is the listener's parameter captured by the runnable, so the posted
                // task uses the state from this call even if the switch changes again before it
                // runs.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        HMSMapFragment.getPointMarkersList(mapFragment).forEach((value) -> {
                            value.setVisible(true);
                        });
                    } else {
                        for (Marker value : HMSMapFragment.getPointMarkersList(mapFragment)) {
                            value.setVisible(true);
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        HMSMapFragment.getPointMarkersList(mapFragment).forEach((value) -> {
                            value.setVisible(false);
                        });
                    } else {
                        for (Marker value : HMSMapFragment.getPointMarkersList(mapFragment)) {
                            value.setVisible(false);
                        }
                    }
                }
            }
        });

         HMSMapFragment.runAnalytics(mapFragment);
    }

}
