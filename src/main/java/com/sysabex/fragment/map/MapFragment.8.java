/*
 * Runs a map screen that has three search result lists: addresses, mobiles and points. A click in
 * any list sets the single active selection and its focus flag in the shared Config state, swaps
 * the search frame for the map, and adds the picked label to a recent-history string set in
 * SharedPreferences. Mobiles and points are drawn either through one shared cluster manager, using
 * an algorithm sized to the screen, or as plain markers, depending on the Config switches. The
 * file also styles the satellite/transit toggle pair and handles the traffic switch, which saves
 * its state to Cache and applies it to the map.
 */
package com.sysabex.fragment.map;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.NonHierarchicalViewBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;
import com.google.maps.android.collections.MarkerManager;
import com.sysabex.R;
import com.sysabex.adapter.AddressSearchAdapter;
import com.sysabex.adapter.MobileSearchAdapter;
import com.sysabex.adapter.PointSearchAdapter;
import com.sysabex.dialog.HiddenMapButtonsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Address;
import com.sysabex.model.Mobile;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;
import com.sysabex.util.ItemClickSupport;
import com.sysabex.util.MobileRenderer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as the listener for marker clicks, API connection callbacks, map readiness,
 * search query text, and cluster and cluster-item clicks, so these callbacks arrive on this
 * instance.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {

    /**
     * The show-more click passes this static field, not this, to the dialog, so the dialog
     * receives whatever fragment was last stored here.
     */
    public static MapFragment instance;

    private GoogleMap googleMap;
    private TextView satelliteText, transitText;
    private FrameLayout satellite, transit;

    private GradientDrawable gradientDrawable;
    private ImageButton btnShowMore;

    private Switch trafficSwitch;

    /**
     * Point clustering and mobile clustering both install their algorithm, renderer and items on
     * the manager held here, always reading it through get().
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;

    private MarkerManager markerManager;
    /**
     * Created once, sized to the display's pixel dimensions, and reused by both clusterer setups.
     */
    private Algorithm<Mobile> algorithm;

    /**
     * Created once, on the first clustered run of either setup, and then reused for every later
     * run.
     */
    private MobileRenderer renderer;

    /**
     * Cleared around the initial setChecked in setTrafficSwitchListener and set again afterwards.
     */
    private Boolean runAnalytics;

    private RecyclerView recyclerViewAddresses, recyclerViewMobiles, recyclerViewPoints;
    private RecyclerView recyclerViewLastAddresses, recyclerViewLastMobiles, recyclerViewLastPoints;

    private MobileSearchAdapter mobileSearchAdapter;

    private PointSearchAdapter pointSearchAdapter;

    private AddressSearchAdapter addressSearchAdapter;


    /**
     * Set to true whenever a clusterer setup finds its cluster switch off.
     */
    private boolean refreshButtonEnabled;
    /**
     * Set to false once mobiles have been handed to the clusterer. While it is false and a mobile
     * cluster manager exists, setUpMobileClusterer stops early.
     */
    private boolean mobileclusterableEnabled;
    /**
     * Set to false once points have been handed to the clusterer.
     */
    private boolean pointclusterableEnabled;
    /**
     * Read together with addresses using the same click position, so the two lists must have the
     * same order and length.
     */
    public List<Address> addressList;

    public List<String> addresses;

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
                            MapFragment.getLastAddresses3(MapFragment.this).clear();
                            MapFragment.getLastAddressesLoc(MapFragment.this).clear();

                            MapFragment.getLastAddresses3(MapFragment.this).addAll(loggedAddresses);
                            MapFragment.getLastAddressesLoc(MapFragment.this).addAll(loggedAddressesLoc);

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

                            MapFragment.getLastAddresses3(MapFragment.this).clear();
                            MapFragment.getLastAddresses3(MapFragment.this).addAll(hashSet);

                            MapFragment.getLastAddressesLoc(MapFragment.this).clear();
                            MapFragment.getLastAddressesLoc(MapFragment.this).addAll(hashSetLoc);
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
                        if (position < 0 || position >= MapFragment.getMobileSearchAdapter(MapFragment.this).myDataset.size()) {
                            return;
                        }

                        Config.activeMobile = MapFragment.getMobileSearchAdapter(MapFragment.this).myDataset.get(position);

                        // The map is touched here only when it is usable.
                        if (MapFragment.isFragmentGoogleMapEnabled(MapFragment.this)) {
                            MapFragment.getGoogleMap(MapFragment.this).f();
                        }

                        MapFragment.setSelected(MapFragment.this, true);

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

                        MapFragment.clearRippleAnimator(MapFragment.this);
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
                            MapFragment.getLastMobiles3(MapFragment.this).clear();
                            MapFragment.getLastMobiles3(MapFragment.this).addAll(loggedMobiles);
                        } else {
                            ArrayList<String> mList = new ArrayList<>();
                            mList.add(Config.activeMobile.getAliasAndDriverInfo());

                            HashSet<String> hashSet = MobileSearchAdapter.convertListToSet(mList);

                            editor.putStringSet("mobiles", hashSet);
                            MapFragment.getLastMobiles3(MapFragment.this).clear();
                            MapFragment.getLastMobiles3(MapFragment.this).addAll(hashSet);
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
                        Config.activePoint = MapFragment.getPointSearchAdapter(MapFragment.this).myDataset.get(position);

                        // Marked as selected, as mobiles are. The address click does not do this.
                        MapFragment.setSelected(MapFragment.this, true);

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

                            MapFragment.getLastPoints2(MapFragment.this).clear();
                            MapFragment.getLastPoints2(MapFragment.this).addAll(loggedPoints);
                        } else {
                            ArrayList<String> mList = new ArrayList<>();
                            mList.add(Config.activePoint.getName());

                            HashSet<String> hashSet = PointSearchAdapter.convertListToSet(mList);

                            editor.putStringSet("points", hashSet);
                            MapFragment.getLastPoints2(MapFragment.this).clear();
                            MapFragment.getLastPoints2(MapFragment.this).addAll(hashSet);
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
            mobileClusterManager.get().b.c();
            mobileClusterManager.get().c.c();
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
            mobileClusterManager.get().b.c();
            mobileClusterManager.get().c.c();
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
                        // The map call can throw the checked RemoteException, which is rethrown
                        // unchecked as RuntimeRemoteException.
                        try {
                            map.a.L2(true);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }

                    } else {

                        GoogleMap map = MapFragment.getGoogleMap(MapFragment.this);
                        try {
                            map.a.L2(false);
                        } catch (RemoteException e) {
                            throw new RuntimeRemoteException(e);
                        }
                    }
                }

                // Runs only for real changes, since matching values return early above.
                MapFragment.invokeAnalytics(MapFragment.this);
            }
        });

        // runAnalytics is held false while the switch is set from Config.is_traffic_switch, then
        // set to true.
        runAnalytics = false;
        trafficSwitch.setChecked(Config.is_traffic_switch);
        runAnalytics = true;
    }

}
