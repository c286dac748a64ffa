/*
 * Drives a Huawei map screen that shows mobile markers, optional point markers and search lists
 * for mobiles, points and addresses. Marker state comes from Config.mobileList and the Config
 * status and group filters. setMobileMarkers first moves and re-icons markers already on the map,
 * adds new ones only when none were updated, and then recentres the camera on Config.activeMobile
 * when focusing is on. Each search list's click handler writes the chosen item into Config
 * (activeMobile, activePoint or activeAddress, with the matching focus flag), switches from the
 * search frame to the map, and records the choice in a SharedPreferences string set that feeds the
 * recent lists. The switch setup methods restore saved Config states while runAnalytics is
 * cleared.
 */
package com.sysabex.fragment.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Address;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import com.sysabex.util.ItemClickSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Serves as the marker-click, API-client connection, search-query and map-ready callback target;
 * setMobileMarkers registers it as the marker click listener on every run.
 */
public class HMSMapFragment extends BaseFragment implements
        HuaweiMap.OnMarkerClickListener,
        HuaweiApiClient.ConnectionCallbacks,
        SearchView.OnQueryTextListener, OnMapReadyCallback{
    /**
     * Marker the user has selected. Its title is compared with mobile aliases to pick which marker
     * gets the indexed moving icon, and the circle overlay is moved to its position.
     */
    private Marker currentMarker;
    /**
     * Markers placed for mobiles and matched back to them by title equal to alias; the list is
     * created on the first setMobileMarkers call.
     */
    private List<Marker> mobileMarkersList;
    /**
     * Map that receives every marker and camera call; it must be set before setMobileMarkers runs.
     */
    private HuaweiMap googleMap;
    /**
     * Turned on automatically once more than 500 mobile markers are held.
     */
    private Switch mobileclusterSwitch;
    /**
     * When checked, marker icons are built with the mobile alias passed alongside the icon, for
     * both new and updated markers.
     */
    private Switch mobileTagSwitch;
    private Switch pointsSwitch;

    private SingleMobile mobile;
    /**
     * Last camera position used for focusing; its zoom is carried into the next focus.
     */
    private CameraPosition cameraPositionMobile;
    /**
     * Overlay moved onto the current marker while the active mobile has status 41 or 42.
     */
    private GroundOverlay circle;
    private FrameLayout frmPointSwitch;
    private RecyclerView recyclerViewAddresses;
    private RecyclerView recyclerViewLastAddresses;
    private RecyclerView recyclerViewLastMobiles;
    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewPoints;
    private MobileSearchAdapter mobileSearchAdapter;
    private PointSearchAdapter pointSearchAdapter;
    private AddressSearchAdapter addressSearchAdapter;
    private FrameLayout satellite;
    private FrameLayout transit;
    private TextView transitText;
    private TextView satelliteText;

    /**
     * One descriptor per point icon index, 0 to 14. Because the array is static, every instance
     * shares it; setPointIcons fills it.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];
    private MarkerOptions markerOptions;

    /**
     * Read at the same position as addressList when an address is clicked, so the two lists must
     * stay parallel and equal in length.
     */
    public List<String> addresses;
    public List<Address> addressList;
    /**
     * False only while a switch's saved state is being applied in code, true otherwise, and null
     * until a switch setup method runs.
     */
    private Boolean runAnalytics;

    public ImageButton focusButton;

    /**
     * Index passed to the icon helpers for the selected status-41 marker; any value of -1 or lower
     * makes that marker fall back to its normal icon.
     */
    private int currentGreenMarkerResourceIndex = 0;

    /**
     * Updates existing mobile markers in place, then adds markers only if the update pass matched
     * no mobile. So a call with an empty list creates one marker per visible mobile, while later
     * calls only move and re-icon. A mobile is visible when filter_status_code is 40 or equals its
     * status, and when the group filter key is empty or equals its trimmed group name. It then may
     * refocus the camera, and it turns the cluster switch on once more than 500 markers are held.
     */
    private void setMobileMarkers() {
        if ((mobileMarkersList == null)) {
            mobileMarkersList = new ArrayList<>();
        }
        boolean newmarkers_set = false;
        // For each marker, the first visible mobile whose alias equals the marker title wins and
        // the break ends that scan; mobiles that share an alias all map to that one marker.
        for (int i = 0; i < mobileMarkersList.size(); i++) {
            if (mobileMarkersList.get(i) != null) {
                Marker marker = mobileMarkersList.get(i);
                if (marker != null) {
                    for (Mobile mobile : Config.mobileList) {
                        if (mobile != null &&
                                (Config.filter_status_code == 40 || mobile.getMobileStatus() == Config.filter_status_code) &&
                                (Config.getFilterGroup().getGroupKey().isEmpty() ||
                                        (mobile.getGroupname() != null &&
                                                mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))
                        ) {
                            if (marker.getTitle().equals(mobile.getAlias())) {
                                newmarkers_set = true;
                                // Anchor 0.5, 0.5 centres the icon on the mobile's position
                                // instead of placing its bottom edge there.
                                mobileMarkersList.get(i).setPosition(new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude()));
                                mobileMarkersList.get(i).setAnchor(0.5f, 0.5f);
                                // Four icon choices: tag switch on or off, crossed with whether
                                // this is the selected status-41 marker with a usable index. For
                                // example, tag on, selected, status 41 and index 2 gives
                                // getIconDrawable(mobile, 2) labelled with the alias.
                                if (mobileTagSwitch.isChecked()) {
                                    if (currentMarker != null && currentMarker.getTitle() != null && currentMarker.getTitle().equals(mobile.getAlias()) &&
                                            mobile.getMobileStatus() == 41 && currentGreenMarkerResourceIndex > -1) {
                                        mobileMarkersList.get(i).setIcon(hmsbitmapDescriptorFromVector(getIconDrawable(mobile, currentGreenMarkerResourceIndex), mobile.getAlias()));
                                    } else {
                                        mobileMarkersList.get(i).setIcon(hmsbitmapDescriptorFromVector( Icon.getIcon(mobile), mobile.getAlias()));
                                    }
                                } else {
                                    if (currentMarker != null && currentMarker.getTitle() != null && currentMarker.getTitle().equals(mobile.getAlias()) &&
                                            mobile.getMobileStatus() == 41 && currentGreenMarkerResourceIndex > -1) {
                                        mobileMarkersList.get(i).setIcon(hmsbitmapDescriptorFromVector( Icon.getMovingIcon(mobile, currentGreenMarkerResourceIndex)));
                                    } else {
                                        mobileMarkersList.get(i).setIcon(hmsbitmapDescriptorFromVector( Icon.getIcon(mobile)));
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        //eğer daha önceden marker ekli değilse
        if (!newmarkers_set && Config.mobileList != null) {
            // Runs only when no existing marker was updated. It uses the same filter as the update
            // pass and takes clustering from Config.is_mobile_cluster_switch.
            for (Mobile mobile : Config.mobileList) {
                if (mobile != null &&
                        (Config.filter_status_code == 40 || mobile.getMobileStatus() == Config.filter_status_code) &&
                        (Config.getFilterGroup().getGroupKey().isEmpty() ||
                                (mobile.getGroupname() != null &&
                                        mobile.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))
                ) {
                    // Marker position from the mobile's latitude and longitude.
                    LatLng sydney = new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude());
                    Marker marker;
                    if (!mobileTagSwitch.isChecked()) {
                        markerOptions = new MarkerOptions().position(sydney).title(mobile.getAlias()).icon(hmsbitmapDescriptorFromVector(Icon.getIcon(mobile)));
                        markerOptions.clusterable(Config.is_mobile_cluster_switch);
                        marker = googleMap.addMarker(markerOptions);
                    } else {
                        markerOptions = new MarkerOptions().position(sydney).title(mobile.getAlias()).icon(hmsbitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias()));
                        markerOptions.clusterable(Config.is_mobile_cluster_switch);
                        marker = googleMap.addMarker(markerOptions);
                    }
                    // Only a non-null marker is anchored and tracked, so this pass never adds
                    // nulls to mobileMarkersList.
                    if (marker != null) {
                        marker.setAnchor(0.5f, 0.5f);
                        mobileMarkersList.add(marker);
                    }
                }
            }
        }
        // Re-registered on each call so marker clicks keep reaching onMarkerClick.
        googleMap.setOnMarkerClickListener(this);
        // The camera follows the active mobile whenever a list pick or the focus button has turned
        // focusing on; nothing moves without an active mobile.
        if (Config.focusMobile || Config.focusClickMap) {
            if (Config.activeMobile != null) {
                if (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42) {
                    // The circle is moved only when both a current marker and a circle exist; for
                    // other statuses it stays where it was.
                    if (currentMarker != null && circle != null) {
                        circle.setPosition(currentMarker.getPosition());
                    }
                }
                // Zoom 15 applies only when no earlier focus position exists. Later focuses reuse
                // the zoom stored in cameraPositionMobile: if it holds 12, the camera jumps to the
                // new target at 12.
                float zoomLevelNow = 15.0f;
                if (cameraPositionMobile != null) {
                    zoomLevelNow = cameraPositionMobile.zoom;
                }
                cameraPositionMobile = new CameraPosition.Builder()
                        .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                        .zoom(zoomLevelNow)                // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                // moveCamera repositions at once, with no animation.
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            }
        }
        //veri sayısına göre clusterlamayı aç
        if (mobileMarkersList.size() > 500)
            mobileclusterSwitch.setChecked(true);
    }

    /**
     * The listener is attached before the saved state is restored. runAnalytics is false during
     * that setChecked call and true afterwards, so anything reading it during the restore sees
     * false.
     */
    private void setMobileTagSwitchListener() {
        mobileTagSwitch.setOnCheckedChangeListener(new MobileTagSwitchListener(this));
        runAnalytics = false;
        mobileTagSwitch.setChecked(Config.is_mobile_tag_switch);
        runAnalytics = true;
    }

    /**
     * Each tap logs a button_click event, then toggles Config.focusClickMap and the button's
     * selected state. A message timer debounces the focus message: the first tap starts a 250 ms
     * timer that shows the message when it finishes, and a second tap within that window cancels
     * it. So two quick taps show no message.
     */
    private void setOnFocusButtonClick() {
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> eventParams = new HashMap<>();
                // Set screen name.
                eventParams.put(Parameter.screen_name, this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                // Set screen class.
                eventParams.put(Parameter.screen_class, this.getClass().getName());
                // Set screen id.
                eventParams.put(Parameter.screen_id, this.getClass().getName());
                // Set user id.
                x1.q(Parameter.user_id, eventParams);
                //Set user type.
                x1.x(Parameter.user_type, eventParams);
                // Set button name.
                eventParams.put(Parameter.button_name, Config.focusClickMap ? "map_focus_mobile_off" : "map_focus_mobile_on");
                // Send event.
                x1.p(new Analytics(MainActivity.Current), Name.button_click, eventParams);

                Config.focusClickMap = !Config.focusClickMap;
                focusButton.setSelected(Config.focusClickMap);
                if (getMsgTimer(HMSMapFragment.this) != null) {
                    getMsgTimer(HMSMapFragment.this).cancel();
                    setMsgTimer(HMSMapFragment.this,  null);
                } else
                    setMsgTimer(HMSMapFragment.this,  new CountDownTimer(250, 500) {
                        public void onTick(long millisUntilFinished) {
    // avoid onTick
                        }

                        // The stored timer is cleared before the message is shown, so the next tap
                        // starts a fresh countdown instead of cancelling a finished one.
                        public void onFinish() {
                            cancel();
                            setMsgTimer(HMSMapFragment.this,  null);
                            showFocusMessage(HMSMapFragment.this);
                        }
                    }.start());
            }
        });
    }

    /**
     * Rebuilds all 15 entries at intrinsic size on each call; point markers read pointIcons, so
     * this must run before they are drawn.
     */
    private void setPointIcons() {
        for (int i = 0; i < pointIcons.length; i++) {
            pointIcons[i] = hmsbitmapDescriptorFromVectorIntrinsicSize(getPointIcon(i));
        }
    }

    /**
     * The points switch frame is shown and enabled only for users whose getRightGeo is above 0;
     * the saved state is then restored the same way as for the tag switch.
     */
    private void setPointsSwitchListener() {
        frmPointSwitch.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        frmPointSwitch.setEnabled(Config.getUser().getRightGeo() > 0);
        pointsSwitch.setOnCheckedChangeListener(new PointsSwitchListener(this));
        runAnalytics = false;
        pointsSwitch.setChecked(Config.is_point_switch);
        runAnalytics = true;
    }

    /**
     * Address results list. Clicking an item makes that address the only active target and saves
     * it into the recent-address preferences.
     */
    private void setRecyclerAddresses() {

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewAddresses.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerAddress = new LinearLayoutManager(getContext());
        recyclerViewAddresses.setLayoutManager(layoutManagerAddress);

        // specify an adapter
        addressSearchAdapter = new AddressSearchAdapter();
        recyclerViewAddresses.setAdapter(addressSearchAdapter);

        ItemClickSupport.addTo(recyclerViewAddresses).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Clicks are ignored when detached from an activity or when no results are
                        // loaded, which also keeps get(position) off an empty list.
                        if (getActivity() == null || addressList == null || addressList.size() == 0)
                            return;
                        // The other active targets and focus flags are cleared so that only
                        // address focus is set.
                        Config.activeMobile = null;
                        Config.activePoint = null;
                        Config.activeAddress = addressList.get(position);
                        Config.activeAddressStr = addresses.get(position);
                        Config.focusPoint = false;
                        Config.focusMobile = false;
                        Config.focusAddress = true;
                        showFrameSearch(false);
                        showFrameMap(true);
                        hideKeyboardOf(HMSMapFragment.this);
                        setFocus();

                        // Two parallel sets are kept. "Addresses" holds display strings, and
                        // "AddressesLoc" holds the same string joined with its coordinates: an
                        // address shown as "Main St" at 41.0, 29.0 is stored as "Main
                        // St-41.0-29.0".
                        SharedPreferences settings = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Addresses"), Context.MODE_PRIVATE);
                        SharedPreferences settings2 = getActivity().getSharedPreferences(Config.getSharedPreferencesName("AddressesLoc"), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        SharedPreferences.Editor editor2 = settings2.edit();
                        // Copied into new HashSets before editing, because SharedPreferences
                        // requires that the sets it returns are not changed in place.
                        HashSet<String> rectaddress = new HashSet<>(settings2.getStringSet("AddressesLoc", new HashSet<>()));
                        HashSet<String> recaddress = new HashSet<>(settings.getStringSet("Addresses", new HashSet<>()));
                        // With saved history, the address is added only if its display string is
                        // new. Either way, both in-memory recent lists are then rebuilt from the
                        // sets.
                        if (recaddress.size() != 0) {
                            if (!recaddress.contains(Config.activeAddressStr)) {
                                recaddress.add(Config.activeAddressStr);
                                rectaddress.add(Config.activeAddressStr + "-" + Config.activeAddress.getLatitude() + "-" + Config.activeAddress.getLongitude());
                                editor.putStringSet("Addresses", recaddress);
                                editor2.putStringSet("AddressesLoc", rectaddress);
                            }
                            getLastAddresses2(HMSMapFragment.this).clear();
                            getLastAddressesLoc(HMSMapFragment.this).clear();
                            getLastAddresses2(HMSMapFragment.this).addAll(recaddress);
                            getLastAddressesLoc(HMSMapFragment.this).addAll(rectaddress);
                        } else {
                            List<String> temp = new ArrayList<>();
                            List<String> temp2 = new ArrayList<>();
                            if (!temp.contains(Config.activeAddress)) {
                                temp.add(Config.activeAddressStr);
                                temp2.add(Config.activeAddressStr + "-" + Config.activeAddress.getLatitude() + "-" + Config.activeAddress.getLongitude());
                                HashSet<String> hashAdd = Config.convertListToSet(temp);
                                HashSet<String> hashAdd2 = Config.convertListToSet(temp2);
                                editor.putStringSet("Addresses", hashAdd);
                                editor2.putStringSet("AddressesLoc", hashAdd2);
                                getLastAddresses2(HMSMapFragment.this).clear();
                                getLastAddresses2(HMSMapFragment.this).addAll(hashAdd);
                                getLastAddressesLoc(HMSMapFragment.this).clear();
                                getLastAddressesLoc(HMSMapFragment.this).addAll(hashAdd2);
                            } else {
                                getLastAddresses2(HMSMapFragment.this).clear();
                                getLastAddressesLoc(HMSMapFragment.this).clear();
                                return;
                            }
                        }

                        // Both editors are saved in the background here; none of the changes above
                        // are persisted before this point.
                        editor.apply();
                        editor2.apply();
                    }
                }
        );
    }

    /**
     * Only a fixed size and a vertical linear layout manager are set here; no adapter or click
     * handler is attached.
     */
    private void setRecyclerLastAddresses() {

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewLastAddresses.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerLastAdress = new LinearLayoutManager(getContext());
        recyclerViewLastAddresses.setLayoutManager(layoutManagerLastAdress);
    }

    /**
     * Only a fixed size and a vertical linear layout manager are set here; no adapter or click
     * handler is attached.
     */
    private void setRecyclerLastMobiles() {

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewLastMobiles.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerLastMobile = new LinearLayoutManager(getContext());
        recyclerViewLastMobiles.setLayoutManager(layoutManagerLastMobile);
    }

    /**
     * Returns early when getRightGeo is 0, matching the hidden points switch; any other value,
     * including a negative one, sets up the list.
     */
    private void setRecyclerLastPoints() {

        if (Config.getUser().getRightGeo() == 0)
            return;

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewLastPoints.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewLastPoints.setLayoutManager(layoutManager);
    }

    /**
     * The adapter is created once and reused, but it is refreshed with Config.mobileList and gets
     * its click listener attached again on every call.
     */
    private void setRecyclerMobiles() {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewMobiles.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerMobile = new LinearLayoutManager(getContext());
        recyclerViewMobiles.setLayoutManager(layoutManagerMobile);

        // specify an adapter
        if (mobileSearchAdapter == null) {
            mobileSearchAdapter = new MobileSearchAdapter();
            recyclerViewMobiles.setAdapter(mobileSearchAdapter);
        }
        mobileSearchAdapter.UpdateData(Config.mobileList);
        ItemClickSupport.addTo(recyclerViewMobiles).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // The clicked mobile is read from the adapter's current dataset at that
                        // position, so the rows shown must match myDataset.
                        Config.activeMobile = getMobileSearchAdapter(HMSMapFragment.this).myDataset.get(position);
                        setSelected(HMSMapFragment.this, true);
                        Config.activeAddress = null;
                        Config.activePoint = null;
                        Config.focusMobile = true;
                        Config.focusPoint = false;
                        Config.focusAddress = false;
                        // Both animators are paused if running, then reset and cleared together
                        // with the circle and current marker, so no highlight from the previous
                        // selection carries over.
                        if (getValueAnimator2(HMSMapFragment.this) != null && getValueAnimator2(HMSMapFragment.this).isRunning()) {
                            getValueAnimator2(HMSMapFragment.this).pause();
                        }
                        if (getValueAnimator(HMSMapFragment.this) != null && getValueAnimator(HMSMapFragment.this).isRunning()) {
                            getValueAnimator(HMSMapFragment.this).pause();
                        }
                        resetValueAnimator2(HMSMapFragment.this);
                        setValueAnimator(HMSMapFragment.this, null);
                        clearCircle(HMSMapFragment.this);
                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        hideKeyboardOf(HMSMapFragment.this);
                        setFocus();
                        showBottomSheetLayout(Config.focusMobile);
                        // Recent mobiles are keyed by getAliasAndDriverInfo in the "mobiles" set.
                        // A key already present is not added again, but the in-memory recent list
                        // is still rebuilt from the set.
                        SharedPreferences settings = MainActivity.Current.getSharedPreferences(Config.getSharedPreferencesName("Mobiles"), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        HashSet<String> recmob = new HashSet<>(settings.getStringSet("mobiles", new HashSet<>()));
                        if (recmob.size() != 0) {
                            if (!recmob.contains(Config.activeMobile.getAliasAndDriverInfo())) {
                                recmob.add(Config.activeMobile.getAliasAndDriverInfo());
                                editor.putStringSet("mobiles", recmob);
                            }
                            getLastMobiles2(HMSMapFragment.this).clear();
                            getLastMobiles2(HMSMapFragment.this).addAll(recmob);
                        } else {
                            List<String> temp = new ArrayList<>();
                            if (!temp.contains(Config.activeMobile.getAliasAndDriverInfo())) {
                                temp.add(Config.activeMobile.getAliasAndDriverInfo());
                                HashSet<String> hashAdd = MobileSearchAdapter.convertListToSet(temp);
                                editor.putStringSet("mobiles", hashAdd);
                                getLastMobiles2(HMSMapFragment.this).clear();
                                getLastMobiles2(HMSMapFragment.this).addAll(hashAdd);
                            } else {
                                getLastMobiles2(HMSMapFragment.this).clear();
                                return;
                            }
                        }

                        editor.apply();
                        hideKeyboardOf(HMSMapFragment.this);
                        showBottomSheetLayout(Config.focusMobile);
                    }
                }
        );
    }

    /**
     * Points list. The adapter is created once; unlike the mobiles list, no data is pushed into it
     * here.
     */
    private void setRecyclerPoints() {

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewPoints.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManagerPoint = new LinearLayoutManager(getContext());
        recyclerViewPoints.setLayoutManager(layoutManagerPoint);

        // specify an adapter
        if (pointSearchAdapter == null) {
            pointSearchAdapter = new PointSearchAdapter();
            recyclerViewPoints.setAdapter(pointSearchAdapter);
        }
        ItemClickSupport.addTo(recyclerViewPoints).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // Selecting a point clears the other active targets and focus flags;
                        // setSelected runs before focusPoint is turned on.
                        Config.activePoint = getPointSearchAdapter(HMSMapFragment.this).myDataset.get(position);
                        Config.activeAddress = null;
                        Config.activeMobile = null;
                        Config.focusAddress = false;
                        Config.focusMobile = false;
                        setSelected(HMSMapFragment.this, true);
                        Config.focusPoint = true;

                        showFrameSearch(false);
                        showFrameMap(true);
                        hideKeyboardOf(HMSMapFragment.this);
                        setFocus();
                        SharedPreferences settings = MainActivity.Current.getSharedPreferences(Config.getSharedPreferencesName("Points"), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Recent points are keyed by point name in the "points" set, so points
                        // that share a name share one entry.
                        HashSet<String> recpoint = new HashSet<>(settings.getStringSet("points", new HashSet<>()));
                        if (recpoint.size() != 0) {
                            if (!recpoint.contains(Config.activePoint.getName())) {
                                recpoint.add(Config.activePoint.getName());
                                editor.putStringSet("points", recpoint);
                            }
                            getLastPointList(HMSMapFragment.this).clear();
                            getLastPointList(HMSMapFragment.this).addAll(recpoint);
                        } else {
                            List<String> temp = new ArrayList<>();
                            if (!temp.contains(Config.activePoint.getName())) {
                                temp.add(Config.activePoint.getName());
                                HashSet<String> hashAdd = PointSearchAdapter.convertListToSet(temp);
                                editor.putStringSet("points", hashAdd);
                                getLastPointList(HMSMapFragment.this).clear();
                                getLastPointList(HMSMapFragment.this).addAll(hashAdd);
                            } else {
                                getLastPointList(HMSMapFragment.this).clear();
                                return;
                            }
                        }

                        editor.apply();


                    }
                }
        );
    }

    /**
     * Marks the satellite option as selected with border4 and light text, and styles the transit
     * option with border3 and blue text.
     */
    private void setSatelliteSelected() {
        satellite.setBackground(getResources().getDrawable(R.drawable.border4));
        transit.setBackground(getResources().getDrawable(R.drawable.border3));
        satelliteText.setTextColor(getResources().getColor(R.color.light));
        transitText.setTextColor(getResources().getColor(R.color.blue));
    }
}
