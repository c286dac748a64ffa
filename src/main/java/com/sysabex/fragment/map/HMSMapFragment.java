/*
 * Holds the state of a map screen built on the Huawei Mobile Services map: views, markers,
 * animators, timers, search adapters, and lists of recent addresses, mobiles and points. The class
 * registers itself as the listener for marker clicks, API client connection events, map readiness
 * and search-query text. The static methods at the end are the only route shown by which outside
 * code reaches this private state. Each one takes the fragment as an explicit argument and does
 * one of four things: returns a field, assigns one, resets one, or forwards to a private helper.
 * They read fields directly, so they return whatever the fragment last stored, including null or
 * zero before anything is assigned.
 */
package com.sysabex.fragment.map;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.CanbusAdapter;
import com.sysabex.adapter.LastAddressAdapter;
import com.sysabex.adapter.LastMobileAdapter;
import com.sysabex.adapter.LastPointAdapter;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.adapter.TelemetryAdapter;
import com.sysabex.dialog.AddressOptionsDialog;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.dialog.PointOptionsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Address;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import java.util.ArrayList;
import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.GroundOverlayOptions;
import com.huawei.hms.maps.model.LatLngBounds;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchTripSummaryInfoTask;
import com.sysabex.util.Config;
import java.util.HashMap;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.util.Icon;
import com.sysabex.util.ItemClickSupport;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import android.annotation.SuppressLint;
import android.os.HandlerThread;
import android.os.Looper;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import com.sysabex.util.Cache;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.animation.FloatEvaluator;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.huawei.hms.maps.MapsInitializer;
import com.sysabex.dialog.HiddenMapButtonsDialog;
import com.sysabex.util.FSLog;
import android.view.WindowManager;
import androidx.recyclerview.widget.GridLayoutManager;
import com.sysabex.model.Canbus;
import com.sysabex.model.Telemetry;
import com.sysabex.util.GridSpacingItemDecoration;
import java.util.Calendar;
import androidx.activity.OnBackPressedCallback;
import com.sysabex.dialog.ExitDialog;

/**
 * Implements four callback interfaces, so one instance can be passed wherever a marker-click,
 * connection, map-ready or query-text listener is expected.
 */
