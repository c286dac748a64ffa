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
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.sysabex.util.ItemClickSupport;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import android.os.RemoteException;
import android.view.inputmethod.InputMethodManager;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.sysabex.util.FSLog;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Optional;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import androidx.annotation.NonNull;
import com.sysabex.fragment.mobiles.FilterMobilesView;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchGroupMobilesAccordingToStatusTask;
import com.sysabex.util.Cache;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.sysabex.widget.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import android.graphics.Color;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;
import com.sysabex.dialog.HiddenMapButtonsDialog;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.UiSettings;
import com.sysabex.task.FetchTripSummaryInfoTask;
import android.view.WindowManager;
import androidx.recyclerview.widget.GridLayoutManager;
import com.sysabex.model.Canbus;
import com.sysabex.model.Telemetry;
import com.sysabex.util.GridSpacingItemDecoration;
import java.util.Calendar;
import androidx.activity.OnBackPressedCallback;
import com.sysabex.dialog.ExitDialog;

/**
 * Acts as the listener for several unrelated sources: markers, clusters, the map, the API client
 * and the search view. Handlers for different sources read and write the same fields, so a change
 * to one field's meaning can affect several callbacks.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {

   // region fields

    // One cycle of the ripple animation, in milliseconds.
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

    float animatedFraction;

    private ValueAnimator carAnimator;

    int index;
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
    private FrameLayout sheetFrameMobile;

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
    AddressSearchAdapter addressSearchAdapter;
    private NestedScrollView lasts;
    private NestedScrollView relateds;
    private Switch pointsSwitch;
    private Switch pointClusterSwitch;
    private Switch mobileClusterSwitch;
    Switch mobileTagSwitch;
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
    List<Marker> mobileMarkersList = new ArrayList<>();
    private List<String> lastPoints = new ArrayList<>();
    /**
     * Endpoints of a marker move. They start null, so code that interpolates between them needs
     * both set first.
     */
    private LatLng startPosition = null;
    private LatLng endPosition = null;
    LatLng newPosition = null;
    /**
     * The refresh and address-search timers start null and are created later. A start or cancel
     * call on one must come after it exists, or it throws NullPointerException.
     */
    private CountDownTimer refreshTimer = null;
    CountDownTimer addressSearchDownTimer = null;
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

    /*
     * Places vehicle markers and customer point markers on a GoogleMap, moves the camera, and runs
     * marker clustering. Shared static state in Config drives almost every step: the filters, the
     * active mobile, the focus flags and the display switches. Markers that the add methods create are
     * kept in mobileMarkersList and pointMarkersList so that later clear steps can reach them.
     * Clustering splits items into chunks on a background HandlerThread and then hands the chunks back
     * to the main looper. The static methods that take a MapFragment give other classes, such as
     * runnables and relays, access to private state and actions.
     */

    // Adds one marker per vehicle and returns without adding anything unless the item passes both
    // the status filter and the group filter.
    private void addMobileMarker(Mobile item) {
        if (item == null) {
            return;
        }
        // A filter_status_code of 40 lets every status through; any other value must equal the
        // item's status exactly.
        if (Config.filter_status_code == 40 || item.getMobileStatus() == Config.filter_status_code) {
            // A null filter group blocks every item. An empty group key matches every item.
            // Otherwise the trimmed group name must equal the trimmed key, so " A " matches "A",
            // and items with a null group name are skipped.
            if (Config.getFilterGroup() != null && ("".equals(Config.getFilterGroup().getGroupKey()) || (item.getGroupname() != null && (item.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim()))))) {
                LatLng latLng = new LatLng(item.getPosLatitude(), item.getPosLongitude());
                Marker mapMarker;
                // With the tag switch unchecked the icon is built from the drawable alone; when it
                // is checked, the alias is also passed in so it can be drawn into the icon.
                if (!mobileTagSwitch.isChecked()) {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(item.getAlias());
                    markerOptions.icon(bitmapDescriptorFromVector(Icon.getIcon(item)));

                    // The markerOptions field is replaced on every call, so it only ever holds the
                    // options of the last marker added.
                    mapMarker = googleMap.addMarker(markerOptions);
                } else {
                    markerOptions = new MarkerOptions();
                    markerOptions.position(latLng);
                    markerOptions.title(item.getAlias());
                    markerOptions.icon(bitmapDescriptorFromVector(Icon.getIcon(item), item.getAlias()));

                    mapMarker = googleMap.addMarker(markerOptions);
                }
                // addMarker can return null, and only a non-null marker is stored.
                if (mapMarker != null) {
                    mapMarker.setAnchor(0.5f, 0.5f);
                    mobileMarkersList.add(mapMarker);
                    if (Config.is_mobile_cluster_switch) {
                        // The flag is true only when focusMobile and focusClickMap are both set,
                        // an active mobile exists, and this marker sits at exactly the active
                        // mobile's position.
                        mapMarker.setVisible(Config.focusMobile && Config.focusClickMap && Config.activeMobile != null && mapMarker.getPosition().equals(Config.activeMobile.getPosition()));
                    }
                }
            }
        }
    }

    // Looks up the first customer point whose latitude and longitude are exactly equal to the
    // item's, using double equality. It uses a loop before API 24 and a stream on newer devices.
    // Both paths skip null entries and take the first match, so they give the same point.
    private void addPointMarker(Mobile item) {
        CustomerPoint customerPoint = null;
        if (Build.VERSION.SDK_INT < 24) {
            for (CustomerPoint customerPoint1 : Config.customerPointList) {
                if (customerPoint1 == null || customerPoint1.getLatitude() != item.getPosLatitude() || customerPoint1.getLongitude() != item.getPosLongitude()) {
                    continue;
                }
                customerPoint = customerPoint1;
                break;
            }
        } else {
            customerPoint = (CustomerPoint) StreamUtil.unwrapOrNull(Config.customerPointList.stream().filter(s -> s != null && s.getLatitude() == item.getPosLatitude() && s.getLongitude() == item.getPosLongitude()).findFirst());
        }
        // Callers must pass an item whose coordinates match an entry in Config.customerPointList,
        // because the point found is used directly from here on.
        LatLng latLng = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
        markerOptionsPoints = new MarkerOptions();
        markerOptionsPoints.position(latLng);
        // The point type is narrowed to int to choose its icon.
        markerOptionsPoints.icon(getPointIconBMD((int) customerPoint.getTyp()));
        markerOptionsPoints.title(customerPoint.getName());

        Marker marker = googleMap.addMarker(markerOptionsPoints);
        if (marker != null) {
            // The flag passed is true only when both the point switch and the point cluster switch
            // are on.
            marker.setVisible(Config.is_point_switch && Config.is_point_cluster_switch);
        }

        pointMarkersList.add(marker);
    }

    // Sends a map_open event with the current map display settings, but only when runAnalytics is
    // true.
    private void analytics() {
        if (!runAnalytics) {
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        // The mode is reported as satellite when Config.satellite is set and as transit in every
        // other case.
        paramsMap.put(Parameter.mode, Config.satellite ? Parameter.mode_satellite : Parameter.mode_transit);
        paramsMap.put(Parameter.traffic_enabled, Config.is_traffic_switch);
        paramsMap.put(Parameter.points_enabled, Config.is_point_switch);
        paramsMap.put(Parameter.vehicle_tag_enabled, Config.is_mobile_tag_switch);
        paramsMap.put(Parameter.vehicle_grouping_enabled, Config.is_mobile_cluster_switch);
        paramsMap.put(Parameter.point_grouping_enabled, Config.is_point_cluster_switch);

        x1.p(new Analytics(MainActivity.Current), Name.map_open, paramsMap);
    }

    // Picks one of three camera targets. It focuses the active mobile at zoom 18, fits the default
    // bounds, or falls back to Config.turkeyPosition at the device's default zoom.
    private void animateCameraDefaultPosition(Boolean start) {
        if (Config.focusMobile && Config.activeMobile != null) {
            // Focusing a mobile is the only branch that sets refreshButtonEnabled.
            refreshButtonEnabled = true;
            CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
            positionBuilder.target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
            positionBuilder.zoom(18.0F);
            CameraPosition cameraPosition = positionBuilder.build();
            cameraPositionMobile = (cameraPosition);

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            // At start the bounds are fitted only when there are 3 to 69 mobile markers; fewer or
            // more fall through to the fixed default position.
            if (start && mobileMarkersList != null && mobileMarkersList.size() > 2 && mobileMarkersList.size() < 70 &&
                    Config.defaultLatLngBoundsBuilder != null) {

                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                // 250 px is removed from each side. On a 1080x1920 screen this gives width 580 and
                // height 1420, and minMetric is then 58 px of padding inside that area.
                int padding = 250;
                int width = getResources().getDisplayMetrics().widthPixels - (padding * 2);
                int height = getResources().getDisplayMetrics().heightPixels - (padding * 2);
                int minMetric = (int) (width * 0.1);

                // Screens 500 px wide or narrower give a size of zero or less, which
                // newLatLngBounds cannot take, so these use the fixed position instead.
                if (width > 0 && height > 0) {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, minMetric);
                    googleMap.animateCamera(cu);
                } else {
                    CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
                    positionBuilder.target(Config.turkeyPosition);
                    positionBuilder.zoom(Config.getDefaultZoomForDevice(getContext()));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
                }
            } else if (!start && Config.defaultLatLngBoundsBuilder != null) {

                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                int padding = 250;
                int width = getResources().getDisplayMetrics().widthPixels - (padding * 2);
                int height = getResources().getDisplayMetrics().heightPixels - (padding * 2);

                int minMetric = (int) (width * 0.1);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, minMetric);
                googleMap.animateCamera(cu);
            } else {
                CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
                positionBuilder.target(Config.turkeyPosition);
                positionBuilder.zoom(Config.getDefaultZoomForDevice(getContext()));
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
            }
        }

    }

    // Needs Config.activeMobile to be non-null. It precomputes the nine animation frames, chooses
    // the start position, and then posts the first animation step.
    private void animateCar() {
        for (int i = 0; i < 9; i++) {
            iconArrayOfMobile[i] = bitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i), Config.activeMobile.getAlias());
            icons[i] = bitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i));
        }
        // When the same mobile is animated again, it starts from the stored old position instead
        // of the current marker.
        if (markerOldId == Config.activeMobile.getMobile()) {
            startPosition = markerOldPosition;
        } else {
            startPosition = currentMarker.getPosition();
        }

        index = -1;
        handler = new Handler();
        // With a zero delay, the first step runs on the next pass of this thread's looper and not
        // inside this call.
        handler.postDelayed(new JourneyTicker(this), 0L);
    }

    public static Marker getPointMarker(MapFragment mapFragment) {
        return mapFragment.pointMarker;
    }

    // Passing FALSE skips the start-only marker count check.
    public static void moveCameraToDefault(MapFragment mapFragment) {
        mapFragment.animateCameraDefaultPosition(Boolean.FALSE);
    }

    // Splitting happens on a new background HandlerThread with a chunk size of 1500. The chunks
    // are then handed back to the main looper after 500 ms, where the chunk index is reset and
    // loading begins.
    private void clusterItemsInChunks(Boolean isPoint, List<Mobile> clusterItems) {
        HandlerThread handlerThread = new HandlerThread("BackgroundThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                List<List<Mobile>> chunks = Config.splitList(clusterItems, 1500);

                // Map and marker objects have to be used on the main thread, so loading is posted
                // to the main looper rather than run on the background thread.
                Handler uiThreadHandler = new Handler(Looper.getMainLooper());
                uiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetCurrentIndex(MapFragment.this);
                        loadClusterChunk(MapFragment.this, chunks, isPoint);
                    }
                }, 500);
            }
        });
        handlerThread.quitSafely();
    }

    // If the list is still null, an empty one is created first so the loop below always has
    // something to iterate over.
    private void clearMobileMarkers() {
        if (mobileMarkersList == null) {
            mobileMarkersList = new ArrayList<>();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            mobileMarkersList.forEach(Marker::remove);
        } else {
            for (Marker marker : mobileMarkersList) {
                marker.remove();
            }
        }
        // A fresh list is assigned instead of clearing the old one, so any other reference to the
        // old list keeps its entries.
        mobileMarkersList = new ArrayList<>();
    }

    // Only makes sure the list exists; markers already in it are left as they are.
    private void clearPointMarkers() {
        if (pointMarkersList == null) {
            pointMarkersList = new ArrayList<>();
        }
    }

    //region MobileCluster

    public static void handleMarkerPair(Marker lastMarker, Marker currentMarker) {
        // Static relay so that code outside this class can trigger marker pair handling.
        updateMarkerSelection(lastMarker, currentMarker);
    }

    public static void cancelButton(MapFragment mapFragment) {
        // Always passes TRUE, so cancelButtonClick never takes its early return on this path.
        mapFragment.cancelButtonClick(Boolean.TRUE);
    }

    // Returns early when there is no activity, when a mobile is focused but not from the mobiles
    // list, or when a point or address is focused. Otherwise it rebuilds the clusters on the UI
    // thread.
    private void cluster() {
        if (getActivity() == null || (!Config.fromMobiles && Config.focusMobile)) {
            return;
        }
        if (Config.focusPoint || Config.focusAddress) {
            return;
        }
        if (Config.activeMobile != null) {
            googleMap.clear();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This reading decides the renderer and algorithm teardown; the same check is read
                // again further on, after cleanup has run.
                boolean clustered = isFragmentPointClustered(MapFragment.this);
                if (!clustered) {
                    if (getRenderer(MapFragment.this) != null) {
                        getRenderer(MapFragment.this).onRemove();
                    }

                    if (algorithm != null) {
                        algorithm.clearItems();
                    }
                    renderer = null;
                    clearAlgorithm(MapFragment.this);
                }
                if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                    removeClusterItems(Boolean.FALSE);

                    if (!clustered) {
                        ((ClusterManager) mobileClusterManager.get()).clearItems();
                    }
                    ((ClusterManager) mobileClusterManager.get()).cluster();
                }
                if (!isFragmentPointClustered(MapFragment.this)) {
                    mobileClusterManager = null;

                    if (isFragmentGoogleMapEnabled(MapFragment.this)) {
                        getGoogleMap(MapFragment.this).clear();
                    }
                    // The refresh flag stays true only until refresh() has run, and is then
                    // reset.
                    refresh = true;
                }
                setData();
                // The saved search is applied again to mobiles, points and addresses only when it
                // is non-empty and the search frame is visible.
                if (query != null && !query.equals("") && getFrameSearch(MapFragment.this).getVisibility() == View.VISIBLE) {
                    mobileSearchAdapter.filter(query);
                    pointFilter(query);
                    searchAddresses(query);
                }
                // An active mobile turns focusMobile back on after the rebuild.
                if (Config.activeMobile != null) {
                    Config.focusMobile = true;
                }
                loadIcons(MapFragment.this);

                refresh();
                refresh = false;
                setUpMobileClusterer();
                setUpPointClusterer();
                clusterclicklistener();

                // Reset on every pass that reaches this point, including passes that return just
                // after it.
                Config.changedPointList = false;
                if (Config.activeMobile != null) {
                    return;
                }
                if (!getChangePointSwitchInFocus(MapFragment.this)) {
                    return;
                }
                // Runs only when the point switch and the point list disagree. A switch that is on
                // with no points loads them (TRUE); a switch that is off while points exist clears
                // them (FALSE). The refresh button is disabled and a progress dialog is shown
                // during the 200 ms delay.
                if (Config.is_point_switch && (Config.pointList == null || Config.pointList.isEmpty())) {
                    refreshButtonEnabled = false;
                    Config.progressDialogMessage(getActivity(), "...");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointSwitch(Boolean.TRUE);
                        }
                    }, 200);
                } else if (!Config.is_point_switch && Config.pointList != null && !Config.pointList.isEmpty()) {
                    refreshButtonEnabled = false;
                    Config.progressDialogMessage(getActivity(), "...");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pointSwitch(Boolean.FALSE);
                        }
                    }, 200);
                }
            }
        });

    }

    // Only acts when resume is true; the bottom sheet is then set to STATE_HIDDEN.
    private void cancelButtonClick(Boolean resume) {
        if (!resume) {
            return;
        }
        mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    // Fits the camera to the bounds of every item in the clicked cluster.
    private void clusterclick(Cluster<Mobile> cluster1) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        List<Mobile> listprof = new ArrayList<>(cluster1.getItems());
        if (Build.VERSION.SDK_INT >= 24) {
            listprof.forEach(item ->
                    boundsBuilder.include(item.getPosition()));
        } else {
            for (Iterator<Mobile> item = listprof.iterator(); item.hasNext(); ) {
                Mobile mobile = item.next();
                boundsBuilder.include(mobile.getPosition());
            }
        }

        listprof.clear();
        LatLngBounds bounds = boundsBuilder.build();
        try {
            int padding = 50;
            // 50 px is removed from each side, so a 1080 px wide screen gives width 980 and
            // padding 98.
            int width = (int) (getResources().getDisplayMetrics().widthPixels - padding * 2);
            int height = (int) (getResources().getDisplayMetrics().heightPixels - padding * 2);
            int minMetric = (int) (width * 0.1);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, minMetric);
            googleMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Does nothing unless the cluster manager is still reachable. The same ClusterClickRelay type
    // handles both cluster clicks and item clicks.
    private void clusterclicklistener() {
        if (isMobileClusterManagerEnabled()) {
            mobileClusterManager.get().setOnClusterClickListener(new ClusterClickRelay(this));
            mobileClusterManager.get().setOnClusterItemClickListener(new ClusterClickRelay(this));
            // One camera-idle slot: the gesture handler's refresh re-enable runs here too.
            googleMap.setOnCameraIdleListener(() -> { enableRefreshButtonLater(); if (isMobileClusterManagerEnabled()) mobileClusterManager.get().onCameraIdle(); });
            googleMap.setOnInfoWindowClickListener(mobileClusterManager.get());
            googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                @Override
                public void onCameraMoveCanceled() {
                    // The manager is checked again inside the callback, because the weak reference
                    // can be empty by the time a camera move is cancelled.
                    if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                        ((ClusterManager) mobileClusterManager.get()).getRenderer().onRemove();
                        ((ClusterManager) mobileClusterManager.get()).cluster();
                    }

                }
            });
        }
    }

    // Finds the manager's marker whose position equals the clicked item's position, taking the
    // first match. If that marker belongs to a customer point, focus moves to points only.
    // Otherwise the map is refreshed and the stored markers are dropped before the click is
    // handled.
    private void clusteritemclick(ClusterItem clusterItem) {
        Marker childMarker;
        // set when the marker is only found by the second lookup
        Boolean needRecluster = false;
        if (Build.VERSION.SDK_INT < 24) {
            childMarker = null;
            for (Marker s : Collections.unmodifiableCollection(mobileClusterManager.get().getMarkerCollection().getMarkers())) {
                if (s.getPosition().equals(clusterItem.getPosition())) {
                    childMarker = s;
                    break;
                }
            }
        } else {
            childMarker = (Marker) StreamUtil.unwrapOrNull(
                    Collections.unmodifiableCollection(mobileClusterManager.get().getMarkerCollection().getMarkers())
                            .stream()
                            .filter(child -> child.getPosition().equals(clusterItem.getPosition())).findFirst());

        }
        if (childMarker == null) {
            if (Build.VERSION.SDK_INT < 24) {
                for (Marker s : Collections.unmodifiableCollection(mobileClusterManager.get().getMarkerCollection().getMarkers())) {
                    if (s.getPosition().equals(clusterItem.getPosition())) {
                        childMarker = s;
                        break;
                    }
                }
            } else {
                childMarker = (Marker) StreamUtil.unwrapOrNull(
                        Collections.unmodifiableCollection(mobileClusterManager.get().getMarkerCollection().getMarkers())
                                .stream()
                                .filter(child -> child.getPosition().equals(clusterItem.getPosition())).findFirst());

            }
            needRecluster = childMarker != null;
        }

        // Without a matching marker the click is ignored.
        if (childMarker == null) {
            return;
        }

        CustomerPoint point = getPoint(childMarker);
        if (point != null) {
            // Point focus is made exclusive by clearing the address and mobile focus flags.
            Config.focusAddress = false;
            Config.focusMobile = false;
            Config.focusPoint = true;
            childMarker.setVisible(true);
            markerclick(childMarker);
        } else {
            childMarker.setVisible(false);
            if (isGoogleMapEnabled()) {
                googleMap.clear();
            }
            if (isMobileClusterManagerEnabled()) {
                mobileClusterManager.get().clearItems();
                mobileClusterManager.get().cluster();
            }
            // Mobile markers are dropped when no recluster is needed; point markers are dropped
            // when one is needed.
            if (!needRecluster && mobileMarkersList != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    mobileMarkersList.forEach(Marker::remove);
                } else {
                    for (Marker marker : mobileMarkersList) {
                        marker.remove();
                    }
                }
                mobileMarkersList.clear();
                Boolean ismobile = Config.is_mobile_cluster_switch;
                Config.is_mobile_cluster_switch = false;
                Config.is_mobile_cluster_switch = ismobile;
            }
            if (needRecluster && pointMarkersList != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    pointMarkersList.forEach(Marker::remove);
                } else {
                    for (Marker marker : pointMarkersList) {
                        marker.remove();
                    }
                }
                pointMarkersList.clear();
                Boolean ispoints = Config.is_point_cluster_switch;
                Config.is_point_cluster_switch = false;
                Config.is_point_cluster_switch = ispoints;
            }

            markerclick(childMarker);

        }
    }

    // Only ever makes the layout visible, and does nothing if the layout is not bound yet.
    private void clusterSwitchVisibility() {
        if(lytmobileclusterSwitch==null){
            return;
        }
        lytmobileclusterSwitch.setVisibility(View.VISIBLE);
    }
    //endregion

    public static void loadClusterChunk(MapFragment mFragment, List<List<Mobile>> list, Boolean isPoint) {
        // Forwards to runLoadClusterNextChunk, which takes the same arguments in the opposite
        // order.
        mFragment.loadClusterNextChunk(isPoint, list);
    }

    public static List getPointMarkersList(MapFragment mFragment) {
        // Returns the live field itself, so callers see markers added later and can change the
        // list.
        return mFragment.pointMarkersList;
    }

    /*
     * Runs the map screen: it draws a ripple overlay around a location, renders views into marker
     * bitmaps, fits the default camera bounds to vehicle markers, and reloads recently used vehicles,
     * addresses and customer points from shared preferences into recycler lists. A tap on a recent
     * item writes the choice into static fields on Config (the active mobile, point or address and the
     * focus flags). It then pauses any running ripple and car animators, replaces the search frame
     * with the map frame and calls setFocus, so later code reads Config to decide what to show.
     * Helpers that iterate use streams only on API level N and above, and an equivalent loop
     * otherwise. Methods that need an activity return early when the fragment is detached.
     */

    /**
     * Paints an oval gradient into a 500 by 500 ARGB bitmap and shows it as a ground overlay 60
     * metres wide centred on latLng. googleMap must already be set, because the first call adds
     * the overlay to it. This method prepares the animation holders but starts no animation
     * itself.
     */
    private void createDrawable(LatLng latLng) {
        if (gradientDrawable == null) {
            gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setSize(500, 500);
        }
        // Runs on every call and before drawing, so a colour change reaches the bitmap redrawn
        // below.
        setRippleColor();

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        if (circle == null) {
            // The 60 passed to position is the overlay width in metres; the height follows the
            // square bitmap, so the circle is 60 by 60 metres.
            GroundOverlayOptions circleOptions = new GroundOverlayOptions()
                    .position(latLng, 60)
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap));
            circle = googleMap.addGroundOverlay(circleOptions);
        } else {
            circle.setPosition(latLng);
            circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        }

        // Fresh holders are built on each call: radius grows from 0 to 30 while transparency goes
        // from 0 (opaque) to 1 (invisible), so the ring fades as it widens.
        radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, 30);
        transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
    }

    /**
     * Lays out a view off screen using the display size and draws it into a bitmap of the view's
     * measured size. The context must be an Activity, or the cast throws ClassCastException.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // createBitmap throws IllegalArgumentException if the view measures zero wide or high.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Builds a marker manager and an animated cluster manager for googleMap, only when none is
     * reported active, so repeated calls keep the existing one.
     */
    private void createMobileClusterManager() {
        if (getActivity() == null) return;

        if (!isMobileClusterManagerEnabled()) {
            markerManager = new MarkerManager(googleMap);
            mobileClusterManager = new WeakReference<>(new ClusterManager<Mobile>(this.getActivity(), googleMap, markerManager));
            mobileClusterManager.get().setAnimation(true);
        }
    }

    /**
     * Points share the mobile cluster manager, so this only makes sure that single manager exists.
     */
    private void createPointClusterManager() {
        createMobileClusterManager();
    }

    /**
     * Replaces Config.defaultLatLngBoundsBuilder with one built from marker positions and, when
     * animate is non-null, moves the camera with that flag; a null animate builds the bounds
     * without moving. A null or empty marker list returns before the old builder is replaced.
     */
    private void defaultLatLngBoundsInclude(Boolean animate) {
        if (mobileMarkersList == null || mobileMarkersList.size() <= 0) return;

        Config.defaultLatLngBoundsBuilder = new LatLngBounds.Builder();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The check runs before the increment, so indices 0 to 20 pass and the loop includes
            // 21 markers before breaking at i equal to 21.
            int i = 0;
            for (Marker marker : mobileMarkersList) {
                if (i > 20) break; i++;
                Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
            }
        } else {
            StreamUtil.limitToTwenty(mobileMarkersList.stream())
                    .forEach(marker -> Config.defaultLatLngBoundsBuilder.include(marker.getPosition()));
        }

        if (animate != null) animateCameraDefaultPosition(animate);
    }

    /**
     * Keeps only the saved point names whose point is still in Config.customerPointList, stores
     * the result under "points" in the Points preferences and returns it. The passed set is
     * changed in place. When the fragment is detached it returns null without saving. On API N and
     * above, a null customerPointList returns the input unchanged and unsaved.
     */
    private Set<String> delete(Set<String> points) {
        if (getActivity() == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Config.customerPointList == null) return points;
            ArrayList<String> itemsToRemove = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Names are collected first and removed afterwards, so the set is never changed
                // while it is being streamed.
                itemsToRemove.addAll(points.stream()
                        .filter(point -> !Config.customerPointList.contains(Config.findPointByName(point)))
                        .collect(Collectors.toList()));
                points.removeAll(itemsToRemove);
            } else {
                itemsToRemove.addAll(points);
                for (int i = 0; i < itemsToRemove.size(); i++) {
                    if (!Config.customerPointList.contains(Config.findPointByName(itemsToRemove.get(i)))) {
                        points.remove(itemsToRemove.get(i));
                    }
                }
            }
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Points"), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("points", points);
        // apply saves in the background, so a read right after it may still see the old set.
        editor.apply();

        return points;
    }

    /**
     * Sets the banner's text and colour from Config.focusClickMap, fades it in over 500 ms, fades
     * it out over another 500 ms and then sets it to GONE. When focus is on and a vehicle is
     * active, it also builds a zoom-15 camera position on that vehicle.
     */
    private void focusMsg() {
        if (Config.focusClickMap) {
            focusText.setText(getResources().getString(R.string.vehicle_focus_on));
            focusText.setTextColor(getResources().getColor(R.color.blue));
        } else {
            focusText.setText(getResources().getString(R.string.vehicle_focus_off));
            focusText.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        // Cancelling first stops any fade still running from an earlier call before alpha is reset
        // to 0 for the new fade-in.
        focusMsg.animate().cancel();
        focusMsg.setAlpha(0);
        focusMsg.setVisibility(View.VISIBLE);
        focusMsg.animate()
                .alpha(1)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The callbacks run later than the call that started them, so they recheck
                        // focusMsg before touching it.
                        if (focusMsg == null) return;
                        focusMsg.animate()
                                .alpha(0)
                                .setDuration(500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (focusMsg == null) return;
                                        focusMsg.setVisibility(View.GONE);
                                    }
                                });
                    }
                });

        if (Config.focusClickMap && Config.activeMobile != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);

            // The position is kept in cameraPositionMobile, so the last focus target stays
            // available after this call.
            cameraPositionMobile = new CameraPosition.Builder().target(
                    new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        }
    }

    /**
     * Returns the angle in degrees, clockwise from north, from first to second, treating latitude
     * and longitude as flat axes and choosing the quadrant by which coordinate is larger. For
     * example, from (0,0) to (1,1) gives atan(1) = 45, and from (1,1) to (0,0) gives 45 + 180 =
     * 225. Due east, from (0,0) to (0,1), divides by a zero latitude delta; that gives infinity,
     * atan gives 90, and the second branch returns 90 - 90 + 90 = 90.
     */
    private float getBearing(LatLng first, LatLng second) {
        double delta1 = Math.abs(first.latitude - second.latitude);
        double delta2 = Math.abs(first.longitude - second.longitude);

        if (first.latitude < second.latitude && first.longitude < second.longitude) {
            return (float) (Math.toDegrees(Math.atan(delta2 / delta1)));
        }

        if (first.latitude >= second.latitude && first.longitude < second.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(delta2 / delta1)) + 90);
        }

        if (first.latitude >= second.latitude && first.longitude >= second.longitude) {
            return (float) (Math.toDegrees(Math.atan(delta2 / delta1)) + 180);
        }

        if (first.latitude < second.latitude && first.longitude >= second.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(delta2 / delta1)) + 270);
        }

        // The four branches cover every ordering of the coordinates, so this is reached only when
        // a comparison involves NaN.
        return -1;
    }

    private int getIconDrawable(Mobile mobile, int colorry) {
        return (Icon.getMovingIcon(mobile, colorry));
    }

    /**
     * Reloads saved addresses from the "Addresses" key of the Addresses preferences into a new
     * adapter and attaches the tap handler. The list order follows HashSet iteration, so it is not
     * the order in which addresses were saved.
     */
    private void getLastAddresses() {
        if (getActivity() == null) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Addresses"), Context.MODE_PRIVATE);
        // The stored set is copied before use, because Android requires that the set returned by
        // getStringSet is not modified.
        Set<String> addressSet = new HashSet<>(sharedPreferences.getStringSet("Addresses", new HashSet<>()));
        lastAddresses.clear();
        if (!addressSet.isEmpty()) lastAddresses.addAll(addressSet);
        lastAddressAdapter = null;
        lastAddressAdapter = new LastAddressAdapter(getContext());
        recyclerViewLastAddresses.setAdapter(lastAddressAdapter);
        lastAddressAdapter.UpdateData(lastAddresses);

        ItemClickSupport.addTo(recyclerViewLastAddresses).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activeMobile = null;
                Config.activePoint = null;
                Config.activeAddress = lastAddressAdapter.findAddressByStr(lastAddressAdapter.myDataset.get(position));
                Config.activeAddressStr = lastAddressAdapter.myDataset.get(position);
                // If the address lookup fails, the handler stops after clearing the active mobile
                // and point, and the focus flags and visible frames stay as they were.
                if (Config.activeAddress == null) return;
                mapSearch.setQuery(lastAddressAdapter.myDataset.get(position), false);
                Config.focusMobile = false;
                Config.focusPoint = false;
                Config.focusAddress = true;

                // Animators are paused rather than cleared here, so the ripple circle stays on the
                // map for an address.
                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();

                currentMarker = null;

                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                hideKeyboard();
            }
        });
    }

    /**
     * Reloads saved vehicle aliases from the "mobiles" key into a new adapter. A tap on a vehicle
     * focuses it and shows the bottom sheet after the map frame is visible.
     */
    private void getLastMobiles() {
        if (getActivity() == null) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Mobiles"), Context.MODE_PRIVATE);
        Set<String> mobileSet = new HashSet<>(sharedPreferences.getStringSet("mobiles", new HashSet<>()));
        lastMobiles.clear();
        if (mobileSet.size() != 0) lastMobiles.addAll(mobileSet);
        lastMobileAdapter = null;
        lastMobileAdapter = new LastMobileAdapter(getContext());
        recyclerViewLastMobiles.setAdapter(lastMobileAdapter);
        lastMobileAdapter.UpdateData(lastMobiles);

        ItemClickSupport.addTo(recyclerViewLastMobiles).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activePoint = null;
                Config.activeAddress = null;
                // Unlike the address handler, there is no null check after this lookup, and focus
                // continues whatever it returns.
                Config.activeMobile = Config.findMobileByAlias(lastMobileAdapter.myDataset.get(position));
                if (isGoogleMapEnabled()) googleMap.clear();
                Config.focusMobile = true;
                Config.focusPoint = false;
                Config.focusAddress = false;

                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();

                // For a vehicle, the ripple animator is cleared, carAnimator is dropped and the
                // circle is removed, so the next focus starts its animations from nothing.
                rippleAnimator = null;
                carAnimator = null;

                if (circle != null) circle.remove();
                circle = null;
                currentMarker = null;
                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                showBottomSheetLayout(Config.focusMobile);
                hideKeyboard();
            }
        });
    }

    /**
     * Shows the recent points block only for users whose getRightGeo is above 0. A value of 0
     * hides the block and stops here, while a negative value hides it but still loads the list.
     */
    private void getLastPoints() {
        if (getActivity() == null) return;
        lytLastPoints.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        if (Config.getUser().getRightGeo() == 0) return;

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Points"), Context.MODE_PRIVATE);
        Set<String> pointSet = new HashSet<>(sharedPreferences.getStringSet("points", new HashSet<>()));
        lastPoints.clear();
        if (pointSet.size() != 0) lastPoints.addAll(pointSet);
        lastPointAdapter = null;
        lastPointAdapter = new LastPointAdapter();
        recyclerViewLastPoints.setAdapter(lastPointAdapter);
        lastPointAdapter.UpdateData(lastPoints);

        ItemClickSupport.addTo(recyclerViewLastPoints).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                Config.activeMobile = null;
                Config.activeAddress = null;
                Config.activePoint = Config.findPointByName(lastPointAdapter.myDataset.get(position));
                Config.focusMobile = false;
                Config.focusPoint = true;
                Config.focusAddress = false;

                if (rippleAnimator != null && rippleAnimator.isRunning()) rippleAnimator.pause();
                if (carAnimator != null && carAnimator.isRunning()) carAnimator.pause();
                currentMarker = null;

                showFrameSearch(false);
                showFrameMap(true);
                setFocus();

                mapSearch.clearFocus();
                hideKeyboard();
            }
        });
    }

    /**
     * Returns the first marker whose title equals the active vehicle's alias, calling j(true) on
     * it, or null if none matches. Config.activeMobile and mobileMarkersList must both be
     * non-null.
     */
    private Marker getMarkerByTitle() {
        Marker marker = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // findFirst stops the stream at the first match, so peek runs only on the marker that
            // is returned, the same one the loop branch picks.
            return (Marker) StreamUtil.unwrapOrNull(mobileMarkersList.stream()
                    .filter(item -> Objects.equals(item.getTitle(), Config.activeMobile.getAlias()))
                    .peek(item -> item.setVisible(true))
                    .findFirst());
        } else {
            for (int i = 0; i < mobileMarkersList.size(); i++) {
                if (Objects.equals(mobileMarkersList.get(i).getTitle(), Config.activeMobile.getAlias())) {
                    marker = mobileMarkersList.get(i);
                    marker.setVisible(true);
                    break;
                }
            }
            return marker;
        }
    }

    /**
     * Adds the vehicle count to the customer point count, counting a null list as zero. The sum is
     * computed in int and then widened to long.
     */
    private long getMarkersSize() {
        int mobileMarkersSize = Config.mobileList != null ? Config.mobileList.size() : 0;
        int pointMarkerSize = Config.customerPointList != null ? Config.customerPointList.size() : 0;
        return mobileMarkersSize + pointMarkerSize;
    }

    /**
     * Finds the first vehicle whose position equals the marker's position exactly, or returns null
     * if none does. Config.mobileList must be non-null.
     */
    private Mobile getMobile(Marker marker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (Mobile) StreamUtil.unwrapOrNull(Config.mobileList.stream()
                    .filter(item -> item.getPosition().equals(marker.getPosition()))
                    .findFirst());
        } else {
            for (Mobile mobile : Config.mobileList) {
                if (mobile.getPosition().equals(marker.getPosition())) {
                    return mobile;
                }
            }
            return null;
        }
    }

    // Index of the multiple of 45 degrees (0..360) nearest to the bearing
    private int getNearest(float bearing) {
        // Each step keeps a candidate only if it is strictly closer, so a tie keeps the lower
        // index; for example, 22.5 returns 0. Both 0 and 8 mean north: 350 returns 8 and 10
        // returns 0, while 100 returns 2 because it is 10 away from 90.
        float value = 0;
        float temp, min = Integer.MAX_VALUE;
        int nearest = 0;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 0; }
        value = 45;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 1; }
        value = 90;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 2; }
        value = 135;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 3; }
        value = 180;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 4; }
        value = 225;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 5; }
        value = 270;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 6; }
        value = 315;

        temp = Math.abs(value - bearing);
        if (temp < min) { min = temp; nearest = 7; }
        value = 360;

        temp = Math.abs(value - bearing);
        // A NaN bearing fails every comparison, and a bearing of -1 from getBearing is nearest to
        // 0, so both return index 0.
        if (temp < min) { min = temp; nearest = 8; }

        return nearest;
    }

    /*
     * Shows vehicles (Mobile items) and customer points on a GoogleMap, either as plain markers or
     * through one shared clustering manager. Large lists are loaded in chunks, one chunk every 500 ms,
     * with a progress dialog while the work runs. Selection, focus and the loaded lists live in static
     * Config fields that other screens also read. A ripple overlay is animated around the active
     * vehicle. Customer points can be filtered by name into a search list. Static accessor methods
     * expose private fields and methods to callers outside the class.
     */

    // Resolves the customer point at the marker's position and caches it as the active point.
    private CustomerPoint getPoint(Marker marker) {
        // A null marker returns null and leaves the cached point untouched.
        if (marker == null) return null;
        // Fast path: the cached point is reused only when both coordinates equal the marker's a()
        // fields exactly as doubles. A difference in the last digit falls through to the full
        // search.
        if (Config.activePoint != null &&
            Config.activePoint.getLatitude() == marker.getPosition().latitude &&
            Config.activePoint.getLongitude() == marker.getPosition().longitude) {
            return Config.activePoint;
        }

        int sdk = Build.VERSION.SDK_INT;
        // From API 24, a stream with MarkerMobileFilter in mode 1 takes the first match. Whatever
        // StreamUtil.unwrapOrNull yields becomes Config.activePoint, so this path overwrites the
        // cache even on a miss.
        if (sdk >= Build.VERSION_CODES.N) {
            Optional<CustomerPoint> result = Config.customerPointList.stream()
                    .filter(new MarkerMobileFilter(marker, 1))
                    .findFirst();
            Config.activePoint = (CustomerPoint) StreamUtil.unwrapOrNull(result);
            return Config.activePoint;
        } else if (sdk >= Build.VERSION_CODES.N) {
            Optional<CustomerPoint> result = Config.customerPointList.stream()
                    .filter(new MarkerMobileFilter(marker, 2))
                    .findFirst();
            Config.activePoint = (CustomerPoint) StreamUtil.unwrapOrNull(result);
            return Config.activePoint;
        }

        // Linear scan for older API levels using exact coordinate equality. When two points share
        // a position, the earlier one in Config.customerPointList wins and is cached.
        for (CustomerPoint p : Config.customerPointList) {
            if (p.getLatitude() == marker.getPosition().latitude &&
                p.getLongitude() == marker.getPosition().longitude) {
                Config.activePoint = p;
                return p;
            }
        }
        // A miss on this path returns null but leaves Config.activePoint as it was.
        return null;
    }

    private int getPointIcon(int index) {
        // The resource name comes from a0.l_2.n with the "cp_" prefix and the index. getIdentifier
        // returns 0 when no drawable has that name, so callers get 0 rather than an exception.
        return this.getResources().getIdentifier(
                "cp_" + index, "drawable", getContext().getPackageName());
    }

    private String getTodaysDate() {
        // Day, month and four-digit year with no separators, formatted in the device's default
        // locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy");
        return format.format(new Date());
    }

    /**
     * Static accessors like this one let code outside the class read private fields and call
     * private methods, given an explicit fragment instance.
     */
    public static double getAnimatedLat(MapFragment fragment) {
        return fragment.animatedLat;
    }

    public static CountDownTimer getRefreshTimer(MapFragment fragment) {
        return fragment.refreshTimer;
    }

    public static void callDefaultLatLngBoundsInclude(MapFragment fragment, Boolean fromMarkerClick) {
        fragment.defaultLatLngBoundsInclude(fromMarkerClick);
    }

    private void hideKeyboard() {
        // Does nothing when the fragment is detached or the search view does not exist yet.
        if (getContext() == null || this.mapSearch == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
        // The window token is null until the view is attached, and a null token cannot be passed
        // on.
        if (imm != null && this.mapSearch.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(this.mapSearch.getWindowToken(), 0);
        }
    }

    public static double getAnimatedLng(MapFragment fragment) {
        return fragment.animatedLng;
    }

    public static MobileRenderer getRenderer(MapFragment fragment) {
        return fragment.renderer;
    }

    public static void callFocusMsg(MapFragment fragment) {
        fragment.focusMsg();
    }

    private void icons() {
        // Example: with focusPoint false and fromMobiles true, setFocus runs and resume is
        // cleared, so later passes take the setFocusAfter branch. With focusPoint true, neither
        // focus call runs.
        if (!Config.focusPoint && (Config.fromMobiles || resume)) {
            setFocus();
            resume = false;
        } else if (!Config.focusPoint) {
            setFocusAfter();
        }
        // Points are redrawn unless a point is focused and its markers already exist.
        if (!Config.focusPoint || pointMarkersList == null || pointMarkersList.size() == 0) {
            setCustomerPoints();
        }
    }

    private void init() {
        if (this.mMapView != null) {
            this.mMapView.onResume();
        }
        showFrameMap(true);
        showFrameSearch(false);
        search();
        // Closing goes through the close button's click handler so its own side effects run, not
        // just a visibility change.
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        }
        Config.clickClose = false;

        // On resume the bounds are refitted as if from a marker click. A refresh is posted only
        // when vehicles are loaded and no refresh timer exists. Posting to the map view queues the
        // refresh behind pending UI messages.
        if (resume) {
            defaultLatLngBoundsInclude(true);
            if (Config.mobileList != null && refreshTimer == null) {
                this.mMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        }
    }

    private void initMaps() {
        // First asks the close button to close the search. If the frame is still visible
        // afterwards, the two frames are swapped directly.
        if (frameSearch.getVisibility() == View.VISIBLE) {
            searchCloseBtn.callOnClick();
        }
        if (frameSearch.getVisibility() == View.VISIBLE) {
            frameSearch.setVisibility(View.GONE);
            frameMap.setVisibility(View.VISIBLE);
        }
        setLocationButtonListener();
        setZoomButtonListener();
        setGestureClickListener();
        loadingProgress(true);
        // If any of the three Config lists is missing, everything is loaded through
        // setMapIconsTask. Otherwise the cached data is clustered and the camera bounds are fitted
        // without a new load.
        if (Config.mobileList == null || Config.groupList == null || Config.customerPointList == null) {
            setMapIconsTask();
        } else {
            Config.focusMobile = false;
            clusterSwitchVisibility();
            cluster();
            defaultLatLngBoundsInclude(false);
            if (frameSearch.getVisibility() == View.VISIBLE) {
                frameSearch.setVisibility(View.GONE);
                frameMap.setVisibility(View.VISIBLE);
            }
            if (rippleAnimator != null && rippleAnimator.isRunning()) {
                rippleAnimator.pause();
            }
            if (carAnimator != null && carAnimator.isRunning()) {
                carAnimator.pause();
            }
            // With circle null, animateRipples returns at its first check until a new overlay is
            // made.
            rippleAnimator = null;
            carAnimator = null;
            circle = null;
            FSLog.setLog("icons - initmap");
            Config.clickClose = true;
            // One-shot 20 s timer; it ticks every second but ignores the ticks. On finish it runs
            // TimerTask and then refresh().
            new CountDownTimer(20000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    TimerTask();
                    refresh();
                }
            }.start();
        }
        // A point or address focus overrides the setup above: animations are dropped again and
        // setFocus moves the view.
        if (Config.focusPoint || Config.focusAddress) {
            if (rippleAnimator != null && rippleAnimator.isRunning()) {
                rippleAnimator.pause();
            }
            if (carAnimator != null && carAnimator.isRunning()) {
                carAnimator.pause();
            }
            rippleAnimator = null;
            carAnimator = null;
            circle = null;
            setFocus();
        }
        // The state is set once now and then on every camera move. Example: with the position
        // inside the view but a zoom of 11.5, the button stays unselected.
        locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12.0f);
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The same test as the line before, read through the static accessors because this
                // runs inside an anonymous listener.
                locationButton.setSelected(MapFragment.getGoogleMap(MapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && MapFragment.getGoogleMap(MapFragment.this).getCameraPosition().zoom >= 12.0f);
            }
        });
    }

    private void initialized() {
        // Without an activity the map callback is never registered, so onMapReady will not fire
        // for this call.
        if (getActivity() == null) {
            return;
        }
        mMapView.getMapAsync(this::onMapReady);
    }

    private Boolean isGoogleMapEnabled() {
        return this.googleMap != null;
    }

    private Boolean isMobileClusterManagerEnabled() {
        // A WeakReference can be cleared by garbage collection, so both the reference and get()
        // must be non-null.
        return this.mobileClusterManager != null && this.mobileClusterManager.get() != null;
    }

    /**
     * True when the manager holds at least one item whose getPoint() is false. An empty collection
     * or a missing manager gives false.
     */
    private boolean isMobileClustered() {
        boolean enabled = isMobileClusterManagerEnabled();
        if (!enabled) {
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        // From API 24 the search uses MapMarkerPredicate(8); older levels loop with the same
        // getPoint() test.
        if (sdk >= Build.VERSION_CODES.N) {
            Optional<Mobile> item = this.mobileClusterManager.get()
                    .getAlgorithm().getItems().stream()
                    .filter(new MapMarkerPredicate(8))
                    .findFirst();
            return StreamUtil.unwrapOrNull(item) != null;
        }
        for (Mobile m : (Collection<Mobile>) this.mobileClusterManager.get().getAlgorithm().getItems()) {
            if (!m.getPoint()) {
                return true;
            }
        }
        return false;
    }

    private Boolean isPointClusterManagerEnabled() {
        // Reads the same manager field as isMobileClusterManagerEnabled, because points and
        // vehicles share one clusterer.
        return this.mobileClusterManager != null && this.mobileClusterManager.get() != null;
    }

    private boolean isPointClustered() {
        // Example: with is_point_switch and is_mobile_cluster_switch both true and no vehicle
        // clustered, the result is false before any point item is searched for.
        boolean enabled = isPointClusterManagerEnabled() &&
                !Config.changedPointList &&
                Config.is_point_switch &&
                (!Config.is_mobile_cluster_switch || isMobileClustered());
        if (!enabled) {
            return false;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.N) {
            Optional<Mobile> item = this.mobileClusterManager.get()
                    .getAlgorithm().getItems().stream()
                    .filter(new MapMarkerPredicate(5))
                    .findFirst();
            return StreamUtil.unwrapOrNull(item) != null;
        }
        // Any item whose getPoint() is true counts as a clustered point.
        for (Mobile m : (Collection<Mobile>) this.mobileClusterManager.get().getAlgorithm().getItems()) {
            if (m.getPoint()) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getBitmap(MapFragment fragment) {
        return fragment.bitmap;
    }

    public static ValueAnimator getRippleAnimator(MapFragment fragment) {
        return fragment.rippleAnimator;
    }

    public static float callGetBearing(MapFragment fragment, LatLng startPos, LatLng endPos) {
        return fragment.getBearing(startPos, endPos);
    }

    public static ImageButton getBtnShowMore(MapFragment fragment) {
        return fragment.btnShowMore;
    }

    public static AppCompatImageButton getSearchCloseBtn(MapFragment fragment) {
        return fragment.searchCloseBtn;
    }

    public static int callGetIconDrawable(MapFragment fragment, Mobile mobile, int groupId) {
        return fragment.getIconDrawable(mobile, groupId);
    }

    public static ValueAnimator getCarAnimator(MapFragment fragment) {
        return fragment.carAnimator;
    }

    public static SingleMobile getSingleMobile(MapFragment fragment) {
        return fragment.singleMobile;
    }

    public static void callGetLastAddresses(MapFragment fragment) {
        fragment.getLastAddresses();
    }

    /**
     * These small predicates compare coordinates with exact double equality, so only identical
     * values match.
     */
    static boolean isAtMobilePosition(Mobile mobile, CustomerPoint point) {
        return point.getLatitude() == mobile.getPosLatitude() &&
               point.getLongitude() == mobile.getPosLongitude();
    }

    static void addMobilePositionToBounds(LatLngBounds.Builder boundsBuilder, Mobile mobile) {
        boundsBuilder.include(mobile.getPosition());
    }

    /**
     * Uses LatLng.equals against the item's position, which also compares exact coordinates.
     */
    static boolean isMarkerAtItemPosition(ClusterItem item, Marker marker) {
        return marker.getPosition().equals(item.getPosition());
    }

    static boolean isMarkerAtItemPositionAlt(ClusterItem item, Marker marker) {
        return marker.getPosition().equals(item.getPosition());
    }

    private static void includeMarkerInBounds(Marker marker) {
        // Adds to the shared Config.defaultLatLngBoundsBuilder, so included positions pile up
        // across calls until the builder is replaced.
        Config.defaultLatLngBoundsBuilder.include(marker.getPosition());
    }

    static boolean containsPointNamed(String name) {
        return Config.customerPointList.contains(Config.findPointByName(name));
    }

    static void showMarkerForTitle(Marker marker) {
        marker.setVisible(true);
    }

    static boolean isActiveMobileMarker(Marker marker) {
        // Matches on the alias, or else on the alias with driver info. Config.activeMobile must be
        // non-null here.
        return Objects.equals(marker.getTitle(), Config.activeMobile.getAlias()) ||
               marker.getTitle().equals(Config.activeMobile.getAliasAndDriverInfo());
    }

    static boolean isMobileAtMarker(Marker marker, Mobile mobile) {
        return mobile.getPosition().equals(marker.getPosition());
    }

    static boolean isPointAtMarker(Marker marker, CustomerPoint point) {
        return point.getLatitude() == marker.getPosition().latitude &&
               point.getLongitude() == marker.getPosition().longitude;
    }

    static boolean isPointAtMarkerAlt(Marker marker, CustomerPoint point) {
        return point.getLatitude() == marker.getPosition().latitude &&
               point.getLongitude() == marker.getPosition().longitude;
    }

    static boolean isNotPoint(Mobile mobile) {
        return !mobile.getPoint();
    }

    private void reloadClusterChunk(Boolean isPoint, List<List<Mobile>> chunks) {
        loadClusterNextChunk(isPoint, chunks);
    }

    private void reloadMapChunk(List<List<Mobile>> chunks) {
        loadMapNextChunk(chunks);
    }

    boolean matchesPointQuery(CustomerPoint point) {
        return point.getName().toLowerCase().contains(this.pointQuery.toLowerCase());
    }

    private void reloadPointChunk(List<List<CustomerPoint>> chunks) {
        loadNextPointChunk(chunks);
    }

    static void updateMarkerSelection(Marker source, Marker target) {
        // The target ends with j(true) only when its c() equals the source's c(); otherwise
        // j(false) follows straight after.
        target.setVisible(true);
        if (!Objects.equals(target.getTitle(), source.getTitle())) {
            target.setVisible(false);
        }
    }

    void applyPointSwitch(Boolean isPoint, CustomerPoint point) {
        reCustomerPoint(point, isPoint);
    }

    static void showMarker(Marker marker) {
        marker.setVisible(true);
    }

    static void hideMarker(Marker marker) {
        marker.setVisible(false);
    }

    static boolean matchesPointFlag(Boolean isPoint, Mobile mobile) {
        return mobile.getPoint() == isPoint;
    }

    static boolean isActiveMobile(Mobile mobile) {
        // Compares getMobile() values with ==, and needs a non-null Config.activeMobile.
        return mobile.getMobile() == Config.activeMobile.getMobile();
    }

    private void enableRefreshButton() {
        this.refreshButtonEnabled = true;
    }

    private void postEnableRefreshButton(Handler handler) {
        // Enabling is posted to the handler's thread instead of being done inline.
        handler.post(() -> MapFragment.this.enableRefreshButton());
    }

    private void onGestureStateChanged(Handler handler, Runnable runnable, int state) {
        // Acts on state 1 only. Each such event disables refresh and restarts the 500 ms delay, so
        // the runnable fires 500 ms after the last event. Example: events at 0 ms and 300 ms lead
        // to one run at 800 ms.
        if (state == 1) {
            this.refreshButtonEnabled = false;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 500L);
        }
    }

    private void enableRefreshButtonLater() {
        this.refreshButtonEnabled = true;
    }

    static boolean matchesMobilePosition(Mobile mobile, CustomerPoint point) {
        return point.getLatitude() == mobile.getPosLatitude() &&
               point.getLongitude() == mobile.getPosLongitude();
    }

    private void animateRipples(ValueAnimator animator) {
        // Returns early, so the frame does nothing, when there is no active vehicle, drawable,
        // bitmap or overlay.
        if (Config.activeMobile == null || this.gradientDrawable == null || this.bitmap == null || this.circle == null) {
            return;
        }

        // getAnimatedValue returns null for a property the animator does not define, and unboxing
        // that throws. The animator must therefore animate both "radius" and "transparency".
        float radius = ((Float) animator.getAnimatedValue("radius")).floatValue();
        float transparency = ((Float) animator.getAnimatedValue("transparency")).floatValue();

        GroundOverlay ov = circle;
        // Example: a radius of 40 gives 80, which is passed to setDimensions.
        float diameter = radius * 2.0f;
        ov.setDimensions(diameter);

        ov = circle;
        ov.setTransparency(transparency);

        setRippleColor();

        // After the colour update, the whole bitmap is repainted with the gradient.
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        // Status 43 or 44 pauses the ripple and calls circle.b(false). Any other status restarts
        // the animator if it stopped and calls circle.b(true).
        if (Config.activeMobile.getMobileStatus() == 43.0f || Config.activeMobile.getMobileStatus() == 44.0f) {
            rippleAnimator.pause();
            circle.setVisible(false);
        } else {
            if (!rippleAnimator.isRunning()) {
                rippleAnimator.start();
            }
            circle.setVisible(true);
        }
    }

    static boolean matchesMobileAlias(Mobile mobile, Marker marker) {
        return Objects.equals(marker.getTitle(), mobile.getAlias());
    }

    static boolean matchesMobileAliasAlt(Mobile mobile, Marker marker) {
        return Objects.equals(marker.getTitle(), mobile.getAlias());
    }

    static void applyMarkerIcon(BitmapDescriptor icon, LatLng pos, Marker marker) {
        // The icon is applied before the marker is moved to its new position.
        marker.setIcon(icon);
        marker.setPosition(pos);
    }

    static boolean matchesAliasForPoint(Mobile mobile, Marker marker) {
        return Objects.equals(marker.getTitle(), mobile.getAlias());
    }

    static boolean matchesAliasForPointAlt(Mobile mobile, Marker marker) {
        return Objects.equals(marker.getTitle(), mobile.getAlias());
    }

    static void moveMarker(LatLng latLng, Marker marker) {
        marker.setPosition(latLng);
    }

    static boolean isNotPointMobile(Mobile mobile) {
        return !mobile.getPoint();
    }

    private void loadClusterNextChunk(Boolean isPoint, List<List<Mobile>> chunks) {
        // The dialog is shown only when there are more than three chunks. Example: four chunks
        // show it, three do not.
        if (chunks.size() > 3) {
            Config.progressDialogMessage(getActivity(), "...");
        }
        if (currentIndex < chunks.size()) {
            List<Mobile> chunk = chunks.get(currentIndex);
            // On each pass the point or vehicle manager is created, the chunk is added with a(),
            // and d() runs on the manager.
            if (isPoint) {
                createPointClusterManager();
                mobileClusterManager.get().addItems(chunk);
                mobileClusterManager.get().cluster();
            } else {
                createMobileClusterManager();
                mobileClusterManager.get().addItems(chunk);
                mobileClusterManager.get().cluster();
            }
            currentIndex++;
            // The next pass is posted 500 ms later on handler with this fragment, the flag and the
            // chunk list, which spreads the work over the UI thread.
            handler.postDelayed(() -> invokeLoadClusterNextChunk(this, chunks, isPoint), 500L);
        } else {
            // Completion sets only the flag for the kind just loaded. Calling
            // progressDialogMessage(null, null) closes the dialog, the same call loadingProgress
            // uses.
            if (isPoint) {
                pointclusterableEnabled = true;
            } else {
                mobileclusterableEnabled = true;
            }
            refreshButtonEnabled = true;
            Config.progressDialogMessage(null, null);
        }
    }

    private void loadMapNextChunk(List<List<Mobile>> chunks) {
        // Same threshold as the cluster loader. Example: ten chunks take about 4.5 s after the
        // first one is placed.
        if (chunks.size() > 3) {
            Config.progressDialogMessage(getActivity(), "...");
        }
        int sizeCheck = chunks.size();
        if (currentMapIndex < sizeCheck) {
            List<Mobile> chunk = chunks.get(currentMapIndex);
            setMarkers(chunk);
            currentMapIndex++;
            handler.postDelayed(new MapListTask(this, chunks, 0), 500L);
        } else {
            refreshButtonEnabled = true;
            Config.progressDialogMessage(null, null);
            // The flag is cleared before markerclick, so the focus click happens once per load.
            if (Config.focusMobile) {
                Config.focusMobile = false;
                markerclick(currentMarker);
            }
        }
    }

    // Filters one chunk per pass and schedules the next; fills the search list when done.
    private void loadNextPointChunk(List<List<CustomerPoint>> chunks) {
        // Here the dialog appears whenever there is more than one chunk.
        if (chunks.size() > 1) {
            Config.progressDialogMessage(getActivity(), "...");
        }
        if (currentPointIndex < chunks.size()) {
            List<CustomerPoint> chunk = chunks.get(currentPointIndex);
            int sdk = Build.VERSION.SDK_INT;
            // From API 24, MapItemFilter in mode 2 chooses the matches. Older levels use a
            // case-insensitive substring match on the name against query.
            if (sdk >= Build.VERSION_CODES.N) {
                List<CustomerPoint> filtered = chunk.stream()
                        .filter(new MapItemFilter(this, 2))
                        .collect(Collectors.toList());
                pointFilterDataset.addAll(filtered);
            } else {
                for (CustomerPoint p : chunk) {
                    if (p.getName().toLowerCase().contains(this.query.toLowerCase())) {
                        pointFilterDataset.add(p);
                    }
                }
            }
            currentPointIndex++;
            // A Handler made with no arguments uses the current thread's Looper, so later passes
            // run on the thread that started the load.
            handler = new Handler();
            handler.postDelayed(new MapListTask(this, chunks, 1), 500L);
        } else {
            // The cluster flags go back to the user's switch settings rather than to true.
            mobileclusterableEnabled = Config.is_mobile_cluster_switch;
            pointclusterableEnabled = Config.is_point_cluster_switch;
            refreshButtonEnabled = true;
            Config.progressDialogMessage(null, null);
            // A new adapter is attached and given the full accumulated list in one call.
            pointSearchAdapter = new PointSearchAdapter();
            recyclerViewPoints.setAdapter(pointSearchAdapter);
            pointSearchAdapter.UpdateData(pointFilterDataset);
            showRecyclerViewPoint(query != null && !query.isEmpty() && pointSearchAdapter.getItemCount() > 0);
        }
    }

    private void loadingProgress(Boolean show) {
        // A detached fragment neither opens nor closes the dialog.
        if (getActivity() == null) {
            return;
        }
        // An open dialog is always closed first, so show=true replaces the dialog instead of
        // stacking a second one. show=false only closes it.
        if (inProgress) {
            Config.progressDialogMessage(null, null);
            inProgress = false;
        }
        if (!show) {
            return;
        }
        inProgress = true;
        // inProgress becomes true before the dialog actually appears, because showing it is queued
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                Config.progressDialogMessage(getActivity(), "...");
            }
        });
    }

    public static Boolean getChangePointSwitchInFocus(MapFragment fragment) {
        return fragment.changePointSwitchInFocus;
    }

    public static LatLng getStartPosition(MapFragment fragment) {
        return fragment.startPosition;
    }

    public static void callGetLastMobiles(MapFragment fragment) {
        fragment.getLastMobiles();
    }

    /*
     * Shows mobile markers and customer point markers on a map, reacts to marker taps and search text,
     * and schedules periodic refreshes. Large item sets are split into chunks of 1500 on a fresh
     * background HandlerThread, then handed back to the main looper after 500 ms, where a chunk index
     * is reset before chunk loading starts. Tap handling and selection state are shared through static
     * fields on Config: focusMobile, focusPoint and focusAddress decide which branch a tap takes, and
     * activeMobile and activePoint hold the current selection. Static accessors taking the fragment as
     * an argument let outside helpers read and write its private state.
     */

    /**
     * Only the split runs on the background thread; chunk loading is posted back to the main
     * looper because it touches the map.
     */
    private void mapItemsInChunks(List<Mobile> mapItems) {
        // Turned off before loading starts so a refresh cannot begin while chunks are still
        // queued.
        refreshButtonEnabled = false;
        HandlerThread handlerThread = new HandlerThread("BackgroundThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<List<Mobile>> chunks = Config.splitList(mapItems, 1500);

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The index is reset before loadMapChunk so loading begins at the first
                        // chunk, not where an earlier load stopped.
                        resetCurrentMapIndex(MapFragment.this);
                        invokeLoadMapNextChunk(MapFragment.this, chunks);
                    }
                }, 500);

            }
        });
        handlerThread.quitSafely();
    }

    /**
     * Returns true to consume the tap in every path except a point tap whose CustomerPoint cannot
     * be resolved, which returns false. A marker counts as a point if it is in pointMarkersList or
     * if getPoint can map it to a point.
     */
    private boolean markerclick(Marker selectedMarker) {
        Boolean point = pointMarkersList.contains(selectedMarker) || (getPoint(selectedMarker) != null);

        // Tapping a point while point focus is on clears the flag. For example, with focusPoint
        // true, a point tap sets it false and then enters the first-tap branch further down
        // instead of the focused branch.
        if (point && Config.focusPoint) {
            Config.focusPoint = false;
        }
        // Address handling applies only when address focus is on and an active address exists;
        // otherwise the tap is handled as a mobile or point tap.
        Boolean address = Config.focusAddress && Config.activeAddress != null;
        if (!point && !address) {
            // On API 24 and later, MapActionConsumer walks the list. The older loop calls j(true)
            // on every mobile marker, then j(false) on each one whose c() differs from the tapped
            // marker's.
            if (Build.VERSION.SDK_INT >= 24) {
                mobileMarkersList.forEach(new MapActionConsumer(selectedMarker, 2));
            } else {
                for (int i = 0; i < mobileMarkersList.size(); i++) {
                    mobileMarkersList.get(i).setVisible(true);
                    if (!Objects.equals(mobileMarkersList.get(i).getTitle(), selectedMarker.getTitle()))
                        mobileMarkersList.get(i).setVisible(false);
                }
            }
            if (selectedMarker != null) {
                // A tap on the mobile that is already focused, matched by alias against c(), only
                // opens the options dialog. The dialog is created once and reused, and the method
                // returns early.
                if (Config.focusMobile && Config.isNotNull(selectedMarker.getTitle()) && Config.activeMobile != null && Config.isNotNull(Config.activeMobile.getAlias()) && selectedMarker.getTitle().equals(Config.activeMobile.getAlias())) {
                    if (mobileOptionsDialog == null) {
                        mobileOptionsDialog = new MobileOptionsDialog(getContext());
                    }
                    mobileOptionsDialog.init();
                    return true;
                }
                // When switching to a different mobile, both animators are paused and dropped, and
                // the active mobile is cleared before the new one is looked up.
                if (carAnimator != null) carAnimator.pause();
                if (rippleAnimator != null) rippleAnimator.pause();
                carAnimator = null;
                rippleAnimator = null;
                circle = null;
                Config.activeMobile = null;
                // Both Config.mobileList and Config.pointList go to the cluster manager's e,
                // followed by c and d, so it is rebuilt from both lists.
                if (isMobileClusterManagerEnabled()) {
                    mobileClusterManager.get().removeItems((List) Config.mobileList);
                    mobileClusterManager.get().removeItems((List) Config.pointList);
                    mobileClusterManager.get().clearItems();
                    mobileClusterManager.get().cluster();
                }
                // getMobile can return null, which is why markerOldId is only read when
                // activeMobile is set.
                Config.activeMobile = getMobile(selectedMarker);
                currentMarker = selectedMarker;

                currentMarker.setVisible(false);

                Config.focusMobile = true;
                // The focus button's selected state follows Config.focusClickMap, not the focus
                // flag set just above.
                focusButton.setSelected(Config.focusClickMap);

                markerOldPosition = currentMarker.getPosition();
                if (Config.activeMobile != null) markerOldId = Config.activeMobile.getMobile();
                if (circle != null) {
                    circle.setPosition(markerOldPosition);
                }
                setFocus();
            }
        }
        // An address tap calls k on both the tapped marker and the location marker, then reuses or
        // creates the address dialog.
        if (address) {
            selectedMarker.showInfoWindow();
            if (locMarker != null) locMarker.showInfoWindow();
            if (addressOptionsDialog == null) addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();
        } else if (point) {

            // This branch runs when point focus is off, including right after the reset above. A
            // second tap on a marker with an open info window closes it instead of focusing.
            if (!Config.focusPoint) {
                // a second tap on a point whose info window is open closes it
                if (selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker.setVisible(true);
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                } else {
                    selectedMarker.showInfoWindow();
                    Config.activePoint = getPoint(selectedMarker);
                    // If the marker maps to no point, the method returns false before focusPoint
                    // is set, so focus state is left unchanged.
                    if (Config.activePoint == null) return false;
                    Config.focusPoint = true;
                    setFocus();
                }
                // activePoint is read again after either sub-branch. Any point dialog still
                // showing is dismissed and a new one is always created, so only one is open at a
                // time.
                Config.activePoint = getPoint(selectedMarker);
                if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                    pointOptionsDialog.dismiss();
                    pointOptionsDialog = null;
                }
                pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();

            } else {
                // Point focus is on: activePoint is kept if already set and looked up only when
                // missing, then the dialog is rebuilt and focus reapplied.
                selectedMarker.setVisible(true);
                if (Config.activePoint == null) {
                    Config.activePoint = getPoint(selectedMarker);
                }
                if (Config.activePoint == null) return false;
                if (pointMarker != null) pointMarker.showInfoWindow();
                if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                    pointOptionsDialog.dismiss();
                    pointOptionsDialog = null;
                }
                pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();
                setFocus();

            }
        }

        return true;
    }

    /**
     * Static accessors in this style expose private fields and methods to code that holds a
     * fragment reference.
     */
    public static FetchSingleMobileTask getFetchSingleMobileTask(MapFragment fragment) {
        return fragment.fetchSingleMobileTask;
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public static GroundOverlay getCircle(MapFragment fragment) {
        return fragment.circle;
    }

    public static void clearAlgorithm(MapFragment fragment) {
        fragment.algorithm = null;
    }

    public static void loadLastPoints(MapFragment fragment) {
        fragment.getLastPoints();
    }

    public static Boolean getCloseFrameSearch(MapFragment fragment) {
        return fragment.closeFrameSearch;
    }

    public static void setAnimatedFraction(MapFragment fragment, float animatedFraction) {
        fragment.animatedFraction = animatedFraction;
    }

    public static int findNearest(MapFragment fragment, float fraction) {
        return fragment.getNearest(fraction);
    }

    public static int getCurrentGreenMarkerResourceIndex(MapFragment fragment) {
        return fragment.currentGreenMarkerResourceIndex;
    }

    public static void setAnimatedLat(MapFragment fragment, double animatedLat) {
        fragment.animatedLat = animatedLat;
    }

    public static String todaysDate(MapFragment fragment) {
        return fragment.getTodaysDate();
    }

    /**
     * Debounces search input: each change cancels the pending timer and starts a new one. Typing
     * "a" then "ab" within three seconds cancels the "a" timer, so only "ab" reaches setQuery. The
     * method always returns true.
     */
    private boolean onTextChange(String newText) {

        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // the query is applied only after typing has paused for three seconds
        searchTimer = new CountDownTimer(3 * 1000, 1000L) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                cancel();
                setQuery(newText);
            }
        }.start();

        return true;
    }

    /**
     * Empty text resets pointQuery and shows at most 100 points in the search adapter. Non-empty
     * text starts a background load of points, but only when it differs from the last query after
     * lowercasing and trimming both sides. For example, "Park " after "park" does nothing.
     */
    private void pointFilter(String newText) {
        if (newText.isEmpty()) {
            pointQuery = "";
            ArrayList<CustomerPoint> customer = new ArrayList<>();
            int max = 100;
            // Lists of 100 or fewer are copied whole. Larger lists are cut by a manual loop before
            // API 24 and by StreamUtil.limitToHundred from API 24.
            if (Config.customerPointList.size() <= max) {
                customer.addAll(Config.customerPointList);
            } else if (Build.VERSION.SDK_INT < 24) {
                for (CustomerPoint item : Config.customerPointList) {
                    if (customer.size() > max) break;
                    customer.add(item);
                }
            } else {
                customer.addAll(StreamUtil.limitToHundred(Config.customerPointList.stream()).collect(Collectors.toList()));
            }

            pointSearchAdapter.UpdateData(customer);
        } else {
            if (!newText.toLowerCase().trim().equals(pointQuery.toLowerCase().trim())) {
                pointQuery = newText;
                // Mobile clustering, point clustering and the refresh button are all turned off
                // while filtered points are loaded.
                mobileclusterableEnabled = false;
                pointclusterableEnabled = false;
                refreshButtonEnabled = false;
                HandlerThread handlerThread = new HandlerThread("BackgroundThread");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        ArrayList<CustomerPoint> customer = new ArrayList<>();
                        // The background path uses a cap of 1000, copying the whole list when it
                        // is at or below that size.
                        int max = 1000;
                        if (Config.customerPointList.size() <= max) {
                            customer.addAll(Config.customerPointList);
                        } else if (Build.VERSION.SDK_INT < 24) {
                            for (CustomerPoint item : Config.customerPointList) {
                                if (customer.size() > max) break;
                                customer.add(item);
                            }
                        } else {
                            customer.addAll((Collection) StreamLimiter.limitStream(Config.customerPointList.stream()).collect(Collectors.toList()));
                        }

                        List<List<CustomerPoint>> chunks = Config.splitList(customer, 1500);

                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A new dataset and a reset point index come before
                                // loadPointChunk, so results from an earlier query are not mixed
                                // in.
                                pointFilterDataset = new ArrayList<>();
                                currentPointIndex = 0;
                                invokeLoadNextPointChunk(MapFragment.this, chunks);
                            }
                        }, 500);

                    }
                });
                handlerThread.quitSafely();
            }

        }
    }

    /**
     * While a mobile is focused, both animators are paused. focusMobile is set false and back to
     * true, so its value after the block is unchanged. Clustering runs in every case.
     */
    private void pointswitchAfter() {
        if (Config.focusMobile) {
            Config.focusMobile = false;
            if (carAnimator != null) carAnimator.pause();
            if (rippleAnimator != null) rippleAnimator.pause();
            Config.focusMobile = true;
        }

        cluster();

    }

    public static Marker getCurrentMarker(MapFragment fragment) {
        return fragment.currentMarker;
    }

    public static void setAnimatedLng(MapFragment fragment, double animatedLng) {
        fragment.animatedLng = animatedLng;
    }

    public static void dismissKeyboard(MapFragment fragment) {
        fragment.hideKeyboard();
    }

    public static LatLng getEndPosition(MapFragment fragment) {
        return fragment.endPosition;
    }

    public static void setCameraPositionMobile(MapFragment fragment, CameraPosition cameraPositionMobile) {
        fragment.cameraPositionMobile = cameraPositionMobile;
    }

    public static void loadIcons(MapFragment fragment) {
        fragment.icons();
    }

    /**
     * Only points with both latitude and longitude above zero are added. A point at latitude -33
     * or at longitude 0 is skipped. Each added point gets a map marker and a Mobile entry flagged
     * as a point in Config.pointList, which lets the cluster manager hold points alongside
     * mobiles.
     */
    private void reCustomerPoint(CustomerPoint customerPoint, Boolean show) {

        if (customerPoint != null && customerPoint.getLatitude() > 0 && customerPoint.getLongitude() > 0) {
            LatLng target = new LatLng(customerPoint.getLatitude(), customerPoint.getLongitude());
            markerOptionsPoints = new MarkerOptions();
            markerOptionsPoints.position(target);
            markerOptionsPoints.icon(getPointIconBMD((int) customerPoint.getTyp()));
            markerOptionsPoints.title(customerPoint.getName());
            markerOptionsPoints.visible(false);
            final Marker pointMarker = googleMap.addMarker(markerOptionsPoints);
            if (pointMarker != null) pointMarker.setVisible(false);
            pointMarkersList.add(pointMarker);
            // The Mobile wrapper reuses the same MarkerOptions, so its clustered form carries the
            // point's position, icon and name.
            Mobile mobile = new Mobile();
            mobile.setPosLatitude(customerPoint.getLatitude());
            mobile.setPosLongitude(customerPoint.getLongitude());
            mobile.setOptions(markerOptionsPoints);
            mobile.setPoint(true);
            Config.pointList.add(mobile);
        }
    }

    /**
     * Runs only while the map tab is selected. The wait before the next refresh depends on marker
     * count and focus. Over 500 markers with no focus wait 60 s. Otherwise over 2000 wait 36 s and
     * over 1000 wait 27 s; anything else waits 9 s. For example, 1500 markers with a mobile
     * focused give 27 s, and 600 with nothing focused give 60 s.
     */
    private void refresh() {
        if (MainActivity.Current.bottomNavigationView.getSelectedItemId() != R.id.action_map)
            return;

        // Cancelling the previous timer keeps at most one refresh pending.
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = null;
        // the more markers are shown, the longer the pause between refreshes
        int pauseLong = 9 * 1000;
        if (Config.mobileAllList != null) {
            long l = getMarkersSize();
            if (l > 500 && !Config.focusMobile && !Config.focusPoint && !Config.focusAddress) {
                pauseLong = 60 * 1000;
            } else if (l > 2000) {
                pauseLong = 36 * 1000;
            } else if (l > 1000) {
                pauseLong = 27 * 1000;
            }
        }

        refreshTimer = new CountDownTimer(pauseLong, 1000L) {
            public void onFinish() {
                // If the field was cleared before the timer fires, the refresh is dropped.
                if (getRefreshTimer(MapFragment.this) == null) {
                    return;
                }
                cancel();
                refreshTimer = null;
                // In the foreground TimerTask runs directly; while the app is in the background
                // the refresh is handed to refresh().
                if (!Config.appBackground) TimerTask();
                else refresh();
            }

            public void onTick(long L) {
            }
        }.start();
    }

    /**
     * Gathers cluster items of one kind from the cluster manager's getAlgorithm().getItems() and
     * passes them to removeItems, then cluster. The point argument picks the kind: on older SDKs
     * the loop keeps items whose getPoint matches it, and on API 24 and later MapItemFilter does
     * the selection.
     */
    private void removeClusterItems(Boolean point) {

        if (isMobileClusterManagerEnabled()) {
            List<Mobile> items = new ArrayList<Mobile>();
            if (Build.VERSION.SDK_INT >= 24) {
                items = (List<Mobile>) mobileClusterManager.get().getAlgorithm().getItems().stream()
                        .filter(new MapItemFilter(point, 1))
                        .collect(Collectors.toList());
            } else {
                for (Mobile m : (Collection<Mobile>) mobileClusterManager.get().getAlgorithm().getItems()) {
                    if (m.getPoint() == point) {
                        items.add(m);
                    }
                }
            }

            mobileClusterManager.get().removeItems((List) items);
            mobileClusterManager.get().cluster();
            if (items != null) {
                mobileClusterManager.get().removeItems((List) items);
                mobileClusterManager.get().cluster();
                items.clear();
            }
        }
    }

    public static void setCarAnimator(MapFragment fragment, ValueAnimator carAnimator) {
        fragment.carAnimator = carAnimator;
    }

    public static void initialize(MapFragment fragment) {
        fragment.initialized();
    }

    /*
     * Drives a map screen of mobiles and points. A search bar switches between a map frame and a
     * search frame, driven by its focus, its close button and keyboard visibility. Two bottom sheets,
     * a tools sheet and a mobile sheet, update expanded flags and button margins as their state
     * changes. Cluster switches save their value to Cache and rebuild the markers, and a filter dialog
     * fetches mobiles off the main thread and clusters them again. Much of the shared state lives in
     * static Config fields: focus flags, active selections, mobile and point lists, and switch values.
     * The handlers here read and reset those same globals and reach private fragment state through
     * static MapFragment accessors. The views and googleMap must be assigned before these setup
     * methods run.
     */

  @SuppressLint("ClickableViewAccessibility")
  private void search() {
    mapSearch.setOnQueryTextListener(this);
    mapSearch.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The filter button is hidden and the close button shown when the field is focused with a
        // blank query, or whenever the query is non-blank. For example, a focused query of "  "
        // takes the first branch, the same query unfocused takes the else branch, and "abc" takes
        // the second branch regardless of focus.
        if (hasFocus && (query == null || query.trim().equals(""))) {
          showFilterMobilesButton(false);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
        } else if (query != null && !query.trim().equals("")) {
          showFilterMobilesButton(false);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.VISIBLE);
        } else {
          showFilterMobilesButton(true);
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(View.GONE);
        }
      }
    });
    searchCloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
          MapFragment.getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(true);
        }
        // A running ripple is paused and its circle and gradient are hidden before the reset below
        // clears them.
        if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
          MapFragment.getRippleAnimator(MapFragment.this).pause();
          MapFragment.getCircle(MapFragment.this).setVisible(false);
          MapFragment.getGradientDrawable(MapFragment.this).setVisible(false, true);
        }
        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
          MapFragment.getGoogleMap(MapFragment.this).getProjection();
          if (MapFragment.getGoogleMap(MapFragment.this).getProjection().getVisibleRegion() != null) {
            // The selected state needs both conditions: a test on the point built from
            // getLatitudeF and getLongitudeF, and a second map value that must be at least 12.
            locationButton.setSelected(MapFragment.getGoogleMap(MapFragment.this).getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && MapFragment.getGoogleMap(MapFragment.this).getCameraPosition().zoom >= 12);
          }
        }
        // The text is cleared here unless all three focus flags are set. The same text is cleared
        // again later in every case.
        if (!Config.focusMobile || !Config.focusPoint || !Config.focusAddress) {
          mapSearch.setQuery("", false);
        }
        // A visible map frame means a selection is shown, so the sheet, query, markers and
        // keyboard are reset. Otherwise the search frame is open and the method returns to the map
        // frame.
        if (MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
          showBottomSheetLayout(false);
          query = null;
          mapSearch.setQuery("", false);
          mapSearch.clearFocus();
          if (MapFragment.getPointMarker(MapFragment.this) != null) {
            MapFragment.getPointMarker(MapFragment.this).remove();
          }
          if (locMarker != null) {
            locMarker.setVisible(false);
          }
          MapFragment.dismissKeyboard(MapFragment.this);
        } else {
          // This branch still reads Config.focusMobile before the reset below clears it. The close
          // button and the mobile sheet stay only if a mobile was focused.
          MapFragment.getSearchCloseBtn(MapFragment.this).setVisibility(Config.focusMobile ? View.VISIBLE : View.GONE);
          // Setting closeFrameSearch tells the keyboard listener that the next keyboard close
          // should only clear the flag, not reopen search.
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
          mapSearch.clearFocus();
          MapFragment.dismissKeyboard(MapFragment.this);
          showFrameSearch(false);
          showFrameMap(true);
          showBottomSheetLayout(Config.focusMobile);
        }
        if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
          MapFragment.getRippleAnimator(MapFragment.this).pause();
        }
        if (MapFragment.getCarAnimator(MapFragment.this) != null && MapFragment.getCarAnimator(MapFragment.this).isRunning()) {
          MapFragment.getCarAnimator(MapFragment.this).pause();
        }
        if (MapFragment.getCurrentMarker(MapFragment.this) != null && Config.is_mobile_cluster_switch.booleanValue()) {
          MapFragment.getCurrentMarker(MapFragment.this).setVisible(false);
        }
        rippleAnimator = null;
        MapFragment.setCarAnimator(MapFragment.this, null);
        MapFragment.clearCircle(MapFragment.this);
        selected = false;
        query = null;
        pointQuery = "";
        MapFragment.setCurrentMarker(MapFragment.this, null);
        // The global selection state is cleared only after the branches above have read the old
        // focus flags. Moving these assignments earlier would change which branch runs.
        Config.activeMobile = null;
        Config.activePoint = null;
        Config.activeAddress = null;
        Config.focusMobile = false;
        Config.focusPoint = false;
        Config.focusAddress = false;
        Config.fromMobiles = false;
        Config.activePoint = null;
        // Re-enabling refresh also lets frameMap touches through again, because the touch listener
        // in setGestureClickListener consumes touches while refresh is disabled.
        refreshButtonEnabled = true;
        if (mobileMarkersList != null) {
          mobileMarkersList.clear();
        }
        MapFragment.moveCameraToDefault(MapFragment.this);
        mapSearch.setQuery("", false);
        showBottomSheetLayout(false);
        showFilterMobilesButton(true);
        // clickClose is set before the cluster items are removed and re-clustered.
        Config.clickClose = true;
        removeClusterItems(true);
        cluster();
      }
    });
    // Acts as a small state machine on closeFrameSearch. Keyboard closed with the flag false:
    // ignored. Keyboard opened, either way: the search frame is shown and the flag is set.
    // Keyboard closed with the flag true: only the flag is cleared.
    if (keyboardVisibilityUnregistar != null) {
      keyboardVisibilityUnregistar.unregister();
    }
    keyboardVisibilityUnregistar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
      @Override
      public void onVisibilityChanged(boolean isOpen) {
        if (!isOpen && !MapFragment.getCloseFrameSearch(MapFragment.this)) {
          return;
        }
        if (isOpen && MapFragment.getCloseFrameSearch(MapFragment.this)) {
          showFrameMap(false);
          showFrameSearch(true);
          showFilterMobilesButton(false);
          selected = false;
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
        } else if (!MapFragment.getCloseFrameSearch(MapFragment.this)) {
          lasts.setPadding(0, 0, 0, 0);
          showFrameMap(false);
          showFrameSearch(true);
          showFilterMobilesButton(false);
          selected = false;
          MapFragment.setCloseFrameSearch(MapFragment.this, true);
        } else {
          MapFragment.setCloseFrameSearch(MapFragment.this, false);
        }
      }
    });
  }

  /**
   * Wires both the tools-sheet button and the refresh button, and each click logs a button_click
   * analytics event.
   */
  private void setBottomSheetButtonClickListener() {
    bottomSheetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HashMap<String, String> eventValue = new HashMap<>();
        // The names come from the fragment's class. For example, "...fragment.map.MapFragment"
        // becomes "...fragment.map.Map", and the lowercase package segment is untouched because
        // replace is case-sensitive.
        eventValue.put(Parameter.screen_name, MapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, MapFragment.this.getClass().getName());
        eventValue.put(Parameter.screen_id, MapFragment.this.getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_bottom_sheet");
        x1.p(new Analytics(MainActivity.Current), Name.button_click, eventValue);
        bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
        // The sheet is expanded and mapBottomSheetOpen is set before hideBottomSheet runs.
        mapSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mapBottomSheetOpen = true;
        hideBottomSheet();
      }
    });
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A click is ignored only when refresh is disabled and no car animation is running. If
        // refresh is disabled but the car animator is running, the click still proceeds.
        if (!refreshButtonEnabled && (MapFragment.getCarAnimator(MapFragment.this) == null || !MapFragment.getCarAnimator(MapFragment.this).isRunning())) {
          return;
        }
        MapFragment.getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(false);
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put(Parameter.screen_name, MapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, MapFragment.this.getClass().getName());
        eventValue.put(Parameter.screen_id, MapFragment.this.getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_refresh");
        x1.p(new Analytics(MainActivity.Current), Name.button_click, eventValue);
        if (getContext() != null) {
          refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        }
        // Any pending timer is cancelled before the reference is cleared and TimerTask() starts
        // again, so the old timer is not left scheduled.
        if (MapFragment.getRefreshTimer(MapFragment.this) != null) {
          MapFragment.getRefreshTimer(MapFragment.this).cancel();
        }
        refreshTimer = null;
        TimerTask();
      }
    });
  }

  /**
   * Keeps the tools-sheet expanded flag and button icon in step with the sheet, and starts the
   * sheet hidden.
   */
  private void setBottomSheetLayout() {
    mapSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // The expanded flag is reset on every state change and set again only for STATE_EXPANDED,
        // so any other state leaves it false.
        mapBottomSheetExpended = false;
        switch (newState) {
        case BottomSheetBehavior.STATE_COLLAPSED:
          break;
        case BottomSheetBehavior.STATE_DRAGGING:
          break;
        case BottomSheetBehavior.STATE_EXPANDED:
          mapBottomSheetExpended = true;
          break;
        case BottomSheetBehavior.STATE_SETTLING:
          break;
        case BottomSheetBehavior.STATE_HIDDEN:
          bottomSheetButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_1));
          mapBottomSheetOpen = false;
          // Hiding the tools sheet brings the mobile sheet layout back when a mobile is still
          // focused on the visible map frame.
          if (Config.focusMobile && MapFragment.getFrameMap(MapFragment.this).getVisibility() == View.VISIBLE) {
            showBottomSheetLayout(true);
          }
          break;
        }
        // Runs for every state, including those with no case body, so the hamburger button always
        // reflects the latest state.
        activateHamburgerButton(mapSheetBehavior);
      }
      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      }
    });
    mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  /**
   * Builds the behavior for the mobile sheet, sizing its peek height from map_trip_peek and
   * storing map_trip_max_height in the behavior's l field.
   */
  private void setBottomSheetMobile() {
    mobileBottomSheetBehavior = BottomSheetBehavior.from(mobileBottomSheet);
    mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
    mobileBottomSheetBehavior.setMaxHeight((int) getResources().getDimension(R.dimen.map_trip_max_height));
    mobileBottomSheetBehavior.setHideable(false);
    mobileBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        mobileBottomSheetExpended = false;
        switch (newState) {
        case BottomSheetBehavior.STATE_COLLAPSED:
          // The bottom buttons are lifted by the peek height when the sheet is collapsed, and by
          // the sheet's full height when it is expanded, so they stay just above it.
          setMargins(lytBottomButtons, 0, 0, 2, (int) getResources().getDimension(R.dimen.map_trip_peek));
          break;
        case BottomSheetBehavior.STATE_DRAGGING:
          break;
        case BottomSheetBehavior.STATE_EXPANDED:
          setMargins(lytBottomButtons, 0, 0, 2, bottomSheet.getHeight());
          mobileBottomSheetExpended = true;
          break;
        case BottomSheetBehavior.STATE_HALF_EXPANDED:
          break;
        case BottomSheetBehavior.STATE_HIDDEN:
          break;
        case BottomSheetBehavior.STATE_SETTLING:
          break;
        }
        activateHamburgerButton(mobileBottomSheetBehavior);
      }
      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      }
    });
  }

  /**
   * All cancel handling lives in handleCancelClick, and the listener only forwards the click.
   */
  private void setCancelButtonListener() {
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MapFragment.cancelButton(MapFragment.this);
      }
    });
  }

  /**
   * Loads the Config lists into the cluster manager and hides the loading indicator. It then
   * builds gList from only the items whose switches allow clustering and passes it to
   * clusterItemsInChunks. For example, with isPoint true, the point cluster switch on and the
   * points switch off, gList stays empty.
   */
  private void setClusterItems(ClusterManager mobileClusterManager, Boolean isPoint) {
    if (isMobileClusterManagerEnabled()) {
      this.mobileClusterManager.get().removeItems((List<Mobile>) Config.mobileList);
      this.mobileClusterManager.get().cluster();
    }
    if (isPointClusterManagerEnabled()) {
      this.mobileClusterManager.get().removeItems((List<Mobile>) Config.pointList);
      this.mobileClusterManager.get().cluster();
    }

    loadingProgress(false);
    Config.progressDialogMessage(null, null);

    List<Mobile> gList = new ArrayList<Mobile>();
    if (isPoint) {
      if (Config.is_point_cluster_switch.booleanValue() && Config.is_point_switch.booleanValue()) {
        if (Config.pointList != null) {
          gList.addAll(Config.pointList);
        }
      }
      // A new main-looper Handler replaces the shared handler field before chunking starts.
      handler = new Handler(Looper.getMainLooper());
      this.pointclusterableEnabled = false;
      clusterItemsInChunks(true, gList);
      if (Config.is_point_cluster_switch.booleanValue()) {
        this.mobileClusterManager.get().getMarkerCollection().clear();
        this.mobileClusterManager.get().getClusterMarkerCollection().clear();
      }
    } else {
      if (Config.is_mobile_cluster_switch.booleanValue()) {
        if (Config.mobileList != null) {
          gList.addAll(Config.mobileList);
        }
      }
      handler = new Handler(Looper.getMainLooper());
      mobileclusterableEnabled = false;
      clusterItemsInChunks(false, gList);
      if (Config.is_mobile_cluster_switch.booleanValue()) {
        this.mobileClusterManager.get().getMarkerCollection().clear();
        this.mobileClusterManager.get().getClusterMarkerCollection().clear();
      }
    }
    // The cluster click listeners are wired again after every reload.
    clusterclicklistener();
  }

  /**
   * Each switch writes Config, saves the choice through Cache, reports analytics and rebuilds
   * markers when nothing is focused.
   */
  private void setClusterSwitchListener() {
    mobileClusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Returns early when the value is unchanged. This keeps the seeding calls to setChecked
        // below from saving or rebuilding again.
        if (Config.is_mobile_cluster_switch.booleanValue() == isChecked) {
          return;
        }
        Config.is_mobile_cluster_switch = isChecked;

        // The cache is loaded before the one setting is changed and saved, so the save starts from
        // the stored state.
        Cache cache = new Cache(getContext());
        cache.getCache();
        cache.setMobileClusterIsEnabled(isChecked);
        cache.setCache();
        analytics();
        // While a mobile, point or address is focused, only the stored value changes and no
        // markers are rebuilt.
        if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
        } else {
          pointswitchAfter();
          FSLog.setLog("setmobilemarkers - clusterswitch");
        }
      }
    });
    pointClusterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Config.is_point_cluster_switch.booleanValue() == isChecked) {
          return;
        }
        Config.is_point_cluster_switch = isChecked;

        Cache cache = new Cache(getContext());
        cache.getCache();
        cache.setPointClusterIsEnabled(isChecked);
        cache.setCache();
        analytics();
        if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
        } else {
          pointswitchAfter();
          FSLog.setLog("setmobilemarkers - clusterswitch");
        }
      }
    });

    // Seeding the switches runs with runAnalytics false and sets it back to true afterwards.
    runAnalytics = false;
    mobileClusterSwitch.setChecked(Config.is_mobile_cluster_switch.booleanValue());
    pointClusterSwitch.setChecked(Config.is_point_cluster_switch.booleanValue());
    // The point-cluster row is shown only when points are enabled.
    lytpointclusterSwitch.setVisibility(Config.is_point_switch.booleanValue() ? View.VISIBLE : View.GONE);
    runAnalytics = true;
  }

  /**
   * Makes sure pointList is not null and schedules the points switch to show
   * Config.is_point_switch. It then installs the marker info window.
   */
  private void setCustomerPoints() {
    if (Config.customerPointList != null) {
      if (Config.pointList == null) Config.pointList = new ArrayList<Mobile>();

      // With more than 300 points, for example 301, the method returns here. That skips both the
      // switch update and the info window adapter below.
      if (Config.pointList.size() > 300) return;

      // post queues the setChecked call on the switch's message queue instead of running it during
      // this call.
      pointsSwitch.post(new Runnable() {
        @Override
        public void run() {
          pointsSwitch.setChecked(Config.is_point_switch.booleanValue());
        }
      });
    }

    // The adapter returns a full custom window holding the marker's text, so the map does not use
    // getInfoContents. That method returns null.
    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      @Override
      public View getInfoWindow(Marker arg0) {
        View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        TextView name = (TextView) v.findViewById(R.id.name);
        name.setText(arg0.getTitle());
        return v;
      }
      @Override
      public View getInfoContents(Marker arg0) {
        return null;
      }
    });
  }

  /**
   * Shows the filter icon while mobiles are filtered and filter2 otherwise.
   */
  private void setFilterDrawable() {
    filterMobilesBtn.setImageDrawable(getResources().getDrawable(Config.mobilesFiltered ? R.drawable.filter : R.drawable.filter2));
  }

  /**
   * Logs the click, then opens FilterMobilesView seeded with the current group and status.
   * Reloading happens only when the dialog is dismissed.
   */
  private void setFilterMobilesButtonListener() {
    filterMobilesBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        HashMap<String, String> eventValue = new HashMap<>();
        eventValue.put(Parameter.screen_name, MapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
        eventValue.put(Parameter.screen_class, MapFragment.this.getClass().getName());
        eventValue.put(Parameter.screen_id, MapFragment.this.getClass().getName());
        x1.q(Parameter.user_id, eventValue);
        x1.x(Parameter.user_type, eventValue);
        eventValue.put(Parameter.button_name, "map_filter_mobiles");
        Analytics a = new Analytics(MainActivity.Current);
        a.setEvent(Name.button_click);
        a.setParameter(eventValue);
        a.logEvent();

        FilterMobilesView filterMobilesView = new FilterMobilesView(getContext(), R.style.BaseBottomSheetDialog);
        filterMobilesView.initView(Config.getFilterGroup(), Config.filter_status_code);
        filterMobilesView.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Cancelling, or dismissing without changing the group key or status code, does nothing. A change
            // saves the new values, updates the icon, removes the old markers and fetches again.
            if (!filterMobilesView.cancel && (!Config.getFilterGroup().getGroupKey().equals(filterMobilesView.groupName.getGroupKey()) || Config.filter_status_code != filterMobilesView.statusCode)) {
              Config.filter_group = filterMobilesView.groupName;
              Config.filter_status_code = filterMobilesView.statusCode;
              setFilterDrawable();
              if (mobileMarkersList != null) {
                // forEach is used on API 24 and above and a plain loop otherwise. Both remove each
                // marker before the list is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  ((List<Marker>) mobileMarkersList).forEach((marker) -> marker.remove());
                } else {
                  for (Marker m : (List<Marker>) mobileMarkersList) {
                    m.remove();
                  }
                }
                mobileMarkersList.clear();
              }
              if (MapFragment.isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                removeClusterItems(false);
              }

              // The loading indicator stays on until the task answers. The markers are already
              // cleared by then.
              MapFragment.setLoadingProgress(MapFragment.this, true);
              getRunner().executeAsync(
                  new FetchGroupMobilesAccordingToStatusTask(getContext(), Config.getFilterGroup().getGroupKey(), Config.filter_status_code, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        MapFragment.setLoadingProgress(MapFragment.this, false);
                        // A null result turns off loading and returns, which leaves the markers
                        // cleared and Config.mobileList unchanged.
                        if (output == null) return;
                        // The list is replaced before clustering, icon loading and bounds
                        // calculation, because those steps read Config.mobileList.
                        Config.mobileList = (List) output;
                        cluster();
                        FSLog.setLog("icons - filterbtn");
                        MapFragment.loadIcons(MapFragment.this);
                        MapFragment.callDefaultLatLngBoundsInclude(MapFragment.this, false);
                    }
                  }));
            }
          }
        });
        filterMobilesView.show();
      }
    });
  }

  /**
   * Returning true consumes the touch, so the map ignores gestures while refresh is disabled.
   * Returning false lets the map handle them.
   */
  private void setGestureClickListener() {
    frameMap.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!refreshButtonEnabled) {
          return true;
        }
        return false;
      }
    });
    // A main-looper Handler and a task that enables the refresh button are built together and
    // registered on googleMap through the camera-move-started listener; the camera-idle listener
    // calls enableRefreshButtonLater.
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable task = () -> postEnableRefreshButton(handler);
    googleMap.setOnCameraMoveStartedListener(reason -> runGestureClickListener(this, handler, task, reason));
    googleMap.setOnCameraIdleListener(() -> enableRefreshButtonLater());
  }

    /*
     * Runs the map screen. Toolbar buttons and switches change the map type, the location and focus
     * modes, the mobile labels and the point visibility. Each choice is kept in static Config flags
     * and in the saved Cache, and then onMapOptionChanged is called. setMapIconsTask loads the icons
     * once in the background, then prepares the map, places the camera over Config.turkeyPosition,
     * applies clustering and starts the periodic updates. setMarkers turns Mobile records into
     * markers: customer points go to pointMarkersList and filtered mobiles go to mobileMarkersList,
     * and the camera may then recenter on the focused mobile. setQuery decides which search lists and
     * whether the close button are visible for the current text.
     */

    /**
     * Does nothing unless a location permission is granted. Otherwise it logs a map_location
     * button_click event and either recenters the map or deselects the location.
     */
    private void setLocationButtonListener() {
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can arrive after the fragment has left its activity, and then there is
                // no context for the permission checks.
                if(getActivity()==null)return;
                int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                int locationPermissionCoarse = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                // The method returns early only when both the fine and the coarse permissions are
                // missing; either one alone is enough to go on.
                if (locationPermission != PackageManager.PERMISSION_GRANTED && locationPermissionCoarse != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                HashMap<String, Object> params = new HashMap<>();
                // Removes every Activity and Fragment substring from the runtime class name to
                // build the screen_name parameter.
                String activityName = MapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", "");
                params.put(Parameter.screen_name, activityName);
                params.put(Parameter.screen_class, MapFragment.this.getClass().getName());
                params.put(Parameter.screen_id, MapFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);
                params.put(Parameter.button_name, "map_location");
                Analytics analytics = new Analytics(MainActivity.Current);
                x1.p(analytics, Name.button_click, params);

                if(isFragmentGoogleMapEnabled(MapFragment.this))getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(true);

                // An unselected button recenters the map at zoom 12. If no location is stored,
                // getCurrentLatLong is asked for one first, and if getCurrentLocation is still
                // null the target falls back to Config.turkeyPosition. A selected button is handed
                // to onLocationDeselected.
                if (!locationButton.isSelected()) {
                    if(location == null) getCurrentLatLong(getContext(),MainActivity.Current);

                    CameraPosition cameraPosition = new CameraPosition.Builder().target(
                            location != null ?
                                    new LatLng(location.getLatitude(), location.getLongitude())
                                    :
                                    Config.turkeyPosition)
                            .zoom(12).build();
                    getGoogleMap(MapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                } else
                    moveCameraToDefault(MapFragment.this);
            }
        });
    }

    /**
     * Satellite and transit are exclusive choices. Each one selects its frame, sets the map type,
     * mirrors the choice in Config.satellite and the Cache, and then notifies onMapOptionChanged.
     */
    private void setMapButtonListeners() {
        satellite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isFragmentGoogleMapEnabled(MapFragment.this))return;
                setSatelliteSelected();

                // The maximum zoom is set only when Config.maxZoomReference is positive.
                if(Config.maxZoomReference > 0) {
                    GoogleMap map = getGoogleMap(MapFragment.this);
                    map.setMaxZoomPreference(Config.maxZoomReference);
                }

                // The type is changed only when it is not already MAP_TYPE_HYBRID.
                if(getGoogleMap(MapFragment.this).getMapType() != GoogleMap.MAP_TYPE_HYBRID)getGoogleMap(MapFragment.this).setMapType(GoogleMap.MAP_TYPE_HYBRID);

                Config.satellite = true;
                // getCache loads the saved values before the map type is changed, and setCache
                // then stores them, in that order.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeSatellite();
                cache.setCache();

                analytics();
            }
        });

        transit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isFragmentGoogleMapEnabled(MapFragment.this))return;
                setTransitSelected();

                GoogleMap map = getGoogleMap(MapFragment.this);
                map.resetMinMaxZoomPreference();
                // The type is changed only when it is not already MAP_TYPE_NORMAL.
                if(getGoogleMap(MapFragment.this).getMapType() != GoogleMap.MAP_TYPE_NORMAL)getGoogleMap(MapFragment.this).setMapType(GoogleMap.MAP_TYPE_NORMAL);

                Config.satellite = false;
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setIsMapTypeTransit();
                cache.setCache();

                analytics();

            }
        });
    }

    /**
     * The first call starts MapIconsTask through getRunner, and all map setup waits for its
     * callback. Later calls skip loading and only set Config.clickClose and restart TimerTask.
     */
    private void setMapIconsTask() {
        if(getActivity()==null)return;
        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {
                    // If the fragment no longer holds a task when loading ends, nothing is set up.
                    if(mapIconsTask==null)return;
                   mapIconsTask = null;

                   // Order matters here. The map is prepared once the task is released, the camera is
                   // placed before clustering is applied, updates start after that, and the
                   // loading state is cleared only at the very end.
                   Config.focusMobile = false;
                   clusterSwitchVisibility();
                   cluster();

                    // Starts over Config.turkeyPosition, with a zoom that
                    // Config.getDefaultZoomForDevice picks for this context.
                    getGoogleMap(MapFragment.this).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyPosition)
                            .zoom(Config.getDefaultZoomForDevice(getContext()))
                            .build()));

                   mobileclusterableEnabled = Config.is_mobile_cluster_switch;
                   pointclusterableEnabled = Config.is_point_cluster_switch;

                   defaultLatLngBoundsInclude(false);
                   refresh();

                    Config.clickClose = true;
                    setLoadingProgress(MapFragment.this, false);

                }
            });
            getRunner().executeAsync(mapIconsTask);
        }else{
            Config.clickClose = true;
            MapFragment.this.TimerTask();
        }
    }

    /**
     * toggles the extra map option buttons
     */
    private void setMapMoreButtonListener() {
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The image is chosen from the state before the toggle: shown buttons get
                 // tools_1_clicked and hidden ones get tools_1. The shown flag is flipped
                 // afterwards.
                 if(isBottomSheetButtonsShown)getBtnShowMore(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1_clicked));
                else getBtnShowMore(MapFragment.this).setImageDrawable(getResources().getDrawable(R.drawable.tools_1));

                isBottomSheetButtonsShown = !isBottomSheetButtonsShown;

            }
        });
    }

    /**
     * The values are in pixels. Views whose layout params carry no margins are left unchanged, and
     * requestLayout makes the new margins take effect.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * set markers on map
     * @param mobiles mobile list
     */
    private void setMarkers(java.util.List<Mobile> mobiles) {
        // Rebuilds nothing by itself; it only adds markers for the given list and appends them to
        // the two marker lists. After the loop, it may recenter on the active mobile.
        for (Mobile mob : mobiles) {

            //garbage collection
            System.gc();

            if(mob.getPoint()){
                CustomerPoint point = null;
                // Streams need API 24, so older devices use an equivalent loop. Both take the
                // first non-null customer point whose latitude and longitude exactly equal the
                // mobile's position.
                if(Build.VERSION.SDK_INT < 24){
                    for(CustomerPoint cp : Config.customerPointList){
                            if(cp != null && (cp.getLatitude() == mob.getPosLatitude() && cp.getLongitude() == mob.getPosLongitude())) {
                                point = cp;
                                break;
                            }
                    }
                }
                else {
                    point = (CustomerPoint) StreamUtil.unwrapOrNull(Config.customerPointList.stream()
                            .filter(cp -> cp != null && cp.getLatitude() == mob.getPosLatitude() && cp.getLongitude() == mob.getPosLongitude())
                            .findFirst());
                }

                // The marker's position, title and icon come from the matched customer point, with
                // its getTyp value cast to int to pick the icon.
                markerOptionsPoints = new MarkerOptions()
                       .position(new LatLng(point.getLatitude(), point.getLongitude()))
                       .title(point.getName())
                    .icon(getPointIconBMD((int)point.getTyp()));

                Marker marker = googleMap.addMarker(markerOptionsPoints);
                if(marker!=null)marker.setVisible(Config.is_point_switch);
                pointMarkersList.add(marker);

            }

            else if ((mob.getMobileStatus() == Config.filter_status_code || Config.filter_status_code == 40) &&
                    (Config.getFilterGroup() != null && ("".equals(Config.getFilterGroup().getGroupKey()) ||
                            mob.getGroupname()!=null && mob.getGroupname().trim().equals(Config.getFilterGroup().getGroupKey().trim())))) {
                // Reached for mobiles whose status equals Config.filter_status_code, or any status
                // when that code is 40. A filter group must exist, and its key must either be
                // empty or equal the trimmed group name.
                Marker marker;
                // With the tag switch on, the alias is also passed to the two-argument
                // bitmapDescriptorFromVector overload.
                if (!mobileTagSwitch.isChecked()){
                    markerOptions = new MarkerOptions().position(new LatLng(mob.getPosLatitude(), mob.getPosLongitude())).title(mob.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(mob)));
                    marker = googleMap.addMarker(markerOptions);
                }
                else{
                    markerOptions = new MarkerOptions().position(new LatLng(mob.getPosLatitude(), mob.getPosLongitude())).title(mob.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(mob),mob.getAlias()));
                    marker = googleMap.addMarker(markerOptions);
                }

                if(marker!=null) {

                    marker.setAnchor(0.5f, 0.5f);

                    mobileMarkersList.add(marker);
                    // With mobile clustering on, j receives true only while both focus flags are
                    // set and the marker sits at Config.activeMobile's position; every other
                    // marker receives false.
                    if(Config.is_mobile_cluster_switch) {
                        boolean b = false;
                        if(Config.focusMobile && Config.focusClickMap)
                            if (Config.activeMobile != null && marker.getPosition().equals(Config.activeMobile.getPosition())) b = true;

                        marker.setVisible(b);
                    }

                }

            }
        }

        googleMap.setOnMarkerClickListener(this);

        // For an active mobile with status 41 or 42, the existing currentMarker and circle are
        // moved onto it. The camera is then recentered through k, keeping the previous follow
        // zoom, or 18 the first time.
        if(Config.focusMobile && Config.focusClickMap && Config.activeMobile != null) {
            if (Config.focusMobile && Config.focusClickMap && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42)) {
                if(currentMarker != null && circle != null) {
                    currentMarker.setVisible(true);
                    circle.setPosition(currentMarker.getPosition());
                }
            }

            if(Config.focusMobile && Config.focusClickMap) {

                float zoom = 18f;
                if(cameraPositionMobile != null)
                    zoom = cameraPositionMobile.zoom;

                cameraPositionMobile = new CameraPosition.Builder().target(
                        new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                        .zoom(zoom).build();

                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));

            }
        }
    }

    /**
     * The tag choice is saved in Config and the Cache, and the mobile markers are refreshed,
     * because icons are picked only when setMarkers adds a marker.
     */
    private void setMobileTagSwitchListener(){
        mobileTagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // A change equal to Config.is_mobile_tag_switch is ignored. So the setChecked call
                // below, which syncs the switch to Config, never rewrites the Cache or the
                // markers.
                if(Config.is_mobile_tag_switch == isChecked) return;

                Config.is_mobile_tag_switch = isChecked;

                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setMobileTagEnabled(isChecked);
                cache.setCache();

                cluster();
                FSLog.setLog("setmobilemarkers - mobiletagswitch");
                analytics();
            }
        });

        runAnalytics = false;
        mobileTagSwitch.setChecked(Config.is_mobile_tag_switch);
        runAnalytics = true;
    }

    /**
     * Toggles Config.focusClickMap straight away, but waits 250 ms before calling applyFocusMode.
     */
    private void setOnFocusButtonClick(){
        focusButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                HashMap<String, Object> params = new HashMap<>();
                String activityName = MapFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", "");
                params.put(Parameter.screen_name, activityName);
                params.put(Parameter.screen_class, MapFragment.this.getClass().getName());
                params.put(Parameter.screen_id, MapFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);

                // The event name reflects the new state: turning focus on logs
                // map_focus_mobile_on.
                params.put(Parameter.button_name, Config.focusClickMap ? "map_focus_mobile_off" : "map_focus_mobile_on");
                Analytics analytics = new Analytics(MainActivity.Current);
                x1.p(analytics, Name.button_click, params);

                Config.focusClickMap = !Config.focusClickMap;
                focusButton.setSelected(Config.focusClickMap);

                // A second click before the timer finishes cancels it and returns. Two quick
                // clicks therefore leave focusClickMap as it was, and applyFocusMode is never
                // called.
                if(msgTimer != null){
                    msgTimer.cancel();
                    msgTimer = null;
                    return;
                }

                // The 500 ms tick interval is longer than the 250 ms total, so onTick has no work.
                // onFinish clears the stored timer and then applies the focus mode once.
                msgTimer = new CountDownTimer(250, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        cancel();
                        msgTimer = null;
                        callFocusMsg(MapFragment.this);
                    }
                }.start();
            }
        });
    }

    /**
     * Overwrites all 15 slots of the shared array each time it runs.
     */
    private void setPointIcons() {
        for (int i = 0; i < pointIcons.length; i++) {
            pointIcons[i] = bitmapDescriptorFromVectorIntrinsicSize(getPointIcon(i));
        }
    }

    /**
     * The point switch frame is shown and enabled only for users whose getRightGeo value is above
     * 0.
     */
    private void setPointsSwitchListener(){

        frmPointSwitch.setVisibility(Config.getUser().getRightGeo() > 0 ? View.VISIBLE : View.GONE);
        frmPointSwitch.setEnabled(Config.getUser().getRightGeo() > 0);

        pointsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // The point choice is saved in Config and the Cache, and the points frame is shown
                // or hidden, before any markers change.
                Config.is_point_switch = isChecked;

                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setPointIsEnabled(isChecked);
                cache.setCache();

                pointsFrame.setVisibility(!isChecked ? View.GONE : View.VISIBLE);

                analytics();

                // In any focus mode the markers are refreshed at once. Otherwise the refresh
                // button is disabled, a progress dialog opens, and pointSwitch runs 200 ms later
                // on the main looper.
                if(Config.focusMobile || Config.focusPoint || Config.focusAddress){
                    changePointSwitchInFocus = true;
                    return;
                }

                refreshButtonEnabled = false;
                Config.progressDialogMessage(getActivity(), "...");

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pointSwitch(isChecked);
                    }
                }, 200);

            }
        });

        // This listener has no equality guard, so the setChecked call can fire it and rewrite the
        // Cache when the switch state differs from Config.is_point_switch.
        runAnalytics = false;
        pointsSwitch.setChecked(Config.is_point_switch);
        runAnalytics = true;
    }

    /**
     * Empty or null text shows the recent entries instead of the related ones and resets
     * pointMarker and locMarker. Any other text shows the related entries.
     */
    private void setQuery(String query) {
        if (query == null || query.equals(""))
        {
            showRelateds(false);
            showLasts(true);
            if(pointMarker != null)
                pointMarker.remove();
            if(locMarker != null)
                locMarker.setVisible(false);
        }
        else {
            showRelateds(true);
            showLasts(false);
        }

        // Null text, or a pending selection with no mobileSearchAdapter, hides the close button
        // and clears both selected and closeFrameSearch.
        if ((query == null || (mobileSearchAdapter == null && selected))) {
            selected = false;
            searchCloseBtn.setVisibility(View.GONE);
            closeFrameSearch = false;
        } else {
            // Otherwise the branch depends on which frame is visible. On the map, only non-empty
            // text shows the close button, and empty text also hides the keyboard. In the search
            // frame, empty text hides all three result lists.
            if (frameMap.getVisibility() == View.VISIBLE && query.equals(""))
            {
                searchCloseBtn.setVisibility(View.GONE);
                hideKeyboard();
            }
            else if (frameMap.getVisibility() == View.VISIBLE && !query.equals(""))
            {
                searchCloseBtn.setVisibility(View.VISIBLE);
            }
            else if (frameSearch.getVisibility() == View.VISIBLE && query.equals(""))
            {
                searchCloseBtn.setVisibility(View.VISIBLE);
                showRecyclerViewMobile(false);
                showRecyclerViewPoint(false);
                showRecyclerViewAddress(false);
            }
            else
            {
                // Non-empty text in the search frame filters mobiles, points and addresses in
                // turn, and each list shows only when its adapter has items. For example, text
                // matching 2 mobiles and no points or addresses shows only the mobile list.
                searchCloseBtn.setVisibility(View.VISIBLE);
                mobileSearchAdapter.filter(query);
                if (mobileSearchAdapter.getItemCount() > 0)
                    showRecyclerViewMobile(true);
                else
                    showRecyclerViewMobile(false);

                pointFilter(query);
                if (pointSearchAdapter.getItemCount() > 0)
                    showRecyclerViewPoint(true);
                else
                    showRecyclerViewPoint(false);

                searchAddresses(query);
                if (addressSearchAdapter.getItemCount() > 0)
                    showRecyclerViewAddress(true);
                else
                    showRecyclerViewAddress(false);

            }
        }

        // Stored last, so while the branches above run, this.query still holds the previous text.
        this.query = query;
    }

    /*
     * Runs a map screen that has three search result lists: addresses, mobiles and points. A click in
     * any list sets the single active selection and its focus flag in the shared Config state, swaps
     * the search frame for the map, and adds the picked label to a recent-history string set in
     * SharedPreferences. Mobiles and points are drawn either through one shared cluster manager, using
     * an algorithm sized to the screen, or as plain markers, depending on the Config switches. The
     * file also styles the satellite/transit toggle pair and handles the traffic switch, which saves
     * its state to Cache and applies it to the map.
     */

    /**
     * Unlike the mobile and point lists, this builds a new adapter on every call.
     */
    private void setRecyclerAddresses() {
        recyclerViewAddresses.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewAddresses.setLayoutManager(llm);

        addressSearchAdapter = new AddressSearchAdapter();
        recyclerViewAddresses.setAdapter(addressSearchAdapter);

        //onItemClickListener
        ItemClickSupport.addTo(recyclerViewAddresses)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // SharedPreferences are read through the activity below, so a detached
                        // fragment stops here.
                        if(getActivity() == null){return;}

                        // An empty result list returns before any Config state changes.
                        if (addressList == null || addressList.isEmpty()) {
                            return;
                        }

                        // The other selections are cleared so that only the address is active.
                        Config.activeMobile = null;
                        Config.activePoint = null;

                        Config.activeAddress = addressList.get(position);
                        Config.activeAddressStr = addresses.get(position);

                        Config.focusPoint = false;
                        Config.focusMobile = false;
                        Config.focusAddress = true;

                        // Hides the search frame and shows the map.
                        showFrameSearch(false);
                        showFrameMap(true);

                        MapFragment.dismissKeyboard(MapFragment.this);

                        // Called only after the new selection and focus flags are in Config.
                        setFocus();
                        // Two files are kept in step: one holds bare labels, the other holds
                        // "label-lat-lon" strings. For example, label "X" at 41.0, 29.0 is stored
                        // as "X-41.0-29.0".
                        SharedPreferences mPrefs = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Addresses"), 0);
                        SharedPreferences mPrefsLoc = getActivity().getSharedPreferences(Config.getSharedPreferencesName("AddressesLoc"), 0);

                        SharedPreferences.Editor editor = mPrefs.edit();
                        SharedPreferences.Editor editorLoc = mPrefsLoc.edit();

                        // The returned sets are copied before editing, because a set returned by
                        // SharedPreferences should not be changed in place.
                        HashSet<String> loggedAddressesLoc = new HashSet<>(mPrefsLoc.getStringSet("AddressesLoc", new HashSet<String>()));
                        HashSet<String> loggedAddresses = new HashSet<>(mPrefs.getStringSet("Addresses", new HashSet<String>()));

                        // With existing history {"A"}, clicking "B" gives {"A","B"} in both files.
                        // Clicking "A" again writes nothing. The location entry is added only when
                        // the label is new, so the same label at new coordinates is not recorded.
                        if (!loggedAddresses.isEmpty()) {
                            if(!loggedAddresses.contains(Config.activeAddressStr)){
                                loggedAddresses.add(Config.activeAddressStr);
                                loggedAddressesLoc.add(Config.activeAddressStr + "-" + Config.activeAddress.getLatitude() + "-" + Config.activeAddress.getLongitude());

                                editor.putStringSet("Addresses", loggedAddresses);
                                editorLoc.putStringSet("AddressesLoc", loggedAddressesLoc);
                            }

                            // The in-memory recent lists are cleared before being refilled from
                            // the sets, so repeated clicks never duplicate entries.
                            lastAddresses.clear();
                            lastAddressesLoc.clear();

                            lastAddresses.addAll(loggedAddresses);
                            lastAddressesLoc.addAll(loggedAddressesLoc);

                        } else {
                            // With no history yet, both files start from a one-element list
                            // converted to a set.
                            ArrayList<String> addresseList = new ArrayList<>();
                            ArrayList<String> addressLocList = new ArrayList<>();

                            addresseList.add(Config.activeAddressStr);
                            addressLocList.add(Config.activeAddressStr + "-" + Config.activeAddress.getLatitude() + "-" + Config.activeAddress.getLongitude());

                            HashSet<String> hashSet = Config.convertListToSet(addresseList);
                            HashSet<String> hashSetLoc = Config.convertListToSet(addressLocList);

                            editor.putStringSet("Addresses", hashSet);
                            editorLoc.putStringSet("AddressesLoc", hashSetLoc);

                            lastAddresses.clear();
                            lastAddresses.addAll(hashSet);

                            lastAddressesLoc.clear();
                            lastAddressesLoc.addAll(hashSetLoc);
                        }

                        // Both editors are applied even when nothing was put, and apply writes
                        // asynchronously.
                        editor.apply();
                        editorLoc.apply();
                    }
                });
    }

    /**
     * Sets only a layout manager here; no adapter is attached in this method.
     */
    private void setRecyclerLastAddresses() {
        recyclerViewLastAddresses.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewLastAddresses.setLayoutManager(llm);
    }

    private void setRecyclerLastMobiles() {
        recyclerViewLastMobiles.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewLastMobiles.setLayoutManager(llm);
    }

    private void setRecyclerLastPoints() {
        // When the user's getRightGeo() is 0, the recent-points list is left without a layout
        // manager.
        if(Config.getUser().getRightGeo() == 0){return;}
        recyclerViewLastPoints.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewLastPoints.setLayoutManager(llm);
    }

    /**
     * The adapter is kept across calls, but its data is refreshed from Config.mobileList every
     * time.
     */
    private void setRecyclerMobiles() {
        recyclerViewMobiles.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewMobiles.setLayoutManager(llm);

        if (mobileSearchAdapter == null) {
            mobileSearchAdapter = new MobileSearchAdapter();
        }

        recyclerViewMobiles.setAdapter(mobileSearchAdapter);
        mobileSearchAdapter.UpdateData(Config.mobileList);

        //onItemClickListener
        ItemClickSupport.addTo(recyclerViewMobiles)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        if (getActivity() == null) {
                            return;
                        }

                        // The position indexes the adapter's own dataset, which may differ from
                        // Config.mobileList. Positions outside it are ignored.
                        if (position < 0 || position >= mobileSearchAdapter.myDataset.size()) {
                            return;
                        }

                        Config.activeMobile = mobileSearchAdapter.myDataset.get(position);

                        // The map is touched here only when it is usable.
                        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
                            MapFragment.getGoogleMap(MapFragment.this).clear();
                        }

                        selected = true;

                        Config.activeAddress = null;
                        Config.activePoint = null;

                        Config.focusMobile = true;
                        Config.focusPoint = false;
                        Config.focusAddress = false;

                        // Running ripple and car animators are paused, then cleared along with the
                        // circle and current marker, so the previous selection's visuals do not
                        // carry over.
                        if (MapFragment.getRippleAnimator(MapFragment.this) != null) {
                            if (MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
                                MapFragment.getRippleAnimator(MapFragment.this).pause();
                            }
                        }

                        if (MapFragment.getCarAnimator(MapFragment.this) != null) {
                            if (MapFragment.getCarAnimator(MapFragment.this).isRunning()) {
                                MapFragment.getCarAnimator(MapFragment.this).pause();
                            }
                        }

                        rippleAnimator = null;
                        MapFragment.setCarAnimator(MapFragment.this, null);
                        MapFragment.clearCircle(MapFragment.this);
                        MapFragment.setCurrentMarker(MapFragment.this, null);

                        showFrameSearch(false);
                        showFrameMap(true);

                        MapFragment.dismissKeyboard(MapFragment.this);

                        setFocus();
                        // Mobile history is stored under key "mobiles", using
                        // getAliasAndDriverInfo as the label.
                        SharedPreferences mPrefs = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Mobiles"), 0);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        HashSet<String> loggedMobiles = new HashSet<>(mPrefs.getStringSet("mobiles", new HashSet<String>()));

                        if (!loggedMobiles.isEmpty()) {
                            if(!loggedMobiles.contains(Config.activeMobile.getAliasAndDriverInfo())){
                                loggedMobiles.add(Config.activeMobile.getAliasAndDriverInfo());
                                editor.putStringSet("mobiles", loggedMobiles);
                            }

                            // As with addresses, the in-memory list is cleared and refilled
                            // whether or not the label was new.
                            lastMobiles.clear();
                            lastMobiles.addAll(loggedMobiles);
                        } else {
                            ArrayList<String> mList = new ArrayList<>();
                            mList.add(Config.activeMobile.getAliasAndDriverInfo());

                            HashSet<String> hashSet = MobileSearchAdapter.convertListToSet(mList);

                            editor.putStringSet("mobiles", hashSet);
                            lastMobiles.clear();
                            lastMobiles.addAll(hashSet);
                        }

                        editor.apply();
                        MapFragment.dismissKeyboard(MapFragment.this);

                        // focusMobile is always true here, so the bottom sheet is shown for the
                        // mobile.
                        showBottomSheetLayout(Config.focusMobile);
                    }
                });
    }

    /**
     * Like the mobile list, this reuses an existing adapter. It does not refresh its data here.
     */
    private void setRecyclerPoints() {
        recyclerViewPoints.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerViewPoints.setLayoutManager(llm);

        if (pointSearchAdapter == null) {
            pointSearchAdapter = new PointSearchAdapter();
        }

        recyclerViewPoints.setAdapter(pointSearchAdapter);

        //onItemClickListener
        ItemClickSupport.addTo(recyclerViewPoints)
                .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        if(getActivity() == null){return;}

                        // The point is taken from the adapter's current dataset at the clicked
                        // position.
                        Config.activePoint = pointSearchAdapter.myDataset.get(position);

                        // Marked as selected, as mobiles are. The address click does not do this.
                        selected = true;

                        Config.activeAddress = null;
                        Config.activeMobile = null;

                        Config.focusAddress = false;
                        Config.focusMobile = false;
                        Config.focusPoint = true;

                        showFrameSearch(false);
                        showFrameMap(true);

                        MapFragment.dismissKeyboard(MapFragment.this);

                        setFocus();
                        // Point history holds only getName labels under key "points", with no
                        // location file.
                        SharedPreferences mPrefs = getActivity().getSharedPreferences(Config.getSharedPreferencesName("Points"), 0);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        HashSet<String> loggedPoints = new HashSet<>(mPrefs.getStringSet("points", new HashSet<String>()));

                        if (!loggedPoints.isEmpty()) {
                            if(!loggedPoints.contains(Config.activePoint.getName())){
                                loggedPoints.add(Config.activePoint.getName());
                                editor.putStringSet("points", loggedPoints);
                            }

                            lastPoints.clear();
                            lastPoints.addAll(loggedPoints);
                        } else {
                            ArrayList<String> mList = new ArrayList<>();
                            mList.add(Config.activePoint.getName());

                            HashSet<String> hashSet = PointSearchAdapter.convertListToSet(mList);

                            editor.putStringSet("points", hashSet);
                            lastPoints.clear();
                            lastPoints.addAll(hashSet);
                        }

                        editor.apply();
                    }
                });
    }

    /**
     * Each click builds a new dialog and calls init() on it straight away.
     */
    private void setShowMoreButtonClick() {
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HiddenMapButtonsDialog hiddenMapButtonsDialog = new HiddenMapButtonsDialog(getContext(), R.style.HiddenDialogTheme, instance, null);
                hiddenMapButtonsDialog.init();
            }
        });
    }

    /**
     * When the fragment is not attached, the ripple is set transparent without touching resources,
     * since getResources needs an attached fragment.
     */
    private void setRippleColor() {
        if (!isAdded()) {
            this.gradientDrawable.setColor(Color.TRANSPARENT);
            return;
        }
        int color;
        if (Config.activeMobile == null) {
            color = getResources().getColor(android.R.color.transparent);
        } else {
            // The status is cast to int before the switch, so a status of 41 picks ripple_green,
            // 42 picks ripple_yellow, and anything else is transparent.
            switch ((int) Config.activeMobile.getMobileStatus()) {
                case 41:
                    color = getResources().getColor(R.color.ripple_green);
                    break;
                case 42:
                    color = getResources().getColor(R.color.ripple_yellow);
                    break;
                default:
                    color = getResources().getColor(android.R.color.transparent);
            }
        }
        this.gradientDrawable.setColor(color);
    }

    /**
     * Leaves the setup early in two cases. With points enabled and clustering wanted but not yet
     * applied to an existing manager, it only resubmits the items. With the point switch off and
     * no manager, it removes point items and stops.
     */
    private void setUpPointClusterer() {
        if (Config.is_point_switch || isPointClusterManagerEnabled()) {
            if (Config.is_point_cluster_switch && !isPointClustered()) {
                if (isPointClusterManagerEnabled()) {
                    setClusterItems(mobileClusterManager.get(), true);
                    return;
                }
            }
        } else {
            removeClusterItems(true);
            return;
        }

        // With clustering off, this resets the refresh and loading state and then goes on to draw
        // plain markers.
        if (!Config.is_point_cluster_switch) {
            removeClusterItems(true);
            refreshButtonEnabled = true;
            loadingProgress(false);
        }

        // Points are not rebuilt while a mobile has focus.
        if (Config.focusMobile) {
            return;
        }

        // Old point items are removed before the manager and markers are rebuilt.
        removeClusterItems(true);
        //#region ClusterManager
        if (Config.is_point_cluster_switch && !isPointClusterManagerEnabled()) {
            createMobileClusterManager();
            if (algorithm == null) {
                // Sized in screen pixels, for example 1080 by 1920 on a display of that size.
                algorithm = new NonHierarchicalViewBasedAlgorithm<>(getResources().
                        getDisplayMetrics().widthPixels, getResources().
                        getDisplayMetrics().heightPixels);
            }
            // NonHierarchicalViewBasedAlgorithm is itself screen-based, so the lazily created one
            // takes the first branch. Any other algorithm is wrapped in
            // ScreenBasedAlgorithmAdapter.
            if (algorithm instanceof ScreenBasedAlgorithm) {
                mobileClusterManager.get().setAlgorithm((ScreenBasedAlgorithm<Mobile>) algorithm);
            } else {
                mobileClusterManager.get().setAlgorithm(new ScreenBasedAlgorithmAdapter<>(algorithm));
            }
        }
        clearPointMarkers();

        // Works on a copy, so later changes to Config.pointList do not affect the chunked
        // submission. A null list gives an empty copy.
        List<Mobile> tmpPointList = new ArrayList<>();

        if (Config.pointList != null) {
            tmpPointList.addAll(Config.pointList);
        }

        // A fresh main-thread Handler replaces the previous one on every rebuild.
        handler = new Handler(Looper.getMainLooper());
        if (Config.is_point_cluster_switch) {
            if (renderer == null) {
                renderer = new MobileRenderer(getContext(), googleMap, mobileClusterManager.get());
            }
            // The renderer was first built against the manager current at that time and is reused
            // on later runs.
            mobileClusterManager.get().setRenderer(renderer);

            loadingProgress(false);
            Config.progressDialogMessage(null, null);
            // The loading indicator and progress message are cleared before the points are
            // submitted.
            pointclusterableEnabled = false;

            // The true argument marks these items as points, as in the setClusterItems and
            // removeClusterItems calls above.
            clusterItemsInChunks(true, tmpPointList);
            mobileClusterManager.get().getMarkerCollection().clear();
            mobileClusterManager.get().getClusterMarkerCollection().clear();
        } else {
            // With clustering off, the same list is drawn as plain markers instead.
            mapItemsInChunks(tmpPointList);
        }

        // Click listeners are attached after the items are set up, on both the clustered and plain
        // paths.
        clusterclicklistener();
        //#endregion ClusterManager
        System.gc();
    }

    /**
     * Follows the point setup with three differences. It has no early exit for a disabled mobile
     * switch. It creates a MarkerManager if none exists. It creates a manager whenever clustering
     * is on, without checking whether one is already enabled.
     */
    private void setUpMobileClusterer() {
        // With clustering on and a manager already enabled, only the items are resubmitted.
        if (Config.is_mobile_cluster_switch) {
            if (isMobileClusterManagerEnabled()) {
                setClusterItems(mobileClusterManager.get(), false);
                return;
            }
        }

        // After the first clustered run clears the flag, later calls that find a manager stop
        // here.
        if (!mobileclusterableEnabled) {
            if (isMobileClusterManagerEnabled()) {
                return;
            }
        }

        // With clustering off, this resets the refresh and loading state and goes on to plain
        // markers.
        if (!Config.is_mobile_cluster_switch) {
            removeClusterItems(false);
            refreshButtonEnabled = true;
            loadingProgress(false);
        }

        // Nothing is rebuilt while a mobile has focus.
        if (Config.focusMobile) {
            return;
        }

        removeClusterItems(false);
        //#region ClusterManager
        if (markerManager == null) {
            markerManager = new MarkerManager(googleMap);
        }

        if (Config.is_mobile_cluster_switch) {
            createMobileClusterManager();
            if (algorithm == null) {
                algorithm = new NonHierarchicalViewBasedAlgorithm<>(getResources().
                        getDisplayMetrics().widthPixels, getResources().
                        getDisplayMetrics().heightPixels);
            }
            if (algorithm instanceof ScreenBasedAlgorithm) {
                mobileClusterManager.get().setAlgorithm((ScreenBasedAlgorithm<Mobile>) algorithm);
            } else {
                mobileClusterManager.get().setAlgorithm(new ScreenBasedAlgorithmAdapter<>(algorithm));
            }
        }

        clearMobileMarkers();

        // Snapshot of Config.mobileList. A null list becomes empty.
        List<Mobile> tmpMobileList = new ArrayList<>();

        if (Config.mobileList != null) {
            tmpMobileList.addAll(Config.mobileList);
        }

        handler = new Handler(Looper.getMainLooper());
        if (Config.is_mobile_cluster_switch) {
            if (renderer == null) {
                renderer = new MobileRenderer(getContext(), googleMap, mobileClusterManager.get());
            }
            mobileClusterManager.get().setRenderer(renderer);

            loadingProgress(false);
            Config.progressDialogMessage(null, null);
            // Cleared before submission, which makes the check at the top of this method return on
            // later calls.
            mobileclusterableEnabled = false;

            // The false argument marks these items as mobiles.
            clusterItemsInChunks(false, tmpMobileList);
            mobileClusterManager.get().getMarkerCollection().clear();
            mobileClusterManager.get().getClusterMarkerCollection().clear();
        } else {
            mapItemsInChunks(tmpMobileList);
        }

        clusterclicklistener();
        //#endregion ClusterManager
        System.gc();
    }

    /**
     * The two toggles are styled as opposites: the selected one gets border4 and light text, the
     * other border3 and blue text.
     */
    private void setSatelliteSelected() {
        satellite.setBackground(getResources().getDrawable((R.drawable.border4)));
        transit.setBackground(getResources().getDrawable((R.drawable.border3)));
        satelliteText.setTextColor(getResources().getColor(R.color.light));
        transitText.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Mirror of setSatelliteSelected.
     */
    private void setTransitSelected() {
        transit.setBackground(getResources().getDrawable((R.drawable.border4)));
        satellite.setBackground(getResources().getDrawable((R.drawable.border3)));
        transitText.setTextColor(getResources().getColor(R.color.light));
        satelliteText.setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Attaches the listener first and then syncs the switch to the stored value.
     */
    private void setTrafficSwitchListener() {
        trafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes that already match Config. This makes the initial setChecked at
                // the end of this method a no-op for saving.
                if (Config.is_traffic_switch == isChecked) {
                    return;
                }
                Config.is_traffic_switch = isChecked;
                // The cache is loaded before the setter and saved after it, so the change is made
                // on the loaded values and then written back.
                Cache cache = new Cache(getContext());
                cache.getCache();
                cache.setTrafficIsEnabled(isChecked);
                cache.setCache();
                // The new state is saved even when the map is not usable, and then applied to the
                // map only if it is.
                if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {

                    if (isChecked) {

                        GoogleMap map = MapFragment.getGoogleMap(MapFragment.this);
                        map.setTrafficEnabled(true);

                    } else {

                        GoogleMap map = MapFragment.getGoogleMap(MapFragment.this);
                        map.setTrafficEnabled(false);
                    }
                }

                // Runs only for real changes, since matching values return early above.
                analytics();
            }
        });

        // runAnalytics is held false while the switch is set from Config.is_traffic_switch, then
        // set to true.
        runAnalytics = false;
        trafficSwitch.setChecked(Config.is_traffic_switch);
        runAnalytics = true;
    }

    /*
     * Keeps a map screen's markers for mobiles and customer points in step with the shared lists and
     * flags in Config, and can route those items through a cluster manager. It also animates a ripple
     * at a position, wires the zoom buttons with analytics parameters, and shows or hides the search
     * panel's sections. updateMarkers starts a refresh by clearing refreshButtonEnabled and running
     * updateMobileMarker on the UI thread. When the point switch is on, that method hands on to
     * updatePointMarker. Whichever method ends the chain clears the progress dialog and sets the flag
     * back to true. The many public static methods take the fragment as an argument, so helpers
     * outside the instance can read, set or call its private members.
     */

    /**
     * Builds a single params map that is shared by both click handlers, so each click overwrites
     * button_name in the same map. For example, for MapFragment the screen_name is
     * com.sysabex.fragment.map.MapFragment with "Fragment" removed, giving
     * com.sysabex.fragment.map.Map; the lowercase "fragment" in the package is left alone because
     * replace is case-sensitive.
     */
    private void setZoomButtonListener() {
        final HashMap params = new HashMap();
        final Analytics analytics = new Analytics(MainActivity.Current);

        params.put(Parameter.screen_name, getClass().getName()
                .replace("Activity", "")
                .replace("Fragment", ""));
        params.put(Parameter.screen_class, getClass().getName());
        params.put(Parameter.screen_id, getClass().getName());
        x1.q(Parameter.user_id, params);
        x1.x(Parameter.user_type, params);

        // Does nothing when the map is not enabled. Otherwise it disables refresh for the length
        // of the animation, and both onCancel and onFinish turn it back on, so an interrupted zoom
        // does not leave refresh disabled.
        zoomInButton.setOnClickListener(v -> {
            if (!isFragmentGoogleMapEnabled(MapFragment.this)) return;
            refreshButtonEnabled = false;
            params.put(Parameter.button_name, "map_zoom_in");
            x1.p(analytics, Name.button_click, params);
            MapFragment.getGoogleMap(MapFragment.this).animateCamera(
                        CameraUpdateFactory.zoomIn(),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                refreshButtonEnabled = true;
                            }
                            @Override
                            public void onFinish() {
                                refreshButtonEnabled = true;

                            }
                        }
                );

        });
        // Mirrors the zoom-in handler, with the other camera update and its own button_name.
        zoomOutButton.setOnClickListener(v -> {

            if (!isFragmentGoogleMapEnabled(MapFragment.this)) return;
            refreshButtonEnabled = false;
            params.put(Parameter.button_name, "map_zoom_out");
            x1.p(analytics, Name.button_click, params);
            MapFragment.getGoogleMap(MapFragment.this).animateCamera(
                        CameraUpdateFactory.zoomOut(),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                refreshButtonEnabled = true;
                            }
                            @Override
                            public void onFinish() {
                                refreshButtonEnabled = true;
                            }
                        }
                );

        });
    }

    private void showFilterMobilesButton(boolean isVisible) {
        filterMobilesBtn.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Because the argument is a boxed Boolean, passing null throws a NullPointerException when it
     * is unboxed. Every show reloads all three recent lists: addresses, mobiles and points.
     */
    private void showLasts(Boolean showLasts) {
        if (showLasts) {
            lasts.setVisibility(View.VISIBLE);
            getLastAddresses();
            getLastMobiles();
            getLastPoints();
        } else {
            lasts.setVisibility(View.GONE);
        }
    }

    void showRecyclerViewAddress(boolean isVisible) {
        addressesFrame.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    private void showRecyclerViewMobile(boolean isVisible) {
        mobilesFrame.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    private void showRecyclerViewPoint(boolean isVisible) {
        pointsFrame.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    private void showRelateds(Boolean isVisible) {
        relateds.setVisibility(isVisible
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Runs createDrawable for the new position before building the animator. Any previous animator
     * is paused and dropped first, so only the newest one keeps firing updates. Each 2000 ms cycle
     * restarts forever and calls updateRipple on every frame.
     */
    private void showRipples(LatLng position) {
        this.createDrawable(position);

        if (this.rippleAnimator != null) {
            rippleAnimator.pause();
            rippleAnimator = null;
        }
        rippleAnimator = ValueAnimator
                .ofPropertyValuesHolder(this.radiusHolder, this.transparencyHolder);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setRepeatMode(ValueAnimator.RESTART);
        rippleAnimator.setDuration(DURATION);
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimator.addUpdateListener(animator -> animateRipples(animator));
        rippleAnimator.start();
    }

    /**
     * This and the other static accessors reach into a given fragment instance; none of them check
     * whether the fragment is null.
     */
    public static CardView getFocusMsg(MapFragment fragment) {
        return fragment.focusMsg;
    }

    public static void markChangePointSwitchInFocus(MapFragment fragment) {
        fragment.changePointSwitchInFocus = Boolean.TRUE;
    }

    public static Boolean isFragmentGoogleMapEnabled(MapFragment fragment) {
        return fragment.isGoogleMapEnabled();
    }

    public static void runGestureClickListener(MapFragment fragment, Handler handler, Runnable runnable, int i) {
        fragment.onGestureStateChanged(handler, runnable, i);
    }

    public static FrameLayout getFrameMap(MapFragment fragment) {
        return fragment.frameMap;
    }

    /**
     * Only drops the reference to the overlay; nothing here touches the map.
     */
    public static void clearCircle(MapFragment fragment) {
        fragment.circle = null;
    }

    public static Boolean isFragmentMobileClusterManagerEnabled(MapFragment fragment) {
        return fragment.isMobileClusterManagerEnabled();
    }

    /**
     * Returns without doing anything when the fragment is not attached, since getActivity() is
     * then null.
     */
    private void updateMarkers() {
        if (getActivity() == null)
            return;
        refreshButtonEnabled = false;

        // The dialog appears only when there are more than 500 markers and no focus mode is
        // active. For example, 501 markers with all three focus flags false shows it, while
        // exactly 500 markers does not.
        final boolean any = getMarkersSize() > 500L;
        if (any) {
            if (! Config.focusMobile)
                if (! Config.focusPoint)
                    if (! Config.focusAddress) {
                        Config.progressDialogMessage(getActivity(), "...");
                    }
        }

        // runOnUiThread runs the block at once when the caller is already on the UI thread, and
        // otherwise posts it. So whether the update runs before googleMap.x(this) depends on which
        // thread called this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingProgress(MapFragment.this, Boolean.FALSE);
                updateMobileMarker();
            }
        });

        googleMap.setOnMarkerClickListener(this);
    }

    /**
     * In mobile focus mode with an active mobile, only setFocusAfter runs and every marker and
     * cluster step is skipped. Focus mode without an active mobile turns itself off and falls
     * through to a full update.
     */
    private void updateMobileMarker() {
        if (Config.focusMobile) {
            if (Config.activeMobile != null) {
                setFocusAfter();
                return;
            } else {
                Config.focusMobile = false;
            }

        }
        if (mobileMarkersList != null) {

            for (final Mobile mobile : Config.mobileList) {
                BitmapDescriptor icon;

                // With the tag switch on, the overload that also takes the mobile's alias is used.
                if (!mobileTagSwitch.isChecked()) {
                    icon = bitmapDescriptorFromVector(Icon.getIcon(mobile));
                } else {
                    icon = bitmapDescriptorFromVector(Icon.getIcon(mobile), mobile.getAlias());
                }

                final LatLng latLng = new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude());

                // The java.util.stream API is only available from API level 24, so older devices
                // use the plain iterator loop below.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (StreamUtil.unwrapOrNull(mobileMarkersList.stream()
                            .filter(new MobileFilter(mobile, 0)).findFirst()) != null) {
                        mobileMarkersList.stream()
                                .filter(new MobileFilter(mobile, 1)).forEach(new MarkerIconConsumer(0, icon, latLng));
                    } else {
                        addMobileMarker(mobile);
                    }
                } else {
                    boolean markerDrawnGoogleMap = false;
                    Iterator mobileMarkerIterator = mobileMarkersList.iterator();
                    // Drawn markers changes in iteration
                    Marker mobileMarker;
                    // Finds the first marker whose c() equals the mobile's alias, gives it the new
                    // icon and position, and stops. When two markers share an alias, only the
                    // first is updated; when none matches, a new marker is added.
                    while (mobileMarkerIterator.hasNext()) {
                        mobileMarker = (Marker) mobileMarkerIterator.next();
                        if (Objects.equals(mobileMarker.getTitle(), mobile.getAlias())) {
                            markerDrawnGoogleMap = true;
                            mobileMarker.setIcon(icon);
                            mobileMarker.setPosition(latLng);
                            break;
                        }

                    }

                    if (!markerDrawnGoogleMap) {
                        addMobileMarker(mobile);
                    }
                }
            }
        }
        // The older-API loop collects the current cluster items whose getPoint() is true. This
        // snapshot is taken before the manager is touched, so it reflects what the manager held
        // before this update. Config.mobileList is passed back in only when the cluster switch is
        // checked.
        if (isMobileClustered() && isMobileClusterManagerEnabled()) {
            final Set removeMarkersMobilesClusterList;
            if (Build.VERSION.SDK_INT >= 24) {
                final Collection items = mobileClusterManager.get().getAlgorithm().getItems();
                removeMarkersMobilesClusterList =
                        (Set) items.stream()
                                .filter(new MapMarkerPredicate(5))
                                .collect(Collectors.toSet());
            } else {
                removeMarkersMobilesClusterList = new HashSet();
                final Iterator clusterIterator = mobileClusterManager.get().getAlgorithm().getItems().iterator();

                while (clusterIterator.hasNext()) {
                    final Mobile mobile = (Mobile) clusterIterator.next();
                    if (mobile.getPoint()) {
                        removeMarkersMobilesClusterList.add(mobile);
                    }
                }
            }
            mobileClusterManager.get().clearItems();
            mobileClusterManager.get().addItems(removeMarkersMobilesClusterList);
            if (mobileClusterSwitch.isChecked())
                mobileClusterManager.get().addItems(Config.mobileList);
            mobileClusterManager.get().cluster();
        }
        // With the point switch off, this is the end of the refresh chain, so the cleanup happens
        // here. Otherwise updatePointMarker does the cleanup.
        if (!Config.is_point_switch) {
            Config.progressDialogMessage(null, null);
            loadingProgress(Boolean.FALSE);
            refreshButtonEnabled = true;
            return;
        }
        updatePointMarker();
    }

    /**
     * Point markers get only a new position and j(Config.is_point_switch), which is always true
     * inside this branch; unlike mobile markers, their icon is left unchanged.
     */
    private void updatePointMarker() {
        if (Config.is_point_switch && pointMarkersList != null) {
            for (final Mobile mobile : Config.pointList) {
                final LatLng latLng = new LatLng(mobile.getPosLatitude(), mobile.getPosLongitude());
                if (Build.VERSION.SDK_INT >= 24) {
                    if (StreamUtil.unwrapOrNull(pointMarkersList.stream().filter(new MobileFilter(mobile, 3)).findFirst()) != null) {
                        pointMarkersList.stream()
                                .filter(new MobileFilter(mobile, 4)).forEach(new MapActionConsumer(latLng, 4));
                    } else {
                        addPointMarker(mobile);
                    }
                } else {
                    boolean markerDrawnGoogleMap = false;
                    final Iterator mobileMarkerIterator = pointMarkersList.iterator();

                    while (mobileMarkerIterator.hasNext()) {
                        final Marker mobileMarker = (Marker) mobileMarkerIterator.next();
                        if (Objects.equals(mobileMarker.getTitle(), mobile.getAlias())) {
                            markerDrawnGoogleMap = true;
                            mobileMarker.setPosition(latLng);
                            mobileMarker.setVisible(Config.is_point_switch);
                            break;
                        }

                    }

                    if (!markerDrawnGoogleMap) {
                        addPointMarker(mobile);
                    }
                }
            }

        }

        // The first pass checks whether any cluster item has getPoint() true. If none does, the
        // method finishes early and the cluster manager is not rebuilt.
        if (isMobileClusterManagerEnabled()) {
            boolean summaryMarkersDrawnFlag;

            if (Build.VERSION.SDK_INT >= 24) {
                final Collection items = mobileClusterManager.get().getAlgorithm().getItems();
                summaryMarkersDrawnFlag = StreamUtil.unwrapOrNull(items.stream()
                        .filter(new MapMarkerPredicate(5)).findFirst()) != null;
            } else {
                summaryMarkersDrawnFlag = false;
                Iterator clusterIterator = mobileClusterManager.get().getAlgorithm().getItems().iterator();

                while (clusterIterator.hasNext()) {
                    Mobile mobile = (Mobile) clusterIterator.next();
                    if (mobile.getPoint()) {
                        summaryMarkersDrawnFlag = true;
                        break;
                    }
                }
            }
            if (!summaryMarkersDrawnFlag) {
                Config.progressDialogMessage(null, null);
                loadingProgress(Boolean.FALSE);
                refreshButtonEnabled = true;
                return;
            }
            // Collects the items whose getPoint() is false. For example, if the items are mobile A
            // and point P, the set is {A}, and Config.pointList is added back afterwards only when
            // the point cluster switch is checked.
            final Set removePointsMobileList;
            if (Build.VERSION.SDK_INT >= 24) {
                final Collection items = mobileClusterManager.get().getAlgorithm().getItems();
                removePointsMobileList =
                        (Set) items.stream()
                                .filter(new MapMarkerPredicate(10)).collect(Collectors.toSet());
            } else {
                removePointsMobileList = new HashSet();
                final Iterator clusterIterator = mobileClusterManager.get().getAlgorithm().getItems().iterator();

                while (clusterIterator.hasNext()) {
                    final Mobile mobile = (Mobile) clusterIterator.next();
                    if (!mobile.getPoint()) {
                        removePointsMobileList.add(mobile);
                    }
                }

            }
            mobileClusterManager.get().clearItems();
            mobileClusterManager.get().addItems(removePointsMobileList);
            if (pointClusterSwitch.isChecked())
                mobileClusterManager.get().addItems(Config.pointList);
            mobileClusterManager.get().cluster();
        }

        // Finishes the refresh chain whether or not the point-marker branch ran.
        Config.progressDialogMessage(null, null);
        loadingProgress(Boolean.FALSE);
        refreshButtonEnabled = true;
    }

    public static boolean invokeMatchesFocus(Mobile mobile) {
        return isActiveMobile(mobile);
    }

    public static CoordinatorLayout getFrameSearch(MapFragment fragment) {
        return fragment.frameSearch;
    }

    public static void setCloseFrameSearch(MapFragment fragment, Boolean closeFrameSearch) {
        fragment.closeFrameSearch = closeFrameSearch;
    }

    public static boolean isFragmentPointClustered(MapFragment fragment) {
        return fragment.isPointClustered();
    }

    public static boolean invokeMatchesMarkerPoint(Marker marker, CustomerPoint point) {
        return isPointAtMarker(marker, point);
    }

    public static GoogleMap getGoogleMap(MapFragment fragment) {
        return fragment.googleMap;
    }

    public static void setCurrentGreenMarkerResourceIndex(MapFragment fragment, int currentGreenMarkerResourceIndex) {
        fragment.currentGreenMarkerResourceIndex = currentGreenMarkerResourceIndex;
    }

    /**
     * The arguments are passed to loadClusterNextChunk in the opposite order, with the Boolean
     * first and the list second.
     */
    public static void invokeLoadClusterNextChunk(MapFragment fragment, List list, Boolean b) {
        fragment.loadClusterNextChunk(b, list);
    }

    public static void invokeLoadNextPointChunkStep(MapFragment fragment, List list) {
        fragment.reloadPointChunk(list);
    }

    public static GradientDrawable getGradientDrawable(MapFragment fragment) {
        return fragment.gradientDrawable;
    }

    public static void resetCurrentIndex(MapFragment fragment) {
        fragment.currentIndex = 0;
    }

    public static void invokeLoadMapNextChunk(MapFragment fragment, List list) {
        fragment.loadMapNextChunk(list);
    }

    public static boolean invokeMatchesMobilePoint(Mobile mobile, CustomerPoint point) {
        return matchesMobilePosition(mobile, point);
    }

    public static BitmapDescriptor[] getIconArrayOfMobile(MapFragment fragment) {
        return fragment.iconArrayOfMobile;
    }

    public static void resetCurrentMapIndex(MapFragment fragment) {
        fragment.currentMapIndex = 0;
    }

    public static void invokeLoadNextPointChunk(MapFragment fragment, List list) {
        fragment.loadNextPointChunk(list);
    }

    public static void invokeLoadMapNextChunkStep(MapFragment fragment, List list) {
        fragment.reloadMapChunk(list);
    }

    public static BitmapDescriptor[] getIcons(MapFragment fragment) {
        return fragment.icons;
    }

    public static void setCurrentMarker(MapFragment fragment, Marker currentMarker) {
        fragment.currentMarker = currentMarker;
    }

    /**
     * Called from the Runnable posted in updateMarkers, which hides the loading indicator before
     * the mobile markers are updated.
     */
    public static void setLoadingProgress(MapFragment fragment, Boolean b) {
        fragment.loadingProgress(b);
    }

    /*
     * Shows a map of tracked mobiles, a focused point and the device location, and refreshes them on
     * request. created() hides the map view and starts the Maps SDK, whose callback hands off to
     * initializeFragment; onMapReady then stores the GoogleMap, applies traffic and map-type settings,
     * and resolves the device location through getCurrentLatLong before initMaps. TimerTask drives
     * each refresh: it runs a MapIconsTask and then either chains a FetchSingleMobileTask for a
     * focused mobile or point, or rebuilds the markers. State is shared through static Config fields,
     * and the pending-task fields keep one pipeline of each kind running at a time.
     * activateHamburgerButton decides whether the bottom buttons still fit above the open bottom
     * sheet.
     */

    /**
     * Starts one refresh cycle. It proceeds when the car animation is running, or when the button
     * is enabled and neither a point nor an address is focused. Otherwise it only resets the
     * button icon. For example, with the button enabled, no animation and Config.focusPoint set,
     * nothing is fetched.
     */
    public void TimerTask() {
        // Resources, context and the activity are all needed below, so a detached fragment exits
        // immediately.
        if (!this.isAdded()) {
            return;
        }

        if ((carAnimator != null && carAnimator.isRunning()) || (refreshButtonEnabled && !Config.focusPoint && !Config.focusAddress)) {
            // Cleared while the refresh is set up. Every exit path below sets it back to true.
            refreshButtonEnabled = false;

            // In the background only refresh() runs. No dialog, icon change or network task is
            // started.
            if (Config.appBackground) {
                refresh();
                refreshButtonEnabled = true;
                return;
            }
            /*app not in background*/
            //show loading if there is much mobile
            if (getMarkersSize() > 500 && !Config.focusMobile && !Config.focusPoint && !Config.focusAddress) {
                Config.progressDialogMessage(getActivity(), "...");
            }

            /*refresh button icon color change*/

            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));

            // Snapshot of where and which the active mobile was, so later code can compare it with
            // the refreshed data.
            if (Config.activeMobile != null) {
                // Falls back to the stored coordinates of the active mobile when no marker has
                // been drawn yet.
                markerOldPosition = (currentMarker != null) ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                markerOldId = Config.activeMobile.getMobile();
            }

            //start map async task
            if (mapIconsTask == null) {
                // A new icons task is created and run only when none is pending, so repeated timer
                // ticks never stack icon loads.
                mapIconsTask = new MapIconsTask(getContext(),
                        new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // The icons callback re-checks the background flag and the pending
                                // task. If the app went to the background or the task was cleared,
                                // it only re-enables the button.
                                if (!Config.appBackground && mapIconsTask != null
                                        ) {
                                    /*if mobile or point focused*/
                                    if (Config.focusMobile && Config.activeMobile != null || Config.activePoint != null) {

                                        // The focus test groups as (focusMobile and activeMobile
                                        // set) or activePoint set, so an active point alone also
                                        // takes this branch.
                                        callingcount++;

                                        // Only one single-mobile request may be pending. If one
                                        // already is, the icons task is cleared and the icon reset
                                        // without starting another.
                                        if (getFetchSingleMobileTask(MapFragment.this) == null) {
                                            fetchSingleMobileTask = new FetchSingleMobileTask(getContext(),
                                                    new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object outputSingleMobile) {
                                                            // Same staleness check as the icons callback,
                                                            // applied when the single-mobile result arrives.
                                                            if (!Config.appBackground && getFetchSingleMobileTask(MapFragment.this) != null) {
                                                                // The pending request is released first, so the next
                                                                // TimerTask can start a new one whatever happens
                                                                // below.
                                                                fetchSingleMobileTask = null;
                                                                refresh = true;

                                                                singleMobile = (SingleMobile) outputSingleMobile;

                                                                // An empty result ends the pass early: the icons
                                                                // task is cleared, the icon reset, the button
                                                                // re-enabled and the next refresh scheduled.
                                                                if (getSingleMobile(MapFragment.this) == null) {
                                                                    mapIconsTask = null;
                                                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                                                    refreshButtonEnabled = true;
                                                                    refresh();
                                                                    return;
                                                                }
                                                                /*set active mobile*/
                                                                Config.activeMobile = Config.findMobileByAlias(getSingleMobile(MapFragment.this).getAlias());

                                                                // With mobile clustering enabled, c() and d() are
                                                                // called on the cluster manager before markers are
                                                                // reloaded.
                                                                if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                                                                    ((ClusterManager) mobileClusterManager.get()).clearItems();
                                                                    ((ClusterManager) mobileClusterManager.get()).cluster();
                                                                }

                                                                if (Config.activeMobile != null) {
                                                                    // The refreshed coordinates of the active mobile
                                                                    // become the end position handed to the rest of the
                                                                    // fragment.
                                                                    endPosition = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                                                                }

                                                                FSLog.setLog("icons - mapiconstask");
                                                                // Icons load first, then refresh(), then bounds
                                                                // are recomputed with a null argument, and this
                                                                // order follows the updated active mobile.
                                                                loadIcons(MapFragment.this);

                                                                refresh();

                                                                callDefaultLatLngBoundsInclude(MapFragment.this, null);

                                                                /*update ripple and gradient drawable to new position*/
                                                                if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42)) {
                                                                    // For status 41 or 42 the ripple animator is started
                                                                    // if idle and the gradient is redrawn at the marker.
                                                                    // Any other status pauses the ripple and hides the
                                                                    // circle.
                                                                    if (getRippleAnimator(MapFragment.this) != null && !getRippleAnimator(MapFragment.this).isRunning()) {
                                                                        getRippleAnimator(MapFragment.this).start();
                                                                    }
                                                                    if (getGradientDrawable(MapFragment.this) != null && (Config.activeMobile != null && getCurrentMarker(MapFragment.this) != null)) {
                                                                        createDrawable(getCurrentMarker(MapFragment.this).getPosition());

                                                                        // The gradient is drawn over the whole bitmap from
                                                                        // getBitmap, and the circle is then moved to the
                                                                        // refreshed coordinates of the active mobile.
                                                                        Canvas canvas = new Canvas(getBitmap(MapFragment.this));
                                                                        getGradientDrawable(MapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                                                        getGradientDrawable(MapFragment.this).draw(canvas);
                                                                        getCircle(MapFragment.this).setVisible(true);
                                                                        getGradientDrawable(MapFragment.this).setVisible(true, true);
                                                                        getCircle(MapFragment.this).setPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

                                                                    }
                                                                } else {
                                                                    // Hiding happens only when a ripple animator exists.
                                                                    // Without one, the circle and gradient are left
                                                                    // untouched.
                                                                    if (getRippleAnimator(MapFragment.this) != null) {
                                                                        if (getRippleAnimator(MapFragment.this).isRunning()) {
                                                                            getRippleAnimator(MapFragment.this).pause();
                                                                        }
                                                                        getCircle(MapFragment.this).setVisible(false);
                                                                        if (getGradientDrawable(MapFragment.this) != null) {
                                                                            getGradientDrawable(MapFragment.this).setVisible(false, true);
                                                                        }
                                                                    }
                                                                }

                                                                if (Config.activeMobile != null) {
                                                                    // The camera recentres at zoom 18 only when no car
                                                                    // animation is running, so it does not fight a
                                                                    // moving-car animation.
                                                                    if (getCarAnimator(MapFragment.this) == null || !getCarAnimator(MapFragment.this).isRunning()) {
                                                                        setCameraPositionMobile(MapFragment.this, CameraPosition.fromLatLngZoom(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()), 18.0f));
                                                                    }

                                                                    // Every third focused pass also fetches today's trip
                                                                    // summary. Passes one and two only call
                                                                    // setSingleMobileData.
                                                                    if (callingcount == 3) {
                                                                        callingcount = 0;

                                                                        // The mobile id is a float, truncated to int before
                                                                        // being sent. For example, 1234.0f becomes "1234".
                                                                        getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), todaysDate(MapFragment.this),
                                                                                String.valueOf((int) Config.activeMobile.getMobile()),
                                                                                new AsyncResponse() {
                                                                                    @Override
                                                                                    public void processFinish(Object output) {
                                                                                        // A null summary keeps the previous one and skips
                                                                                        // the data refresh, but the button is re-enabled
                                                                                        // either way.
                                                                                        if (output != null) {
                                                                                            tripSummaryInfo = (TripSummaryInfo) output;
                                                                                            setSingleMobileData();
                                                                                        }
                                                                                        refreshButtonEnabled = true;
                                                                                    }
                                                                                }
                                                                        ));
                                                                    } else {
                                                                        setSingleMobileData();
                                                                    }
                                                                }

                                                                if (Config.activePoint != null) {
                                                                    // The point marker is rebuilt each pass from the
                                                                    // active point. d() is called on the previous point
                                                                    // marker before the new one from
                                                                    // getGoogleMap(...).a(...) is stored.
                                                                    LatLng p = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());

                                                                    MarkerOptions options = new MarkerOptions();
                                                                    options.position(p);
                                                                    // getPointIconBMD maps a type of 15 or more to slot
                                                                    // 0.
                                                                    options.icon(getPointIconBMD((int) Config.activePoint.getTyp()));
                                                                    options.title(Config.activePoint.getName());
                                                                    markerOptionsPoints = options;

                                                                    if (getPointMarker(MapFragment.this) != null) {
                                                                        getPointMarker(MapFragment.this).remove();
                                                                    }

                                                                    pointMarker = getGoogleMap(MapFragment.this).addMarker(markerOptionsPoints);
                                                                }
                                                                // Normal end of a focused pass: the icons task is
                                                                // released and the button re-enabled.
                                                                mapIconsTask = null;
                                                                refreshButtonEnabled = true;

                                                            } else {
                                                                // Stale single-mobile result: it is discarded, and
                                                                // the refresh state and icon are restored.
                                                                mapIconsTask = null;
                                                                refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                                                refreshButtonEnabled = true;
                                                            }
                                                        }
                                                    });
                                            // Runs only when the request was newly created just
                                            // above.
                                            getRunner().executeAsync(getFetchSingleMobileTask(MapFragment.this));
                                        } else {
                                            // The pending request sets nothing up again, so the
                                            // next refresh is scheduled here.
                                            mapIconsTask = null;
                                            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                            refresh();
                                        }
                                    } else {
                                        // In the background the button is re-enabled and the
                                        // method returns, skipping the icon reset below.
                                        if (Config.appBackground) {
                                            refreshButtonEnabled = true;
                                            return;
                                        }else {
                                            // Unfocused pass: the counter resets and the task is
                                            // released. Clustering is rebuilt only when the point
                                            // switch is on and there are no point markers,
                                            // otherwise markers are updated in place.
                                            callingcount = 0;
                                            mapIconsTask = null;
                                            if(Config.is_point_switch && (getPointMarkersList(MapFragment.this) == null || getPointMarkersList(MapFragment.this).isEmpty())){
                                                cluster();
                                            }else{
                                                updateMarkers();
                                                refresh();
                                            }

                                        }
                                    }

                                    // Reached by the focused branch and the unfocused foreground
                                    // branch once their work has been queued.
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    refreshButtonEnabled = true;
                                }
                                else {
                                    refreshButtonEnabled = true;
                                }
                            }
                        });
                // Runs the icons task created above, whose callback continues the pipeline.
                getRunner().executeAsync(mapIconsTask);
            }
            // Restored synchronously once the tasks are queued. The callbacks also restore it when
            // they finish.
            refreshButtonEnabled = true;
            googleMap.getUiSettings().setAllGesturesEnabled(true);
        } else {
            // Gate failed: only the icon is reset, and the flags are left as they were.
            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
        }
    }

    /**
     * Works out whether the bottom buttons fit. The free space is the map height minus the search
     * bar, the buttons and LinearL, less the height of the open sheet. For example, 1000 − (100 +
     * 150 + 200) = 550, and with a 540 px mobile sheet only 10 remains. That is under 20, so the
     * buttons and LinearL are hidden and the show-more layout appears.
     */
    public void activateHamburgerButton(BottomSheetBehavior bottomSheetBehavior) {
        // Without a behavior nothing changes, and the visibility set earlier is kept.
        if (bottomSheetBehavior == null) {
            return;
        }
        int mapViewHeight = mMapView.getHeight();

        int extra = mapViewHeight - (mapSearch.getHeight() + lytBottomButtons.getHeight() + LinearL.getHeight());
        int bottomSh = 0;

        if (mapBottomSheetOpen)
            bottomSh = bottomSheetMap.getHeight();
        else if (!mobileBottomSheetExpended) {
            // When the behavior's f is set, the sheet counts as MATCH_PARENT, which is −1, so the
            // free space grows by 1. Otherwise the behavior's e is used.
            if (bottomSheetBehavior.getPeekHeight() == BottomSheetBehavior.PEEK_HEIGHT_AUTO)
                bottomSh = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                bottomSh = bottomSheetBehavior.getPeekHeight();
        } else
            bottomSh = mobileBottomSheet.getHeight();

        // A 20 px margin is kept. Anything tighter switches to the show-more layout.
        if ((extra - bottomSh) < 20) {
            lytBottomButtons.setVisibility(View.GONE);
            LinearL.setVisibility(View.GONE);
            lytShowMore.setVisibility(View.VISIBLE);
        } else {
            lytBottomButtons.setVisibility(View.VISIBLE);
            LinearL.setVisibility(View.VISIBLE);
            lytShowMore.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the provider flags without registering for updates.
     */
    public void changeGPSEnabled() {
        if (locationManager != null) {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * The map view stays hidden until onMapReady. The Maps SDK is initialised with the LATEST
     * renderer, and the fragment is set up only once that callback confirms the SDK is ready.
     */
    @Override
    public void created(Bundle savedInstanceState) {
        mMapView = (MapView) view.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mMapView.setVisibility(View.GONE);

        MapsInitializer.initialize(getContext(), MapsInitializer.Renderer.LATEST, new OnMapsSdkInitializedCallback() {
            @Override
            public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
                FSLog.setLog("mapinitialized : " + renderer.name());
                initialize(MapFragment.this);
            }
        });
    }

    /**
     * Returns a location reading, preferring the network provider's last known location over GPS.
     * locationListener is cast to AppCompatActivity to get the system service, so callers pass an
     * activity, as onMapReady does. It returns null when detached or when permission is missing,
     * and the stored field when nothing else is found.
     */
    public Location getCurrentLatLong(Context context, LocationListener locationListener) {
        if (getActivity() == null) {
            return null;
        }
        try {
            locationManager = (LocationManager) ((AppCompatActivity) locationListener).getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Providers are checked a second time before the no-provider toast. When both are
            // still off, the stored location, possibly null, is returned.
            if (!isGPSEnabled && !isNetworkEnabled) {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                if (!isGPSEnabled && !isNetworkEnabled) {
                    Toast.makeText(context, getActivity().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                    return location;
                }
            }

            if (isNetworkEnabled) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    // Without location permission a request is raised and null returned. The
                    // user's answer arrives asynchronously, so the caller gets no location on this
                    // pass.
                    if (!MainActivity.Current.check_location_permission()) {

                        MainActivity.Current.askPermissions();
                        return null;
                    }
                    // Two further checks on the activity must both equal PERMISSION_GRANTED before
                    // updates are requested.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }
                }
                // Network updates are requested at most every 60 seconds or 10 metres and stay
                // registered. Only the GPS registration below is removed again.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitudeF = location.getLatitude();
                        longitudeF = location.getLongitude();
                        return location;
                    }
                }
            }

            if (isGPSEnabled) {
                // GPS is tried only when no location is stored. Because location is a field, a
                // reading kept from an earlier call also skips this branch.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        // The GPS listener is removed right after the last known reading is taken,
                        // so GPS contributes only its cached location here.
                        locationManager.removeUpdates(locationListener);
                        if (location != null) {
                            latitudeF = location.getLatitude();
                            longitudeF = location.getLongitude();
                            return location;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the stored location is returned below.
            FSLog.setLog(e.getMessage());
        }
        return location;
    }

    /**
     * Out-of-range types fall back to the first icon. For example, type 20 returns slot 0.
     */
    public BitmapDescriptor getPointIconBMD(int index) {
        return ((index < 15) ? pointIcons[index] : pointIcons[0]);
    }

    /**
     * Wires all bottom-sheet, switch and map button listeners once the views exist.
     */
    @Override
    public void handler() {
        setBottomSheetLayout();
        setFilterDrawable();

        /* All layouts */
        showFilterMobilesButton(true);
        setFilterMobilesButtonListener();

        /* Mobile Bottom sheet related functions */
        setBottomSheetMobile();

        setClusterSwitchListener();

        setTrafficSwitchListener();

        setMobileTagSwitchListener();

        setBottomSheetButtonClickListener();

        setCancelButtonListener();
        setTransitSelected();
        setMapButtonListeners();
        setMapMoreButtonListener();
        setShowMoreButtonClick();
        setOnFocusButtonClick();

        // The points switch listener is attached only after 500 ms. Ticks every 100 ms do nothing,
        // and only onFinish acts.
        new CountDownTimer(500, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                setPointsSwitchListener();
            }

        }.start();
    }

    /**
     * Hides the mobile sheet, swaps the focus button for the location button and drops the bottom
     * buttons' margins to zero.
     */
    public void hideBottomSheet() {
        mobileBottomSheet.setVisibility(View.GONE);
        locationButton.setVisibility(View.VISIBLE);
        focusButton.setVisibility(View.GONE);
        setMargins(lytBottomButtons, 0, 0, 0, 0);
    }

    /**
     * Stops the refresh timer and keyboard listener, calls d() on the map view's a, and drops both
     * pending-task fields, so the callbacks' staleness checks can see the tasks as cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (keyboardVisibilityUnregistar != null) {
            keyboardVisibilityUnregistar.unregister();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mapIconsTask = null;
        fetchSingleMobileTask = null;
    }

    /**
     * Nothing beyond the superclass. The map view is handled in onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Forwards low memory to the map view's lifecycle delegate, which may not exist yet.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    /**
     * Returning true consumes the click, so the cluster manager skips its default handling.
     */
    @Override
    public boolean onClusterClick(Cluster mobileCluster) {
        clusterclick(mobileCluster);
        return true;
    }

    /**
     * Returning false lets the default marker click handling run after clusteritemclick.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        clusteritemclick(clusterItem);
        return false;
    }

    /**
     * Stores the ready map and applies saved settings: traffic, UI settings, default camera, point
     * icons and map type. It then resolves the device location unless a mobile is focused, and
     * finishes with initMaps.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        if (getActivity() == null) {
            return;
        }

        Config.googleDefaultTRZoom(getContext(), map);
        mMapView.setVisibility(View.VISIBLE);

        // A list left from an earlier map is emptied, and f() is called on the new map before it
        // replaces the old reference.
        if (mobileMarkersList != null) {
            mobileMarkersList.clear();
            map.clear();
        }

        this.googleMap = map;

        map.setTrafficEnabled(Config.is_traffic_switch);

        UiSettings settings = this.googleMap.getUiSettings();
        settings.setZoomControlsEnabled(false);

        settings = this.googleMap.getUiSettings();
        settings.setMapToolbarEnabled(false);

        // The default camera is applied immediately. It is animated again with false once location
        // handling is done.
        animateCameraDefaultPosition(true);

        setPointIcons();

        // Clicking the stored choice programmatically runs the same listener as a user tap, so the
        // map type matches Config.satellite.
        if (Config.satellite) {
            satellite.callOnClick();
        } else {
            transit.callOnClick();
        }

        // Either fine or coarse location permission is enough to enable the location layer.
        Boolean fineAndCoarserPermission = ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ? true : false);

        // A focused mobile keeps the camera on that mobile, so location lookup and the second
        // camera move are skipped.
        if (!Config.focusMobile) {
            if (fineAndCoarserPermission) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                location = getCurrentLatLong(getContext(), MainActivity.Current);
                MainActivity.Current.location = location;
                // A reading counts as missing when the location is null and either coordinate is
                // zero. For example, latitude 0 with longitude 29 still shows the toast.
                if (location == null && (latitudeF == 0 || longitudeF == 0)) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without permission the map is initialised, permission is requested and the
                // method returns, so initMaps runs once here instead of at the end.
                if (!MainActivity.Current.check_location_permission()) {
                    initMaps();
                    MainActivity.Current.askPermissions();
                    return;
                }
            }
            animateCameraDefaultPosition(false);
        }
        // Runs last, after the map reference, settings and location are in place.
        initMaps();
    }

    /*
     * Drives a map screen that draws mobiles, customer points and addresses from shared Config state
     * and reacts to marker clicks, search text and lifecycle events. Config.focusPoint, focusMobile
     * and focusAddress decide what setFocus centres the camera on, and each branch clears the other
     * two flags so only one focus stays active. Marker clicks go either to the mobile cluster manager
     * or to markerclick, depending on the cluster switches and the current focus. The refresh and
     * address-search timers are kept in fields so that lifecycle callbacks and newer queries can
     * cancel them before they fire. setData runs its redraw steps on the UI thread.
     */

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // Point markers go to the cluster manager only when point clustering is on. A marker also
        // counts as a point if getPoint finds it, even when it is not in pointMarkersList. Any
        // other marker goes to the cluster manager only when mobile clustering is on, no mobile is
        // focused and no active address is focused. In every other case the click goes to
        // markerclick.
        if (isMobileClusterManagerEnabled()) {
            // This settings call runs with true on every click while the cluster manager is
            // enabled, before the routing.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            boolean isPoint = pointMarkersList.contains(marker) || getPoint(marker) != null;
            boolean isAddressFocused = Config.focusAddress && Config.activeAddress != null;
            if (Config.is_point_cluster_switch && isPoint) {
                return mobileClusterManager.get().getMarkerManager().onMarkerClick(marker);
            } else if (Config.is_mobile_cluster_switch && !Config.focusMobile && !isPoint && !isAddressFocused) {
                return mobileClusterManager.get().getMarkerManager().onMarkerClick(marker);
            } else {
                return markerclick(marker);
            }
        } else {
            return markerclick(marker);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is set to null after cancelling, so onStop and later null checks see that no
        // refresh is pending.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // a text set programmatically after a selection is not searched again
        if (!selected) {
            return onTextChange(text);
        }
        // Clearing the flag here means the next change is searched normally.
        selected = false;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // A submit always searches, even when selected is set, and it leaves selected unchanged.
        return onTextChange(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Config.is_point_switch) {
            refreshButtonEnabled = false;
        }
        MainActivity.Current.checkedItem("map");
        if (getActivity() != null) {
            // ADJUST_PAN makes the keyboard pan the window instead of resizing it, so the map view
            // keeps its size.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        resume = Boolean.TRUE;
        // init runs on every resume, not only the first time the screen is shown.
        init();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same cancellation as in onPause. It does nothing if onPause already cleared the
        // timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null) {
            mMapView.onStop();
        }
    }

    public void pointSwitch(Boolean b) {
        changePointSwitchInFocus = Boolean.FALSE;
        // Config.pointList is rebuilt from customerPointList only when it is null or empty; a
        // filled list is kept as it is.
        if (Config.pointList == null || Config.pointList.isEmpty()) {
            if (Config.pointList != null) {
                Config.pointList.clear();
            }
            Config.pointList = new ArrayList<>();
            // The forEach path needs API 24. The loop does the same thing on older devices.
            if (Build.VERSION.SDK_INT >= 24) {
                Config.customerPointList.forEach(point -> reCustomerPoint(point, b));
            } else {
                for (CustomerPoint point : Config.customerPointList) {
                    reCustomerPoint(point, b);
                }
            }
        }
        // When point clustering is on, the individual point markers are left untouched.
        if (!Config.is_point_cluster_switch) {
            if (b) {
                if (Build.VERSION.SDK_INT >= 24) {
                    pointMarkersList.forEach(marker -> marker.setVisible(true));
                } else {
                    for (Marker marker : pointMarkersList) {
                        marker.setVisible(true);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 24) {
                pointMarkersList.forEach(marker -> marker.setVisible(false));
            } else {
                for (Marker marker : pointMarkersList) {
                    marker.setVisible(false);
                }
            }
        }
        // System.gc only asks for a collection; the runtime may ignore it.
        System.gc();
        // A failure in pointswitchAfter is only logged through FSLog with its message and is not
        // rethrown, so the switch changes made above stay in place.
        try {
            pointswitchAfter();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
    }

    @Override
    public void reset() {
        // Simulates a tap, so reset runs whatever click listener refreshButton has; refreshButton
        // must already be set.
        refreshButton.performClick();
    }

    public void searchAddresses(String query) {
        // A null or empty query is ignored, and any pending search timer keeps running.
        if (query != null && !query.equals("")) {
            this.query = query;
            // Cancelling the earlier timer means only the latest query fires. For example, if "a"
            // and then "ab" are typed within a second, the timer for "a" is cancelled and only
            // "ab" is searched.
            if (addressSearchDownTimer != null) {
                addressSearchDownTimer.cancel();
            }
            addressSearchDownTimer = null;
            // the search runs once the text has stayed unchanged for a second
            addressSearchDownTimer = new AddressSearchTimer(this, 1000L, 1000L, query).start();
        }
    }

    public void setData() {
        // If the fragment is detached there is no activity to post to, so nothing is refreshed.
        if (getActivity() == null) {
            return;
        }
        // The steps run in this fixed order inside one UI-thread task, because map objects may
        // only be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
        });
    }

    public void setFocus() {
        // Point focus also needs activePoint. If focusPoint is set but activePoint is null,
        // control falls through to the mobile and address checks.
        if (Config.focusPoint && Config.activePoint != null) {
            if (pointMarker != null) {
                pointMarker.setVisible(true);
            }
            showFilterMobilesButton(false);
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) {
                locMarker.remove();
            }
            currentMarker = null;

            // The animators are paused rather than cancelled, so the mobile branch can later start
            // them again.
            if (rippleAnimator != null && rippleAnimator.isRunning()) {
                rippleAnimator.pause();
            }
            if (carAnimator != null && carAnimator.isRunning()) {
                carAnimator.pause();
            }
            showBottomSheetLayout(Boolean.FALSE);
            mapSearch.setQuery(Config.activePoint.getName(), false);

            if (Config.is_point_cluster_switch && Config.pointList.size() > 1 && Config.activePoint == null)
                return;
            LatLng latLng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            MarkerOptions pointOptions = new MarkerOptions();
            pointOptions.position(latLng);
            // The point's type is cast to int, which truncates any fraction, to choose the icon.
            pointOptions.icon(getPointIconBMD((int) Config.activePoint.getTyp()));
            pointOptions.title(Config.activePoint.getName());
            markerOptionsPoints = pointOptions;
            if (pointMarker != null) {
                pointMarker.remove();
            }
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            if (pointMarker != null) {
                pointMarker.showInfoWindow();
            }
            googleMap.setOnMarkerClickListener(this);

            // Both camera updates below aim at the same target at zoom 18.
            CameraPosition.Builder pointCamera = new CameraPosition.Builder();
            pointCamera.target(latLng);
            pointCamera.zoom(18F);
            cameraPositionPoint = pointCamera.build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(location);
            // The button is selected only when the w0 test on (latitudeF, longitudeF) passes and b
            // from g() is at least 12. For example, 11.9 leaves it unselected.
            locationButton.setSelected((googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && (googleMap.getCameraPosition().zoom >= 12)));
            query = Config.activePoint.getName();
        } else if (Config.focusMobile) {

            showFilterMobilesButton(false);

            Boolean find = false;
            // find becomes true only when some non-null entry has the same getMobile() as the
            // active mobile.
            if (Config.mobileList != null & Config.activeMobile != null) {
                if (Build.VERSION.SDK_INT < 24) {
                    for (Mobile mobile : Config.mobileList) {
                        if (mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()) {
                            find = true;
                            break;
                        }
                    }
                } else {
                    find = StreamUtil.unwrapOrNull(Config.mobileList.stream().filter(mobile -> mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()).findFirst()) != null;
                }
            }
            // If the focused mobile is no longer in the list, the close button is clicked and the
            // rest of this branch does not run.
            if (!find) {
                searchCloseBtn.callOnClick();
                return;
            }
            Config.focusPoint = false;
            Config.focusAddress = false;

            if (locMarker != null) {
                locMarker.remove();
            }
            if (pointMarker != null) {
                pointMarker.remove();
            }
            if (carAnimator != null && carAnimator.isRunning()) {
                carAnimator.pause();
            }

            // Statuses 41 and 42 set focusClickMap to true and any other status sets it false.
            // focusButton shows the flag, and the UI settings receive its negation.
            if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41F || Config.activeMobile.getMobileStatus() == 42F)) {
                Config.focusClickMap = true;
            } else {
                Config.focusClickMap = false;
            }
            focusButton.setSelected(Config.focusClickMap);
            if (isGoogleMapEnabled()) {
                googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickMap);
            }
            cancelButtonClick(!refresh);
            // The margin is set later on the UI thread. The dimension is converted to pixels and
            // truncated to an int.
            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    MapFragment fragment = MapFragment.this;
                    fragment.setMargins(fragment.lytBottomButtons, 0, 0, 2,
                            (int) getResources().getDimension(R.dimen.map_trip_peek));
                }
            });
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }
            if (currentMarker != null) {
                currentMarker.remove();
            }
            currentMarker = null;
            if (Config.activeMobile == null) {
                return;
            }
            final Marker[] marker = new Marker[1];
            LatLng latLng = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());

            // With the tag switch off, the icon is built from the mobile alone; with it on, the
            // alias is passed in too.
            if (!mobileTagSwitch.isChecked()) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(Config.activeMobile.getAlias());
                markerOptions.icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                marker[0] = googleMap.addMarker(markerOptions);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(Config.activeMobile.getAlias());
                markerOptions.icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile),
                        Config.activeMobile.getAlias()));
                marker[0] = googleMap.addMarker(markerOptions);
            }
            if (marker[0] != null) {
                marker[0].setAnchor(0.5f, 0.5f);
                currentMarker = marker[0];
            }

            LatLng currentMarkerLatLng = currentMarker.getPosition();

            CameraPosition.Builder mobileCamera = new CameraPosition.Builder();
            mobileCamera.target(currentMarkerLatLng);
            mobileCamera.zoom(18F);
            cameraPositionMobile = mobileCamera.build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && (googleMap.getCameraPosition().zoom >= 12));
            mapSearch.setQuery(Config.activeMobile.getAlias(), false);
            searchCloseBtn.setVisibility(View.VISIBLE);

            // The same statuses 41 and 42 that set focusClickMap decide whether the ripple and
            // circle are shown.
            boolean showCircle = Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41F || Config.activeMobile.getMobileStatus() == 42F);

            if (showCircle) {
                // The ripple is created the first time; after that the existing animator is
                // restarted.
                if (rippleAnimator == null) {
                    showRipples(currentMarker.getPosition());
                } else {
                    rippleAnimator.start();
                }
                createDrawable(currentMarker.getPosition());
                // The canvas wraps bitmap, so the gradient is drawn over the bitmap's full width
                // and height.
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);
                circle.setVisible(true);
                gradientDrawable.setVisible(true, true);
                circle.setPosition(currentMarker != null ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
            } else {
                // The gradient is hidden only if the ripple was running when this branch is
                // reached.
                if (rippleAnimator != null && rippleAnimator.isRunning()) {
                    rippleAnimator.pause();
                    gradientDrawable.setVisible(false, true);
                }
            }
            singleMobileTask();
            query = Config.activeMobile.getAlias();
        } else if (Config.focusAddress) {
            // An address focus with no active address switches the focus off and draws nothing.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null) {
                pointMarker.remove();
            }
            if (rippleAnimator != null && rippleAnimator.isRunning()) {
                rippleAnimator.pause();
            }
            if (carAnimator != null && carAnimator.isRunning()) {
                carAnimator.pause();
            }

            showFilterMobilesButton(false);
            showBottomSheetLayout(Boolean.FALSE);
            currentMarker = null;
            mapSearch.setQuery(Config.activeAddressStr, false);
            LatLng latLng = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            MarkerOptions addressOptions = new MarkerOptions();
            addressOptions.position(latLng);
            // The address icon is drawn at its intrinsic size, unlike the vector icons used for
            // mobiles.
            addressOptions.icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i));
            addressOptions.title(Config.activeAddressStr);
            markerOptionsAddress = addressOptions;
            if (locMarker != null) {
                locMarker.remove();
            }
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(location);
            locationButton.setSelected((googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && (googleMap.getCameraPosition().zoom >= 12)));

            // query keeps the text shown for the focused item, so it matches what the search box
            // was given.
            query = Config.activeAddressStr;
        } else {
            // With no focus flag set, only the bottom sheet is hidden; markers and the camera stay
            // as they are.
            showBottomSheetLayout(Boolean.FALSE);
        }
    }

    /*
     * Drives a map screen that focuses on one of three targets held in shared Config state (a point, a
     * mobile or an address) and fills a bottom sheet with the selected mobile's details. setFocusAfter
     * checks Config.focusPoint, focusMobile and focusAddress in that order and clears the other two
     * flags. It then places a fresh marker for the chosen target and moves the camera to zoom 18.
     * setSingleMobileData copies the cached singleMobile into the sheet's text views and picks a
     * status badge. When the mobile's telemetry flag is 1, it also builds two-column grids of canbus
     * and telemetry readings. Both methods need googleMap and the views set up before they run.
     */

      /**
       * Only the first set flag is honoured: with both focusPoint and focusMobile true, the point
       * branch runs and clears focusMobile. When no flag is set, only the bottom sheet is hidden
       * and existing markers stay.
       */
      public void setFocusAfter() {

        // Point focus hides the mobile sheet and the filter button, since a point has no mobile
        // details; Config.activePoint is read without a null check, so it must be set whenever
        // focusPoint is true.
        if (Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) {
                locMarker.remove();
            }
            currentMarker = null;
            showBottomSheetLayout(false);
            showFilterMobilesButton(false);
            LatLng firstLoc = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions();
            markerOptionsPoints.position(firstLoc);
            markerOptionsPoints.icon(getPointIconBMD((int) Config.activePoint.getTyp()));
            markerOptionsPoints.title(Config.activePoint.getName());
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(firstLoc)
                    .zoom(18)
                    .build();
            cameraPositionPoint = cameraPosition;
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (Config.focusMobile) {

            // cancelButtonClick receives the inverse of refresh before any marker work.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;
            if (locMarker != null) {
                locMarker.remove();
            }

            if (pointMarker != null) {
                pointMarker.remove();
            }

            // Without an active mobile there is nothing to focus, so the flag is reset to keep
            // later calls out of this branch.
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            // Posted to sheetFrameMobile so it runs after the pending layout pass, when
            // mobileBottomSheet has a measured height. The bottom buttons are offset by the full
            // sheet height in the STATE_EXPANDED case and by the map_trip_peek dimension
            // otherwise.
            sheetFrameMobile.post(new Runnable() {
                @Override
                public void run() {
                    if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                        setMargins(lytBottomButtons, 0, 0, 2, (mobileBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
                    }
                }
            });

            // The marker is rebuilt only when one already exists; on a first focus, with
            // currentMarker null, everything down to the end of this branch is skipped.
            if (currentMarker != null && Config.activeMobile != null) {
                if (carAnimator != null) {
                    carAnimator.pause();
                    carAnimator = null;
                }

                if (currentMarker != null) {
                    currentMarker.remove();
                }
                currentMarker = null;

                LatLng firstLoc = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                // With mobileTagSwitch off the icon is the plain vector; with it on, the alias is
                // passed along to the icon builder as well.
                if (!mobileTagSwitch.isChecked()) {
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(firstLoc).title(Config.activeMobile.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile))));
                } else {
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(firstLoc).title(Config.activeMobile.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile), Config.activeMobile.getAlias())));
                }

                if (currentMarker != null) {
                    currentMarker.setAnchor(0.5f, 0.5f);
                }
                // Statuses 41 and 42 get the ripple around the marker
                if (Config.activeMobile.getMobileStatus() == 41.0F || Config.activeMobile.getMobileStatus() == 42.0F) {
                    // Any earlier ripple is stopped and dropped before showRipples starts one at
                    // the new marker position.
                    if (rippleAnimator != null) {
                        rippleAnimator.pause();
                        rippleAnimator = null;
                    }
                    showRipples(currentMarker.getPosition());
                } else {
                    // With no ripple animator there is nothing to hide; this early return also
                    // skips the camera move and icon update further down.
                    if (rippleAnimator == null) {
                        return;
                    }
                    if (rippleAnimator.isRunning()) {
                        rippleAnimator.pause();
                    }
                    rippleAnimator = null;
                    circle.setVisible(false);
                    // The ripple's gradient is made invisible after its animator is dropped.
                    gradientDrawable.setVisible(false, true);
                }

                // The camera moves only when the focus came from a map click; zoom 18 matches the
                // point and address branches.
                if (Config.focusClickMap) {
                    cameraPositionMobile = new CameraPosition.Builder()
                            .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                            .zoom(18)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                }

                // When the marker's title no longer matches the active alias, getMarkerByTitle
                // supplies the marker to update instead.
                if (currentMarker != null && !Objects.equals(currentMarker.getTitle(), Config.activeMobile.getAlias())) {
                    currentMarker = getMarkerByTitle();
                }
                // Status 41 animates the car only on a repeat focus of the same mobile; a
                // different mobile just records its id in markerOldId.
                if (Config.activeMobile.getMobileStatus() == 41.0F) {
                    if (markerOldId == Config.activeMobile.getMobile()) {
                        animateCar();
                    } else {
                        markerOldId = Config.activeMobile.getMobile();
                    }
                } else {
                    // Any status other than 41 redraws the icon through the one-argument builder,
                    // which does not pass the alias even when mobileTagSwitch is on.
                    if (Config.activeMobile != null) {
                        currentMarker.setIcon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                    }
                }
            }
        } else if (Config.focusAddress) {

            // Address focus needs Config.activeAddress; a null address resets the flag and leaves
            // the map unchanged.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null) {
                pointMarker.remove();
            }
            // The search close button becomes visible. The address marker uses the addr_i drawable
            // at its intrinsic size, with Config.activeAddressStr as its title.
            searchCloseBtn.setVisibility(View.VISIBLE);
            currentMarker = null;

            LatLng firstLoc = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions();
            markerOptionsAddress.position(firstLoc);
            markerOptionsAddress.icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i));
            markerOptionsAddress.title(Config.activeAddressStr);
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(firstLoc)
                    .zoom(18)
                    .build();
            cameraPositionAddress = cameraPosition;
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            showBottomSheetLayout(false);
            showFilterMobilesButton(false);
        } else {
            // No focus flag set, so only the sheet is hidden.
            showBottomSheetLayout(false);
        }
    }

    /**
     * Returns early when the fragment is not added, because getContext and getResources below need
     * an attached fragment.
     */
    public void setSingleMobileData() {
        if (!isAdded()) {
            return;
        }
        // With no cached data, the sheet is hidden and singleMobileTask is started; nothing else
        // is filled on this call.
        if (singleMobile == null) {
            mobileBottomSheet.setVisibility(View.GONE);
            singleMobileTask();
            return;
        }
        mobile = singleMobile;
        alias.setText((mobile.getAliasAndDriverInfo()));
        // Falls back to a lookup by alias when no active mobile is set; if that also fails, only
        // the alias text has been updated.
        if (Config.activeMobile == null) {
            Config.activeMobile = Config.findMobileByAlias(mobile.getAlias());
        }
        if (Config.activeMobile == null) {
            return;
        }
        // Statuses 41 to 44 choose the green, yellow, red and gray badges in turn; any other value
        // leaves the previous drawable in place.
        if (Config.activeMobile.getMobileStatus() == 41.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_green), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 42.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_yellow), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 43.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_red), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 44.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_gray), null, null, null);
        }

        address.setText(mobile.getLbsLocation());
        // mobileBottomSheetBehavior is used here before the null check further down, so it must
        // already exist when this method runs.
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        // Speed, timestamp and total distance come straight from the mobile. Numbers are truncated
        // by an int cast, so 87.9 shows as 87, while trip distance below uses Math.round, so 12.5
        // shows as 13.
        speedMobile1.setText(String.valueOf((int) (mobile.getPosSpeed())));
        timeMobile1.setText(mobile.getPosTimestampStrtime());
        mobileKm.setText(String.valueOf((int) mobile.getTotalDistanceTravelled()));
        nearestPoint.setText(mobile.getLbsCustomerPoint());
        nearestPoint2.setText(mobile.getLbsPoint());
        loc.setText(mobile.getPosLatitude() + "," + mobile.getPosLongitude());
        group.setText(mobile.getGroupname());
        lastDriver.setText(mobile.getDriverInfo());
        description.setText(mobile.getAciklama());

        timeUnitMobile.setText(getResources().getString(R.string.timeUnit));
        // Without a trip summary, the four trip fields are blanked instead of keeping the previous
        // mobile's values.
        if (tripSummaryInfo != null) {
            mesafe.setText(String.valueOf(Math.round(tripSummaryInfo.getDistance())));
            maxSpeed.setText(String.valueOf((int) (tripSummaryInfo.getSpeedMax())));
            rolanti.setText(String.valueOf((int) tripSummaryInfo.getRolantiTotal()));
            timeMobile.setText(String.valueOf((int) tripSummaryInfo.getDuration()));
        } else {
            mesafe.setText("");
            maxSpeed.setText("");
            rolanti.setText("");
            timeMobile.setText("");
        }
        // The scrollbar and fading edge start off and are turned on only when a canbus or
        // telemetry section can show.
        scvBottomSheetMobile.setVerticalScrollBarEnabled(false);
        scvBottomSheetMobile.setVerticalFadingEdgeEnabled(false);

        if (mobile.getTelemetryFlag() == 1) {
            Canbus canbus = mobile.getCanbus();
            Telemetry telemetry = mobile.getTelemetry();

            // Each section shows only for a non-null, non-empty list; a canbus whose list is empty
            // hides lytCanbus.
            boolean canbusVisible = (canbus != null && canbus.getCanList() != null && !canbus.getCanList().isEmpty());
            boolean telemetryVisible = (telemetry != null && telemetry.getTlmlist() != null && !telemetry.getTlmlist().isEmpty());
            lytCanbus.setVisibility(canbusVisible ? View.VISIBLE : View.GONE);
            lytTelemetry.setVisibility(telemetryVisible ? View.VISIBLE : View.GONE);
            scvBottomSheetMobile.setVerticalScrollBarEnabled(canbusVisible || telemetryVisible);
            scvBottomSheetMobile.setVerticalFadingEdgeEnabled(true);

            if (canbusVisible) {
                // A timestamp is parsed and reformatted through Config. A parse exception is
                // logged and leaves the raw string, and a null parse result also keeps the raw
                // string.
                String date = Config.isNotNull(canbus.getPosTimestamp()) ? canbus.getPosTimestamp() : "";
                if (Config.isNotNull(date)) {
                    try {
                        Date parse = Config.stringToDate(date);
                        if (parse != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(parse);
                            date = Config.dateToString(calendar.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                }
                txtCanbusDate.setText(Config.isNotNull(date) ? date : "");

                // A new adapter and two-column layout are built on every call. When a decoration
                // already exists, rvCanbus.Y() runs before the new GridSpacingItemDecoration is
                // added. The list reaches the adapter last, after layout and decoration are set.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                canbusAdapter = new CanbusAdapter(getContext());
                rvCanbus.setLayoutManager(manager);
                rvCanbus.setAdapter(canbusAdapter);
                rvCanbus.setHasFixedSize(false);
                rvCanbus.setNestedScrollingEnabled(false);
                if (rvCanbus.getItemDecorationCount() > 0) {
                    rvCanbus.removeItemDecorationAt(0);
                }
                rvCanbus.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                canbusAdapter.UpdateData(canbus.getCanList());
            }

            // Mirrors the canbus block for telemetry, with its own date label, adapter and grid.
            if (telemetryVisible) {
                String date = Config.isNotNull(telemetry.getPosTimestamp()) ? telemetry.getPosTimestamp() : "";
                if (Config.isNotNull(date)) {
                    try {
                        Date parse = Config.stringToDate(date);
                        if (parse != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(parse);
                            date = Config.dateToString(calendar.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                }
                txtTelemetryDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                telemetryAdapter = new TelemetryAdapter(getContext());
                rvTelemetry.setLayoutManager(manager);
                rvTelemetry.setAdapter(telemetryAdapter);
                rvTelemetry.setHasFixedSize(false);
                rvTelemetry.setNestedScrollingEnabled(false);
                if (rvTelemetry.getItemDecorationCount() > 0) {
                    rvTelemetry.removeItemDecorationAt(0);
                }
                rvTelemetry.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                telemetryAdapter.UpdateData(telemetry.getTlmlist());
            }
        } else {
            // A telemetry flag other than 1 hides both sections whatever the lists hold.
            lytCanbus.setVisibility(View.GONE);
            lytTelemetry.setVisibility(View.GONE);
        }

        // setBottomSheetMobile is called only when no behavior exists yet.
        if (mobileBottomSheetBehavior == null) {
            setBottomSheetMobile();
        }
        // The sheet is opened only while the map frame is visible.
        if (frameMap.getVisibility() == View.VISIBLE) {
            showBottomSheet();
        }
        // Config.fromMobiles is a one-shot flag and is consumed here.
        if (Config.fromMobiles) {
            Config.fromMobiles = false;
        }
        // This fragment is passed to googleMap last, after every view has been filled.
        googleMap.setOnMarkerClickListener(this);
    }

    /*
     * Backs the map screen: it binds every view of the layout, lets the back key undo the visible UI
     * one layer at a time, and decides when the mobile detail sheet is shown or hidden. showFrameMap
     * and showFrameSearch switch between the map panel and the search panel, and both go through
     * showBottomSheetLayout for the sheet decision. singleMobileTask fetches one mobile, looks it up
     * by alias with Config.findMobileByAlias, redraws the current marker's icon, and then chains a
     * trip-summary fetch whose result fills the sheet. Most shared state is static: Config focus
     * flags, active items and lists, plus the static instance field. The outcome of these methods
     * therefore depends on whatever other code last wrote there.
     */

    @Override
    public void setViewRef(View v) {
        // Registers this fragment as the active one and as the static instance before any listener
        // below can fire.
        MainActivity.Current.activeFragment = this;
        instance = this;
        filterMobilesBtn = (ImageButton) v.findViewById(R.id.filterMobiles);
        searchCloseBtn = (AppCompatImageButton) v.findViewById(R.id.searchCloseBtn);
        mapSearch = (SearchView) v.findViewById(R.id.mapSearch);
        frameMap = (FrameLayout) v.findViewById(R.id.frameLayoutMap);
        frameSearch = (CoordinatorLayout) v.findViewById(R.id.frameLayoutSearch);

        recyclerViewAddresses = v.findViewById(R.id.recyclerAddresses);
        recyclerViewMobiles = v.findViewById(R.id.recyclerMobiles);
        recyclerViewPoints = v.findViewById(R.id.recyclerPoints);

        recyclerViewLastMobiles = v.findViewById(R.id.recyclerLastMobiles);
        recyclerViewLastAddresses = v.findViewById(R.id.recyclerLastAddresses);
        recyclerViewLastPoints = v.findViewById(R.id.recyclerLastPoints);

        lytLastPoints = v.findViewById(R.id.lytLastPoints);
        frmPointSwitch = v.findViewById(R.id.frmPointSwitch);
        pointsFrame = v.findViewById(R.id.pointsFrame);
        mobilesFrame = v.findViewById(R.id.mobilesFrame);
        addressesFrame = v.findViewById(R.id.addressesFrame);
        relateds = (NestedScrollView) v.findViewById(R.id.relatedScrollView);
        lasts = (NestedScrollView) v.findViewById(R.id.lastScrollView);

        bottomSheetMap = v.findViewById(R.id.bottomSheetMap);
        // Must be created here from bottomSheetMap because the back handler registered at the end
        // of this method reads it on the very first press.
        mapSheetBehavior = BottomSheetBehavior.from(bottomSheetMap);
        satellite = (FrameLayout) v.findViewById(R.id.satellite);
        transit = (FrameLayout) v.findViewById(R.id.transit);
        satelliteText = v.findViewById(R.id.satelliteText);
        transitText = v.findViewById(R.id.transitText);
        mMapView = (MapView) v.findViewById(R.id.mapView);

        lytmobileclusterSwitch = (FrameLayout) v.findViewById(R.id.lyt_cluster_switch);
        mobileClusterSwitch = (Switch) v.findViewById(R.id.clusterSwitch);
        lytpointclusterSwitch = (FrameLayout) v.findViewById(R.id.frmPointClusterSwitch);
        pointClusterSwitch = (Switch) v.findViewById(R.id.pointClusterSwitch);

        trafficSwitch = (Switch) v.findViewById(R.id.trafficSwitch);
        mobileTagSwitch = (Switch) v.findViewById(R.id.mobileTagSwitch);
        pointsSwitch = (Switch) v.findViewById(R.id.pointsSwitch);

        bottomSheetButton = (ImageButton) v.findViewById(R.id.bottomSheetButton);
        refreshButton = (ImageButton) v.findViewById(R.id.refreshButton);
        locationButton = (ImageButton) v.findViewById(R.id.locationButton);
        zoomInButton = (FrameLayout) v.findViewById(R.id.zoomInButton);
        zoomOutButton = (FrameLayout) v.findViewById(R.id.zoomOutButton);
        coordinatorLayout = v.findViewById(R.id.coordinatorL);
        cancelButton = (ImageButton) v.findViewById(R.id.cancelButtonMap);
        filter = (ImageButton) v.findViewById(R.id.filterMap);
        alias = v.findViewById(R.id.aliasMobile);

        timeMobile = v.findViewById(R.id.timeMobile);
        mesafe = v.findViewById(R.id.distanceMobile);
        maxSpeed = v.findViewById(R.id.maxSpeedMobile);
        rolanti = v.findViewById(R.id.rolantiMobile);
        timeMobile1 = v.findViewById(R.id.timeMobile1);
        speedMobile1 = v.findViewById(R.id.speedMobile1);
        address = v.findViewById(R.id.addressMobile);
        timeUnitMobile = v.findViewById(R.id.timeUnitMobile);
        mobileKm = v.findViewById(R.id.mobileKm);

        nearestPoint = v.findViewById(R.id.nearestPoint);
        nearestPoint2 = v.findViewById(R.id.nearestPoint2);
        loc = v.findViewById(R.id.loc);
        group = v.findViewById(R.id.group);
        lastDriver = v.findViewById(R.id.last_driver);
        description = v.findViewById(R.id.description);

        //sheet items
        sheetFrameMobile = (FrameLayout) v.findViewById(R.id.sheetFrameMobile);
        mobileBottomSheet = (AppBarLayout) v.findViewById(R.id.bottom_sheet_mobile);

        focusButton = (ImageButton) v.findViewById(R.id.focusButton);
        frameLayoutSearchView = (FrameLayout) v.findViewById(R.id.frameLayoutSearchView);
        layoutS = (LinearLayout) v.findViewById(R.id.loayoutS);
        lytBottomButtons = (LinearLayout) v.findViewById(R.id.lytBottomButtons);

        focusMsg = (CardView) v.findViewById(R.id.focusMessage);
        focusText = (TextView) v.findViewById(R.id.focusText);
        LinearL = (RelativeLayout) v.findViewById(R.id.linearL);

        lytShowMore = (LinearLayout) v.findViewById(R.id.lyt_show_more);
        btnShowMore = (ImageButton) v.findViewById(R.id.btn_show_more);
        scvBottomSheetMobile = (NestedScrollView) v.findViewById(R.id.scv_bottom_sheet_mobile);

        lytCanbus = v.findViewById(R.id.lyt_canbus);
        txtCanbusDate = v.findViewById(R.id.txt_canbus_date);
        rvCanbus = v.findViewById(R.id.rv_canbus);

        lytTelemetry = v.findViewById(R.id.lyt_telemetry);
        txtTelemetryDate = v.findViewById(R.id.txt_telemetry_date);
        rvTelemetry = v.findViewById(R.id.rv_telemetry);

        // Refresh starts disabled until a single-mobile response re-enables it.
        refreshButtonEnabled = false;

        // listeners
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Runs on every press before the branch chain, whenever the map is enabled.
                if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
                    MapFragment.getGoogleMap(MapFragment.this).getUiSettings().setAllGesturesEnabled(true);
                }
                // The search panel is closed by simulating a tap on its close button, so the same
                // teardown runs as for a real tap.
                if (MapFragment.getFrameSearch(MapFragment.this).getVisibility() == View.VISIBLE)
                    MapFragment.getSearchCloseBtn(MapFragment.this).callOnClick();
                else if (mapSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
                    MapFragment.cancelButton(MapFragment.this);
                else {
                    // A selected location button is toggled by a simulated click. Focus state is
                    // left for a later press.
                    if (locationButton.isSelected()) {
                        locationButton.callOnClick();
                    } else if (Config.focusMobile || Config.focusPoint || Config.focusAddress) {
                        // Running animators are paused here, and their references are dropped a
                        // few lines below.
                        if (MapFragment.getRippleAnimator(MapFragment.this) != null && MapFragment.getRippleAnimator(MapFragment.this).isRunning()) {
                            MapFragment.getRippleAnimator(MapFragment.this).pause();
                        }
                        if (MapFragment.getCarAnimator(MapFragment.this) != null && MapFragment.getCarAnimator(MapFragment.this).isRunning()) {
                            MapFragment.getCarAnimator(MapFragment.this).pause();
                        }
                        if (MapFragment.getCurrentMarker(MapFragment.this) != null) {
                            // The marker call is made only when mobile or point clustering is
                            // switched on.
                            if (Config.is_mobile_cluster_switch || Config.is_point_cluster_switch) {
                                MapFragment.getCurrentMarker(MapFragment.this).setVisible(false);
                            }
                        }
                        // Animation, circle and marker references are dropped before the Config
                        // active items are cleared, so nothing still points at the focused item.
                        rippleAnimator = null;
                        MapFragment.setCarAnimator(MapFragment.this, null);
                        MapFragment.clearCircle(MapFragment.this);
                        MapFragment.setCurrentMarker(MapFragment.this, null);
                        Config.activeMobile = null;
                        Config.activePoint = null;
                        Config.activeAddress = null;

                        // All three focus flags are cleared together. The next press then falls
                        // through to the exit dialog, unless location mode is on.
                        Config.focusMobile = false;
                        Config.focusPoint = false;
                        Config.focusAddress = false;
                        mapSearch.setQuery("", false);
                        // With every focus flag now false, each branch of
                        // showBottomSheetLayout(false) ends in hideBottomSheet, so the sheet is
                        // always hidden here.
                        MapFragment.this.showBottomSheetLayout(false);
                        showFilterMobilesButton(true);
                        MapFragment.moveCameraToDefault(MapFragment.this);
                        // Marks the close, re-enables refresh and re-clusters, after the camera
                        // has been sent back to its default view.
                        Config.clickClose = true;
                        refresh = true;
                        cluster();
                    } else {
                        // Reached only when there is no search panel, open map sheet, location
                        // mode or focus left to undo.
                        ExitDialog e = new ExitDialog(MainActivity.Current, R.style.AlertOnBaseBottomSheetDialog);
                        e.init();
                        e.show();
                    }
                }
            }
        };

        // Registered with this fragment as lifecycle owner. The dispatcher only uses it while the
        // fragment is started and removes it when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * For a focused point or address the sheet is set GONE, but the button swap below happens in
     * every case: the location button is hidden and the focus button shown.
     */
    public void showBottomSheet() {
        mobileBottomSheet.setVisibility(Config.focusPoint || Config.focusAddress ? View.GONE : View.VISIBLE);

        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        locationButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);

        if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
            // When d0 equals STATE_EXPANDED, the offset is the sheet's measured height, which is 0
            // before first layout. Otherwise it is the map_trip_peek dimension. The margin is
            // applied only while the sheet is visible.
            setMargins(lytBottomButtons, 0, 0, 2, mobileBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
        }
    }

    /**
     * Decides the mobile sheet from val and the current UI state, and hides before it shows.
     * Example: val true with mapBottomSheetOpen true, no dialog and d0 not STATE_EXPANDED first
     * calls hideBottomSheet, then calls showBottomSheet.
     */
    public void showBottomSheetLayout(Boolean val) {
        // A focused point or address always hides first. With val true, showBottomSheet may still
        // run afterwards, but it keeps the sheet GONE and only swaps the buttons.
        if (Config.focusPoint || Config.focusAddress) {
            hideBottomSheet();
        }
        if (val) {
            if (mapBottomSheetOpen) {
                hideBottomSheet();
            } else if (mobileOptionsDialog != null && mobileOptionsDialog.isShowing()) {
                hideBottomSheet();
            }
            // The show step is skipped while d0 equals STATE_EXPANDED or the options dialog is
            // showing, even after a hide in the lines above.
            if (mapSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED && (mobileOptionsDialog == null || !mobileOptionsDialog.isShowing())) {
                showBottomSheet();
            }
        } else {
            // With val false the sheet is hidden in every case except one: focusMobile is true, no
            // sheet or dialog is open, and the search panel is not visible. Then the sheet is left
            // as it is.
            if (mapBottomSheetOpen) {
                hideBottomSheet();
            } else if (mobileOptionsDialog != null && mobileOptionsDialog.isShowing()) {
                hideBottomSheet();
            } else {
                if (!Config.focusMobile) {
                    hideBottomSheet();
                } else {
                    if (frameSearch.getVisibility() == View.VISIBLE) {
                        hideBottomSheet();
                    }
                }
            }
        }
    }

    public void
    showFrameMap(boolean val) {
        if (val) {
            frameMap.setVisibility(View.VISIBLE);
            setMargins(frameLayoutSearchView, 5, 5, 5, 0);
            if (Config.focusMobile) {
                showBottomSheetLayout(true);
            } else {
                showBottomSheetLayout(false);
            }
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(R.drawable.search));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border6));
        } else {
            frameMap.setVisibility(View.GONE);
        }
    }

    /**
     * showBottomSheetLayout(false) runs twice on purpose. Example with focusMobile true and
     * nothing open: the first call sees the search panel still hidden and leaves the sheet alone.
     * The second runs after the panel is made VISIBLE and hides it.
     */
    public void showFrameSearch(boolean val) {
        if (val) {
            setMargins(frameLayoutSearchView, 8, 5, 0, 0);
            showBottomSheetLayout(false);
            // The map options sheet is hidden before the search panel appears, so the back handler
            // then meets the search branch first.
            mapSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            frameSearch.setVisibility(View.VISIBLE);
            if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                showBottomSheetLayout(false);
            }
            // A query of "  " counts as blank after trim and empties the box.
            if (query != null && !query.trim().equals("")) {
                mapSearch.setQuery(query, false);
            } else {
                mapSearch.setQuery("", false);
            }
            frameLayoutSearchView.setBackground(getContext().getResources().getDrawable(android.R.color.transparent));
            mapSearch.setBackground(getContext().getResources().getDrawable(R.drawable.border));
        } else {
            frameSearch.setVisibility(View.GONE);
        }
    }

    public void showValeView() {
        // Replaces the current fragment with a new ValeFragment under the given title and tag
        // strings.
        MainActivity.Current.changeOtherFragment(ValeFragment.newInstance(), "Vale", "ValeFragment", null);
    }

    /**
     * At most one fetch runs at a time. A call made while fetchSingleMobileTask is set does
     * nothing at all.
     */
    public void singleMobileTask() {
        if (fetchSingleMobileTask != null) return;

        // The sheet stays hidden until an active mobile is resolved from the response.
        mobileBottomSheet.setVisibility(View.GONE);

        fetchSingleMobileTask = new FetchSingleMobileTask(getContext(), new AsyncResponse() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void processFinish(Object output) {

                // Loading and refresh state are reset before the stale check, so even a dropped
                // response re-enables refresh.
                MapFragment.setLoadingProgress(MapFragment.this, Boolean.FALSE);
                refreshButtonEnabled = true;
                // A null field here means this response is no longer wanted, so it is ignored.
                if (MapFragment.getFetchSingleMobileTask(MapFragment.this) == null)
                    return;
                // Cleared before the result is used. That lets the retry calls below pass the
                // guard at the top of singleMobileTask.
                fetchSingleMobileTask = null;

                // A null result leaves the next fetch to the scheduled refresh.
                if (output == null) {
                    refresh();
                    return;
                }

                singleMobile = (SingleMobile) output;
                if (MapFragment.getSingleMobile(MapFragment.this) == null) {
                    singleMobileTask();
                    return;
                }

                // When the cluster manager is enabled, it is given both the mobile list and the
                // point list before the marker work below.
                if (MapFragment.isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                    ((ClusterManager) mobileClusterManager.get()).removeItems(Config.mobileList);
                    ((ClusterManager) mobileClusterManager.get()).removeItems(Config.pointList);
                    ((ClusterManager) mobileClusterManager.get()).clearItems();
                    ((ClusterManager) mobileClusterManager.get()).cluster();
                }

                // activeMobile is replaced by the lookup result. When no mobile has that alias, it
                // becomes null, nothing below runs, and the sheet stays GONE.
                Mobile new_mobile = Config.findMobileByAlias(MapFragment.getSingleMobile(MapFragment.this).getAlias());
                Config.activeMobile = new_mobile;
                // The trip total from the fetched SingleMobile is copied onto the list entry, so
                // the shared Config object carries the fresh distance.
                if (Config.activeMobile != null) {
                    Config.activeMobile.setTotalDistanceTravelled(MapFragment.getSingleMobile(MapFragment.this).getTotalDistanceTravelled());

                    if (Config.activeMobile != null) {

                        // The icon is picked from four cases. The tag switch chooses the variants
                        // that also draw the alias. The moving variant is used only when c()
                        // equals the active alias, the status equals 41.0f and the green resource
                        // index is above -1.
                        if (MapFragment.getCurrentMarker(MapFragment.this) != null) {
                            if (mobileTagSwitch.isChecked()) {
                                if ((MapFragment.getCurrentMarker(MapFragment.this) != null && Objects.equals(MapFragment.getCurrentMarker(MapFragment.this).getTitle(), Config.activeMobile.getAlias())) && (Config.activeMobile != null && Config.activeMobile.getMobileStatus() == 41.0f) && MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this) > -1) {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .setIcon(bitmapDescriptorFromVector(MapFragment.callGetIconDrawable(MapFragment.this, Config.activeMobile, MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this)), Config.activeMobile.getAlias()));
                                } else {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .setIcon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile), Config.activeMobile.getAlias()));

                                }

                            } else {
                                if (Objects.equals(MapFragment.getCurrentMarker(MapFragment.this).getTitle(), Config.activeMobile.getAlias()) && Config.activeMobile.getMobileStatus() == 41.0f && MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this) > -1) {

                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .setIcon(bitmapDescriptorFromVector(Icon.getMovingIcon(Config.activeMobile, MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this))));

                                } else {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .setIcon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                                }
                            }

                            MapFragment.getCurrentMarker(MapFragment.this).setAnchor(0.5f, 0.5f);
                        }

                        // Set from the resolved mobile's coordinates even when there is no current
                        // marker to update.
                        endPosition = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());

                        // Shown before the trip summary arrives. If that fetch returns null, the
                        // sheet stays visible but setSingleMobileData is never called.
                        mobileBottomSheet.setVisibility(View.VISIBLE);

                        // The trip summary is requested for today's date and the mobile's numeric
                        // id turned into a string.
                        getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), MapFragment.todaysDate(MapFragment.this), String.valueOf(Config.activeMobile.getMobile()), new AsyncResponse() {

                            @Override
                            public void processFinish(Object output) {
                                TripSummaryInfo _tripSummaryInfo = (TripSummaryInfo) output;
                                if (_tripSummaryInfo != null) {
                                    tripSummaryInfo = _tripSummaryInfo;
                                    setSingleMobileData();
                                }
                            }
                        }));
                    }
                }
            }
        });

        // Starts the fetch only after the field is assigned, so the in-flight guard is in place
        // before any callback can run.
        getRunner().executeAsync(fetchSingleMobileTask);
    }

    public void requestLocationPermission(Boolean hide) {

    }

    /**
     * Returns the LatLng at a given fraction of the way from a to b, for stepping a position along
     * a path.
     */
    public interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {

                // Latitude is interpolated linearly. Longitude takes the shorter way around.
                // Example: a.lng 170 and b.lng -170 give a delta of -340. Because its absolute
                // value exceeds 180, the delta becomes -340 + 360 = 20. At fraction 0.5 the
                // longitude is 180. At fraction 0.75 it is 185, which the LatLng constructor wraps
                // to -175.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // take the shorter way across the 180th meridian
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
