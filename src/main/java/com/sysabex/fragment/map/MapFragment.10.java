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
package com.sysabex.fragment.map;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.FetchTripSummaryInfoTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.MobileRenderer;
import com.sysabex.widget.keyboardvisibilityevent.Unregistrar;
import compat.PermissionHelper;
import java.util.List;

/**
 * Registers itself for map readiness, marker, cluster, cluster-item, search-query and API
 * connection callbacks.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback, SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener,
        ClusterManager.OnClusterItemClickListener {

    /* Communication Variables */
    private MapIconsTask mapIconsTask = null;
    /**
     * Non-null while a single-mobile request is pending. onDestroy nulls it together with
     * mapIconsTask.
     */
    private FetchSingleMobileTask fetchSingleMobileTask;

    /* State Variables */
    private boolean isGPSEnabled;
    /**
     * Provider flags, refreshed by changeGPSEnabled and getCurrentLatLong and used there to choose
     * between network and GPS.
     */
    private boolean isNetworkEnabled;
    private boolean refresh;
    /**
     * Gate for TimerTask. It is cleared while a refresh is being started and set back to true at
     * the end of that branch, and again by every callback path through setRefreshButtonEnabled.
     */
    private boolean refreshButtonEnabled;
    /**
     * Read by activateHamburgerButton. When this is true and the map sheet is closed, the mobile
     * sheet's full height is counted as occupied space.
     */
    private boolean mobileBottomSheetExpended;
    /**
     * When true, the map-options sheet's height takes priority over the mobile sheet in
     * activateHamburgerButton.
     */
    public boolean mapBottomSheetOpen;
    /**
     * Emptied in onMapReady before the new map is stored, so marker references never outlive their
     * map.
     */
    private List<Marker> mobileMarkersList;

    /* UI */
    public ImageButton locationButton, focusButton, refreshButton;
    /**
     * Counted with the search view and bottom buttons as fixed chrome, and hidden along with the
     * buttons when space runs out.
     */
    private RelativeLayout LinearL;
    private LinearLayout lytShowMore, lytBottomButtons;
    private FrameLayout transit, satellite;
    /**
     * Kept GONE from created() until onMapReady, so no blank map is shown while the SDK loads.
     */
    private MapView mMapView;
    private SearchView mapSearch;
    public AppBarLayout mobileBottomSheet;
    private AppBarLayout bottomSheetMap;
    /**
     * Counts focused refresh passes. The third pass fetches a trip summary and resets it to 0, and
     * any unfocused pass also resets it.
     */
    int callingcount;
    /**
     * While it runs, TimerTask proceeds even when the refresh button is disabled, and the focused
     * callback leaves the camera alone.
     */
    private ValueAnimator carAnimator;
    /**
     * Created only in getCurrentLatLong. Until then changeGPSEnabled does nothing.
     */
    private LocationManager locationManager;

    /* Objects */
    private MobileRenderer renderer;

    /**
     * Null until onMapReady. TimerTask dereferences it after starting a refresh, so it relies on
     * the map being ready.
     */
    private GoogleMap googleMap;
    /**
     * Marker of the active mobile, read to snapshot its position before a refresh.
     */
    private Marker currentMarker;
    /**
     * Last location reading. It survives across calls and is returned as-is when no provider is
     * available.
     */
    private Location location;
    /**
     * Copied from the last reading. onMapReady treats zero in either coordinate as having no
     * location.
     */
    private double latitudeF, longitudeF;
    /**
     * Cancelled and released in onDestroy.
     */
    private CountDownTimer refreshTimer;
    /**
     * Unregistered in onDestroy so the keyboard listener does not outlive the fragment.
     */
    private Unregistrar keyboardVisibilityUnregistar;

    /* Temp variables */
    private float markerOldId;
    /**
     * With markerOldId, a snapshot of the active mobile taken just before a refresh starts.
     */
    private LatLng markerOldPosition;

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
                                if (!Config.appBackground && getMapIconsTask(MapFragment.this) != null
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
                                            setFetchSingleMobileTask(MapFragment.this, new FetchSingleMobileTask(getContext(),
                                                    new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(Object outputSingleMobile) {
                                                            // Same staleness check as the icons callback,
                                                            // applied when the single-mobile result arrives.
                                                            if (!Config.appBackground && getFetchSingleMobileTask(MapFragment.this) != null) {
                                                                // The pending request is released first, so the next
                                                                // TimerTask can start a new one whatever happens
                                                                // below.
                                                                setFetchSingleMobileTask(MapFragment.this, null);
                                                                setRefresh(MapFragment.this, true);

                                                                setSingleMobile(MapFragment.this, (SingleMobile) outputSingleMobile);

                                                                // An empty result ends the pass early: the icons
                                                                // task is cleared, the icon reset and the button
                                                                // re-enabled.
                                                                if (getSingleMobile(MapFragment.this) == null) {
                                                                    clearMapIconsTask(MapFragment.this);
                                                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                                                    setRefreshButtonEnabled(MapFragment.this, true);
                                                                    return;
                                                                }
                                                                /*set active mobile*/
                                                                Config.activeMobile = Config.findMobileByAlias(getSingleMobile(MapFragment.this).getAlias());

                                                                // With mobile clustering enabled, c() and d() are
                                                                // called on the cluster manager before markers are
                                                                // reloaded.
                                                                if (isFragmentMobileClusterManagerEnabled(MapFragment.this)) {
                                                                    ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).c();
                                                                    ((ClusterManager) getMobileClusterManager(MapFragment.this).get()).d();
                                                                }

                                                                if (Config.activeMobile != null) {
                                                                    // The refreshed coordinates of the active mobile
                                                                    // become the end position handed to the rest of the
                                                                    // fragment.
                                                                    setEndPosition(MapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                                                }

                                                                FSLog.setLog("icons - mapiconstask");
                                                                // Icons load first, then invokeRefresh, then bounds
                                                                // are recomputed with a null argument, and this
                                                                // order follows the updated active mobile.
                                                                loadIcons(MapFragment.this);

                                                                invokeRefresh(MapFragment.this);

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
                                                                        invokeCreateDrawable(MapFragment.this, getCurrentMarker(MapFragment.this).getPosition());

                                                                        // The gradient is drawn over the whole bitmap from
                                                                        // getBitmap, and the circle is then moved to the
                                                                        // refreshed coordinates of the active mobile.
                                                                        Canvas canvas = new Canvas(getBitmap(MapFragment.this));
                                                                        getGradientDrawable(MapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                                                        getGradientDrawable(MapFragment.this).draw(canvas);
                                                                        getCircle(MapFragment.this).b(true);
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
                                                                        getCircle(MapFragment.this).b(false);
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
                                                                                            setTripSummaryInfo(MapFragment.this, (TripSummaryInfo) output);
                                                                                            setSingleMobileData();
                                                                                        }
                                                                                        setRefreshButtonEnabled(MapFragment.this, true);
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
                                                                    options.a = p;
                                                                    // getPointIconBMD maps a type of 15 or more to slot
                                                                    // 0.
                                                                    options.d = getPointIconBMD((int) Config.activePoint.getTyp());
                                                                    options.b = Config.activePoint.getName();
                                                                    setMarkerOptionsPoints(MapFragment.this, options);

                                                                    if (getPointMarker(MapFragment.this) != null) {
                                                                        getPointMarker(MapFragment.this).d();
                                                                    }

                                                                    setPointMarker(MapFragment.this, getGoogleMap(MapFragment.this).a(getMarkerOptionsPoints(MapFragment.this)));
                                                                }
                                                                // Normal end of a focused pass: the icons task is
                                                                // released and the button re-enabled.
                                                                clearMapIconsTask(MapFragment.this);
                                                                setRefreshButtonEnabled(MapFragment.this, true);

                                                            } else {
                                                                // Stale single-mobile result: it is discarded, and
                                                                // the refresh state and icon are restored.
                                                                clearMapIconsTask(MapFragment.this);
                                                                refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                                                setRefreshButtonEnabled(MapFragment.this, true);
                                                            }
                                                        }
                                                    }));
                                            // Runs only when the request was newly created just
                                            // above.
                                            getRunner().executeAsync(getFetchSingleMobileTask(MapFragment.this));
                                        } else {
                                            clearMapIconsTask(MapFragment.this);
                                            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                        }
                                    } else {
                                        // In the background the button is re-enabled and the
                                        // method returns, skipping the icon reset below.
                                        if (Config.appBackground) {
                                            setRefreshButtonEnabled(MapFragment.this, true);
                                            return;
                                        }else {
                                            // Unfocused pass: the counter resets and the task is
                                            // released. Clustering is rebuilt only when the point
                                            // switch is on and there are no point markers,
                                            // otherwise markers are updated in place.
                                            callingcount = 0;
                                            clearMapIconsTask(MapFragment.this);
                                            if(Config.is_point_switch && (getPointMarkersList(MapFragment.this) == null || getPointMarkersList(MapFragment.this).isEmpty())){
                                                invokeCluster(MapFragment.this);
                                            }else{
                                                invokeUpdateMarkers(MapFragment.this);
                                            }

                                        }
                                    }

                                    // Reached by the focused branch and the unfocused foreground
                                    // branch once their work has been queued.
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    setRefreshButtonEnabled(MapFragment.this, true);
                                }
                                else {
                                    setRefreshButtonEnabled(MapFragment.this, true);
                                }
                            }
                        });
                // Runs the icons task created above, whose callback continues the pipeline.
                getRunner().executeAsync(mapIconsTask);
            }
            // Restored synchronously once the tasks are queued. The callbacks also restore it when
            // they finish.
            refreshButtonEnabled = true;
            googleMap.getUiSettings().a(true);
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
            if (bottomSheetBehavior.f)
                bottomSh = ViewGroup.LayoutParams.MATCH_PARENT;
            else
                bottomSh = bottomSheetBehavior.e;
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
        mMapView.b(savedInstanceState);
        mMapView.setVisibility(View.GONE);

        MapsInitializer.initialize(getContext(), MapsInitializer.Renderer.LATEST, new OnMapsSdkInitializedCallback() {
            @Override
            public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
                FSLog.setLog("mapinitialized : " + renderer.name());
                initializeFragment(MapFragment.this);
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
                    if (com.google.android.material.bottomsheet.a_2.c(getActivity()) != PackageManager.PERMISSION_GRANTED
                            || com.google.android.material.bottomsheet.a_2.b(getActivity()) != PackageManager.PERMISSION_GRANTED) {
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
     * Static, so all instances share the 15 icon slots. Slots stay null until assigned.
     */
    private static BitmapDescriptor[] pointIcons = new BitmapDescriptor[15];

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
                invokeSetPointsSwitchListener(MapFragment.this);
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
            mMapView.a.d();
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
            LifecycleDelegate delegate = mMapView.a.a;
            if (delegate != null) {
                delegate.onLowMemory();
            }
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
            map.f();
        }

        this.googleMap = map;

        try {
            // Checked RemoteExceptions from the map calls are rethrown unchecked as
            // RuntimeRemoteException.
            map.a.L2(Config.is_traffic_switch);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        UiSettings settings = this.googleMap.getUiSettings();
        try {
            settings.a.Q2();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

        settings = this.googleMap.getUiSettings();
        try {
            settings.a.m0();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }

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
        Boolean fineAndCoarserPermission = ((PermissionHelper.checkPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                PermissionHelper.checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ? true : false);

        // A focused mobile keeps the camera on that mobile, so location lookup and the second
        // camera move are skipped.
        if (!Config.focusMobile) {
            if (fineAndCoarserPermission) {
                googleMap.n(true);
                googleMap.getUiSettings().b();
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

}
