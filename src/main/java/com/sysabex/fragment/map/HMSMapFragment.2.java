/*
 * Refreshes a Huawei map screen that shows mobiles, using the shared Config statics and this
 * fragment's fields. TimerTask is the periodic entry point. It runs a MapIconsTask, then either
 * redraws the whole map, or fetches the one focused mobile. In the second case it recolors that
 * mobile's ripple overlay, sets the camera target, and every third time also fetches a trip
 * summary. The mapIconsTask field and the single-mobile fetch field act as in-flight guards, and
 * each must be cleared before the next refresh can start. The static get/set helpers let the
 * anonymous callbacks and other code reach private fields by passing the fragment explicitly.
 * animateCar cycles nine icon frames on the current marker, and createDrawable builds the ripple
 * ground overlay that the status handling later recolors.
 */
package com.sysabex.fragment.map;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import androidx.appcompat.widget.SearchView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.GroundOverlay;
import com.huawei.hms.maps.model.GroundOverlayOptions;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.adapter.LastAddressAdapter;
import com.sysabex.adapter.LastMobileAdapter;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.SingleMobile;
import com.sysabex.model.TripSummaryInfo;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchSingleMobileTask;
import com.sysabex.task.FetchTripSummaryInfoTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.util.Config;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the marker-click, connection, map-ready and search-query callback interfaces. The
 * fields below are read and written both by its own methods and through the static accessors.
 */
public class HMSMapFragment extends BaseFragment implements HuaweiMap.OnMarkerClickListener, HuaweiApiClient.ConnectionCallbacks, OnMapReadyCallback, SearchView.OnQueryTextListener  {

    /**
     * Current frame of the nine-frame icon cycle in animateCar. It is set to -1 before the first
     * run so that the first step shows frame 0.
     */
    private int index;
    private HuaweiMap googleMap;
    private Marker currentMarker;
    /**
     * Marker position captured by TimerTask before a refresh. animateCar starts from it while
     * markerOldId still matches the active mobile.
     */
    private LatLng markerOldPosition;
    private GroundOverlay circle;
    private Bitmap bitmap;
    private CountDownTimer msgTimer;
    private boolean refresh;
    /**
     * Id of the active mobile at the last TimerTask snapshot, stored as a float and compared
     * directly with getMobile().
     */
    private float markerOldId;
    private GradientDrawable gradientDrawable;
    /**
     * Both arrays hold nine frames. animateCar fills iconArrayOfMobile with alias-labelled icons
     * and iconArray without the alias; when Config.is_mobile_tag_switch is false, the alias
     * version is shown.
     */
    private BitmapDescriptor[] iconArrayOfMobile = new BitmapDescriptor[9];
    private BitmapDescriptor[] iconArray = new BitmapDescriptor[9];
    private LatLng startPosition, newPosition;
    private PropertyValuesHolder radiusHolder;
    private PropertyValuesHolder transparencyHolder;
    private CameraPosition cameraPositionMobile;
    private ImageButton filter;
    public ImageButton refreshButton;
    private List<Marker> mobileMarkersList;

    /**
     * Non-null while a map icon refresh is in flight. TimerTask starts a new task only when this
     * is null, and the callback exit paths clear it.
     */
    private MapIconsTask mapIconsTask = null;
    private boolean mapBottomSheetExpended, mobileBottomSheetExpended;

    private LastAddressAdapter lastAddressAdapter;
    private LastMobileAdapter lastMobileAdapter;
    private List<String> lastMobiles, lastAddresses, lastAddressesLoc;
    private String query;

    private BottomSheetBehavior mapSheetBehavior;
    private Boolean isBottomSheetButtonsShown;
    private Marker pointMarker;
    private MarkerOptions markerOptionsPoints;
    private Boolean runAnalytics;

    /**
     * Counts consecutive single-mobile refreshes. The third one triggers a trip summary fetch and
     * resets the count to 0; a full-map refresh also resets it.
     */
    int callingcount;


