/*
 * Shows a Huawei map screen. It creates the MapView, wires the zoom, traffic, bottom-sheet and
 * search-panel controls, reads the device location through the platform LocationManager, and
 * animates a colored ripple around the active mobile. created() must run first so the MapView
 * exists, and handler() then attaches every listener to views that are already bound. The
 * listeners and the ripple animator share state through static fields such as instance and
 * pointIcons, and through Config values such as is_traffic_switch and activeMobile, which they
 * read on every event. Static call and get helpers let other classes reach private members by
 * passing the fragment in.
 */
package com.sysabex.fragment.map;

import android.animation.FloatEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.a_2;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.dialog.HiddenMapButtonsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own marker-click, connection, map-ready and search-query callback, so all those
 * events arrive at this instance.
 */
public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener,
        HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {
    /**
     * Starts null; the show-more dialog is handed whatever this holds at the moment of the click,
     * so it must point at the live fragment by then.
     */
    public static HMSMapFragment instance = null;
    private Unregistrar keyboardVisibilityUnregistar;
    private MapView mMapView;
    private HuaweiApiClient googleApiClient;
    /**
     * Read by activateHamburgerButton: while true, the map sheet's full height counts against the
     * free space instead of a peek height.
     */
    public boolean mapBottomSheetOpen = false;
    /**
     * When true and the map sheet is not open, activateHamburgerButton takes the mobile sheet's
     * full height as the space it covers.
     */
    private boolean mobileBottomSheetExpended = false;
    /**
     * Set to false only while setTrafficSwitchListener pushes the stored value into the switch,
     * and set back to true right after.
     */
    private Boolean runAnalytics;
    private MapIconsTask mapIconsTask = null;

    private FetchSingleMobileTask fetchSingleMobileTask;

    private LinearLayout lytShowMore;
    private ImageButton btnShowMore;
    private LinearLayout lytBottomButtons;
    private RelativeLayout LinearL;

    //Transit
    private FrameLayout transit;
    private TextView transitText;

    //Satellite
    private FrameLayout satellite;
    private TextView satelliteText;

    //Location
    public ImageButton locationButton;

    //Traffic
    private Switch trafficSwitch;

    //Mobile Tag
    private Switch mobileTagSwitch;

    //Mobile Bottom
    public AppBarLayout mobileBottomSheet;

    private AppBarLayout bottomSheetMap;

    private boolean refresh;
    public FrameLayout zoomOutButton, zoomInButton;
    public ImageButton focusButton;

    /**
     * Coordinates copied from the last fix found in getCurrentLatLong; they stay unchanged when no
     * fix is found.
     */
    private double latitudeF, longitudeF;
    private LocationManager locationManager;
    /**
     * Never reset between calls, so a fix from an earlier call is returned again and also keeps
     * the GPS branch from running.
     */
    private Location location;
    /**
     * Provider flags, refreshed by getCurrentLatLong and by changeGPSEnabled.
     */
    private boolean isGPSEnabled, isNetworkEnabled;

    // Mobile Search
    private SearchView mapSearch;
    private ImageButton filterMobilesBtn;
    private NestedScrollView lasts, relateds;
    private FrameLayout addressesFrame, mobilesFrame, pointsFrame;
    private MobileSearchAdapter mobileSearchAdapter;
    private CountDownTimer msgTimer;
    private LatLng newPosition;
    private CountDownTimer refreshTimer;

    private ValueAnimator valueAnimator2;
    /**
     * These must carry the property names "radius" and "transparency", because the ripple update
     * listener looks the values up by those names.
     */
    private PropertyValuesHolder radiusHolder, transparencyHolder;

    private Marker pointMarker;
    private List<Marker> pointMarkersList;
    private PointSearchAdapter pointSearchAdapter;

    // point icons
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

    /**
     * Opens the dialog that holds the buttons activateHamburgerButton hides when space runs short.
     */
    private void setShowMoreButtonClick() {
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HiddenMapButtonsDialog(getContext(), R.style.HiddenDialogTheme, null, instance).init();
            }
        });
    }

    private void setTrafficSwitchListener() {
        trafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the stored flag already matches the new state, nothing needs saving, so the
                // listener stops here; the initial sync below with an unchanged value ends at this
                // point.
                if (Config.is_traffic_switch == isChecked) {
                    return;
                }

                Config.is_traffic_switch = isChecked;
                // Loads the cache first, so setCache writes the other stored settings back
                // unchanged along with the new traffic flag.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setTrafficIsEnabled(isChecked);
                cache.setCache();

                // Before the map is ready, only the Config flag and the cached preference change.
                if (getGoogleMap(HMSMapFragment.this) != null) {
                    if (isChecked)
                        getGoogleMap(HMSMapFragment.this).setTrafficEnabled(true);
                    else
                        getGoogleMap(HMSMapFragment.this).setTrafficEnabled(false);
                }

                sendAnalytics(HMSMapFragment.this);
            }
        });
        // Pushes the stored value into the switch; if it differs from the current state, the
        // listener above runs with runAnalytics false for that call.
        runAnalytics = false;
        trafficSwitch.setChecked(Config.is_traffic_switch);
        runAnalytics = true;
    }

    private void setTransitSelected() {
        // Default highlight: transit gets the border4 background and light text, satellite gets
        // border3 and blue text.
        transit.setBackground(getResources().getDrawable(R.drawable.border4));
        satellite.setBackground(getResources().getDrawable(R.drawable.border3));
        transitText.setTextColor(getResources().getColor(R.color.light));
        satelliteText.setTextColor(getResources().getColor(R.color.blue));
    }

    private void setZoomButtonListener() {
        // The parameter map is built once and captured by both click listeners.
        HashMap<Parameter, String> parameters = new HashMap<>();
        Analytics analytics = new Analytics(MainActivity.Current);
        String value = getClass().getName();
        // replace is case-sensitive and replaces every match: a class name ending in
        // HMSMapFragment ends in HMSMap afterwards, while a lowercase "fragment" in the package is
        // left alone.
        value = value.replace("Activity", "");
        value = value.replace("Fragment", "");
        parameters.put(Parameter.screen_name, value);

        value = getClass().getName();
        parameters.put(Parameter.screen_class, value);

        value = getClass().getName();
        parameters.put(Parameter.screen_id, value);
        x1.q(Parameter.user_id, parameters);
        x1.x(Parameter.user_type, parameters);

        analytics.setEvent(Name.button_click);
        analytics.setParameter(parameters);

        // Each click writes button_name into the map passed to setParameter and then zooms one
        // step; clicks before the map is ready do nothing.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (getGoogleMap(HMSMapFragment.this) == null) { return; }
                parameters.put(Parameter.button_name, "map_zoom_in");

                getGoogleMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getGoogleMap(HMSMapFragment.this) == null) { return; }
                parameters.put(Parameter.button_name, "map_zoom_out");

                getGoogleMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
        // Runs once, when the listeners are attached, before any button_name has been written.
        analytics.logEvent();
    }

    private void showFilterMobilesButton(boolean show) {
        filterMobilesBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the panel also reloads the recent addresses, mobiles and points every time; hiding
     * it only changes visibility.
     */
    private void showLasts(Boolean show) {
        if (show) {
            lasts.setVisibility(View.VISIBLE);
            getLastAddresses();
            getLastMobiles();
            getLastPoints();
        } else {
            lasts.setVisibility(View.GONE);
        }
    }

    private void showRecyclerViewAddress(boolean show) {
        addressesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRecyclerViewMobile(boolean show) {
        mobilesFrame.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRecyclerViewPoint(boolean show) {
        pointsFrame.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRelateds(Boolean show) {
        relateds.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showRipples(LatLng point) {
        // Builds the overlay first; the animator's update listener then redraws it on every frame.
        createDrawable(point);
        valueAnimator2 = new ValueAnimator();
        // Loops without end in 2 s cycles, restarting from the start value each time, unless the
        // listener pauses it.
        valueAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator2.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator2.setValues(radiusHolder, transparencyHolder);
        valueAnimator2.setDuration(2000);
        valueAnimator2.setEvaluator(new FloatEvaluator());
        valueAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Frames that arrive with no active mobile, or after the fragment has lost its
                // context, are skipped.
                if (Config.activeMobile == null || getContext() == null || getContext().getResources() == null) { return; }
                // recreate the ripple overlay if it has been cleared
                if (getGradientDrawable(HMSMapFragment.this) == null || getBitmap(HMSMapFragment.this) == null || getCircle(HMSMapFragment.this) == null)
                    createDrawableAt(HMSMapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

                // Values are read from the holders by name; the cast to float fails if a holder
                // carries another type.
                float radius = (float) valueAnimator.getAnimatedValue("radius");
                float transparency = (float) valueAnimator.getAnimatedValue("transparency");
                if (!valueAnimator.isRunning()) {
                    getCircle(HMSMapFragment.this).setPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                }
                // The animated value is a radius, so the circle is given the diameter: a radius of
                // 40 becomes 80.
                getCircle(HMSMapFragment.this).setDimensions(radius * 2);
                getCircle(HMSMapFragment.this).setTransparency(transparency);

                // mutate keeps the color change on this drawable, so it does not spread to other
                // drawables that share its constant state.
                getGradientDrawable(HMSMapFragment.this).mutate();

                // Status 41 paints the ripple green, 42 paints it yellow, and any other status
                // paints it transparent.
                getGradientDrawable(HMSMapFragment.this).setColor(
                        Config.activeMobile.getMobileStatus() == 41 ? getContext().getResources().getColor(R.color.ripple_green) :
                                Config.activeMobile.getMobileStatus() == 42 ? getContext().getResources().getColor(R.color.ripple_yellow) :
                                        getContext().getResources().getColor(android.R.color.transparent));
                getGradientDrawable(HMSMapFragment.this).invalidateSelf();

                // On every frame a new ARGB_8888 bitmap is made at the drawable's intrinsic size;
                // the drawable is drawn into it and the result becomes the circle image.
                setBitmap(HMSMapFragment.this, Bitmap.createBitmap(getGradientDrawable(HMSMapFragment.this).getIntrinsicWidth(), getGradientDrawable(HMSMapFragment.this).getIntrinsicHeight(), Bitmap.Config.ARGB_8888));
                Canvas canvas = new Canvas(getBitmap(HMSMapFragment.this));

                getGradientDrawable(HMSMapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                getGradientDrawable(HMSMapFragment.this).draw(canvas);

                getCircle(HMSMapFragment.this).setImage(BitmapDescriptorFactory.fromBitmap(getBitmap(HMSMapFragment.this)));
                // For status 41 or 42, a stopped or paused animator is started again and the
                // ripple is made visible.
                if (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42) {
                    if (getValueAnimator2(HMSMapFragment.this) != null && !getValueAnimator2(HMSMapFragment.this).isRunning())
                        getValueAnimator2(HMSMapFragment.this).start();
                    getCircle(HMSMapFragment.this).setVisible(true);
                    getGradientDrawable(HMSMapFragment.this).setVisible(true, true);
                }

                // For status 43 or 44, the animator is paused and both the circle and the drawable
                // are hidden; other statuses keep their visibility but draw with a transparent
                // color.
                if (Config.activeMobile.getMobileStatus() == 43 || Config.activeMobile.getMobileStatus() == 44) {
                    getValueAnimator2(HMSMapFragment.this).pause();
                    getCircle(HMSMapFragment.this).setVisible(false);
                    getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                }
            }
        });
        valueAnimator2.start();
    }

    /**
     * These static helpers take the fragment, or a marker, and hand back private fields or call
     * private methods for classes outside this one.
     */
    public static MobileSearchAdapter getMobileSearchAdapter(HMSMapFragment fragment) {
        return fragment.mobileSearchAdapter;
    }

    public static int callGetNearest(HMSMapFragment fragment, float f) {
        return fragment.getNearest(f);
    }

    public static boolean callMarkerIsMobile(Marker marker, Mobile mobile) {
        return markerIsMobile(marker, mobile);
    }

    public static Switch getMobileTagSwitch(HMSMapFragment fragment) {
        return fragment.mobileTagSwitch;
    }

    public static String callGetTodaysDate(HMSMapFragment fragment) {
        return fragment.getTodaysDate();
    }

    public static void callBoundsIncludeMarker(Marker marker) {
        boundsIncludeMarker(marker);
    }

    public static CountDownTimer getMsgTimer(HMSMapFragment fragment) {
        return fragment.msgTimer;
    }

    public static void callHideKeyboard(HMSMapFragment fragment) {
        fragment.hideKeyboard();
    }

    public static boolean callIsChunkPoint(HMSMapFragment fragment, CustomerPoint point) {
        return fragment.isChunkPoint(point);
    }

    public static LatLng getNewPosition(HMSMapFragment fragment) {
        return fragment.newPosition;
    }

    public static void callIcons(HMSMapFragment fragment) {
        fragment.icons();
    }

    public static boolean callMarkerIsPoint(Marker marker, CustomerPoint point) {
        return markerIsPoint(marker, point);
    }

    public static Marker getPointMarker(HMSMapFragment fragment) {
        return fragment.pointMarker;
    }

    public static void callLoadNextPointChunk(HMSMapFragment fragment, List<List<CustomerPoint>> list) {
        fragment.loadNextPointChunk(list);
    }

    public static boolean callMatchesDeleteTarget(String name) {
        return matchesDeleteTarget(name);
    }

    public static List<Marker> getPointMarkersList(HMSMapFragment fragment) {
        return fragment.pointMarkersList;
    }

    public static void callPointFilter(HMSMapFragment fragment, String pointQuery) {
        fragment.pointFilter(pointQuery);
    }

    public static void callMarkerTapped(Marker marker) {
        markerTapped(marker);
    }

    public static PointSearchAdapter getPointSearchAdapter(HMSMapFragment fragment) {
        return fragment.pointSearchAdapter;
    }

    public static void callRefresh(HMSMapFragment fragment) {
        fragment.refresh();
    }

    /**
     * Returns the controls to their layout with no mobile shown: the location button comes back,
     * the focus button goes, and the bottom button row's margins are set to zero.
     */
    public void hideBottomSheet() {
        mobileBottomSheet.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
        focusButton.setVisibility(View.GONE);
        setMargins(lytBottomButtons, 0, 0, 0, 0);
    }

    /**
     * Does nothing until getCurrentLatLong has stored a LocationManager.
     */
    public void changeGPSEnabled() {
        if (locationManager != null) {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    @Override public void created(Bundle savedInstanceState) {
        // Reads the view stored in BaseFragment.view, so the layout must already be inflated into
        // it.
        mMapView = BaseFragment.view.findViewById(R.id.mapView);

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // Restores map state saved under this key; on first creation the bundle is null.
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }
        // The key has to be set before mMapView.onCreate runs.
        MapsInitializer.setApiKey("YOUR_HMS_MAP_API_KEY");
        mMapView.onCreate(mapViewBundle);
        // onMapReady runs asynchronously once the map loads; until then the zoom and traffic
        // listeners find no map and skip their map calls.
        mMapView.getMapAsync(this::onMapReady);

        // Built with this fragment as the connection callback; it is not connected here.
        googleApiClient = new HuaweiApiClient.Builder(getContext())
                .addConnectionCallbacks(this).build();
    }

    public Location getCurrentLatLong(Context context, LocationListener listener) {
        // Returns null without touching the location service when the fragment has no activity.
        if(getActivity() == null) { return null; }

        try{
            // The listener must also be an AppCompatActivity; any other type throws, the catch
            // logs the error, and the method returns the field's previous value.
            locationManager = (LocationManager)((AppCompatActivity)listener).getSystemService(Context.LOCATION_SERVICE);
            isGPSEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // When both providers read as off, they are read once more before the no-provider
            // toast is shown.
            if (!isGPSEnabled && !isNetworkEnabled) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (!isGPSEnabled && !isNetworkEnabled) {
                    Toast.makeText(context, getContext().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkEnabled) {

                        // From API 23 on, a missing permission triggers a permission request and
                        // the method returns null; it also returns null unless both a_2.c and
                        // a_2.b return 0 for the activity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!MainActivity.Current.check_location_permission()) {
                                MainActivity.Current.askPermissions ();
                                return null;
                            }

                            if (a_2.c(getActivity()) != 0 || a_2.b(getActivity()) != 0)
                                return null;
                        }
                        // Updates arrive at least 60000 ms and 10 m apart, and this network
                        // listener stays registered after the method returns.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, listener);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if (location != null) {
                                latitudeF = location.getLatitude();
                                longitudeF = location.getLongitude();
                            }
                        }
                    }

                    //get the location by gps
                    if (isGPSEnabled && location ==null) {
                        // GPS is tried only when no fix exists yet, including a fix kept from an
                        // earlier call; its updates are removed right after the last known fix is
                        // read.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, listener);
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            locationManager.removeUpdates(listener);
                            if (location != null) {
                                latitudeF = location.getLatitude();
                                longitudeF = location.getLongitude();
                            }
                        }
                    }
                }
            }

            else{
                // Runs the same network-then-GPS sequence as above, for the case where at least
                // one provider was on at the first read.
                if (isNetworkEnabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(!MainActivity.Current.check_location_permission()) {
                            MainActivity.Current.askPermissions ();
                            return null;
                        }

                        if (a_2.c(getActivity()) != 0 || a_2.b(getActivity()) != 0)
                            return null;
                    }
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, listener);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitudeF = location.getLatitude();
                            longitudeF = location.getLongitude();
                        }
                    }
                }

                //get the location by gps
                if (isGPSEnabled && location ==null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, listener);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        locationManager.removeUpdates(listener);
                        if (location != null) {
                            latitudeF = location.getLatitude();
                            longitudeF = location.getLongitude();
                        }
                    }
                }

            }

        }catch (Exception e) {
            // Failures are only logged; the method still returns whatever the location field
            // holds.
            FSLog.setLog(e.getMessage());
        }
        return location;
    }

    /**
     * Expects a non-negative index: 3 returns pointIcons[3], while 15 or 20 both return
     * pointIcons[0].
     */
    public BitmapDescriptor getPointIconBMD(int index) {
        // fall back to the first icon for indexes beyond the icon table
        return index < 15 ? pointIcons[index] : pointIcons[0];
    }

    /**
     * Wires every control. Each setter dereferences view fields, so those views must already be
     * bound. setTransitSelected sets the default map-type highlight.
     */
    @Override public void handler() {
        setBottomSheetLayout();
        setFilterDrawable();
        showFilterMobilesButton(true);
        setFilterMobilesButtonListener();
        setBottomSheetMobile();
        setTrafficSwitchListener();
        setMobileTagSwitchListener();
        setClusterSwitchListener();
        setBottomSheetButtonClickListener();
        setCancelButtonListener();
        setTransitSelected();
        setMapButtonListeners();
        setPointsSwitchListener();
        setOnFocusButtonClick();
        setMapMoreButtonListener();
        setShowMoreButtonClick();
    }

    /**
     * Hides the row of map buttons and shows the show-more button instead when fewer than 20
     * pixels of free height remain beside the sheet.
     */
    public void activateHamburgerButton(BottomSheetBehavior behavior) {
        if (behavior == null) { return; }
        // Free height is the map view's height minus the search bar, the bottom button row and
        // LinearL.
        int heightsum = mMapView.getHeight() - mapSearch.getHeight() - lytBottomButtons.getHeight() - LinearL.getHeight();
        // Covered height is the full map sheet if it is open, otherwise the full mobile sheet if
        // it is expanded, otherwise the behavior's peek height.
        int peekHeight = mapBottomSheetOpen ? bottomSheetMap.getHeight() :
                (mobileBottomSheetExpended ? mobileBottomSheet.getHeight() : behavior.getPeekHeight());
        // Example: a map of 1800 minus a search bar of 150, buttons of 200 and a LinearL of 100
        // leaves 1350. A peek of 1340 leaves 10, so the buttons are hidden; a peek of 600 leaves
        // 750, so they are shown.
        if (heightsum - peekHeight < 20) {
            //buttons under map will be hidden
            lytBottomButtons.setVisibility(View.GONE);
            LinearL.setVisibility(View.GONE);

            //the hamburger menu button will be visible
            lytShowMore.setVisibility(View.VISIBLE);
        } else {
            lytBottomButtons.setVisibility(View.VISIBLE);
            LinearL.setVisibility(View.VISIBLE);
            lytShowMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the refresh timer so it cannot fire once the fragment is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (keyboardVisibilityUnregistar != null)
            keyboardVisibilityUnregistar.unregister();

        // The MapView is torn down here rather than in onDestroyView.
        if (mMapView != null)
            mMapView.onDestroy();

        // Only drops the task references; the tasks themselves are not cancelled here.
        mapIconsTask = null;
        fetchSingleMobileTask = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the MapView so the map can release memory.
        mMapView.onLowMemory();
    }

}
