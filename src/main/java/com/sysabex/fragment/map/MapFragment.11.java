/*
 * Drives a map screen that draws mobiles, customer points and addresses from shared Config state
 * and reacts to marker clicks, search text and lifecycle events. Config.focusPoint, focusMobile
 * and focusAddress decide what setFocus centres the camera on, and each branch clears the other
 * two flags so only one focus stays active. Marker clicks go either to the mobile cluster manager
 * or to markerclick, depending on the cluster switches and the current focus. The refresh and
 * address-search timers are kept in fields so that lifecycle callbacks and newer queries can
 * cancel them before they fire. setData runs its redraw steps on the UI thread.
 */
package com.sysabex.fragment.map;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Switch;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.StreamUtil;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.CustomerPoint;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.Icon;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every listener callback below runs on this one instance, so all of them read and write the same
 * fields and the same Config flags.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener<Mobile>, ClusterManager.OnClusterItemClickListener<Mobile> {

    public ImageButton locationButton;
    public ImageButton focusButton;
    public ImageButton refreshButton;

    /**
     * pointSwitch resets this to FALSE on every call.
     */
    private Boolean changePointSwitchInFocus;
    /**
     * onMarkerClick counts any marker in this list as a point marker. When point clustering is
     * off, pointSwitch passes the switch value to each one through j.
     */
    private List<Marker> pointMarkersList;

    /**
     * Held weakly, so the manager can be garbage-collected. onMarkerClick calls get() only after
     * isMobileClusterManagerEnabled returns true.
     */
    private WeakReference<ClusterManager<Mobile>> mobileClusterManager;
    /**
     * In the mobile branch, setFocus passes the negation of this flag to cancelButtonClick.
     */
    private boolean refresh;
    /**
     * A one-shot flag: onQueryTextChange reads it and clears it, so only the first text change
     * after it is set is skipped.
     */
    private boolean selected;
    /**
     * The address branch of setFocus replaces this marker; the point and mobile branches call d()
     * on it.
     */
    private Marker locMarker;
    private Marker pointMarker;
    private MarkerOptions markerOptionsPoints;
    private MarkerOptions markerOptionsAddress;

    /**
     * Together with longitudeF, this is the coordinate tested each time setFocus updates
     * locationButton's selected state.
     */
    private double latitudeF;
    private double longitudeF;

    private MapView mMapView;
    private CameraPosition cameraPositionPoint;
    private CameraPosition cameraPositionMobile;
    private ImageButton filter;
    private Switch mobileTagSwitch;
    private GoogleMap googleMap;
    private Marker currentMarker;
    private String query;
    private ValueAnimator rippleAnimator;
    private ValueAnimator carAnimator;
    private FrameLayout sheetFrame3;
    private Bitmap bitmap;
    private GradientDrawable gradientDrawable;
    private GroundOverlay circle;
    private SearchView mapSearch;
    private AppCompatImageButton searchCloseBtn;
    private SingleMobile mobile;
    private Boolean resume;

    /**
     * The only pending address search; searchAddresses cancels it before starting a new one.
     */
    private CountDownTimer addressSearchDownTimer;
    private CountDownTimer refreshTimer;

    /**
     * onResume sets this to false whenever Config.is_point_switch is on.
     */
    private boolean refreshButtonEnabled;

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
            googleMap.getUiSettings().a(true);
            boolean isPoint = pointMarkersList.contains(marker) || getPoint(marker) != null;
            boolean isAddressFocused = Config.focusAddress && Config.activeAddress != null;
            if (Config.is_point_cluster_switch && isPoint) {
                return mobileClusterManager.get().a.onMarkerClick(marker);
            } else if (Config.is_mobile_cluster_switch && !Config.focusMobile && !isPoint && !isAddressFocused) {
                return mobileClusterManager.get().a.onMarkerClick(marker);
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
            mMapView.a.f();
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
            mMapView.a.j();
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
                    pointMarkersList.forEach(marker -> marker.j(true));
                } else {
                    for (Marker marker : pointMarkersList) {
                        marker.j(true);
                    }
                }
            } else if (Build.VERSION.SDK_INT >= 24) {
                pointMarkersList.forEach(marker -> marker.j(false));
            } else {
                for (Marker marker : pointMarkersList) {
                    marker.j(false);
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
                MapFragment.refreshMobileMarkers(MapFragment.this);
                MapFragment.refreshPointMarkers(MapFragment.this);
                MapFragment.refreshTripMarkers(MapFragment.this);
                MapFragment.refreshSurroundingMarkers(MapFragment.this);
                MapFragment.refreshAddressMarkers(MapFragment.this);
                MapFragment.refreshClusters(MapFragment.this);
                MapFragment.refreshFilterState(MapFragment.this);
                MapFragment.refreshSearchState(MapFragment.this);
                MapFragment.refreshFocusState(MapFragment.this);
            }
        });
    }

    public void setFocus() {
        // Point focus also needs activePoint. If focusPoint is set but activePoint is null,
        // control falls through to the mobile and address checks.
        if (Config.focusPoint && Config.activePoint != null) {
            if (pointMarker != null) {
                pointMarker.j(true);
            }
            showFilterMobilesButton(false);
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) {
                locMarker.d();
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
            mapSearch.t(Config.activePoint.getName());

            if (Config.is_point_cluster_switch && Config.pointList.size() > 1 && Config.activePoint == null)
                return;
            LatLng latLng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            MarkerOptions pointOptions = new MarkerOptions();
            pointOptions.a = latLng;
            // The point's type is cast to int, which truncates any fraction, to choose the icon.
            pointOptions.d = getPointIconBMD((int) Config.activePoint.getTyp());
            pointOptions.b = Config.activePoint.getName();
            markerOptionsPoints = pointOptions;
            if (pointMarker != null) {
                pointMarker.d();
            }
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            if (pointMarker != null) {
                pointMarker.k();
            }
            googleMap.x(this);

            // Both camera updates below aim at the same target at zoom 18.
            CameraPosition.Builder pointCamera = new CameraPosition.Builder();
            pointCamera.a = latLng;
            pointCamera.b = 18F;
            cameraPositionPoint = pointCamera.build();

            googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.e(location);
            // The button is selected only when the w0 test on (latitudeF, longitudeF) passes and b
            // from g() is at least 12. For example, 11.9 leaves it unselected.
            locationButton.setSelected((googleMap.i().a().e.w0(new LatLng(latitudeF, longitudeF)) && (googleMap.g().b >= 12)));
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
                locMarker.d();
            }
            if (pointMarker != null) {
                pointMarker.d();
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
                googleMap.getUiSettings().a(!Config.focusClickMap);
            }
            cancelButtonClick(!refresh);
            // The margin is set later on the UI thread. The dimension is converted to pixels and
            // truncated to an int.
            sheetFrame3.post(new Runnable() {
                @Override
                public void run() {
                    MapFragment fragment = MapFragment.this;
                    MapFragment.setMargins(fragment, MapFragment.getLytBottomButtons(fragment),
                            (int) getResources().getDimension(R.dimen.map_trip_peek));
                }
            });
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }
            if (currentMarker != null) {
                currentMarker.d();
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
                markerOptions.a = latLng;
                markerOptions.b = Config.activeMobile.getAlias();
                markerOptions.d = bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile));
                marker[0] = googleMap.addMarker(markerOptions);
            } else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.a = latLng;
                markerOptions.b = Config.activeMobile.getAlias();
                markerOptions.d = bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile),
                        Config.activeMobile.getAlias());
                marker[0] = googleMap.addMarker(markerOptions);
            }
            if (marker[0] != null) {
                marker[0].e();
                currentMarker = marker[0];
            }

            LatLng currentMarkerLatLng = currentMarker.getPosition();

            CameraPosition.Builder mobileCamera = new CameraPosition.Builder();
            mobileCamera.target(currentMarkerLatLng);
            mobileCamera.b = 18F;
            cameraPositionMobile = mobileCamera.build();

            googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            locationButton.setSelected(googleMap.i().a().e.w0(new LatLng(latitudeF, longitudeF)) && (googleMap.g().b >= 12));
            mapSearch.t(Config.activeMobile.getAlias());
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
                circle.b(true);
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
                pointMarker.d();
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
            mapSearch.t(Config.activeAddressStr);
            LatLng latLng = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            MarkerOptions addressOptions = new MarkerOptions();
            addressOptions.a = latLng;
            // The address icon is drawn at its intrinsic size, unlike the vector icons used for
            // mobiles.
            addressOptions.d = bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i);
            addressOptions.b = Config.activeAddressStr;
            markerOptionsAddress = addressOptions;
            if (locMarker != null) {
                locMarker.d();
            }
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.k();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.e(location);
            locationButton.setSelected((googleMap.i().a().e.w0(new LatLng(latitudeF, longitudeF)) && (googleMap.g().b >= 12)));

            // query keeps the text shown for the focused item, so it matches what the search box
            // was given.
            query = Config.activeAddressStr;
        } else {
            // With no focus flag set, only the bottom sheet is hidden; markers and the camera stay
            // as they are.
            showBottomSheetLayout(Boolean.FALSE);
        }
    }

}
