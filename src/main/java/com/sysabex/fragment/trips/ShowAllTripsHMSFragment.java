/*
 * Shows every trip in Config.showTripDaysTrips on one map and can replay a car marker along all of
 * them in sequence. It fetches each trip's positions one after another and joins them into colored
 * polylines with numbered, start and stop markers, while a bottom sheet shows totals for all
 * trips. During replay, a Handler runnable moves forward one segment per tick, and a ValueAnimator
 * slides the marker within that segment, turning its icon to the bearing and optionally following
 * it with the camera. Click handlers, the fetch chain and the replay runnable share state through
 * fields and through static Config values such as focusClickTrip, showTripDaysTrips and
 * allTripsPositions. Drawing waits for onMapReady and then a one-second timer, and replay expects
 * the fetch chain to have set startloc and stopMarker first.
 */
package com.sysabex.fragment.trips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.activity.ShareTripAllHMSActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.db.FetchPositions;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.LatLngList;
import com.sysabex.model.Position;
import com.sysabex.model.Positions;
import com.sysabex.model.TripData;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchPositionsTask;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * Passed to the MapView as its OnMapReadyCallback in created, so nothing is drawn until onMapReady
 * supplies the HuaweiMap kept in googleMap.
 */
public class ShowAllTripsHMSFragment extends BaseFragment implements OnMapReadyCallback {

    private MapView mMapView;
    private HuaweiMap googleMap;
    private List<Integer> colorIds = new ArrayList<>();
    /**
     * Shared counter: getColorId advances it while polylines are drawn, and animateCar resets it
     * to -1 and then uses it as the replay's current point index, so both features read and write
     * the same value.
     */
    private int index = 0;
    /**
     * Text for the numbered trip markers; it starts at 1 and rises once per entry of
     * polylineStartEndPositions, so the first marker reads "1".
     */
    private int numberIndex = 1;
    /**
     * Holds the first point of the first trip and the last point of every trip with more than one
     * point, in fetch order, so the entries mark the boundaries between trips.
     */
    private List<LatLng> polylineStartEndPositions = new ArrayList<>();
    private TextView name;
    private TextView alias;
    private TextView date;
    private ImageButton cancelButton;
    private ImageButton shareButton;
    /**
     * One LatLngList per fetched trip, each drawn later as its own polyline with the next color.
     */
    private List<LatLngList> polylines = new ArrayList<>();
    /**
     * Every point of every trip in fetch order, appended in lockstep with allPositions so index i
     * refers to the same position in both lists, which the replay panel relies on.
     */
    private List<LatLng> polylineLatLngs = new ArrayList<>();
    private TextView totalDistance;
    private TextView totalTimeHour;
    private TextView totalTimeMinute;
    private TextView averageSpeed;
    private TextView maxSpeed;
    private AppBarLayout bottomSheetTrips;
    private FetchPositions fetchPositions;
    private List<Position> allPositions = new ArrayList<>();
    private List<Position> positions = new ArrayList<>();
    private FetchPositionsTask fetchPositionsTask;
    private List<LatLng> lines = new ArrayList<>();
    private LatLngList latLngList;
    private static final DecimalFormat df = new DecimalFormat("0.0");
    /**
     * True only while pos is 0, so only the first trip adds its starting point to
     * polylineStartEndPositions.
     */
    private Boolean isStartPoint = false;
    private BottomSheetBehavior bottomSheetBehavior;
    private LinearLayout lytButton;
    private LinearLayout lytPosInfo;

    /**
     * Accumulated by setBottomSheet over all trips from these initial zeros; after the loop
     * distanceTotal is divided by 1000 and averageSpeedTotal by the trip count.
     */
    private float speedMaxTotal = 0;
    private float distanceTotal = 0;
    private float timeTotal = 0;
    private float averageSpeedTotal = 0;

    /**
     * Elapsed fraction of the current segment animator, running from 0 to 1.
     */
    private float animateFraction;
    /**
     * resumeAnim makes animateCar keep index and next instead of restarting; endAnim hides the
     * position panel on the next replay tick and is cleared at the end of every tick.
     */
    private Boolean resumeAnim = false, endAnim = false;
    /**
     * Set by the stop button so the next play press takes the fresh-start branch.
     */
    private Boolean stopButtonClick = false;

    private FrameLayout playPauseButton;
    private FrameLayout stopButton;
    private ImageView playPauseState;
    private TextView posTimeStamp, posSpeed, location;
    private ValueAnimator valueAnimator;
    private TextView totalTimeHourText;
    /**
     * stop is raised by the stop button and consumed by the next replay tick; end is raised when
     * the car reaches the stop marker.
     */
    private boolean stop = false;
    private boolean end = false;
    /**
     * -500 means no saved position; any other value is the index at which a stopped replay
     * resumes.
     */
    private int lastKnownIndex = -500;

    private CameraUpdate cameraUpdate;
    private ImageButton focusButton;

    private CardView focusMsg;
    private TextView focusText;
    private CountDownTimer msgTimer;
    /**
     * firstZoom comes from the camera after all trips are fitted, focusZoom is the level used
     * while following the car, and currentZoom is the level the replay actually applies.
     */
    private int firstZoom,currentZoom;
    private int focusZoom;

    /**
     * Nine car icons, chosen by the heading index that getNearest returns.
     */
    private BitmapDescriptor[] iconArray;
    private Marker currentMarker;
    private LatLng positionDecoded, startPosition = null, endPosition = null, newPosition = null;
    private double currentLat = 0, currentLng = 0;
    private FrameLayout playbackSpeedButton;
    private TextView playbackSpeedText;
    /**
     * Multiplier on the 500 ms segment duration; smaller values play faster, so 0.5 is shown as
     * "2x".
     */
    private double playBackSpeed = 1;
    /**
     * Last polyline drawn; its final point is prepended to the next polyline so consecutive trips
     * join.
     */
    List<LatLng> lastLatLngs = null;
    private Marker startMarker, stopMarker;
    private LatLng startloc, stoploc;
    /**
     * pos is the index of the trip being fetched; next is the index of the segment's end point
     * during replay.
     */
    private int pos = 0,next;


