/*
 * Drives a Huawei map screen where the user can search and focus on a mobile, a point or an
 * address, with a bottom sheet that shows the focused mobile's details. setViewRef binds every
 * view and registers a back-press handler that unwinds the screen one layer at a time. The show
 * methods switch between the map frame, the search frame and the mobile bottom sheet. Those
 * switches are steered by the shared Config focus flags, the mapBottomSheetOpen field and whether
 * mobileOptionsDialog is showing. singleMobileTask fetches one mobile's data, refreshes its marker
 * and then chains a trip summary fetch whose result fills the sheet.
 */
package com.sysabex.fragment.map;

import android.annotation.SuppressLint;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.LatLng;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.dialog.ExitDialog;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.FetchTripSummaryInfoTask;
import com.sysabex.util.Config;
import com.sysabex.util.Icon;

public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback,
        SearchView.OnQueryTextListener {

    /**
     * Static handle to the fragment, reassigned on every setViewRef call, so it always points at
     * the most recently bound instance.
     */
    public static HMSMapFragment instance;

    private RelativeLayout LinearL;
    private TextView address;
    private FrameLayout addressesFrame;
    private TextView alias;
    public ImageButton bottomSheetButton;
    private AppBarLayout bottomSheetMap;
    private ImageButton btnShowMore;
    public ImageButton cancelButton;
    public CoordinatorLayout coordinatorLayout;
    private TextView description;
    /**
     * Holds the single in-flight fetch; while it is non-null, singleMobileTask returns at once, so
     * at most one fetch runs at a time.
     */
    private FetchSingleMobileTask fetchSingleMobileTask;
    private ImageButton filter;
    private ImageButton filterMobilesBtn;
    public ImageButton focusButton;
    private CardView focusMsg;
    private TextView focusText;
    private FrameLayout frameLayoutSearchView;
    private FrameLayout frameMap;
    private CoordinatorLayout frameSearch;
    private FrameLayout frmPointSwitch;
    private TextView group;
    private TextView lastDriver;
    private NestedScrollView lasts;
    private LinearLayout layoutS;
    private TextView loc;
    public ImageButton locationButton;
    private LinearLayout lytBottomButtons;
    private LinearLayout lytCanbus;
    private FrameLayout lytLastPoints;
    private LinearLayout lytShowMore;
    private LinearLayout lytTelemetry;
    private FrameLayout lytpointclusterSwitch;
    private MapView mMapView;
    private SearchView mapSearch;
    private BottomSheetBehavior mapSheetBehavior;
    private TextView maxSpeed;
    private TextView mesafe;
    private SingleMobile mobile;
    public AppBarLayout mobileBottomSheet;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private TextView mobileKm;
    public MobileOptionsDialog mobileOptionsDialog;
    private Switch mobileTagSwitch;
    private Switch mobileclusterSwitch;
    private FrameLayout mobilesFrame;
    private TextView nearestPoint;
    private TextView nearestPoint2;
    private Switch pointclusterSwitch;
    private FrameLayout pointsFrame;
    private Switch pointsSwitch;
    /**
     * Last search text, put back into mapSearch whenever the search frame is shown again.
     */
    private String query;
    private RecyclerView recyclerViewAddresses;
    private RecyclerView recyclerViewLastAddresses;
    private RecyclerView recyclerViewLastMobiles;
    private RecyclerView recyclerViewLastPoints;
    private RecyclerView recyclerViewMobiles;
    private RecyclerView recyclerViewPoints;
    public ImageButton refreshButton;
    private NestedScrollView relateds;
    private TextView rolanti;
    private RecyclerView rvCanbus;
    private RecyclerView rvTelemetry;
    private FrameLayout satellite;
    private TextView satelliteText;
    private NestedScrollView scvBottomSheetMobile;
    private AppCompatImageButton searchCloseBtn;
    private FrameLayout sheetFrame3;
    private TextView speedMobile1;
    private TextView timeMobile;
    private TextView timeMobile1;
    private TextView timeUnitMobile;
    private Switch trafficSwitch;
    private FrameLayout transit;
    private TextView transitText;
    private TextView txtCanbusDate;
    private TextView txtTelemetryDate;
    public FrameLayout zoomInButton;
    public FrameLayout zoomOutButton;

    /**
     * Read by showBottomSheetLayout to decide whether the mobile sheet must be hidden; no method
     * in this class sets it.
     */
    public boolean mapBottomSheetOpen;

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
        sheetFrame3 = rootView.findViewById(R.id.sheetFrameMobile);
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
                if (getGoogleMap(HMSMapFragment.this) != null) {
                    getGoogleMap(HMSMapFragment.this).getUiSettings().setAllGesturesEnabled(true);
                }
                if (getFrameSearch(HMSMapFragment.this).getVisibility() == View.VISIBLE) {
                    getSearchCloseBtn(HMSMapFragment.this).callOnClick();
                } else if (getMapSheetBehavior(HMSMapFragment.this).d0 != BottomSheetBehavior.STATE_HIDDEN) {
                    triggerCancelButtonClick(HMSMapFragment.this);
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
                            if (getValueAnimator2(HMSMapFragment.this) != null && getValueAnimator2(HMSMapFragment.this).isRunning()) {
                                getValueAnimator2(HMSMapFragment.this).pause();
                            }
                            if (getValueAnimator(HMSMapFragment.this) != null && getValueAnimator(HMSMapFragment.this).isRunning()) {
                                getValueAnimator(HMSMapFragment.this).pause();
                            }
                            setCurrentMarker(HMSMapFragment.this, null);
                            // All three focus flags are cleared together.
                            // showBottomSheetLayout(false) then takes its hide path, because
                            // Config.focusMobile is now false.
                            Config.focusMobile = Config.focusPoint = Config.focusAddress = false;
                            getMapSearch(HMSMapFragment.this).t("");

                            showBottomSheetLayout(false);

                            invokeShowFilterMobilesButton(HMSMapFragment.this, true);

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
        mobileBottomSheetBehavior.M((int) getResources().getDimension(R.dimen.map_trip_peek));
        locationButton.setVisibility(View.GONE);
        focusButton.setVisibility(View.VISIBLE);
        if (mobileBottomSheet.getVisibility() == View.VISIBLE) { //map navigation buttons control
            // Lifts the bottom buttons above the sheet. When d0 equals STATE_EXPANDED the last
            // margin is the sheet's full height, otherwise it is the peek dimension. For example,
            // a collapsed sheet with a 120 px peek gives a 120 px lift.
            setMargins(lytBottomButtons, 0, 0, 2,
                    mobileBottomSheetBehavior.d0 == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() :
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
            if (mapSheetBehavior.d0 != BottomSheetBehavior.STATE_EXPANDED &&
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
            mapSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
            frameSearch.setVisibility(View.VISIBLE);
            if (mobileBottomSheet.getVisibility() == View.VISIBLE)
                showBottomSheetLayout(false);
            // A null or whitespace-only query is replaced by an empty string. For example, "  " is
            // trimmed to "" and the box is cleared, not filled with blanks.
            if (query != null && !query.trim().equals(""))
                mapSearch.t(query);
            else
                mapSearch.t("");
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

                // A null output or a null stored mobile starts a new fetch straight away, with no
                // delay or limit, until data arrives.
                if (output == null) {
                    singleMobileTask();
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
                                getCurrentMarker(HMSMapFragment.this).setIcon(hmsbitmapDescriptorFromVector(getMobileIconDrawable(HMSMapFragment.this, Config.activeMobile,
                                        getCurrentGreenMarkerResourceIndex(HMSMapFragment.this)), Config.activeMobile.getAlias()));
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
                            getTodaysDateText(HMSMapFragment.this),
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
