/*
 * Drives a map screen that focuses on one of three targets held in shared Config state (a point, a
 * mobile or an address) and fills a bottom sheet with the selected mobile's details. setFocusAfter
 * checks Config.focusPoint, focusMobile and focusAddress in that order and clears the other two
 * flags. It then places a fresh marker for the chosen target and moves the camera to zoom 18.
 * setSingleMobileData copies the cached singleMobile into the sheet's text views and picks a
 * status badge. When the mobile's telemetry flag is 1, it also builds two-column grids of canbus
 * and telemetry readings. Both methods need googleMap and the views set up before they run.
 */
package com.sysabex.fragment.map;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.clustering.ClusterManager;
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
import com.sysabex.util.Icon;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * Acts as its own listener for marker, cluster, search query, API connection and map-ready
 * callbacks; the shown code passes itself to googleMap at the end of setSingleMobileData.
 */
public class MapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener, ClusterManager.OnClusterClickListener, ClusterManager.OnClusterItemClickListener {


    public static MapFragment instance;
    private FrameLayout frameMap;
    private NestedScrollView scvBottomSheetMobile;
    public AppBarLayout mobileBottomSheet;
    private RecyclerView rvCanbus;
    private RecyclerView rvTelemetry;
    private SingleMobile singleMobile;
    private SingleMobile mobile;
    private BottomSheetBehavior mobileBottomSheetBehavior;
    /**
     * currentMarker belongs to the focused mobile, locMarker to the searched address and
     * pointMarker to the focused point; each branch of setFocusAfter clears the other targets'
     * markers before adding its own.
     */
    private Marker currentMarker, locMarker, pointMarker;
    private TripSummaryInfo tripSummaryInfo;
    private GoogleMap googleMap;
    /**
     * Last camera position built for each target kind; cameraPositionMobile is only rebuilt when
     * Config.focusClickMap is set.
     */
    private CameraPosition cameraPositionAddress, cameraPositionMobile, cameraPositionPoint;
    /**
     * Both animators are paused and set to null before a new marker replaces the old one, so an
     * animation never keeps running for a marker that is gone.
     */
    private ValueAnimator carAnimator, rippleAnimator;
    private GroundOverlay circle;

    private CanbusAdapter canbusAdapter;
    private TelemetryAdapter telemetryAdapter;
    private LinearLayout lytTelemetry, lytCanbus;
    private FrameLayout sheetFrame3;
    private AppCompatImageButton searchCloseBtn;
    private Switch mobileTagSwitch;
    private TextView txtTelemetryDate, txtCanbusDate;
    private TextView alias, address, mobileKm, speedMobile1, timeMobile1, timeMobile, timeUnitMobile,
    mesafe,rolanti,maxSpeed,nearestPoint,nearestPoint2,loc,group,lastDriver,description;

    /**
     * Mobile id last seen with status 41; animateCar runs only when the same id is focused again
     * with that status. For example, focusing mobile 7 with status 41 first stores 7, and the next
     * focus of mobile 7 with status 41 animates.
     */
    private float markerOldId;
    private GradientDrawable gradientDrawable;
    private MarkerOptions markerOptionsPoints, markerOptionsAddress;
    /**
     * Passed negated to cancelButtonClick when a mobile is focused.
     */
    private boolean refresh;