    /**
     * Arguments are left empty; the trips and mobile to show are read from static Config fields
     * instead.
     */
    public static ShowAllTripsHMSFragment newInstance() {
        Bundle args = new Bundle();
        ShowAllTripsHMSFragment fragment = new ShowAllTripsHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ShowAllTripsHMSFragment() {
        this.layoutId = R.layout.fragment_hms_show_all_trips;
    }

    @Override
    public void created(Bundle savedInstanceState) {
        // The "..." dialog stays up until the last trip's positions arrive and fetchPositions
        // calls this method with nulls.
        Config.progressDialogMessage(getContext(), "...");
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // Kept hidden until onMapReady makes it visible.
        mMapView.setVisibility(View.GONE);
        // A failing MapsInitializer call is only logged, and getMapAsync still runs.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        mMapView.getMapAsync(this::onMapReady);
    }

    /**
     * Setup order matters: setColorList and setIconArray fill the lists used when polylines and
     * the car marker are drawn, and setBottomSheet creates bottomSheetBehavior, which the play,
     * stop and marker handlers call.
     */
    @Override
    public void handler() {
        // Marks the trips menu entry and registers this fragment as MainActivity's active
        // fragment.
        MainActivity.Current.checkedItem("trips");
        MainActivity.Current.activeFragment = this;
        setColorList();
        setBottomSheet();
        setCancelButtonListener();
        setShareButtonListener();
        setOnFocusButtonClick();
        setOnPlayPauseButtonClick();
        setSpeedButtonClick();
        setIconArray();
    }

    @Override
    public void setViewRef(View view) {
        mMapView = view.findViewById(R.id.mapView2);
        name = view.findViewById(R.id.nameTrip);
        alias = view.findViewById(R.id.aliasTrip);
        date = view.findViewById(R.id.dateTrip);
        cancelButton = view.findViewById(R.id.cancelButtonTrip);
        shareButton = view.findViewById(R.id.shareButton);
        totalDistance = view.findViewById(R.id.totalDistance);
        totalTimeHour = view.findViewById(R.id.totalTimeHour);
        totalTimeMinute = view.findViewById(R.id.totalTimeMinute);
        totalTimeHourText = view.findViewById(R.id.totalTimeHourText);
        averageSpeed = view.findViewById(R.id.averageSpeed);
        maxSpeed = view.findViewById(R.id.maxSpeed);
        bottomSheetTrips = view.findViewById(R.id.bottomSheet);
        lytButton = view.findViewById(R.id.lytButtonTrip);
        lytPosInfo = view.findViewById(R.id.lyt_pos_info);
        focusButton = view.findViewById(R.id.focusButtonTripAll);
        playPauseButton = view.findViewById(R.id.btn_play_pause);
        stopButton = view.findViewById(R.id.btn_stop);
        playPauseState = view.findViewById(R.id.btn_state_play_pause);
        posTimeStamp = view.findViewById(R.id.pos_time_stamp);
        posSpeed = view.findViewById(R.id.pos_speed);
        location = view.findViewById(R.id.location);
        focusMsg = view.findViewById(R.id.focusMessageAll);
        focusText = view.findViewById(R.id.focusTextAll);
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseState.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
        playbackSpeedButton = view.findViewById(R.id.btn_animation_speed);
        playbackSpeedText = view.findViewById(R.id.txt_animation_speed);
    }

    /**
     * Fourteen color resources, consumed in order by getColorId.
     */
    private void setColorList() {
        colorIds.add(R.color.purple);
        colorIds.add(R.color.orange);
        colorIds.add(R.color.light_blue);
        colorIds.add(R.color.green);
        colorIds.add(R.color.red2);
        colorIds.add(R.color.pink);
        colorIds.add(R.color.green2);
        colorIds.add(R.color.blue);
        colorIds.add(R.color.black);
        colorIds.add(R.color.green3);
        colorIds.add(R.color.red);
        colorIds.add(android.R.color.holo_purple);
        colorIds.add(android.R.color.holo_green_light);
        colorIds.add(android.R.color.holo_blue_dark);
    }

    /**
     * Nine slots match the nine headings of getNearest; slot 8 stands for 360 degrees, the same
     * heading as 0, so it reuses icon 01.
     */
    private void setIconArray() {
        iconArray = new BitmapDescriptor[9];
        iconArray[0] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_01);
        iconArray[1] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_02);
        iconArray[2] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_03);
        iconArray[3] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_04);
        iconArray[4] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_05);
        iconArray[5] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_06);
        iconArray[6] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_07);
        iconArray[7] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        iconArray[8] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_01);
    }

    private void setBottomSheet() {

        // The behavior is created only once; later calls reuse it.
        if (bottomSheetBehavior == null)
            setBottomSheetTrips();

        // M receives the peek dimension and b receives STATE_COLLAPSED, so the sheet starts
        // collapsed each time setup runs.
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Falls back to the active mobile when no trip mobile has been selected.
        if (Config.selectedMobileTrip == null)
            Config.selectedMobileTrip = Config.activeMobile;

        name.setText("");
        name.setVisibility(View.GONE);
        alias.setText(Config.selectedMobileTrip != null ? Config.selectedMobileTrip.getAlias() : "");

        String dateText = "";

        // The header date uses the first 8 characters of the first trip's start timestamp, passed
        // to Config.getDateStr with offsets 0, 4 and 6; a missing list or a shorter timestamp
        // leaves the date empty and only logs.
        if (Config.showTripDaysTrips != null && !Config.showTripDaysTrips.isEmpty()
                && Config.showTripDaysTrips.get(0) != null) {
            String timestamp = Config.showTripDaysTrips.get(0).getStartPosTimeStamp();
            if (timestamp != null && timestamp.length() >= 8) {
                dateText = Config.getDateStr(getActivity(), timestamp.substring(0, 8), 0, 4, 6);
            } else {
                FSLog.setLog("DateError - Timestamp formatı geçersiz veya eksik.");
            }
        } else {
            FSLog.setLog("ListError - Trip listesi boş veya geçersiz.");
        }

        date.setText(dateText);

        // Guarantees a non-null list for the loop and for the size used in the average below.
        if (Config.showTripDaysTrips == null)
            Config.showTripDaysTrips = new ArrayList<>();

        for (TripData tripData : Config.showTripDaysTrips) {
            double distance = tripData.getDistanceGps();
            averageSpeedTotal += tripData.getSpeedAvg();
            distanceTotal += distance;
            // Each delta time is truncated to an int before summing, so the total is a whole
            // number that is later split into hours and minutes.
            timeTotal += (int) tripData.getDeltaTime();
            if (tripData.getSpeedMax() > speedMaxTotal)
                speedMaxTotal = tripData.getSpeedMax();
        }

        // With no trips this is 0/0, giving NaN; new BigDecimal(NaN) then throws
        // NumberFormatException, which the catch below turns into 0.
        averageSpeedTotal = averageSpeedTotal / Config.showTripDaysTrips.size();
        distanceTotal = distanceTotal / 1000;

        // The BigDecimal double constructor rejects NaN and infinity with NumberFormatException,
        // and each catch shows 0 in that case.
        BigDecimal bTime;
        try {
            bTime = new BigDecimal(timeTotal);
        } catch (NumberFormatException e) {
            bTime = new BigDecimal(0);
        }

        BigDecimal avSpeed;
        try {
            avSpeed = new BigDecimal(averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            avSpeed = new BigDecimal(0);
        }

        BigDecimal maxSpeed;
        try {
            maxSpeed = new BigDecimal(speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            maxSpeed = new BigDecimal(0);
        }

        // df is static, so this rounding mode is shared by every instance of the fragment.
        df.setRoundingMode(RoundingMode.HALF_UP);
        // Rounds to one decimal and strips a trailing ".0": a distanceTotal of 12040 becomes 12.04
        // and shows "12", while 3460 shows "3.5".
        totalDistance.setText(String.valueOf(df.format(distanceTotal)).replace(".0", ""));

        // Example: a timeTotal of 135 shows "15" here and "2" in the hour field; below 60 the hour
        // field and its label keep their layout visibility.
        totalTimeMinute.setText(String.valueOf(bTime.intValue() % 60));

        if (bTime.intValue() / 60 != 0) {
            totalTimeHour.setText(String.valueOf(bTime.intValue() / 60));
            totalTimeHour.setVisibility(View.VISIBLE);
            totalTimeHourText.setVisibility(View.VISIBLE);
        }

        // Rounded to one decimal, then truncated by intValue: 45.96 becomes 46.0 and shows "46",
        // while 45.94 becomes 45.9 and shows "45".
        averageSpeed.setText(String.valueOf(avSpeed.intValue()));
        this.maxSpeed.setText(String.valueOf(maxSpeed.intValue()));

        // Lifts the button row above the collapsed sheet by the peek height, with an 8 px right
        // margin.
        setMargins(lytButton, 0, 0, 8, (int) getResources().getDimension(R.dimen.all_trip_peek));
    }

    /**
     * Passes the inverse of Config.focusClickTrip to googleMap.j().a and switches currentZoom to
     * focusZoom when focus is on. It then fades a status label in over 500 ms and out over 500 ms
     * before hiding it.
     */
    private void focusMsg() {
        if (focusText != null && focusMsg != null) {
            if (Config.focusClickTrip) {
                if (googleMap != null)
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                currentZoom = focusZoom;
            } else {
                if (googleMap != null)
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
            }

            if (Config.focusClickTrip) {
                focusText.setText(getResources().getString(R.string.vehicle_focus_on));
                focusText.setTextColor(getResources().getColor(R.color.blue));
            } else {
                focusText.setText(getResources().getString(R.string.vehicle_focus_off));
                focusText.setTextColor(getResources().getColor(R.color.dark_gray));
            }

            // Cancelling a running fade and resetting alpha makes repeated toggles restart the
            // message from invisible.
            focusMsg.animate().cancel();
            focusMsg.setAlpha(0);
            focusMsg.setVisibility(View.VISIBLE);

            /*Alpha değeri 0 ile 1 arasında değişiyor*/
            focusMsg.animate().alpha(1).setStartDelay(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // onDestroy sets focusMsg to null and these callbacks can fire after that, so
                    // each one checks before touching the view.
                    if (focusMsg == null)
                        return;

                    focusMsg.animate().alpha(0).setStartDelay(500).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            if (focusMsg == null)
                                return;

                            focusMsg.setVisibility(View.GONE);

                        }
                    });
                }
            });
        }
    }

    /**
     * Cycles the speed 1x, 2x, 3x, 4x, 5x and back to 1x. The == comparisons hold because
     * playBackSpeed only ever gets these literal values, and the initial 1 falls through to 2x.
     * Segment durations become 500, 250, 165, 125 and 100 ms, taking effect on the next tick
     * because getAnimationDuration is read every tick.
     */
    private void setSpeedButtonClick(){
        playbackSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playBackSpeed == 0.25){
                    playBackSpeed = 0.2;
                    playbackSpeedText.setText("5x");
                }
                else if(playBackSpeed == 0.33){
                    playBackSpeed = 0.25;
                    playbackSpeedText.setText("4x");
                }
                else if(playBackSpeed == 0.5){
                    playBackSpeed = 0.33;
                    playbackSpeedText.setText("3x");
                }
                else if(playBackSpeed == 0.2){
                    playBackSpeed = 1;
                    playbackSpeedText.setText("1x");
                }
                else {
                    playBackSpeed = 0.5;
                    playbackSpeedText.setText("2x");
                }

                // The class names reported are those of the fragment, not of the listener.
                HashMap<String, String> m = new HashMap<>();
                m.put(Parameter.screen_name, ShowAllTripsHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                m.put(Parameter.screen_class, ShowAllTripsHMSFragment.this.getClass().getName());
                m.put(Parameter.screen_id, ShowAllTripsHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, m);
                x1.x(Parameter.user_type, m);
                m.put(Parameter.button_name, "trip_animation_speed");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, m);
            }
        });
    }

    /**
     * Play/pause has three cases: a fresh start when no animator exists or stop was pressed, a
     * resume when the animator is paused, and otherwise a pause.
     */
    private void setOnPlayPauseButtonClick() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fresh start: clears the saved index so animateCar begins before point 0, and
                // resets the stop flag so the first tick animates.
                if (stopButtonClick || valueAnimator == null) {
                    stopButtonClick = false;
                    index = -1;
                    next = 0;
                    lastKnownIndex = -500;
                    stop = false;
                    // callOnClick toggles Config.focusClickTrip, so calling it only when the flag
                    // is false always leaves focus on, and it also sends the focus analytics and
                    // message.
                    if (!Config.focusClickTrip) {
                        focusButton.callOnClick();
                    }
                    focusButton.setSelected(Config.focusClickTrip);
                    resumeAnim = false;
                    valueAnimator = null;
                    playPauseState.setSelected(true);
                    animateCar(polylineLatLngs);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (valueAnimator.isPaused()) {
                    resumeAnim = true;
                    valueAnimator.cancel();
                    valueAnimator = null;
                    playPauseState.setSelected(true);
                    if (!Config.focusClickTrip) {
                        focusButton.callOnClick();
                    }
                    focusButton.setSelected(Config.focusClickTrip);
                    animateCar(polylineLatLngs);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    // Pause: the runnable sees isPaused on its next tick and stops posting itself.
                    resumeAnim = false;
                    valueAnimator.pause();
                    playPauseState.setSelected(false);
                }

                HashMap<String, String> m = new HashMap<>();
                m.put(Parameter.screen_name, ShowAllTripsHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                m.put(Parameter.screen_class, ShowAllTripsHMSFragment.this.getClass().getName());
                m.put(Parameter.screen_id, ShowAllTripsHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, m);
                x1.x(Parameter.user_type, m);
                // The label depends on the play/pause icon's selected state.
                m.put(Parameter.button_name, playPauseState.isSelected() ? "trip_animation_play" : "trip_animation_pause");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, m);
            }
        });

        // Parks the car on the last point, cancels the animator, collapses the sheet, hides the
        // position panel and fits all trips again.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (polylineLatLngs != null && polylineLatLngs.size() > 0) {
                    if (currentMarker != null) {
                        // The car marker is moved to the final replay point and j(false) is called
                        // on it.
                        currentMarker.setPosition(polylineLatLngs.get(polylineLatLngs.size() - 1));
                        currentMarker.setVisible(false);
                    }
                }

                stop = true;
                endAnim = true;
                // The flag is set true here and toggled below, so focus always ends off whatever
                // its earlier value.
                Config.focusClickTrip = true;
                resumeAnim = false;
                // With the animator nulled, a tick that is already pending still runs, sees stop,
                // saves lastKnownIndex and posts nothing further.
                if (valueAnimator != null) {
                    valueAnimator.pause();
                    valueAnimator.cancel();
                    valueAnimator = null;
                }
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                playPauseState.setSelected(false);

                Config.focusClickTrip = !Config.focusClickTrip;
                focusButton.setSelected(Config.focusClickTrip);

                tripDescriptionVisibility(false);
                defaultZoom();

                HashMap<String, String> m = new HashMap<>();
                m.put(Parameter.screen_name, ShowAllTripsHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                m.put(Parameter.screen_class, ShowAllTripsHMSFragment.this.getClass().getName());
                m.put(Parameter.screen_id, ShowAllTripsHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, m);
                x1.x(Parameter.user_type, m);
                m.put(Parameter.button_name, "trip_animation_stop");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, m);
                // Set last so the next play press goes through the fresh-start branch.
                stopButtonClick = true;
            }
        });
    }

    private void setCancelButtonListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the stop handler first so no animator keeps updating the map after L is
                // called on the fragment manager.
                stopButton.callOnClick();
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setShareButtonListener() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are added to the intent; per-trip positions were stored in
                // Config.allTripsPositions while fetching.
                startActivity(new Intent(getContext(), ShareTripAllHMSActivity.class));
            }
        });
    }

    private void setOnFocusButtonClick() {
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label names the state being switched to, because it is read before the
                // toggle below.
                HashMap<String, String> m = new HashMap<>();
                m.put(Parameter.screen_name, ShowAllTripsHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                m.put(Parameter.screen_class, ShowAllTripsHMSFragment.this.getClass().getName());
                m.put(Parameter.screen_id, ShowAllTripsHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, m);
                x1.x(Parameter.user_type, m);
                m.put(Parameter.button_name, (Config.focusClickTrip ? "map_focus_mobile_off" : "map_focus_mobile_on"));
                x1.p(new Analytics(MainActivity.Current), Name.button_click, m);

                Config.focusClickTrip = !Config.focusClickTrip;
                focusButton.setSelected(Config.focusClickTrip);

                // A pending timer means the button was tapped less than 250 ms ago, so this tap
                // cancels it and no message appears; two quick taps therefore flip the flag back
                // silently. Otherwise focusMsg runs once, 250 ms later.
                if (msgTimer != null) {
                    msgTimer.cancel();
                    msgTimer = null;
                } else {
                    msgTimer = new CountDownTimer(250, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            cancel();

                            msgTimer = null;

                            focusMsg();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Fits every replay point into the screen width minus 100 px and height minus 500 px, padded
     * by 20% of that width. On a 1080 × 2340 screen this is 980 × 1840 with 196 px padding. Does
     * nothing when there are no points.
     */
    private void defaultZoom() {
        if (polylineLatLngs != null && polylineLatLngs.size() > 0) {

            LatLngBounds.Builder b = new LatLngBounds.Builder();

            for (LatLng ll : polylineLatLngs) {
                if (ll != null)
                    b.include(ll);
            }

            LatLngBounds bounds = b.build();

            int width = getResources().getDisplayMetrics().widthPixels - 100;
            int height = getResources().getDisplayMetrics().heightPixels - 500;

            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.2));
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Turns an 8-character yyyyMMdd string into yyyy-MM-dd; shorter input throws
     * StringIndexOutOfBoundsException.
     */
    private String getDateStr2(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * Stores the map and empties the replay point list. After one second it reverses
     * Config.showTripDaysTrips in place and starts the fetch chain at the current pos.
     */
    @Override
    public void onMapReady(HuaweiMap googleMap) {
        Config.huaweiDefaultTRZoom(getContext(), googleMap);
        mMapView.setVisibility(View.VISIBLE);
        this.googleMap = googleMap;
        Config.setHMSMapType(googleMap);

        // Starts the concatenated point list empty before the fetch chain appends to it.
        polylineLatLngs.clear();

        this.googleMap.getUiSettings().setZoomControlsEnabled(false);

        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        if (googleMap != null)
            googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);

        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cancel();

                if (polylineLatLngs == null)
                    return;

                // Reverses Config.showTripDaysTrips, the copy of the day's trips that TripsAdapter
                // handed over; the fetch chain then walks it from index 0.
                Collections.reverse(Config.showTripDaysTrips);
                // Reset so the fetch callback builds a fresh list of per-trip positions.
                Config.allTripsPositions = null;
                fetchPositions();
            }
        }.start();
    }

    /**
     * Fetches one trip's positions, and its callback advances pos and calls this method again, so
     * trips load strictly one after another. After the last trip it draws everything, and it
     * returns at once when pos is past the end.
     */
    private void fetchPositions() {
        TripData tripData = getTripData(pos);

        if (tripData == null)
            return;

        isStartPoint = false;

        String endDatetime;
        String startDatetime;
        // The first trip covers its own start to its own stop; every later trip covers the
        // previous trip's stop to its own stop, so the gap between trips is included. The earlier
        // time is held in endDatetime and passed to FetchPositionsTask first.
        if (pos == 0) {
            isStartPoint = true;
            endDatetime = tripData.getStartPosTimeStamp();
            startDatetime = tripData.getStopPosTimeStamp();

        } else {
            // Both branches build the same range for the last trip and for middle trips.
            if (pos == Config.showTripDaysTrips.size() - 1) {
                endDatetime = getTripData(pos - 1).getStopPosTimeStamp();
                startDatetime = tripData.getStopPosTimeStamp();
            } else {
                endDatetime = getTripData(pos - 1).getStopPosTimeStamp();
                startDatetime = tripData.getStopPosTimeStamp();
            }
        }

        // Timestamps are read as 14 characters, yyyyMMdd followed by HHmmss, and rebuilt as
        // "yyyy-MM-dd HH:mm:ss" by getDateStr2 and getTimeStrWithSec; shorter strings throw here.
        String endDate = endDatetime.substring(0, 8);
        String startDate = startDatetime.substring(0, 8);

        String endTime = endDatetime.substring(8, 14);
        String startTime = startDatetime.substring(8, 14);

        endDatetime = getDateStr2(endDate) + " " + getTimeStrWithSec(endTime);
        startDatetime = getDateStr2(startDate) + " " + getTimeStrWithSec(startTime);

        // Only one task runs at a time; the callback nulls fetchPositionsTask before the next call
        // creates a new one.
        if (fetchPositionsTask == null) {
            fetchPositionsTask = new FetchPositionsTask(getContext(), endDatetime, startDatetime, new AsyncResponse() {
                @SuppressLint("PotentialBehaviorOverride")
                @Override
                public void processFinish(Object response) {

                    // onDestroy nulls the task, so a result that arrives afterwards is ignored and
                    // the chain ends.
                    if (fetchPositionsTask == null)
                        return;

                    if (response != null) {
                        fetchPositions = (FetchPositions) response;

                        if (fetchPositions != null && fetchPositions.getPositionList() != null && fetchPositions.getPositionList().size() > 0) {

                            lines = new ArrayList<>();
                            positions = fetchPositions.getPositionList();

                            if (positions == null)
                                return;

                            if (positions != null && positions.size() > 0) {

                                if (Config.allTripsPositions == null) {
                                    Config.allTripsPositions = new ArrayList<>();
                                }

                                // One Positions entry per trip that has data, in fetch order.
                                Config.allTripsPositions.add(new Positions(positions));

                                // Null positions are skipped for all three lists, keeping
                                // allPositions and polylineLatLngs the same length.
                                for (Position position : positions) {
                                    if (position != null) {
                                        allPositions.add(position);
                                        polylineLatLngs.add(new LatLng(position.getLatitude(), position.getLongitude()));
                                        lines.add(new LatLng(position.getLatitude(), position.getLongitude()));
                                    }
                                }
                                if(polylineLatLngs.isEmpty() || lines.isEmpty() || allPositions.isEmpty())
                                    return;
                                // Only the first trip adds its first point, while every trip with
                                // at least two points adds its last.
                                if(isStartPoint)
                                    polylineStartEndPositions.add(lines.get(0));
                                if(lines.size()>1)
                                    polylineStartEndPositions.add(lines.get(lines.size()-1));
                                latLngList = new LatLngList();
                                latLngList.hmslatLngs = lines;
                                polylines.add(latLngList);
                            }
                        }
                    }

                    // Trips with a null response or no positions still reach this point, so the
                    // chain moves on to the next trip.
                    fetchPositionsTask = null;
                    fetchPositions = null;

                    if (pos < Config.showTripDaysTrips.size() - 1) {
                        pos = pos + 1;
                        fetchPositions();
                    } else {
                        // After the last trip this closes the progress dialog, fits the camera,
                        // draws lines and markers, and installs the marker click listener.
                        Config.progressDialogMessage(null, null);

                        // Stops here if the fragment lost its context during the fetches.
                        if (getContext() == null)
                            return;

                        defaultZoom();

                        // focusZoom is two levels above the fitted zoom but never below 14: a
                        // fitted 10 gives 14, and a fitted 13 gives 15.
                        firstZoom = (int) googleMap.getCameraPosition().zoom;
                        currentZoom = firstZoom;
                        focusZoom = firstZoom + 2;

                        if(focusZoom < 14)
                            focusZoom = 14;

                        if (Config.focusClickTrip) {
                            currentZoom = focusZoom;
                        }

                        if (polylines != null && !polylines.isEmpty()) {

                            // Each trip is drawn separately so getColorId gives it the next color,
                            // and drawPolyline joins it to the previous trip.
                            for (LatLngList line : polylines) {
                                drawPolyline(line.hmslatLngs);
                            }

                            // Every entry except the last becomes an ic_trip_marker marker
                            // labelled with numberIndex as a string. With three trips, the four
                            // entries give markers 1, 2 and 3 at the first point and the ends of
                            // trips one and two, and a default marker at the end of trip three.
                            for(int i=0;i<polylineStartEndPositions.size();i++){
                                positionDecoded = polylineStartEndPositions.get(i);
                                if(i<polylineStartEndPositions.size()-1){
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(positionDecoded);
                                    markerOptions.anchor(0.5f, 0.5f);
                                    markerOptions.icon(hmsbitmapDescriptorFromVectorSVG(R.drawable.ic_trip_marker, String.valueOf(numberIndex)));
                                    googleMap.addMarker(markerOptions);
                                }
                                else{
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(positionDecoded);
                                    markerOptions.anchor(0.5f, 0.5f);
                                    googleMap.addMarker(markerOptions);
                                }

                                numberIndex++;
                            }

                            if (polylineLatLngs != null && !polylineLatLngs.isEmpty()) {

                                // Start and stop markers sit on the first and last replay points;
                                // animateCar places the car at startloc, and the update listener
                                // compares the car against stopMarker.
                                startloc = polylineLatLngs.get(0);
                                stoploc = polylineLatLngs.get(polylineLatLngs.size() - 1);

                                MarkerOptions startOptions = new MarkerOptions();
                                startOptions.position(startloc);
                                startOptions.anchor(0.5f, 0.5f);
                                startOptions.icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.start));
                                startMarker = googleMap.addMarker(startOptions);
                                // The click listener below branches on b() being "start" or
                                // "stop", the same strings passed to h here.
                                startMarker.setTag("start");

                                MarkerOptions stopOptions = new MarkerOptions();
                                stopOptions.position(stoploc);
                                stopOptions.anchor(0.5f, 0.5f);
                                stopOptions.icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop));
                                stopMarker = googleMap.addMarker(stopOptions);
                                stopMarker.setTag("stop");

                                LatLngBounds.Builder b = new LatLngBounds.Builder();

                                for (LatLng ll : polylineLatLngs) {
                                    if (ll != null)
                                        b.include(ll);
                                }

                                LatLngBounds bounds = b.build();

                                // Same fit as defaultZoom but with 200 px and 400 px margins,
                                // giving 880 × 1940 with 176 px padding on a 1080 × 2340 screen.
                                int width = getResources().getDisplayMetrics().widthPixels - 200;
                                int height = getResources().getDisplayMetrics().heightPixels - 400;

                                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.2));
                                googleMap.moveCamera(update);
                            }

                            // Tapping the start marker repeats the play button's fresh-start steps
                            // and returns true. Tapping the stop marker runs the stop handler on
                            // the UI thread and returns false, as do all other markers.
                            googleMap.setOnMarkerClickListener(new HuaweiMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {

                                    if (marker != null && marker.getTag() != null) {
                                        if (marker.getTag().equals("start")) {
                                            stopButtonClick = false;
                                            index = -1;
                                            next = 0;
                                            lastKnownIndex = -500;
                                            stop = false;
                                            if (!Config.focusClickTrip)
                                                focusButton.callOnClick();
                                            focusButton.setSelected(Config.focusClickTrip);
                                            resumeAnim = false;
                                            valueAnimator = null;
                                            playPauseState.setSelected(true);
                                            animateCar(polylineLatLngs);
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                            return true;
                                        } else if (marker.getTag().equals("stop")) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopButton.callOnClick();
                                                }
                                            });
                                        }
                                    }
                                    return false;
                                }
                            });
                        } else {
                            // No trip had positions, so only the default camera from Config is
                            // applied.
                            Config.huaweiDefaultTRZoom(getContext(), googleMap);
                        }
                    }
                }
            });

            getRunner().executeAsync(fetchPositionsTask);
        }
    }

    /**
     * Turns a 6-character HHmmss string into HH:mm:ss.
     */
    private String getTimeStrWithSec(String time) {
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    /**
     * Keeps the button row just above the sheet: when collapsed the bottom margin is the peek
     * height, and when expanded it is the sheet's measured height. Other states leave the margin
     * unchanged.
     */
    private void setBottomSheetTrips() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetTrips);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        setLytButtonMargin(lytButton, (int) getResources().getDimension(R.dimen.all_trip_peek));
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        setLytButtonMargin(lytButton, bottomSheet.getHeight());
                        break;
                    }
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    /**
     * Does nothing when the view's layout params have no margins; all values are raw pixels.
     */
    private static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Fixes the left and top margins at 0 and the right margin at 8, so only the bottom margin
     * varies.
     */
    public static void setLytButtonMargin(LinearLayout linearLayout, int height) {
        ShowAllTripsHMSFragment.setMargins(linearLayout, 0, 0, 8, height);
    }

    /**
     * 500 ms per segment at 1x, scaled by playBackSpeed; the same value sets both the segment
     * animator's length and the delay between ticks.
     */
    private long getAnimationDuration() {
        return (long) (500 * playBackSpeed);
    }

    /**
     * Moves the car along latLngs one segment per tick. Each tick advances index, starts a
     * ValueAnimator that slides the marker from point index to point next, and posts itself again
     * after the same duration. The chain ends when stop or end is seen, the animator is paused, or
     * the last point is reached.
     */
    private void animateCar(final List<LatLng> latLngs) {

        // A fresh start begins just before the first point, so the first tick moves to index 0.
        if (!resumeAnim) {
            index = -1;
            next = 1;
            end = false;
        }

        // An index saved by an earlier stop overrides both the reset above and a plain resume.
        if (lastKnownIndex != -500) {
            index = lastKnownIndex;
            next = lastKnownIndex;
        }

        // The car marker is created once and reused afterwards; it is moved back to startloc with
        // icon 0 unless resuming from a saved index.
        if(!resumeAnim && startloc != null) {
            if (currentMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(startloc);
                markerOptions.icon(iconArray[0]);
                currentMarker = googleMap.addMarker(markerOptions);
            } else {
                if (lastKnownIndex == -500) {
                    currentMarker.setPosition(startloc);
                    currentMarker.setIcon(iconArray[0]);
                }
            }
        }

        resumeAnim = false;
        if (currentMarker == null)
            return;
        currentMarker.hideInfoWindow();
        // The car marker gets "mobile", which the marker click listener ignores because it only
        // reacts to "start" and "stop".
        currentMarker.setTag("mobile");

        // Replaced on every call, so the field always refers to the latest chain's handler.
        handler = new Handler();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // A paused animator ends the chain here; pressing play starts a new chain by
                // calling animateCar again.
                if (valueAnimator == null || !valueAnimator.isPaused()) {

                    // index stops at the last point, and the segment ends are only updated while a
                    // next point exists, so at the last point the previous segment is kept.
                    if (index < latLngs.size() - 1) {
                        index = index + 1;
                        next = index + 1;
                    }

                    if (index < latLngs.size() - 1) {
                        startPosition = latLngs.get(index);
                        endPosition = latLngs.get(next);
                    }

                    // Journey events go to JourneyEventBus: a begin event at index 0 with the
                    // first point, and an end event when index reaches the last point.
                    if (index == 0) {
                        BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                        beginJourneyEvent.setBeginLatLng(startPosition);
                        JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                    }

                    if (index == latLngs.size() - 1) {
                        EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                        endJourneyEvent.setEndJourneyLatLng(new LatLng(latLngs.get(index).latitude, latLngs.get(index).longitude));
                        JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                        end = true;
                    }

                    // The value runs from 0 to 0.5, but the listener reads getAnimatedFraction,
                    // which goes from 0 to 1 whatever the value range, so the marker covers the
                    // whole segment.
                    valueAnimator = ValueAnimator.ofFloat(0, 0.5f);
                    valueAnimator.setDuration(getAnimationDuration());
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {

                            // Updates can arrive after the fragment is detached or after onDestroy
                            // cleared these fields.
                            if (!ShowAllTripsHMSFragment.this.isAdded() || googleMap == null || animation == null || currentMarker == null)
                                return;

                            animateFraction = animation.getAnimatedFraction();

                            if (startPosition == null || endPosition == null)
                                return;

                            // Each coordinate is interpolated linearly: at fraction 0.25 between a
                            // values 40.0 and 40.4, the marker's a is 40.1.
                            currentLng = animateFraction * endPosition.longitude + (1 - animateFraction) * startPosition.longitude;
                            currentLat = animateFraction * endPosition.latitude + (1 - animateFraction) * startPosition.latitude;

                            // A position identical to the last one is skipped, so no duplicate
                            // update event is sent.
                            if (newPosition != null) {
                                if (newPosition.latitude == currentLat && newPosition.longitude == currentLng) {
                                    return;
                                }
                            }

                            newPosition = new LatLng(currentLat, currentLng);

                            CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                            currentJourneyEvent.setCurrentLatLng(newPosition);
                            JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);

                            currentMarker.setPosition(newPosition);
                            currentMarker.setAnchor(0.5f, 0.5f);

                            // The bearing is in degrees; identical segment ends give NaN, which
                            // fails the test below and leaves the icon and camera unchanged.
                            float bearing = getBearing(startPosition, endPosition);

                            // When the stop button has raised stop, the running animator is paused
                            // from inside its own update.
                            if (stop) {
                                animation.pause();
                            }

                            if (bearing > 0) {
                                int nearest = getNearest(bearing);
                                currentMarker.setIcon(iconArray[nearest]);

                                // While focus is on, the camera centres on the car at currentZoom
                                // on every frame.
                                if (Config.focusClickTrip) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentMarker.getPosition(), currentZoom));
                                }

                                if (googleMap != null)
                                    googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);

                                // The car has reached the stop marker
                                if (currentMarker.getPosition().equals(stopMarker.getPosition())) {
                                    end = true;
                                    animation.pause();
                                }
                            }
                        }
                    });

                    // These branches run right after the animator is built and before it starts.
                    // On stop the index is saved and the animator is not started; on end the
                    // replay is torn down; otherwise the segment plays and the next tick is
                    // posted.
                    if (stop) {

                        // Saved so a later animateCar can resume at this segment; the runnable is
                        // not posted again.
                        lastKnownIndex = index;
                        stop = false;

                        if (googleMap != null)
                            googleMap.getUiSettings().setAllGesturesEnabled(true);

                        if (playPauseState != null) {
                            playPauseState.setSelected(false);
                        }

                    } else if (end) {

                        lastKnownIndex = -500;

                        if (currentMarker != null)
                            currentMarker.setVisible(false);

                        valueAnimator.cancel();
                        valueAnimator = null;

                        // Toggles rather than sets the flag; after a replay started through play,
                        // which forces focus on, this turns it off.
                        Config.focusClickTrip = !Config.focusClickTrip;

                        focusButton.setSelected(Config.focusClickTrip);

                        if (googleMap != null)
                            googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);

                        if (playPauseState != null) {
                            playPauseState.setSelected(false);
                        }

                        tripDescriptionVisibility(false);

                        defaultZoom();

                        end = false;

                        // Makes the panel-hiding step below run with endAnim true for this tick.
                        endAnim = true;

                    } else {

                        if (currentMarker != null)
                            currentMarker.setVisible(true);

                        lastKnownIndex = -500;

                        valueAnimator.start();

                        // A further tick is posted after every segment, so the tick that reaches
                        // the last point runs the end branch. With 5 points, segments play for
                        // index 0, 1, 2 and 3, and the tick for index 4 ends the replay.
                        if (index < latLngs.size() - 1)
                            handler.postDelayed(this, getAnimationDuration());


                        if (googleMap != null)
                            googleMap.getUiSettings().setAllGesturesEnabled(false);

                        if (playPauseState != null) {
                            playPauseState.setSelected(true);
                        }
                    }

                    // allPositions is aligned with the replay points, so the same index gives the
                    // time, speed and location shown in the panel; the panel is hidden when
                    // endAnim is set.
                    if (allPositions != null && allPositions.size() > index) {
                        Position pos = allPositions.get(index);

                        if (pos != null) {

                            tripDescriptionVisibility(!endAnim);

                            posTimeStamp.setText(pos.getPos_time_stamp());
                            posSpeed.setText(pos.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
                            location.setText(pos.getLocation());
                        }
                    }

                    // Cleared every tick, so only the tick right after a stop or end hides the
                    // panel.
                    endAnim = false;
                } else {
                    // Paused: the chain stops here and the play icon shows the paused state.
                    playPauseState.setSelected(false);
                }
            }
        };

        /*Animasyonu başlatacak ilk çağrının yapıldığı satır*/
        handler.postDelayed(runnable, getAnimationDuration());
    }

    /**
     * Returns the index 0 to 8 of the multiple of 45 degrees nearest the bearing, which picks the
     * car icon: 100 is 10 from 90, giving 2, and 350 is 10 from 360, giving 8. Ties keep the lower
     * index because only a strictly smaller distance replaces the best, so 22.5 gives 0.
     */
    private int getNearest(float number) {
        float northRoad = Math.abs(0 - number);
        float northEastRoad = Math.abs(45 - number);
        float eastRoad = Math.abs(90 - number);
        float southEastRoad = Math.abs(135 - number);
        float southRoad = Math.abs(180 - number);
        float southWestRoad = Math.abs(225 - number);
        float westRoad = Math.abs(270 - number);
        float northWestRoad = Math.abs(315 - number);
        float north = Math.abs(360 - number);
        float shortestRoad = northRoad;
        int position = 0;

        float[] localRoads = new float[]{northRoad, northEastRoad, eastRoad, southEastRoad, southRoad, southWestRoad, westRoad, northWestRoad, north};

        for (int i = 1; i < localRoads.length; i++) {
            if (localRoads[i] < shortestRoad) {
                shortestRoad = localRoads[i];
                position = i;
            }
        }

        return position;
    }

    /**
     * Returns the trip at pos, or null when pos is past the end or negative, because the loop
     * finds no matching index then.
     */
    public TripData getTripData(int pos) {
        if (pos > (Config.showTripDaysTrips.size() - 1))
            return null;

        for (int index = 0; index < Config.showTripDaysTrips.size(); index++) {
            if (pos == index) {
                return Config.showTripDaysTrips.get(index);
            }
        }

        return null;
    }

    /**
     * Picks one of four cases from the directions of the changes in a and b, and maps
     * atan(lng/lat) into 0–90, 90–180, 180–270 or 270–360. From (0,0) to (1,1) gives 45, and from
     * (1,0) to (0,1) gives 135. A change only in a, upward, gives 360, and identical points divide
     * 0 by 0 and give NaN.
     */
    private float getBearing(LatLng begin, LatLng end) {
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            return (float) Math.toDegrees(Math.atan(lng / lat));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        }
        return -1;
    }

    /**
     * Prepends the previous polyline's last point to this list, changing it in place, so
     * consecutive trips form one connected path in different colors. It then sets the value from
     * getColorId passed through g.d, plus fields b and f, and adds the polyline to the map.
     */
    private void drawPolyline(List<LatLng> latLngs) {

        if (lastLatLngs != null) {
            latLngs.add(0, lastLatLngs.get(lastLatLngs.size() - 1));
        }

        lastLatLngs = latLngs;

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs);
        polylineOptions.color(ContextCompat.getColor(getContext(), getColorId()));
        polylineOptions.width(12);
        polylineOptions.geodesic(true);
        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Returns colors 0 to 12 in order through the shared index field; when index reaches 13 it
     * returns color 0 and sets index to 1, so the next cycle continues from color 1.
     */
    private int getColorId() {
        if (index < colorIds.size() - 1) {
            return colorIds.get(index++);
        } else {
            index = 1;
            return colorIds.get(0);
        }
    }

    private void tripDescriptionVisibility(Boolean visibility) {
        lytPosInfo.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Rewinds the trip cursor, unless a fetch is running, so the next fetch chain starts with the
     * first trip.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fetchPositionsTask == null)
            pos = 0;
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    /**
     * Cancels the message timer and clears focusMsg before running the stop handler, so pending
     * fades end early and the replay halts while its views are still referenced. Only after that
     * are the fields released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(msgTimer != null) {
            msgTimer.cancel();
        }

        focusMsg = null;

        if(stopButton != null) {
            stopButton.callOnClick();
        }

        // With the task nulled, any late fetch callback returns at once.
        fetchPositionsTask = null;
        if (mMapView != null)
            mMapView.onDestroy();
        mMapView = null;
        googleMap = null;
        colorIds = null;
        positionDecoded = null;
        name = null;
        alias = null;
        date = null;
        cancelButton = null;
        polylines = null;
        polylineLatLngs = null;
        fetchPositions = null;
        positions = null;
        lines = null;
        latLngList = null;
        lytButton = null;
        lytPosInfo = null;
        playPauseButton = null;
        totalTimeHourText = null;
        totalTimeHour = null;
        totalTimeMinute = null;
        focusText = null;
        msgTimer = null;
        playPauseState = null;
        stopButton = null;
        focusButton = null;
        posTimeStamp = null;
        posSpeed = null;
        location = null;
        valueAnimator = null;
        cameraUpdate = null;
        iconArray = null;
        currentMarker = null;
        startPosition = null;
        endPosition = null;
        newPosition = null;
        allPositions = null;
        startloc = null;
        stoploc = null;
        startMarker = null;
        stopMarker = null;
    }

}
