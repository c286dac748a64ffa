/*
 * Shows one selected notification on a Google map and in a bottom sheet. onCreateView inflates the
 * layout, starts the MapView, initializes the maps library and requests the map. When the map is
 * ready, locationAndContactsTask centres the camera on the notification's coordinates and adds an
 * alert marker whose custom info window opens at once. Separately, handler() posts a main-thread
 * message that expands the bottom sheet, fills alias, location and date from
 * Config.selectedNotification and wires the back button. The map sits in a static field shared by
 * all instances, and the fragment's pause, resume, low-memory and destroy calls are passed on to
 * the MapView.
 */
package com.sysabex.fragment.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import androidx.core.content.ContextCompat;

@SuppressWarnings({"FieldCanBeLocal", "RedundantSuppression"})
public class EventDetailFragment extends BaseFragment implements LocationListener {
    private MapView mMapView;
    // Static, so every instance shares one map: the last map-ready callback sets it and any
    // instance's onDestroy clears it.
    private static GoogleMap googleMap;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrameEvents;
    private BottomSheetBehavior bottomSheetBehavior;
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptionsPoints;
    private Marker marker;
    private CameraPosition cameraPositionAddress;
    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    // Filled only when a location permission is granted at map-ready time; otherwise it stays
    // null.
    private LocationManager locationManager;
    private TextView alias, time, location;
    private ImageButton backButton;
    private LocationListener locationListener = this;
    private FrameLayout frameEvent;

    // Map setup runs only once the map is ready. The my-location controls are turned off when fine
    // or coarse location is granted; the camera, marker and info window are added either way.
    @SuppressLint("MissingPermission")
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The map can arrive after the fragment has left its activity; the permission
                // checks and inflation below need a non-null activity.
                if (getActivity() == null) {
                    return;
                }
                // Stored first because every following step reads the map back through the static
                // getter.
                setGoogleMap(mMap);
                Config.setMapType(getGoogleMap());
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    getGoogleMap().setMyLocationEnabled(false);
                    getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
                    getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
                    setLocationManager(EventDetailFragment.this, (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
                }
                LatLng groupLatLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(groupLatLng);
                builder.zoom(16);
                CameraPosition cameraPosition = builder.build();
                // moveCamera jumps without animation, so the map opens already centred on the
                // event.
                getGoogleMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                // Same coordinates as the camera target, so the marker sits at the centre of the
                // first view.
                LatLng latLng = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                setMarkerOptions(EventDetailFragment.this, (new MarkerOptions().position(latLng).
                        icon(bitmapDescriptorFromVectorSVG(R.drawable.ic_alert)).title(Config.selectedNotification.getEventCodeDesc())));
                // addMarker returns the marker placed on the map; keeping it lets showInfoWindow
                // be called on it below.
                setMarker(EventDetailFragment.this, getGoogleMap().addMarker(getMarkerOptions(EventDetailFragment.this)));
                /**
                 * add infoWindow to map
                 */
                getGoogleMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // A non-null view from getInfoWindow replaces the whole default window, so
                    // getInfoContents is consulted only if this returned null.
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Inflated without a parent, so the layout's root params are ignored; the
                        // padding is 10 raw pixels per side and the text size is 14 sp.
                        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                        v.setPadding(10, 10, 10, 10);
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
                // Opens the window without waiting for a tap; it comes after setInfoWindowAdapter
                // so the custom view is the one drawn.
                getMarker(EventDetailFragment.this).showInfoWindow();
            }
        });
    }

    // The arguments bundle stays empty; the fragment reads its data from
    // Config.selectedNotification instead.
    public static EventDetailFragment newInstance() {
        Bundle args = new Bundle();
        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public EventDetailFragment() {
        layoutId = R.layout.fragment_event_detail;
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // A space is added after each comma and semicolon, so "a,b;c" shows as "a, b; c". Only the
    // first eight characters of the timestamp reach getDateStr, so a timestamp shorter than eight
    // characters throws StringIndexOutOfBoundsException.
    private void setBottomSheet() {
        alias.setText(Config.selectedNotification.getAlias());
        String strLocation = Config.selectedNotification.getLbsLocation();
        strLocation = strLocation.replace(",", ", ");
        strLocation = strLocation.replace(";", "; ");
        location.setText(strLocation);
        String setDay = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        time.setText(Config.getDateStr(getActivity(), setDay, 0, 5, 8));
    }

    // The peek height is sheetFrameEvents' height at this moment, which is zero if it has not been
    // laid out yet. The sheet starts expanded and cannot be hidden, and both callbacks do nothing.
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
        // A main-looper Handler runs handleMessage on the UI thread. sendEmptyMessage queues it
        // behind the current work instead of running it inline, and the message code 1 is never
        // read. setViewRef must have filled the views by the time the message is handled.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                setBottomSheetListener();
                setBottomSheet();
                setBackButtonListener();
            }
        };
        handler.sendEmptyMessage(1);
    }

    public static GoogleMap getGoogleMap() {
        return googleMap;
    }

    public static void setGoogleMap(GoogleMap googleMap) {
        EventDetailFragment.googleMap = googleMap;
    }

    public static Marker getMarker(EventDetailFragment fragment) {
        return fragment.marker;
    }

    public static void setMarker(EventDetailFragment fragment, Marker marker) {
        fragment.marker = marker;
    }

    public static MarkerOptions getMarkerOptions(EventDetailFragment fragment) {
        return fragment.markerOptions;
    }

    public static void setMarkerOptions(EventDetailFragment fragment, MarkerOptions markerOptions) {
        fragment.markerOptions = markerOptions;
    }

    public static void setLocationManager(EventDetailFragment fragment, LocationManager locationManager) {
        fragment.locationManager = locationManager;
    }

    @SuppressWarnings("RedundantSuppression")
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A MapView from an earlier view of this same instance is destroyed before the new layout
        // replaces it.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        view = inflater.inflate(R.layout.fragment_event_detail, container, false);
        mMapView = view.findViewById(R.id.mapViewEvents);
        // onCreate must reach the MapView before anything else; onResume starts it rendering now,
        // and the fragment's own onResume calls it again.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        super.onViewCreated(view, savedInstanceState);
        try {
            // Any failure here, including a null activity, is only logged by message, and the map
            // is still requested below.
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
        // Nulling the static map here also clears it for any other live instance.
        mMapView.onDestroy();
        mMapView = null;
        googleMap = null;
        bottomSheetLayout = null;
        sheetFrameEvents = null;
        bottomSheetBehavior = null;
        markerOptions = null;
        markerOptionsPoints = null;
        marker = null;
        cameraPositionAddress = null;
        perms = null;
        locationManager = null;
        alias = null;
        time = null;
        location = null;
        backButton = null;
        locationListener = this;
        frameEvent = null;
    }

    // onLowMemory, onPause and onResume pass the event on to the MapView, which the maps library
    // requires its host to do.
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
        frameEvent = view.findViewById(R.id.frameEvent);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);
    }

    // All four LocationListener callbacks are empty, so any location update changes nothing.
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
