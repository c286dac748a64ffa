/*
 * Handles the map's filter button: logs a button click event, then opens a bottom sheet for
 * picking a mobile group and status code, starting from the values currently held in Config. When
 * the sheet is dismissed with a changed choice, the new group and status are written back to
 * Config, the filter icon is refreshed, every mobile marker is removed from the map and the list,
 * and a fetch task loads the mobiles for the new filter. On a non-null result the list is stored
 * in Config.mobileList and the fragment redraws the mobile icons and its default camera bounds.
 */
package com.sysabex.fragment.map;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.model.Marker;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.mobiles.FilterMobilesView;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchGroupMobilesAccordingToStatusTask;
import com.sysabex.util.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HMSFilterButtonListener implements View.OnClickListener {
     final com.sysabex.fragment.map.HMSMapFragment mapFragment;

     HMSFilterButtonListener(com.sysabex.fragment.map.HMSMapFragment fragment) {
        mapFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FilterMobilesView view1;
        Map<String, String> event = new HashMap<>();
        event.put(Parameter.screen_name, mapFragment.getClass().getName()
                .replace("Activity", "").replace("Fragment", ""));
        event.put(Parameter.screen_class, mapFragment.getClass().getName());
        event.put(Parameter.screen_id, mapFragment.getClass().getName());
        x1.q(Parameter.user_id, event);
        x1.x(Parameter.user_type, event);
        // The fixed button name identifies this click in the button_click event.
        event.put(Parameter.button_name,  "map_filter_mobiles");

        // The analytics object is built from MainActivity.Current rather than from the fragment's
        // context.
        Analytics analytics = new Analytics(MainActivity.Current);
        analytics.setEvent(Name.button_click);
        analytics.setParameter(event);
        analytics.logEvent();

        view1 = new FilterMobilesView(mapFragment.getContext(), com.sysabex.R.style.BaseBottomSheetDialog);
        // The sheet opens preset to the filter currently stored in Config, so dismissing it
        // without changes hits the no-op branch below.
        view1.initView(Config.getFilterGroup(), Config.filter_status_code);

        view1.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Nothing is done when the sheet was cancelled, or when both the group key and the
                // status code match the current filter. Otherwise the markers would be torn down and fetched again for no
                // change.
                if (view1.cancel || Config.getFilterGroup().getGroupKey().equals(view1.groupName.getGroupKey()) &&
                        Config.filter_status_code == view1.statusCode) {
                } else {
                    // Config is updated before the fetch because the task below reads the group
                    // key back through Config.getFilterGroup() and the status from
                    // Config.filter_status_code.
                    Config.filter_group = view1.groupName;
                    Config.filter_status_code = view1.statusCode;
                     HMSMapFragment.callSetFilterDrawable(mapFragment);
                    //Remove All Mobile
                    if (  HMSMapFragment.getMobileMarkersList(mapFragment) != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                             HMSMapFragment.getMobileMarkersList(mapFragment).stream().forEach((value) -> {
                                value.remove();
                            });
                        } else {
                            for (Marker value :  HMSMapFragment.getMobileMarkersList(mapFragment)) {
                                value.remove();
                            }
                        }
                          // Clearing after removal keeps the list from holding markers that are no
                          // longer on the map.
                          HMSMapFragment.getMobileMarkersList(mapFragment).clear();
                    }
                    // The progress dialog opened here is closed at the start of the callback,
                    // before the null check, so it closes even when nothing is returned.
                    Config.progressDialogMessage(mapFragment.getActivity(), "...");
                    mapFragment.getRunner().executeAsync(
                            new FetchGroupMobilesAccordingToStatusTask(
                                    mapFragment.getContext(),
                                    Config.getFilterGroup().getGroupKey(),
                                    Config.filter_status_code,
                                    new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            Config.progressDialogMessage(null, null);
                                            // With a null result the old markers are already gone
                                            // and Config.mobileList keeps its previous contents,
                                            // so the map stays without mobile markers.
                                            if (output == null) return;

                                            Config.mobileList = (List) output;
                                             HMSMapFragment.callIcons(mapFragment);
                                             HMSMapFragment.invokeDefaultLatLngBoundsInclude(mapFragment, false);
                                        }
                                    }
                            ));
                }
            }
        });

        view1.show();
    }

}
