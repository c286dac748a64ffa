/*
 * Shows one selected notification on a Google map, with a bottom sheet of details below it.
 * onCreateView creates the MapView, starts it and calls locationAndContactsTask. That method waits
 * for the map, centres it on Config.selectedNotification's position and adds a titled marker with
 * its info window open. Separately, handler() posts a main-thread message whose handling sets up
 * the bottom sheet behaviour, fills the alias, address and time views from the same notification
 * and wires the back button. setViewRef binds the view fields both paths read, and the map
 * reference sits in a static field shared by all instances and cleared in onDestroy.
 */
package com.sysabex.fragment.menu;

import android.Manifest;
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
import androidx.annotation.Nullable;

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

public class NotificationDetailFragment extends BaseFragment implements LocationListener {

    /**
     * Static, so one map reference is shared by every instance of this fragment; onMapReady sets
     * it and any instance's onDestroy resets it to null.
     */
    private static GoogleMap googleMap;
    private MapView mMapView;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrameEvents;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Options for the notification marker, rebuilt each time the map becomes ready.
     */
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptionsPoints;
    /**
     * Marker returned by addMarker; its info window is opened right after it is added.
     */
    private Marker marker;
    /**
     * Obtained only in the branch where fine or coarse location is granted; otherwise it stays
     * null.
     */
    private LocationManager locationManager;
    private CameraPosition cameraPositionAddress;
    private TextView alias;
    private TextView time;
    private TextView location;
    private ImageButton backButton;
    private FrameLayout frameEvent;
    private String[] perms = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Refers to this fragment itself, whose LocationListener callbacks take no action.
     */
    private LocationListener locationListener = this;



    public NotificationDetailFragment() {
        // Stores the layout resource in the inherited layoutId field; onCreateView also inflates
        // this same layout by id directly.
        layoutId = R.layout.fragment_event_detail;
    }

    /**
     * Static entry points like this one take the fragment instance, so the Handler callback in
     * handler() can reach the private setup methods through them.
     */
    public static void triggerBottomSheet(NotificationDetailFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBottomSheet();
    }

    public static void triggerBottomSheetListener(NotificationDetailFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBottomSheetListener();
    }

    public static GoogleMap getGoogleMap() {
        return googleMap;
    }

    public static void setGoogleMap(GoogleMap googleMap) {
        NotificationDetailFragment.googleMap = googleMap;
    }

    /**
     * The map is set up only after getMapAsync calls back. If neither fine nor coarse location is
     * granted, the empty branch skips only the my-location controls; camera, marker and info window
     * are set up either way.
     */
    private void locationAndContactsTask() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                // The map may become ready after the fragment has left its activity; returning
                // here avoids using a null activity for the permission checks and the inflation
                // below.
                if (getActivity() == null) {
                    return;
                }

                // Stored before any other use, because the rest of this callback reads the map
                // back through getGoogleMap().
                setGoogleMap(mMap);

