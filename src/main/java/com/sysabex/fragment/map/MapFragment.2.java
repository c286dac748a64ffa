/*
 * Places vehicle markers and customer point markers on a GoogleMap, moves the camera, and runs
 * marker clustering. Shared static state in Config drives almost every step: the filters, the
 * active mobile, the focus flags and the display switches. Markers that the add methods create are
 * kept in mobileMarkersList and pointMarkersList so that later clear steps can reach them.
 * Clustering splits items into chunks on a background HandlerThread and then hands the chunks back
 * to the main looper. The static methods that take a MapFragment give other classes, such as
 * runnables and relays, access to private state and actions.
 */
package com.sysabex.fragment.map;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the listener for marker clicks, API client connection, map readiness, search text
 * changes and cluster and cluster-item clicks, so one instance receives all of these callbacks.
 */
@SuppressWarnings({"unused", "deprecation"})
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {
    // Holds the camera position built when the active mobile is focused at zoom 18.
    private CameraPosition cameraPositionMobile;
    // Its position is the animation start whenever the active mobile differs from markerOldId.
    private Marker currentMarker;
    private ImageButton filter;
    private GoogleMap googleMap;
    // Set back to -1 each time a car animation is started.
    private int index;
    private FrameLayout lytmobileclusterSwitch;
    private BottomSheetBehavior mapSheetBehavior;
    // Compared directly with Config.activeMobile.getMobile() to decide whether the previous start
    // position can be reused.
    private float markerOldId;
    private LatLng markerOldPosition;
    private MarkerOptions markerOptions;
    private MarkerOptions markerOptionsPoints;
    private SingleMobile mobile;
    // Held weakly, so callers check it through isMobileClusterManagerEnabled before calling get().
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    private Switch mobileTagSwitch;
    private Marker pointMarker;
    // Nine frames for the active mobile, labelled with its alias and filled by animateCar; icons
    // holds the same frames without the label.
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] icons = new BitmapDescriptor[9];
    // Every point marker that addPointMarker creates is appended here.
    private List<Marker> pointMarkersList;
    // Non-null mobile markers are stored here so clearMobileMarkers and clusteritemclick can reach
    // them later.
    private List<Marker> mobileMarkersList;
    private LatLng startPosition;
    // Unboxed in analytics, so it has to be set before that method runs.
    private Boolean runAnalytics;
    // Set to true when the camera focuses the active mobile.
    private boolean refreshButtonEnabled;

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
                    markerOptions.a = latLng;
                    markerOptions.b = item.getAlias();
                    markerOptions.d = bitmapDescriptorFromVector(Icon.getIcon(item));

                    // The markerOptions field is replaced on every call, so it only ever holds the
                    // options of the last marker added.
                    mapMarker = googleMap.addMarker(markerOptions);
                } else {
                    markerOptions = new MarkerOptions();
                    markerOptions.a = latLng;
                    markerOptions.b = item.getAlias();
                    markerOptions.d = bitmapDescriptorFromVector(Icon.getIcon(item), item.getAlias());

                    mapMarker = googleMap.addMarker(markerOptions);
                }
                // addMarker can return null, and only a non-null marker is stored.
                if (mapMarker != null) {
                    mapMarker.e();
                    mobileMarkersList.add(mapMarker);
                    if (Config.is_mobile_cluster_switch) {
                        // The flag is true only when focusMobile and focusClickMap are both set,
                        // an active mobile exists, and this marker sits at exactly the active
                        // mobile's position.
                        mapMarker.j(Config.focusMobile && Config.focusClickMap && Config.activeMobile != null && mapMarker.getPosition().equals(Config.activeMobile.getPosition()));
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
        markerOptionsPoints.a = latLng;
        // The point type is narrowed to int to choose its icon.
        markerOptionsPoints.d = getPointIconBMD((int) customerPoint.getTyp());
        markerOptionsPoints.b = customerPoint.getName();

        Marker marker = googleMap.addMarker(markerOptionsPoints);
        if (marker != null) {
            // The flag passed is true only when both the point switch and the point cluster switch
            // are on.
            marker.j(Config.is_point_switch && Config.is_point_cluster_switch);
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
            positionBuilder.a = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
            positionBuilder.b = 18.0F;
            CameraPosition cameraPosition = positionBuilder.build();
            cameraPositionMobile = (cameraPosition);

            googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPosition));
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
                    googleMap.e(cu);
                } else {
                    CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
                    positionBuilder.target(Config.turkeyPosition);
                    positionBuilder.b = Config.getDefaultZoomForDevice(getContext());
                    googleMap.e(CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
                }
            } else if (!start && Config.defaultLatLngBoundsBuilder != null) {

                LatLngBounds bounds = Config.defaultLatLngBoundsBuilder.build();
                int padding = 250;
                int width = getResources().getDisplayMetrics().widthPixels - (padding * 2);
                int height = getResources().getDisplayMetrics().heightPixels - (padding * 2);

                int minMetric = (int) (width * 0.1);
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, minMetric);
                googleMap.c(cu);
            } else {
                CameraPosition.Builder positionBuilder = new CameraPosition.Builder();
                positionBuilder.target(Config.turkeyPosition);
                positionBuilder.b = Config.getDefaultZoomForDevice(getContext());
                googleMap.e(CameraUpdateFactory.newCameraPosition(positionBuilder.build()));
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
        handler.postDelayed(new CarAnimationRunnable(this), 0L);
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
                        loadClusterChunk2(MapFragment.this, chunks, isPoint);
                    }
                }, 500);
            }
        });
    }

    // If the list is still null, an empty one is created first so the loop below always has
    // something to iterate over.
    private void clearMobileMarkers() {
        if (mobileMarkersList == null) {
            mobileMarkersList = new ArrayList<>();
        }

        if (Build.VERSION.SDK_INT >= 24) {
            mobileMarkersList.forEach(Marker::d);
        } else {
            for (Marker marker : mobileMarkersList) {
                marker.d();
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
        markerclickPair(lastMarker, currentMarker);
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
            googleMap.f();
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

                    if (getAlgorithm(MapFragment.this) != null) {
                        getAlgorithm(MapFragment.this).g();
                    }
                    clearRenderer(MapFragment.this);
                    clearAlgorithm(MapFragment.this);
                }
                if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                    invokeRemoveClusterItems(MapFragment.this, Boolean.FALSE);

                    if (!clustered) {
                        ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).c();
                    }
                    ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).d();
                }
                if (!isFragmentPointClustered(MapFragment.this)) {
                    clearMobileClusterManager(MapFragment.this);

                    if (isFragmentGoogleMapEnabled(MapFragment.this)) {
                        getGoogleMap(MapFragment.this).f();
                    }
                    // The refresh flag stays true only until invokeRefresh has run, and is then
                    // reset.
                    setRefresh(MapFragment.this, true);
                }
                setData();
                // The saved search is applied again to mobiles, points and addresses only when it
                // is non-empty and the search frame is visible.
                if (getQuery(MapFragment.this) != null && !getQuery(MapFragment.this).equals("") && getFrameSearch(MapFragment.this).getVisibility() == View.VISIBLE) {
                    getMobileSearchAdapter(MapFragment.this).filter(getQuery(MapFragment.this));
                    applyPointFilter(MapFragment.this, getQuery(MapFragment.this));
                    searchAddresses(getQuery(MapFragment.this));
                }
                // An active mobile turns focusMobile back on after the rebuild.
                if (Config.activeMobile != null) {
                    Config.focusMobile = true;
                }
                loadIcons(MapFragment.this);

                invokeRefresh(MapFragment.this);
                setRefresh(MapFragment.this, false);
                invokeSetUpMobileClusterer(MapFragment.this);
                invokeSetUpPointClusterer(MapFragment.this);
                invokeClusterClickListener(MapFragment.this);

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
                    setRefreshButtonEnabled(MapFragment.this, false);
                    Config.progressDialogMessage(getActivity(), "...");
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pointSwitch(Boolean.TRUE);
                        }
                    }, 200);
                } else if (!Config.is_point_switch && Config.pointList != null && !Config.pointList.isEmpty()) {
                    setRefreshButtonEnabled(MapFragment.this, false);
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
        mapSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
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
            googleMap.e(cu);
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
            googleMap.o(mobileClusterManager.get());
            googleMap.u(mobileClusterManager.get());
            googleMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
                @Override
                public void onCameraMoveCanceled() {
                    // The manager is checked again inside the callback, because the weak reference
                    // can be empty by the time a camera move is cancelled.
                    if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                        ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).e.onRemove();
                        ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).d();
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
            for (Marker s : Collections.unmodifiableCollection(mobileClusterManager.get().b.a)) {
                if (s.getPosition().equals(clusterItem.getPosition())) {
                    childMarker = s;
                    break;
                }
            }
        } else {
            childMarker = (Marker) StreamUtil.unwrapOrNull(
                    Collections.unmodifiableCollection(mobileClusterManager.get().b.a)
                            .stream()
                            .filter(child -> child.getPosition().equals(clusterItem.getPosition())).findFirst());

        }
        if (childMarker == null) {
            if (Build.VERSION.SDK_INT < 24) {
                for (Marker s : Collections.unmodifiableCollection(mobileClusterManager.get().b.a)) {
                    if (s.getPosition().equals(clusterItem.getPosition())) {
                        childMarker = s;
                        break;
                    }
                }
            } else {
                childMarker = (Marker) StreamUtil.unwrapOrNull(
                        Collections.unmodifiableCollection(mobileClusterManager.get().b.a)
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
            childMarker.j(true);
            markerclick(childMarker);
        } else {
            childMarker.j(false);
            if (isGoogleMapEnabled()) {
                googleMap.f();
            }
            if (isMobileClusterManagerEnabled()) {
                mobileClusterManager.get().c();
                mobileClusterManager.get().d();
            }
            // Mobile markers are dropped when no recluster is needed; point markers are dropped
            // when one is needed.
            if (!needRecluster && mobileMarkersList != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    mobileMarkersList.forEach(Marker::d);
                } else {
                    for (Marker marker : mobileMarkersList) {
                        marker.d();
                    }
                }
                mobileMarkersList.clear();
                Boolean ismobile = Config.is_mobile_cluster_switch;
                Config.is_mobile_cluster_switch = false;
                Config.is_mobile_cluster_switch = ismobile;
            }
            if (needRecluster && pointMarkersList != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    pointMarkersList.forEach(Marker::d);
                } else {
                    for (Marker marker : pointMarkersList) {
                        marker.d();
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
        mFragment.runLoadClusterNextChunk(isPoint, list);
    }

    public static List getPointMarkersList(MapFragment mFragment) {
        // Returns the live field itself, so callers see markers added later and can change the
        // list.
        return mFragment.pointMarkersList;
    }

}