    private void TimerTask() {
        // The callbacks below call getResources and getContext, so nothing is started once the
        // fragment is no longer added.
        if (!isAdded())
            return;

        // While the app is in the background, only refresh() is called and no tasks are started.
        if (Config.appBackground) {
            refresh();
            return;
        }

        // The clicked refresh icon marks a refresh in progress; the callback paths set it back to
        // tools_2.
        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2_clicked));
        // Snapshots the active mobile's id and marker position for animateCar to choose its start.
        // When no marker exists yet, the mobile's reported coordinates are used instead.
        if (Config.activeMobile != null) {
            markerOldPosition = currentMarker != null ? currentMarker.getPosition() : new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude());
            markerOldId = Config.activeMobile.getMobile();
        }

        // Only one icon task runs at a time; a tick that arrives while one is pending does
        // nothing.
        if (mapIconsTask == null) {
            mapIconsTask = new MapIconsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {

                    // A result that arrives after the task field was cleared elsewhere is dropped.
                    if (getMapIconsTask(HMSMapFragment.this) == null)
                        return;

                    // Full refresh case: no focused active mobile and no active point. It redraws
                    // everything and returns, so the single-mobile fetch below is skipped.
                    if ((!Config.focusMobile || Config.activeMobile == null) && Config.activePoint == null) {
                        callingcount = 0;
                        clearMapIconsTask(HMSMapFragment.this);

                        refresh = true;
                        setData();

                        // Search filtering is re-applied to the reloaded data only for a non-empty
                        // query while the search frame is visible.
                        if (query != null && !query.equals("") && getFrameSearch(HMSMapFragment.this).getVisibility() == View.VISIBLE) {
                            getMobileSearchAdapter(HMSMapFragment.this).filter(query);
                            filterPoints(HMSMapFragment.this, query);
                            searchAddresses(query);
                        }

                        loadIcons(HMSMapFragment.this);

                        refreshMap(HMSMapFragment.this);
                        refresh = false;

                        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                        return;
                    }
                    // With counts 1 and 2, the fetched mobile is shown right away; at 3, the trip
                    // summary is fetched first.
                    callingcount ++;
                    // If a single-mobile fetch is already pending, this tick only goes to the else
                    // branch below.
                    if (getFetchSingleMobileTask(HMSMapFragment.this) == null) {
                        setFetchSingleMobileTask(HMSMapFragment.this, new FetchSingleMobileTask(getContext(), new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                // A cleared fetch field means this result is stale. It is ignored,
                                // but the icon task guard and the refresh icon are still reset.
                                if (getFetchSingleMobileTask(HMSMapFragment.this) == null) {
                                    clearMapIconsTask(HMSMapFragment.this);
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    return;
                                }

                                // The fetch field is cleared before processing so that a later
                                // tick can start another fetch.
                                setFetchSingleMobileTask(HMSMapFragment.this, null);

                                refresh = true;
                                setSingleMobile(HMSMapFragment.this, (SingleMobile) output);
                                // A null fetch result leaves the map unchanged and only releases
                                // the guard.
                                if (getSingleMobile(HMSMapFragment.this) == null) {
                                    clearMapIconsTask(HMSMapFragment.this);
                                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                                    return;
                                }

                                // Config.activeMobile is re-resolved from the fetched mobile's
                                // alias, so the reads below use that entry.
                                Config.activeMobile = Config.findMobileByAlias(getSingleMobile(HMSMapFragment.this).getAlias());

                                setData();
                                // The end position is the mobile's newly reported coordinates.
                                setEndPosition(HMSMapFragment.this, new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));

                                loadIcons(HMSMapFragment.this);

                                refreshMap(HMSMapFragment.this);

                                includeDefaultLatLngBounds(HMSMapFragment.this, null);

                                // Status 41 shows the ripple in ripple_green and 42 in
                                // ripple_yellow. Any other status pauses the ripple animator and
                                // hides the overlay.
                                if (Config.activeMobile != null && (Config.activeMobile.getMobileStatus() == 41f || Config.activeMobile.getMobileStatus() == 42f)) {
                                    if (getValueAnimator2(HMSMapFragment.this) != null && !getValueAnimator2(HMSMapFragment.this).isRunning())
                                        getValueAnimator2(HMSMapFragment.this).start();
                                    if (getGradientDrawable(HMSMapFragment.this) != null) {
                                        // mutate() before setColor keeps the color change from
                                        // reaching other drawables that share the same constant
                                        // state.
                                        getGradientDrawable(HMSMapFragment.this).mutate();
                                        getGradientDrawable(HMSMapFragment.this).setColor(Config.activeMobile.getMobileStatus() == 41f ? getContext().getResources().getColor(R.color.ripple_green) : getContext().getResources().getColor(R.color.ripple_yellow));
                                        // The overlay shows a bitmap, so the recolored drawable is
                                        // redrawn into a new bitmap at its intrinsic size and set
                                        // on the circle again.
                                        setBitmap(HMSMapFragment.this, Bitmap.createBitmap(getGradientDrawable(HMSMapFragment.this).getIntrinsicWidth(), getGradientDrawable(HMSMapFragment.this).getIntrinsicHeight(), Bitmap.Config.ARGB_8888));
                                        getGradientDrawable(HMSMapFragment.this).invalidateSelf();
                                        Canvas canvas = new Canvas(getBitmap(HMSMapFragment.this));
                                        getGradientDrawable(HMSMapFragment.this).setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                        getGradientDrawable(HMSMapFragment.this).draw(canvas);
                                        if(getCircle(HMSMapFragment.this) != null){
                                            getCircle(HMSMapFragment.this).setImage(BitmapDescriptorFactory.fromBitmap(getBitmap(HMSMapFragment.this)));
                                            getCircle(HMSMapFragment.this).setVisible(true);
                                            getCircle(HMSMapFragment.this).setPosition(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude()));
                                        }
                                        getGradientDrawable(HMSMapFragment.this).setVisible(true, true);
                                    }
                                } else if (getValueAnimator2(HMSMapFragment.this) != null) {
                                    if (getValueAnimator2(HMSMapFragment.this).isRunning())
                                        getValueAnimator2(HMSMapFragment.this).pause();
                                    getCircle(HMSMapFragment.this).setVisible(false);
                                    if (getGradientDrawable(HMSMapFragment.this) != null)
                                        getGradientDrawable(HMSMapFragment.this).setVisible(false, true);
                                }

                                // The camera target, centered on the mobile at zoom 15, is
                                // replaced only when no camera animator exists or it is not
                                // running.
                                if (getValueAnimator(HMSMapFragment.this) == null || !getValueAnimator(HMSMapFragment.this).isRunning())
                                    setCameraPositionMobile(HMSMapFragment.this, new CameraPosition.Builder().target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15f).build());

                                // Every third single-mobile refresh requests today's trip summary.
                                // In that case setSingleMobileData runs only from the summary
                                // callback, and only for a non-null summary.
                                if(callingcount == 3){
                                    callingcount = 0;
                                    getRunner().executeAsync(new FetchTripSummaryInfoTask(getContext(), getTodaysDateText(HMSMapFragment.this), String.valueOf((int)Config.activeMobile.getMobile()), new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {

                                            TripSummaryInfo tripSummaryInfo = (TripSummaryInfo) output;

                                            if (tripSummaryInfo != null) {
                                                setTripSummaryInfo(HMSMapFragment.this, tripSummaryInfo);
                                                setSingleMobileData();
                                            }
                                        }
                                    }));
                                }
                                else
                                setSingleMobileData();

                                // The point marker is rebuilt from Config.activePoint each time,
                                // and the previous one is removed first, so at most one point
                                // marker is kept.
                                if(Config.activePoint != null){
                                    LatLng lat_lng = new LatLng(Config.activePoint.getLatitude(), Config.activePoint.getLongitude());
                                    setMarkerOptionsPoints(HMSMapFragment.this, new MarkerOptions().position(lat_lng).icon(getPointIconBMD((int) Config.activePoint.getTyp())).title(Config.activePoint.getName()));
                                    if (getPointMarker(HMSMapFragment.this) != null)
                                        getPointMarker(HMSMapFragment.this).remove();
                                    setPointMarker(HMSMapFragment.this, getGoogleMap(HMSMapFragment.this).addMarker(getMarkerOptionsPoints(HMSMapFragment.this)));
                                }

                                // Clearing the guard last lets the next TimerTask tick start a new
                                // icon task.
                                clearMapIconsTask(HMSMapFragment.this);
                            }
                        }));
                        getRunner().executeAsync(getFetchSingleMobileTask(HMSMapFragment.this));
                    } else {
                        clearMapIconsTask(HMSMapFragment.this);
                        refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                    }
                    // This line runs on every non-returning path. In the fetch path, the icon is
                    // therefore restored as soon as the fetch is dispatched, before its result
                    // arrives.
                    refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.tools_2));
                }
            });
            getRunner().executeAsync(mapIconsTask);
        }
    }

    /**
     * These static accessors expose private fields to code that holds the fragment as an argument,
     * such as the anonymous callbacks in TimerTask.
     */
    public static GradientDrawable getGradientDrawable(HMSMapFragment obj) {
        return obj.gradientDrawable;
    }

    public static void setIsBottomSheetButtonsShown(HMSMapFragment obj, Boolean value) {
        obj.isBottomSheetButtonsShown = value;
    }

    public static BitmapDescriptor[] getIconArray(HMSMapFragment obj) {
        return obj.iconArray;
    }

    public static void setMapBottomSheetExpended(HMSMapFragment obj, boolean value) {
        obj.mapBottomSheetExpended = value;
    }

    public static BitmapDescriptor[] getIconArrayOfMobile(HMSMapFragment obj) {
        return obj.iconArrayOfMobile;
    }

    /**
     * Releasing this guard is what allows TimerTask to start another icon task.
     */
    public static void clearMapIconsTask(HMSMapFragment obj) {
        obj.mapIconsTask = null;
    }

    public static int getIndex(HMSMapFragment obj) {
        return obj.index;
    }

    public static void setMarkerOptionsPoints(HMSMapFragment obj, MarkerOptions value) {
        obj.markerOptionsPoints = value;
    }

    public static Boolean getIsBottomSheetButtonsShown(HMSMapFragment obj) {
        return obj.isBottomSheetButtonsShown;
    }

    public static void setMobileBottomSheetExpended(HMSMapFragment obj, boolean value) {
        obj.mobileBottomSheetExpended = value;
    }

    public static LastAddressAdapter getLastAddressAdapter(HMSMapFragment obj) {
        return obj.lastAddressAdapter;
    }

    public static void setMsgTimer(HMSMapFragment obj, CountDownTimer value) {
        obj.msgTimer = value;
    }

    /**
     * Returns the field's own list reference, so callers share it with the fragment.
     */
    public static List getLastAddresses2(HMSMapFragment obj) {
        return obj.lastAddresses;
    }

    public static void setNewPosition(HMSMapFragment obj, LatLng value) {
        obj.newPosition = value;
    }

    /**
     * Builds the map_open parameters from the map mode and five switch settings and passes them to
     * x1.p; it does nothing while runAnalytics is false.
     */
    private void analytics() {
        if (!runAnalytics) return;

        HashMap params = new HashMap<>();
        // mode is mode_satellite when Config.satellite is set, otherwise mode_transit.
        params.put(Parameter.mode, Config.satellite ? Parameter.mode_satellite : Parameter.mode_transit);
        params.put(Parameter.traffic_enabled, Config.is_traffic_switch);
        params.put(Parameter.points_enabled, Config.is_point_switch);
        params.put(Parameter.vehicle_tag_enabled, Config.is_mobile_tag_switch);
        params.put(Parameter.vehicle_grouping_enabled, Config.is_mobile_cluster_switch);
        params.put(Parameter.point_grouping_enabled, Config.is_point_cluster_switch);

        x1.p(new Analytics(MainActivity.Current), Name.map_open, params);
    }

    /**
     * The camera choice follows a priority order. A focused active mobile comes first. Next, a
     * first call with more than two mobile markers fits the default bounds, and any other first
     * call jumps to the default position. Later calls fit the bounds when a builder exists, or
     * otherwise animate to the default position.
     */
    private void animateCameraDefaultPosition(Boolean firsTime) {
        if (Config.focusMobile && Config.activeMobile != null) {
            // The focus case jumps without animation at zoom 15 and keeps the position in
            // cameraPositionMobile.
            cameraPositionMobile = new CameraPosition.Builder().target(new LatLng(Config.activeMobile.getPosLatitude(), Config.activeMobile.getPosLongitude())).zoom(15f).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPositionMobile));
        } else if (firsTime && mobileMarkersList != null && mobileMarkersList.size() > 2 && Config.defaultHMSLatLngBoundsBuilder != null) {
            LatLngBounds bounds = Config.defaultHMSLatLngBoundsBuilder.build();
            // For example, on a 1080x1920 display the fit area is 880x1720 pixels, with padding
            // (int)(880*0.1) = 88.
            int deviceWith = getResources().getDisplayMetrics().widthPixels - 200;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, deviceWith, (getResources().getDisplayMetrics().heightPixels) - 200, (int) (deviceWith * 0.1));
            googleMap.animateCamera(cameraUpdate);
        } else if (firsTime) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        } else if(Config.defaultHMSLatLngBoundsBuilder != null){
            LatLngBounds bounds = Config.defaultHMSLatLngBoundsBuilder.build();
            int deviceWith = getResources().getDisplayMetrics().widthPixels - 200;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, deviceWith, (getResources().getDisplayMetrics().heightPixels) - 200, (int) (deviceWith * 0.1));
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(getContext())).build()));
        }
    }

    /**
     * Builds the nine icon frames for Config.activeMobile, picks the start position, then starts a
     * handler loop. It needs activeMobile and currentMarker to be non-null.
     */
    private void animateCar() {

        for (int i = 0; i < 9; i++) {
            iconArrayOfMobile[i] = hmsbitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i), Config.activeMobile.getAlias());
            iconArray[i] = hmsbitmapDescriptorFromVector(getIconDrawable(Config.activeMobile, i));
        }

        // For the same mobile as the last TimerTask snapshot, it starts from the saved position;
        // otherwise it starts from where the marker currently is.
        if (markerOldId == Config.activeMobile.getMobile())
            startPosition = markerOldPosition;
        else
            startPosition = currentMarker.getPosition();

        index = -1;
        handler = new Handler();
        // Cycles the marker's icon frames until the marker reaches its new position
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The ripple overlay is removed on every tick.
                if (circle != null)
                    circle.remove();

                // index runs from 0 to 8 and wraps: from -1 the first tick shows frame 0, and
                // after frame 8 it goes back to 0.
                if (index < 8) {
                    index++;
                    currentMarker.setIcon(!Config.is_mobile_tag_switch ? iconArrayOfMobile[index] : iconArray[index]);

                } else {
                    index = 0;
                    currentMarker.setIcon(!Config.is_mobile_tag_switch ? iconArrayOfMobile[index] : iconArray[index]);
                }

                // distance[0] receives the distance in metres between newPosition and the marker.
                float[] distance = new float[1];
                Location.distanceBetween(newPosition.latitude, newPosition.longitude, currentMarker.getPosition().latitude, currentMarker.getPosition().longitude, distance);
                // The loop ends when the marker is exactly at newPosition or more than 1000 m
                // away, and then snaps the marker there; otherwise it reruns in 400 ms.
                // removeCallbacksAndMessages(null) also drops anything else posted on this
                // handler.
                if ((currentMarker.getPosition().latitude == newPosition.latitude && currentMarker.getPosition().longitude == newPosition.longitude)
                        || distance[0] > 1000) {
                    handler.removeCallbacksAndMessages(null);
                    currentMarker.setPosition(newPosition);
                } else {
                    handler.postDelayed(this, 400);
                }
            }
        }, 0);
    }

    public static List getLastAddressesLoc(HMSMapFragment obj) {
        return obj.lastAddressesLoc;
    }

    public static void setPointMarker(HMSMapFragment obj, Marker value) {
        obj.pointMarker = value;
    }

    public static LastMobileAdapter getLastMobileAdapter(HMSMapFragment obj) {
        return obj.lastMobileAdapter;
    }

    public static void clearQuery(HMSMapFragment obj) {
        obj.query = null;
    }

    /**
     * Acts only when clear is true.
     */
    private void cancelButtonClick(Boolean clear) {
        if (clear) {
            mapSheetBehavior.b(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Builds a 500x500 oval colored by the active mobile's status: 41 gives ripple_green, 42
     * ripple_yellow, and anything else, or no active mobile, gives transparent. It draws the oval
     * into a bitmap and adds it as a ground overlay at latLng with width 60.
     */
    private void createDrawable(LatLng latLng) {
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(500, 500);

        if (Config.activeMobile == null)
            gradientDrawable.setColor(getContext().getResources().getColor(android.R.color.transparent));
        else
            gradientDrawable.setColor(Config.activeMobile.getMobileStatus() == 41f ? getContext().getResources().getColor(R.color.ripple_green) : (Config.activeMobile.getMobileStatus() == 42f ? getContext().getResources().getColor(R.color.ripple_yellow) : getContext().getResources().getColor(android.R.color.transparent)));
        // A zero-width stroke leaves only the filled oval.
        gradientDrawable.setStroke(0, 0);

        // The bitmap takes the drawable's intrinsic size, which is 500x500 from setSize above.
        bitmap = Bitmap.createBitmap(gradientDrawable.getIntrinsicWidth(), gradientDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);

        circle = googleMap.addGroundOverlay(new GroundOverlayOptions()
                .position(latLng, 60)
                .image(BitmapDescriptorFactory.fromBitmap(bitmap)));

        // Property holders for radius from 0 to 30 and transparency from 0 to 1 are only created
        // here and kept in fields.
        radiusHolder = PropertyValuesHolder.ofFloat("radius", 0, 30);
        transparencyHolder = PropertyValuesHolder.ofFloat("transparency", 0, 1);
    }

    /**
     * Renders a view offscreen into a bitmap. The view gets wrap-content params, is measured and
     * laid out against the display size, then drawn onto a canvas of its measured size. context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap size comes from the measured size, so a measured width or height of 0 would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static List getLastMobiles2(HMSMapFragment obj) {
        return obj.lastMobiles;
    }

    /**
     * On the full-refresh path, TimerTask sets refresh to true around setData and refreshMap and
     * back to false afterwards.
     */
    public static void setRefresh(HMSMapFragment obj, boolean value) {
        obj.refresh = value;
    }

}
