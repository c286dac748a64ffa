/*
 * Runs the map screen. Toolbar buttons and switches change the map type, the location and focus
 * modes, the mobile labels and the point visibility. Each choice is kept in static Config flags
 * and in the saved Cache, and then onMapOptionChanged is called. setMapIconsTask loads the icons
 * once in the background, then prepares the map, places the camera over Config.turkeyPosition,
 * applies clustering and starts the periodic updates. setMarkers turns Mobile records into
 * markers: customer points go to pointMarkersList and filtered mobiles go to mobileMarkersList,
 * and the camera may then recenter on the focused mobile. setQuery decides which search lists and
 * whether the close button are visible for the current text.
 */
package com.sysabex.fragment.map;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterManager;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.Icon;
import java.util.HashMap;

/**
 * 
 * Google Map page
 *
 */
public class MapFragment extends BaseFragment implements
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener<Mobile>,
        ClusterManager.OnClusterItemClickListener<Mobile>{

    /**
     * When the focused mobile has status 41 or 42, setMarkers moves this overlay to
     * currentMarker's position.
     */
    private GroundOverlay circle;
    private Marker currentMarker;
    private Marker locMarker;
    public ImageButton locationButton, focusButton;
    private Marker pointMarker;

    /**
     * Static, so all instances share it. setPointIcons fills every index from 0 to 14 with the
     * result of getPointIcon for that index.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

    /**
     * Set to false only around the setChecked calls made while the switches are being set up, then
     * back to true.
     */
    private Boolean runAnalytics;
    private Switch pointsSwitch;
    private Switch mobileTagSwitch;
    private FrameLayout frmPointSwitch;
    private ImageButton btnShowMore;


    private FrameLayout transit;
    private FrameLayout satellite; //Uydu frame

    private GoogleMap googleMap;
    private AddressSearchAdapter addressSearchAdapter;

    private AppCompatImageButton searchCloseBtn;

    private FrameLayout frameMap;


    private CoordinatorLayout frameSearch;
    private MobileSearchAdapter mobileSearchAdapter;
    /**
     * Cleared by setQuery when the text is null, or when a selection is pending but there is no
     * mobileSearchAdapter.
     */
    private boolean selected;
    private PointSearchAdapter pointSearchAdapter;
    /**
     * Null until the first setMapIconsTask call. After that, a non-null value means loading has
     * already started, and later calls only restart the timer.
     */
    private MapIconsTask mapIconsTask=null;
    private Boolean closeFrameSearch;
    private String query;
    private MarkerOptions markerOptions;
    /**
     * setMarkers appends every mobile marker that was added to the map; point markers go to
     * pointMarkersList instead.
     */
    private java.util.List<Marker> mobileMarkersList;
    private MarkerOptions markerOptionsPoints;
    private SingleMobile mobile;
    private java.util.List<Marker> pointMarkersList;


    /**
     * The last camera position used to follow the focused mobile. Its b value gives the zoom for
     * the next recentering, so a zoom of 15 set earlier stays 15.
     */
    private CameraPosition cameraPositionMobile;

    /**
     * Does nothing unless a location permission is granted. Otherwise it logs a map_location
     * button_click event and either recenters the map or deselects the location.
     */
    private void setLocationButtonListener() {
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, and then there is
                // no context for the permission checks.
                if(getActivity()==null)return;
                int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                int locationPermissionCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // The method returns early only when both the fine and the coarse permissions are
                // missing; either one alone is enough to go on.
                if (locationPermission != PackageManager.PERMISSION_GRANTED && locationPermissionCoarse != PackageManager.PERMISSION_GRANTED) {
                    return;
                }


                HashMap<String, Object> params = new HashMap<>();
                // Removes every Activity and Fragment substring from the runtime class name to
                // build the screen_name parameter.
                String activityName = getClass().getName().replace("Activity", "").replace("Fragment", "");
                params.put(Parameter.screen_name, activityName);
                params.put(Parameter.screen_class, getClass().getName());
                params.put(Parameter.screen_id, getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.button_name, "map_location");
                Analytics analytics = new Analytics(MainActivity.Current);
                x1.p(analytics, Name.button_click, params);



                if(isMapReady(MapFragment.this))getGoogleMap(MapFragment.this).j().a(true);

                // An unselected button recenters the map at zoom 12. If no location is stored,
                // getCurrentLatLong is asked for one first, and if getCurrentLocation is still
                // null the target falls back to Config.turkeyPosition. A selected button is handed
                // to onLocationDeselected.
                if (!locationButton.isSelected()) {
                    if(getCurrentLocation(MapFragment.this) == null) getCurrentLatLong(getContext(),MainActivity.Current);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            getCurrentLocation(MapFragment.this) != null ?
                                    new LatLng(getCurrentLocation(MapFragment.this).getLatitude(), getCurrentLocation(MapFragment.this).getLongitude())
                                    :
                                    Config.turkeyPosition)
                            .zoom(12).build();
                    getGoogleMap(MapFragment.this).e(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else
                    onLocationDeselected(MapFragment.this);
            }
        });
    }

    /**
     * Satellite and transit are exclusive choices. Each one selects its frame, sets the map type,
     * mirrors the choice in Config.satellite and the Cache, and then notifies onMapOptionChanged.
     */
    private void setMapButtonListeners() {
        satellite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isMapReady(MapFragment.this))return;
                selectSatelliteFrame(MapFragment.this);


                // The map.a call runs only when Config.maxZoomReference is positive. A
                // RemoteException from it is rethrown unchecked as RuntimeRemoteException.
                if(Config.maxZoomReference > 0) {
                    GoogleMap map = getGoogleMap(MapFragment.this);
                    try {
                        map.a.D2(Config.maxZoomReference);
                    } catch (RemoteException e) {
                        throw new RuntimeRemoteException(e);
                    }
                }

                // The type is changed only when it is not already MAP_TYPE_HYBRID.
                if(getGoogleMap(MapFragment.this).h() != GoogleMap.MAP_TYPE_HYBRID)getGoogleMap(MapFragment.this).m(GoogleMap.MAP_TYPE_HYBRID);

                Config.satellite = true;
                // getCache loads the saved values before the map type is changed, and setCache
                // then stores them, in that order.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();

                onMapOptionChanged(MapFragment.this);
            }
        });


        transit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isMapReady(MapFragment.this))return;
                selectTransitFrame(MapFragment.this);

                // As in the satellite branch, a RemoteException from map.a is rethrown wrapped in
                // RuntimeRemoteException.
                GoogleMap map = getGoogleMap(MapFragment.this);
                try {
                    map.a.V();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                // The type is changed only when it is not already MAP_TYPE_NORMAL.
                if(getGoogleMap(MapFragment.this).h() != GoogleMap.MAP_TYPE_NORMAL)getGoogleMap(MapFragment.this).m(GoogleMap.MAP_TYPE_NORMAL);

                Config.satellite = false;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeTransit();
                cache.setCache();

                onMapOptionChanged(MapFragment.this);

            }
        });
    }

    /**
     * The first call starts MapIconsTask through getRunner, and all map setup waits for its
     * callback. Later calls skip loading and only set Config.clickClose and restart TimerTask.
     */
    private void setMapIconsTask() {
        if(getActivity()==null)return;
        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // If the fragment no longer holds a task when loading ends, nothing is set up.
                    if(getMapIconsTask(MapFragment.this)==null)return;
                   onMapIconsReady(MapFragment.this);

                   // Order matters here. prepareMap runs after onMapIconsReady, the camera is
                   // placed before clustering is applied, updates start after that, and the
                   // loading state is cleared only at the very end.
                   prepareMap(MapFragment.this);

                    // Starts over Config.turkeyPosition, with a zoom that
                    // Config.getDefaultZoomForDevice picks for this context.
                    getGoogleMap(MapFragment.this).c(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyPosition)
                            .zoom(Config.getDefaultZoomForDevice(getContext()))
                            .build()));

                   setMobileClusterableEnabled(MapFragment.this, Config.is_mobile_cluster_switch);
                   setPointClusterableEnabled(MapFragment.this, Config.is_point_cluster_switch);

                   startMapUpdates(MapFragment.this);

                    Config.clickClose = true;
                    setLoadingState(MapFragment.this, false);

                }
            });
            getRunner().executeAsync(mapIconsTask);
        }else{
            Config.clickClose = true;
            MapFragment.this.TimerTask();
        }
    }


    /**
     * toggles the extra map option buttons
     */
    private void setMapMoreButtonListener() {
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The image is chosen from the state before the toggle: shown buttons get
                 // tools_1_clicked and hidden ones get tools_1. The shown flag is flipped
                 // afterwards.
                 if(getBottomSheetButtonsShown(MapFragment.this))getShowMoreButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
                else getShowMoreButton(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1));

                setBottomSheetButtonsShown(MapFragment.this, !getBottomSheetButtonsShown(MapFragment.this));

            }
        });
    }

    /**
     * The values are in pixels. Views whose layout params carry no margins are left unchanged, and
     * requestLayout makes the new margins take effect.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * set markers on map
     * @param mobiles mobile list
     */
    private void setMarkers(java.util.List<Mobile> mobiles) {
        // Rebuilds nothing by itself; it only adds markers for the given list and appends them to
        // the two marker lists. After the loop, it may recenter on the active mobile.
        for (Mobile mob : mobiles) {

            //garbage collection
            System.gc();


            if(mob.getPoint()){
                CustomerPoint point = null;
                // Streams need API 24, so older devices use an equivalent loop. Both take the
                // first non-null customer point whose latitude and longitude exactly equal the
                // mobile's position.
                if(Build.VERSION.SDK_INT < 24){
                    for(CustomerPoint cp : Config.customerPointList){
                            if(cp != null && (cp.getLatitude() == mob.getPosLatitude() && cp.getLongitude() == mob.getPosLongitude())) {
                                point = cp;
                                break;
                            }
                    }
                }
                else {
                    point = (CustomerPoint) StreamUtil.unwrapOrNull(Config.customerPointList.stream()
                            .filter(cp -> cp != null && cp.getLatitude() == mob.getPosLatitude() && cp.getLongitude() == mob.getPosLongitude())
                            .findFirst());
                }

                // The marker's position, title and icon come from the matched customer point, with
                // its getTyp value cast to int to pick the icon.
                markerOptionsPoints = new MarkerOptions()
                       .position(new LatLng(point.getLatitude(), point.getLongitude()))
                       .title(point.getName())
                    .icon(getPointIconBMD((int)point.getTyp()));

                Marker marker = googleMap.addMarker(markerOptionsPoints);
                if(marker!=null)marker.j(Config.is_point_switch);
                pointMarkersList.add(marker);

            }



            else if ((mob.getMobileStatus() == Config.filter_status_code || Config.filter_status_code == 40) &&
                    (Config.getFilterGroup() != null && (Config.getFilterGroup().getGroupKey() == "" ||
                            mob.getGroupname()!=null && mob.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))) {
                // Reached for mobiles whose status equals Config.filter_status_code, or any status
                // when that code is 40. A filter group must exist, and its key must either compare
                // == to "" or equal the trimmed group name.
                Marker marker;
                // With the tag switch on, the alias is also passed to the two-argument
                // bitmapDescriptorFromVector overload.
                if (!mobileTagSwitch.isChecked()){
                    markerOptions = new MarkerOptions().position(new LatLng(mob.getPosLatitude(), mob.getPosLongitude())).title(mob.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(mob)));
                    marker = googleMap.addMarker(markerOptions);
                }
                else{
                    markerOptions = new MarkerOptions().position(new LatLng(mob.getPosLatitude(), mob.getPosLongitude())).title(mob.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(mob),mob.getAlias()));
                    marker = googleMap.addMarker(markerOptions);
                }

                if(marker!=null) {

                    marker.e();


                    mobileMarkersList.add(marker);
                    // With mobile clustering on, j receives true only while both focus flags are
                    // set and the marker sits at Config.activeMobile's position; every other
                    // marker receives false.
                    if(Config.is_mobile_cluster_switch) {
                        boolean b = false;
                        if(Config.focusMobile && Config.focusClickMap)
                            if (Config.activeMobile != null && marker.getPosition().equals(Config.activeMobile.getPosition())) b = true;

                        marker.j(b);
                    }

                }

            }
        }

        googleMap.x(this);

        // For an active mobile with status 41 or 42, the existing currentMarker and circle are
        // moved onto it. The camera is then recentered through k, keeping the previous follow
        // zoom, or 18 the first time.
        if(Config.focusMobile && Config.focusClickMap && Config.activeMobile != null) {
            if (Config.focusMobile && Config.focusClickMap && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42)) {
                if(currentMarker != null && circle != null) {
                    currentMarker.j(true);
                    circle.setPosition(currentMarker.getPosition());
                }
            }

            if(Config.focusMobile && Config.focusClickMap) {

                float zoom = 18f;
                if(cameraPositionMobile != null)
                    zoom = cameraPositionMobile.b;

                cameraPositionMobile = new CameraPosition.Builder().target(
                        new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                        .zoom(zoom).build();

                googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));

            }
        }
    }

    /**
     * The tag choice is saved in Config and the Cache, and the mobile markers are refreshed,
     * because icons are picked only when setMarkers adds a marker.
     */
    private void setMobileTagSwitchListener(){
        mobileTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // A change equal to Config.is_mobile_tag_switch is ignored. So the setChecked call
                // below, which syncs the switch to Config, never rewrites the Cache or the
                // markers.
                if(Config.is_mobile_tag_switch == isChecked) return;

                Config.is_mobile_tag_switch = isChecked;

                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setMobileTagEnabled(isChecked);
                cache.setCache();

                refreshMobileMarkers(MapFragment.this);
                FSLog.setLog("setmobilemarkers - mobiletagswitch");
                onMapOptionChanged(MapFragment.this);
            }
        });

        runAnalytics = false;
        mobileTagSwitch.setChecked(Config.is_mobile_tag_switch);
        runAnalytics = true;
    }



    /**
     * Toggles Config.focusClickMap straight away, but waits 250 ms before calling applyFocusMode.
     */
    private void setOnFocusButtonClick(){
        focusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                HashMap<String, Object> params = new HashMap<>();
                String activityName = getClass().getName().replace("Activity", "").replace("Fragment", "");
                params.put(Parameter.screen_name, activityName);
                params.put(Parameter.screen_class, getClass().getName());
                params.put(Parameter.screen_id, getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);

                // The event name reflects the new state: turning focus on logs
                // map_focus_mobile_on.
                params.put(Parameter.button_name, Config.focusClickMap ? "map_focus_mobile_off" : "map_focus_mobile_on");
                Analytics analytics = new Analytics(MainActivity.Current);
                x1.p(analytics, Name.button_click, params);


                Config.focusClickMap = !Config.focusClickMap;
                focusButton.setSelected(Config.focusClickMap);

                // A second click before the timer finishes cancels it and returns. Two quick
                // clicks therefore leave focusClickMap as it was, and applyFocusMode is never
                // called.
                if(getMsgTimer(MapFragment.this) != null){
                    getMsgTimer(MapFragment.this).cancel();
                    setMsgTimer(MapFragment.this, null);
                    return;
                }

                // The 500 ms tick interval is longer than the 250 ms total, so onTick has no work.
                // onFinish clears the stored timer and then applies the focus mode once.
                setMsgTimer(MapFragment.this, new CountDownTimer(250, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        cancel();
                        setMsgTimer(MapFragment.this, null);
                        applyFocusMode(MapFragment.this);
                    }
                }.start());
            }
        });
    }

    /**
     * Overwrites all 15 slots of the shared array each time it runs.
     */
    private void setPointIcons() {
        for (int i = 0; i < pointIcons.length; i++) {
            pointIcons[i] = bitmapDescriptorFromVectorIntrinsicSize(getPointIcon(i));
        }
    }

    /**
     * The point switch frame is shown and enabled only for users whose getRightGeo value is above
     * 0.
     */
    private void setPointsSwitchListener(){


        frmPointSwitch.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        frmPointSwitch.setEnabled(Config.getUser().getRightGeo() > 0);

        pointsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // The point choice is saved in Config and the Cache, and the points frame is shown
                // or hidden, before any markers change.
                Config.is_point_switch = isChecked;

                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setPointIsEnabled(isChecked);
                cache.setCache();

                getPointsFrame(MapFragment.this).setVisibility(!isChecked ? View.GONE : View.VISIBLE);

                onMapOptionChanged(MapFragment.this);


                // In any focus mode the markers are refreshed at once. Otherwise the refresh
                // button is disabled, a progress dialog opens, and pointSwitch runs 200 ms later
                // on the main looper.
                if(Config.focusMobile || Config.focusPoint || Config.focusAddress){
                    refreshMarkers(MapFragment.this);
                    return;
                }



                setRefreshButtonEnabled(MapFragment.this, false);
                Config.progressDialogMessage(getActivity(), "...");

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pointSwitch(isChecked);
                    }
                }, 200);

            }
        });

        // This listener has no equality guard, so the setChecked call can fire it and rewrite the
        // Cache when the switch state differs from Config.is_point_switch.
        runAnalytics = false;
        pointsSwitch.setChecked(Config.is_point_switch);
        runAnalytics = true;
    }

    /**
     * Empty or null text shows the recent entries instead of the related ones and resets
     * pointMarker and locMarker. Any other text shows the related entries.
     */
    private void setQuery(String query) {
        if (query == null || query.equals(""))
        {
            showRelateds(false);
            showLasts(true);
            if(pointMarker != null)
                pointMarker.d();
            if(locMarker != null)
                locMarker.j(false);
        }
        else {
            showRelateds(true);
            showLasts(false);
        }

        // Null text, or a pending selection with no mobileSearchAdapter, hides the close button
        // and clears both selected and closeFrameSearch.
        if ((query == null || (mobileSearchAdapter == null && selected))) {
            selected = false;
            searchCloseBtn.setVisibility(View.GONE);
            closeFrameSearch = false;
        } else {
            // Otherwise the branch depends on which frame is visible. On the map, only non-empty
            // text shows the close button, and empty text also hides the keyboard. In the search
            // frame, empty text hides all three result lists.
            if (frameMap.getVisibility() == View.VISIBLE && query.equals(""))
            {
                searchCloseBtn.setVisibility(View.GONE);
                hideKeyboard();
            }
            else if (frameMap.getVisibility() == View.VISIBLE && !query.equals(""))
            {
                searchCloseBtn.setVisibility(View.VISIBLE);
            }
            else if (frameSearch.getVisibility() == View.VISIBLE && query.equals(""))
            {
                searchCloseBtn.setVisibility(View.VISIBLE);
                showRecyclerViewMobile(false);
                showRecyclerViewPoint(false);
                showRecyclerViewAddress(false);
            }
            else
            {
                // Non-empty text in the search frame filters mobiles, points and addresses in
                // turn, and each list shows only when its adapter has items. For example, text
                // matching 2 mobiles and no points or addresses shows only the mobile list.
                searchCloseBtn.setVisibility(View.VISIBLE);
                mobileSearchAdapter.filter(query);
                if (mobileSearchAdapter.getItemCount() > 0)
                    showRecyclerViewMobile(true);
                else
                    showRecyclerViewMobile(false);

                pointFilter(query);
                if (pointSearchAdapter.getItemCount() > 0)
                    showRecyclerViewPoint(true);
                else
                    showRecyclerViewPoint(false);

                searchAddresses(query);
                if (addressSearchAdapter.getItemCount() > 0)
                    showRecyclerViewAddress(true);
                else
                    showRecyclerViewAddress(false);

            }
        }

        // Stored last, so while the branches above run, this.query still holds the previous text.
        this.query = query;
    }

}
