/*
 * Shows one selected notification on a Huawei HMS map, with the same bottom sheet of details as
 * the Google-map variant. onCreateView starts the MapView and requests the map. When the map is
 * ready, the camera is centred on Config.selectedNotification's position at zoom 16, and an alert
 * marker is added with its info window opened. handler() schedules a main-thread message that sets
 * up the sheet behaviour, fills the alias, address and time views and wires the back button, all
 * using views bound in setViewRef. The HuaweiMap sits in a static field shared by all instances,
 * while the marker and its options pass through the static setters and getters.
 */
package com.sysabex.fragment.menu;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import androidx.core.content.ContextCompat;

public class NotificationDetailHMSFragment extends BaseFragment implements LocationListener {

    /**
     * Static HuaweiMap, shared by every instance; set in onMapReady and reset by any instance's
     * onDestroy.
     */
    private static HuaweiMap googleMap;
    private MapView mMapView;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrameEvents;
    private BottomSheetBehavior bottomSheetBehavior;
    private MarkerOptions markerOptions;
    private Marker marker;
    private TextView alias;
    private TextView time;
    private TextView location;
    private ImageButton backButton;
    private String[] perms = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};



    public NotificationDetailHMSFragment() {
        // Stores the HMS layout resource in the inherited layoutId field; onCreateView inflates
        // the same layout by id.
        layoutId = R.layout.fragment_hms_event_detail;
    }

    public static void triggerBottomSheet(NotificationDetailHMSFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBottomSheet();
    }

    public static void triggerBottomSheetListener(NotificationDetailHMSFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBottomSheetListener();
    }

    public static HuaweiMap getGoogleMap() {
        return googleMap;
    }

    public static void setGoogleMap(HuaweiMap googleMap) {
        NotificationDetailHMSFragment.googleMap = googleMap;
    }

    /**
     * The my-location controls are turned off when fine or coarse location is granted; camera,
     * marker and info window are set up either way.
     */
    private void locationAndContactsTask() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap mMap) {
                // Returns early when the fragment no longer has an activity, since the permission
                // checks and inflation below need one.
                if (getActivity() == null) {
                    return;
                }

                setGoogleMap(mMap);

                // Map type is applied through the HMS-specific Config helper before anything else
                // is drawn.
                Config.setHMSMapType(getGoogleMap());

                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                }else {

                    // Reached when either location permission is granted: the my-location layer
                    // and its buttons are switched off.
                    getGoogleMap().setMyLocationEnabled(false);
                    getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
                    getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
                }

                // Config.selectedNotification must be set before this fragment is shown; its
                // coordinates are read again for the marker.
                LatLng mLocation = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());

                CameraPosition cameraPositionAddress =
                        new CameraPosition.Builder()
                                .target(mLocation)
                                .zoom(16)
                                .build();

                getGoogleMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));

                LatLng pos = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                // The options go through the static setter and are read back by getMarkerOptions
                // below, so addMarker sees exactly these options.
                setMarkerOptions(NotificationDetailHMSFragment.this, new MarkerOptions()
                        .position(pos)
                        .icon(hmsbitmapDescriptorFromVectorSVG(R.drawable.ic_alert))
                        .title(Config.selectedNotification.getEventCodeDesc()));
                // The marker returned by addMarker is stored on this instance for the
                // showInfoWindow call at the end.
                setMarker(NotificationDetailHMSFragment.this,
                        getGoogleMap().addMarker(getMarkerOptions(NotificationDetailHMSFragment.this)));

                // getInfoWindow always returns a view, so the HMS map uses it as the whole window
                // and getInfoContents is not consulted.
                getGoogleMap().setInfoWindowAdapter(new HuaweiMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {

                        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                        view.setPadding(10, 10, 10, 10);

                        TextView textName = view.findViewById(R.id.name);
                        textName.setTextSize(14);
                        textName.setText(marker.getTitle());

                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {

                        return null;
                    }
                });

                // Opens the marker's info window at once, so the event description is visible
                // without a tap.
                getMarker(NotificationDetailHMSFragment.this).showInfoWindow();
            }
        });

    }


    /**
     * The arguments bundle is empty; the shown notification comes from
     * Config.selectedNotification.
     */
    public static NotificationDetailHMSFragment newInstance() {
        Bundle args = new Bundle();

        NotificationDetailHMSFragment fragment = new NotificationDetailHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setBackButtonListener() {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the top entry of this fragment manager's back stack.
                    getFragmentManager().popBackStack();
                }
            });
    }

    private void setBottomSheet(){

        alias.setText(Config.selectedNotification.getAlias());

        // Adds a space after each comma and semicolon, so "A,B;C" becomes "A, B; C".
        String aliasLocation = Config.selectedNotification.getLbsLocation().replace(",", ", ").replace(";", "; ");
        location.setText(aliasLocation);

        // The timestamp needs at least 12 characters. 0–7 are the date, 8–9 the hour and 10–11 the
        // minute, so "1405" at 8–11 ends the text with ", 14:05". A shorter string throws
        // StringIndexOutOfBoundsException.
        String eventTime = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        String eventHour = Config.selectedNotification.getPosTimeStamp().substring(8,10);
        String eventMinute = Config.selectedNotification.getPosTimeStamp().substring(10,12);

        // Only the date part is formatted by Config.getDateStr, with the fixed arguments 0, 4 and
        // 6.
        time.setText(Config.getDateStr(getActivity(),eventTime, 0, 4, 6)+", "+eventHour+":"+eventMinute);

    }

    private void setBottomSheetListener(){

        // bottomSheetLayout must carry a BottomSheetBehavior inside a CoordinatorLayout, or from()
        // throws IllegalArgumentException.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // Uses the frame's current measured height as the peek height; an unmeasured frame gives
        // 0.
        bottomSheetBehavior.setPeekHeight(sheetFrameEvents.getHeight());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The sheet cannot be swiped away, and both callbacks below are empty.
        bottomSheetBehavior.setHideable(false);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public static Marker getMarker(NotificationDetailHMSFragment NotificationDetailFragment) {
        return NotificationDetailFragment.marker;
    }

    public static MarkerOptions getMarkerOptions(NotificationDetailHMSFragment NotificationDetailFragment) {
        return NotificationDetailFragment.markerOptions;
    }

    public static void setMarker(NotificationDetailHMSFragment NotificationDetailFragment,Marker marker) {
        NotificationDetailFragment.marker = marker;
    }

    public static void setMarkerOptions(NotificationDetailHMSFragment NotificationDetailFragment,MarkerOptions markerOptions) {
        NotificationDetailFragment.markerOptions = markerOptions;
    }

    public static void triggerBackButtonListener(NotificationDetailHMSFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBackButtonListener();
    }

    @Override
    public void handler(){
        // Main-looper Handler, so the sheet and button setup always runs on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The behaviour comes first, then the texts, then the back button; all three need
                // setViewRef to have bound the views before this message is handled.
                triggerBottomSheetListener(NotificationDetailHMSFragment.this);
                triggerBottomSheet(NotificationDetailHMSFragment.this);
                triggerBackButtonListener(NotificationDetailHMSFragment.this);
            }
        };

        // The code 1 is not checked; this one message runs the setup once.
        handler.sendEmptyMessage(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A MapView from an earlier view creation is destroyed before the field is replaced.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Inflated with no parent, so no container layout parameters are applied at inflation
        // time.
        view = inflater.inflate(R.layout.fragment_hms_event_detail,null,false);

        mMapView =   view.findViewById(R.id.mapViewEvents);
        // onCreate with the saved state must come first; onResume then starts the map before the
        // fragment's own onResume forwards it again.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        super.onViewCreated(view, savedInstanceState);
        try {
            // A failure to initialise HMS maps is only logged; the map request below still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        locationAndContactsTask();

        // Registers this fragment as the activity's active fragment.
        MainActivity.Current.activeFragment = this;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mMapView must still be set here; the remaining fields are nulled to drop references to
        // the destroyed views.
        mMapView.onDestroy();
        mMapView = null;
        // Clearing the static map affects any other instance that shares it.
        googleMap = null;
        bottomSheetLayout = null;
        sheetFrameEvents = null;
        bottomSheetBehavior = null;
        markerOptions = null;
        marker = null;
        perms = null;
        alias = null;
        time = null;
        location = null;
        backButton = null;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The HMS MapView needs onLowMemory, onPause and onResume forwarded from its host.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void setViewRef(View view) {

        // Binds the views for the sheet and back button; mMapView is bound from the id
        // onCreateView also uses.
        bottomSheetLayout = view.findViewById(R.id.bottomSheetEvents);
        mMapView = view.findViewById(R.id.mapViewEvents);
        alias = view.findViewById(R.id.aliasEvent);
        time = view.findViewById(R.id.timeEvent);
        location = view.findViewById(R.id.addressEvent);
        backButton = view.findViewById(R.id.backButtonEventDetail);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);

    }
}
