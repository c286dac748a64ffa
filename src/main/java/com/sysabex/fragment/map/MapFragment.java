/*
 * Hosts a Google map as a fragment. It receives marker clicks, cluster and cluster-item clicks,
 * the map-ready callback, Google API connection callbacks and search-box text through the
 * interfaces it implements. It keeps the map, its markers, camera positions, bottom sheets, search
 * and history lists, switches, animators and timers as instance fields that these callbacks share.
 * The constructor only picks the layout and calls analytics(). Every view, map object, marker and
 * timer field starts null until later code assigns it, so code that reads one must run after that
 * assignment.
 */
package com.sysabex.fragment.map;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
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

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.collections.MarkerManager;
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
import com.sysabex.util.MobileRenderer;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for several unrelated sources: markers, clusters, the map, the API client
 * and the search view. Handlers for different sources read and write the same fields, so a change
 * to one field's meaning can affect several callbacks.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {

   // region fields

    private static final int DURATION = 2000;

    /**
     * Public and static, so any class can reach this fragment through it without holding a
     * reference. The constructor does not set it, so it stays null until other code assigns it.
     */
    public static MapFragment instance;

    private TextView speedMobile1;
    private TextView timeMobile1;

    public CoordinatorLayout coordinatorLayout;
    private CoordinatorLayout frameSearch;
    private FrameLayout frameLayoutSearchView;

    /**
     * Static, so one 15-slot array is shared by every instance of this fragment and outlives any
     * single one. Slots hold null until filled, so a marker built from an unfilled slot gets no
     * icon.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];
    /**
     * Nine slots, the same size as icons below. Any index used to read either array must be below
     * 9, or the read throws ArrayIndexOutOfBoundsException.
     */
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] icons = new BitmapDescriptor[9];

    private MapIconsTask mapIconsTask;
    private FrameLayout mobilesFrame;
    private FrameLayout pointsFrame;
    private FrameLayout addressesFrame;
    private FrameLayout frameMap;

    private PointSearchAdapter pointSearchAdapter;
    private MobileSearchAdapter mobileSearchAdapter;

    private int currentGreenMarkerResourceIndex;
    /**
     * Declared final, so both thresholds are fixed when the object is created. The distance is 10
     * in whatever unit its consumer uses.
     */
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * DateUtils.MINUTE_IN_MILLIS times 1 gives 60000, one minute in milliseconds.
     */
    private final long MIN_TIME_BW_UPDATES = DateUtils.MINUTE_IN_MILLIS * 1;

    /**
     * Working coordinates, fraction and animator for moving a marker smoothly. They are not set
     * here, so they read 0 and null until an animation writes them.
     */
    private double animatedLat;
    private double animatedLng;

    private float animatedFraction;

    private ValueAnimator carAnimator;

    private int index;
    private boolean selected;

    private MapView mMapView;
    private GoogleMap googleMap;
    private Marker currentMarker;
    private Marker locMarker;
    private Marker pointMarker;
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptionsAddress;
    private MarkerOptions markerOptionsPoints;
    /**
     * Remembers a marker's earlier position and a float id. Both stay at their defaults (null and
     * 0) until set, so code comparing a new position against them must allow the null case.
     */
    private LatLng markerOldPosition;
    private float markerOldId;
    private boolean refresh;
    private SearchView mapSearch;
    private FrameLayout sheetFrame3;

    private CameraPosition cameraPositionAddress;
    private CameraPosition cameraPositionMobile;
    private CameraPosition cameraPositionPoint;

    private CountDownTimer msgTimer;
    private PropertyValuesHolder transparencyHolder;
    private PropertyValuesHolder radiusHolder;
    private ValueAnimator rippleAnimator;
    private GradientDrawable gradientDrawable;
    private CardView focusMsg;

    public ImageButton bottomSheetButton;
    public ImageButton cancelButton;
    public ImageButton refreshButton;
    public ImageButton locationButton;
    public ImageButton focusButton;
    public  FrameLayout zoomInButton;
    public  FrameLayout zoomOutButton;

    private FrameLayout satellite;
    private FrameLayout transit;
    private TextView focusText;
    private TextView satelliteText;
    private TextView transitText;

    private ImageButton filter;
    private AppCompatImageButton searchCloseBtn;
    private LinearLayout layoutS;

    private AppBarLayout bottomSheetMap;
    private BottomSheetBehavior mapSheetBehavior;

    private RecyclerView recyclerViewAddresses;
    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewPoints;

    private RecyclerView recyclerViewLastAddresses;
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewLastMobiles;

    private LastPointAdapter lastPointAdapter;
    private LastMobileAdapter lastMobileAdapter;
    private LastAddressAdapter lastAddressAdapter;
    private AddressSearchAdapter addressSearchAdapter;
    private NestedScrollView lasts;
    private NestedScrollView relateds;
    private Switch pointsSwitch;
    private Switch pointClusterSwitch;
    private Switch mobileClusterSwitch;
    private Switch mobileTagSwitch;
    private Switch trafficSwitch;
    private FrameLayout lytpointclusterSwitch;
    private FrameLayout lytmobileclusterSwitch;

    private boolean isGPSEnabled;
    private boolean isNetworkEnabled;

    private Location location;
    private LocationManager locationManager;
    private double latitudeF;
    private double longitudeF;
    private SingleMobile singleMobile;
    private TripSummaryInfo tripSummaryInfo;
    private FetchSingleMobileTask fetchSingleMobileTask;

    /**
     * Public state flags, both false at construction. Code outside this class can read and change
     * them directly.
     */
    public boolean mapBottomSheetOpen = false;
    public boolean inProgress = false;

    private int currentMapIndex = 0;
    int callingcount;
    private CanbusAdapter canbusAdapter;
    private FrameLayout frmPointSwitch;
    public PointOptionsDialog pointOptionsDialog;
    public MobileOptionsDialog mobileOptionsDialog;
    private TelemetryAdapter telemetryAdapter;
    private SingleMobile mobile;
    private RelativeLayout LinearL;
    private TextView alias;
    private TextView description;
    private TextView timeMobile;
    private TextView timeUnitMobile;
    private TextView mesafe;
    private TextView loc;
    private TextView maxSpeed;
    private TextView group;
    private TextView mobileKm;
    private TextView address;
    private TextView rolanti;
    public AddressOptionsDialog addressOptionsDialog;
    private LinearLayout lytBottomButtons;
    private RecyclerView rvCanbus;
    private LinearLayout lytCanbus;
    /**
     * These are boxed Booleans, not primitives. They start as false, but if any is ever set to
     * null, unboxing it in a condition throws NullPointerException.
     */
    private Boolean closeFrameSearch = false;
    private Boolean changePointSwitchInFocus = false;
    private Boolean isBottomSheetButtonsShown = false;
    /**
     * These three toggles start enabled (true), unlike the other flags in this class, which start
     * false.
     */
    private boolean refreshButtonEnabled = true;
    private boolean mobileclusterableEnabled = true;
    private boolean pointclusterableEnabled = true;
    public Boolean shouldCluster_zoom = false;
    /**
     * Held through a WeakReference, so the garbage collector may reclaim the manager once nothing
     * else holds it strongly. Every get() can therefore return null and must be checked before
     * use.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    private MarkerManager markerManager;
    private MobileRenderer renderer;
    private FrameLayout lytLastPoints;
    private Algorithm<Mobile> algorithm;
    private ImageButton filterMobilesBtn;
    private int currentIndex = 0;

    private Bitmap bitmap;

    private ImageButton btnShowMore;
    private TextView nearestPoint;
    private TextView nearestPoint2;
    private LinearLayout lytShowMore;
    private LinearLayout lytTelemetry;
    private RecyclerView rvTelemetry;
    private TextView txtCanbusDate;
    private TextView txtTelemetryDate;
    private TextView lastDriver;
    public AppBarLayout mobileBottomSheet;
    private NestedScrollView scvBottomSheetMobile;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private boolean mapBottomSheetExpended = false;
    private boolean mobileBottomSheetExpended = false;

    private Unregistrar keyboardVisibilityUnregistar;
    private String query;

    /**
     * These history and search lists are created empty, so they are never null after construction.
     * addresses and addressList are public, so other classes can change them.
     */
    private List<String> lastAddressesLoc = new ArrayList<>();
    private List<String> lastAddresses = new ArrayList<>();
    private List<String> lastMobiles = new ArrayList<>();
    public List<String> addresses = new ArrayList<>();
    public List<Address> addressList = new ArrayList<>();
    private GroundOverlay circle;
    private List<Marker> pointMarkersList = new ArrayList<>();
    private List<Marker> mobileMarkersList = new ArrayList<>();
    private List<String> lastPoints = new ArrayList<>();
    /**
     * Endpoints of a marker move. They start null, so code that interpolates between them needs
     * both set first.
     */
    private LatLng startPosition = null;
    private LatLng endPosition = null;
    private LatLng newPosition = null;
    /**
     * The refresh and address-search timers start null and are created later. A start or cancel
     * call on one must come after it exists, or it throws NullPointerException.
     */
    private CountDownTimer refreshTimer = null;
    private CountDownTimer addressSearchDownTimer = null;
    /**
     * Boxed and starting true, unlike the other Boolean flags here.
     */
    private Boolean runAnalytics = true;

    private int currentPointIndex = 0;
    private String pointQuery = "";

    /**
     * Package-private rather than private, so classes in com.sysabex.fragment.map can read and
     * replace this list directly.
     */
    List<CustomerPoint> pointFilterDataset = new ArrayList<>();
    private CountDownTimer searchTimer = null;

   private Boolean resume = false;

    // endregion

    public MapFragment() {
        // layoutId is a field inherited from BaseFragment. It is set here in the constructor,
        // before any lifecycle method runs, so the base class has it ready when it builds the
        // view.
        layoutId = R.layout.fragment_map;
        // Runs in the constructor, before any view or map exists. Anything analytics() touches
        // must therefore not depend on those fields.
        analytics();
    }

}
