/*
 * Shows a Huawei map of mobiles, points and one searched address, and keeps at most one of them in
 * focus. onResume reinitializes the screen and starts the periodic refresh; onPause and onStop
 * cancel that refresh and pass the lifecycle on to the MapView. When the map is ready, onMapReady
 * clears old mobile markers, applies the map settings held in Config and checks location
 * permission. A marker tap in onMarkerClick adjusts the focus flags in Config, and setFocus then
 * redraws the matching marker, camera and ripple. The flags focusPoint, focusMobile and
 * focusAddress in Config are shared state: setFocus checks them in that order and clears the other
 * two.
 */
package com.sysabex.fragment.map;
import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.dialog.AddressOptionsDialog;
import com.sysabex.dialog.MobileOptionsDialog;
import com.sysabex.dialog.PointOptionsDialog;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Mobile;
import com.sysabex.model.SingleMobile;
import com.sysabex.util.Config;
import java.util.List;

public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {
    /**
     * Receives onPause and onStop from this fragment, and only when it is non-null.
     */
    private MapView mMapView;
    /**
     * Set in onMapReady; the marker, camera and focus code below reads it and expects the map to
     * be ready.
     */
    private HuaweiMap googleMap;
    /**
     * valueAnimator is paused whenever a mobile or another target takes focus; valueAnimator2 is
     * started for the ripple under a mobile in status 41 or 42 and paused otherwise.
     */
    private ValueAnimator valueAnimator,valueAnimator2;

    /**
     * Membership in these lists is how onMarkerClick tells a mobile tap from a point tap.
     */
    private List<Marker> mobileMarkersList, pointMarkersList;
    private SingleMobile mobile;
    private MarkerOptions markerOptionsAddress;
    private MarkerOptions markerOptionsPoints;
    private Boolean resume;
    private String query;
    /**
     * locMarker marks the searched address, pointMarker the focused point and currentMarker the
     * focused mobile; setFocus removes or clears whichever ones are not in focus.
     */
    private Marker locMarker, pointMarker, currentMarker;
    private CameraPosition cameraPositionMobile;
    private CameraPosition cameraPositionPoint;
    /**
     * The focused mobile's id from getMobile() and its marker position, both recorded when another
     * mobile is tapped.
     */
    private float markerOldId;
    private LatLng markerOldPosition;
    private ImageButton filter;
    public ImageButton focusButton, locationButton, refreshButton;

    public MobileOptionsDialog mobileOptionsDialog;
    public AddressOptionsDialog addressOptionsDialog;
    public PointOptionsDialog pointOptionsDialog;

    private boolean selected;
    private GradientDrawable gradientDrawable;
    private SearchView mapSearch;
    /**
     * Ground overlay under the focused mobile; setFocus draws a tinted bitmap into it and moves it
     * to the marker.
     */
    private GroundOverlay circle;
    private Bitmap bitmap;
    private AppCompatImageButton searchCloseBtn;
    private FrameLayout sheetFrame3, satellite, transit;

    /**
     * A non-null refreshTimer means a refresh is running; onResume starts one only when it is
     * null.
     */
    private CountDownTimer refreshTimer,addressSearchDownTimer;
    private Location location;
    /**
     * Compared against the visible region to set locationButton; a zero in either coordinate
     * counts as no known position in onMapReady.
     */
    private double longitudeF;
    private double latitudeF;
    /**
     * Passed negated to cancelButtonClick when a mobile gains focus.
     */
    private boolean refresh;

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.Current.checkedItem("map");
        // Panning instead of resizing keeps the map layout fixed while the search keyboard is
        // open.
        if (getActivity() != null) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        resume = true;
        init();
        // Starts the refresh only once the mobile list is loaded and no timer exists, so repeated
        // resumes never stack timers.
        if (Config.mobileList != null && refreshTimer == null) refresh();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and nulling the timer lets the null check in onResume restart it on the next
        // resume.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (mMapView != null)
            mMapView.onStop();
    }

    public void requestLocationPermission(Boolean granted) {
        // Reruns onMapReady with the stored map so the location layer is turned on after a grant;
        // a denial changes nothing.
        if (granted) onMapReady(googleMap);
    }

    @Override
    public void onMapReady(HuaweiMap googleMap) {
        if (getActivity() == null) return;
        // Removing every old mobile marker first prevents duplicates when onMapReady runs again,
        // for example after a permission grant. forEach on API 24 and up and the plain loop have
        // the same effect.
        if (mobileMarkersList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                mobileMarkersList.forEach(Marker::remove);
            else {
                for (Marker marker : mobileMarkersList) {
                    marker.remove();
                }
            }
            mobileMarkersList.clear();
        }
        // The camera jumps to Config.turkeyHMSPosition at the device's default zoom before the map
        // is stored.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        this.googleMap = googleMap;
        // Clustering is turned on if either the mobile or the point cluster switch is on.
        this.googleMap.setMarkersClustering(Config.is_mobile_cluster_switch || Config.is_point_cluster_switch);
        this.googleMap.setTrafficEnabled(Config.is_traffic_switch);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);//Yol Tarifi (map include options)
        animateCameraDefaultPosition(true);
        setPointIcons();
        // callOnClick reuses the listeners on these views to apply the saved map type.
        if (Config.satellite) satellite.callOnClick();
        else transit.callOnClick();

        // With no mobile in focus the map works around the user's location; otherwise the refresh
        // button's click handler runs instead.
        final boolean noFocusMobile = !Config.focusMobile;
        boolean check;
        if (noFocusMobile) {
            // Either fine or coarse location permission is enough to show the user's position
            check = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (check) {
                this.googleMap.setMyLocationEnabled(true);//true blue dot & white center with camera move action
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Stores the camera target in Config.myHMSPosition on every move, so it follows
                // the camera centre, not the location fix.
                this.googleMap.setOnCameraMoveListener(new HuaweiMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        LatLng target = getGoogleMap(HMSMapFragment.this).getCameraPosition().target;
                        if (target != null) Config.myHMSPosition = target;
                    }
                });
                location = getCurrentLatLong(getContext(), MainActivity.Current);
                MainActivity.Current.location = location;
                // The toast shows only when there is no fix and latitudeF or longitudeF is zero; a
                // null fix with latitudeF 41.0 and longitudeF 0 still shows it.
                if (location == null) {
                    if (latitudeF == 0 || longitudeF == 0)
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_provider), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without permission, initMaps runs before the request and the early return keeps
                // it from running twice; a later grant comes back through
                // requestLocationPermission.
                if (!MainActivity.Current.check_location_permission()) {
                    initMaps();
                    MainActivity.Current.askPermissions();
                    return;
                }
            }
            animateCameraDefaultPosition(false);
        } else refreshButton.callOnClick();

        initMaps();
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // A point is recognised either by list membership or by getPoint resolving the marker.
        boolean isPoint = pointMarkersList.contains(marker) || getPoint(marker) != null;
        boolean isAddress = Config.focusAddress && Config.activeAddress != null;
        // These two lines can only clear the flags: focusPoint survives only a point tap, and
        // focusAddress only while an active address exists.
        if (Config.focusPoint) Config.focusPoint = isPoint;
        if (Config.focusAddress) Config.focusAddress = isAddress;

        // Address focus takes priority over the marker type: any tap shows the info windows and
        // the address options dialog.
        if (Config.focusAddress && Config.activeAddress != null) {
            marker.showInfoWindow();
            if (locMarker != null)
                locMarker.showInfoWindow();
            if (addressOptionsDialog == null)
                addressOptionsDialog = new AddressOptionsDialog(getContext());
            addressOptionsDialog.init();
        } else if (mobileMarkersList.contains(marker)) {
            // Tapping the mobile already in focus (title equals the active alias) opens the
            // options dialog, which is created once and reused.
            if (Config.focusMobile && Config.isNotNull(marker.getTitle()) && Config.activeMobile != null && Config.isNotNull(Config.activeMobile.getAlias()) && marker.getTitle().equals(Config.activeMobile.getAlias())) {
                if (mobileOptionsDialog == null)
                    mobileOptionsDialog = new MobileOptionsDialog(getContext());
                mobileOptionsDialog.init();
            } else {
                // Tapping any other mobile makes it the active one, records its id and position,
                // moves the overlay and calls setFocus.
                if (valueAnimator != null) valueAnimator.pause();
                Config.activeMobile = getMobile(marker);
                currentMarker = marker;
                Config.focusMobile = true;
                // Set from the previous focusClickMap; setFocus recomputes it for the new mobile.
                focusButton.setSelected(Config.focusClickMap);
                markerOldPosition = currentMarker.getPosition();
                if (Config.activeMobile != null)
                    markerOldId = Config.activeMobile.getMobile();
                if (circle != null) circle.setPosition(markerOldPosition);
                setFocus();
            }
        } else if (pointMarkersList.contains(marker) || getPoint(marker) != null) {
            // A second tap on a point that is already in focus opens its options. Returning false
            // when no point resolves leaves the tap to the map's default handling.
            if (Config.focusPoint) {
                if (Config.activePoint == null) Config.activePoint = getPoint(marker);
                if (Config.activePoint == null) return false;
                if (pointMarker != null) pointMarker.showInfoWindow();
                if (pointOptionsDialog == null)
                    pointOptionsDialog = new PointOptionsDialog(getContext());
                pointOptionsDialog.init();
            } else {
                // With no point in focus, a tap toggles the info window, and hiding it also
                // dismisses and drops the options dialog.
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                    if (pointOptionsDialog != null && pointOptionsDialog.isShowing()) {
                        pointOptionsDialog.dismiss();
                        pointOptionsDialog = null;
                    }
                } else {
                    marker.showInfoWindow();
                    Config.activePoint = getPoint(marker);
                    if (Config.activePoint == null) return false;
                    Config.focusPoint = true;
                    setFocus();
                }
            }
        }
        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }

    public void setFocus() {
        // Only one branch runs, in the order point, mobile, address; with no flag set, only the
        // bottom sheet is hidden.
        if (Config.focusPoint) {
            if (pointMarker != null) pointMarker.setVisible(true);
            showFilterMobilesButton(false);
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) locMarker.remove();
            currentMarker = null;
            if (valueAnimator2 != null && valueAnimator2.isRunning()) valueAnimator2.pause();
            if (valueAnimator != null && valueAnimator.isRunning()) valueAnimator.pause();
            showBottomSheetLayout(false);
            mapSearch.t(Config.activePoint.getName());
            if (Config.is_point_cluster_switch && Config.pointList.size() > 1 && Config.activePoint == null)
                return;
            // A new point marker is built on every call, and the old one is removed first so only
            // one focused point marker exists.
            LatLng latLng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                    .position(latLng)
                    .icon(getPointIconBMD((int) Config.activePoint.getTyp()))
                    .title(Config.activePoint.getName());
            // The marker joins clustering only when point clustering is on.
            markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
            if (pointMarker != null) pointMarker.remove();
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();
            cameraPositionPoint = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();

            // The camera first jumps to zoom 15, then animateCamera zooms in to 18 from there.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(cu);
            // Selected only when the stored user position lies inside the visible region and the
            // zoom is at least 12.
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);

            query = Config.activePoint.getName();
        } else if (Config.focusMobile) {
            showFilterMobilesButton(false);
            boolean found = false;
            // The focused mobile must still be present in the current mobile list
            if (Config.mobileList != null & Config.activeMobile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Matches by the id from getMobile(); the stream and the loop give the same
                    // answer.
                    found = Config.mobileList.stream().filter(mobile -> mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()).findFirst().orElse(null) != null;
                } else {
                    for (Mobile mobile : Config.mobileList) {
                        if (mobile != null && mobile.getMobile() == Config.activeMobile.getMobile()) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            // If the focused mobile has left the list, the search close button's handler runs and
            // focus handling stops.
            if (!found) {
                searchCloseBtn.callOnClick();
                return;
            }

            Config.focusPoint = false;
            Config.focusAddress = false;
            if (locMarker != null) locMarker.remove();
            if (pointMarker != null) pointMarker.remove();
            if (valueAnimator != null && valueAnimator.isRunning())
                valueAnimator.pause();
            // Status 41 or 42 sets focusClickMap, which selects focusButton and turns off every
            // map gesture.
            if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42))
                Config.focusClickMap = true;
            else
                Config.focusClickMap = false;

            focusButton.setSelected(Config.focusClickMap);
            if (googleMap != null) {
                googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickMap);
            }
            cancelButtonClick(!refresh);
            // post defers the margin change until the view's queued layout work has run.
            sheetFrame3.post(new Runnable() {
                @Override
                public void run() {
                    setMargins(HMSMapFragment.this, getLytBottomButtons(HMSMapFragment.this), (int) getResources().getDimension(R.dimen.map_trip_peek));
                }
            });
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            // Stops before any camera move when getMarkerByTitle finds no marker for the active
            // mobile.
            currentMarker = getMarkerByTitle();
            if (currentMarker == null) return;
            LatLng latLng = currentMarker.getPosition();
            cameraPositionMobile = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(15)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);
            mapSearch.t(Config.activeMobile.getAlias());
            searchCloseBtn.setVisibility(View.VISIBLE);

            // For status 41 or 42 the ripple starts or resumes. The drawable is tinted green for
            // 41 and yellow otherwise, drawn into a bitmap of its intrinsic size, and set as the
            // overlay image at the marker.
            if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41 || Config.activeMobile.getMobileStatus() == 42)) {
                if (valueAnimator2 == null) showRipples(currentMarker.getPosition());
                else valueAnimator2.start();
                // mutate stops the color change from reaching other users of the same drawable
                // state.
                gradientDrawable.mutate();
                gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41 ? getContext().getResources().getColor(R.color.ripple_green) : getContext().getResources().getColor(R.color.ripple_yellow));
                gradientDrawable.invalidateSelf();
                bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
                gradientDrawable.draw(canvas);
                circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                circle.setVisible(true);
                gradientDrawable.setVisible(true, true);
                circle.setPosition(currentMarker != null ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
            } else if (valueAnimator2 != null && valueAnimator2.isRunning()) {
                valueAnimator2.pause();
                gradientDrawable.setVisible(false, true);
            }
            singleMobileTask();
            query = Config.activeMobile.getAlias();
        } else if (Config.focusAddress) {
            // Address focus with no active address just clears the flag.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null) pointMarker.remove();
            if (valueAnimator2 != null && valueAnimator2.isRunning()) valueAnimator2.pause();
            if (valueAnimator != null && valueAnimator.isRunning()) valueAnimator.pause();
            showFilterMobilesButton(false);
            showBottomSheetLayout(false);
            currentMarker = null;
            mapSearch.t(Config.activeAddressStr);
            LatLng latLng = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                    .position(latLng)
                    .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                    .title(Config.activeAddressStr);
            // Replacing the old address marker keeps exactly one on the map.
            if (locMarker != null) locMarker.remove();
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLng);

            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 18);
            googleMap.animateCamera(cu);
            locationButton.setSelected(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(latitudeF, longitudeF)) && googleMap.getCameraPosition().zoom >= 12f);

            query = Config.activeAddressStr;
        } else showBottomSheetLayout(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and change events both go through onTextChange.
        return onTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // When selected is set, exactly one change event is skipped; the flag is cleared and false
        // is returned.
        if (!selected) {
            return onTextChange(newText);
        }
        selected = false;
        return false;
    }

    public void searchAddresses(final String text) {
        // Null or empty text is ignored. Each new text cancels the pending 1000 ms countdown and
        // starts a fresh one, so rapid typing leaves only the latest countdown running.
        if (text != null && !text.equals("")) {
            query = text;
            if (addressSearchDownTimer != null) addressSearchDownTimer.cancel();
            addressSearchDownTimer = null;
            addressSearchDownTimer = new CountDownTimer(1000, 1000 ) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    public void setData() {
        // The recycler lists are set up first, then the three last-used lists are loaded into
        // them.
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
}
