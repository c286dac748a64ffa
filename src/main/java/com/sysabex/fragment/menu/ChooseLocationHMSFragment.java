/*
 * Lets the user pick a point and a radius on a map, for either adding or updating a stored point,
 * and hands both back through static Config fields. The fragment tag "ChooseLocationUpdate"
 * selects the update flow, which reads and writes the pointUpdate fields; any other tag uses the
 * pointAdd fields. onViewCreated binds the views and wires search, buttons and the radius seek
 * bar. onMapReady then centres the camera and places a draggable marker and a circle whose radius
 * follows the seek bar. Typed searches are delayed, geocoded asynchronously and listed in a
 * recycler, and picking a row moves the marker and circle there; OK saves them, notifies the
 * waiting add or update screen and pops the back stack.
 */
package com.sysabex.fragment.menu;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.Circle;
import com.huawei.hms.maps.model.CircleOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.AddressSearchLocationAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseOtherFragment;
import com.sysabex.fragment.map.SecurityUtils;
import com.sysabex.model.Address;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.GeocoderTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * The LocationListener callbacks here have empty bodies; the location requests below pass
 * MainActivity.Current as the listener, so updates are delivered to that activity rather than to
 * this fragment.
 */
public class ChooseLocationHMSFragment extends BaseOtherFragment implements LocationListener, SearchView.OnCloseListener, OnMapReadyCallback {


    /**
     * Set by newInstance and cleared in onDestroy, so other screens can reach the live fragment;
     * it is null before creation and after destruction.
     */
    public static ChooseLocationHMSFragment instance;
    private AddressSearchLocationAdapter addressSearchLocationAdapter = null;
    private ConstraintLayout buttonFrame;
    private CameraPosition cameraPositionAddress;
    private Button cancelButton;
    private Circle circle;
    private CircleOptions circleOptions;
    private CountDownTimer countDownTimer;
    private FrameLayout frameLayoutSearchView;
    /**
     * Null until onMapReady delivers the map, and reset to null in onDestroy; focusAdrress and the
     * location button need it set.
     */
    public HuaweiMap googleMap;
    /**
     * Coordinates of the last fix read by getCurrentLatLong; they stay 0,0 until a fix arrives,
     * and are only used to decide whether the location button is shown as selected.
     */
    double latitudeF;
    private ImageButton locButton;
    private Marker locMarker;
    public Location location;
    private LocationManager locationManager;
    double longitudeF;
    private MapView mMapView;
    private ConstraintLayout mapEdits;
    private MarkerOptions markerOptionsAddress;
    private Button okButton;
    /**
     * Point where the camera, marker and circle start in onMapReady; after that, the marker's own
     * position is what OK saves.
     */
    public LatLng position;
    /**
     * Radius in metres as a decimal string such as "500"; it is parsed with Integer.parseInt for
     * the circle and the seek bar, so it must hold an integer.
     */
    public String radius;
    private SeekBar radiusSeekBar;
    private TextView radiusText;
    private FrameLayout recyclerFrame;
    private RecyclerView recyclerView;
    private AppCompatImageButton searchCloseBtn;
    public androidx.appcompat.widget.SearchView searchView;
    public Address selectedAddress;
    public String selectedAddressStr;
    /**
     * Display strings for the geocoder results; the entry at index i describes addressList at
     * index i, and both lists are cleared before each lookup.
     */
    public List<String> addresses = new ArrayList();
    public List<Address> addressList = new ArrayList();
    private String[] perms = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public boolean upDate = false;
    /**
     * Pending timer started by searchAddresses; null means no lookup is waiting, and the timer's
     * tick checks this before doing any work.
     */
    private CountDownTimer addressSearchDownTimer = null;
    /**
     * When false, the next seek-bar change is undone by restoring radius; it is recomputed after
     * every change from the user's geo right.
     */
    private Boolean changeSeekBarVal = Boolean.TRUE;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Location updates are requested with at least 10 metres between updates and, below, 1000 * 60
     * * 1 = 60,000 ms, one minute, between them.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    /**
     * Points the base class's layoutId at the choose-location layout; onCreateView inflates the
     * same layout directly.
     */
    public ChooseLocationHMSFragment() {
        layoutId = R.layout.fragment_hms_choose_loc;
    }

