/*
 * Shows vehicles (Mobile items) and customer points on a GoogleMap, either as plain markers or
 * through one shared clustering manager. Large lists are loaded in chunks, one chunk every 500 ms,
 * with a progress dialog while the work runs. Selection, focus and the loaded lists live in static
 * Config fields that other screens also read. A ripple overlay is animated around the active
 * vehicle. Customer points can be filtered by name into a search list. Static accessor methods
 * expose private fields and methods to callers outside the class.
 */
package com.sysabex.fragment.map;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.MobileRenderer;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The fragment is itself the listener for marker clicks, API connection, map readiness, search
 * queries, and cluster and cluster-item clicks, so one instance handles all of these callbacks.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {

    /**
     * init calls c() on this view before showing the map frame, and initialized registers
     * onMapReady through a().
     */
    private MapView mMapView;
    /**
     * Stays null until the map is ready; isGoogleMapEnabled reports exactly this null check.
     */
    private GoogleMap googleMap;
    private SingleMobile singleMobile;
    private SingleMobile mobile;
    /**
     * Passed to markerclick after the last plain-marker chunk is placed, but only while
     * Config.focusMobile is set.
     */
    private Marker currentMarker;
    /**
     * Index of the next chunk loadClusterNextChunk adds; once it reaches chunks.size(), that load
     * is finished.
     */
    private int currentIndex = 0;
    /**
     * latitudeF and longitudeF together form the position tested on every camera move to set
     * locationButton's selected state.
     */
    private double longitudeF;
    private double latitudeF;
    /**
     * Fixed array of nine descriptors.
     */
    private BitmapDescriptor[] icons = new BitmapDescriptor[9];
    /**
     * Every use goes through get(), so callers must check both the reference and its referent; a
     * collected manager reads as absent. Points and vehicles are both added to this one manager.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    /**
     * When this is null or empty, icons() redraws the customer points even while a point is
     * focused.
     */
    private List<Marker> pointMarkersList;
    /**
     * Ground overlay that animateRipples resizes each frame; initMaps sets it to null, which makes
     * animateRipples return early until it is set again.
     */
    private GroundOverlay circle;
    /**
     * Drawn over the whole bitmap on every ripple frame after setRippleColor runs.
     */
    private GradientDrawable gradientDrawable;
    /**
     * initMaps pauses this animator and rippleAnimator if they are running, then drops both
     * references.
     */
    private ValueAnimator carAnimator;
    private ValueAnimator rippleAnimator;
    private double animatedLng;
    private double animatedLat;
    private ImageButton btnShowMore;
    private Bitmap bitmap;
    private LatLng startPosition;
    /**
     * init posts invokeRefresh only while this is null, so an existing timer blocks a second
     * refresh.
     */
    private CountDownTimer refreshTimer;
    /**
     * Clicked from code so that its own listener closes the search frame.
     */
    private AppCompatImageButton searchCloseBtn;
    /**
     * Selected only when latitudeF/longitudeF passes the visible-area test and g().b is at least
     * 12.
     */
    public ImageButton locationButton;
    /**
     * frameMap and frameSearch are swapped; when frameSearch is VISIBLE, init and initMaps close
     * the search first.
     */
    private FrameLayout frameMap;
    private CoordinatorLayout frameSearch;
    private SearchView mapSearch;
    /**
     * True while loadingProgress has a dialog open; the next call then dismisses it before
     * anything else.
     */
    public boolean inProgress;
    private Boolean changePointSwitchInFocus;
    /**
     * Read as a primitive in icons() and init(), so it must be set to a non-null value before
     * either runs.
     */
    private Boolean resume;
    private MobileRenderer renderer;
    /**
     * Works like currentIndex, but for plain markers in loadMapNextChunk.
     */
    private int currentMapIndex = 0;
    private CardView focusMsg;

    /**
     * Each flag becomes true when its chunked cluster load completes; loadNextPointChunk resets
     * both from the Config switches.
     */
    private boolean pointclusterableEnabled;
    private boolean mobileclusterableEnabled;
    /**
     * The pre-API-24 point filter reads query, while matchesPointQuery reads pointQuery.
     */
    private String query;
    private String pointQuery;
    private int currentPointIndex;
    private RecyclerView recyclerViewPoints;
    private PointSearchAdapter pointSearchAdapter;
    /**
     * Collects matches across all point chunks and must be non-null before loading starts. The
     * finished list goes to a new adapter once, at the end.
     */
    List<CustomerPoint> pointFilterDataset;
    /**
     * Cleared during a state-1 gesture and set again after loads complete or 500 ms after the
     * gesture.
     */
    private boolean refreshButtonEnabled;

    // Resolves the customer point at the marker's position and caches it as the active point.
    private CustomerPoint getPoint(Marker marker) {
        // A null marker returns null and leaves the cached point untouched.
        if (marker == null) return null;
        // Fast path: the cached point is reused only when both coordinates equal the marker's a()
        // fields exactly as doubles. A difference in the last digit falls through to the full
        // search.
        if (Config.activePoint != null &&
            Config.activePoint.getLatitude() == marker.a().a &&
            Config.activePoint.getLongitude() == marker.a().b) {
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
            if (p.getLatitude() == marker.a().a &&
                p.getLongitude() == marker.a().b) {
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
                a0.l_2.n("cp_", index), "drawable", getContext().getPackageName());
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
            this.mMapView.c();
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
                        MapFragment.invokeRefresh(MapFragment.this);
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
            // TimerTask and then invokeRefresh.
            new CountDownTimer(20000L, 1000L) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    TimerTask();
                    invokeRefresh(MapFragment.this);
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
        // inside the view but g().b at 11.5, the button stays unselected.
        locationButton.setSelected(googleMap.i().a().e.w0(new LatLng(latitudeF, longitudeF)) && googleMap.g().b >= 12.0f);
        googleMap.q(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // The same test as the line before, read through the static accessors because this
                // runs inside an anonymous listener.
                locationButton.setSelected(MapFragment.getGoogleMap(MapFragment.this).i().a().e.w0(new LatLng(MapFragment.getLatitudeF(MapFragment.this), MapFragment.getLongitudeF(MapFragment.this))) && MapFragment.getGoogleMap(MapFragment.this).g().b >= 12.0f);
            }
        });
    }

    private void initialized() {
        // Without an activity the map callback is never registered, so onMapReady will not fire
        // for this call.
        if (getActivity() == null) {
            return;
        }
        mMapView.a(this::onMapReady);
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
                    .d.a().stream()
                    .filter(new MapMarkerPredicate(8))
                    .findFirst();
            return StreamUtil.unwrapOrNull(item) != null;
        }
        for (Mobile m : (Collection<Mobile>) this.mobileClusterManager.get().d.a()) {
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
                    .d.a().stream()
                    .filter(new MapMarkerPredicate(5))
                    .findFirst();
            return StreamUtil.unwrapOrNull(item) != null;
        }
        // Any item whose getPoint() is true counts as a clustered point.
        for (Mobile m : (Collection<Mobile>) this.mobileClusterManager.get().d.a()) {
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
    private static boolean isAtMobilePosition(Mobile mobile, CustomerPoint point) {
        return point.getLatitude() == mobile.getPosLatitude() &&
               point.getLongitude() == mobile.getPosLongitude();
    }

    private static void addMobilePositionToBounds(LatLngBounds.Builder boundsBuilder, Mobile mobile) {
        boundsBuilder.b(mobile.getPosition());
    }

    /**
     * Uses LatLng.equals against the item's position, which also compares exact coordinates.
     */
    private static boolean isMarkerAtItemPosition(ClusterItem item, Marker marker) {
        return marker.a().equals(item.getPosition());
    }

    private static boolean isMarkerAtItemPositionAlt(ClusterItem item, Marker marker) {
        return marker.a().equals(item.getPosition());
    }

    private static void includeMarkerInBounds(Marker marker) {
        // Adds to the shared Config.defaultLatLngBoundsBuilder, so included positions pile up
        // across calls until the builder is replaced.
        Config.defaultLatLngBoundsBuilder.b(marker.a());
    }

    private static boolean containsPointNamed(String name) {
        return Config.customerPointList.contains(Config.findPointByName(name));
    }

    private static void showMarkerForTitle(Marker marker) {
        marker.j(true);
    }

    private static boolean isActiveMobileMarker(Marker marker) {
        // Matches on the alias, or else on the alias with driver info. Config.activeMobile must be
        // non-null here.
        return Objects.equals(marker.c(), Config.activeMobile.getAlias()) ||
               marker.c().equals(Config.activeMobile.getAliasAndDriverInfo());
    }

    private static boolean isMobileAtMarker(Marker marker, Mobile mobile) {
        return mobile.getPosition().equals(marker.a());
    }

    private static boolean isPointAtMarker(Marker marker, CustomerPoint point) {
        return point.getLatitude() == marker.a().a &&
               point.getLongitude() == marker.a().b;
    }

    private static boolean isPointAtMarkerAlt(Marker marker, CustomerPoint point) {
        return point.getLatitude() == marker.a().a &&
               point.getLongitude() == marker.a().b;
    }

    private static boolean isNotPoint(Mobile mobile) {
        return !mobile.getPoint();
    }

    private void reloadClusterChunk(Boolean isPoint, List<List<Mobile>> chunks) {
        loadClusterNextChunk(isPoint, chunks);
    }

    private void reloadMapChunk(List<List<Mobile>> chunks) {
        loadMapNextChunk(chunks);
    }

    private boolean matchesPointQuery(CustomerPoint point) {
        return point.getName().toLowerCase().contains(this.pointQuery.toLowerCase());
    }

    private void reloadPointChunk(List<List<CustomerPoint>> chunks) {
        loadNextPointChunk(chunks);
    }

    private static void updateMarkerSelection(Marker source, Marker target) {
        // The target ends with j(true) only when its c() equals the source's c(); otherwise
        // j(false) follows straight after.
        target.j(true);
        if (!Objects.equals(target.c(), source.c())) {
            target.j(false);
        }
    }

    private void applyPointSwitch(Boolean isPoint, CustomerPoint point) {
        reCustomerPoint(point, isPoint);
    }

    private static void showMarker(Marker marker) {
        marker.j(true);
    }

    private static void hideMarker(Marker marker) {
        marker.j(false);
    }

    private static boolean matchesPointFlag(Boolean isPoint, Mobile mobile) {
        return mobile.getPoint() == isPoint;
    }

    private static boolean isActiveMobile(Mobile mobile) {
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

    private static boolean matchesMobilePosition(Mobile mobile, CustomerPoint point) {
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
        // Example: a radius of 40 gives 80, which is passed to a.r.
        float diameter = radius * 2.0f;
        try {
            ov.a.r(diameter);
        } catch (RemoteException e) {
            // Wraps the checked exception in an unchecked one, so this animator callback needs no
            // throws clause.
            throw new RuntimeRemoteException(e);
        }

        ov = circle;
        try {
            ov.a.w1(transparency);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        setRippleColor();

        // After the colour update, the whole bitmap is repainted with the gradient.
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        // Status 43 or 44 pauses the ripple and calls circle.b(false). Any other status restarts
        // the animator if it stopped and calls circle.b(true).
        if (Config.activeMobile.getMobileStatus() == 43.0f || Config.activeMobile.getMobileStatus() == 44.0f) {
            rippleAnimator.pause();
            circle.b(false);
        } else {
            if (!rippleAnimator.isRunning()) {
                rippleAnimator.start();
            }
            circle.b(true);
        }
    }

    private static boolean matchesMobileAlias(Mobile mobile, Marker marker) {
        return Objects.equals(marker.c(), mobile.getAlias());
    }

    private static boolean matchesMobileAliasAlt(Mobile mobile, Marker marker) {
        return Objects.equals(marker.c(), mobile.getAlias());
    }

    private static void applyMarkerIcon(BitmapDescriptor icon, LatLng pos, Marker marker) {
        // The icon is applied before the marker is moved to its new position.
        marker.f(icon);
        marker.g(pos);
    }

    private static boolean matchesAliasForPoint(Mobile mobile, Marker marker) {
        return Objects.equals(marker.c(), mobile.getAlias());
    }

    private static boolean matchesAliasForPointAlt(Mobile mobile, Marker marker) {
        return Objects.equals(marker.c(), mobile.getAlias());
    }

    private static void moveMarker(LatLng latLng, Marker marker) {
        marker.g(latLng);
    }

    private static boolean isNotPointMobile(Mobile mobile) {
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
                mobileClusterManager.get().a(chunk);
                mobileClusterManager.get().d();
            } else {
                createMobileClusterManager();
                mobileClusterManager.get().a(chunk);
                mobileClusterManager.get().d();
            }
            currentIndex++;
            // The next pass is posted 500 ms later on handler with this fragment, the flag and the
            // chunk list, which spreads the work over the UI thread.
            handler.postDelayed(new com.google.firebase.remoteconfig.internal.c_2(this, isPoint, chunks, 1), 500L);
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
}
