/*
 * Debounces an address search: when the countdown ends, runs a geocoder lookup for the query typed
 * into the map fragment and refreshes its suggestion list. Ticks do nothing; all work happens in
 * onFinish, which first empties the fragment's address list and its parallel list of display
 * strings. The async callback refills both lists from the geocoder result, logs a search analytics
 * event carrying the query, hands both lists to the fragment's address adapter and then shows or
 * hides the suggestion recycler view depending on whether the adapter has any items.
 */
package com.sysabex.fragment.map;

import android.os.Build;
import android.os.CountDownTimer;

import com.huawei.hms.locationSdk.x1;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.model.Address;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.GeocoderTask;
import com.sysabex.util.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the fragment whose lists and adapter it fills, and the query fixed at construction.
 */
class HMSAddressSearchTimer extends CountDownTimer {
    final  HMSMapFragment mapFragment;
    final  String query;

    HMSAddressSearchTimer( HMSMapFragment fragment, long millisInFuture, long countDownInterval, String query) {
        super(millisInFuture, countDownInterval);
        mapFragment = fragment;
        this.query = query;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        cancel();
        // The lookup runs only while the fragment still reports an address search timer; a null
        // timer means the search goes no further and the current lists are left untouched.
        if (HMSMapFragment.getAddressSearchDownTimer(mapFragment) != null) {
            // Both lists are emptied before the task starts, so a null result below leaves them
            // empty and the adapter is then given empty lists.
            mapFragment.addressList.clear();
            mapFragment.addresses.clear();
            mapFragment.getRunner().executeAsync(
                    new GeocoderTask(
                            mapFragment.getContext(),
                            query,
                            null, null,
                            10,
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {

                                    if (output != null) {
                                        // The raw result is cast to a list and appended; a null
                                        // result adds nothing but the analytics and adapter update
                                        // still run.
                                        mapFragment.addressList.addAll( (List)output);
                                    }


                                    Map<String, String> event = new HashMap<>();
                                    x1.q(Parameter.user_id, event);
                                    x1.x(Parameter.user_type, event);
                                    // The screen fields take the map fragment's class name, not
                                    // the nested callback class name.
                                    event.put(Parameter.screen_id, mapFragment.getClass().getName());
                                    // The replace calls are case-sensitive. For a class named
                                    // com.sysabex.fragment.map.HMSMapFragment only the trailing
                                    // "Fragment" is removed, giving
                                    // com.sysabex.fragment.map.HMSMap, while the lowercase
                                    // "fragment" package segment stays.
                                    event.put(Parameter.screen_name, mapFragment.getClass().getName()
                                            .replace("Activity", "").replace("Fragment", ""));
                                    event.put(Parameter.screen_class, mapFragment.getClass().getName());
                                    event.put(Parameter.search_term, query);


                                    Analytics analytics = new Analytics(mapFragment.getContext());
                                    x1.p(analytics, Name.search, event);

                                    // Each address is turned into one display string in the same
                                    // order, so index i of addresses is the text for index i of
                                    // addressList.
                                    if ( mapFragment.addressList.size() > 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                             mapFragment.addressList.forEach((value) -> {
                                                mapFragment.addresses.add(
                                                        Config.getStringAddress(value));
                                            });
                                        } else {
                                            for (Address value : mapFragment.addressList) {
                                                 mapFragment.addresses.add(
                                                        Config.getStringAddress(value));
                                            }
                                        }

                                    }
                                      HMSMapFragment.getAddressSearchAdapter(mapFragment).UpdateData(
                                              mapFragment.addressList,  mapFragment.addresses);

                                    // The visibility choice follows the adapter's item count after
                                    // UpdateData, not the size of the lists.
                                    if ( HMSMapFragment.getAddressSearchAdapter(mapFragment).getItemCount() > 0) {

                                           HMSMapFragment.callShowRecyclerViewAddress(mapFragment, true);
                                    } else {
                                           HMSMapFragment.callShowRecyclerViewAddress(mapFragment, false);
                                    }
                                }
                            }
                    ));
        }
    }
}