    /**
     * Needs selectedAddress, selectedAddressStr and a ready map with its marker and circle, so it
     * only works after onMapReady. It centres the camera on the address at zoom 14 and moves the
     * marker and the circle centre there.
     */
    public void focusAdrress() {
        LatLng search = new LatLng(this.selectedAddress.getLatitude(), this.selectedAddress.getLongitude());
        this.cameraPositionAddress = new CameraPosition.Builder().target(search).zoom(14.0f).build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPositionAddress));
        this.locMarker.setPosition(search);
        // Raising the z-index by one keeps the marker drawn above other map objects.
        this.locMarker.setZIndex(this.locMarker.getZIndex() + 1.0f);
        this.circle.setCenter(search);
        // Passing false shows the chosen address text without submitting it as a new search.
        this.searchView.setQuery(this.selectedAddressStr, false);
        this.searchView.clearFocus();
    }

    /**
     * Prefers the network provider and falls back to GPS only when network was not used and no
     * location is held yet. Requests go to listener, which must be an activity because it is cast
     * to AppCompatActivity to reach the location service. The result is this.location: it may be
     * null when a provider has no last-known fix, and it is unchanged when no provider is enabled
     * or an exception is logged.
     */
    public Location getCurrentLatLong(Context context, LocationListener listener) {
        // Marks that the user's own location is in use; the cancel button sets it back to false.
        Config.myLocation = true;
        try {
            this.locationManager = (LocationManager) ((AppCompatActivity) listener).getSystemService("location");
            this.isGPSEnabled = this.locationManager.isProviderEnabled("gps");
            boolean isProviderEnabled = this.locationManager.isProviderEnabled("network");
            this.isNetworkEnabled = isProviderEnabled;
            if (!this.isGPSEnabled && !isProviderEnabled) {
                // Toast length 0 is LENGTH_SHORT.
                Toast.makeText(context, "No provider is enabled", 0).show();
            } else {
                this.canGetLocation = true;
                // Permission check results compare with 0, which is PERMISSION_GRANTED; the
                // network provider is dropped only when both fine and coarse permission are
                // denied.
                if (isProviderEnabled) {
                    // Without location permission the network provider cannot be used
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0
                            && SecurityUtils.checkCoarseLocationPermission(getActivity()) != 0) {
                        this.isNetworkEnabled = false;
                    }
                    if (this.isNetworkEnabled) {
                        this.locationManager.requestLocationUpdates("network", this.MIN_TIME_BW_UPDATES, this.MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                        LocationManager locationManager = this.locationManager;
                        if (locationManager != null) {
                            // The last-known fix gives an answer at once; the update request above
                            // only delivers later fixes to the listener.
                            this.location = locationManager.getLastKnownLocation("network");
                            Location location = this.location;
                            if (location != null) {
                                this.latitudeF = location.getLatitude();
                                this.longitudeF = this.location.getLongitude();
                            }
                        }
                    }
                }
                // GPS is used only if the network path was skipped and this.location is still
                // null; a location kept from an earlier call also skips it.
                if (!this.isNetworkEnabled && this.isGPSEnabled && this.location == null) {
                    this.locationManager.requestLocationUpdates("gps", this.MIN_TIME_BW_UPDATES, this.MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                    LocationManager locationManager2 = this.locationManager;
                    if (locationManager2 != null) {
                        this.location = locationManager2.getLastKnownLocation("gps");
                        Location location2 = this.location;
                        if (location2 != null) {
                            this.latitudeF = location2.getLatitude();
                            this.longitudeF = this.location.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        return this.location;
    }

    @Override
    public void handler() {
        // Visibility 0 is VISIBLE and 8 is GONE, so a user without the geo right sees no OK/cancel
        // frame, no search box and no location button.
        this.buttonFrame.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? 0 : 8);
        this.frameLayoutSearchView.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? 0 : 8);
        this.locButton.setVisibility(Config.getUser().getRightGeoBool().booleanValue() ? 0 : 8);
        this.mMapView.setEnabled(Config.getUser().getRightGeoBool().booleanValue());
        setSearch();
        setCancelOnClickListener();
        setOkListener();
        this.addressSearchLocationAdapter = new AddressSearchLocationAdapter();
        this.recyclerView.setHasFixedSize(true);
        getContext();
        // Orientation 1 is VERTICAL, without reversed layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.addressSearchLocationAdapter);
        // Gives radius and the seek bar their starting value before the map exists; onMapReady
        // calls this again once the circle is there.
        setRadiusSeekBar();
        // The clicked position indexes the adapter's two datasets, which hold the lists last
        // passed to UpdateData, so the address and its text stay paired.
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                ChooseLocationHMSFragment chooseLocationHMSFragment = ChooseLocationHMSFragment.this;
                chooseLocationHMSFragment.selectedAddress = ChooseLocationHMSFragment.this.addressSearchLocationAdapter.myDataset.get(position);
                ChooseLocationHMSFragment chooseLocationHMSFragment2 = ChooseLocationHMSFragment.this;
                chooseLocationHMSFragment2.selectedAddressStr = ChooseLocationHMSFragment.this.addressSearchLocationAdapter.myDataset2.get(position);
                ChooseLocationHMSFragment.this.showMap(true);
                ChooseLocationHMSFragment.this.showRecycler(false);
                ChooseLocationHMSFragment.this.focusAdrress();
            }
        });
        // Recentres the camera on the current fix at zoom 15 without moving the marker; if no fix
        // is available the tap does nothing.
        this.locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseLocationHMSFragment chooseLocationHMSFragment = ChooseLocationHMSFragment.this;
                chooseLocationHMSFragment.location = chooseLocationHMSFragment.getCurrentLatLong(ChooseLocationHMSFragment.this.getContext(), MainActivity.Current);
                if (ChooseLocationHMSFragment.this.location == null) {
                    return;
                }
                ChooseLocationHMSFragment.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(ChooseLocationHMSFragment.this.location.getLatitude(), ChooseLocationHMSFragment.this.location.getLongitude())).zoom(15.0f).build()));
            }
        });
    }

    /**
     * Returning false leaves the SearchView's own close behaviour in place after the map is shown
     * again.
     */
    @Override
    public boolean onClose() {
        showMap(true);
        showRecycler(false);
        return false;
    }

    /**
     * The MapView must get onCreate with the saved state before getMapAsync; calling onResume here
     * starts it drawing at once, and the map arrives later in onMapReady.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_hms_choose_loc, (ViewGroup) null, false);
        view = inflate;
        this.mMapView = (MapView) inflate.findViewById(R.id.mapViewChooseLoc);
        this.mMapView.onCreate(bundle);
        this.mMapView.onResume();
        this.mMapView.getMapAsync(this);
        // Runs only the base class's onViewCreated; this class's own override, which binds views
        // and wires listeners, is called by the framework after this method returns.
        super.onViewCreated(view, bundle);
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        return view;
    }

    /**
     * Forwards destruction to the map view and cancels both timers so no search or lookup starts
     * afterwards. Geocoder answers that still arrive stop early because the adapter is set to null
     * below.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mMapView.onDestroy();
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.addressSearchDownTimer != null) {
            this.addressSearchDownTimer.cancel();
            this.addressSearchDownTimer = null;
        }
        // Replaced with new empty lists rather than null.
        this.addresses = new ArrayList();
        this.addressList = new ArrayList();
        this.googleMap = null;
        this.searchView = null;
        this.location = null;
        this.locMarker = null;
        this.mMapView = null;
        this.locationManager = null;
        this.cameraPositionAddress = null;
        this.markerOptionsAddress = null;
        this.perms = null;
        this.okButton = null;
        this.cancelButton = null;
        this.recyclerView = null;
        this.recyclerFrame = null;
        this.selectedAddress = null;
        this.selectedAddressStr = null;
        this.mapEdits = null;
        this.addressSearchLocationAdapter = null;
        this.radiusSeekBar = null;
        this.radius = null;
        this.radiusText = null;
        this.circle = null;
        this.circleOptions = null;
        this.position = null;
        this.locButton = null;
        this.frameLayoutSearchView = null;
        this.searchCloseBtn = null;
        instance = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * The MapView needs the low-memory signal forwarded like the other lifecycle calls.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mMapView.onLowMemory();
    }

    /**
     * Runs once the map is ready, and again from requestLocationPermission. It enables the user's
     * location when permitted, then picks a start position and a radius for the current flow.
     * Finally it draws the marker and the circle there and hooks the drag handling that keeps the
     * two together.
     */
    @Override
    public void onMapReady(HuaweiMap googleMap) {
        this.googleMap = googleMap;
        Config.setHMSMapType(this.googleMap);
        // Either fine or coarse location permission is enough; 0 is PERMISSION_GRANTED.
        Boolean hasPermission = Boolean.valueOf(ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Without the geo right all map gestures are off, so the map stays where it was placed.
        this.googleMap.getUiSettings().setAllGesturesEnabled(Config.getUser().getRightGeoBool().booleanValue());
        if (hasPermission.booleanValue()) {
            this.googleMap.setMyLocationEnabled(true);
            this.locationManager = (LocationManager) getActivity().getSystemService("location");
            this.location = getCurrentLatLong(getContext(), MainActivity.Current);
            Location location = this.location;
            // The fix, when present, is also published as Config.myHMSPosition.
            if (!(location == null || location == null)) {
                Config.myHMSPosition = new LatLng(this.location.getLatitude(), this.location.getLongitude());
            }
            // On every camera move the location button shows selected only while the last fix lies
            // inside the visible area and the zoom is at least 12. The camera target is also
            // copied into Config.myHMSPosition.
            this.googleMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    if (ChooseLocationHMSFragment.this.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(ChooseLocationHMSFragment.this.latitudeF, ChooseLocationHMSFragment.this.longitudeF)) && ChooseLocationHMSFragment.this.googleMap.getCameraPosition().zoom >= 12.0f) {
                        ChooseLocationHMSFragment.this.locButton.setSelected(true);
                    } else {
                        ChooseLocationHMSFragment.this.locButton.setSelected(false);
                    }
                    LatLng latLng = ChooseLocationHMSFragment.this.googleMap.getCameraPosition().target;
                    if (!(latLng == null || latLng == null)) {
                        Config.myHMSPosition = latLng;
                    }
                }
            });
        } else if (!MainActivity.Current.check_location_permission()) {
            MainActivity.Current.askPermissions();
        }
        // getTag() must be non-null here. The update flow starts from the stored update position;
        // the add flow uses the stored add position, else the current fix, else
        // Config.turkeyHMSPosition.
        if (getTag().equals("ChooseLocationUpdate")) {
            this.position = Config.pointUpdatePositionHMS;
            this.radius = Config.pointUpdateRadius;
        } else {
            LatLng latLng2 = Config.pointAddPositionHMS;
            if (latLng2 != null) {
                this.position = latLng2;
            } else {
                this.location = getCurrentLatLong(getContext(), MainActivity.Current);
                Location location2 = this.location;
                if (location2 != null) {
                    this.position = new LatLng(location2.getLatitude(), this.location.getLongitude());
                } else {
                    this.position = Config.turkeyHMSPosition;
                }
            }
        }
        LatLng latLng3 = this.position;
        // A null position or exactly 0,0 counts as unset, so a stored point with no real
        // coordinates falls back to the current fix and then to the default position.
        if (latLng3 == null || (latLng3.latitude == 0.0d && latLng3.longitude == 0.0d)) {
            this.location = getCurrentLatLong(getContext(), MainActivity.Current);
            Location location3 = this.location;
            if (location3 != null) {
                this.position = new LatLng(location3.getLatitude(), this.location.getLongitude());
            } else {
                this.position = Config.turkeyHMSPosition;
            }
        }
        // The update flow keeps the update radius read above; otherwise the radius comes from
        // pointAddRadius, or "500".
        if (getTag().equals("ChooseLocationUpdate") && this.radius != null) {
        } else if (Config.pointAddRadius != null) {
            this.radius = Config.pointAddRadius;
        } else {
            this.radius = "500";
        }
        // Last guard, since the default position itself could be null.
        if (this.position == null) {
            this.position = Config.turkeyHMSPosition;
        }
        CameraPosition build = new CameraPosition.Builder().target(this.position).zoom(15.0f).build();
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(build));
        // Same selection rule as the camera-move listener, applied once for the start position.
        if (this.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(this.latitudeF, this.longitudeF)) && this.googleMap.getCameraPosition().zoom >= 12.0f) {
            this.locButton.setSelected(true);
        } else {
            this.locButton.setSelected(false);
        }
        this.markerOptionsAddress = new MarkerOptions().position(this.position).icon(hmsbitmapDescriptorFromVector(R.drawable.point));
        // The options allow dragging, but the line after limits it to users with the geo right.
        this.markerOptionsAddress.draggable(true);
        this.locMarker = this.googleMap.addMarker(this.markerOptionsAddress);
        this.locMarker.setDraggable(Config.getUser().getRightGeoBool().booleanValue());
        // Centred on the camera target, which is position, with radius in metres parsed from the
        // string, for example "500" gives 500.0. A non-numeric radius would throw
        // NumberFormatException here.
        this.circleOptions = new CircleOptions().center(build.target).radius((double) Integer.parseInt(this.radius)).strokeColor(getResources().getColor(R.color.blue)).strokeWidth(10.0f).fillColor(getResources().getColor(R.color.blue_cirle));
        this.circle = this.googleMap.addCircle(this.circleOptions);
        this.googleMap.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each click lifts the tapped marker above the others; returning false keeps the
                // map's default click handling.
                marker.setZIndex(marker.getZIndex() + 1.0f);
                return false;
            }
        });
        this.googleMap.setOnMarkerDragListener(new HuaweiMap.OnMarkerDragListener() {

            @Override // com.huawei.hms.maps.HuaweiMap.OnMarkerDragListener
            public void onMarkerDrag(Marker marker) {
                // The circle follows the marker while it is dragged, and the camera pans along so
                // the marker stays in view.
                ChooseLocationHMSFragment.this.circle.setCenter(marker.getPosition());
                ChooseLocationHMSFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override // com.huawei.hms.maps.HuaweiMap.OnMarkerDragListener
            public void onMarkerDragEnd(Marker marker) {
                ChooseLocationHMSFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override // com.huawei.hms.maps.HuaweiMap.OnMarkerDragListener
            public void onMarkerDragStart(Marker marker) {
            }
        });
        // Run again now that circle and circleOptions exist, so seek-bar changes from here on also
        // resize the circle on the map. It also resets radius from the seek-bar defaults and the
        // Config value for this flow.
        setRadiusSeekBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the MapView follows the fragment's lifecycle.
        this.mMapView.onPause();
    }

    @Override
    public void onProviderDisabled(String str) {
    }

    @Override
    public void onProviderEnabled(String str) {
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mMapView.onResume();
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Views must be bound first, because handler wires listeners on them.
        setViewRef(view);
        handler();
    }

    public void requestLocationPermission() {
        // Running onMapReady again repeats the whole setup, so the old marker and circle are
        // removed first. Before the map is ready, onMapReady will run on its own.
        if (this.googleMap == null) {
            return;
        }
        if (this.locMarker != null) {
            this.locMarker.remove();
        }
        if (this.circle != null) {
            this.circle.remove();
        }
        // Re-running onMapReady adds a new marker and circle and re-reads the position and radius
        // from Config.
        onMapReady(this.googleMap);
    }

    /**
     * The arguments bundle is empty; the tag the caller gives the transaction decides between the
     * add and update flows.
     */
    public static ChooseLocationHMSFragment newInstance() {
        Bundle bundle = new Bundle();
        ChooseLocationHMSFragment chooseLocationHMSFragment = new ChooseLocationHMSFragment();
        instance = chooseLocationHMSFragment;
        chooseLocationHMSFragment.setArguments(bundle);
        return instance;
    }

    private void setCancelOnClickListener() {
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag set by getCurrentLatLong and leaves without saving anything; the
                // back button is routed here through setViewRef.
                Config.myLocation = false;
                ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    private void setOkListener() {
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update flow: saves radius and the marker's current position to the update
                // fields, tells the update screen if it is alive, then closes. Other tags do the
                // same with the add fields and the add screen.
                if (ChooseLocationHMSFragment.this.getTag().equals("ChooseLocationUpdate")) {
                    Config.pointUpdateRadius = ChooseLocationHMSFragment.this.radius;
                    // A new LatLng is built from the marker's latitude and longitude, so later
                    // marker moves don't change the saved position.
                    Config.pointUpdatePositionHMS = new LatLng(ChooseLocationHMSFragment.this.locMarker.getPosition().latitude, ChooseLocationHMSFragment.this.locMarker.getPosition().longitude);
                    UpdatePointFragment updatePointFragment = UpdatePointFragment.instance;
                    if (updatePointFragment != null) {
                        updatePointFragment.updateLoc();
                    }
                    ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
                    return;
                }
                Config.pointAddRadius = ChooseLocationHMSFragment.this.radius;
                Config.pointAddPositionHMS = new LatLng(ChooseLocationHMSFragment.this.locMarker.getPosition().latitude, ChooseLocationHMSFragment.this.locMarker.getPosition().longitude);
                AddPointFragment addPointFragment = AddPointFragment.instance;
                if (addPointFragment != null) {
                    addPointFragment.addLoc();
                }
                ChooseLocationHMSFragment.this.getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Installs the listener, then sets the start value: 500, replaced by the Config radius of the
     * current flow when one is stored. For example, a stored add radius of "250" sets progress 250
     * and radius "250".
     */
    private void setRadiusSeekBar() {
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Accepted change: radius becomes the progress in metres and the label shows it,
                // for example 300 gives "300m".
                if (ChooseLocationHMSFragment.this.changeSeekBarVal.booleanValue()) {
                    ChooseLocationHMSFragment.this.radius = String.valueOf(i);
                    ChooseLocationHMSFragment.this.radiusText.setText(i + "m");
                    // circle only exists after onMapReady; before that only radius and the label
                    // change.
                    if (ChooseLocationHMSFragment.this.circleOptions != null) {
                        ChooseLocationHMSFragment.this.circle.setRadius((double) Integer.parseInt(ChooseLocationHMSFragment.this.radius));
                    }
                } else if (Config.isNotNull(ChooseLocationHMSFragment.this.radius)) {
                    ChooseLocationHMSFragment.this.radiusSeekBar.setProgress(Integer.parseInt(ChooseLocationHMSFragment.this.radius));
                }
                // The first change is always accepted; every later one depends on the user's geo
                // right, so users without it can't move the radius.
                ChooseLocationHMSFragment.this.changeSeekBarVal = Config.getUser().getRightGeoBool();
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.radiusSeekBar.setProgress(500);
        this.radius = "500";
        if (getTag().equals("ChooseLocationUpdate")) {
            if (Config.pointUpdateRadius != null) {
                this.radiusSeekBar.setProgress(Integer.parseInt(Config.pointUpdateRadius));
                this.radius = Config.pointUpdateRadius;
            }
        } else if (Config.pointAddRadius != null) {
            this.radiusSeekBar.setProgress(Integer.parseInt(Config.pointAddRadius));
            this.radius = Config.pointAddRadius;
        }
    }

    private void setSearch() {
        this.searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the query without submitting it and switches back from the result list
                // to the map.
                ChooseLocationHMSFragment.this.searchView.setQuery("", false);
                ChooseLocationHMSFragment.this.searchView.clearFocus();
                ChooseLocationHMSFragment.this.showMap(true);
                ChooseLocationHMSFragment.this.showRecycler(false);
            }
        });
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                // Losing focus brings the map back; gaining focus shows the close button and the
                // result list in place of the map.
                if (!z || (ChooseLocationHMSFragment.this.searchView.getQuery() == null && !ChooseLocationHMSFragment.this.searchView.getQuery().equals(""))) {
                    ChooseLocationHMSFragment.this.showMap(true);
                    ChooseLocationHMSFragment.this.showRecycler(false);
                    return;
                }
                ChooseLocationHMSFragment.this.searchCloseBtn.setVisibility(0);
                ChooseLocationHMSFragment.this.showMap(false);
                ChooseLocationHMSFragment.this.showRecycler(true);
            }
        });
        this.searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String query) {
                // Each keystroke drops the pending timer and starts a new one-second timer, so
                // only the last text typed within a second is searched. For example, typing "abc"
                // quickly searches only "abc".
                if (ChooseLocationHMSFragment.this.countDownTimer != null) {
                    ChooseLocationHMSFragment.this.countDownTimer.cancel();
                    ChooseLocationHMSFragment.this.countDownTimer = null;
                }
                // Waits a second after the last keystroke before logging the search and looking up addresses
                ChooseLocationHMSFragment.this.countDownTimer = new CountDownTimer(1000L, 1000L) {
                    @Override
                    public void onFinish() {
                        // A timer that was cleared by onDestroy does no work.
                        if (ChooseLocationHMSFragment.this.countDownTimer == null) {
                            return;
                        }
                        HashMap hashMap = new HashMap();
                        x1.q(Parameter.user_id, hashMap);
                        x1.x(Parameter.user_type, hashMap);
                        hashMap.put(Parameter.screen_id, ChooseLocationHMSFragment.this.getClass().getName());
                        // The screen name drops "Activity" and "Fragment" from the class name; the
                        // match is case-sensitive, so
                        // "com.sysabex.fragment.menu.ChooseLocationHMSFragment" becomes
                        // "com.sysabex.fragment.menu.ChooseLocationHMS".
                        hashMap.put(Parameter.screen_name, ChooseLocationHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                        hashMap.put(Parameter.screen_class, ChooseLocationHMSFragment.this.getClass().getName());
                        hashMap.put(Parameter.search_term, query);
                        x1.p(new Analytics(ChooseLocationHMSFragment.this.getContext()), Name.search, hashMap);
                        // searchAddresses starts its own timer, so the geocoder runs after that
                        // timer too.
                        ChooseLocationHMSFragment.this.searchAddresses(query);
                        cancel();
                        ChooseLocationHMSFragment.this.countDownTimer = null;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String str) {
                // searchAddresses only schedules the lookup, so the check below sees addressList
                // and selectedAddress as left by earlier searches and taps.
                ChooseLocationHMSFragment.this.searchAddresses(str);
                if (ChooseLocationHMSFragment.this.addressList.size() == 0 || ChooseLocationHMSFragment.this.selectedAddress == null) {
                    return false;
                }
                ChooseLocationHMSFragment.this.focusAdrress();
                return true;
            }
        });
        this.searchView.setOnCloseListener(new LocationCloseListener(this, 1));
    }

    /**
     * Cancels any pending lookup and, for a non-empty query, schedules a new one. A null or empty
     * query leaves no timer, and the shown results stay unchanged.
     */
    public void searchAddresses(final String query) {
        if (this.addressSearchDownTimer != null) {
            this.addressSearchDownTimer.cancel();
        }
        this.addressSearchDownTimer = null;
        if (query != null && !query.equals("")) {
            this.addressSearchDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long j) {
                    // The timer cancels itself first so the lookup starts only once per timer; the
                    // null check skips it if searchAddresses or onDestroy cleared the field.
                    cancel();
                    if (ChooseLocationHMSFragment.this.addressSearchDownTimer == null) {
                        return;
                    }
                    // Both lists are cleared before the lookup so the adapter receives only this
                    // query's results.
                    ChooseLocationHMSFragment.this.addressList.clear();
                    ChooseLocationHMSFragment.this.addresses.clear();
                    // The geocoder runs through the base class's runner, and its result comes back
                    // in processFinish.
                    ChooseLocationHMSFragment.this.getRunner().executeAsync(new GeocoderTask(ChooseLocationHMSFragment.this.getContext(), query, null, null, 10, new AsyncResponse() {
                        @Override
                        public void processFinish(Object obj) {
                            // The screen may be gone by the time the lookup answers.
                            if (ChooseLocationHMSFragment.this.addressSearchLocationAdapter == null) {
                                return;
                            }
                            // A null result leaves both lists empty; UpdateData still runs, so the
                            // list is shown empty.
                            if (obj != null) {
                                ChooseLocationHMSFragment.this.addressList.addAll((List) obj);
                            }
                            if (ChooseLocationHMSFragment.this.addressList.size() > 0) {
                                for (Address address : ChooseLocationHMSFragment.this.addressList) {
                                    // Display strings are added in the same order as addressList,
                                    // keeping the indices paired for the item click.
                                    ChooseLocationHMSFragment.this.addresses.add(Config.getStringAddress(address));
                                }
                            }
                            ChooseLocationHMSFragment.this.addressSearchLocationAdapter.UpdateData(ChooseLocationHMSFragment.this.addressList, ChooseLocationHMSFragment.this.addresses);
                        }
                    }));
                    // Cleared after the lookup is started, so the next call finds no timer to
                    // cancel.
                    ChooseLocationHMSFragment.this.addressSearchDownTimer = null;
                }
            }.start();
        }
    }

    @Override
    public void setViewRef(View view) {


        this.searchView = (androidx.appcompat.widget.SearchView) view.findViewById(R.id.searchChooseLoc);
        this.okButton = (Button) view.findViewById(R.id.okChooseLoc);
        this.cancelButton = (Button) view.findViewById(R.id.cancelChooseLoc);
        this.recyclerFrame = (FrameLayout) view.findViewById(R.id.recycler_frame);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.addresses_recycler);
        this.mapEdits = (ConstraintLayout) view.findViewById(R.id.mapEdits);
        this.radiusSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
        this.radiusText = (TextView) view.findViewById(R.id.radiusText);
        this.locButton = (ImageButton) view.findViewById(R.id.locButtonChooseLoc);
        this.frameLayoutSearchView = (FrameLayout) view.findViewById(R.id.frameLayoutSearchView1);
        this.searchCloseBtn = (AppCompatImageButton) view.findViewById(R.id.searchCloseBtn);
        this.buttonFrame = (ConstraintLayout) view.findViewById(R.id.buttonFrame);

        // The callback is enabled from the start and is tied to this fragment's lifecycle, so the
        // back button acts like cancel while the fragment is shown.
        OnBackPressedCallback callBack = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ChooseLocationHMSFragment.this.cancelButton.callOnClick();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callBack);
    }

    /**
     * True shows the map and its controls and hides the search close button; false hides the map
     * and controls so the result list can take the screen. The search box margins are the same in
     * both cases.
     */
    public void showMap(boolean z) {
        if (z) {
            this.mMapView.setVisibility(0);
            this.mapEdits.setVisibility(0);
            this.searchCloseBtn.setVisibility(8);
            this.searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
            this.frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            Config.setMapMargins(this.frameLayoutSearchView, 5, 5, 5, 0);
            return;
        }
        this.mMapView.setVisibility(8);
        this.mapEdits.setVisibility(8);
        this.searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border));
        this.frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
        Config.setMapMargins(this.frameLayoutSearchView, 5, 5, 5, 0);
    }

    public void showRecycler(final boolean z) {
        // Posted through the activity's runOnUiThread, which runs it at once when already on the
        // UI thread.
        MainActivity.Current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (z) {
                    ChooseLocationHMSFragment.this.recyclerFrame.setVisibility(0);
                    ChooseLocationHMSFragment.this.frameLayoutSearchView.setBackground(ChooseLocationHMSFragment.this.getContext().getResources().getDrawable(android.R.color.transparent));
                    return;
                }
                ChooseLocationHMSFragment.this.recyclerFrame.setVisibility(8);
                ChooseLocationHMSFragment.this.frameLayoutSearchView.setBackground(ChooseLocationHMSFragment.this.getContext().getResources().getDrawable(R.drawable.search));
            }
        });
    }

    /**
     * Maps 0 to 14 to the matching cp drawable; any other value gives cp_0, for example 7 gives
     * cp_7 and 20 gives cp_0.
     */
    private int getPointIcon(int i) {
        int i2 = R.drawable.cp_0;
        if (i == 0) {
            i2 = R.drawable.cp_0;
        }
        if (i == 1) {
            i2 = R.drawable.cp_1;
        }
        if (i == 2) {
            i2 = R.drawable.cp_2;
        }
        if (i == 3) {
            i2 = R.drawable.cp_3;
        }
        if (i == 4) {
            i2 = R.drawable.cp_4;
        }
        if (i == 5) {
            i2 = R.drawable.cp_5;
        }
        if (i == 6) {
            i2 = R.drawable.cp_6;
        }
        if (i == 7) {
            i2 = R.drawable.cp_7;
        }
        if (i == 8) {
            i2 = R.drawable.cp_8;
        }
        if (i == 9) {
            i2 = R.drawable.cp_9;
        }
        if (i == 10) {
            i2 = R.drawable.cp_10;
        }
        if (i == 11) {
            i2 = R.drawable.cp_11;
        }
        if (i == 12) {
            i2 = R.drawable.cp_12;
        }
        if (i == 13) {
            i2 = R.drawable.cp_13;
        }
        if (i == 14) {
            return R.drawable.cp_14;
        }
        return i2;
    }
}
