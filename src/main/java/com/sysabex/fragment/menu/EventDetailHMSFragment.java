/*
 * Shows one selected notification on a Huawei HMS map together with a bottom sheet of its details.
 * onCreateView inflates fragment_hms_event_detail, creates and resumes the MapView, initializes
 * the HMS maps library and requests the map. The ready callback centres the camera at zoom 16 on
 * the notification's position and adds an alert marker with a custom info window that is shown
 * immediately. handler() posts a main-thread message that expands the sheet, writes alias, spaced
 * location and date from Config.selectedNotification and hooks up the back button. The HuaweiMap
 * is kept in a static field common to all instances and nulled by onDestroy, and the MapView
 * lifecycle calls follow the fragment's.
 */
package com.sysabex.fragment.menu;

import android.Manifest;
import android.annotation.SuppressLint;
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

@SuppressWarnings({"RedundantSuppression", "FieldCanBeLocal"})
public class EventDetailHMSFragment extends BaseFragment implements LocationListener {
    private MapView mMapView;
    // Static and shared by every instance: each map-ready callback sets it, and any instance's
    // onDestroy nulls it.
    private static HuaweiMap googleMap;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrameEvents;
    private BottomSheetBehavior bottomSheetBehavior;
    private MarkerOptions markerOptions;
    private Marker marker;
    private CameraPosition cameraPositionAddress;
    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private TextView alias, time, location;
    private ImageButton backButton;

    // Arguments are empty; the detail data is read from Config.selectedNotification.
    public static EventDetailHMSFragment newInstance() {
        Bundle args = new Bundle();
        EventDetailHMSFragment fragment = new EventDetailHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // layoutId names fragment_hms_event_detail, the layout onCreateView inflates.
    public EventDetailHMSFragment() {
        layoutId = R.layout.fragment_hms_event_detail;
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseRequireInsteadOfGet")
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // The my-location controls are turned off when fine or coarse location is granted; the camera,
    // marker and info window are set up either way.
    @SuppressLint("MissingPermission")
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap mHMSMap) {
                // Bails out if the fragment is no longer attached, since the permission checks and
                // inflater below need the activity.
                if (getActivity() == null) {
                    return;
                }
                // Set before use because each following step fetches the map through
                // getGoogleMap().
                setGoogleMap(mHMSMap);
                Config.setHMSMapType(getGoogleMap());

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getGoogleMap().setMyLocationEnabled(false);
                    getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
                    getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
                }

                LatLng groupLatLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());

                // Zoom 16 with the target at the event coordinates; moveCamera applies it at once
                // without animation.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(groupLatLng).zoom(16).build();
                getGoogleMap().moveCamera(com.huawei.hms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));

                // Same coordinates as the camera target, which places the marker at the centre of
                // the opening view.
                LatLng latLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                setMarkerOptions(EventDetailHMSFragment.this, (new MarkerOptions()
                        .position(latLng).icon(hmsbitmapDescriptorFromVectorSVG(R.drawable.ic_alert))
                        .title(Config.selectedNotification.getEventCodeDesc())));
                // addMarker returns the live Marker, kept so its info window can be opened at the
                // end of this callback.
                setMarker(EventDetailHMSFragment.this, getGoogleMap().addMarker(getMarkerOptions(EventDetailHMSFragment.this)));

                /**
                 * add infoWindow to map
                 */
                getGoogleMap().setInfoWindowAdapter(new HuaweiMap.InfoWindowAdapter() {
                    // A view from getInfoWindow replaces the default frame entirely;
                    // getInfoContents would only be asked if this returned null.
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // No parent is passed, so the root layout params of custom_info_window are
                        // dropped; padding is 10 px on each side and the text is 14 sp.
                        View v  = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                        v.setPadding(10,10,10,10);
                        TextView name = v.findViewById(R.id.name);
                        name.setTextSize(14);
                        name.setText(marker.getTitle());
                        return v;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        return null;
                    }
                });
                // Shows the window without a tap; it comes after the adapter is set so the custom
                // view is the one drawn.
                getMarker(EventDetailHMSFragment.this).showInfoWindow();
            }
        });
    }

    // The location text gets a space after every comma and semicolon ("x,y;z" becomes "x, y; z").
    // getDateStr receives only the first eight timestamp characters, and a shorter timestamp
    // throws StringIndexOutOfBoundsException.
    private void setBottomSheet() {
        alias.setText(Config.selectedNotification.getAlias());
        String strLocation = Config.selectedNotification.getLbsLocation();
        strLocation = strLocation.replace(",", ", ");
        strLocation = strLocation.replace(";", "; ");
        location.setText(strLocation);
        String setDay = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        time.setText(Config.getDateStr(getActivity(), setDay, 0, 5, 8));
    }

    // The peek height copies sheetFrameEvents' current height, which is zero if it has not been
    // measured. The sheet opens expanded and is not hideable, and both callbacks are empty.
    private void setBottomSheetListener() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrameEvents.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setHideable(false);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    @Override
    public void handler() {
        // handleMessage runs on the UI thread through the main looper. sendEmptyMessage defers the
        // sheet setup until after the current call returns, and the code 1 is ignored. The views
        // the setup uses come from setViewRef.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                setBottomSheetListener();
                setBottomSheet();
                setBackButtonListener();
            }
        };
        handler.sendEmptyMessage(1);
    }

    public static HuaweiMap getGoogleMap() {
        return EventDetailHMSFragment.googleMap;
    }

    public static void setGoogleMap(HuaweiMap mMap) {
        EventDetailHMSFragment.googleMap = mMap;
    }

    public static Marker getMarker(EventDetailHMSFragment fragment) {
        return fragment.marker;
    }

    public static void setMarker(EventDetailHMSFragment fragment, Marker marker) {
        fragment.marker = marker;
    }

    public static MarkerOptions getMarkerOptions(EventDetailHMSFragment fragment) {
        return fragment.markerOptions;
    }

    public static void setMarkerOptions(EventDetailHMSFragment fragment, MarkerOptions markerOptions) {
        fragment.markerOptions = markerOptions;
    }

    @SuppressWarnings("RedundantSuppression")
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Destroys a MapView left from an earlier view of this instance before it is replaced.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        view = inflater.inflate(R.layout.fragment_hms_event_detail, null, false);
        mMapView = view.findViewById(R.id.mapViewEvents);
        // The MapView gets onCreate first; onResume here starts it straight away, ahead of the
        // fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        super.onViewCreated(view, savedInstanceState);
        try {
            // Errors, including a null activity, are only logged, and locationAndContactsTask
            // still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        locationAndContactsTask();
        MainActivity.Current.activeFragment = this;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mMapView = null;
        // Clearing the static map affects every instance, not just this one.
        googleMap = null;
        bottomSheetLayout = null;
        sheetFrameEvents = null;
        bottomSheetBehavior = null;
        markerOptions = null;
        marker = null;
        cameraPositionAddress = null;
        perms = null;
        alias = null;
        time = null;
        location = null;
        backButton = null;
    }

    // onLowMemory, onPause and onResume each hand the event to the MapView so it tracks the
    // fragment's lifecycle.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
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
    public void setViewRef(View view) {
        bottomSheetLayout = view.findViewById(R.id.bottomSheetEvents);
        mMapView = view.findViewById(R.id.mapViewEvents);
        alias = view.findViewById(R.id.aliasEvent);
        time = view.findViewById(R.id.timeEvent);
        location = view.findViewById(R.id.addressEvent);
        backButton = view.findViewById(R.id.backButtonEventDetail);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);
    }

    // The LocationListener callbacks are empty; no location update has any effect.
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

}