                Config.setMapType(getGoogleMap());

                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                }else {

                    // With permission granted, the my-location layer, the zoom buttons and the
                    // my-location button are all turned off.
                    getGoogleMap().setMyLocationEnabled(false);
                    getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
                    getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);

                    locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                }

                // Config.selectedNotification must be set before this fragment is shown; the same
                // coordinates are read again below for the marker.
                LatLng mLocation = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());

                // Fixed zoom level of 16. This local shadows the field of the same name, which is
                // left untouched.
                CameraPosition cameraPositionAddress =
                        new CameraPosition.Builder()
                                .target(mLocation)
                                .zoom(16)
                                .build();

                // moveCamera jumps straight to the position without animation.
                getGoogleMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));

                LatLng pos = new LatLng(Config.selectedNotification.getPosLatitude(), Config.selectedNotification.getPosLongitude());
                // The marker title is the event code description, which the info window adapter
                // below displays.
                markerOptions = new MarkerOptions()
                        .position(pos)
                        .icon(bitmapDescriptorFromVectorSVG(R.drawable.ic_alert))
                        .title(Config.selectedNotification.getEventCodeDesc());

                marker = getGoogleMap().addMarker(markerOptions);

                // getInfoWindow always returns a view, so the Maps SDK uses it as the whole window
                // and does not consult getInfoContents.
                getGoogleMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                    @Override
                    public View getInfoWindow(Marker marker) {

                        // A new window view is inflated on each call, with no parent.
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

                // Reads back the marker just added; opening its info window shows the title
                // without the user tapping the marker.
                getMarker(NotificationDetailFragment.this).showInfoWindow();
            }
        });

    }


    /**
     * The arguments bundle is empty; the notification comes from Config.selectedNotification
     * instead.
     */
    public static NotificationDetailFragment newInstance() {
        Bundle args = new Bundle();

        NotificationDetailFragment fragment = new NotificationDetailFragment();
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

        // alias, location and time must already be bound by setViewRef, or these calls throw
        // NullPointerException.
        alias.setText(Config.selectedNotification.getAlias());

        // Adds a space after each separator, so "A,B;C" becomes "A, B; C".
        String aliasLocation = Config.selectedNotification.getLbsLocation().replace(",", ", ").replace(";", "; ");
        location.setText(aliasLocation);

        // posTimeStamp must hold at least 12 characters: 0–7 are the date part, 8–9 the hour,
        // 10–11 the minute. A shorter string throws StringIndexOutOfBoundsException. If characters
        // 8–11 are "1405", the text ends with ", 14:05".
        String eventTime = Config.selectedNotification.getPosTimeStamp().substring(0,8);
        String eventHour = Config.selectedNotification.getPosTimeStamp().substring(8,10);
        String eventMinute = Config.selectedNotification.getPosTimeStamp().substring(10,12);

        // Only the 8-character date part goes through Config.getDateStr, with the fixed arguments
        // 0, 4 and 6; hour and minute are appended unchanged.
        time.setText(Config.getDateStr(getActivity(),eventTime, 0, 4, 6)+", "+eventHour+":"+eventMinute);

    }

    private void setBottomSheetListener(){

        // bottomSheetLayout must be a CoordinatorLayout child with a BottomSheetBehavior,
        // otherwise from() throws IllegalArgumentException.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);

        // The peek height is the frame's current pixel height; a frame not yet measured gives 0.
        bottomSheetBehavior.setPeekHeight(sheetFrameEvents.getHeight());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Not hideable, so the sheet cannot be dragged fully off screen.
        bottomSheetBehavior.setHideable(false);

        // Both callbacks are empty, so state changes and sliding trigger nothing extra.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public static Marker getMarker(NotificationDetailFragment NotificationDetailFragment) {
        return NotificationDetailFragment.marker;
    }

    public static MarkerOptions getMarkerOptions(NotificationDetailFragment NotificationDetailFragment) {
        return NotificationDetailFragment.markerOptions;
    }

    public static void setLocationManager(NotificationDetailFragment NotificationDetailFragment,LocationManager locationManager) {
        NotificationDetailFragment.locationManager = locationManager;
    }

    public static void setMarker(NotificationDetailFragment NotificationDetailFragment,Marker marker) {
        NotificationDetailFragment.marker = marker;
    }

    public static void setMarkerOptions(NotificationDetailFragment NotificationDetailFragment,MarkerOptions markerOptions) {
        NotificationDetailFragment.markerOptions = markerOptions;
    }

    public static void triggerBackButtonListener(NotificationDetailFragment NotificationDetailFragment) {
        NotificationDetailFragment.setBackButtonListener();
    }

    @Override
    public void handler(){
        // Bound to the main looper, so the UI setup runs on the UI thread whatever thread calls
        // handler().
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The behaviour is set up first, then the texts, then the back button; each step
                // reads views bound by setViewRef, which must have run before this message is
                // handled.
                triggerBottomSheetListener(NotificationDetailFragment.this);
                triggerBottomSheet(NotificationDetailFragment.this);
                triggerBackButtonListener(NotificationDetailFragment.this);
            }
        };

        // handleMessage ignores the message code, so this single message runs the setup once.
        handler.sendEmptyMessage(1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates fragment_event_detail, the layoutId set in the constructor.
        view = inflater.inflate(R.layout.fragment_event_detail,container,false);

        // Releases a MapView left from an earlier view creation before the field is replaced.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mMapView = (MapView) view.findViewById(R.id.mapViewEvents);
        // MapView needs onCreate with the saved state before any other call. onResume here starts
        // it before the fragment's own onResume, which forwards onResume again.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Calls the base onViewCreated by hand with the newly inflated view.
        super.onViewCreated(view, savedInstanceState);
        try {
            // A failure to initialise the Maps SDK is only logged; map setup continues regardless.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {

            FSLog.setLog(e.getMessage());
        }
        // Must follow mMapView.onCreate, since getMapAsync is requested on that MapView.
        locationAndContactsTask();

        // Registers this fragment as the activity's active fragment.
        MainActivity.Current.activeFragment = this;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mMapView must be non-null here. Nulling the fields afterwards drops references to the
        // destroyed views and map objects.
        mMapView.onDestroy();
        mMapView = null;
        // Resetting the static map also clears it for any other instance sharing it.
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
        locationListener = null;
        frameEvent = null;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView needs its host to forward onLowMemory, onPause and onResume.
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMapView.onResume();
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

        // Binds the fields used by the bottom sheet and back button setup; mMapView is bound from
        // the same id onCreateView uses.
        bottomSheetLayout = view.findViewById(R.id.bottomSheetEvents);
        mMapView = view.findViewById(R.id.mapViewEvents);
        alias = view.findViewById(R.id.aliasEvent);
        time = view.findViewById(R.id.timeEvent);
        location = view.findViewById(R.id.addressEvent);
        backButton = view.findViewById(R.id.backButtonEventDetail);
        frameEvent = view.findViewById(R.id.frameEvent);
        sheetFrameEvents = view.findViewById(R.id.sheetFrameEvents);

    }
}