      /**
       * Only the first set flag is honoured: with both focusPoint and focusMobile true, the point
       * branch runs and clears focusMobile. When no flag is set, only the bottom sheet is hidden
       * and existing markers stay.
       */
      public void setFocusAfter() {

        // Point focus hides the mobile sheet and the filter button, since a point has no mobile
        // details; Config.activePoint is read without a null check, so it must be set whenever
        // focusPoint is true.
        if (Config.focusPoint) {
            Config.focusMobile = false;
            Config.focusAddress = false;
            if (locMarker != null) {
                locMarker.d();
            }
            currentMarker = null;
            showBottomSheetLayout(false);
            showFilterMobilesButton(false);
            LatLng firstLoc = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
            markerOptionsPoints = new MarkerOptions();
            markerOptionsPoints.position(firstLoc);
            markerOptionsPoints.icon(getPointIconBMD((int) Config.activePoint.getTyp()));
            markerOptionsPoints.title(Config.activePoint.getName());
            pointMarker = googleMap.addMarker(markerOptionsPoints);
            pointMarker.k();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(firstLoc)
                    .zoom(18)
                    .build();
            cameraPositionPoint = cameraPosition;
            googleMap.e(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (Config.focusMobile) {

            // cancelButtonClick receives the inverse of refresh before any marker work.
            cancelButtonClick(!refresh);
            Config.focusAddress = false;
            Config.focusPoint = false;
            if (locMarker != null) {
                locMarker.d();
            }

            if (pointMarker != null) {
                pointMarker.d();
            }

            // Without an active mobile there is nothing to focus, so the flag is reset to keep
            // later calls out of this branch.
            if (Config.activeMobile == null) {
                Config.focusMobile = false;
                return;
            }

            // Posted to sheetFrame3 so it runs after the pending layout pass, when
            // mobileBottomSheet has a measured height. The bottom buttons are offset by the full
            // sheet height in the STATE_EXPANDED case and by the map_trip_peek dimension
            // otherwise.
            sheetFrame3.post(new Runnable() {
                @Override
                public void run() {
                    if (mobileBottomSheet.getVisibility() == View.VISIBLE) {
                        MapFragment.invokeSetMargins(MapFragment.this, MapFragment.getLytBottomButtons(MapFragment.this),
                                (MapFragment.getMobileBottomSheetBehavior(MapFragment.this).d0 == BottomSheetBehavior.STATE_EXPANDED) ? mobileBottomSheet.getHeight() : (int) getResources().getDimension(R.dimen.map_trip_peek));
                    }
                }
            });

            // The marker is rebuilt only when one already exists; on a first focus, with
            // currentMarker null, everything down to the end of this branch is skipped.
            if (currentMarker != null && Config.activeMobile != null) {
                if (carAnimator != null) {
                    carAnimator.pause();
                    carAnimator = null;
                }

                if (currentMarker != null) {
                    currentMarker.d();
                }
                currentMarker = null;

                LatLng firstLoc = new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
                // With mobileTagSwitch off the icon is the plain vector; with it on, the alias is
                // passed along to the icon builder as well.
                if (!mobileTagSwitch.isChecked()) {
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(firstLoc).title(Config.activeMobile.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile))));
                } else {
                    currentMarker = googleMap.addMarker(new MarkerOptions().position(firstLoc).title(Config.activeMobile.getAlias()).icon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile), Config.activeMobile.getAlias())));
                }

                if (currentMarker != null) {
                    currentMarker.e();
                }
                // Statuses 41 and 42 get the ripple around the marker
                if (Config.activeMobile.getMobileStatus() == 41.0F || Config.activeMobile.getMobileStatus() == 42.0F) {
                    // Any earlier ripple is stopped and dropped before showRipples starts one at
                    // the new marker position.
                    if (rippleAnimator != null) {
                        rippleAnimator.pause();
                        rippleAnimator = null;
                    }
                    showRipples(currentMarker.getPosition());
                } else {
                    // With no ripple animator there is nothing to hide; this early return also
                    // skips the camera move and icon update further down.
                    if (rippleAnimator == null) {
                        return;
                    }
                    if (rippleAnimator.isRunning()) {
                        rippleAnimator.pause();
                    }
                    rippleAnimator = null;
                    circle.b(false);
                    // The ripple's gradient is made invisible after its animator is dropped.
                    gradientDrawable.setVisible(false, true);
                }

                // The camera moves only when the focus came from a map click; zoom 18 matches the
                // point and address branches.
                if (Config.focusClickMap) {
                    cameraPositionMobile = new CameraPosition.Builder()
                            .target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()))
                            .zoom(18)
                            .build();
                    googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
                }

                // When the marker's title no longer matches the active alias, getMarkerByTitle
                // supplies the marker to update instead.
                if (currentMarker != null && !Objects.equals(currentMarker.getTitle(), Config.activeMobile.getAlias())) {
                    currentMarker = getMarkerByTitle();
                }
                // Status 41 animates the car only on a repeat focus of the same mobile; a
                // different mobile just records its id in markerOldId.
                if (Config.activeMobile.getMobileStatus() == 41.0F) {
                    if (markerOldId == Config.activeMobile.getMobile()) {
                        animateCar();
                    } else {
                        markerOldId = Config.activeMobile.getMobile();
                    }
                } else {
                    // Any status other than 41 redraws the icon through the one-argument builder,
                    // which does not pass the alias even when mobileTagSwitch is on.
                    if (Config.activeMobile != null) {
                        currentMarker.setIcon(bitmapDescriptorFromVector(Icon.getIcon(Config.activeMobile)));
                    }
                }
            }
        } else if (Config.focusAddress) {

            // Address focus needs Config.activeAddress; a null address resets the flag and leaves
            // the map unchanged.
            if (Config.activeAddress == null) {
                Config.focusAddress = false;
                return;
            }
            Config.focusMobile = false;
            Config.focusPoint = false;
            if (pointMarker != null) {
                pointMarker.d();
            }
            // The search close button becomes visible. The address marker uses the addr_i drawable
            // at its intrinsic size, with Config.activeAddressStr as its title.
            searchCloseBtn.setVisibility(View.VISIBLE);
            currentMarker = null;

            LatLng firstLoc = new LatLng(Config.activeAddress.getLatitude(), Config.activeAddress.getLongitude());
            markerOptionsAddress = new MarkerOptions();
            markerOptionsAddress.position(firstLoc);
            markerOptionsAddress.icon(bitmapDescriptorFromVectorIntrinsicSize(R.drawable.addr_i));
            markerOptionsAddress.title(Config.activeAddressStr);
            locMarker = googleMap.addMarker(markerOptionsAddress);
            locMarker.k();
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(firstLoc)
                    .zoom(18)
                    .build();
            cameraPositionAddress = cameraPosition;
            googleMap.k(CameraUpdateFactory.newCameraPosition(cameraPosition));
            showBottomSheetLayout(false);
            showFilterMobilesButton(false);
        } else {
            // No focus flag set, so only the sheet is hidden.
            showBottomSheetLayout(false);
        }
    }

    /**
     * Returns early when the fragment is not added, because getContext and getResources below need
     * an attached fragment.
     */
    public void setSingleMobileData() {
        if (!isAdded()) {
            return;
        }
        // With no cached data, the sheet is hidden and singleMobileTask is started; nothing else
        // is filled on this call.
        if (singleMobile == null) {
            mobileBottomSheet.setVisibility(View.GONE);
            singleMobileTask();
            return;
        }
        mobile = singleMobile;
        alias.setText((mobile.getAliasAndDriverInfo()));
        // Falls back to a lookup by alias when no active mobile is set; if that also fails, only
        // the alias text has been updated.
        if (Config.activeMobile == null) {
            Config.activeMobile = Config.findMobileByAlias(mobile.getAlias());
        }
        if (Config.activeMobile == null) {
            return;
        }
        // Statuses 41 to 44 choose the green, yellow, red and gray badges in turn; any other value
        // leaves the previous drawable in place.
        if (Config.activeMobile.getMobileStatus() == 41.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_green), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 42.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_yellow), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 43.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_red), null, null, null);
        } else if (Config.activeMobile.getMobileStatus() == 44.0F) {
            alias.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.status_gray), null, null, null);
        }

        address.setText(mobile.getLbsLocation());
        // mobileBottomSheetBehavior is used here before the null check further down, so it must
        // already exist when this method runs.
        mobileBottomSheetBehavior.M((int) getResources().getDimension(R.dimen.map_trip_peek));
        // Speed, timestamp and total distance come straight from the mobile. Numbers are truncated
        // by an int cast, so 87.9 shows as 87, while trip distance below uses Math.round, so 12.5
        // shows as 13.
        speedMobile1.setText(String.valueOf((int) (mobile.getPosSpeed())));
        timeMobile1.setText(mobile.getPosTimestampStrtime());
        mobileKm.setText(String.valueOf((int) mobile.getTotalDistanceTravelled()));
        nearestPoint.setText(mobile.getLbsCustomerPoint());
        nearestPoint2.setText(mobile.getLbsPoint());
        loc.setText(mobile.getPosLatitude() + "," + mobile.getPosLongitude());
        group.setText(mobile.getGroupname());
        lastDriver.setText(mobile.getDriverInfo());
        description.setText(mobile.getAciklama());

        timeUnitMobile.setText(getResources().getString(R.string.timeUnit));
        // Without a trip summary, the four trip fields are blanked instead of keeping the previous
        // mobile's values.
        if (tripSummaryInfo != null) {
            mesafe.setText(String.valueOf(Math.round(tripSummaryInfo.getDistance())));
            maxSpeed.setText(String.valueOf((int) (tripSummaryInfo.getSpeedMax())));
            rolanti.setText(String.valueOf((int) tripSummaryInfo.getRolantiTotal()));
            timeMobile.setText(String.valueOf((int) tripSummaryInfo.getDuration()));
        } else {
            mesafe.setText("");
            maxSpeed.setText("");
            rolanti.setText("");
            timeMobile.setText("");
        }
        // The scrollbar and fading edge start off and are turned on only when a canbus or
        // telemetry section can show.
        scvBottomSheetMobile.setVerticalScrollBarEnabled(false);
        scvBottomSheetMobile.setVerticalFadingEdgeEnabled(false);

        if (mobile.getTelemetryFlag() == 1) {
            Canbus canbus = mobile.getCanbus();
            Telemetry telemetry = mobile.getTelemetry();

            // Each section shows only for a non-null, non-empty list; a canbus whose list is empty
            // hides lytCanbus.
            boolean canbusVisible = (canbus != null && canbus.getCanList() != null && !canbus.getCanList().isEmpty());
            boolean telemetryVisible = (telemetry != null && telemetry.getTlmlist() != null && !telemetry.getTlmlist().isEmpty());
            lytCanbus.setVisibility(canbusVisible ? View.VISIBLE : View.GONE);
            lytTelemetry.setVisibility(telemetryVisible ? View.VISIBLE : View.GONE);
            scvBottomSheetMobile.setVerticalScrollBarEnabled(canbusVisible || telemetryVisible);
            scvBottomSheetMobile.setVerticalFadingEdgeEnabled(true);

            if (canbusVisible) {
                // A timestamp is parsed and reformatted through Config. A parse exception is
                // logged and leaves the raw string, and a null parse result also keeps the raw
                // string.
                String date = Config.isNotNull(canbus.getPosTimestamp()) ? canbus.getPosTimestamp() : "";
                if (Config.isNotNull(date)) {
                    try {
                        Date parse = Config.stringToDate(date);
                        if (parse != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(parse);
                            date = Config.dateToString(calendar.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                }
                txtCanbusDate.setText(Config.isNotNull(date) ? date : "");

                // A new adapter and two-column layout are built on every call. When a decoration
                // already exists, rvCanbus.Y() runs before the new GridSpacingItemDecoration is
                // added. The list reaches the adapter last, after layout and decoration are set.
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                canbusAdapter = new CanbusAdapter(getContext());
                rvCanbus.setLayoutManager(manager);
                rvCanbus.setAdapter(canbusAdapter);
                rvCanbus.setHasFixedSize(false);
                rvCanbus.setNestedScrollingEnabled(false);
                if (rvCanbus.getItemDecorationCount() > 0) {
                    rvCanbus.Y();
                }
                rvCanbus.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                canbusAdapter.UpdateData(canbus.getCanList());
            }

            // Mirrors the canbus block for telemetry, with its own date label, adapter and grid.
            if (telemetryVisible) {
                String date = Config.isNotNull(telemetry.getPosTimestamp()) ? telemetry.getPosTimestamp() : "";
                if (Config.isNotNull(date)) {
                    try {
                        Date parse = Config.stringToDate(date);
                        if (parse != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(parse);
                            date = Config.dateToString(calendar.getTime());
                        }
                    } catch (Exception e) {
                        FSLog.setLog(e.getMessage());
                    }
                }
                txtTelemetryDate.setText(Config.isNotNull(date) ? date : "");
                GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
                telemetryAdapter = new TelemetryAdapter(getContext());
                rvTelemetry.setLayoutManager(manager);
                rvTelemetry.setAdapter(telemetryAdapter);
                rvTelemetry.setHasFixedSize(false);
                rvTelemetry.setNestedScrollingEnabled(false);
                if (rvTelemetry.getItemDecorationCount() > 0) {
                    rvTelemetry.Y();
                }
                rvTelemetry.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                telemetryAdapter.UpdateData(telemetry.getTlmlist());
            }
        } else {
            // A telemetry flag other than 1 hides both sections whatever the lists hold.
            lytCanbus.setVisibility(View.GONE);
            lytTelemetry.setVisibility(View.GONE);
        }

        // setBottomSheetMobile is called only when no behavior exists yet.
        if (mobileBottomSheetBehavior == null) {
            setBottomSheetMobile();
        }
        // The sheet is opened only while the map frame is visible.
        if (frameMap.getVisibility() == View.VISIBLE) {
            showBottomSheet();
        }
        // Config.fromMobiles is a one-shot flag and is consumed here.
        if (Config.fromMobiles) {
            Config.fromMobiles = false;
        }
        // This fragment is passed to googleMap last, after every view has been filled.
        googleMap.x(this);
    }

}
