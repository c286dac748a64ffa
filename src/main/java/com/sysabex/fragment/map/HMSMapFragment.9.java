/*
 * Drives the Huawei map screen's focus state and fills the vehicle detail bottom sheet.
 * setFocusAfter reads the shared Config flags focusPoint, focusMobile and focusAddress, takes the
 * first one set in that order and clears the others. It then places a marker and moves the camera
 * for the chosen point, vehicle or address, and for a vehicle it also draws or hides a status
 * ripple overlay. setSingleMobileData fills the sheet's views from singleMobile and
 * tripSummaryInfo, with Config.activeMobile supplying status and total distance, and builds CAN
 * bus and telemetry grids when the vehicle reports them. Both methods share the marker fields and
 * Config statics, so the flags set before a call decide which branch runs.
 */
package com.sysabex.fragment.map;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.adapter.CanbusAdapter;
import com.sysabex.adapter.TelemetryAdapter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Canbus;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.Telemetry;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.GridSpacingItemDecoration;
import java.util.Calendar;
import java.util.Date;

/**
 * Map fragment that listens for marker clicks, API client connection, map readiness and search
 * queries, and keeps the current focus markers and camera positions in fields shared by its
 * methods.
 */
public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener {
    /**
     * Static handle to a fragment of this class, readable from outside without a reference.
     */
    public static HMSMapFragment instance;
    private FrameLayout sheetFrame3;
    private LinearLayout lytTelemetry, lytCanbus;
    private RecyclerView rvTelemetry, rvCanbus;
    private TelemetryAdapter telemetryAdapter;
    private CanbusAdapter canbusAdapter;
    private TextView txtCanbusDate, txtTelemetryDate;
    private ValueAnimator valueAnimator2;
    private GradientDrawable gradientDrawable;
    private GroundOverlay circle;
    private Bitmap bitmap;
    public AppBarLayout mobileBottomSheet;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    private NestedScrollView scvBottomSheetMobile;
    private TextView speedMobile1, timeMobile1, alias, address, mobileKm, mesafe, maxSpeed, rolanti, timeMobile, timeUnitMobile,
            nearestPoint, nearestPoint2, loc, group, lastDriver, description;
    private SingleMobile singleMobile;
    private SingleMobile mobile;
    private TripSummaryInfo tripSummaryInfo;
    private AppCompatImageButton searchCloseBtn;
    private HuaweiMap googleMap;
    private FrameLayout frameMap;
    private CameraPosition cameraPositionAddress;
    private CameraPosition cameraPositionMobile;
    private CameraPosition cameraPositionPoint;
    private Marker currentMarker;
    private Marker locMarker;
    private Marker pointMarker;
    private MarkerOptions markerOptionsAddress;
    private MarkerOptions markerOptionsPoints;
    /**
     * Mobile id of the last vehicle focused through a map click while its status was 41; a second
     * click on the same id triggers animateCar instead of updating it.
     */
    private float markerOldId;
    /**
     * Its negation is passed to cancelButtonClick when a vehicle gains focus.
     */
    private boolean refresh;


    /**
     * Point focus wins over vehicle focus, which wins over address focus; with no flag set only
     * the bottom sheet is hidden.
     */
    public void setFocusAfter() {
        if (Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null)
                locMarker.remove();
            // Dropping the vehicle marker reference keeps the vehicle ripple logic from acting on
            // a stale marker while a point is shown.
            currentMarker = null;
            showBottomSheetLayout(Boolean.FALSE);
            showFilterMobilesButton(false);

            LatLng sydney = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions()
                    .position(sydney)
                    .icon(getPointIconBMD((int) Config.activePoint.getTyp()))
                    .title(Config.activePoint.getName());
            // Whether the point marker joins map clustering follows the global cluster switch.
            markerOptionsPoints.clusterable(Config.is_point_cluster_switch);
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.showInfoWindow();
            cameraPositionPoint = new CameraPosition.Builder()
                    .target(sydney)
                    .zoom(15)
                    .build();
            // Points animate to zoom 15, while vehicle and address focus below jump there with
            // moveCamera.
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionPoint));
        } else if (Config.focusMobile) {
            // Any previous focus is cancelled before the vehicle branch runs, and the other focus
            // flags and their markers are cleared.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;
            if (locMarker != null)
                locMarker.remove();
            if (pointMarker != null)
                pointMarker.remove();
            // With no active vehicle the vehicle flag is reset and nothing more is drawn.
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }
            // Posted so the margin is computed after layout, when the bottom sheet's height and
            // state are known.
            sheetFrame3.post(new Runnable() {
                @Override
                public void run() {
                    if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                        // Buttons sit above the full sheet height when it is expanded, otherwise
                        // above the trip peek height.
                        invokeSetMargins(HMSMapFragment.this, getLytBottomButtons(HMSMapFragment.this), HMSMapFragment.getMobileBottomSheetBehavior(HMSMapFragment.this).getState() == BottomSheetBehavior.STATE_EXPANDED ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
                    }
                }
            });
            // Without a current marker there is nothing to ripple around or centre on, so the
            // camera is not moved.
            if (currentMarker == null)
                return;
            // Exact double comparison: the ripple and camera logic run only when the marker lies
            // exactly on the active vehicle's stored coordinates.
            if (Config.activeMobile != null && currentMarker.getPosition().latitude == Config.activeMobile.getPosLatitude() && currentMarker.getPosition().longitude == Config.activeMobile.getPosLongitude()) {
                {
                    // Status 41 and 42 show a coloured ripple around the marker
                    if (Config.activeMobile.getMobileStatus() == 41.0f ||
                            Config.activeMobile.getMobileStatus() == 42.0f) {
                        // The ripple overlay and its animator are created lazily on first use,
                        // then reused by later calls.
                        if (valueAnimator2 == null)
                            showRipples(currentMarker.getPosition());


                        if (valueAnimator2 != null && !valueAnimator2.isRunning())
                            valueAnimator2.start();
                        // mutate gives this drawable its own state, so recolouring it does not
                        // change other users of the same resource.
                        gradientDrawable.mutate();
                        // Status 41 colours the ripple green; 42 colours it yellow.
                        gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41.0f ?
                                getContext().getResources().getColor(R.color.ripple_green) :
                                getContext().getResources().getColor(R.color.ripple_yellow));
                        gradientDrawable.invalidateSelf();

                        // The drawable is rendered into a bitmap of its intrinsic size, and that
                        // bitmap becomes the ground overlay's image.
                        bitmap = Bitmap.createBitmap(
                                gradientDrawable.getIntrinsicWidth(),
                                gradientDrawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888
                        );
                        Canvas canvas = new Canvas(bitmap);
                        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        gradientDrawable.draw(canvas);

                        circle.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
                        circle.setVisible(true);
                        gradientDrawable.setVisible(true, true);
                        // The overlay is moved onto the marker each time, so it follows the
                        // vehicle between refreshes.
                        circle.setPosition(currentMarker.getPosition());
                    } else {
                        // If no ripple was ever created this returns early, so the camera move and
                        // marker lookup below are skipped for this call.
                        if (valueAnimator2 == null)
                            return;
                        // The animator is paused rather than cancelled, letting a later status
                        // 41/42 resume it with start.
                        if (valueAnimator2.isRunning())
                            valueAnimator2.pause();
                        circle.setVisible(false);
                        gradientDrawable.setVisible(false, true);
                    }
                    cameraPositionMobile = new CameraPosition.Builder()
                            .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                            .zoom(15)
                            .build();
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                    // When the marker's title no longer matches the active vehicle's alias, the
                    // marker is looked up again by title.
                    if (currentMarker != null && !currentMarker.getTitle().equals(Config.activeMobile.getAlias()))
                        currentMarker = getMarkerByTitle();
                    // Only a map click on a status 41 vehicle can animate; the first click records
                    // the id, a repeat click on the same id animates.
                    if (Config.focusClickMap && Config.activeMobile.getMobileStatus() == 41.0f) {
                        if (markerOldId == Config.activeMobile.getMobile()) {
                            animateCar();
                        } else markerOldId = Config.activeMobile.getMobile();
                    }
                }
            }
        } else if (Config.focusAddress) {
            // Address focus without an address is cleared and ignored.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null)
                pointMarker.remove();
            // The search close button is shown so the address marker can be dismissed.
            searchCloseBtn.setVisibility(View.VISIBLE);
            currentMarker = null;
            // The local name is only the address's position.
            LatLng sydney = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions()
                    .position(sydney)
                    .icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i))
                    .title(Config.activeAddressStr);
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.showInfoWindow();
            cameraPositionAddress = new CameraPosition.Builder()
                    .target(sydney)
                    .zoom(15)
                    .build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionAddress));
            showBottomSheetLayout(Boolean.FALSE);
            showFilterMobilesButton(false);
        } else {
            // No focus flag set: the vehicle bottom sheet is hidden.
            showBottomSheetLayout(Boolean.FALSE);
        }
    }

    /**
     * With no loaded vehicle a fetch is started and the method returns; the views are filled on a
     * later call once singleMobile is set.
     */
    public void setSingleMobileData() {
        if (singleMobile == null) {
            singleMobileTask();
            return;
        }
        mobile = singleMobile;
        alias.setText(singleMobile.getAliasAndDriverInfo());
        // The active vehicle is filled in by alias when absent; if the lookup fails the sheet is
        // left unfilled.
        if (Config.activeMobile == null)
            Config.activeMobile = Config.findMobileByAlias(mobile.getAlias());
        if (Config.activeMobile == null)
            return;
        // Status 41 to 44 choose the dot left of the alias; any other status leaves the previous
        // drawable in place.
        if (Config.activeMobile.getMobileStatus() == 41.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_green), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 42.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_yellow), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 43.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_red), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 44.0f) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_gray), null, null, null);
        }
        address.setText(mobile.getLbsLocation());

        // Peek height is reset on each fill so the collapsed sheet shows the trip summary row.
        mobileBottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.map_trip_peek));
        speedMobile1.setText(String.valueOf((int) mobile.getPosSpeed()));
        timeMobile1.setText(mobile.getPosTimestampStrtime());
        // Total distance is cast to int, truncating any fraction, for example 1234.9 shows as
        // 1234.
        mobileKm.setText(String.valueOf((int) Config.activeMobile.getTotalDistanceTravelled()));
        nearestPoint.setText(mobile.getLbsCustomerPoint());
        nearestPoint2.setText(mobile.getLbsPoint());
        loc.setText(mobile.getPosLatitude() + "," + mobile.getPosLongitude());
        group.setText(mobile.getGroupname());
        lastDriver.setText(mobile.getDriverInfo());
        description.setText(mobile.getAciklama());
        timeUnitMobile.setText(getResources().getString(R.string.timeUnit));

        if (tripSummaryInfo != null) {
            // Trip distance is rounded while the other summary values are truncated, so 12.6 shows
            // as 13 but a max speed of 12.6 shows as 12.
            mesafe.setText(String.valueOf(Math.round(tripSummaryInfo.getDistance())));
            maxSpeed.setText(String.valueOf((int) tripSummaryInfo.getSpeedMax()));
            rolanti.setText(String.valueOf((int) tripSummaryInfo.getRolantiTotal()));
            timeMobile.setText(String.valueOf((int) tripSummaryInfo.getDuration()));

        } else {
            // Without a trip summary the four fields are blanked so values from a previously shown
            // vehicle do not remain.
            mesafe.setText("");
            maxSpeed.setText("");
            rolanti.setText("");
            timeMobile.setText("");
        }

        // Scrolling cues start off and are turned on below only when a CAN bus or telemetry
        // section is shown.
        scvBottomSheetMobile.setVerticalScrollBarEnabled(false);
        scvBottomSheetMobile.setVerticalFadingEdgeEnabled(false);
        // Only telemetry flag 1 shows the extra sections; any other value hides both.
        if (mobile.getTelemetryFlag() == 1) {
            Canbus canbus = mobile.getCanbus();
            Telemetry telemetry = mobile.getTelemetry();

            // A section counts as present only when its object and list exist and the list has at
            // least one item.
            boolean canbusCheck = !(canbus == null || canbus.getCanList() == null || canbus.getCanList().isEmpty());
            boolean telemetryCheck = !(telemetry == null || telemetry.getTlmlist() == null || telemetry.getTlmlist().isEmpty());

            lytCanbus.setVisibility(canbusCheck ? View.VISIBLE : View.GONE);
            lytTelemetry.setVisibility(telemetryCheck ? View.VISIBLE : View.GONE);
            scvBottomSheetMobile.setVerticalScrollBarEnabled((canbusCheck || telemetryCheck));
            scvBottomSheetMobile.setVerticalFadingEdgeEnabled(true);

            if (canbusCheck) {
                // A missing or empty timestamp becomes an empty string and skips the date
                // conversion.
                String date = Config.isNotNull(canbus.getPosTimestamp()) ? canbus.getPosTimestamp() : "";
                if (Config.isNotNull(date))
                    try {
                        Date convertedDate = Config.stringToDate(date);
                        if (convertedDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(convertedDate);
                            // The timestamp is parsed and written back through Config's formatter;
                            // a null parse keeps the raw text.
                            date = Config.dateToString(cal.getTime());
                        }
                    } catch (Exception e) {
                        // A parse failure is logged and the raw timestamp is still shown.
                        FSLog.setLog(e.getMessage());
                    }
                txtCanbusDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager layoutManager = new GridLayoutManager();
                // A new adapter is made on every fill, so the grid always shows the current
                // vehicle's list.
                canbusAdapter = new CanbusAdapter(getContext());
                rvCanbus.setLayoutManager(layoutManager);
                rvCanbus.setAdapter(canbusAdapter);
                // Existing decorations are handled before adding one, so repeated fills do not
                // stack spacing decorations.
                if (rvCanbus.getItemDecorationCount() > 0) {
                    rvCanbus.Y();
                }
                // Two-column grid spacing with zero gap, also applied at the edges.
                rvCanbus.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                canbusAdapter.UpdateData(canbus.getCanList());
            }

            if (telemetryCheck) {
                // Same date handling and grid setup as the CAN bus section, applied to the
                // telemetry list.
                String date = Config.isNotNull(telemetry.getPosTimestamp()) ? telemetry.getPosTimestamp() : "";
                if (Config.isNotNull(date))
                    try {
                        Date convertedDate = Config.stringToDate(date);
                        if (convertedDate != null) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(convertedDate);
                            date = Config.dateToString(cal.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                txtTelemetryDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager layoutManager = new GridLayoutManager();
                telemetryAdapter = new TelemetryAdapter(getContext());
                rvTelemetry.setLayoutManager(layoutManager);
                rvTelemetry.setAdapter(telemetryAdapter);
                if (rvTelemetry.getItemDecorationCount() > 0) {
                    rvTelemetry.Y();
                }
                rvTelemetry.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                telemetryAdapter.UpdateData(telemetry.getTlmlist());
            }
        } else {
            lytCanbus.setVisibility(View.GONE);
            lytTelemetry.setVisibility(View.GONE);
        }

        // The sheet behaviour is set up here only if it was still missing at this point.
        if (mobileBottomSheetBehavior == null) {
            setBottomSheetMobile();
        }
        // The sheet is shown only while the map frame is visible.
        if (frameMap.getVisibility() == View.VISIBLE) {
            showBottomSheet();
        }

        // Clears the one-shot flag marking that this vehicle was opened from the vehicle list.
        if (Config.fromMobiles) {
            Config.fromMobiles = false;
        }
    }
}
