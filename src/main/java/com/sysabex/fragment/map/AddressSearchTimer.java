/*
 * Runs a delayed address search: the timer does nothing on each tick and, when the countdown ends,
 * geocodes the stored query and refills the map fragment's address lists and search adapter. It
 * reads and writes the fragment's addressList and addresses directly. It clears both lists before
 * the asynchronous task starts and fills them in its callback, so the adapter is updated only
 * after results arrive.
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

class AddressSearchTimer extends CountDownTimer {
    final String query;
    final MapFragment mapFragment;
    /**
     * The query is fixed for each instance, so a different query needs a new timer; millisInFuture
     * is the wait before the search runs.
     */
    public AddressSearchTimer(MapFragment mapFragment, long millisInFuture, long countDownInterval, String query) {
        super(millisInFuture, countDownInterval);
        this.mapFragment=mapFragment;
        this.query=query;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        cancel();
        // The search runs only while the fragment still holds a timer in addressSearchDownTimer;
        // when that field is null, the lists and the adapter are left untouched.
        if(mapFragment.addressSearchDownTimer != null){
            // Both lists are cleared first, so results from an earlier search never mix with
            // these.
            mapFragment.addressList.clear();
            mapFragment.addresses.clear();
            mapFragment.getRunner().executeAsync(new GeocoderTask(mapFragment.getContext(), query, null, null, 10, new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // A null output leaves addressList empty; the adapter is still updated below,
                    // which then hides the result list.
                    if(output != null){
                        mapFragment.addressList.addAll((List<Address>) output);
                    }

                    // log the search event
                    HashMap<String, Object> map = new HashMap();
                    x1.q(Parameter.user_id, map);
                    x1.x(Parameter.user_type, map);
                    map.put(Parameter.screen_id, mapFragment.getClass().getName());
                    map.put(Parameter.screen_name, mapFragment.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                    map.put(Parameter.screen_class, mapFragment.getClass().getName());
                    map.put(Parameter.search_term, query);

                    x1.p(new Analytics(mapFragment.getContext()), Name.search, map);

                    // addresses gets one display string per Address, built by
                    // Config.getStringAddress; only the loop used below API 24 skips null entries.
                    if(mapFragment.addressList.size() > 0){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            mapFragment.addressList.forEach(address -> mapFragment.addresses.add(Config.getStringAddress(address)));
                        }else{
                            for (Address address : mapFragment.addressList){
                                if(address != null) mapFragment.addresses.add(Config.getStringAddress(address));
                            }
                        }
                    }

                    mapFragment.addressSearchAdapter.UpdateData(mapFragment.addressList, mapFragment.addresses);
                    // The result view is shown only when the adapter reports at least one item
                    // after UpdateData, and is hidden otherwise.
                    if(mapFragment.addressSearchAdapter.getItemCount() > 0){
                        mapFragment.showRecyclerViewAddress(true);
                    }else{
                        mapFragment.showRecyclerViewAddress(false);
                    }
                }
            }
            ));

        }
    }
}
