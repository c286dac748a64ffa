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
     * This is a compile-time constant of 2000, shared by every instance; nothing shown here fixes
     * its unit.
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
    private HuaweiMap googleMap;
    private HuaweiApiClient googleApiClient;
    private CoordinatorLayout frameSearch;
    public CoordinatorLayout coordinatorLayout;
    private FrameLayout frameMap;
    private GradientDrawable gradientDrawable;
    /**
     * Its nine slots, indexed 0 to 8, are null until filled. It is separate from iconArray below,
     * which has the same size.
     */
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] iconArray = new BitmapDescriptor[9];
    private SearchView mapSearch;
    private String query;
    /**
     * It starts as null, so a null check tells whether an icons task has been assigned yet.
     */
    private MapIconsTask mapIconsTask = null;
    private float animatedFraction;
    /**
     * Both values start at 0, so getAnimatedLat and getAnimatedLng report the point 0,0 until an
     * animation writes real values through setAnimatedLat and setAnimatedLng.
     */
    private double animatedLat = 0, animatedLng = 0;
    private PropertyValuesHolder transparencyHolder;
    /**
     * It starts at index 0 and changes only through setCurrentGreenMarkerResourceIndex among the
     * methods shown.
     */
    private int currentGreenMarkerResourceIndex = 0;

    private ValueAnimator valueAnimator;
    private ValueAnimator valueAnimator2;
    private GroundOverlay circle;
    private int index;

    private FrameLayout sheetFrame3, satellite, transit;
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
    private LatLng startPosition = null;
    private LatLng endPosition = null;
    private LatLng newPosition = null;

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

    private Marker currentMarker;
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
        fragment.handleNextPointChunk(list);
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

    public static ValueAnimator getValueAnimator(HMSMapFragment fragment) {
        return fragment.valueAnimator;
    }

    public static void callSetTransitSelected(HMSMapFragment fragment) {
        fragment.setTransitSelected();
    }

    public static double getAnimatedLat(HMSMapFragment fragment) {
        return fragment.animatedLat;
    }

    public static ValueAnimator getValueAnimator2(HMSMapFragment fragment) {
        return fragment.valueAnimator2;
    }

    public static void callShowFilterMobilesButton(HMSMapFragment fragment, boolean z) {
        fragment.showFilterMobilesButton(z);
    }

    public static double getAnimatedLng(HMSMapFragment fragment) {
        return fragment.animatedLng;
    }

    /**
     * This setter and the two lat/lng setters below write the animation state read back by the
     * matching getters. They are the only writers of that state among the methods shown.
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

}
