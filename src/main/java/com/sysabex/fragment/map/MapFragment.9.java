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
package com.sysabex.fragment.map;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import tasks.GestureClickRunnable;

/**
 * Acts as its own listener for marker clicks, API client connection, map readiness, search text
 * and cluster or cluster-item clicks, so all of these callbacks share the fields below.
 */
public class MapFragment extends BaseFragment
        implements
        GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks,
        OnMapReadyCallback,
        SearchView.OnQueryTextListener,
        ClusterManager.OnClusterClickListener<Mobile>,
        ClusterManager.OnClusterItemClickListener<Mobile> {

    /**
     * Both icon arrays have a fixed length of 9, so valid indices are 0 to 8; they are handed out
     * through getIconArrayOfMobile and getIcons.
     */
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] icons = new BitmapDescriptor[9];

    /**
     * These are public and are dereferenced in setZoomButtonListener, so they must be assigned
     * before that method runs or it throws a NullPointerException.
     */
    public FrameLayout zoomInButton;
    public FrameLayout zoomOutButton;

    /**
     * While either list is null, the matching update method skips its marker pass entirely, though
     * it still goes on to the cluster step.
     */
    private List<Marker>             mobileMarkersList;
    private List<Marker>             pointMarkersList;
    private GroundOverlay            circle;
    private GoogleMap                googleMap;
    private GradientDrawable         gradientDrawable;
    private FrameLayout              frameMap;
    private CoordinatorLayout        frameSearch;
    private NestedScrollView         relateds;
    private NestedScrollView         lasts;
    private FrameLayout              mobilesFrame;
    private FrameLayout              addressesFrame;
    private FrameLayout              pointsFrame;
    private Marker                   currentMarker;
    private CardView                 focusMsg;
    private SingleMobile             mobile;
    private Switch                   mobileClusterSwitch;
    /**
     * Held weakly so this field does not keep the manager alive; every use goes through get(),
     * after the isMobileClusterManagerEnabled check.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    private Switch                   mobileTagSwitch;
    /**
     * These are boxed Booleans, so they can be null until set; in this class
     * changePointSwitchInFocus is only ever set to TRUE, through markChangePointSwitchInFocus.
     */
    private Boolean                  closeFrameSearch;
    private Boolean                  changePointSwitchInFocus;
    private ImageButton              filterMobilesBtn;

    /**
     * showRipples replaces this animator on every call; the two holders are passed to it as the
     * values it animates.
     */
    private ValueAnimator              rippleAnimator;
    private PropertyValuesHolder       radiusHolder;
    private PropertyValuesHolder       transparencyHolder;

    /**
     * Both indices go back to 0 only through resetCurrentIndex and resetCurrentMapIndex.
     */
    private int  currentIndex;
    private int  currentMapIndex;
    private int  currentGreenMarkerResourceIndex = 0;
    /**
     * False while a marker refresh or a zoom animation is running, and set back to true when
     * either one ends.
     */
    private boolean refreshButtonEnabled;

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
            MapFragment.setRefreshButtonEnabled(MapFragment.this, false);
            params.put(Parameter.button_name, "map_zoom_in");
            try {
                MapFragment.getGoogleMap(MapFragment.this).animateCamera(
                        new CameraUpdate(CameraUpdateFactory.e().X1()),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                MapFragment.setRefreshButtonEnabled(MapFragment.this, true);
                            }
                            @Override
                            public void onFinish() {
                                MapFragment.setRefreshButtonEnabled(MapFragment.this, true);

                            }
                        }
                );

            } catch (RemoteException remoteException) {
                // A click listener lambda cannot throw a checked exception, so the RemoteException
                // is rethrown wrapped in the unchecked RuntimeRemoteException.
                throw new RuntimeRemoteException(remoteException);
            }
        });
        // Mirrors the zoom-in handler, with the other camera update and its own button_name.
        zoomOutButton.setOnClickListener(v -> {

            if (!isFragmentGoogleMapEnabled(MapFragment.this)) return;
            MapFragment.setRefreshButtonEnabled(MapFragment.this, false);
            params.put(Parameter.button_name, "map_zoom_out");
            try {
                MapFragment.getGoogleMap(MapFragment.this).animateCamera(
                        new CameraUpdate(CameraUpdateFactory.e().r1()),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onCancel() {
                                MapFragment.setRefreshButtonEnabled(MapFragment.this, true);
                            }
                            @Override
                            public void onFinish() {
                                MapFragment.setRefreshButtonEnabled(MapFragment.this, true);
                            }
                        }
                );
            } catch (RemoteException remoteException) {
                throw new RuntimeRemoteException(remoteException);
            }
        });

        x1.p(analytics, Name.button_click, params);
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

    private void showRecyclerViewAddress(boolean isVisible) {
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
        rippleAnimator.setDuration(2000L);
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimator.addUpdateListener(animator -> updateRipple(animator));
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

    public static void runGestureClickListener(MapFragment fragment, Handler handler, GestureClickRunnable runnable, int i) {
        fragment.onGestureClick(handler, runnable, i);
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
                invokeUpdateMobileMarker(MapFragment.this);
            }
        });

        googleMap.x(this);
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
                        if (Objects.equals(mobileMarker.c(), mobile.getAlias())) {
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
                final Collection items = mobileClusterManager.get().d.a();
                removeMarkersMobilesClusterList =
                        (Set) items.stream()
                                .filter(new MapMarkerPredicate(5))
                                .collect(Collectors.toSet());
            } else {
                removeMarkersMobilesClusterList = new HashSet();
                final Iterator clusterIterator = mobileClusterManager.get().d.a().iterator();

                while (clusterIterator.hasNext()) {
                    final Mobile mobile = (Mobile) clusterIterator.next();
                    if (mobile.getPoint()) {
                        removeMarkersMobilesClusterList.add(mobile);
                    }
                }
            }
            mobileClusterManager.get().c();
            mobileClusterManager.get().a(removeMarkersMobilesClusterList);
            if (mobileClusterSwitch.isChecked())
                mobileClusterManager.get().a(Config.mobileList);
            mobileClusterManager.get().d();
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
                        if (Objects.equals(mobileMarker.c(), mobile.getAlias())) {
                            markerDrawnGoogleMap = true;
                            mobileMarker.setPosition(latLng);
                            mobileMarker.j(Config.is_point_switch);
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
                final Collection items = mobileClusterManager.get().d.a();
                summaryMarkersDrawnFlag = StreamUtil.unwrapOrNull(items.stream()
                        .filter(new MapMarkerPredicate(5)).findFirst()) != null;
            } else {
                summaryMarkersDrawnFlag = false;
                Iterator clusterIterator = mobileClusterManager.get().d.a().iterator();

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
            // the cluster switch is checked.
            final Set removePointsMobileList;
            if (Build.VERSION.SDK_INT >= 24) {
                final Collection items = mobileClusterManager.get().d.a();
                removePointsMobileList =
                        (Set) items.stream()
                                .filter(new MapMarkerPredicate(10)).collect(Collectors.toSet());
            } else {
                removePointsMobileList = new HashSet();
                final Iterator clusterIterator = mobileClusterManager.get().d.a().iterator();

                while (clusterIterator.hasNext()) {
                    final Mobile mobile = (Mobile) clusterIterator.next();
                    if (!mobile.getPoint()) {
                        removePointsMobileList.add(mobile);
                    }
                }


            }
            mobileClusterManager.get().c();
            mobileClusterManager.get().a(removePointsMobileList);
            if (mobileClusterSwitch.isChecked())
                mobileClusterManager.get().a(Config.pointList);
            mobileClusterManager.get().d();
        }


        // Finishes the refresh chain whether or not the point-marker branch ran.
        Config.progressDialogMessage(null, null);
        loadingProgress(Boolean.FALSE);
        refreshButtonEnabled = true;
    }

    public static boolean invokeMatchesFocus(Mobile mobile) {
        return matchesFocus(mobile);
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
        return matchesMarkerPoint(marker, point);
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
        fragment.loadNextPointChunkStep(list);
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
        return matchesMobilePoint(mobile, point);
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
        fragment.loadMapNextChunkStep(list);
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
}