public class HMSMapFragment extends BaseFragment implements
        HuaweiMap.OnMarkerClickListener,
        HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {

    private CardView focusMsg;
    private TextView focusText;

    /**
     * One cycle of the ripple animation, in milliseconds.
     */
    private static final int DURATION = 2000;

    public ImageButton locationButton;
    public ImageButton refreshButton;
    public FrameLayout zoomInButton;
    public FrameLayout zoomOutButton;
    public ImageButton focusButton;
    public ImageButton cancelButton;
    public ImageButton bottomSheetButton;
    private AppCompatImageButton searchCloseBtn;
    /**
     * It is static, so one reference is shared by every instance. It holds whichever fragment last
     * assigned it, and is null until then.
     */
    public static HMSMapFragment instance;
    private ImageButton filter;
    //CANBUS
    private LinearLayout lytCanbus;
    private TextView txtCanbusDate;
    private RecyclerView rvCanbus;
    private CanbusAdapter canbusAdapter;

    //TELEMETRY
    private LinearLayout lytTelemetry;
    private TextView txtTelemetryDate;
    private RecyclerView rvTelemetry;
    private TelemetryAdapter telemetryAdapter;

    private SingleMobile mobile;
    private SingleMobile singleMobile;
    private TripSummaryInfo tripSummaryInfo;
    private double latitudeF;
    private double longitudeF;
    /**
     * Show more
     */
    private LinearLayout lytShowMore;
    private ImageButton btnShowMore;
    /**
     * This static array is shared by all instances, so icons stored here outlive any single
     * fragment. Its 15 slots, indexed 0 to 14, stay null until filled.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

    private MapView mMapView;
    HuaweiMap googleMap;
    private HuaweiApiClient googleApiClient;
    private CoordinatorLayout frameSearch;
    public CoordinatorLayout coordinatorLayout;
    private FrameLayout frameMap;
    private GradientDrawable gradientDrawable;
    /**
     * Its nine slots, indexed 0 to 8, are null until filled. It is separate from iconArray below,
     * which has the same size.
     */
    BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    BitmapDescriptor[] iconArray = new BitmapDescriptor[9];
    private SearchView mapSearch;
    private String query;
    /**
     * It starts as null, so a null check tells whether an icons task has been assigned yet.
     */
    private MapIconsTask mapIconsTask = null;
    float animatedFraction;
    /**
     * Both values start at 0, so getAnimatedLat and getAnimatedLng report the point 0,0 until an
     * animation writes real values through setAnimatedLat and setAnimatedLng.
     */
    double animatedLat = 0, animatedLng = 0;
    private PropertyValuesHolder transparencyHolder;
    /**
     * It starts at index 0 and changes through setCurrentGreenMarkerResourceIndex and in
     * HMSJourneyTicker.
     */
    int currentGreenMarkerResourceIndex = 0;

    ValueAnimator carAnimator;
    private ValueAnimator rippleAnimator;
    GroundOverlay circle;
    int index;

    private FrameLayout sheetFrameMobile, satellite, transit;
    private TextView satelliteText, transitText;
    /**
     * The value is 10, which the trailing comment gives as metres. It is final but not static, so
     * each instance carries its own copy.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * 1000 * 60 * 1 evaluates to 60000 milliseconds, which is one minute.
     */
    private final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    /**
     * All four flags start false, so until they are set the code sees GPS and network as not
     * enabled and nothing as selected or refreshing.
     */
    private boolean selected = false, refresh = false, isGPSEnabled = false, isNetworkEnabled = false;
    private LocationManager locationManager;
    private Location location;
    private BottomSheetBehavior mapSheetBehavior;
    public boolean mapBottomSheetOpen = false;
    private boolean mapBottomSheetExpended = false;
    private boolean mobileBottomSheetExpended = false;
    private PropertyValuesHolder radiusHolder;
    /**
     * The four recent-item lists start empty rather than null, so they can be iterated or appended
     * to before anything is loaded.
     */
    private List<String> lastAddressesLoc = new ArrayList<>();
    private List<String> lastAddresses = new ArrayList<>();
    private List<String> lastMobiles = new ArrayList<>();
    private List<String> lastPoints = new ArrayList<>();

    private RecyclerView recyclerViewLastAddresses, recyclerViewLastMobiles, recyclerViewLastPoints;
    private NestedScrollView lasts, relateds;
    private LastAddressAdapter lastAddressAdapter;

    private LastMobileAdapter lastMobileAdapter;

    private LastPointAdapter lastPointAdapter;


    public boolean inProgress = false;

    /**
     * A boxed Boolean that starts at false, so getCloseFrameSearch returns false rather than null
     * until setCloseFrameSearch stores another value, and that setter accepts null as well.
     */
    private Boolean closeFrameSearch = false;

    private LinearLayout lytBottomButtons;

    //refresh progress variables
    private CountDownTimer refreshTimer = null;
    /**
     * Like refreshTimer, it is null until a timer is created, so getAddressSearchDownTimer can
     * return null.
     */
    private CountDownTimer addressSearchDownTimer = null;

    /*Adapter RecyclerView*/
    private AddressSearchAdapter addressSearchAdapter;
    private MobileSearchAdapter mobileSearchAdapter;

    private PointSearchAdapter pointSearchAdapter;

    private RecyclerView recyclerViewAddresses, recyclerViewMobiles, recyclerViewPoints;

    /*ADDRESS SEARCHBAR VARIABLES START*/
    private FrameLayout frameLayoutSearchView;
    /*ADDRESS SEARCHBAR VARIABLES END*/

    private Unregistrar keyboardVisibilityUnregistar;

    /**
     * These lists are public and start empty. Outside code can change them directly, without going
     * through the static accessors.
     */
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();

    /**
     * The three positions are null until assigned. getStartPosition and getEndPosition return null
     * until then, and only endPosition has a setter among the accessors shown.
     */
    LatLng startPosition = null;
    LatLng endPosition = null;
    LatLng newPosition = null;

    private Boolean isBottomSheetButtonsShown = false;
    private Boolean runAnalytics = true;

    //DIALOGS
    public AddressOptionsDialog addressOptionsDialog;
    public MobileOptionsDialog mobileOptionsDialog;
    public PointOptionsDialog pointOptionsDialog;

    //MARKERS
    private Marker locMarker;
    private TextView loc;
    private MarkerOptions markerOptions;

    private Marker pointMarker;

    //ADDRESSED

    Marker currentMarker;
    private MarkerOptions markerOptionsAddress;
    private CameraPosition cameraPositionAddress;




    //POINT
    private List<Marker> pointMarkersList = new ArrayList<>();
    private MarkerOptions markerOptionsPoints;
    private CameraPosition cameraPositionPoint;
    private String pointQuery = "";
    /**
     * It starts at 0. resetCurrentPointIndex puts it back to 0, for example after an index of 7
     * has been reached.
     */
    private int currentPointIndex = 0;
    /**
     * These two fields have package access, so other classes in this package can reach them
     * without any accessor.
     */
    List<CustomerPoint> pointFilterDataset = new ArrayList<>();
    int callingcount = 0;

    //MOBILES
    private List<Marker> mobileMarkersList = new ArrayList<>();


    private CameraPosition cameraPositionMobile;

    /**
     * Sets the inherited layoutId to the HMS map layout and calls analytics(). Both happen once
     * per instance, at construction, before any view is created.
     */
    public HMSMapFragment() {
        layoutId = R.layout.fragment_hms_map;
        //Analytics
        analytics();
    }

    private Bitmap bitmap;

    private FrameLayout lytLastPoints;

    private LatLng markerOldPosition;
    private float markerOldId;

    private FetchSingleMobileTask fetchSingleMobileTask;

    /*SINGLE MOBILE LAYOUT BUTTONS VARIABLES AND INITIALIZE*/
    private LinearLayout layoutS;

    private TextView timeMobile, timeMobile1, speedMobile1, timeUnitMobile, maxSpeed, rolanti;

    private TextView mobileKm;

    private AppBarLayout bottomSheetMap;
    public AppBarLayout mobileBottomSheet;
    private NestedScrollView scvBottomSheetMobile;
    private BottomSheetBehavior mobileBottomSheetBehavior;

    private TextView address;

    private TextView alias;

    private TextView group;

    private FrameLayout mobilesFrame, addressesFrame, pointsFrame;

    private TextView description;

    private TextView mesafe;

    private TextView nearestPoint, nearestPoint2;

    private TextView lastDriver;

    //FILTERS
    private Switch pointsSwitch;
    private Switch pointclusterSwitch;
    private Switch mobileclusterSwitch;
    private Switch mobileTagSwitch;
    private Switch trafficSwitch;
    private FrameLayout frmPointSwitch;
    private FrameLayout lytpointclusterSwitch;

    private RelativeLayout LinearL;
    private CountDownTimer msgTimer;

    private Boolean resume = false;

    // Static accessors for the fragment's state and private helpers.

    public static void dispatchNextPointChunk(HMSMapFragment fragment, List list) {
        fragment.loadNextPointChunk(list);
    }

    public static String getQuery(HMSMapFragment fragment) {
        return fragment.query;
    }

    public static void callSetCustomerPoints(HMSMapFragment fragment) {
        fragment.setCustomerPoints();
    }

    /**
     * This matcher and matchesFocusMobile are static and need no fragment, because they forward to
     * static helpers.
     */
    public static boolean matchesMarkerByTitle(Marker marker) {
        return isMarkerByTitle(marker);
    }

    public static CountDownTimer getRefreshTimer(HMSMapFragment fragment) {
        return fragment.refreshTimer;
    }

    public static void callSetFilterDrawable(HMSMapFragment fragment) {
        fragment.setFilterDrawable();
    }

    public static boolean matchesFocusMobile(Mobile mobile) {
        return isFocusMobile(mobile);
    }

    public static AppCompatImageButton getSearchCloseBtn(HMSMapFragment fragment) {
        return fragment.searchCloseBtn;
    }

    /**
     * Fixes the first three arguments of setMargins at 0, 0 and 2 and passes i as the fourth. For
     * example, i = 40 gives setMargins(layout, 0, 0, 2, 40).
     */
    public static void callSetMargins(HMSMapFragment fragment, LinearLayout layout, int i) {
        fragment.setMargins(layout, 0, 0, 2, i);
    }

    public static AddressSearchAdapter getAddressSearchAdapter(HMSMapFragment fragment) {
        return fragment.addressSearchAdapter;
    }

    public static SingleMobile getSingleMobile(HMSMapFragment fragment) {
        return fragment.singleMobile;
    }

    public static void callSetMobileMarkers(HMSMapFragment fragment) {
        fragment.setMobileMarkers();
    }

    public static CountDownTimer getAddressSearchDownTimer(HMSMapFragment fragment) {
        return fragment.addressSearchDownTimer;
    }

    public static LatLng getStartPosition(HMSMapFragment fragment) {
        return fragment.startPosition;
    }

    public static void callSetSatelliteSelected(HMSMapFragment fragment) {
        fragment.setSatelliteSelected();
    }

    /**
     * Returns the last fraction stored by setAnimatedFraction, which is 0.0f if nothing has stored
     * one.
     */
    public static float getAnimatedFraction(HMSMapFragment fragment) {
        return fragment.animatedFraction;
    }

    public static ValueAnimator getCarAnimator(HMSMapFragment fragment) {
        return fragment.carAnimator;
    }

    public static void callSetTransitSelected(HMSMapFragment fragment) {
        fragment.setTransitSelected();
    }

    public static double getAnimatedLat(HMSMapFragment fragment) {
        return fragment.animatedLat;
    }

    public static ValueAnimator getRippleAnimator(HMSMapFragment fragment) {
        return fragment.rippleAnimator;
    }

    public static void callShowFilterMobilesButton(HMSMapFragment fragment, boolean z) {
        fragment.showFilterMobilesButton(z);
    }

    public static double getAnimatedLng(HMSMapFragment fragment) {
        return fragment.animatedLng;
    }

    /**
     * This setter and the two lat/lng setters below write the animation state read back by the
     * matching getters; HMSJourneyTicker also writes that state directly.
     */
    public static void setAnimatedFraction(HMSMapFragment fragment, float animatedFraction) {
        fragment.animatedFraction = animatedFraction;
    }

    public static void callShowRecyclerViewAddress(HMSMapFragment fragment, boolean z) {
        fragment.showRecyclerViewAddress(z);
    }

    public static Bitmap getBitmap(HMSMapFragment fragment) {
        return fragment.bitmap;
    }

    public static void setAnimatedLat(HMSMapFragment fragment, double animatedLat) {
        fragment.animatedLat = animatedLat;
    }

    public static ImageButton getBtnShowMore(HMSMapFragment fragment) {
        return fragment.btnShowMore;
    }

    public static void setAnimatedLng(HMSMapFragment fragment, double animatedLng) {
        fragment.animatedLng = animatedLng;
    }

    public static GroundOverlay getCircle(HMSMapFragment fragment) {
        return fragment.circle;
    }

    public static void setBitmap(HMSMapFragment fragment, Bitmap bitmap) {
        fragment.bitmap = bitmap;
    }

    /**
     * Returns the boxed value as it is, so a caller that unboxes it after
     * setCloseFrameSearch(fragment, null) would get a NullPointerException.
     */
    public static Boolean getCloseFrameSearch(HMSMapFragment fragment) {
        return fragment.closeFrameSearch;
    }

    public static void setCameraPositionMobile(HMSMapFragment fragment, CameraPosition cameraPositionMobile) {
        fragment.cameraPositionMobile = cameraPositionMobile;
    }

    public static int getCurrentGreenMarkerResourceIndex(HMSMapFragment fragment) {
        return fragment.currentGreenMarkerResourceIndex;
    }

    /**
     * Only drops the fragment's reference to the ground overlay. The GroundOverlay object itself
     * is not touched here, and getCircle then returns null.
     */
    public static void clearCircle(HMSMapFragment fragment) {
        fragment.circle = null;
    }

    public static Marker getCurrentMarker(HMSMapFragment fragment) {
        return fragment.currentMarker;
    }

    public static void setCloseFrameSearch(HMSMapFragment fragment, Boolean closeFrameSearch) {
        fragment.closeFrameSearch = closeFrameSearch;
    }

    public static LatLng getEndPosition(HMSMapFragment fragment) {
        return fragment.endPosition;
    }

    public static void setCurrentGreenMarkerResourceIndex(HMSMapFragment fragment, int currentGreenMarkerResourceIndex) {
        fragment.currentGreenMarkerResourceIndex = currentGreenMarkerResourceIndex;
    }

    public static FetchSingleMobileTask getFetchSingleMobileTask(HMSMapFragment fragment) {
        return fragment.fetchSingleMobileTask;
    }

    public static void setCurrentMarker(HMSMapFragment fragment, Marker currentMarker) {
        fragment.currentMarker = currentMarker;
    }

    public static CardView getFocusMsg(HMSMapFragment fragment) {
        return fragment.focusMsg;
    }

    /**
     * Resets the point index to 0 instead of taking a value, so callers cannot set it to any other
     * index through this method.
     */
    public static void resetCurrentPointIndex(HMSMapFragment fragment) {
        fragment.currentPointIndex = 0;
    }

    public static FrameLayout getFrameMap(HMSMapFragment fragment) {
        return fragment.frameMap;
    }

    public static void setEndPosition(HMSMapFragment fragment, LatLng endPosition) {
        fragment.endPosition = endPosition;
    }

    public static CoordinatorLayout getFrameSearch(HMSMapFragment fragment) {
        return fragment.frameSearch;
    }

    public static void setFetchSingleMobileTask(HMSMapFragment fragment, FetchSingleMobileTask fetchSingleMobileTask) {
        fragment.fetchSingleMobileTask = fetchSingleMobileTask;
    }

    /**
     * Returns the HuaweiMap stored in the field named googleMap. The result is null until the map
     * has been assigned.
     */
    public static HuaweiMap getHuaweiMap(HMSMapFragment fragment) {
        return fragment.googleMap;
    }

    /**
     * Stores the index as given, with no range check; negative or out-of-range values are
     * accepted.
     */
    public static void setIndex(HMSMapFragment fragment, int index) {
        fragment.index = index;
    }

    /*
     * Refreshes a Huawei map screen that shows mobiles, using the shared Config statics and this
     * fragment's fields. TimerTask is the periodic entry point. It runs a MapIconsTask, then either
     * redraws the whole map, or fetches the one focused mobile. In the second case it recolors that
     * mobile's ripple overlay, sets the camera target, and every third time also fetches a trip
     * summary. The mapIconsTask field and the single-mobile fetch field act as in-flight guards, and
     * each must be cleared before the next refresh can start. The static get/set helpers let the
     * anonymous callbacks and other code reach private fields by passing the fragment explicitly.
     * animateCar cycles nine icon frames on the current marker, and createDrawable builds the ripple
     * ground overlay that the status handling later recolors.
     */

    private void TimerTask() {
        // The callbacks below call getResources and getContext, so nothing is started once the
        // fragment is no longer added.
        if (!isAdded())
            return;

        // While the app is in the background, only refresh() is called and no tasks are started.
        if (Config.appBackground) {
            refresh();
            return;
        }

        // The clicked refresh icon marks a refresh in progress; the callback paths set it back to
        // tools_2.
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        // Snapshots the active mobile's id and marker position for animateCar to choose its start.
        // When no marker exists yet, the mobile's reported coordinates are used instead.
        if (Config.activeMobile != null) {
            markerOldPosition = currentMarker != null ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
            markerOldId = Config.activeMobile.getMobile();
        }

        // Only one icon task runs at a time; a tick that arrives while one is pending does
        // nothing.
        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    // A result that arrives after the task field was cleared elsewhere is dropped.
                    if (getMapIconsTask(HMSMapFragment.this) == null)
                        return;

                    // Full refresh case: no focused active mobile and no active point. It redraws
                    // everything and returns, so the single-mobile fetch below is skipped.
                    if ((!Config.focusMobile || Config.activeMobile == null) && Config.activePoint == null) {
                        callingcount = 0;
                        clearMapIconsTask(HMSMapFragment.this);

                        refresh = true;
                        setData();

                        // Search filtering is re-applied to the reloaded data only for a non-empty
                        // query while the search frame is visible.
                        if (query != null && !query.equals("") && getFrameSearch(HMSMapFragment.this).getVisibility() == View.VISIBLE) {
                            getMobileSearchAdapter(HMSMapFragment.this).filter(query);
                            callPointFilter(HMSMapFragment.this, query);
                            searchAddresses(query);
                        }

                        callIcons(HMSMapFragment.this);

                        callRefresh(HMSMapFragment.this);
                        refresh = false;

                        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                        return;
                    }
                    // With counts 1 and 2, the fetched mobile is shown right away; at 3, the trip
                    // summary is fetched first.
                    callingcount ++;
                    // If a single-mobile fetch is already pending, this tick only goes to the else
                    // branch below.
                    if (getFetchSingleMobileTask(HMSMapFragment.this) == null) {
                        setFetchSingleMobileTask(HMSMapFragment.this, new FetchSingleMobileTask(getContext(), new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // A cleared fetch field means this result is stale. It is ignored,
                                // but the icon task guard and the refresh icon are still reset.
                                if (getFetchSingleMobileTask(HMSMapFragment.this) == null) {
                                    clearMapIconsTask(HMSMapFragment.this);
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    return;
                                }

                                // The fetch field is cleared before processing so that a later
                                // tick can start another fetch.
                                setFetchSingleMobileTask(HMSMapFragment.this, null);

                                refresh = true;
                                setSingleMobile(HMSMapFragment.this, (SingleMobile) output);
                                // A null fetch result leaves the map unchanged; it releases the
                                // guard and schedules the next refresh.
                                if (getSingleMobile(HMSMapFragment.this) == null) {
                                    clearMapIconsTask(HMSMapFragment.this);
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    callRefresh(HMSMapFragment.this);
                                    return;
                                }

                                // Config.activeMobile is re-resolved from the fetched mobile's
                                // alias, so the reads below use that entry.
                                Config.activeMobile = Config.findMobileByAlias(getSingleMobile(HMSMapFragment.this).getAlias());

                                setData();
                                // The end position is the mobile's newly reported coordinates.
                                setEndPosition(HMSMapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

                                callIcons(HMSMapFragment.this);

                                callRefresh(HMSMapFragment.this);

                                invokeDefaultLatLngBoundsInclude(HMSMapFragment.this, null);

                                // Status 41 shows the ripple in ripple_green and 42 in
                                // ripple_yellow. Any other status pauses the ripple animator and
                                // hides the overlay.
                                if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41f || Config.activeMobile.getMobileStatus() == 42f)) {
                                    if (getRippleAnimator(HMSMapFragment.this) != null && !getRippleAnimator(HMSMapFragment.this).isRunning())
                                        getRippleAnimator(HMSMapFragment.this).start();
                                    if (getGradientDrawable(HMSMapFragment.this) != null) {
                                        // mutate() before setColor keeps the color change from
                                        // reaching other drawables that share the same constant
                                        // state.
                                        getGradientDrawable(HMSMapFragment.this).mutate();
                                        getGradientDrawable(HMSMapFragment.this).setColor(Config.activeMobile.getMobileStatus() == 41f ? getContext().getResources().getColor(R.color.ripple_green) : getContext().getResources().getColor(R.color.ripple_yellow));
                                        // The overlay shows a bitmap, so the recolored drawable is
                                        // redrawn into a new bitmap at its intrinsic size and set
                                        // on the circle again.
                                        setBitmap(HMSMapFragment.this, Bitmap.createBitmap(getGradientDrawable(HMSMapFragment.this).getIntrinsicWidth(), getGradientDrawable(HMSMapFragment.this).getIntrinsicHeight(), Bitmap.Config.ARGB_8888));
                                        getGradientDrawable(HMSMapFragment.this).invalidateSelf();
                                        Canvas canvas = new Canvas(getBitmap(HMSMapFragment.this));
                                        getGradientDrawable(HMSMapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                        getGradientDrawable(HMSMapFragment.this).draw(canvas);
                                        if(getCircle(HMSMapFragment.this) != null){
                                            getCircle(HMSMapFragment.this).setImage(BitmapDescriptorFactory.fromBitmap(getBitmap(HMSMapFragment.this)));
                                            getCircle(HMSMapFragment.this).setVisible(true);
                                            getCircle(HMSMapFragment.this).setPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                        }
                                        getGradientDrawable(HMSMapFragment.this).setVisible(true, true);
                                    }
                                } else if (getRippleAnimator(HMSMapFragment.this) != null) {
                                    if (getRippleAnimator(HMSMapFragment.this).isRunning())
                                        getRippleAnimator(HMSMapFragment.this).pause();
                                    getCircle(HMSMapFragment.this).setVisible(false);
                                    if (getGradientDrawable(HMSMapFragment.this) != null)
                                        getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                                }

                                // The camera target, centered on the mobile at zoom 15, is
                                // replaced only when no camera animator exists or it is not
                                // running.
                                if (getCarAnimator(HMSMapFragment.this) == null || !getCarAnimator(HMSMapFragment.this).isRunning())
                                    setCameraPositionMobile(HMSMapFragment.this, new CameraPosition.Builder().target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15f).build());

                                // Every third single-mobile refresh requests today's trip summary.
                                // In that case setSingleMobileData runs only from the summary
                                // callback, and only for a non-null summary.
                                if(callingcount == 3){
                                    callingcount = 0;
                                    getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), callGetTodaysDate(HMSMapFragment.this), String.valueOf((int)Config.activeMobile.getMobile()), new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {

                                            TripSummaryInfo tripSummaryInfo = (TripSummaryInfo) output;

                                            if (tripSummaryInfo != null) {
                                                setTripSummaryInfo(HMSMapFragment.this, tripSummaryInfo);
                                                setSingleMobileData();
                                            }
                                        }
                                    }));
                                }
                                else
                                setSingleMobileData();

                                // The point marker is rebuilt from Config.activePoint each time,
                                // and the previous one is removed first, so at most one point
                                // marker is kept.
                                if(Config.activePoint != null){
                                    LatLng lat_lng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
                                    setMarkerOptionsPoints(HMSMapFragment.this, new MarkerOptions().position(lat_lng).icon(getPointIconBMD((int) Config.activePoint.getTyp())).title(Config.activePoint.getName()));
                                    if (getPointMarker(HMSMapFragment.this) != null)
                                        getPointMarker(HMSMapFragment.this).remove();
                                    setPointMarker(HMSMapFragment.this, getHuaweiMap(HMSMapFragment.this).addMarker(getMarkerOptionsPoints(HMSMapFragment.this)));
                                }

                                // Clearing the guard last lets the next TimerTask tick start a new
                                // icon task.
                                clearMapIconsTask(HMSMapFragment.this);
                            }
                        }));
                        getRunner().executeAsync(getFetchSingleMobileTask(HMSMapFragment.this));
                    } else {
                        // The pending fetch sets nothing up again, so the next refresh is
                        // scheduled here.
                        clearMapIconsTask(HMSMapFragment.this);
                        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                        callRefresh(HMSMapFragment.this);
                    }
                    // This line runs on every non-returning path. In the fetch path, the icon is
                    // therefore restored as soon as the fetch is dispatched, before its result
                    // arrives.
                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                }
            });
            getRunner().executeAsync(mapIconsTask);
        }
    }

    /**
     * These static accessors expose private fields to code that holds the fragment as an argument,
     * such as the anonymous callbacks in TimerTask.
     */
    public static GradientDrawable getGradientDrawable(HMSMapFragment obj) {
        return obj.gradientDrawable;
    }

    public static void setIsBottomSheetButtonsShown(HMSMapFragment obj, Boolean value) {
        obj.isBottomSheetButtonsShown = value;
    }

    public static BitmapDescriptor[] getIconArray(HMSMapFragment obj) {
        return obj.iconArray;
    }

    public static void setMapBottomSheetExpended(HMSMapFragment obj, boolean value) {
        obj.mapBottomSheetExpended = value;
    }

    public static BitmapDescriptor[] getIconArrayOfMobile(HMSMapFragment obj) {
        return obj.iconArrayOfMobile;
    }

    /**
     * Releasing this guard is what allows TimerTask to start another icon task.
     */
    public static void clearMapIconsTask(HMSMapFragment obj) {
        obj.mapIconsTask = null;
    }

    public static int getIndex(HMSMapFragment obj) {
        return obj.index;
    }

    public static void setMarkerOptionsPoints(HMSMapFragment obj, MarkerOptions value) {
        obj.markerOptionsPoints = value;
    }

    public static Boolean getIsBottomSheetButtonsShown(HMSMapFragment obj) {
        return obj.isBottomSheetButtonsShown;
    }

    public static void setMobileBottomSheetExpended(HMSMapFragment obj, boolean value) {
        obj.mobileBottomSheetExpended = value;
    }

    public static LastAddressAdapter getLastAddressAdapter(HMSMapFragment obj) {
        return obj.lastAddressAdapter;
    }

    public static void setMsgTimer(HMSMapFragment obj, CountDownTimer value) {
        obj.msgTimer = value;
    }

    /**
     * Returns the field's own list reference, so callers share it with the fragment.
     */
    public static List getLastAddresses2(HMSMapFragment obj) {
        return obj.lastAddresses;
    }

    public static void setNewPosition(HMSMapFragment obj, LatLng value) {
        obj.newPosition = value;
    }

    /**
     * Builds the map_open parameters from the map mode and five switch settings and passes them to
     * x1.p; it does nothing while runAnalytics is false.
     */
    private void analytics() {
        if (!runAnalytics) return;

        HashMap params = new HashMap<>();
        // mode is mode_satellite when Config.satellite is set, otherwise mode_transit.
        params.put(Parameter.mode, Config.satellite ? Parameter.mode_satellite : Parameter.mode_transit);
        params.put(Parameter.traffic_enabled, Config.is_traffic_switch);
        params.put(Parameter.points_enabled, Config.is_point_switch);
        params.put(Parameter.vehicle_tag_enabled, Config.is_mobile_tag_switch);
        params.put(Parameter.vehicle_grouping_enabled, Config.is_mobile_cluster_switch);
        params.put(Parameter.point_grouping_enabled, Config.is_point_cluster_switch);

        x1.p(new Analytics(MainActivity.Current), Name.map_open, params);
    }

    /**
     * The camera choice follows a priority order. A focused active mobile comes first. Next, a
     * first call with more than two mobile markers fits the default bounds, and any other first
     * call jumps to the default position. Later calls fit the bounds when a builder exists, or
     * otherwise animate to the default position.
     */
    private void animateCameraDefaultPosition(Boolean firsTime) {
        if (Config.focusMobile && Config.activeMobile != null) {
            // The focus case jumps without animation at zoom 15 and keeps the position in
            // cameraPositionMobile.
            cameraPositionMobile = new CameraPosition.Builder().target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15f).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else if (firsTime && mobileMarkersList != null && mobileMarkersList.size() > 2 && Config.defaultHMSLatLngBoundsBuilder != null) {
            LatLngBounds bounds = Config.defaultHMSLatLngBoundsBuilder.build();
            // For example, on a 1080x1920 display the fit area is 880x1720 pixels, with padding
            // (int)(880*0.1) = 88.
            int deviceWith = getResources().getDisplayMetrics().widthPixels - 200;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, deviceWith, (getResources().getDisplayMetrics().heightPixels) - 200, (int) (deviceWith * 0.1));
            googleMap.animateCamera(cameraUpdate);
        } else if (firsTime) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        } else if(Config.defaultHMSLatLngBoundsBuilder != null){
            LatLngBounds bounds = Config.defaultHMSLatLngBoundsBuilder.build();
            int deviceWith = getResources().getDisplayMetrics().widthPixels - 200;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, deviceWith, (getResources().getDisplayMetrics().heightPixels) - 200, (int) (deviceWith * 0.1));
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        }
    }

    /**
     * Builds the nine icon frames for Config.activeMobile, picks the start position, then starts a
     * handler loop. It needs activeMobile and currentMarker to be non-null.
     */
    private void animateCar() {

        for (int i = 0; i < 9; i++) {
            iconArrayOfMobile[i] = hmsbitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i), Config.activeMobile.getAlias());
            iconArray[i] = hmsbitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i));
        }

        // For the same mobile as the last TimerTask snapshot, it starts from the saved position;
        // otherwise it starts from where the marker currently is.
        if (markerOldId == Config.activeMobile.getMobile())
            startPosition = markerOldPosition;
        else
            startPosition = currentMarker.getPosition();

        index = -1;
        handler = new Handler();
        // Cycles the marker's icon frames until the marker reaches its new position
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The ripple overlay is removed on every tick.
                if (circle != null)
                    circle.remove();

                // index runs from 0 to 8 and wraps: from -1 the first tick shows frame 0, and
                // after frame 8 it goes back to 0.
                if (index < 8) {
                    index++;
                    currentMarker.setIcon(!Config.is_mobile_tag_switch ? iconArrayOfMobile[index] : iconArray[index]);

                } else {
                    index = 0;
                    currentMarker.setIcon(!Config.is_mobile_tag_switch ? iconArrayOfMobile[index] : iconArray[index]);
                }

                // distance[0] receives the distance in metres between endPosition and the marker.
                float[] distance = new float[1];
                Location.distanceBetween(endPosition.latitude, endPosition.longitude, currentMarker.getPosition().latitude, currentMarker.getPosition().longitude, distance);
                // The loop ends when the marker is exactly at endPosition or more than 1000 m
                // away, and then snaps the marker there; otherwise it reruns in 400 ms.
                // removeCallbacksAndMessages(null) also drops anything else posted on this
                // handler.
                if ((currentMarker.getPosition().latitude == endPosition.latitude && currentMarker.getPosition().longitude == endPosition.longitude)
                        || distance[0] > 1000) {
                    handler.removeCallbacksAndMessages(null);
                    currentMarker.setPosition(endPosition);
                } else {
                    handler.postDelayed(this, 400);
                }
            }
        }, 0);
    }

    public static List getLastAddressesLoc(HMSMapFragment obj) {
        return obj.lastAddressesLoc;
    }

    public static void setPointMarker(HMSMapFragment obj, Marker value) {
        obj.pointMarker = value;
    }

    public static LastMobileAdapter getLastMobileAdapter(HMSMapFragment obj) {
        return obj.lastMobileAdapter;
    }

    public static void clearQuery(HMSMapFragment obj) {
        obj.query = null;
    }

    /**
     * Acts only when clear is true.
     */
    private void cancelButtonClick(Boolean clear) {
        if (clear) {
            mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Builds a 500x500 oval colored by the active mobile's status: 41 gives ripple_green, 42
     * ripple_yellow, and anything else, or no active mobile, gives transparent. It draws the oval
     * into a bitmap and adds it as a ground overlay at latLng with width 60.
     */
    private void createDrawable(LatLng latLng) {
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(500, 500);

        if (Config.activeMobile == null)
            gradientDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
        else
            gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41f ? getContext().getResources().getColor(R.color.ripple_green) : (Config.activeMobile.getMobileStatus() == 42f ? getContext().getResources().getColor(R.color.ripple_yellow) : getContext().getResources().getColor(android.R.color.transparent)));
        // A zero-width stroke leaves only the filled oval.
        gradientDrawable.setStroke(0, 0);

        // The bitmap takes the drawable's intrinsic size, which is 500x500 from setSize above.
        bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        circle = googleMap.addGroundOverlay(new GroundOverlayOptions()
                .position(latLng, 60)
                .image(BitmapDescriptorFactory.fromBitmap(bitmap)));

        // Property holders for radius from 0 to 30 and transparency from 0 to 1 are only created
        // here and kept in fields.
        radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, 30);
        transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
    }

    /**
     * Renders a view offscreen into a bitmap. The view gets wrap-content params, is measured and
     * laid out against the display size, then drawn onto a canvas of its measured size. context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap size comes from the measured size, so a measured width or height of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static List getLastMobiles2(HMSMapFragment obj) {
        return obj.lastMobiles;
    }

    /**
     * On the full-refresh path, TimerTask sets refresh to true around setData and refreshMap and
     * back to false afterwards.
     */
    public static void setRefresh(HMSMapFragment obj, boolean value) {
        obj.refresh = value;
    }

    /*
     * Shows tracked mobiles and customer points on a Huawei map, alongside recently used points,
     * mobiles and addresses that are read from SharedPreferences into RecyclerView lists. Selection
     * state is shared through static Config fields. When a recent item is clicked, its listener sets
     * one of activeMobile, activePoint or activeAddress and the matching focus flag, clears the other
     * two, pauses marker animations and calls setFocus. The static accessors take the fragment as an
     * argument, so the anonymous listeners can reach its private fields through HMSMapFragment.this.
     * init resumes the map view, resets the frames, and fits the camera to the mobile markers when
     * resume is set; icons draws mobile markers before choosing a focus and then draws customer
     * points.
     */

    /**
     * Rebuilds the shared Config.defaultHMSLatLngBoundsBuilder from the mobile markers, then
     * animates the camera to it only when move is non-null. With a null or empty marker list,
     * nothing changes, and the previous builder and camera are kept.
     */
    private void defaultLatLngBoundsInclude(Boolean move) {
        if (mobileMarkersList != null && mobileMarkersList.size() > 0) {
            // A new builder is created on every call, so bounds from earlier marker sets never
            // leak into the new ones.
            Config.defaultHMSLatLngBoundsBuilder = new LatLngBounds.Builder();
            int index = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (Marker marker : mobileMarkersList) {
                    // The counter is checked before it is incremented, so indexes 0 through 20 are
                    // accepted and the 22nd marker triggers the break; 21 markers are included.
                    if (index > 20)
                        break;
                    else index++;

                    Config.defaultHMSLatLngBoundsBuilder.include(marker.getPosition());
                }
            } else {
                // On API 24 and newer, the stream path uses StreamUtil.limitToTwenty and a
                // MarkerActionConsumer in place of the counting loop.
                StreamUtil.limitToTwenty(mobileMarkersList.stream()).forEach(new MarkerActionConsumer(5));
            }
            if (move != null)
                animateCameraDefaultPosition(move);
        }
    }

    /**
     * Filters the saved recent-point names against the current customer points and writes the
     * result back under the "points" key. The argument set is modified in place and the same
     * instance is returned.
     */
    private Set<String> delete(Set<String> lastPointList) {
        List<String> deletedPoints;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // With no customer point list loaded, the set is returned unchanged and nothing is
            // written to preferences.
            if (Config.customerPointList == null)
                return lastPointList;

            deletedPoints = new ArrayList();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deletedPoints
                        .addAll(
                                lastPointList
                                        .stream()
                                        .filter(new MapMarkerPredicate(3))
                                        .collect(Collectors.toList()));
                // Matches are collected into a separate list first and then removed, so the set is
                // never modified while its own stream is being read.
                lastPointList.removeAll(deletedPoints);
            } else {
                deletedPoints.addAll(lastPointList);
                for (int i = 0; i < deletedPoints.size(); i++) {
                    if (!Config.customerPointList.contains(Config.findPointByName(deletedPoints.get(i)))) {
                        lastPointList.remove(deletedPoints.get(i));
                    }
                }
            }
        }

        // Persisting happens on every path that reaches here, including older API levels where no
        // filtering was done above.
        SharedPreferences pref_points = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Points"),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_points = pref_points.edit();
        editor_points.putStringSet("points", lastPointList);
        // apply writes asynchronously, so a read of the same preferences right after this sees the
        // in-memory value, not necessarily the stored file.
        editor_points.apply();
        return lastPointList;
    }

    /**
     * Static accessor taking the fragment explicitly; the item click listeners call it with
     * HMSMapFragment.this to read the current adapter.
     */
    public static LastPointAdapter getLastPointAdapter(HMSMapFragment f) {
        return f.lastPointAdapter;
    }

    public static void resetRefreshTimer(HMSMapFragment f) {
        f.refreshTimer = null;
    }

    public static List getLastPointList(HMSMapFragment f) {
        return f.lastPoints;
    }

    public static void setSelected(HMSMapFragment f, boolean value) {
        f.selected = value;
    }

    /**
     * Updates the focus label for Config.focusClickMap, fades the card in and back out over 500 ms
     * each, and then locks or unlocks map gestures.
     */
    private void focusMsg() {
        if (Config.focusClickMap) {
            focusText.setText(getResources().getString(R.string.vehicle_focus_on));
            focusText.setTextColor(getResources().getColor(R.color.blue));
        } else {
            focusText.setText(getResources().getString(R.string.vehicle_focus_off));
            focusText.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        // Cancelling first and forcing alpha to 0 restarts the fade from invisible, even if an
        // earlier fade is still running on repeated toggles.
        focusMsg.animate().cancel();
        focusMsg.setAlpha(0.0f);
        focusMsg.setVisibility(View.VISIBLE);

        focusMsg.animate()
                .alpha(1.0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The card is looked up again through the accessor, and the fade-out is
                        // skipped when it is null, so a fragment that lost its views does not
                        // crash here.
                        if (getFocusMsg(HMSMapFragment.this) == null) {
                            return;
                        }
                        getFocusMsg(HMSMapFragment.this).animate()
                                .alpha(0.0f)
                                .setDuration(500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (getFocusMsg(HMSMapFragment.this) == null) {
                                            return;
                                        }
                                        // GONE, rather than only alpha 0, removes the card from
                                        // layout so it no longer takes space or touches.
                                        getFocusMsg(HMSMapFragment.this)
                                                .setVisibility(View.GONE);
                                    }
                                });
                    }
                });

        // While focus-on-click is active with a selected mobile, gestures are disabled and the
        // camera jumps without animation to that mobile, so the user cannot pan away from it.
        if (Config.focusClickMap && Config.activeMobile != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            cameraPositionMobile = new CameraPosition.Builder()
                    .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                    .zoom(15)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else {
            // Any other case, including focus on with no active mobile, re-enables all gestures.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }

    }

    public static NestedScrollView getLasts(HMSMapFragment f) {
        return f.lasts;
    }

    public static void setSingleMobile(HMSMapFragment f, SingleMobile singleMobile) {
        f.singleMobile = singleMobile;
    }

    /**
     * Returns a compass bearing in degrees, clockwise from north, by taking the arctangent of the
     * longitude difference over the latitude difference and shifting it into the right quadrant.
     * Example: from (0,0) to (1,1) gives atan(1) = 45; from (1,0) to (0,1) gives 180 - 45 = 135.
     */
    float getBearing(LatLng begin, LatLng end) {
        //Nehmen Sie den absoluten Wert der letzten Position und der aktuellen Position als Differenz
        // Take absolute value of last location and current location as difference
        double lon = Math.abs(begin.longitude - end.longitude);
        double lat = Math.abs(begin.latitude - end.latitude);

        double point1;
        double point2;
        // Arkustangens der Längendifferenz durch die Breitendifferenz
        // Inverse tangent of the longitude difference over the latitude difference
        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            // North-east case: the angle from north is used as is, giving a value from 0 to 90.
            point1 = Math.toDegrees((Math.atan(lon / lat)));
            return (float) point1;
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            // When the latitudes are equal, lat is 0 and lon/lat is infinite, so atan gives 90 and
            // this returns 90 for due east.
            point2 = Math.toDegrees(Math.atan(lon / lat));
            return (float) ((90 - point2) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            // South-west case: the angle is offset by 180, giving a value from 180 to 270.
            point1 = Math.toDegrees((Math.atan(lon / lat)));
            return (float) (point1 + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            // North-west case: 270 plus the complement of the angle, giving a value from 270 to
            // 360.
            point2 = Math.toDegrees(Math.atan(lon / lat));
            return (float) ((90 - point2) + 270);
        } else //Default return wert bei nicht Feststallen
            return -1;
    }

    /**
     * Picks the drawable for a mobile in a given state by delegating to Icon.getMovingIcon;
     * nothing is cached here.
     */
    private int getIconDrawable(Mobile mobile, int state) {
        return Icon.getMovingIcon(mobile, state);
    }

    /**
     * Reloads the recent-address list from preferences, installs a fresh adapter, and attaches a
     * click listener that focuses the chosen address. Nothing happens when the fragment is not
     * attached to an activity.
     */
    private void getLastAddresses() {
        if (getActivity() == null)
            return;

        SharedPreferences pref_addresses = getActivity().getSharedPreferences(
                Config.getSharedPreferencesName("Addresses"),
                Context.MODE_PRIVATE);

        // The stored set is copied into a new HashSet, so the instance held by SharedPreferences
        // is never changed. HashSet order is arbitrary, so the list order is not the order of use.
        Set<String> lastAddressList = new HashSet<>(pref_addresses
                .getStringSet("Addresses", new HashSet<>()));

        lastAddresses.clear();

        if (!lastAddressList.isEmpty())
            lastAddresses.addAll(lastAddressList);

        // A new adapter is created on each reload instead of updating the old one, so the click
        // listener below always reads the current dataset.
        lastAddressAdapter = null;
        lastAddressAdapter = new LastAddressAdapter(getContext());
        recyclerViewLastAddresses.setAdapter(lastAddressAdapter);
        lastAddressAdapter.UpdateData(lastAddresses);

        ItemClickSupport.addTo(recyclerViewLastAddresses)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activeMobile = null;
                        Config.activePoint = null;
                        Config.activeAddress = getLastAddressAdapter(HMSMapFragment.this)
                                .findAddressByStr(getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position));
                        // activeAddressStr and the cleared mobile and point selections are set
                        // before the null check, so they stay changed even when the address cannot
                        // be resolved.
                        Config.activeAddressStr = getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position);

                        if (Config.activeAddress == null) {
                            return;
                        }

                        getMapSearch(HMSMapFragment.this).setQuery(getLastAddressAdapter(HMSMapFragment.this).myDataset.get(position), false);

                        Config.focusMobile = false;
                        Config.focusPoint = false;
                        Config.focusAddress = true;

                        // Both marker animators are paused only when they exist and are running;
                        // pause leaves them resumable, unlike the mobile listener, which also
                        // discards them.
                        if (getRippleAnimator(HMSMapFragment.this) != null && getRippleAnimator(HMSMapFragment.this).isRunning()) {
                            getRippleAnimator(HMSMapFragment.this).pause();
                        }

                        if (getCarAnimator(HMSMapFragment.this) != null && getCarAnimator(HMSMapFragment.this).isRunning()) {
                            getCarAnimator(HMSMapFragment.this).pause();
                        }

                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        callHideKeyboard(HMSMapFragment.this);
                    }
                });
    }

    /**
     * Same load-adapter-listener sequence as the address list, but for mobile aliases stored under
     * the "mobiles" key. Its click handler also resets animators, clears the circle and opens the
     * bottom sheet.
     */
    private void getLastMobiles() {
        SharedPreferences pref_mobiles = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Mobiles"),
                Context.MODE_PRIVATE);

        Set<String> lastMobileList = new HashSet<>(pref_mobiles
                .getStringSet("mobiles", new HashSet<>()));

        lastMobiles.clear();

        if (lastMobileList.size() != 0)
            lastMobiles.addAll(lastMobileList);

        lastMobileAdapter = null;
        lastMobileAdapter = new LastMobileAdapter(getContext());
        recyclerViewLastMobiles.setAdapter(lastMobileAdapter);
        lastMobileAdapter.UpdateData(lastMobiles);

        ItemClickSupport.addTo(recyclerViewLastMobiles)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activePoint = null;
                        Config.activeAddress = null;
                        // A lookup by alias can return null if the mobile is no longer in the
                        // loaded list; focusMobile is still set to true afterwards.
                        Config.activeMobile = Config.findMobileByAlias(getLastMobileAdapter(HMSMapFragment.this).myDataset.get(position));

                        Config.focusMobile = true;
                        Config.focusPoint = false;
                        Config.focusAddress = false;

                        if (getRippleAnimator(HMSMapFragment.this) != null && getRippleAnimator(HMSMapFragment.this).isRunning()) {
                            getRippleAnimator(HMSMapFragment.this).pause();
                        }

                        if (getCarAnimator(HMSMapFragment.this) != null && getCarAnimator(HMSMapFragment.this).isRunning()) {
                            getCarAnimator(HMSMapFragment.this).pause();
                        }

                        // The animators are paused first and then dropped, so the next selection
                        // starts new animations instead of resuming the old mobile's.
                        clearRippleAnimator(HMSMapFragment.this);
                        setCarAnimator(HMSMapFragment.this, null);

                        clearCircle(HMSMapFragment.this);
                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        // The bottom sheet is shown from Config.focusMobile, which was set to true
                        // just above.
                        showBottomSheetLayout(Config.focusMobile);
                        callHideKeyboard(HMSMapFragment.this);
                    }
                });
    }

    /**
     * Zuletzt besuchte Punkte
     */
    private void getLastPoints() {
        // The recent-points panel is shown only for users whose geo right is positive; a value of
        // 0 hides it and stops loading entirely.
        lytLastPoints.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        if (Config.getUser().getRightGeo() == 0)
            return;

        // The "Points" preferences and "points" key match those written by delete, so pruned
        // entries no longer appear here.
        SharedPreferences pref_points = MainActivity.Current.getSharedPreferences(
                Config.getSharedPreferencesName("Points"),
                Context.MODE_PRIVATE);
        Set<String> lastPointList = new HashSet<>(pref_points
                .getStringSet("points", new HashSet<>()));
        lastPoints.clear();

        if (lastPointList.size() != 0)
            lastPoints.addAll(lastPointList);

        lastPointAdapter = null;
        lastPointAdapter = new LastPointAdapter();
        recyclerViewLastPoints.setAdapter(lastPointAdapter);
        lastPointAdapter.UpdateData(lastPoints);

        ItemClickSupport.addTo(recyclerViewLastPoints)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        Config.activeMobile = null;
                        Config.activeAddress = null;
                        // Resolves the point by its stored name through Config.findPointByName;
                        // focus then moves to points, and mobile and address selection are
                        // cleared.
                        Config.activePoint = Config.findPointByName(getLastPointAdapter(HMSMapFragment.this).myDataset.get(position));

                        Config.focusMobile = false;
                        Config.focusPoint = true;
                        Config.focusAddress = false;

                        if (getRippleAnimator(HMSMapFragment.this) != null && getRippleAnimator(HMSMapFragment.this).isRunning()) {
                            getRippleAnimator(HMSMapFragment.this).pause();
                        }

                        if (getCarAnimator(HMSMapFragment.this) != null && getCarAnimator(HMSMapFragment.this).isRunning()) {
                            getCarAnimator(HMSMapFragment.this).pause();
                        }

                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        setFocus();

                        getMapSearch(HMSMapFragment.this).clearFocus();
                        callHideKeyboard(HMSMapFragment.this);

                    }
                });
    }

    /**
     * Finds the mobile marker for the currently active mobile, returning the first match or null.
     * The pre-N loop compares each marker title with Config.activeMobile's alias, so it needs a
     * non-null active mobile.
     */
    private Marker getMarkerByTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Marker) StreamUtil.unwrapOrNull(mobileMarkersList
                    .stream()
                    .filter(new MapMarkerPredicate(2))
                    .findFirst());
        } else {
            for (int i = 0; i < mobileMarkersList.size(); i++) {
                if (mobileMarkersList.get(i).getTitle().equals(Config.activeMobile.getAlias())) {
                    return mobileMarkersList.get(i);
                }
            }

            return null;
        }
    }

    /**
     * Maps a clicked marker back to its Mobile model; the pre-N loop matches the model alias to
     * the marker title and returns the first hit, or null.
     */
    private Mobile getMobile(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Mobile) StreamUtil.unwrapOrNull(Config.mobileList
                    .stream()
                    .filter(new HMSMarkerFilter(marker, 0))
                    .findFirst());
        } else {
            for (Mobile model : Config.mobileList) {
                if (model.getAlias().equals(marker.getTitle())) {
                    return model;
                }
            }

            return null;
        }
    }

    /**
     * Returns the index 0 to 8 of the nearest multiple of 45 degrees. Index 8 stands for 360, so
     * 350 maps to 8 rather than 0. Ties keep the lower index because the comparison is strict:
     * 22.5 gives 0, and 67.5 gives 1.
     */
    int getNearest(float heading) {
        float fheading0 = Math.abs(0 - heading);
        float fheading45 = Math.abs(45 - heading);
        float fheading90 = Math.abs(90 - heading);
        float fheading135 = Math.abs(135 - heading);
        float fheading180 = Math.abs(180 - heading);
        float fheading225 = Math.abs(225 - heading);
        float fheading270 = Math.abs(270 - heading);
        float fheading315 = Math.abs(315 - heading);
        float fheading360 = Math.abs(360 - heading);

        float[] headings = {fheading0, fheading45, fheading90, fheading135, fheading180, fheading225, fheading270, fheading315, fheading360};

        float min = headings[0];
        int index = 0;
        for (int i = 1; i < headings.length; i++) {
            if (headings[i] < min) {
                min = headings[i];
                index = i;
            }
        }

        return index;
    }

    /**
     * Maps a marker to its customer point; the pre-N loop uses exact double equality of latitude
     * and longitude, so only identical coordinates match.
     */
    private CustomerPoint getPoint(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (CustomerPoint) StreamUtil.unwrapOrNull(Config.customerPointList
                    .stream()
                    .filter(new HMSMarkerFilter(marker, 1))
                    .findFirst());
        } else {
            for (CustomerPoint model : Config.customerPointList) {
                if (model.getLatitude() == marker.getPosition().latitude &&
                        model.getLongitude() == marker.getPosition().longitude) {
                    return model;
                }
            }

            return null;
        }
    }

    /**
     * Erhalten Sie die Symbole jedes Mobiles
     *
     * @param icon Kundenseitige Symbole
     * @return Symbole jedes Mobiles
     */
    private int getPointIcon(int icon) {
        // Looks up a drawable resource by the name built from "cp_" and the icon number;
        // getIdentifier returns 0 when no such drawable exists.
        return getResources().getIdentifier("cp_" + icon, "drawable", getContext().getPackageName());
    }

    private String getTodaysDate() {
        Date c = new Date();
        // Gives eight digits in day, month, four-digit year order, using the default locale and
        // time zone; a new formatter is created per call, so nothing is shared between threads.
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy");
        return f.format(c);
    }

    public static double getLatitudeF(HMSMapFragment f) {
        return f.latitudeF;
    }

    public static void setTripSummaryInfo(HMSMapFragment f, TripSummaryInfo tripSummaryInfo) {
        f.tripSummaryInfo = tripSummaryInfo;
    }

    /**
     * Verstecke die Tastatur
     * Hide the keyboard
     */
    private void hideKeyboard() {

        // Returns quietly when the fragment is detached or the search view is missing, so this can
        // be called from listeners at any time.
        if (getContext() == null || mapSearch == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a window token the view is not attached, and there is no window to hide the
        // keyboard from.
        if (imm == null || mapSearch.getWindowToken() == null) {
            return;
        }

        imm.hideSoftInputFromWindow(mapSearch.getWindowToken(), 0);
    }

    public static Marker getLocMarker(HMSMapFragment f) {
        return f.locMarker;
    }

    public static void setCarAnimator(HMSMapFragment f, ValueAnimator value) {
        f.carAnimator = value;
    }

    /**
     * Redraws mobile markers first, because setFocus and setFocusAfter work with those markers,
     * then decides how to focus and finally redraws customer points.
     */
    private void icons() {
        setMobileMarkers();

        // An immediate focus happens when coming from the mobiles screen or resuming; resume is
        // then cleared so later refreshes use setFocusAfter. Point focus skips both paths.
        if (!Config.focusPoint && (Config.fromMobiles || resume)) {
            setFocus();

            resume = false;
        } else if (!Config.focusPoint) {
            setFocusAfter();
        }

        // Customer points are redrawn unless point focus is active and point markers already
        // exist, which keeps the focused point's markers in place.
        if (!Config.focusPoint || pointMarkersList == null || pointMarkersList.size() == 0)
            setCustomerPoints();
    }

    /**
     * Prepares the screen when it is shown: it forwards onResume to the map view, shows the map
     * instead of the search frame, and sets up search.
     */
    private void init() {
        if (mMapView != null)
            mMapView.onResume();

        showFrameMap(true);
        showFrameSearch(false);

        search();

        // If the search frame is still visible after the calls above, clicking the close button
        // runs the same handler the user would trigger, so its cleanup also runs.
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        }

        // Only on resume is the camera fitted to the mobile markers, with move true so it animates
        // to the default bounds.
        if (resume) {
            defaultLatLngBoundsInclude(true);
        }

    }

    /*
     * Runs the map screen on Huawei map services, showing mobiles and customer points and offering a
     * search panel over them. initMaps resets any open search, wires the map buttons, and either draws
     * from the cached Config lists and starts a periodic refresh, or shows a progress message and
     * starts the icon task. search() wires the search view: typed text reaches onTextChange, which
     * switches between the map frame and the search frame and filters mobiles, points and addresses.
     * Point filtering is split between a background thread and the main thread. The static Config
     * focus flags and the fragment's markers, animators and query are shared by all these paths.
     */

    /**
     * Prepares the map each time it is shown; googleMap must already be set, because the final
     * lines read its projection and camera without a null check.
     */
    private void initMaps() {
        // Stops early when the fragment is detached, since the steps below need the activity for
        // dialogs and UI threading.
        if (getActivity() == null) return;

        // Clicking the close button runs its full reset, which also clears the Config focus flags,
        // so the focus step further down only runs when the search frame was hidden at entry.
        if(frameSearch.getVisibility() == View.VISIBLE)
            searchCloseBtn.callOnClick();

        // If the search frame is still showing after the click, the frames are swapped directly.
        if(frameSearch.getVisibility() == View.VISIBLE) {
            frameSearch.setVisibility(View.GONE);
            frameMap.setVisibility(View.VISIBLE);
        }

        setLocationButtonListener();
        setZoomButtonListener();

        // Cached drawing needs all three Config lists; if any is null, the data has to be loaded
        // through the icon task instead.
        if(Config.mobileList != null && Config.groupList != null && Config.customerPointList != null){
            setData();
            defaultLatLngBoundsInclude(false);
            if(frameSearch.getVisibility() == View.VISIBLE){
                frameSearch.setVisibility(View.GONE);
                frameMap.setVisibility(View.VISIBLE);
            }
            // Running animators are paused before their references are dropped, so no orphaned
            // animation keeps updating the old circle.
            if (rippleAnimator != null && rippleAnimator.isRunning())rippleAnimator.pause();
            if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
            rippleAnimator = null;
            carAnimator = null;
            circle = null;
            // icons() runs before refresh(), so the refresh timer starts only after the markers
            // are drawn from the cached lists.
            icons();
            refresh();
        }else{
            // inProgress marks that loading is under way; the progress message is posted to the UI
            // thread because this method may be reached from elsewhere.
            inProgress = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Config.progressDialogMessage(getActivity(), "...");
                }
            });

            setMapIconsTask();
        }

        // A pending point or address focus gets the same animator reset before setFocus moves to
        // it.
        if(Config.focusPoint || Config.focusAddress) {
            if (rippleAnimator != null && rippleAnimator.isRunning())rippleAnimator.pause();
            if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
            rippleAnimator = null;
            carAnimator = null;
            circle = null;
            setFocus();
        }

        // Selected only when the saved location is inside the visible bounds and zoom is at least
        // 12; for example, at zoom 11.5 the button stays unselected even with the location on
        // screen.
        locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF,longitudeF)) && googleMap.getCameraPosition().zoom >= 12);

        // Repeats the same test on every camera move so the button follows panning and zooming;
        // this listener takes onMapReady's slot, so it keeps Config.myHMSPosition as that one did.
        googleMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (getHuaweiMap(HMSMapFragment.this).isMyLocationEnabled()) Config.myHMSPosition = getHuaweiMap(HMSMapFragment.this).getCameraPosition().target;
                locationButton.setSelected(HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(HMSMapFragment.getLatitudeF(HMSMapFragment.this),HMSMapFragment.getLongitudeF(HMSMapFragment.this))) && HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getCameraPosition().zoom >= 12);
            }
        });

    }

    public static HMSMapFragment newInstance() {
        return new HMSMapFragment();
    }

    /**
     * These static helpers take the fragment explicitly and read or invoke its private members;
     * the anonymous listeners in this class reach the fragment through them.
     */
    public static Location getLocation(HMSMapFragment fragment) {
        return fragment.location;
    }

    public static void clearRippleAnimator(HMSMapFragment fragment) {
        fragment.rippleAnimator = null;
    }

    public static double getLongitudeF(HMSMapFragment fragment) {
        return fragment.longitudeF;
    }

    /**
     * Called from the refresh timer's onFinish when the app is in the foreground.
     */
    public static void runTimerTask(HMSMapFragment fragment) {
        fragment.TimerTask();
    }

    public static LinearLayout getLytBottomButtons(HMSMapFragment fragment) {
        return fragment.lytBottomButtons;
    }

    public static void runAnalytics(HMSMapFragment fragment) {
        fragment.analytics();
    }

    public static FrameLayout getLytPointClusterSwitch(HMSMapFragment fragment) {
        return fragment.lytpointclusterSwitch;
    }

    /**
     * Passes FALSE to animateCameraDefaultPosition; the close button uses this after clearing all
     * focus.
     */
    public static void animateCameraToDefault(HMSMapFragment fragment) {
        fragment.animateCameraDefaultPosition(Boolean.FALSE);
    }

    public static MapIconsTask getMapIconsTask(HMSMapFragment fragment) {
        return fragment.mapIconsTask;
    }

    /**
     * Passes TRUE to cancelButtonClick.
     */
    public static void invokeCancelButtonClick(HMSMapFragment fragment) {
        fragment.cancelButtonClick(Boolean.TRUE);
    }

    public static SearchView getMapSearch(HMSMapFragment fragment) {
        return fragment.mapSearch;
    }

    public static void invokeCreateDrawable(HMSMapFragment fragment, LatLng latLng) {
        fragment.createDrawable(latLng);
    }

    public static BottomSheetBehavior getMapSheetBehavior(HMSMapFragment fragment) {
        return fragment.mapSheetBehavior;
    }

    public static void invokeDefaultLatLngBoundsInclude(HMSMapFragment fragment, Boolean b) {
        fragment.defaultLatLngBoundsInclude(b);
    }

    public static MarkerOptions getMarkerOptionsPoints(HMSMapFragment fragment) {
        return fragment.markerOptionsPoints;
    }

    public static void invokeFocusMsg(HMSMapFragment fragment) {
        fragment.focusMsg();
    }

    public static BottomSheetBehavior getMobileBottomSheetBehavior(HMSMapFragment fragment) {
        return fragment.mobileBottomSheetBehavior;
    }

    public static float invokeGetBearing(HMSMapFragment fragment, LatLng from, LatLng to) {
        return fragment.getBearing(from, to);
    }

    public static List<Marker> getMobileMarkersList(HMSMapFragment fragment) {
        return fragment.mobileMarkersList;
    }

    public static int invokeGetIconDrawable(HMSMapFragment fragment, Mobile mobile, int i) {
        return fragment.getIconDrawable(mobile, i);
    }

    /**
     * Wires the search view, its close button and the keyboard listener; the keyboard registration
     * is kept in keyboardVisibilityUnregistar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void search(){
        mapSearch.setOnQueryTextListener(this);
        // The close button shows while the view gains focus with an empty query or whenever a
        // non-blank query is stored; losing focus with a blank query, for example "  ", brings the
        // filter button back and hides the close button.
        mapSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && (HMSMapFragment.getQuery(HMSMapFragment.this) == null || HMSMapFragment.getQuery(HMSMapFragment.this).trim().equals(""))) {
                    HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.VISIBLE);
                }else if(HMSMapFragment.getQuery(HMSMapFragment.this) != null && !HMSMapFragment.getQuery(HMSMapFragment.this).trim().equals("")){
                    HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.VISIBLE);
                }else{
                    HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, true);
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.GONE);
                }
            }
        });

        // Returns the screen to the plain map: gestures on, pulse stopped, all focus cleared,
        // camera back to default.
        searchCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(HMSMapFragment.getHuaweiMap(HMSMapFragment.this) != null)
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);

                // The circle and gradient are hidden only when the pulse animator is running.
                if(HMSMapFragment.getRippleAnimator(HMSMapFragment.this) != null && HMSMapFragment.getRippleAnimator(HMSMapFragment.this).isRunning()){
                    HMSMapFragment.getRippleAnimator(HMSMapFragment.this).pause();
                    HMSMapFragment.getCircle(HMSMapFragment.this).setVisible(false);
                    HMSMapFragment.getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                }

                // Each link of the projection chain is null-checked here, unlike initMaps, because
                // the button can be pressed before the map is ready.
                if (HMSMapFragment.getHuaweiMap(HMSMapFragment.this) != null && HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getProjection() != null && HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getProjection().getVisibleRegion() != null)
                    locationButton.setSelected(HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(HMSMapFragment.getLatitudeF(HMSMapFragment.this),HMSMapFragment.getLongitudeF(HMSMapFragment.this))) && HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getCameraPosition().zoom >= 12);

                if(!Config.focusMobile || !Config.focusPoint || !Config.focusAddress)
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).setQuery("", false);

                // On the map frame the query, point marker and location marker are cleared in
                // place; otherwise the search frame is closed and the map frame restored.
                if(HMSMapFragment.getFrameMap(HMSMapFragment.this).getVisibility() == View.VISIBLE){
                    showBottomSheetLayout(false);
                    HMSMapFragment.clearQuery(HMSMapFragment.this);
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).setQuery("", false);
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).clearFocus();
                    if(HMSMapFragment.getPointMarker(HMSMapFragment.this) != null)
                        HMSMapFragment.getPointMarker(HMSMapFragment.this).remove();
                    if(HMSMapFragment.getLocMarker(HMSMapFragment.this) != null)
                        HMSMapFragment.getLocMarker(HMSMapFragment.this).setVisible(false);
                    HMSMapFragment.callHideKeyboard(HMSMapFragment.this);
                }else{
                    HMSMapFragment.getSearchCloseBtn(HMSMapFragment.this).setVisibility(View.GONE);
                    // Setting the flag before clearing focus makes the keyboard's closing event
                    // fall into the listener's last branch, which only resets the flag instead of
                    // reopening the search frame.
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                    HMSMapFragment.getMapSearch(HMSMapFragment.this).clearFocus();
                    HMSMapFragment.callHideKeyboard(HMSMapFragment.this);
                    showFrameSearch(false);
                    showFrameMap(true);
                    showBottomSheetLayout(Config.focusMobile);
                }

                if(HMSMapFragment.getRippleAnimator(HMSMapFragment.this) != null && HMSMapFragment.getRippleAnimator(HMSMapFragment.this).isRunning())
                    HMSMapFragment.getRippleAnimator(HMSMapFragment.this).pause();

                if(HMSMapFragment.getCarAnimator(HMSMapFragment.this) != null && HMSMapFragment.getCarAnimator(HMSMapFragment.this).isRunning())
                    HMSMapFragment.getCarAnimator(HMSMapFragment.this).pause();

                // The focus flags and activePoint are global Config state, so clearing them here
                // affects the next initMaps call as well.
                HMSMapFragment.setCurrentMarker(HMSMapFragment.this, null);
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.activePoint = null;
                Config.focusAddress = false;

                HMSMapFragment.animateCameraToDefault(HMSMapFragment.this);
                HMSMapFragment.getMapSearch(HMSMapFragment.this).setQuery("", false);
                showBottomSheetLayout(false);
                HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, true);
            }
        });

        // Any keyboard-open event swaps to the search frame and marks the flag true; a closing
        // event with the flag true only resets it to false, and a closing event with the flag
        // false is ignored by the early return.
        if (keyboardVisibilityUnregistar != null)
            keyboardVisibilityUnregistar.unregister();
        keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if(!isOpen && !HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)) return;
                if (isOpen && HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)) {
                    //klavye acik
                    showFrameMap(false);
                    showFrameSearch(true);
                    HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.setSelected(HMSMapFragment.this, false);
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                }else if(!HMSMapFragment.getCloseFrameSearch(HMSMapFragment.this)){
                    //KLAVYE KAPALI
                    HMSMapFragment.getLasts(HMSMapFragment.this).setPadding(0,0,0,0);
                    showFrameMap(false);
                    showFrameSearch(true);
                    HMSMapFragment.callShowFilterMobilesButton(HMSMapFragment.this, false);
                    HMSMapFragment.setSelected(HMSMapFragment.this, false);
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, true);
                } else{
                    //KLAVYE KAPATILIYOR
                    HMSMapFragment.setCloseFrameSearch(HMSMapFragment.this, false);
                }
            }
        });
    }

    /**
     * Returns true only after the search frame's result lists were filtered and the query stored;
     * the map-frame and null-query paths return false without storing it.
     */
    private boolean onTextChange(String query) {
        // A non-empty query shows related results; an empty one shows the last searches and clears
        // the point and location markers.
        if (query != null && !query.equals("")) {
            showRelateds(true);
            showLasts(false);
        } else {
            showRelateds(false);
            showLasts(true);
            if (pointMarker != null)
                pointMarker.remove();
            if (locMarker != null)
                locMarker.setVisible(false);
        }

        // A null query, or a selection made while there is no mobile adapter, resets selection and
        // the close-frame flag.
        if(query == null || (mobileSearchAdapter == null && selected)) {
            selected = false;
            searchCloseBtn.setVisibility(View.GONE);
            closeFrameSearch = false;
        }else {

            // While the map frame is visible only the close button changes; an empty query also
            // hides the keyboard.
            if (frameMap.getVisibility() == View.VISIBLE && query.equals("")) {
                searchCloseBtn.setVisibility(View.GONE);
                hideKeyboard();
                return false;
            } else if (frameMap.getVisibility() == View.VISIBLE && !query.equals("")) {
                searchCloseBtn.setVisibility(View.VISIBLE);
                return false;
            }

            // An empty query on the search frame hides all three result lists but keeps the close
            // button.
            if (frameSearch.getVisibility() == View.VISIBLE && query.equals("")) {
                searchCloseBtn.setVisibility(View.VISIBLE);
                showRecyclerViewMobile(false);
                showRecyclerViewPoint(false);
                showRecyclerViewAddress(false);

            } else {
                // Each list is shown only when its adapter holds items after filtering; points are
                // filtered only for users whose geo right is above zero.
                searchCloseBtn.setVisibility(View.VISIBLE);

                //Mobiles
                mobileSearchAdapter.filter(query);
                if (mobileSearchAdapter.getItemCount() > 0) {
                    showRecyclerViewMobile(true);
                } else {
                    showRecyclerViewMobile(false);
                }

                //Points
                if (Config.getUser().getRightGeo() > 0) {
                    pointFilter(query);
                    if (pointSearchAdapter.getItemCount() > 0) {
                        showRecyclerViewPoint(true);
                    } else {
                        showRecyclerViewPoint(false);
                    }
                } else {
                    showRecyclerViewPoint(false);
                }

                //Addresses
                searchAddresses(query);
                if (addressSearchAdapter.getItemCount() > 0) {
                    showRecyclerViewAddress(true);
                } else {
                    showRecyclerViewAddress(false);
                }
            }
            // The query is stored only on this path, which the focus listener relies on.
            this.query = query;
            return true;
        }
        return false;
    }

    /**
     * An empty query fills the point list at once from the start of Config.customerPointList; a
     * changed non-empty query is filtered off the main thread in chunks.
     */
    private void pointFilter(String query){
        if(query.isEmpty()){
            pointQuery = "";
            int pointLimit = 100;
            List<CustomerPoint> pointFilterData = new ArrayList<>();

            // Up to 100 points are copied directly; larger lists are cut by a counting loop before
            // API 24 or by the stream helper from API 24.
            if (Config.customerPointList.size() <= pointLimit) {
                pointFilterData.addAll(Config.customerPointList);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                for (CustomerPoint customerPoint : Config.customerPointList) {
                    if (pointFilterData.size() > pointLimit)
                        break;
                    pointFilterData.add(customerPoint);
                }
            } else {
                pointFilterData.addAll(
                        com.sysabex.adapter.StreamUtil.limitToHundred(
                                Config.customerPointList.stream()
                        ).collect(Collectors.toList())
                );
            }

            pointSearchAdapter.UpdateData(pointFilterData);
        }else if(!query.toLowerCase().trim().equals(pointQuery.toLowerCase().trim())){
            pointQuery = query;
            // A HandlerThread supplies a Looper so the copy of up to 1000 points is built off the
            // main thread.
            HandlerThread thread = new HandlerThread("BackgroundThread");
            thread.start();

            // Burada yeni bir Runnable tanımlayarak bu thread üzerinde çalışıyoruz
            Handler backgroundHandler = new Handler(thread.getLooper());
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    int pointLimit = 1000;
                    List<CustomerPoint> pointFilterData = new ArrayList<>();
                    if (Config.customerPointList.size() <= pointLimit) {
                        pointFilterData.addAll(Config.customerPointList);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        for (CustomerPoint customerPoint : Config.customerPointList) {
                            if (pointFilterData.size() > pointLimit)
                                break;
                            pointFilterData.add(customerPoint);
                        }
                    } else {
                        pointFilterData.addAll(StreamLimiter.limitStream(Config.customerPointList.stream()).collect(Collectors.toList()));
                    }

                    // Config.splitList is given a chunk size of 200; each element of the result is
                    // filtered as one batch by loadNextPointChunk.
                    final List<List<CustomerPoint>> chunks = Config.splitList(pointFilterData, 200);

                    // pointFilterDataset and the index are reset on the main thread, after 500 ms,
                    // so the adapter and accumulator are only touched there.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointFilterDataset = new ArrayList<>();
                            HMSMapFragment.resetCurrentPointIndex(HMSMapFragment.this);
                            HMSMapFragment.callLoadNextPointChunk(HMSMapFragment.this, chunks);
                        }
                    }, 500);
                }
            });
            thread.quitSafely();
        }
    }

    /**
     * Filters one chunk per call and schedules itself again 500 ms later; with three chunks,
     * matching runs at 0, 500 and 1000 ms and the fourth call at 1500 ms publishes the results.
     */
    private void loadNextPointChunk(List<List<CustomerPoint>> chunks) {
        // Loading indicator while several chunks are processed
        if (chunks.size() > 1)
            Config.progressDialogMessage(getActivity(), "...");

        // A point matches when its lowercased name contains the lowercased query.
        if (currentPointIndex < chunks.size()) {
            List<CustomerPoint> pointFilterData = chunks.get(currentPointIndex);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                for (CustomerPoint customerPoint : pointFilterData) {
                    if (customerPoint.getName().toLowerCase().contains(query.toLowerCase()))
                        pointFilterDataset.add(customerPoint);

                }
            }
            else
                pointFilterDataset.addAll(
                        pointFilterData
                                .stream()
                                .filter(customerPoint -> customerPoint.getName().toLowerCase().contains(pointQuery.toLowerCase()))
                                .collect(Collectors.toList())
                );

            // The index must advance before rescheduling, or the same chunk would be filtered
            // forever.
            currentPointIndex++;
            Handler handler = new Handler();

            // Next chunk is processed after a short delay
            handler.postDelayed(() -> loadNextPointChunk(chunks), 500);
        } else {
            // After the last chunk the progress message is given nulls and a new adapter receives
            // all accumulated matches, replacing the previous list.
            Config.progressDialogMessage(null, null);
            pointSearchAdapter = new PointSearchAdapter();
            recyclerViewPoints.setAdapter(pointSearchAdapter);
            pointSearchAdapter.UpdateData(pointFilterDataset);
            showRecyclerViewPoint(pointQuery != null && !pointQuery.isEmpty() && pointSearchAdapter.getItemCount() > 0);
        }
    }

    /**
     * Only one refresh timer runs at a time; it is started only while the map tab is selected.
     */
    private void refresh() {
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() != R.id.action_map)
            return;

        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = null;

        // Large marker lists refresh less often
        int refreshInterval = mobileMarkersList != null && mobileMarkersList.size() > 500 ? 30000 : 9000;
        // The 1000 ms tick interval has no effect because onTick is empty; only onFinish does the
        // work.
        refreshTimer = new CountDownTimer(refreshInterval, 1000) {
            @Override
            public void onFinish() {
                // With no refresh target the timer ends without scheduling anything; otherwise it
                // is released before the foreground or background refresh runs.
                if (HMSMapFragment.getRefreshTimer(HMSMapFragment.this) == null)
                    return;
                cancel();
                HMSMapFragment.resetRefreshTimer(HMSMapFragment.this);
                if (!Config.appBackground) {
                    HMSMapFragment.runTimerTask(HMSMapFragment.this);
                } else {
                    HMSMapFragment.callRefresh(HMSMapFragment.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /*
     * Runs a map screen on the Huawei map SDK: it wires the listeners for the bottom sheets, refresh,
     * location, filter, map type and marker clustering controls, and draws customer point markers.
     * User choices live in static Config fields and are saved through Cache. Most listeners then clear
     * the map and both marker lists and rebuild the markers through the class's static helpers, so the
     * new setting reaches every marker. Icons load once through a MapIconsTask, whose completion
     * centres the camera and runs the data, icon and map refresh steps. Button clicks also post
     * analytics events built from the class name.
     */

    private ImageButton filterMobilesBtn;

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
                HMSMapFragment.runTimerTask(HMSMapFragment.this);
            }
        });
    }

    /**
     * Registers the map sheet callback before starting the sheet hidden, so that first hide
     * already goes through the callback.
     */
    private void setBottomSheetLayout() {
        mapSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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
                            if (HMSMapFragment.getLytPointClusterSwitch(HMSMapFragment.this).getVisibility() == View.VISIBLE)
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
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        mobileBottomSheetBehavior.setMaxHeight((int) getResources().getDimension(R.dimen.map_trip_max_height));
        mobileBottomSheetBehavior.setHideable(false);
        mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                HMSMapFragment.setMobileBottomSheetExpended(HMSMapFragment.this, false);
                switch (i) {
                    // Collapsed: the bottom button margin equals the map_trip_peek dimension.
                    // Expanded: it equals the sheet view's current height, so the buttons stay
                    // above the visible sheet edge in both states.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        HMSMapFragment.callSetMargins(HMSMapFragment.this, HMSMapFragment.getLytBottomButtons(HMSMapFragment.this), (int) getResources().getDimension(R.dimen.map_trip_peek));
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        HMSMapFragment.callSetMargins(HMSMapFragment.this, HMSMapFragment.getLytBottomButtons(HMSMapFragment.this), view.getHeight());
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
               HMSMapFragment.invokeCancelButtonClick(HMSMapFragment.this);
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
                HMSMapFragment.getHuaweiMap(HMSMapFragment.this).clear();
                HMSMapFragment.getMobileMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.callSetMobileMarkers(HMSMapFragment.this);
                // Customer points are redrawn only when the point layer is enabled, because
                // clear() above removed them from the map as well.
                if (Config.is_point_switch)
                    HMSMapFragment.callSetCustomerPoints(HMSMapFragment.this);
                // Clustering stays on while either switch is on: with the mobile switch turned off
                // and the point switch on, false || true keeps clustering enabled.
                HMSMapFragment.getHuaweiMap(HMSMapFragment.this).setMarkersClustering(isChecked || Config.is_point_cluster_switch);
                runAnalytics(HMSMapFragment.this);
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
                HMSMapFragment.getHuaweiMap(HMSMapFragment.this).clear();
                HMSMapFragment.getMobileMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.getPointMarkersList(HMSMapFragment.this).clear();
                HMSMapFragment.callSetMobileMarkers(HMSMapFragment.this);
                HMSMapFragment.callSetCustomerPoints(HMSMapFragment.this);
                HMSMapFragment.getHuaweiMap(HMSMapFragment.this).setMarkersClustering(isChecked || Config.is_mobile_cluster_switch);
                runAnalytics(HMSMapFragment.this);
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
                // The markers are built again, so the earlier ones go first.
                for (Marker old : pointMarkersList) old.remove();
                pointMarkersList.clear();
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
        // The filter sheet (group and status) opens on a tap, as on the Google map.
        filterMobilesBtn.setOnClickListener(new HMSFilterButtonListener(this));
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
                if (HMSMapFragment.getHuaweiMap(HMSMapFragment.this) != null)
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);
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
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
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
                HMSMapFragment.callSetSatelliteSelected(HMSMapFragment.this);
                // A positive Config.maxZoomReference caps zoom in satellite mode; the transit
                // click removes the cap again with resetMinMaxZoomPreference.
                if (Config.maxZoomReference > 0)
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).setMaxZoomPreference(Config.maxZoomReference);
                // The map type is set only when it differs from the current one.
                if (HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getMapType() != 4)
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).setMapType(HuaweiMap.MAP_TYPE_HYBRID);
                // Config.satellite and the cached map type are both updated, so the choice is kept
                // in memory and also written to the cache.
                Config.satellite = true;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();
                runAnalytics(HMSMapFragment.this);
            }
        });
        transit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HMSMapFragment.callSetTransitSelected(HMSMapFragment.this);
                HMSMapFragment.getHuaweiMap(HMSMapFragment.this).resetMinMaxZoomPreference();
                if (HMSMapFragment.getHuaweiMap(HMSMapFragment.this).getMapType() != 1)
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).setMapType(HuaweiMap.MAP_TYPE_NORMAL);
                Config.satellite = false;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeTransit();
                cache.setCache();
                runAnalytics(HMSMapFragment.this);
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
                    HMSMapFragment.getHuaweiMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyHMSPosition)
                            .zoom(Config.getDefaultZoomForDevice(getContext()))
                            .build()));
                    setData();
                    HMSMapFragment.callIcons(HMSMapFragment.this);
                    HMSMapFragment.callRefresh(HMSMapFragment.this);
                    HMSMapFragment.invokeDefaultLatLngBoundsInclude(HMSMapFragment.this, false);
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
                eventParams.put(Parameter.screen_name, HMSMapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                // Set screen class.
                eventParams.put(Parameter.screen_class, HMSMapFragment.this.getClass().getName());
                // Set screen id.
                eventParams.put(Parameter.screen_id, HMSMapFragment.this.getClass().getName());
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
                            invokeFocusMsg(HMSMapFragment.this);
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
                        callHideKeyboard(HMSMapFragment.this);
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
                        if (getRippleAnimator(HMSMapFragment.this) != null && getRippleAnimator(HMSMapFragment.this).isRunning()) {
                            getRippleAnimator(HMSMapFragment.this).pause();
                        }
                        if (getCarAnimator(HMSMapFragment.this) != null && getCarAnimator(HMSMapFragment.this).isRunning()) {
                            getCarAnimator(HMSMapFragment.this).pause();
                        }
                        clearRippleAnimator(HMSMapFragment.this);
                        setCarAnimator(HMSMapFragment.this, null);
                        clearCircle(HMSMapFragment.this);
                        setCurrentMarker(HMSMapFragment.this, null);
                        showFrameSearch(false);
                        showFrameMap(true);
                        callHideKeyboard(HMSMapFragment.this);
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
                        callHideKeyboard(HMSMapFragment.this);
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
                        callHideKeyboard(HMSMapFragment.this);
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
                if (getHuaweiMap(HMSMapFragment.this) != null) {
                    if (isChecked)
                        getHuaweiMap(HMSMapFragment.this).setTrafficEnabled(true);
                    else
                        getHuaweiMap(HMSMapFragment.this).setTrafficEnabled(false);
                }

                runAnalytics(HMSMapFragment.this);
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
        HashMap<String, String> parameters = new HashMap<>();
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
                if (getHuaweiMap(HMSMapFragment.this) == null) { return; }
                parameters.put(Parameter.button_name, "map_zoom_in");

                getHuaweiMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getHuaweiMap(HMSMapFragment.this) == null) { return; }
                parameters.put(Parameter.button_name, "map_zoom_out");

                getHuaweiMap(HMSMapFragment.this).animateCamera(CameraUpdateFactory.zoomOut());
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
        rippleAnimator = new ValueAnimator();
        // Loops without end in 2 s cycles, restarting from the start value each time, unless the
        // listener pauses it.
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setRepeatMode(ValueAnimator.RESTART);
        rippleAnimator.setValues(radiusHolder, transparencyHolder);
        rippleAnimator.setDuration(DURATION);
        rippleAnimator.setEvaluator(new FloatEvaluator());
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Frames that arrive with no active mobile, or after the fragment has lost its
                // context, are skipped.
                if (Config.activeMobile == null || getContext() == null || getContext().getResources() == null) { return; }
                // recreate the ripple overlay if it has been cleared
                if (getGradientDrawable(HMSMapFragment.this) == null || getBitmap(HMSMapFragment.this) == null || getCircle(HMSMapFragment.this) == null)
                    invokeCreateDrawable(HMSMapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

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
                    if (getRippleAnimator(HMSMapFragment.this) != null && !getRippleAnimator(HMSMapFragment.this).isRunning())
                        getRippleAnimator(HMSMapFragment.this).start();
                    getCircle(HMSMapFragment.this).setVisible(true);
                    getGradientDrawable(HMSMapFragment.this).setVisible(true, true);
                }

                // For status 43 or 44, the animator is paused and both the circle and the drawable
                // are hidden; other statuses keep their visibility but draw with a transparent
                // color.
                if (Config.activeMobile.getMobileStatus() == 43 || Config.activeMobile.getMobileStatus() == 44) {
                    getRippleAnimator(HMSMapFragment.this).pause();
                    getCircle(HMSMapFragment.this).setVisible(false);
                    getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                }
            }
        });
        rippleAnimator.start();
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

    private static boolean isMarkerByTitle(Marker marker) {
        return marker.getTitle().equals(Config.activeMobile.getAlias());
    }

    private static boolean isFocusMobile(Mobile mobile) {
        return mobile.getMobile() == Config.activeMobile.getMobile();
    }

    private static boolean markerIsMobile(Marker marker, Mobile mobile) {
        return mobile.getAlias().equals(marker.getTitle());
    }

    private static boolean markerIsPoint(Marker marker, CustomerPoint point) {
        return point.getLatitude() == marker.getPosition().latitude && point.getLongitude() == marker.getPosition().longitude;
    }

    private static boolean matchesDeleteTarget(String name) {
        return !Config.customerPointList.contains(Config.findPointByName(name));
    }

    private static void markerTapped(Marker marker) {
        marker.setVisible(true);
    }

    private static void boundsIncludeMarker(Marker marker) {
        Config.defaultHMSLatLngBoundsBuilder.include(marker.getPosition());
    }

    private boolean isChunkPoint(CustomerPoint point) {
        return point.getName().toLowerCase().contains(pointQuery.toLowerCase());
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
        // Reads this fragment's view field, so the layout must already be inflated into it.
        mMapView = view.findViewById(R.id.mapView);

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
                        // the method returns null; it also returns null unless both the fine and
                        // coarse location permissions are granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(!MainActivity.Current.check_location_permission()) {
                                MainActivity.Current.askPermissions ();
                                return null;
                            }

                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0 || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != 0)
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

                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0 || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != 0)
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

    /*
     * Shows a Huawei map of mobiles, points and one searched address, and keeps at most one of them in
     * focus. onResume reinitializes the screen and starts the periodic refresh; onPause and onStop
     * cancel that refresh and pass the lifecycle on to the MapView. When the map is ready, onMapReady
     * clears old mobile markers, applies the map settings held in Config and checks location
     * permission. A marker tap in onMarkerClick adjusts the focus flags in Config, and setFocus then
     * redraws the matching marker, camera and ripple. The flags focusPoint, focusMobile and
     * focusAddress in Config are shared state: setFocus checks them in that order and clears the other
     * two.
     */

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.Current.checkedItem("map");
        // Panning instead of resizing keeps the map layout fixed while the search keyboard is
        // open.
        if (getActivity() != null) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        resume = true;
        init();
        // Starts the refresh only once the mobile list is loaded and no timer exists, so repeated
        // resumes never stack timers.
        if (Config.mobileList != null && refreshTimer == null) refresh();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and nulling the timer lets the null check in onResume restart it on the next
        // resume.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null)
            mMapView.onStop();
    }

    public void requestLocationPermission(Boolean granted) {
        // Reruns onMapReady with the stored map so the location layer is turned on after a grant;
        // a denial changes nothing.
        if (granted) onMapReady(googleMap);
    }

    @Override
    public void onMapReady(HuaweiMap googleMap) {
        if (getActivity() == null) return;
        // Removing every old mobile marker first prevents duplicates when onMapReady runs again,
        // for example after a permission grant. forEach on API 24 and up and the plain loop have
        // the same effect.
        if (mobileMarkersList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mobileMarkersList.forEach(Marker::remove);
            else {
                for (Marker marker : mobileMarkersList) {
                    marker.remove();
                }
            }
            mobileMarkersList.clear();
        }
        // The camera jumps to Config.turkeyHMSPosition at the device's default zoom before the map
        // is stored.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        this.googleMap = googleMap;
        // Clustering is turned on if either the mobile or the point cluster switch is on.
        this.googleMap.setMarkersClustering(Config.is_mobile_cluster_switch || Config.is_point_cluster_switch);
        this.googleMap.setTrafficEnabled(Config.is_traffic_switch);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);//Yol Tarifi (map include options)
        animateCameraDefaultPosition(true);
        setPointIcons();
        // callOnClick reuses the listeners on these views to apply the saved map type.
        if (Config.satellite) satellite.callOnClick();
        else transit.callOnClick();

        // With no mobile in focus the map works around the user's location; otherwise the refresh
        // button's click handler runs instead.
        final boolean noFocusMobile = !Config.focusMobile;
        boolean check;
        if (noFocusMobile) {
            // Either fine or coarse location permission is enough to show the user's position
            check = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (check) {
                this.googleMap.setMyLocationEnabled(true);//true blue dot & white center with camera move action
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Stores the camera target in Config.myHMSPosition on every move, so it follows
                // the camera centre, not the location fix.
                this.googleMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        LatLng target = getHuaweiMap(HMSMapFragment.this).getCameraPosition().target;
                        if (target != null) Config.myHMSPosition = target;
                    }
                });
                location = getCurrentLatLong(getContext(), MainActivity.Current);
                MainActivity.Current.location = location;
                // The toast shows only when there is no fix and latitudeF or longitudeF is zero; a
                // null fix with latitudeF 41.0 and longitudeF 0 still shows it.
                if (location == null) {
                    if (latitudeF == 0 || longitudeF == 0)
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without permission, initMaps runs before the request and the early return keeps
                // it from running twice; a later grant comes back through
                // requestLocationPermission.
                if (!MainActivity.Current.check_location_permission()) {
                    initMaps();
                    MainActivity.Current.askPermissions();
                    return;
                }
            }
            animateCameraDefaultPosition(false);
        } else refreshButton.callOnClick();

        initMaps();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // A point is recognised either by list membership or by getPoint resolving the marker.
        boolean isPoint = pointMarkersList.contains(marker) || getPoint(marker) != null;
        boolean isAddress = Config.focusAddress && Config.activeAddress != null;
        // These two lines can only clear the flags: focusPoint survives only a point tap, and
        // focusAddress only while an active address exists.
        if (Config.focusPoint) Config.focusPoint = isPoint;
        if (Config.focusAddress) Config.focusAddress = isAddress;

        // Address focus takes priority over the marker type: any tap shows the info windows and
        // the address options dialog.
        if (Config.focusAddress && Config.activeAddress != null) {
            marker.showInfoWindow();
            if (locMarker != null)
                locMarker.showInfoWindow();
            if (addressOptionsDialog == null)
                addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();
        } else if (mobileMarkersList.contains(marker)) {
            // Tapping the mobile already in focus (title equals the active alias) opens the
            // options dialog, which is created once and reused.
            if (Config.focusMobile && Config.isNotNull(marker.getTitle()) && Config.activeMobile != null && Config.isNotNull(Config.activeMobile.getAlias()) && marker.getTitle().equals(Config.activeMobile.getAlias())) {
                if (mobileOptionsDialog == null)
                    mobileOptionsDialog = new MobileOptionsDialog(getContext());
                mobileOptionsDialog.init();
            } else {
                // Tapping any other mobile makes it the active one, records its id and position,
                // moves the overlay and calls setFocus.
                if (carAnimator != null) carAnimator.pause();
                Config.activeMobile = getMobile(marker);
                currentMarker = marker;
                Config.focusMobile = true;
                // Set from the previous focusClickMap; setFocus recomputes it for the new mobile.
                focusButton.setSelected(Config.focusClickMap);
                markerOldPosition = currentMarker.getPosition();
                if (Config.activeMobile != null)
                    markerOldId = Config.activeMobile.getMobile();
                if (circle != null) circle.setPosition(markerOldPosition);
                setFocus();
            }
        } else if (pointMarkersList.contains(marker) || getPoint(marker) != null) {
            // A second tap on a point that is already in focus opens its options. Returning false
            // when no point resolves leaves the tap to the map's default handling.
            if (Config.focusPoint) {
                if (Config.activePoint == null) Config.activePoint = getPoint(marker);
                if (Config.activePoint == null) return false;
                if (pointMarker != null) pointMarker.showInfoWindow();
                if (pointOptionsDialog == null)
                    pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();
            } else {
                // With no point in focus, a tap toggles the info window, and hiding it also
                // dismisses and drops the options dialog.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                } else {
                    marker.showInfoWindow();
                    Config.activePoint = getPoint(marker);
                    if (Config.activePoint == null) return false;
                    Config.focusPoint = true;
                    setFocus();
                }
            }
        }
        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }

    public void setFocus() {
        // Only one branch runs, in the order point, mobile, address; with no flag set, only the
        // bottom sheet is hidden. Point focus also needs activePoint, as on the Google map.
        if (Config.focusPoint && Config.activePoint != null) {
            if (pointMarker != null) pointMarker.setVisible(true);
            showFilterMobilesButton(false);
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) locMarker.remove();
            currentMarker = null;
            if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
            if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
            showBottomSheetLayout(false);
            mapSearch.setQuery(Config.activePoint.getName(), false);
            if (Config.is_point_cluster_switch && Config.pointList.size() > 1 && Config.activePoint == null)
                return;
            // A new point marker is built on every call, and the old one is removed first so only
            // one focused point marker exists.
            LatLng latLng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                    .position(latLng)
                    .icon(getPointIconBMD((int) Config.activePoint.getTyp()))
                    .title(Config.activePoint.getName());
            // The marker joins clustering only when point clustering is on.
            markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
            if (pointMarker != null) pointMarker.remove();
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();
            cameraPositionPoint = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();

            // The camera first jumps to zoom 15, then animateCamera zooms in to 18 from there.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(cu);
            // Selected only when the stored user position lies inside the visible region and the
            // zoom is at least 12.
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);

            query = Config.activePoint.getName();
        } else if (Config.focusMobile) {
            showFilterMobilesButton(false);
            boolean found = false;
            // The focused mobile must still be present in the current mobile list
            if (Config.mobileList != null & Config.activeMobile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Matches by the id from getMobile(); the stream and the loop give the same
                    // answer.
                    found = Config.mobileList.stream().filter(mobile -> mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()).findFirst().orElse(null) != null;
                } else {
                    for (Mobile mobile : Config.mobileList) {
                        if (mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // If the focused mobile has left the list, the search close button's handler runs and
            // focus handling stops.
            if (!found) {
                searchCloseBtn.callOnClick();
                return;
            }

            Config.focusPoint = false;
            Config.focusAddress = false;
            if (locMarker != null) locMarker.remove();
            if (pointMarker != null) pointMarker.remove();
            if (carAnimator != null && carAnimator.isRunning())
                carAnimator.pause();
            // Status 41 or 42 sets focusClickMap, which selects focusButton and turns off every
            // map gesture.
            if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42))
                Config.focusClickMap = true;
            else
                Config.focusClickMap = false;

            focusButton.setSelected(Config.focusClickMap);
            if (googleMap != null) {
                googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickMap);
            }
            cancelButtonClick(!refresh);
            // post defers the margin change until the view's queued layout work has run.
            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    callSetMargins(HMSMapFragment.this, getLytBottomButtons(HMSMapFragment.this), (int) getResources().getDimension(R.dimen.map_trip_peek));
                }
            });
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            // Stops before any camera move when getMarkerByTitle finds no marker for the active
            // mobile.
            currentMarker = getMarkerByTitle();
            if (currentMarker == null) return;
            LatLng latLng = currentMarker.getPosition();
            cameraPositionMobile = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);
            mapSearch.setQuery(Config.activeMobile.getAlias(), false);
            searchCloseBtn.setVisibility(View.VISIBLE);

            // For status 41 or 42 the ripple starts or resumes. The drawable is tinted green for
            // 41 and yellow otherwise, drawn into a bitmap of its intrinsic size, and set as the
            // overlay image at the marker.
            if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42)) {
                if (rippleAnimator == null) showRipples(currentMarker.getPosition());
                else rippleAnimator.start();
                // mutate stops the color change from reaching other users of the same drawable
                // state.
                gradientDrawable.mutate();
                gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41 ? getContext().getResources().getColor(R.color.ripple_green) : getContext().getResources().getColor(R.color.ripple_yellow));
                gradientDrawable.invalidateSelf();
                bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                gradientDrawable.draw(canvas);
                circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                circle.setVisible(true);
                gradientDrawable.setVisible(true, true);
                circle.setPosition(currentMarker != null ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
            } else if (rippleAnimator != null && rippleAnimator.isRunning()) {
                rippleAnimator.pause();
                gradientDrawable.setVisible(false, true);
            }
            singleMobileTask();
            query = Config.activeMobile.getAlias();
        } else if (Config.focusAddress) {
            // Address focus with no active address just clears the flag.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null) pointMarker.remove();
            if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
            if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
            showFilterMobilesButton(false);
            showBottomSheetLayout(false);
            currentMarker = null;
            mapSearch.setQuery(Config.activeAddressStr, false);
            LatLng latLng = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                    .position(latLng)
                    .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                    .title(Config.activeAddressStr);
            // Replacing the old address marker keeps exactly one on the map.
            if (locMarker != null) locMarker.remove();
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(cu);
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);

            query = Config.activeAddressStr;
        } else showBottomSheetLayout(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and change events both go through onTextChange.
        return onTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // When selected is set, exactly one change event is skipped; the flag is cleared and false
        // is returned.
        if (!selected) {
            return onTextChange(newText);
        }
        selected = false;
        return false;
    }

    public void searchAddresses(final String text) {
        // Null or empty text is ignored. Each new text cancels the pending 1000 ms countdown and
        // starts a fresh one, so rapid typing leaves only the latest countdown running.
        if (text != null && !text.equals("")) {
            query = text;
            if (addressSearchDownTimer != null) addressSearchDownTimer.cancel();
            addressSearchDownTimer = null;
            addressSearchDownTimer = new HMSAddressSearchTimer(this, 1000, 1000, query).start();
        }
    }

    public void setData() {
        // The recycler lists are set up first, then the three last-used lists are loaded into
        // them.
        setRecyclerAddresses();
        setRecyclerMobiles();
        setRecyclerPoints();
        setRecyclerLastAddresses();
        setRecyclerLastMobiles();
        setRecyclerLastPoints();

        getLastAddresses();
        getLastMobiles();
        getLastPoints();
    }

    /*
     * Drives the Huawei map screen's focus state and fills the vehicle detail bottom sheet.
     * setFocusAfter reads the shared Config flags focusPoint, focusMobile and focusAddress, takes the
     * first one set in that order and clears the others. It then places a marker and moves the camera
     * for the chosen point, vehicle or address, and for a vehicle it also draws or hides a status
     * ripple overlay. setSingleMobileData fills the sheet's views from singleMobile and
     * tripSummaryInfo, with Config.activeMobile supplying status and total distance, and builds CAN
     * bus and telemetry grids when the vehicle reports them. Both methods share the marker fields and
     * Config statics, so the flags set before a call decide which branch runs.
     */

    /**
     * Point focus wins over vehicle focus, which wins over address focus; with no flag set only
     * the bottom sheet is hidden.
     */
    public void setFocusAfter() {
        if (Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null)
                locMarker.remove();
            // Dropping the vehicle marker reference keeps the vehicle ripple logic from acting on
            // a stale marker while a point is shown.
            currentMarker = null;
            showBottomSheetLayout(Boolean.FALSE);
            showFilterMobilesButton(false);

            LatLng sydney = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                    .position(sydney)
                    .icon(getPointIconBMD((int) Config.activePoint.getTyp()))
                    .title(Config.activePoint.getName());
            // Whether the point marker joins map clustering follows the global cluster switch.
            markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();
            cameraPositionPoint = new CameraPosition.Builder()
                    .target(sydney)
                    .zoom(15)
                    .build();
            // Points animate to zoom 15, while vehicle and address focus below jump there with
            // moveCamera.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
        } else if (Config.focusMobile) {
            // Any previous focus is cancelled before the vehicle branch runs, and the other focus
            // flags and their markers are cleared.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;
            if (locMarker != null)
                locMarker.remove();
            if (pointMarker != null)
                pointMarker.remove();
            // With no active vehicle the vehicle flag is reset and nothing more is drawn.
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }
            // Posted so the margin is computed after layout, when the bottom sheet's height and
            // state are known.
            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                        // Buttons sit above the full sheet height when it is expanded, otherwise
                        // above the trip peek height.
                        callSetMargins(HMSMapFragment.this, getLytBottomButtons(HMSMapFragment.this), HMSMapFragment.getMobileBottomSheetBehavior(HMSMapFragment.this).getState() == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
                    }
                }
            });
            // Without a current marker there is nothing to ripple around or centre on, so the
            // camera is not moved.
            if (currentMarker == null)
                return;
            // Exact double comparison: the ripple and camera logic run only when the marker lies
            // exactly on the active vehicle's stored coordinates.
            if (Config.activeMobile != null && currentMarker.getPosition().latitude == Config.activeMobile.getPosLatitude() && currentMarker.getPosition().longitude == Config.activeMobile.getPosLongitude()) {
                {
                    // Status 41 and 42 show a coloured ripple around the marker
                    if (Config.activeMobile.getMobileStatus() == 41.0f ||
                            Config.activeMobile.getMobileStatus() == 42.0f) {
                        // The ripple overlay and its animator are created lazily on first use,
                        // then reused by later calls.
                        if (rippleAnimator == null)
                            showRipples(currentMarker.getPosition());

                        if (rippleAnimator != null && !rippleAnimator.isRunning())
                            rippleAnimator.start();
                        // mutate gives this drawable its own state, so recolouring it does not
                        // change other users of the same resource.
                        gradientDrawable.mutate();
                        // Status 41 colours the ripple green; 42 colours it yellow.
                        gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41.0f ?
                                getContext().getResources().getColor(R.color.ripple_green) :
                                getContext().getResources().getColor(R.color.ripple_yellow));
                        gradientDrawable.invalidateSelf();

                        // The drawable is rendered into a bitmap of its intrinsic size, and that
                        // bitmap becomes the ground overlay's image.
                        bitmap = Bitmap.createBitmap(
                                gradientDrawable.getIntrinsicWidth(),
                                gradientDrawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                        Canvas canvas = new Canvas(bitmap);
                        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        gradientDrawable.draw(canvas);

                        circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                        circle.setVisible(true);
                        gradientDrawable.setVisible(true, true);
                        // The overlay is moved onto the marker each time, so it follows the
                        // vehicle between refreshes.
                        circle.setPosition(currentMarker.getPosition());
                    } else {
                        // If no ripple was ever created this returns early, so the camera move and
                        // marker lookup below are skipped for this call.
                        if (rippleAnimator == null)
                            return;
                        // The animator is paused rather than cancelled, letting a later status
                        // 41/42 resume it with start.
                        if (rippleAnimator.isRunning())
                            rippleAnimator.pause();
                        circle.setVisible(false);
                        gradientDrawable.setVisible(false, true);
                    }
                    cameraPositionMobile = new CameraPosition.Builder()
                            .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                            .zoom(15)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                    // When the marker's title no longer matches the active vehicle's alias, the
                    // marker is looked up again by title.
                    if (currentMarker != null && !currentMarker.getTitle().equals(Config.activeMobile.getAlias()))
                        currentMarker = getMarkerByTitle();
                    // Only a map click on a status 41 vehicle can animate; the first click records
                    // the id, a repeat click on the same id animates.
                    if (Config.focusClickMap && Config.activeMobile.getMobileStatus() == 41.0f) {
                        if (markerOldId == Config.activeMobile.getMobile()) {
                            animateCar();
                        } else markerOldId = Config.activeMobile.getMobile();
                    }
                }
            }
        } else if (Config.focusAddress) {
            // Address focus without an address is cleared and ignored.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null)
                pointMarker.remove();
            // The search close button is shown so the address marker can be dismissed.
            searchCloseBtn.setVisibility(View.VISIBLE);
            currentMarker = null;
            // The local name is only the address's position.
            LatLng sydney = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                    .position(sydney)
                    .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                    .title(Config.activeAddressStr);
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            cameraPositionAddress = new CameraPosition.Builder()
                    .target(sydney)
                    .zoom(15)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));
            showBottomSheetLayout(Boolean.FALSE);
            showFilterMobilesButton(false);
        } else {
            // No focus flag set: the vehicle bottom sheet is hidden.
            showBottomSheetLayout(Boolean.FALSE);
        }
    }

    /**
     * With no loaded vehicle a fetch is started and the method returns; the views are filled on a
     * later call once singleMobile is set.
     */
    public void setSingleMobileData() {
        if (singleMobile == null) {
            singleMobileTask();
            return;
        }
        mobile = singleMobile;
        alias.setText(singleMobile.getAliasAndDriverInfo());
        // The active vehicle is filled in by alias when absent; if the lookup fails the sheet is
        // left unfilled.
        if (Config.activeMobile == null)
            Config.activeMobile = Config.findMobileByAlias(mobile.getAlias());
        if (Config.activeMobile == null)
            return;
        // Status 41 to 44 choose the dot left of the alias; any other status leaves the previous
        // drawable in place.
        if (Config.activeMobile.getMobileStatus() == 41.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_green), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 42.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_yellow), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 43.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_red), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 44.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_gray), null, null, null);
        }
        address.setText(mobile.getLbsLocation());

        // Peek height is reset on each fill so the collapsed sheet shows the trip summary row.
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        speedMobile1.setText(String.valueOf((int) mobile.getPosSpeed()));
        timeMobile1.setText(mobile.getPosTimestampStrtime());
        // Total distance is cast to int, truncating any fraction, for example 1234.9 shows as
        // 1234.
        mobileKm.setText(String.valueOf((int) Config.activeMobile.getTotalDistanceTravelled()));
        nearestPoint.setText(mobile.getLbsCustomerPoint());
        nearestPoint2.setText(mobile.getLbsPoint());
        loc.setText(mobile.getPosLatitude() + "," + mobile.getPosLongitude());
        group.setText(mobile.getGroupname());
        lastDriver.setText(mobile.getDriverInfo());
        description.setText(mobile.getAciklama());
        timeUnitMobile.setText(getResources().getString(R.string.timeUnit));

        if (tripSummaryInfo != null) {
            // Trip distance is rounded while the other summary values are truncated, so 12.6 shows
            // as 13 but a max speed of 12.6 shows as 12.
            mesafe.setText(String.valueOf(Math.round(tripSummaryInfo.getDistance())));
            maxSpeed.setText(String.valueOf((int) tripSummaryInfo.getSpeedMax()));
            rolanti.setText(String.valueOf((int) tripSummaryInfo.getRolantiTotal()));
            timeMobile.setText(String.valueOf((int) tripSummaryInfo.getDuration()));

        } else {
            // Without a trip summary the four fields are blanked so values from a previously shown
            // vehicle do not remain.
            mesafe.setText("");
            maxSpeed.setText("");
            rolanti.setText("");
            timeMobile.setText("");
        }

        // Scrolling cues start off and are turned on below only when a CAN bus or telemetry
        // section is shown.
        scvBottomSheetMobile.setVerticalScrollBarEnabled(false);
        scvBottomSheetMobile.setVerticalFadingEdgeEnabled(false);
        // Only telemetry flag 1 shows the extra sections; any other value hides both.
        if (mobile.getTelemetryFlag() == 1) {
            Canbus canbus = mobile.getCanbus();
            Telemetry telemetry = mobile.getTelemetry();

            // A section counts as present only when its object and list exist and the list has at
            // least one item.
            boolean canbusCheck = !(canbus == null || canbus.getCanList() == null || canbus.getCanList().isEmpty());
            boolean telemetryCheck = !(telemetry == null || telemetry.getTlmlist() == null || telemetry.getTlmlist().isEmpty());

            lytCanbus.setVisibility(canbusCheck ? View.VISIBLE : View.GONE);
            lytTelemetry.setVisibility(telemetryCheck ? View.VISIBLE : View.GONE);
            scvBottomSheetMobile.setVerticalScrollBarEnabled((canbusCheck || telemetryCheck));
            scvBottomSheetMobile.setVerticalFadingEdgeEnabled(true);

            if (canbusCheck) {
                // A missing or empty timestamp becomes an empty string and skips the date
                // conversion.
                String date = Config.isNotNull(canbus.getPosTimestamp()) ? canbus.getPosTimestamp() : "";
                if (Config.isNotNull(date))
                    try {
                        Date convertedDate = Config.stringToDate(date);
                        if (convertedDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(convertedDate);
                            // The timestamp is parsed and written back through Config's formatter;
                            // a null parse keeps the raw text.
                            date = Config.dateToString(cal.getTime());
                        }
                    } catch (Exception e) {
                        // A parse failure is logged and the raw timestamp is still shown.
                        FSLog.setLog(e.getMessage());
                    }
                txtCanbusDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                // A new adapter is made on every fill, so the grid always shows the current
                // vehicle's list.
                canbusAdapter = new CanbusAdapter(getContext());
                rvCanbus.setLayoutManager(layoutManager);
                rvCanbus.setAdapter(canbusAdapter);
                // Existing decorations are handled before adding one, so repeated fills do not
                // stack spacing decorations.
                if (rvCanbus.getItemDecorationCount() > 0) {
                    rvCanbus.removeItemDecorationAt(0);
                }
                // Two-column grid spacing with zero gap, also applied at the edges.
                rvCanbus.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                canbusAdapter.UpdateData(canbus.getCanList());
            }

            if (telemetryCheck) {
                // Same date handling and grid setup as the CAN bus section, applied to the
                // telemetry list.
                String date = Config.isNotNull(telemetry.getPosTimestamp()) ? telemetry.getPosTimestamp() : "";
                if (Config.isNotNull(date))
                    try {
                        Date convertedDate = Config.stringToDate(date);
                        if (convertedDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(convertedDate);
                            date = Config.dateToString(cal.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                txtTelemetryDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                telemetryAdapter = new TelemetryAdapter(getContext());
                rvTelemetry.setLayoutManager(layoutManager);
                rvTelemetry.setAdapter(telemetryAdapter);
                if (rvTelemetry.getItemDecorationCount() > 0) {
                    rvTelemetry.removeItemDecorationAt(0);
                }
                rvTelemetry.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                telemetryAdapter.UpdateData(telemetry.getTlmlist());
            }
        } else {
            lytCanbus.setVisibility(View.GONE);
            lytTelemetry.setVisibility(View.GONE);
        }

        // The sheet behaviour is set up here only if it was still missing at this point.
        if (mobileBottomSheetBehavior == null) {
            setBottomSheetMobile();
        }
        // The sheet is shown only while the map frame is visible.
        if (frameMap.getVisibility() == View.VISIBLE) {
            showBottomSheet();
        }

        // Clears the one-shot flag marking that this vehicle was opened from the vehicle list.
        if (Config.fromMobiles) {
            Config.fromMobiles = false;
        }
    }

    /*
     * Drives a Huawei map screen where the user can search and focus on a mobile, a point or an
     * address, with a bottom sheet that shows the focused mobile's details. setViewRef binds every
     * view and registers a back-press handler that unwinds the screen one layer at a time. The show
     * methods switch between the map frame, the search frame and the mobile bottom sheet. Those
     * switches are steered by the shared Config focus flags, the mapBottomSheetOpen field and whether
     * mobileOptionsDialog is showing. singleMobileTask fetches one mobile's data, refreshes its marker
     * and then chains a trip summary fetch whose result fills the sheet.
     */

    @Override
    public void setViewRef(final View rootView) {
        // Registers this fragment as the activity's active one and as the static instance before
        // any view lookup, so other code that reaches it through those references gets this
        // binding.
        MainActivity.Current.activeFragment = this;
        instance = this;
        filterMobilesBtn = rootView.findViewById(R.id.filterMobiles);
        searchCloseBtn = rootView.findViewById(R.id.searchCloseBtn);
        mapSearch = rootView.findViewById(R.id.mapSearch);
        frameMap = rootView.findViewById(R.id.frameLayoutMap);
        frameSearch = rootView.findViewById(R.id.frameLayoutSearch);
        recyclerViewAddresses = rootView.findViewById(R.id.recyclerAddresses);
        recyclerViewMobiles = rootView.findViewById(R.id.recyclerMobiles);
        recyclerViewPoints = rootView.findViewById(R.id.recyclerPoints);
        recyclerViewLastMobiles = rootView.findViewById(R.id.recyclerLastMobiles);
        recyclerViewLastAddresses = rootView.findViewById(R.id.recyclerLastAddresses);
        recyclerViewLastPoints = rootView.findViewById(R.id.recyclerLastPoints);
        lytLastPoints = rootView.findViewById(R.id.lytLastPoints);
        frmPointSwitch = rootView.findViewById(R.id.frmPointSwitch);
        pointsFrame = rootView.findViewById(R.id.pointsFrame);
        mobilesFrame = rootView.findViewById(R.id.mobilesFrame);
        addressesFrame = rootView.findViewById(R.id.addressesFrame);
        relateds = rootView.findViewById(R.id.relatedScrollView);
        lasts = rootView.findViewById(R.id.lastScrollView);
        bottomSheetMap = rootView.findViewById(R.id.bottomSheetMap);
        // The behavior comes from bottomSheetMap, so that view must be found first; the back
        // handler and showFrameSearch both act on this behavior.
        mapSheetBehavior = BottomSheetBehavior.from(bottomSheetMap);
        satellite = rootView.findViewById(R.id.satellite);
        transit = rootView.findViewById(R.id.transit);
        satelliteText = rootView.findViewById(R.id.satelliteText);
        transitText = rootView.findViewById(R.id.transitText);
        mMapView = rootView.findViewById(R.id.mapView);
        mobileclusterSwitch = rootView.findViewById(R.id.clusterSwitch);
        pointclusterSwitch = rootView.findViewById(R.id.pointClusterSwitch);
        lytpointclusterSwitch = rootView.findViewById(R.id.frmPointClusterSwitch);
        trafficSwitch = rootView.findViewById(R.id.trafficSwitch);
        mobileTagSwitch = rootView.findViewById(R.id.mobileTagSwitch);
        pointsSwitch = rootView.findViewById(R.id.pointsSwitch);
        bottomSheetButton = rootView.findViewById(R.id.bottomSheetButton);
        refreshButton = rootView.findViewById(R.id.refreshButton);
        locationButton = rootView.findViewById(R.id.locationButton);
        zoomInButton = rootView.findViewById(R.id.zoomInButton);
        zoomOutButton = rootView.findViewById(R.id.zoomOutButton);
        coordinatorLayout = rootView.findViewById(R.id.coordinatorL);
        cancelButton = rootView.findViewById(R.id.cancelButtonMap);
        filter = rootView.findViewById(R.id.filterMap);
        alias = rootView.findViewById(R.id.aliasMobile);
        timeMobile = rootView.findViewById(R.id.timeMobile);
        mesafe = rootView.findViewById(R.id.distanceMobile);
        maxSpeed = rootView.findViewById(R.id.maxSpeedMobile);
        rolanti = rootView.findViewById(R.id.rolantiMobile);
        timeMobile1 = rootView.findViewById(R.id.timeMobile1);
        speedMobile1 = rootView.findViewById(R.id.speedMobile1);
        address = rootView.findViewById(R.id.addressMobile);
        timeUnitMobile = rootView.findViewById(R.id.timeUnitMobile);
        mobileKm = rootView.findViewById(R.id.mobileKm);
        nearestPoint = rootView.findViewById(R.id.nearestPoint);
        nearestPoint2 = rootView.findViewById(R.id.nearestPoint2);
        loc = rootView.findViewById(R.id.loc);
        group = rootView.findViewById(R.id.group);
        lastDriver = rootView.findViewById(R.id.last_driver);
        description = rootView.findViewById(R.id.description);
        sheetFrameMobile = rootView.findViewById(R.id.sheetFrameMobile);
        mobileBottomSheet = rootView.findViewById(R.id.bottom_sheet_mobile);
        focusButton = rootView.findViewById(R.id.focusButton);
        frameLayoutSearchView = rootView.findViewById(R.id.frameLayoutSearchView);
        layoutS = rootView.findViewById(R.id.loayoutS);
        lytBottomButtons = rootView.findViewById(R.id.lytBottomButtons);
        focusMsg = rootView.findViewById(R.id.focusMessage);
        focusText = rootView.findViewById(R.id.focusText);
        LinearL = rootView.findViewById(R.id.linearL);
        lytShowMore = rootView.findViewById(R.id.lyt_show_more);
        btnShowMore = rootView.findViewById(R.id.btn_show_more);

        scvBottomSheetMobile = rootView.findViewById(R.id.scv_bottom_sheet_mobile);

        lytCanbus = rootView.findViewById(R.id.lyt_canbus);
        txtCanbusDate = rootView.findViewById(R.id.txt_canbus_date);
        rvCanbus = rootView.findViewById(R.id.rv_canbus);
        lytTelemetry = rootView.findViewById(R.id.lyt_telemetry);
        txtTelemetryDate = rootView.findViewById(R.id.txt_telemetry_date);
        rvTelemetry = rootView.findViewById(R.id.rv_telemetry);

        // Handles back in priority order: an open search closes first, then a map sheet that is
        // not hidden, then a selected location button, then any active focus. Only when nothing is
        // open or focused does it show the exit dialog.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Gestures are turned back on before any branch runs, so every back press leaves
                // the map touchable again, whichever layer it closes.
                if (getHuaweiMap(HMSMapFragment.this) != null) {
                    getHuaweiMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);
                }
                if (getFrameSearch(HMSMapFragment.this).getVisibility() == View.VISIBLE) {
                    getSearchCloseBtn(HMSMapFragment.this).callOnClick();
                } else if (getMapSheetBehavior(HMSMapFragment.this).getState() != BottomSheetBehavior.STATE_HIDDEN) {
                    invokeCancelButtonClick(HMSMapFragment.this);
                } else {
                    if (locationButton.isSelected()) {
                        locationButton.callOnClick();
                    } else {
                        // With none of the three focus flags set there is nothing left to unwind,
                        // so back offers to leave the app instead of changing the map.
                        if (!(Config.focusMobile || Config.focusPoint || Config.focusAddress)) {
                            ExitDialog exitDialog = new ExitDialog(MainActivity.Current, R.style.AlertOnBaseBottomSheetDialog);
                            exitDialog.init();
                            exitDialog.show();
                        } else {
                            // Both animators are paused before the marker reference is cleared, so
                            // no running animation is left acting on a marker the fragment no
                            // longer tracks.
                            if (getRippleAnimator(HMSMapFragment.this) != null && getRippleAnimator(HMSMapFragment.this).isRunning()) {
                                getRippleAnimator(HMSMapFragment.this).pause();
                            }
                            if (getCarAnimator(HMSMapFragment.this) != null && getCarAnimator(HMSMapFragment.this).isRunning()) {
                                getCarAnimator(HMSMapFragment.this).pause();
                            }
                            setCurrentMarker(HMSMapFragment.this, null);
                            // All three focus flags are cleared together.
                            // showBottomSheetLayout(false) then takes its hide path, because
                            // Config.focusMobile is now false.
                            Config.focusMobile = Config.focusPoint = Config.focusAddress = false;
                            getMapSearch(HMSMapFragment.this).setQuery("", false);

                            showBottomSheetLayout(false);

                            callShowFilterMobilesButton(HMSMapFragment.this, true);

                            animateCameraToDefault(HMSMapFragment.this);
                        }
                    }
                }
            }
        };
        // Tied to this fragment as lifecycle owner, so the dispatcher routes back presses here
        // only while the fragment's lifecycle allows it.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    public void showBottomSheet() {
        // Point and address focus never show the mobile sheet. Only mobile focus, or no focus at
        // all, makes it visible.
        mobileBottomSheet.setVisibility(Config.focusPoint || Config.focusAddress ? View.GONE : View.VISIBLE);
        // The peek value passed to M is the same map_trip_peek dimension used below for the button
        // margin, so the collapsed sheet and the buttons line up.
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        locationButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);
        if (mobileBottomSheet.getVisibility() == View.VISIBLE) { //map navigation buttons control
            // Lifts the bottom buttons above the sheet. When d0 equals STATE_EXPANDED the last
            // margin is the sheet's full height, otherwise it is the peek dimension. For example,
            // a collapsed sheet with a 120 px peek gives a 120 px lift.
            setMargins(lytBottomButtons, 0, 0, 2,
                    mobileBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() :
                            (int) getResources().getDimension(R.dimen.map_trip_peek));
        }
    }

    /**
     * isMobile is a boxed Boolean that the if below unboxes, so callers must pass a non-null value
     * or a NullPointerException is thrown.
     */
    public void showBottomSheetLayout(Boolean isMobile) {
        // Point or address focus always hides the sheet first, whatever the branches below then
        // decide.
        if (Config.focusPoint || Config.focusAddress) {
            hideBottomSheet();
        }
        if (isMobile) {
            // In the mobile path the sheet is hidden first if the map sheet is open or the options
            // dialog is showing. It is then shown again only if d0 is not STATE_EXPANDED and no
            // dialog is showing. For example, mapBottomSheetOpen true, d0 collapsed and no dialog
            // gives hide followed by show.
            if (!mapBottomSheetOpen) {
                if (mobileOptionsDialog != null && mobileOptionsDialog.isShowing()) {
                    hideBottomSheet();
                }
            } else {
                hideBottomSheet();
            }
            if (mapSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED &&
                    (mobileOptionsDialog == null || !mobileOptionsDialog.isShowing())) {
                showBottomSheet();
            }
        } else {
            // In the non-mobile path the sheet is never shown. It stays as it is only when the map
            // sheet is closed, no dialog is showing, Config.focusMobile is set and the search
            // frame is not visible. Every other combination hides it.
            if (!mapBottomSheetOpen && (mobileOptionsDialog == null || !mobileOptionsDialog.isShowing())) { //map bottom sheet gizlenecekse
                if (!Config.focusMobile) {
                    hideBottomSheet();
                } else if (frameSearch.getVisibility() == View.VISIBLE) {
                    hideBottomSheet();
                }
            } else {
                hideBottomSheet();
            }
        }
    }

    public void showFrameMap(boolean show) {
        if (show) {
            frameMap.setVisibility(View.VISIBLE);
            // Restores the search bar's map-mode margins and backgrounds, the reverse of those set
            // in showFrameSearch.
            setMargins(frameLayoutSearchView, 5, 5, 5, 0);
            // The focus flag picks the path, so a focused mobile gets its sheet back and anything
            // else hides it.
            if (Config.focusMobile)
                showBottomSheetLayout(true);
            else {
                showBottomSheetLayout(false);
            }
            // getContext() is used without a check, so this branch expects the fragment to be
            // attached.
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
        }

        else {
            frameMap.setVisibility(View.GONE);
        }
    }

    public void showFrameSearch(boolean show) {
        if (show) {
            setMargins(frameLayoutSearchView, 8, 5, 0, 0);
            // Called once before the search frame becomes visible and once after. In the first
            // call frameSearch may still be hidden, so a focused mobile keeps its sheet. In the
            // second call frameSearch is visible, which sends the focusMobile case to
            // hideBottomSheet.
            showBottomSheetLayout(false);
            // Passes STATE_HIDDEN to b on the map sheet behavior, so the search frame never opens
            // alongside the map sheet.
            mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            frameSearch.setVisibility(View.VISIBLE);
            if (mobileBottomSheet.getVisibility() == View.VISIBLE)
                showBottomSheetLayout(false);
            // A null or whitespace-only query is replaced by an empty string. For example, "  " is
            // trimmed to "" and the box is cleared, not filled with blanks.
            if (query != null && !query.trim().equals(""))
                mapSearch.setQuery(query, false);
            else
                mapSearch.setQuery("", false);
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border));
        }
        else {
            frameSearch.setVisibility(View.GONE);
        }
    }

    public void showValeView() {
        // Swaps the whole content for a new ValeFragment through the activity, under the tags
        // "Vale" and "ValeFragment".
        MainActivity.Current.changeOtherFragment(ValeFragment.newInstance(), "Vale", "ValeFragment", null);
    }

    public void singleMobileTask() {

        // Returns at once while a fetch is pending. The field is cleared only inside the callback,
        // so the next fetch can start only after the previous result arrives.
        if(fetchSingleMobileTask != null) { return; }

        // The sheet stays hidden while data loads. It becomes visible again only when the result
        // finds an active mobile and a current marker.
        mobileBottomSheet.setVisibility(View.GONE);

        fetchSingleMobileTask = new FetchSingleMobileTask(getContext(), new AsyncResponse() {
            @Override
            @SuppressLint("StaticFieldLeak")
            public void processFinish(Object output) {

                // A result arriving after the task field was cleared is dropped, so only the fetch
                // that is still registered can update the screen.
                if (getFetchSingleMobileTask(HMSMapFragment.this) == null) { return; }

                // Clears the guard before any retry, because singleMobileTask would otherwise
                // return immediately on the non-null field.
                setFetchSingleMobileTask(HMSMapFragment.this, null);

                // A null output leaves the next fetch to the scheduled refresh; a null stored
                // mobile starts a new fetch straight away.
                if (output == null) {
                    refresh();
                    return;
                }
                setSingleMobile(HMSMapFragment.this, (SingleMobile) output);

                if (getSingleMobile(HMSMapFragment.this) == null) {
                    singleMobileTask();
                    return;
                }
                // The fetched record is matched to the shared mobile list by alias. If no alias
                // matches, activeMobile is null and the marker update and trip summary fetch are
                // both skipped.
                Config.activeMobile = Config.findMobileByAlias(getSingleMobile(HMSMapFragment.this).getAlias());

                if (Config.activeMobile != null) {
                    // Copies only the total distance from the fresh record onto the shared entry.
                    // Other fields of Config.activeMobile are left as they were.
                    Config.activeMobile.setTotalDistanceTravelled(getSingleMobile(HMSMapFragment.this).getTotalDistanceTravelled());

                    if (getCurrentMarker(HMSMapFragment.this) != null) {
                        // refresh the current marker's icon for the active mobile, with or without its tag
                        if (getMobileTagSwitch(HMSMapFragment.this).isChecked()) {
                            // The green icon variant is chosen only when the marker's title equals
                            // the active alias, the status is exactly 41.0F and the green resource
                            // index is at least 0. Otherwise the standard icon is used.
                            if (getCurrentMarker(HMSMapFragment.this) != null && getCurrentMarker(HMSMapFragment.this).getTitle().equals(Config.activeMobile.getAlias())
                                    && (Config.activeMobile != null && Config.activeMobile.getMobileStatus() == 41.0F)
                                    && getCurrentGreenMarkerResourceIndex(HMSMapFragment.this) > -1) {
                                // With the tag switch on, the alias is passed along with the
                                // drawable so the marker carries its label.
                                getCurrentMarker(HMSMapFragment.this).setIcon(hmsbitmapDescriptorFromVector(invokeGetIconDrawable(HMSMapFragment.this, Config.activeMobile, getCurrentGreenMarkerResourceIndex(HMSMapFragment.this)), Config.activeMobile.getAlias()));
                            } else {
                                getCurrentMarker(HMSMapFragment.this).setIcon(hmsbitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile), Config.activeMobile.getAlias()));
                            }
                        } else {
                            if (Config.activeMobile != null) {
                                if (getCurrentMarker(HMSMapFragment.this).getTitle().equals(Config.activeMobile.getAlias())
                                        && (Config.activeMobile.getMobileStatus() == 41.0F)
                                        && getCurrentGreenMarkerResourceIndex(HMSMapFragment.this) > -1) {
                                    getCurrentMarker(HMSMapFragment.this).setIcon(hmsbitmapDescriptorFromVector(Icon.getMovingIcon(Config.activeMobile, getCurrentGreenMarkerResourceIndex(HMSMapFragment.this))));
                                } else {
                                    getCurrentMarker(HMSMapFragment.this).setIcon(hmsbitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                                }
                            }
                        }
                        // Centers the icon on the coordinate, so a marker refreshed here sits at
                        // the same point as the position stored next.
                        getCurrentMarker(HMSMapFragment.this).setAnchor(0.5f, 0.5f);
                        // Stores the active mobile's latitude and longitude as the end position,
                        // taken from the shared entry and not from the fetched record.
                        setEndPosition(HMSMapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

                        mobileBottomSheet.setVisibility(View.VISIBLE);
                    }

                    // Runs whenever an active mobile was found, even with no current marker. It
                    // asks for today's trip summary, passing the mobile id truncated to int and
                    // converted to a string.
                    getRunner().executeAsync(new FetchTripSummaryInfoTask(
                            getContext(),
                            callGetTodaysDate(HMSMapFragment.this),
                            String.valueOf((int) Config.activeMobile.getMobile()),
                            new AsyncResponse() {
                                @Override
                                public void processFinish(Object output) {
                                    // A null summary leaves the previous summary and sheet data
                                    // untouched. Only a non-null result is stored and displayed.
                                    TripSummaryInfo tripSummaryInfo = (TripSummaryInfo) output;
                                    if (tripSummaryInfo != null) {
                                        setTripSummaryInfo(HMSMapFragment.this, tripSummaryInfo);
                                        /** araç veri gösterimlerini yapıyor */
                                        setSingleMobileData();
                                    }
                                }
                            }));
                }
            }
        });
        // Starts the fetch on the fragment's runner after the field is set, so a second call made
        // before the result arrives returns at the guard.
        getRunner().executeAsync(fetchSingleMobileTask);
    }

    /**
     * Connecting and suspending are both accepted with empty bodies, so neither changes any state
     * of the map screen.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
