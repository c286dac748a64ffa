/*
 * Lets the user pick a point and a radius on a Google map, then returns both through static Config
 * fields for an add-point or an update-point flow. onCreateView inflates the layout and starts the
 * MapView; onViewCreated binds the views and wires the listeners; onMapReady later places the
 * camera, a draggable marker and a radius circle. The fragment tag "ChooseLocationUpdate" decides
 * whether the pointUpdate* or the pointAdd* Config fields are read and written. Typing in the
 * search box is debounced twice, geocoded in the background and shown as a list; picking a row
 * moves the camera, marker and circle there. OK writes the marker position and radius back,
 * notifies the waiting fragment through its static instance and pops the back stack.
 */
package com.sysabex.fragment.menu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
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

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.activity.ShareTripActivity;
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
 * The LocationListener callbacks below are empty, and the location calls in this class pass
 * MainActivity.Current as the listener rather than this fragment.
 */
public class ChooseLocationFragment extends BaseOtherFragment implements LocationListener, SearchView.OnCloseListener, OnMapReadyCallback {
    /**
     * Set by newInstance and cleared in onDestroy, so other code reaches the live fragment through
     * it only while it exists.
     */
    public static ChooseLocationFragment instance;
    private RecyclerView recyclerView;
    public androidx.appcompat.widget.SearchView searchView;
    private FrameLayout recyclerFrame, frameLayoutSearchView;
    private CountDownTimer countDownTimer;
    private CountDownTimer addressSearchDownTimer = null;
    private AddressSearchLocationAdapter addressSearchLocationAdapter;
    /**
     * Parallel to addressList: entry i is the display string of addressList entry i, filled
     * together in the geocoder callback of searchAddresses.
     */
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();
    /**
     * Set when a result row is tapped; focusAdrress does nothing while it is null.
     */
    public Address selectedAddress;
    public String selectedAddressStr;
    public Location location;
    private AppCompatImageButton searchCloseBtn;
    private ImageButton locButton;
    private Marker locMarker;
    public GoogleMap googleMap;
    private MapView mMapView;
    private LocationManager locationManager;
    private LocationListener locationListener = this;
    private String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private Button okButton, cancelButton;
    private CameraPosition cameraPositionAddress;
    private MarkerOptions markerOptionsAddress;
    private ConstraintLayout mapEdits,buttonFrame;
    private SeekBar radiusSeekBar;
    /**
     * Radius in meters kept as a decimal string; several places parse it with Integer.parseInt, so
     * it must stay numeric.
     */
    public String radius;
    private TextView radiusText;
    private Circle circle;
    private CircleOptions circleOptions;
    /**
     * Initial camera target and marker position, worked out in onMapReady.
     */
    public LatLng position;
    /**
     * Starts true so the first programmatic setProgress is applied. After each change it becomes
     * getRightGeoBool(), so for users without that right every later move snaps back to the stored
     * radius.
     */
    private Boolean changeSeekBarVal = true;
    /**
     * These three flags are refreshed by getCurrentLatLong on each call.
     */
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;
    /**
     * Minimum distance and time between updates passed to requestLocationUpdates: 10 meters, and
     * 1000 * 60 * 1 = 60,000 ms.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    /**
     * Coordinates of the last fix read in getCurrentLatLong; both stay 0.0 until a fix is read,
     * and they drive the location button highlight.
     */
    double latitudeF, longitudeF;

    public ChooseLocationFragment() {
        // layoutId is inherited from the base fragment and inflated in onCreateView.
        layoutId = R.layout.fragment_choose_loc;
    }

    public static ChooseLocationFragment newInstance() {
        Bundle args = new Bundle();
        // Each call replaces the static instance with the new fragment.
        instance = new ChooseLocationFragment();
        instance.setArguments(args);
        return instance;
    }

