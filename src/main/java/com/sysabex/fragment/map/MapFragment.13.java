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
package com.sysabex.fragment.map;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.dialog.ExitDialog;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.FetchTripSummaryInfoTask;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;
import java.util.Objects;

public class MapFragment extends BaseFragment implements
        GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, ClusterManager.OnClusterClickListener,
        OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterItemClickListener {

    /**
     * Set to this fragment each time setViewRef binds views, so static callers reach the most
     * recently bound map screen. Nothing in setViewRef resets it.
     */
    public static MapFragment instance;

    //view
    public ImageButton refreshButton;
    public ImageButton locationButton;
    private ImageButton filter;
    public FrameLayout zoomInButton;
    public FrameLayout zoomOutButton;
    private FrameLayout satellite;
    private FrameLayout transit;
    private TextView satelliteText;
    private TextView transitText;
    private RelativeLayout LinearL;
    private SearchView mapSearch;
    private AppCompatImageButton searchCloseBtn;
    private ImageButton filterMobilesBtn;

    private AppBarLayout bottomSheetMap;
    private TextView timeMobile;
    private TextView timeMobile1;
    private TextView timeUnitMobile;
    private TextView mesafe;
    private TextView loc;
    private TextView alias;
    private TextView address;
    private TextView description;
    private TextView mobileKm;
    private TextView nearestPoint;
    private TextView nearestPoint2;
    private CardView focusMsg;
    private TextView speedMobile1;
    private TextView group;
    private TextView lastDriver;
    public AppBarLayout mobileBottomSheet;
    private MapView mMapView;
    public CoordinatorLayout coordinatorLayout;
    private FrameLayout frameLayoutSearchView;
    private LinearLayout layoutS;
    private LinearLayout lytBottomButtons;
    private CoordinatorLayout frameSearch;
    private FrameLayout frameMap;
    private FrameLayout pointsFrame;
    private FrameLayout mobilesFrame;
    private FrameLayout addressesFrame;
    private LinearLayout lytTelemetry;
    private LinearLayout lytCanbus;

    private LinearLayout lytShowMore;
    private NestedScrollView scvBottomSheetMobile;
    private ImageButton btnShowMore;
    public ImageButton bottomSheetButton;
    /**
     * Starts false in setViewRef. The single-mobile callback passes true to
     * setRefreshButtonEnabled whenever a response arrives, even one it then discards.
     */
    private boolean refreshButtonEnabled;
    private TextView txtCanbusDate;
    private TextView txtTelemetryDate;
    private RecyclerView rvTelemetry;
    private RecyclerView rvCanbus;

    private NestedScrollView lasts;
    private NestedScrollView relateds;
    private FrameLayout lytLastPoints;
    private FrameLayout frmPointSwitch;

    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewLastMobiles;
    private RecyclerView recyclerViewPoints;
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewAddresses;
    private RecyclerView recyclerViewLastAddresses;

    private FrameLayout lytmobileclusterSwitch;
    private Switch mobileClusterSwitch;
    private FrameLayout lytpointclusterSwitch;
    private Switch pointClusterSwitch;
    private Switch trafficSwitch;
    private Switch mobileTagSwitch;
    private Switch pointsSwitch;

    // sheet
    public ImageButton cancelButton;
    public ImageButton focusButton;

    private FrameLayout sheetFrame3;
    /**
     * Not assigned in setViewRef, yet showBottomSheet dereferences it without a null check, so it
     * must already hold a behavior before that method runs.
     */
    private BottomSheetBehavior mobileBottomSheetBehavior;
    /**
     * Built in setViewRef from bottomSheetMap. The back handler, showBottomSheetLayout and
     * showFrameSearch all read it.
     */
    private BottomSheetBehavior mapSheetBehavior;

    private TextView rolanti;
    private TextView maxSpeed;

    /**
     * Read by showFrameSearch to refill the search box. When it is null or only whitespace, the
     * box is emptied instead.
     */
    private String query;
    /**
     * Doubles as an in-flight guard. While it is non-null, singleMobileTask returns at once. The
     * callback sets it back to null before using the result. A callback that finds it already null
     * drops its result.
     */
    private FetchSingleMobileTask fetchSingleMobileTask;
    private SingleMobile mobile;

    private TextView focusText;
    public MobileOptionsDialog mobileOptionsDialog;

    /**
     * When true, showBottomSheetLayout hides the mobile sheet first, whatever value it is passed.
     */
    public boolean mapBottomSheetOpen;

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
        sheetFrame3 = (FrameLayout) v.findViewById(R.id.sheetFrameMobile);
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
                    MapFragment.getGoogleMap(MapFragment.this).j().a(true);
                }
                // The search panel is closed by simulating a tap on its close button, so the same
                // teardown runs as for a real tap.
                if (MapFragment.getFrameSearch(MapFragment.this).getVisibility() == View.VISIBLE)
                    MapFragment.getSearchCloseBtn(MapFragment.this).callOnClick();
                else if (MapFragment.getMapSheetBehavior(MapFragment.this).d0 != BottomSheetBehavior.STATE_HIDDEN)
                    MapFragment.cancelMapSheet(MapFragment.this);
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
                                MapFragment.getCurrentMarker(MapFragment.this).j(false);
                            }
                        }
                        // Animation, circle and marker references are dropped before the Config
                        // active items are cleared, so nothing still points at the focused item.
                        MapFragment.clearRippleAnimator(MapFragment.this);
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
                        MapFragment.getMapSearch(MapFragment.this).t("");
                        // With every focus flag now false, each branch of
                        // showBottomSheetLayout(false) ends in hideBottomSheet, so the sheet is
                        // always hidden here.
                        MapFragment.this.showBottomSheetLayout(false);
                        MapFragment.invokeShowFilterMobilesButton(MapFragment.this, true);
                        MapFragment.animateCameraDefault(MapFragment.this);
                        // Marks the close, re-enables refresh and re-clusters, after the camera
                        // has been sent back to its default view.
                        Config.clickClose = true;
                        MapFragment.setRefresh(MapFragment.this, true);
                        MapFragment.invokeCluster(MapFragment.this);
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

        mobileBottomSheetBehavior.M((int) getResources().getDimension(R.dimen.map_trip_peek));
        locationButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);

        if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
            // When d0 equals STATE_EXPANDED, the offset is the sheet's measured height, which is 0
            // before first layout. Otherwise it is the map_trip_peek dimension. The margin is
            // applied only while the sheet is visible.
            setMargins(lytBottomButtons, 0, 0, 2, mobileBottomSheetBehavior.d0 == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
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
            if (mapSheetBehavior.d0 != BottomSheetBehavior.STATE_EXPANDED && (mobileOptionsDialog == null || !mobileOptionsDialog.isShowing())) {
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
            mapSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
            frameSearch.setVisibility(View.VISIBLE);
            if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                showBottomSheetLayout(false);
            }
            // A query of "  " counts as blank after trim and empties the box.
            if (query != null && !query.trim().equals("")) {
                mapSearch.t(query);
            } else {
                mapSearch.t("");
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
                MapFragment.setRefreshButtonEnabled(MapFragment.this, true);
                // A null field here means this response is no longer wanted, so it is ignored.
                if (MapFragment.getFetchSingleMobileTask(MapFragment.this) == null)
                    return;
                // Cleared before the result is used. That lets the retry calls below pass the
                // guard at the top of singleMobileTask.
                MapFragment.setFetchSingleMobileTask(MapFragment.this, null);

                // A null result starts a new fetch straight away, with no delay or attempt limit.
                if (output == null) {
                    singleMobileTask();
                    return;
                }

                MapFragment.setSingleMobile(MapFragment.this, (SingleMobile) output);
                if (MapFragment.getSingleMobile(MapFragment.this) == null) {
                    singleMobileTask();
                    return;
                }

                // When the cluster manager is enabled, it is given both the mobile list and the
                // point list before the marker work below.
                if (MapFragment.isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                    ((ClusterManager) MapFragment.getMobileClusterManager(MapFragment.this).get()).e(Config.mobileList);
                    ((ClusterManager) MapFragment.getMobileClusterManager(MapFragment.this).get()).e(Config.pointList);
                    ((ClusterManager) MapFragment.getMobileClusterManager(MapFragment.this).get()).c();
                    ((ClusterManager) MapFragment.getMobileClusterManager(MapFragment.this).get()).d();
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
                            if (MapFragment.getMobileTagSwitch(MapFragment.this).isChecked()) {
                                if ((MapFragment.getCurrentMarker(MapFragment.this) != null && Objects.equals(MapFragment.getCurrentMarker(MapFragment.this).c(), Config.activeMobile.getAlias())) && (Config.activeMobile != null && Config.activeMobile.getMobileStatus() == 41.0f) && MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this) > -1) {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .f(bitmapDescriptorFromVector(MapFragment.callGetIconDrawable(MapFragment.this, Config.activeMobile, MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this)), Config.activeMobile.getAlias()));
                                } else {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .f(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile), Config.activeMobile.getAlias()));

                                }

                            } else {
                                if (Objects.equals(MapFragment.getCurrentMarker(MapFragment.this).c(), Config.activeMobile.getAlias()) && Config.activeMobile.getMobileStatus() == 41.0f && MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this) > -1) {

                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .f(bitmapDescriptorFromVector(Icon.getMovingIcon(Config.activeMobile, MapFragment.getCurrentGreenMarkerResourceIndex(MapFragment.this))));

                                } else {
                                    MapFragment.getCurrentMarker(MapFragment.this)
                                            .f(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                                }
                            }

                            MapFragment.getCurrentMarker(MapFragment.this).e();
                        }

                        // Set from the resolved mobile's coordinates even when there is no current
                        // marker to update.
                        MapFragment.setEndPosition(MapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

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
                                    MapFragment.setTripSummaryInfo(MapFragment.this, _tripSummaryInfo);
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
