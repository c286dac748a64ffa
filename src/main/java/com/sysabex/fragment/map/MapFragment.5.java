/*
 * Shows mobile markers and customer point markers on a map, reacts to marker taps and search text,
 * and schedules periodic refreshes. Large item sets are split into chunks of 1500 on a fresh
 * background HandlerThread, then handed back to the main looper after 500 ms, where a chunk index
 * is reset before chunk loading starts. Tap handling and selection state are shared through static
 * fields on Config: focusMobile, focusPoint and focusAddress decide which branch a tap takes, and
 * activeMobile and activePoint hold the current selection. Static accessors taking the fragment as
 * an argument let outside helpers read and write its private state.
 */
package com.sysabex.fragment.map;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.ImageButton;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.dialog.AddressOptionsDialog;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.dialog.PointOptionsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.util.Config;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Registers for marker taps, API client connection, map readiness, search text changes and cluster
 * taps. The private helpers below carry the tap, search, refresh and clustering logic.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {
    /**
     * pointMarkersList gets every marker built by reCustomerPoint, and markerclick checks it first
     * to decide whether a tapped marker is a point.
     */
    private List<Marker> mobileMarkersList, pointMarkersList;

    private Algorithm<Mobile> algorithm;
    public ImageButton focusButton;
    private Marker locMarker, pointMarker, currentMarker;
    private SingleMobile mobile;
    private FetchSingleMobileTask fetchSingleMobileTask;
    private CameraPosition cameraPositionMobile;
    private CountDownTimer refreshTimer, searchTimer;
    private GroundOverlay circle;
    private ValueAnimator rippleAnimator;
    private ValueAnimator carAnimator;
    private float animatedFraction;
    /**
     * Every get() on this reference is guarded by isMobileClusterManagerEnabled, so clustering
     * steps are skipped when that check fails.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    /**
     * Holds nine icon slots, filled through loadIcons, which calls icons().
     */
    private BitmapDescriptor[] icons = new BitmapDescriptor[9];

    private MarkerOptions markerOptionsPoints;
    private GoogleMap googleMap;
    private boolean mobileclusterableEnabled;
    private boolean refreshButtonEnabled;
    private boolean pointclusterableEnabled;

    /**
     * Set from the active mobile's getMobile value when a new mobile is tapped; together with
     * markerOldPosition it records where the selected marker was at that moment.
     */
    private float markerOldId;
    private LatLng markerOldPosition, endPosition;
    private double animatedLat, animatedLng;
    public PointOptionsDialog pointOptionsDialog;
    public AddressOptionsDialog addressOptionsDialog;
    public MobileOptionsDialog mobileOptionsDialog;
    private Boolean closeFrameSearch;
    private String pointQuery;
    List<CustomerPoint> pointFilterDataset;
    private PointSearchAdapter pointSearchAdapter;
    /**
     * Starts at index 0 and is read from outside through getCurrentGreenMarkerResourceIndex.
     */
    private int currentGreenMarkerResourceIndex = 0;

    private boolean refresh;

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
                        loadMapChunk(MapFragment.this, chunks);
                    }
                }, 500);

            }
        });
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
                    mobileMarkersList.get(i).j(true);
                    if (!Objects.equals(mobileMarkersList.get(i).c(), selectedMarker.c()))
                        mobileMarkersList.get(i).j(false);
                }
            }
            if (selectedMarker != null) {
                // A tap on the mobile that is already focused, matched by alias against c(), only
                // opens the options dialog. The dialog is created once and reused, and the method
                // returns early.
                if (Config.focusMobile && Config.isNotNull(selectedMarker.c()) && Config.activeMobile != null && Config.isNotNull(Config.activeMobile.getAlias()) && selectedMarker.c().equals(Config.activeMobile.getAlias())) {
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
                    mobileClusterManager.get().e((List) Config.mobileList);
                    mobileClusterManager.get().e((List) Config.pointList);
                    mobileClusterManager.get().c();
                    mobileClusterManager.get().d();
                }
                // getMobile can return null, which is why markerOldId is only read when
                // activeMobile is set.
                Config.activeMobile = getMobile(selectedMarker);
                currentMarker = selectedMarker;

                currentMarker.j(false);

                Config.focusMobile = true;
                // The focus button's selected state follows Config.focusClickMap, not the focus
                // flag set just above.
                focusButton.setSelected(Config.focusClickMap);


                markerOldPosition = currentMarker.a();
                if (Config.activeMobile != null) markerOldId = Config.activeMobile.getMobile();
                if (circle != null) {
                    circle.a(markerOldPosition);
                }
                setFocus();
            }
        }
        // An address tap calls k on both the tapped marker and the location marker, then reuses or
        // creates the address dialog.
        if (address) {
            selectedMarker.k();
            if (locMarker != null) locMarker.k();
            if (addressOptionsDialog == null) addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();
        } else if (point) {

            // This branch runs when point focus is off, including right after the reset above. A
            // second tap on a marker with an open info window closes it instead of focusing.
            if (!Config.focusPoint) {
                // a second tap on a point whose info window is open closes it
                if (selectedMarker.isInfoWindowShown()) {
                    selectedMarker.hideInfoWindow();
                    selectedMarker.j(true);
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                } else {
                    selectedMarker.k();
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
                selectedMarker.j(true);
                if (Config.activePoint == null) {
                    Config.activePoint = getPoint(selectedMarker);
                }
                if (Config.activePoint == null) return false;
                if (pointMarker != null) pointMarker.k();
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
                setQuery(MapFragment.this, newText);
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
                            customer.addAll((Collection) PointStreamLimiter.limit(Config.customerPointList.stream()).collect(Collectors.toList()));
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
                                resetCurrentPointIndex(MapFragment.this);
                                loadPointChunk(MapFragment.this, chunks);
                            }
                        }, 500);

                    }
                });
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
            markerOptionsPoints.a = target;
            markerOptionsPoints.d = getPointIconBMD((int) customerPoint.getTyp());
            markerOptionsPoints.b = customerPoint.getName();
            markerOptionsPoints.h = false;
            final Marker pointMarker = googleMap.a(markerOptionsPoints);
            if (pointMarker != null) pointMarker.j(false);
            pointMarkersList.add(pointMarker);
            // The Mobile wrapper reuses the same MarkerOptions, so its clustered form carries the
            // point's position, icon and name.
            Mobile mobile = new Mobile();
            mobile.setPosLatitude(customerPoint.getLatitude());
            mobile.setPosLongitude(customerPoint.getLongitude());
            mobile.setOptions(markerOptionsPoints);
            mobile.setPoint(true);
            Config.pointList.add(mobile);
            // Each added point sleeps 10 ms, so 1000 points take at least 10 seconds. An
            // interruption is rethrown unchecked.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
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
                clearRefreshTimer(MapFragment.this);
                // In the foreground TimerTask runs directly; while the app is in the background
                // the refresh is handed to invokeRefresh.
                if (!Config.appBackground) TimerTask();
                else invokeRefresh(MapFragment.this);
            }

            public void onTick(long L) {
            }
        }.start();
    }

    /**
     * Gathers cluster items of one kind from the cluster manager's d.a() and passes them to e,
     * then d. The point argument picks the kind: on older SDKs the loop keeps items whose getPoint
     * matches it, and on API 24 and later MapItemFilter does the selection.
     */
    private void removeClusterItems(Boolean point) {

        if (isMobileClusterManagerEnabled()) {
            List<Mobile> items = new ArrayList<Mobile>();
            if (Build.VERSION.SDK_INT >= 24) {
                items = (List<Mobile>) mobileClusterManager.get().d.a().stream()
                        .filter(new MapItemFilter(point, 1))
                        .collect(Collectors.toList());
            } else {
                for (Mobile m : (Collection<Mobile>) mobileClusterManager.get().d.a()) {
                    if (m.getPoint() == point) {
                        items.add(m);
                    }
                }
            }

            mobileClusterManager.get().e((List) items);
            mobileClusterManager.get().d();
            if (items != null) {
                mobileClusterManager.get().e((List) items);
                mobileClusterManager.get().d();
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

}