    private void setCancelOnClickListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentLatLong sets this flag to true; cancelling resets it before leaving.
                Config.myLocation = false;
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setOkListener(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag() must be non-null here, or equals throws a NullPointerException, so the
                // fragment has to be added with a tag.
                if(getTag().equals("ChooseLocationUpdate")){
                    Config.pointUpdateRadius = radius;
                    // locMarker exists only after onMapReady has run; its current position,
                    // including any drag, becomes the chosen point.
                    Config.pointUpdatePosition = new LatLng(locMarker.getPosition().latitude,locMarker.getPosition().longitude);
                    // The waiting fragment is notified only if its static instance is still alive;
                    // the values are already in Config either way.
                    if(UpdatePointFragment.instance != null){
                        UpdatePointFragment.instance.updateLoc();
                    }
                    getFragmentManager().popBackStack();
                }else{
                    Config.pointAddRadius = radius;
                    Config.pointAddPosition = new LatLng(locMarker.getPosition().latitude,locMarker.getPosition().longitude);
                    if(AddPointFragment.instance != null){
                        AddPointFragment.instance.addLoc();
                    }
                    getFragmentManager().popBackStack();
                }

            }
        });
    }

    /**
     * Called twice, from handler and at the end of onMapReady; the second call registers a new
     * listener and re-applies the saved radius now that the circle exists.
     */
    private void setRadiusSeekBar() {
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A programmatic setProgress also lands here, so the flag has to let the first
                // value through.
                if( changeSeekBarVal ){
                    radius = String.valueOf(progress);
                    radiusText.setText(progress+"m");
                    // circleOptions is set only in onMapReady, so before the map is ready a change
                    // updates the text and radius but not the circle.
                    if( circleOptions != null ){
                        circle.setRadius(Integer.parseInt(radius));
                    }
                }else if( Config.isNotNull(radius)){
                    // Setting the same progress again fires no further change, so this revert does
                    // not loop.
                    radiusSeekBar.setProgress(Integer.parseInt(radius));
                }
                changeSeekBarVal = Config.getUser().getRightGeoBool();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Example: in the add flow with nothing saved, the bar goes to 500, the text reads 500m
        // and radius becomes "500".
        if( getTag().equals("ChooseLocationUpdate") ){
            if( Config.pointUpdateRadius != null ){
                radiusSeekBar.setProgress(Integer.parseInt(Config.pointUpdateRadius));
                radius = Config.pointUpdateRadius;
            }
        }else{
            if( Config.pointAddRadius != null ){
                radiusSeekBar.setProgress(Integer.parseInt(Config.pointAddRadius));
                radius = Config.pointAddRadius;
            }else{
                radiusSeekBar.setProgress(500);
                radius= "500";
            }
        }
    }

    private void setSearch() {
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false for submit only clears the text; the change listener still sees
                // the empty query, and searchAddresses returns early for it.
                searchView.setQuery("", false);
                searchView.clearFocus();
                showMap(true);
                showRecycler(false);
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchView.getQuery() != null || !searchView.getQuery().equals("")) {
                        searchCloseBtn.setVisibility(View.VISIBLE);
                        showMap(false);
                        showRecycler(true);
                    } else {
                        showMap(true);
                        showRecycler(false);
                    }
                } else {
                    showMap(true);
                    showRecycler(false);
                }

            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing the selection means focusAdrress returns early until a result row is
                // tapped.
                selectedAddress = null;
                searchAddresses(query);
                if ((addressList.size() == 0)) {
                    // Returning false lets the SearchView run its default submit handling when
                    // there are no results.
                    return false;
                }else{
                    focusAdrress();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Dropping the pending timer means only the last keystroke's timer fires. Example:
                // typing abc quickly leaves one timer for "abc"; one second later it logs and
                // calls searchAddresses("abc"), which waits two more seconds, so geocoding starts
                // about three seconds after the last key.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Wait a second after the last keystroke before searching
                countDownTimer = new CountDownTimer(1000, 1000) {

                    @Override
                    public void onFinish() {

                        // A null field means this timer was replaced or already finished, so
                        // nothing is logged or searched.
                        if(countDownTimer == null ){
                            return;
                        }

                        // Log the search event
                        HashMap<String, Object> logParams = new HashMap<>();
                        logParams.put(Parameter.user_id, Config.getUser().getCustomerId());
                        logParams.put(Parameter.user_type, Config.getUser().getUserPosition().toLowerCase());
                        logParams.put(Parameter.screen_id, ChooseLocationFragment.this.getClass().getName());
                        // Only case-sensitive matches are removed, so
                        // com.sysabex.fragment.menu.ChooseLocationFragment becomes
                        // com.sysabex.fragment.menu.ChooseLocation.
                        logParams.put(Parameter.screen_name, ChooseLocationFragment.this.getClass().getName().replace("Activity","").replace("Fragment",""));
                        logParams.put(Parameter.screen_class, ChooseLocationFragment.this.getClass().getName());
                        logParams.put(Parameter.search_term, newText);
                        Analytics.getInstance(new Analytics(getContext())).logEvent(Name.search, logParams);

                        searchAddresses(newText);
                        cancel();
                        // Nulling marks that no debounce is pending, so the next keystroke has
                        // nothing to cancel.
                        countDownTimer = null;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();

                return true;
            }
        });
        // Closing the search view restores the map and hides the result list through onClose.
        searchView.setOnCloseListener(this::onClose);

    }

    /**
     * Needs onMapReady to have run, since it uses googleMap, locMarker and circle. It centers the
     * camera at zoom 14 on the chosen address, moves the marker and circle there and writes the
     * address text into the search box without submitting it.
     */
    public void focusAdrress() {
        if( selectedAddress == null ){
            return;
        }
        LatLng latLng = new LatLng(selectedAddress.getLatitude(),selectedAddress.getLongitude());
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(14.0f);
        cameraPositionAddress = builder.build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));
        locMarker.setPosition(latLng);
        // Raise the marker's z-index by one
        locMarker.setZIndex(locMarker.getZIndex() + 1.0f);
        circle.setCenter(latLng);

        searchView.setQuery(selectedAddressStr, false);
        searchView.clearFocus();
    }

    /**
     * Prefers the network provider and falls back to GPS only when network is off or lacks
     * permission. The listener must be an activity because of the cast below; a failed cast, like
     * any other exception, is caught and logged. The context is used only for the toast. The
     * result is the location field, which is overwritten only on the provider branches taken, so
     * with no provider enabled it returns whatever an earlier call stored.
     */
    public Location getCurrentLatLong( Context context , LocationListener listener  ) {

        // Marks that the device location is in use; the cancel button resets this.
        Config.myLocation = true;
        try {

            locationManager = (LocationManager) ((AppCompatActivity) listener).getSystemService(Context.LOCATION_SERVICE);

            if( locationManager != null ){

                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    Toast.makeText(context, "No provider is enabled", Toast.LENGTH_SHORT).show();
                } else {
                    this.canGetLocation = true;

                    if( isNetworkEnabled ) {

                        // Without any location permission the GPS provider is tried instead
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                SecurityUtils.checkCoarseLocationPermission(getActivity()) != PackageManager.PERMISSION_GRANTED ) {

                            isNetworkEnabled = false;

                        }

                        if ( isNetworkEnabled ) {

                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,   MIN_TIME_BW_UPDATES,  MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);

                            // May store null when the provider has no cached fix; the coordinates
                            // below then keep their earlier values.
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if( location != null ){

                                latitudeF = location.getLatitude();
                                longitudeF = location.getLongitude();

                            }

                        }

                    }

                    // GPS is requested only when network is unusable and no fix is stored yet, so
                    // a fix left from an earlier call blocks this branch.
                    if (isGPSEnabled && !isNetworkEnabled) {

                        if( location == null ){

                            if (locationManager != null) {

                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,   MIN_TIME_BW_UPDATES,  MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                                if (location != null) {

                                    latitudeF = location.getLatitude();
                                    longitudeF = location.getLongitude();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

            // Exceptions such as a SecurityException from requestLocationUpdates or the cast above
            // are logged, and the method still returns the current field.
            FSLog.setLog(ex.getMessage());
        }

        return location;
    }

    /**
     * Second debounce stage: each call cancels the pending geocode and starts a two-second timer.
     * A null or empty query only cancels, which is how closing or clearing the search stops a
     * pending lookup.
     */
    public void searchAddresses(String query) {
        if (addressSearchDownTimer != null) {
            addressSearchDownTimer.cancel();
        }
        addressSearchDownTimer = null;
        
        if( query == null || query.equals("")){
            return;
        }

        addressSearchDownTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                cancel();
                // A null field means a newer call replaced this timer, so this stale run stops.
                if( addressSearchDownTimer == null ){
                    return;
                }
                // Both lists are cleared before the lookup starts, while the adapter keeps showing
                // the old rows until UpdateData runs.
                addressList.clear();
                addresses.clear();
                getRunner().executeAsync(new GeocoderTask(getContext(), query,  null, null, 10, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {

                        // The adapter is nulled in onDestroy, so a result arriving after the
                        // fragment is gone is dropped.
                        if( addressSearchLocationAdapter == null ){
                            return;
                        }
                        if (output != null)
                            addressList.addAll((List<Address>) output);
                        if (addressList.size() > 0) {
                            for (Address address : addressList) {
                                addresses.add(Config.getStringAddress(address));
                            }
                        }

                        // Both lists go to the adapter in the same order, which the row click in
                        // handler relies on to pair each address with its text.
                        addressSearchLocationAdapter.UpdateData(addressList, addresses);
                    }
                }));


                addressSearchDownTimer = null;
            }
        }.start();
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry on with its default close handling after the
        // map is shown again.
        showMap(true);
        showRecycler(false);
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(layoutId, container, false);
        mMapView = view.findViewById(R.id.mapViewChooseLoc);
        // The MapView needs its lifecycle forwarded; resuming right away lets it render, and
        // getMapAsync calls onMapReady once the map is loaded.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        mMapView.getMapAsync(this);

        super.onViewCreated(view, savedInstanceState);
        try {
            // A failure to initialize maps is only logged; the view is still returned.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The MapView is destroyed before its reference is nulled below.
        mMapView.onDestroy();

        addresses = new ArrayList<>();
        addressList = new ArrayList<>();
        googleMap = null;
        searchView = null;
        location = null;
        locMarker = null;
        mMapView = null;
        locationManager = null;
        locationListener = null;
        cameraPositionAddress = null;
        markerOptionsAddress = null;
        perms = null;
        okButton = null;
        cancelButton = null;
        recyclerView = null;
        recyclerFrame = null;
        selectedAddress = null;
        selectedAddressStr = null;
        mapEdits = null;
        addressSearchLocationAdapter = null;
        radiusSeekBar = null;
        radius = null;
        radiusText = null;
        circle = null;
        circleOptions = null;
        position = null;
        locButton = null;
        frameLayoutSearchView = null;
        searchCloseBtn = null;
        // Clearing the static instance stops other code from reaching this destroyed fragment
        // through it.
        instance = null;

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Forwarded so the MapView can release memory as its lifecycle requires.
        mMapView.onLowMemory();
    }

    @Override
    public void onLocationChanged(Location location) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    /**
     * Also re-run by requestLocationPermission. Steps in order: location layer and current fix,
     * initial position, radius, camera, marker, circle, map listeners, then the seek bar, because
     * the circle must exist before setRadiusSeekBar can resize it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        Config.setMapType(googleMap);

        boolean locationPermitted = true;

        // Location counts as denied only when both fine and coarse permission are missing.
        if( ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ){
            locationPermitted = false;
        }

        googleMap.getUiSettings().setZoomControlsEnabled(false);

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Users without the geo right cannot pan or zoom the map.
        googleMap.getUiSettings().setAllGesturesEnabled( Config.getUser().getRightGeoBool() );


        if(locationPermitted ){

            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChange(Location location) {

                    if (location == null) {

                        return;
                    }

                    // Every reported fix updates the shared Config.myPosition.
                    Config.myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }
            });
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Fills latitudeF and longitudeF, which the camera listener below compares with the
            // visible region.
            location = getCurrentLatLong(getContext(),  MainActivity.Current);

            this.googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {

                    // Highlight the location button while the own location is visible and zoomed in
                    if( ChooseLocationFragment.this.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && ChooseLocationFragment.this.googleMap.getCameraPosition().zoom >= 12){
                        locButton.setSelected(true);

                    }else{
                        locButton.setSelected(false);
                    }
                }
            });

        }else{

            // Without permission the activity is asked to request it; requestLocationPermission
            // can later rebuild the map.
            if( ! MainActivity.Current.check_location_permission() )
                MainActivity.Current.askPermissions();
        }

        if( getTag().equals("ChooseLocationUpdate") ){

            // In the update flow both values come straight from Config and may be null; the checks
            // below handle that.
            position = Config.pointUpdatePosition;
            radius = Config.pointUpdateRadius;

        }else{

            // Add flow: saved add position first, then the current fix, then
            // Config.turkeyPosition.
            if( Config.pointAddPosition != null ){

                position = Config.pointAddPosition;
            }else{

                location = getCurrentLatLong(getContext(),  MainActivity.Current);

                if( location != null){

                    position = new LatLng(location.getLatitude(),location.getLongitude());
                }else{

                    position = Config.turkeyPosition;
                }
            }
        }

        // A null position or exactly (0.0, 0.0) is treated as unset; for example, an update with
        // no saved position falls back to the current fix or Config.turkeyPosition.
        if( position == null || (position.latitude ==0.0 && position.longitude == 0.0)){

            location = getCurrentLatLong(getContext(),  MainActivity.Current);

            if( location != null ){

                position = new LatLng(location.getLatitude(),location.getLongitude());
            }else{

                position = Config.turkeyPosition;
            }
        }

        // The update flow keeps the update radius read above; otherwise the radius comes from the
        // add-point config, or 500 when none is saved.
        if( getTag().equals("ChooseLocationUpdate") && radius != null ){
        }else if( Config.pointAddRadius != null ){
            radius = Config.pointAddRadius;
        }else{
            radius = "500";
        }

        if( position == null ){
            // Last fallback in case the branches above left the position null.
            position = Config.turkeyPosition;
        }

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(position);
        builder.zoom(15.0f);
        CameraPosition cameraPosition = builder.build();
        // The camera is moved without animation before the highlight test, so the projection
        // already shows the new view.
        this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        if( this.googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && this.googleMap.getCameraPosition().zoom >= 12){
            locButton.setSelected(true);
        }else{
            locButton.setSelected(false);
        }

        MarkerOptions markerOpt = new MarkerOptions();
        markerOpt.position(position);
        // bitmapDescriptorFromVector comes from the base fragment and turns the point drawable
        // into the marker icon.
        markerOpt.icon(bitmapDescriptorFromVector(R.drawable.point));

        markerOptionsAddress = markerOpt;
        markerOpt.draggable(true);
        locMarker = this.googleMap.addMarker(markerOpt);
        // The options allow dragging, and this line then limits it to users with the geo right.
        locMarker.setDraggable(Config.getUser().getRightGeoBool());

        circleOptions = new CircleOptions();

        // The circle is centered on the camera target, which is position; for example, radius
        // "500" gives a 500 m circle.
        Preconditions.checkNotNull(cameraPosition.target, "center must not be null.");
        circleOptions.center(cameraPosition.target);
        circleOptions.radius(Integer.parseInt(radius));
        circleOptions.strokeColor(getResources().getColor(R.color.blue));
        circleOptions.strokeWidth(10.0f);
        circleOptions.fillColor(getResources().getColor(R.color.blue_cirle));
        circle = this.googleMap.addCircle(circleOptions);

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Bring the tapped marker to the front.
                marker.setZIndex(marker.getZIndex() + 1.0f);

                // Returning false keeps the map's default marker click handling.
                return false;
            }

        });

        this.googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {
                LatLng center = marker.getPosition();
                Preconditions.checkNotNull(center, "center must not be null.");
                // While dragging, the circle follows the marker and the camera pans to keep it in
                // view.
                circle.setCenter(center);
                ChooseLocationFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                ChooseLocationFragment.this.googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            }
        });

        // By now circleOptions is set, so from here on seek bar changes resize the circle.
        setRadiusSeekBar();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwarded as MapView requires; onResume below does the same.
        mMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // View references must be bound before handler, which uses them.
        setViewRef(view);

        handler();
    }


    @Override
    public void handler() {
        // Users without the geo right see no OK/cancel frame, search box or location button.
        buttonFrame.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        frameLayoutSearchView.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        locButton.setVisibility(Config.getUser().getRightGeoBool() ? View.VISIBLE : View.GONE);
        mMapView.setEnabled(Config.getUser().getRightGeoBool());
        setSearch();
        setCancelOnClickListener();
        setOkListener();
        addressSearchLocationAdapter = new AddressSearchLocationAdapter();
        recyclerView.setHasFixedSize(true);
        // The value 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(addressSearchLocationAdapter);

        // Runs before the map is ready, so only the text and stored radius are set here, not the
        // circle.
        setRadiusSeekBar();
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The same index is used in both adapter lists, matching the order set in
                // searchAddresses.
                selectedAddress = addressSearchLocationAdapter.myDataset.get(position);
                selectedAddressStr = addressSearchLocationAdapter.myDataset2.get(position);
                showMap(true);
                showRecycler(false);
                focusAdrress();
            }
        });
        locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current fix again; with none, the tap does nothing, otherwise the
                // camera animates to zoom 15 there.
                location = getCurrentLatLong( getContext() , MainActivity.Current);
                if ( location == null ) {

                    return;
                }

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                builder.zoom(15.0f);
                CameraPosition cameraPosition = builder.build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
    }


    @Override
    public void setViewRef(View v) {
        searchView = (androidx.appcompat.widget.SearchView) v.findViewById(R.id.searchChooseLoc);
        okButton = (Button) v.findViewById(R.id.okChooseLoc);
        cancelButton = (Button) v.findViewById(R.id.cancelChooseLoc);
        recyclerFrame = (FrameLayout) v.findViewById(R.id.recycler_frame);
        recyclerView = (RecyclerView) v.findViewById(R.id.addresses_recycler);
        mapEdits = (ConstraintLayout) v.findViewById(R.id.mapEdits);
        radiusSeekBar = (SeekBar) v.findViewById(R.id.seekBar);
        radiusText = (TextView) v.findViewById(R.id.radiusText);
        locButton = (ImageButton) v.findViewById(R.id.locButtonChooseLoc);
        frameLayoutSearchView = (FrameLayout) v.findViewById(R.id.frameLayoutSearchView1);
        searchCloseBtn = (AppCompatImageButton) v.findViewById(R.id.searchCloseBtn);
        buttonFrame = v.findViewById(R.id.buttonFrame);

        // Back press acts like the cancel button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back acts like cancel: it resets Config.myLocation and pops the back stack.
                cancelButton.callOnClick();
            }
        };
        // Tied to this fragment's lifecycle, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    public void showMap(boolean show) {
        // Switches the map and its edit controls, and swaps the search box backgrounds between map
        // mode and list mode; the margins are the same in both modes.
        if (show) {
            mMapView.setVisibility(View.VISIBLE);
            mapEdits.setVisibility(View.VISIBLE);
            searchCloseBtn.setVisibility(View.GONE);
            searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            ShareTripActivity.setMargins(frameLayoutSearchView, 5, 5, 5, 0);
        } else {
            mMapView.setVisibility(View.GONE);
            mapEdits.setVisibility(View.GONE);
            searchView.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
            ShareTripActivity.setMargins(frameLayoutSearchView, 5, 5, 5, 0);
        }
    }

    public void showRecycler(final boolean show) {

        // Posted through the activity so it runs on the UI thread; the activity must still be
        // attached.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (show) {
                    recyclerFrame.setVisibility(View.VISIBLE);
                    frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
                } else {
                    recyclerFrame.setVisibility(View.GONE);
                    frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
                }
            }
        });

    }

    /**
     * This re-runs the whole map setup, replacing the marker and circle on the same map.
     */
    public void requestLocationPermission() {
        // Needs onMapReady to have run once, since the stored googleMap is passed back into it.
        if( locMarker != null ){
            locMarker.remove();
        }
        if( circle != null ){
            circle.remove();
        }
        onMapReady(googleMap);
    }



}
