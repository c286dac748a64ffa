/*
 * Runs a map screen on the Huawei map SDK: it wires the listeners for the bottom sheets, refresh,
 * location, filter, map type and marker clustering controls, and draws customer point markers.
 * User choices live in static Config fields and are saved through Cache. Most listeners then clear
 * the map and both marker lists and rebuild the markers through the class's static helpers, so the
 * new setting reaches every marker. Icons load once through a MapIconsTask, whose completion
 * centres the camera and runs the data, icon and map refresh steps. Button clicks also post
 * analytics events built from the class name.
 */
package com.sysabex.fragment.map;
import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the map's marker-click, API-connection, map-ready and search-query listener, so the map
 * and SDK call back straight into this fragment.
 */
public class HMSMapFragment extends BaseFragment
        implements HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {

    public ImageButton bottomSheetButton;
    private ImageButton btnShowMore;
    public ImageButton cancelButton;
    private ImageButton filterMobilesBtn;
    /**
     * Despite its name, this holds a HuaweiMap; every marker add, clear and camera move in this
     * class goes through it.
     */
    private HuaweiMap googleMap;
    public ImageButton locationButton;
    private FrameLayout lytpointclusterSwitch;
    private BottomSheetBehavior mapSheetBehavior;
    /**
     * Reused for each customer point marker; it holds the options of the last point added.
     */
    private MarkerOptions markerOptionsPoints;
    public AppBarLayout mobileBottomSheet;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private Switch mobileclusterSwitch;
    private Switch pointclusterSwitch;
    public ImageButton refreshButton;
    private FrameLayout satellite;
    private FrameLayout transit;
    /**
     * Set only while an icon load is pending; setMapIconsTask starts a task only when this is
     * null, so repeat calls don't queue a second load.
     */
    private MapIconsTask mapIconsTask = null;
    /**
     * mapBottomSheetOpen is set true when the sheet button expands the map sheet and false once
     * that sheet is hidden; inProgress is reset to false when the icon task finishes.
     */
    public boolean mapBottomSheetOpen = false, inProgress;
    /**
     * Holds the customer point markers so the filter and cluster listeners can clear them before
     * the points are redrawn.
     */
    private List<Marker> pointMarkersList;
    /**
     * Held false while setClusterSwitchListener copies the saved switch states into the widgets,
     * and true after.
     */
    private Boolean runAnalytics;

    /**
     * Both buttons post a button_click analytics event first, differing only in button_name,
     * before acting.
     */
    private void setBottomSheetButtonClickListener() {
        bottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap params = new HashMap<>();
                // For a fully qualified name ending in HMSMapFragment this yields one ending in
                // HMSMap; replace is case-sensitive, so lowercase package segments such as
                // fragment stay as they are.
                params.put(Parameter.screen_name, HMSMapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, HMSMapFragment.this.getClass().getName());
                params.put(Parameter.screen_id, HMSMapFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.button_name, "map_bottom_sheet");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params);
                bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
                // Expanding the map sheet and then calling hideBottomSheet means the map tools
                // sheet replaces the other sheet rather than stacking on it.
                HMSMapFragment.getMapSheetBehavior(HMSMapFragment.this).setState(BottomSheetBehavior.STATE_EXPANDED);
                mapBottomSheetOpen = true;
                hideBottomSheet();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap params = new HashMap<>();
                params.put(Parameter.screen_name, HMSMapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, HMSMapFragment.this.getClass().getName());
                params.put(Parameter.screen_id, HMSMapFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.button_name, "map_refresh");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params);
               // Checked so the clicked icon is only set while the fragment is attached;
               // getResources needs a context.
               if (getContext() != null)
                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
                // Any running refresh timer is cancelled before it is reset, and the refresh task
                // then runs at once instead of waiting for the next tick.
                if (HMSMapFragment.getRefreshTimer(HMSMapFragment.this) != null)
                    HMSMapFragment.getRefreshTimer(HMSMapFragment.this).cancel();
                HMSMapFragment.resetRefreshTimer(HMSMapFragment.this);
                HMSMapFragment.runRefreshTask(HMSMapFragment.this);
            }
        });
    }

    /**
     * Registers the map sheet callback before starting the sheet hidden, so that first hide
     * already goes through the callback.
     */
    private void setBottomSheetLayout() {
        mapSheetBehavior.y(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // The expanded flag is cleared on every state change and set again only for
                // STATE_EXPANDED, so collapsed, dragging or settling states all count as not
                // expanded.
                HMSMapFragment.setMapBottomSheetExpended(HMSMapFragment.this, false);
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1));
                        mapBottomSheetOpen = false;
                        // After the map sheet hides, the other sheet layout comes back only when
                        // Config.focusMobile is on and the point cluster row is visible, that is
                        // when Config.is_point_switch was on during setup.
                        if (Config.focusMobile)
                            if (HMSMapFragment.getLytpointclusterSwitch(HMSMapFragment.this).getVisibility() == View.VISIBLE)
                                showBottomSheetLayout(true);
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED:
                        HMSMapFragment.setMapBottomSheetExpended(HMSMapFragment.this, true);
                        break;
                }
                // Runs for every state, so the hamburger button follows the map sheet whatever
                // state it lands in.
                activateHamburgerButton(HMSMapFragment.getMapSheetBehavior(HMSMapFragment.this));
            }
            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
        mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Builds the behaviour for the mobile sheet; its callback moves the bottom button row so it
     * sits just above the sheet.
     */
    private void setBottomSheetMobile() {
        mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheet);
        mobileBottomSheetBehavior.M((int) getResources().getDimension(R.dimen.map_trip_peek));
        mobileBottomSheetBehavior.l = (int) getResources().getDimension(R.dimen.map_trip_max_height);
        mobileBottomSheetBehavior.L(false);
        mobileBottomSheetBehavior.y(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                HMSMapFragment.setMobileBottomSheetExpended(HMSMapFragment.this, false);
                switch (i) {
                    // Collapsed: the bottom button margin equals the map_trip_peek dimension.
                    // Expanded: it equals the sheet view's current height, so the buttons stay
                    // above the visible sheet edge in both states.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        HMSMapFragment.invokeSetMargins(HMSMapFragment.this, HMSMapFragment.getLytBottomButtons(HMSMapFragment.this), (int) getResources().getDimension(R.dimen.map_trip_peek));
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        HMSMapFragment.invokeSetMargins(HMSMapFragment.this, HMSMapFragment.getLytBottomButtons(HMSMapFragment.this), view.getHeight());
                        HMSMapFragment.setMobileBottomSheetExpended(HMSMapFragment.this, true);
                        break;
                }
               activateHamburgerButton(HMSMapFragment.getMobileBottomSheetBehavior(HMSMapFragment.this));
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
            }
        });
    }

    private void setCancelButtonListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               HMSMapFragment.triggerCancelButtonClick(HMSMapFragment.this);
            }
        });
    }

    /**
     * Each switch listener returns early when Config already equals the new state, so setChecked
     * calls that only copy the saved values change nothing.
     */
    private void setClusterSwitchListener() {
        mobileclusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Config.is_mobile_cluster_switch == isChecked)
                    return;
                Config.is_mobile_cluster_switch = isChecked;
                // The cache is loaded before the flag is changed and written back after, in that
                // order.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setMobileClusterIsEnabled(isChecked);
                cache.setCache();

                // Clustering is set per marker when it is added, so the map is cleared and markers
                // are rebuilt for the new switch value to reach existing markers.
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).clear();
                HMSMapFragment.getMobileMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.invokeSetMobileMarkers(HMSMapFragment.this);
                // Customer points are redrawn only when the point layer is enabled, because
                // clear() above removed them from the map as well.
                if (Config.is_point_switch)
                    HMSMapFragment.invokeSetCustomerPoints(HMSMapFragment.this);
                // Clustering stays on while either switch is on: with the mobile switch turned off
                // and the point switch on, false || true keeps clustering enabled.
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).setMarkersClustering(isChecked || Config.is_point_cluster_switch);
                sendAnalytics(HMSMapFragment.this);
            }
        });

        pointclusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Config.is_point_cluster_switch == isChecked)
                    return;
                Config.is_point_cluster_switch = isChecked;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setPointClusterIsEnabled(isChecked);
                cache.setCache();
                // Unlike the mobile switch, this clears both marker lists and always redraws
                // customer points, since the point markers are the ones whose clusterable flag
                // changed.
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).clear();
                HMSMapFragment.getMobileMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.getPointMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.invokeSetMobileMarkers(HMSMapFragment.this);
                HMSMapFragment.invokeSetCustomerPoints(HMSMapFragment.this);
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).setMarkersClustering(isChecked || Config.is_mobile_cluster_switch);
                sendAnalytics(HMSMapFragment.this);
            }
        });
        // Wraps the initial setChecked calls. If a widget's state does change, its listener still
        // runs but returns early, because Config already equals the new value.
        runAnalytics = false;
        mobileclusterSwitch.setChecked(Config.is_mobile_cluster_switch);
        pointclusterSwitch.setChecked(Config.is_point_cluster_switch);
        // The point cluster row is shown only when the point layer is on; the map sheet callback
        // checks this visibility.
        lytpointclusterSwitch.setVisibility(Config.is_point_switch ? View.VISIBLE : View.GONE);
        runAnalytics = true;
    }

    /**
     * Adds one marker per customer point with a positive latitude and longitude; points with zero
     * or negative coordinates and null entries are skipped. Each marker is clusterable and visible
     * according to the current Config switches.
     */
    private void setCustomerPoints() {
        if (Config.customerPointList != null) {
            // With more than 500 points, for example 501, the point cluster switch is turned on.
            // If it was off, its listener runs inside this call before the markers below are
            // added.
            if (Config.customerPointList.size() > 500)
                pointclusterSwitch.setChecked(true);
            if (Config.pointList == null)
                Config.pointList = new ArrayList<>();
            // Config.pointList is created if needed and emptied on every call.
            Config.pointList.clear();
            if (pointMarkersList == null || pointMarkersList.size() == 0) {
                for (int i = 0; i < Config.customerPointList.size(); i++) {
                    CustomerPoint customerPoint = Config.customerPointList.get(i);
                    if (customerPoint != null && customerPoint.getLatitude() > 0 && customerPoint.getLongitude() > 0) {
                        LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                        markerOptionsPoints = new MarkerOptions()
                                .position(latLng)
                                .icon(getPointIconBMD((int) customerPoint.getTyp()))
                                .title(customerPoint.getName());
                        markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
                        // The marker is added, then stored in pointMarkersList so later
                        // clear-and-rebuild passes can track it, and is then shown or hidden by
                        // Config.is_point_switch.
                        Marker marker = googleMap.addMarker(markerOptionsPoints);
                        pointMarkersList.add(marker);
                        marker.setVisible(Config.is_point_switch);
                    }
                }
            } else {
                for (CustomerPoint customerPoint : Config.customerPointList) {
                    if (customerPoint != null && customerPoint.getLatitude() > 0 && customerPoint.getLongitude() > 0) {
                        LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
                        markerOptionsPoints = new MarkerOptions()
                                .position(latLng)
                                .icon(getPointIconBMD((int) customerPoint.getTyp()))
                                .title(customerPoint.getName());
                        markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
                        Marker marker = googleMap.addMarker(markerOptionsPoints);
                        pointMarkersList.add(marker);
                        marker.setVisible(Config.is_point_switch);
                    }
                }
            }
        }
        // getInfoWindow returns a full custom view holding only the marker title, so the map uses
        // it instead of its default frame; getInfoContents returning null is the usual value when
        // a whole window is supplied.
        googleMap.setInfoWindowAdapter(new HuaweiMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                TextView textView = v.findViewById(R.id.name);
                textView.setText(marker.getTitle());
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * The filter icon is used while mobiles are filtered and filter2 while they are not.
     */
    private void setFilterDrawable() {
        filterMobilesBtn.setImageDrawable(getResources().getDrawable(Config.mobilesFiltered ? R.drawable.filter : R.drawable.filter2));
    }

    private void setFilterMobilesButtonListener() {
        filterMobilesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the filter, updates the icon to match, then clears the map and both
                // lists and redraws mobiles and customer points.
                Config.mobilesFiltered = !Config.mobilesFiltered;
                HMSMapFragment.this.setFilterDrawable();
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).clear();
                HMSMapFragment.getMobileMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.getPointMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.invokeSetMobileMarkers(HMSMapFragment.this);
                HMSMapFragment.invokeSetCustomerPoints(HMSMapFragment.this);
                sendAnalytics(HMSMapFragment.this);
            }
        });
    }

    private void setLocationButtonListener() {
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the click without effect while the fragment is detached or when neither
                // fine nor coarse location permission is granted; no analytics event is sent in
                // those cases.
                if (getActivity() == null)
                    return;
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                HashMap params = new HashMap<>();
                params.put(Parameter.screen_name, HMSMapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, HMSMapFragment.this.getClass().getName());
                params.put(Parameter.screen_id, HMSMapFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.button_name, "map_location");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params);
                // Gestures are re-enabled on every accepted click, before the camera moves.
                if (HMSMapFragment.getGoogleMap(HMSMapFragment.this) != null)
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);
                // An unselected button zooms to the user's location at zoom 12; a selected one
                // animates back to the default view.
                if (!locationButton.isSelected()) {
                    // The location is requested only when none is known; if it is still null after
                    // that call, the camera targets Config.turkeyHMSPosition.
                    if (HMSMapFragment.getLocation(HMSMapFragment.this) == null)
                        getCurrentLatLong(getContext(), MainActivity.Current);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(HMSMapFragment.getLocation(HMSMapFragment.this) != null ? new LatLng(HMSMapFragment.getLocation(HMSMapFragment.this).getLatitude(), HMSMapFragment.getLocation(HMSMapFragment.this).getLongitude()) : Config.turkeyHMSPosition)
                            .zoom(12)
                            .build();
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else {
                   animateCameraToDefault(HMSMapFragment.this);
                }
            }
        });
    }

    private void setMapButtonListeners() {
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMSMapFragment.invokeSetSatelliteSelected(HMSMapFragment.this);
                // A positive Config.maxZoomReference caps zoom in satellite mode; the transit
                // click removes the cap again with resetMinMaxZoomPreference.
                if (Config.maxZoomReference > 0)
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).setMaxZoomPreference(Config.maxZoomReference);
                // The map type is set only when it differs from the current one.
                if (HMSMapFragment.getGoogleMap(HMSMapFragment.this).getMapType() != 4)
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).setMapType(4);
                // Config.satellite and the cached map type are both updated, so the choice is kept
                // in memory and also written to the cache.
                Config.satellite = true;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();
                sendAnalytics(HMSMapFragment.this);
            }
        });
        transit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMSMapFragment.invokeSetTransitSelected(HMSMapFragment.this);
                HMSMapFragment.getGoogleMap(HMSMapFragment.this).resetMinMaxZoomPreference();
                if (HMSMapFragment.getGoogleMap(HMSMapFragment.this).getMapType() != 1)
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).setMapType(1);
                Config.satellite = false;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeTransit();
                cache.setCache();
                sendAnalytics(HMSMapFragment.this);
            }
        });
    }

    /**
     * Needs an attached activity for its context; at most one icon task is started while the field
     * stays set.
     */
    private void setMapIconsTask() {
        if (getActivity() == null)
            return;
        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // A result that arrives after the fragment detaches, or after the task field
                    // was cleared, is dropped.
                    if (getActivity() == null)
                        return;
                    else if (HMSMapFragment.getMapIconsTask(HMSMapFragment.this) == null)
                        return;
                    HMSMapFragment.clearMapIconsTask(HMSMapFragment.this);
                    inProgress = false;
                    // The progress message is cleared through runOnUiThread, so it runs on the UI
                    // thread whichever thread delivers the result.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Config.progressDialogMessage(null, null);
                        }
                    });
                    // After loading, the camera goes to Config.turkeyHMSPosition at the device's
                    // default zoom, then data, icons and the map refresh run in that order, and
                    // the default bounds are applied last with false.
                    HMSMapFragment.getGoogleMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyHMSPosition)
                            .zoom(Config.getDefaultZoomForDevice(getContext()))
                            .build()));
                    setData();
                    HMSMapFragment.loadIcons(HMSMapFragment.this);
                    HMSMapFragment.refreshMap(HMSMapFragment.this);
                    HMSMapFragment.includeDefaultLatLngBounds(HMSMapFragment.this, false);
                }
            });
            getRunner().executeAsync(mapIconsTask);
        }
    }

    private void setMapMoreButtonListener() {
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the flag before it is flipped: when the buttons are
                // shown the clicked icon is set, and the flag then records them as hidden.
                if (HMSMapFragment.getIsBottomSheetButtonsShown(HMSMapFragment.this))
                    HMSMapFragment.getBtnShowMore(HMSMapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
                else
                    HMSMapFragment.getBtnShowMore(HMSMapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1));
                HMSMapFragment.setIsBottomSheetButtonsShown(HMSMapFragment.this, !HMSMapFragment.getIsBottomSheetButtonsShown(HMSMapFragment.this));
            }
        });
    }

    /**
     * Applies only when the view's layout params support margins; for other params nothing
     * changes. requestLayout makes the new margins take effect.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
