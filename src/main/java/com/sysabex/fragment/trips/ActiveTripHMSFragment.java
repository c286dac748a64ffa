/*
 * Plays back one recorded trip of the selected vehicle on a Huawei map. setBottomSheetListener
 * fills the trip summary from Config.selectedTripData and builds the time bounds that init passes
 * to FetchPositions. The map callback in locationAndContactsTask then draws start and stop markers
 * and the route polyline, and fits the camera to the route. The play, stop, start-marker and speed
 * controls drive animateCarFrom: its Handler ticks advance one route point at a time, a
 * ValueAnimator slides the car marker along each segment, and journey events go to
 * JourneyEventBus. Playback state is held in shared fields, and the static Config.focusClickTrip
 * decides whether the camera follows the car and whether map gestures are on.
 */
package com.sysabex.fragment.trips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.huawei.hms.maps.UiSettings;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.Polyline;
import com.huawei.hms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.activity.ShareTripHMSActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.db.FetchPositions;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.model.Position;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import io.reactivex.Scheduler;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.internal.functions.Functions;

import io.reactivex.android.schedulers.AndroidSchedulers;

import androidx.core.content.ContextCompat;

/**
 * Aracın seçilen yolculuğunu harita üzerinde gösteren fragment bileşeni
 */
public class ActiveTripHMSFragment extends BaseFragment implements OnMapReadyCallback {

    //Sürücü adı, araç etiketi, mesafe, yolculuk tarihi, süresi ve saatlerini gösteren görünümler
    private FrameLayout sheetFrame;
    private TextView name;
    private TextView alias;
    private TextView distance;
    private TextView date;
    private TextView tripTimeHourText;
    private TextView tripTimeHour;
    private TextView tripTimeMinute;
    private TextView focusText;
    private CardView focusMsg;
    /**
     * Holds the pending delay before the focus message is shown. A second focus click while it
     * runs cancels it, so that pair of clicks shows no message and makes none of focusMsg's
     * gesture or zoom changes.
     */
    private CountDownTimer msgTimer;
    private TextView times;
    private TextView speed;
    private TextView posTimeStamp;
    private TextView posSpeed;
    private TextView location;
    private TextView maxSpeed;
    private ImageButton cancel;
    private ImageButton focusButton;
    private ImageButton shareButton;
    private LinearLayout lytButton;
    private LinearLayout lytPosInfo;


    /**
     * Yolculuğa ait konum verilerini çekmek için kullanılır
     */
    private FetchPositions fetchPositions;
    /**
     * Konumların sorgulanacağı başlangıç zamanı
     */
    private String startTimePosition;
    /**
     * Konumların sorgulanacağı bitiş zamanı
     */
    private String endTimePosition;
    /**
     * Haritayla ilişkilendirilen başlangıç bitiş veya geçiş gibi konum bilgilerini gösterir
     */
    private MapView mMapView;//Harita görünümünü tutmak için oluşsuduruldu
    /**
     * Googleapis, haritalar kapsamı içerisinde referanstır
     */
    private HuaweiMap googleMap;//Haritanın referansı
    /**
     * Konumun aktif animasyonuna işaret eder
     */
    private Marker marker;//Konum animasyonuna işaretçi

    /**
     * Çalışan bir animasyonu güncellemek için gerekli tanımlama değerleri verilir
     */
    private ValueAnimator valueAnimator;//animator
    /**
     * Elapsed share of the current segment, from 0 to 1, read from the animator on each frame.
     * getAnimatedFraction does not depend on the animator's own value range of 0 to 0.5.
     */
    private float animatedFraction;
    /**
     * Noktaları koordinat sisteminde konumlandırma için yaparız, 1 enlem(lat), 2 boylam(lang )
     */
    private double lat, lng;//enlem ve boylam
    /**
     * Animasyondaki mevcut parçanın başlangıç ve bitiş noktaları ile işaretçinin yeni konumu
     */
    private LatLng startPosition, endPosition, newPosition;
    /**
     * Iconları diziyi temsil eden referans tanımaları
     */
    private BitmapDescriptor[] iconArray; //icon array
    /**
     * Rota üzerindeki mevcut ve sonraki noktanın indeksi
     */
    private int index, next;
    /**
     * Hareketin durdu mu durmadı mı bilgisine sahip bir değer, true sa durmuştur false sa hayır
     */
    private boolean stop = false;
    /**
     * First recorded position. A fresh playback puts the car marker here with the first icon.
     */
    private LatLng loc1;//başlangıç konumu
    /**
     * Tagged "start" and "stop" so the marker click listener can tell them apart. stopMarker's
     * position also shows when the animated car has reached the end.
     */
    private Marker startMarker, stopMarker;
    /**
     * Route points in recorded order, one per fetched position. It is cleared and refilled on each
     * map callback and read by defaultZoom for the camera bounds.
     */
    List<LatLng> polylines;
    /**
     * En son belirli noktadan durdurma olayında, geldiğimiz noktanın en son indeksini tutar.
     */
    private int lastKnownIndex = -500;
    private FrameLayout stopButton;
    private FrameLayout playPauseButton;
    private FrameLayout playbackSpeedButton;
    private TextView playbackSpeedText;
    /**
     * Set by a tick that reaches the last route point, which takes the end branch in that same
     * run. The animator also sets it when the marker lands on the stop marker.
     */
    private boolean end = false;
    /**
     * Bir polyline veriyi görselleştirilmesine yardımcı olur.
     */
    private Polyline polyline;
    private BottomSheetBehavior bottomSheetBehavior;
    private AppBarLayout bottomSheetLayout;
    /**
     * firstZoom is the whole-number part of the fitted route zoom. focusZoom is two steps closer,
     * but at least 14. currentZoom is the zoom the camera uses while it follows the car.
     */
    private int firstZoom;
    private int focusZoom;
    private int currentZoom;
    /**
     * Coordinates of the first position as read from the position list; loc1 is built from them.
     */
    private Float loc1Latitude;
    private Float loc1Longitude;
    private CameraUpdate cameraUpdate;
    /**
     * True when play resumes a paused run, so animateCarFrom keeps index, next and the marker as
     * they are. animateCarFrom clears it at once.
     */
    private Boolean resumeAnim = false;
    /**
     * Makes the panel update of the next tick hide the position panel. The end branch and the stop
     * button set it, and it is cleared at the end of every tick.
     */
    private Boolean endAnim = false;
    /**
     * Set by the stop button, so the next play press starts the route from its first point instead
     * of resuming.
     */
    private Boolean stopButtonClick = false;
    /**
     * Multiplier on the 500 ms step, where smaller is faster. For example, 0.5 gives 250 ms per
     * route point, shown as 2x.
     */
    private double playBackSpeed = 1F;
    private ImageView playPauseState;
    /**
     * Subscription to the journey event stream. onResume makes it, and onStop disposes it;
     * onResume also disposes an open one before subscribing again.
     */
    private io.reactivex.disposables.Disposable disposable;

    /**
     * Returns a fragment with an empty argument bundle. The trip to show comes from static Config
     * fields, not from arguments.
     */
    public static ActiveTripHMSFragment newInstance() {
        Bundle args = new Bundle();
        ActiveTripHMSFragment fragment = new ActiveTripHMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragment için layoutid belirlenir
     */
    public ActiveTripHMSFragment() {
        super();
        // layoutId names the same layout that onCreateView inflates.
        layoutId = R.layout.fragment_hms_active_trip;
    }


    /**
     * Fragment ekranın yaratıldığı bölümdür.
     *
     * @param savedInstanceState kaydedilen veri akışı.
     */
    @Override
    public void created(Bundle savedInstanceState) {
        // Shows a progress message until init clears it with null arguments at its end.
        Config.progressDialogMessage(getContext(), "...");
        // The MapView needs its lifecycle calls forwarded by hand: onCreate with the saved state,
        // then onResume. onPause and onDestroy are forwarded in their own callbacks.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // An initialization failure is only logged, and the map setup below still runs.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // The map stays hidden until onMapReady makes it visible.
        mMapView.setVisibility(View.GONE);
        // This is one of two map callbacks. init registers a second one through
        // locationAndContactsTask, and that one draws the trip.
        mMapView.getMapAsync(this::onMapReady);
    }


    /**
     * Fragmentta kullanılacak metotlar ve listener çağırıları argümanlarla üretilir
     */
    @Override
    public void handler() {
        // Builds the bottom sheet and the trip summary. This also sets startTimePosition and
        // endTimePosition, which init hands to FetchPositions, so it has to run before init for
        // the position query to have bounds.
        setBottomSheetListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hms_active_trip, null, false);
        super.onViewCreated(view, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        // First stops each pending source of callbacks: the message timer, the segment animator,
        // the queued ticks and the map. None of them can then run against the references nulled
        // below.
        super.onDestroy();
        if (msgTimer != null)
            msgTimer.cancel();
        if (valueAnimator != null)
            valueAnimator.cancel();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (mMapView != null)
            mMapView.onDestroy();

        // The animator listener and the focus message listeners check for these nulled references
        // before they act.
        valueAnimator=null;

        bottomSheetLayout = null;
        bottomSheetBehavior = null;
        sheetFrame = null;
        name = null;
        alias = null;
        distance = null;
        date = null;
        tripTimeHourText = null;
        tripTimeHour = null;
        tripTimeMinute = null;
        focusText = null;
        focusMsg = null;
        msgTimer = null;
        times = null;
        speed = null;
        posTimeStamp = null;
        posSpeed = null;
        location = null;
        mMapView = null;
        googleMap = null;
        maxSpeed = null;
        cancel = null;
        fetchPositions = null;
        startTimePosition = null;
        endTimePosition = null;
        marker = null;
        loc1 = null;
        disposable = null;
        startPosition = null;
        endPosition = null;
        newPosition = null;
        iconArray = null;
        lytButton = null;
        playPauseButton = null;
        focusButton = null;
        shareButton = null;
        polyline = null;
        startMarker = null;
        stopMarker = null;
        polylines = null;

    }


    /**
     * Harita hazır olduğunda yakalayan, bir callback metodudur
     *
     * @param googleMap GgoogleMap haritanın refansı.
     */
    @Override
    public void onMapReady(HuaweiMap googleMap) {
        // Applies the app's default zoom before the map is shown. Gestures stay off while vehicle
        // focus is on, because in that mode the animator moves the camera on each frame.
        Config.huaweiDefaultTRZoom(getContext(), googleMap);
        mMapView.setVisibility(View.VISIBLE);
        this.googleMap = googleMap;
        Config.setHMSMapType(googleMap);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        if (this.googleMap != null) {
            this.googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on every resume, so markers, route, listeners and the position fetch are
        // rebuilt each time the fragment comes back.
        init();
        // Yolculuk olaylarına ana iş parçacığında abone olunur
        events.EventSubject onJourneyEvent = JourneyEventBus.getInstance().getOnJourneyEvent();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        io.reactivex.Observable<Object> observable = onJourneyEvent.observeOn(scheduler);
        // The observer ignores each event. Errors go to RxJava's global error handler, as they do
        // for a subscription with no error callback.
        io.reactivex.internal.observers.LambdaObserver<Object> observer = new io.reactivex.internal.observers.LambdaObserver<>(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
        // Disposes a subscription that is still open first, so repeated resumes keep only one.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        observable.subscribe(observer);
        // The observer itself is the Disposable that onStop releases.
        disposable = observer;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the MapView; the matching resume is forwarded in init.
        if (mMapView != null)
            mMapView.onPause();
    }

    private void init() {
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        // Registers the map callback that draws the trip. That callback reads fetchPositions when
        // it runs; if it finds no positions, it stops after setting up the map.
        locationAndContactsTask();
        setCancelButtonListener();

        // Requests positions for the selected vehicle between the bounds built in
        // setBottomSheetListener. With no selected vehicle, fetchPositions is left as it was.
        if (Config.selectedMobileTrip != null) {
            fetchPositions = new FetchPositions(getContext(),
                    Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);
        }

        // The car icons must exist before any playback, because animateCarFrom reads iconArray for
        // its first marker.
        setIconArray();
        setOnPlayPauseButtonClick();
        setOnFocusButtonClick();
        setShareButtonClick();
        setSpeedButtonClick();
        // Each resume shows the idle play state. The focus button and the gestures follow the
        // static focus flag, which keeps its value after this fragment is gone.
        playPauseState.setSelected(false);
        focusButton.setSelected(Config.focusClickTrip);
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
        }
        // Clears the progress message shown in created.
        Config.progressDialogMessage(null, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the journey event subscription; onResume makes a new one.
        if (disposable != null) {
            if (!disposable.isDisposed())
                disposable.dispose();
        }
    }

    /**
     * XML dosyadaki UI öğeleri fragment ile ilişkilendirirsiniz. Bu şekilde fragmentte bu öğelere erişebilirsiniz.
     *
     * @param view Görünüm referansı
     */
    @Override
    public void setViewRef(View view) {
        mMapView = view.findViewById(R.id.mapViewTrip);
        cancel = view.findViewById(R.id.cancelButtonTrip);
        bottomSheetLayout = view.findViewById(R.id.bottomSheet);
        sheetFrame = view.findViewById(R.id.sheetFrame);

        name = view.findViewById(R.id.nameTrip);
        alias = view.findViewById(R.id.aliasTrip);
        distance = view.findViewById(R.id.distanceTrip);
        date = view.findViewById(R.id.dateTrip);
        tripTimeHour = view.findViewById(R.id.tripTimeHour);
        tripTimeHourText = view.findViewById(R.id.tripTimeHourText);
        tripTimeMinute = view.findViewById(R.id.tripTimeMinute);
        times = view.findViewById(R.id.timesTrip);
        speed = view.findViewById(R.id.speedTrip);
        posTimeStamp = view.findViewById(R.id.pos_time_stamp);
        posSpeed = view.findViewById(R.id.pos_speed);
        location = view.findViewById(R.id.location);
        maxSpeed = view.findViewById(R.id.maxSpeedTrip);
        shareButton = view.findViewById(R.id.shareButton);

        lytButton = view.findViewById(R.id.lytButtonTrip);
        lytPosInfo = view.findViewById(R.id.lyt_pos_info);
        focusButton = view.findViewById(R.id.focusButtonTrip);

        playPauseButton = view.findViewById(R.id.btn_play_pause);
        playbackSpeedButton = view.findViewById(R.id.btn_animation_speed);
        playbackSpeedText = view.findViewById(R.id.txt_animation_speed);
        stopButton = view.findViewById(R.id.btn_stop);
        playPauseState = view.findViewById(R.id.btn_state_play_pause);

        focusMsg = view.findViewById(R.id.focusMessage);
        focusText = view.findViewById(R.id.focusText);

        // The playback controls are made visible whatever the layout sets.
        playPauseButton.setVisibility(View.VISIBLE);
        playPauseState.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.VISIBLE);
    }

    private void locationAndContactsTask() {
        // Each run replaces the map reference and resets the map controls. When positions exist,
        // it also redraws the trip from the start.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap googleMap) {
                ActiveTripHMSFragment.this.googleMap = googleMap;
                Config.setHMSMapType(ActiveTripHMSFragment.this.googleMap);
                ActiveTripHMSFragment.this.googleMap.getUiSettings().setZoomControlsEnabled(false);
                ActiveTripHMSFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                UiSettings settings = ActiveTripHMSFragment.this.googleMap.getUiSettings();

                settings.setZoomControlsEnabled(false);

                UiSettings settings2 = ActiveTripHMSFragment.this.googleMap.getUiSettings();

                settings2.setMapToolbarEnabled(false);

                Config.huaweiDefaultTRZoom(getContext(), ActiveTripHMSFragment.this.googleMap);

                // With no fetched positions, nothing is drawn and no marker click listener is set.
                if (fetchPositions == null || fetchPositions.getPositionList() == null || fetchPositions.getPositionList().isEmpty())
                    return;

                // The first and last positions give the start and stop markers, and each marker is
                // centred on its point.
                loc1Latitude = fetchPositions.getPositionList().get(0).getLatitude();
                loc1Longitude = fetchPositions.getPositionList().get(0).getLongitude();

                float latStop = (float) fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLatitude();
                float lngStop = (float) fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLongitude();

                loc1 = new LatLng((float) loc1Latitude, (float) loc1Longitude);
                // Removes the markers of an earlier callback before new ones are added, so
                // repeated resumes do not stack them.
                if (startMarker != null)
                    startMarker.remove();
                if (ActiveTripHMSFragment.this.stopMarker != null)
                    ActiveTripHMSFragment.this.stopMarker.remove();
                MarkerOptions startOptions = new MarkerOptions();
                startOptions.position(loc1);
                startOptions.anchor(0.5F, 0.5F);
                startOptions.icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.start));
                startMarker = ActiveTripHMSFragment.this.googleMap.addMarker(startOptions);
                startMarker.setTag("start");

                LatLng stopPosition = new LatLng(latStop, lngStop);

                MarkerOptions stopOptions = new MarkerOptions();
                stopOptions.position(stopPosition);
                stopOptions.anchor(0.5F, 0.5F);
                stopOptions.icon(hmsbitmapDescriptorFromVectorIntrinsicSize(R.drawable.stop));
                ActiveTripHMSFragment.this.stopMarker = ActiveTripHMSFragment.this.googleMap.addMarker(stopOptions);
                ActiveTripHMSFragment.this.stopMarker.setTag("stop");

                // The list object is reused rather than replaced, and defaultZoom reads the same
                // object.
                if (ActiveTripHMSFragment.this.polylines != null)
                    ActiveTripHMSFragment.this.polylines.clear();
                else
                    ActiveTripHMSFragment.this.polylines = new ArrayList<>();

                // Both branches copy every position in order. Streams are used only from API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fetchPositions.getPositionList().stream().forEach(position -> ActiveTripHMSFragment.this.polylines.add(new LatLng(position.getLatitude(), position.getLongitude())));
                } else {
                    for (Position position : fetchPositions.getPositionList()) {
                        ActiveTripHMSFragment.this.polylines.add(new LatLng(position.getLatitude(), position.getLongitude()));
                    }
                }

                if (ActiveTripHMSFragment.this.polylines.isEmpty()) {
                    Config.huaweiDefaultTRZoom(ActiveTripHMSFragment.this.getContext(), googleMap);
                } else {
                    // Draws the route, then fits the camera to it. firstZoom is read from the
                    // camera after the fit.
                    drawPolyline(polylines);
                    defaultZoom();

                    // For example, a fitted zoom of 11.7 gives firstZoom 11 and focusZoom 13,
                    // which is raised to 14. A fitted zoom of 15.3 gives 15 and 17.
                    firstZoom = (int) ActiveTripHMSFragment.this.googleMap.getCameraPosition().zoom;
                    currentZoom = firstZoom;
                    focusZoom = firstZoom + 2;
                    if (focusZoom < 14) {
                        focusZoom = 14;
                    }

                    // When focus is already on, following starts at the close zoom.
                    if (Config.focusClickTrip) {
                        currentZoom = focusZoom;
                    }

                    if (ActiveTripHMSFragment.this.googleMap != null) {
                        ActiveTripHMSFragment.this.googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                    }

                    // A click on the start marker restarts playback from the first point, with the
                    // same reset as play after a stop. It returns true, so the map does nothing
                    // more for that click. A click on the stop marker presses the stop button and
                    // returns false, like any other marker.
                    googleMap.setOnMarkerClickListener(marker -> {
                        if (marker.getTag().equals("start")) {
                            if (polyline == null || polyline.getPoints() == null)
                                return false;

                            stopButtonClick = false;
                            index = -1;
                            next = 0;
                            lastKnownIndex = -500;
                            stop = false;

                            if (!Config.focusClickTrip) {
                                // Turning focus on goes through the focus button's own click, so
                                // its analytics and its focus message run as well.
                                focusButton.callOnClick();
                            }
                            focusButton.setSelected(Config.focusClickTrip);
                            resumeAnim = false;
                            valueAnimator = null;
                            playPauseState.setSelected(true);
                            animateCarFrom(polyline.getPoints());
                            // Expands the sheet so the live position panel shows during playback.
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                            return true;
                        }
                        if (marker.getTag().equals("stop")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopButton.callOnClick();
                                }
                            });
                        }
                        return false;
                    });
                }
            }
        });
    }

    private void defaultZoom() {
        // Until the map callback has built the route there is nothing to fit.
        if (polylines == null)
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            polylines.stream().forEach(p -> includeInBounds(builder, p));
        } else {
            for (LatLng latLng : polylines) {
                if (latLng != null) {
                    builder.include(latLng);
                }
            }
        }
        LatLngBounds bounds = builder.build();//Latlng konum listesinin en-boy belirlenir
        // The fit area is the screen minus 100 px of width and 500 px of height, with padding of a
        // fifth of that width. On a 1080 by 2340 screen this gives 980 by 1840 px with 196 px of
        // padding.
        cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels - 100, getResources().getDisplayMetrics().heightPixels - 500, (int) ((getResources().getDisplayMetrics().widthPixels - 100) * 0.2));//Bir harita bounding box belirler
        ActiveTripHMSFragment.this.googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Haritada gösterene route yolculuğunu çizer, özelleştirir
     *
     * @param polylines Çizilecek koordinatlar alınır
     */
    private void drawPolyline(List<LatLng> polylines) {
        // The route is drawn blue, 12 wide and geodesic. Removing the previous polyline first
        // means only one route shows, and playback walks through the points of this polyline.
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.addAll(polylines);
        lineOptions.color(ContextCompat.getColor(getContext(), R.color.blue));
        lineOptions.width(12.0F);
        lineOptions.geodesic(true);
        if (polyline != null)
            polyline.remove();
        polyline = googleMap.addPolyline(lineOptions);
    }

    /**
     * Static helper for the stream lambda in defaultZoom.
     */
    static void includeInBounds(LatLngBounds.Builder builder, LatLng latLng) {
        builder.include(latLng);
    }

    private void setBottomSheetListener() {
        // The sheet cannot be hidden and starts collapsed at the all-trip peek height.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.all_trip_peek));
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Keeps the button row above the sheet. On expand, its bottom margin becomes the
                // sheet height; on collapse, it becomes the active-trip peek height. Other states
                // leave it as it is.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        setLayoutBottomMargin(lytButton, bottomSheet.getHeight());
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        setLayoutBottomMargin(lytButton, (int) getResources().getDimension(R.dimen.active_trip_peek));
                        break;
                    }
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        setMargins(lytButton, 0, 0, 8, (int) getResources().getDimension(R.dimen.active_trip_peek));

        // With no trip vehicle chosen, the active vehicle is used. It is written back to the
        // static field that init reads.
        if (Config.selectedMobileTrip == null)
            Config.selectedMobileTrip = Config.activeMobile;

        // The driver name row shows only when a driver name is present.
        if (Config.selectedTripData != null && Config.isNotNull(Config.selectedTripData.getDriverName())) {
            name.setVisibility(View.VISIBLE);
            name.setText(Config.selectedTripData.getDriverName());
        } else {
            name.setVisibility(View.GONE);
        }

        alias.setText(Config.selectedMobileTrip != null ? Config.selectedMobileTrip.getAlias() : "");

        if (Config.selectedTripData != null) {
            // Distance arrives in metres and is shown in kilometres with one decimal, rounded half
            // up. For example, 12345 m gives 12.3.
            DecimalFormat decf = new DecimalFormat("0.0");
            decf.setRoundingMode(RoundingMode.HALF_UP);

            float distanceTot = Config.selectedTripData.getDistanceGps() / 1000f;
            String distanceStr = decf.format(distanceTot);
            distance.setText(Config.trimmedString(distanceStr));

            // Timestamps are read as yyyyMMddHHmmss: the first eight characters are the date and
            // characters 8 to 14 are the time. This local date variable shadows the date TextView,
            // which is why the next lines use this.date.
            String date = Config.selectedTripData.getStartPosTimeStamp().substring(0, 8);
            String dateStr = Config.getDateStr(getActivity(), date, 0, 4, 6);
            this.date.setText(dateStr + ", ");

            // The duration is rounded and treated as minutes. For example, 135.6 rounds to 136 and
            // is shown as 2 hours 16 minutes. Under an hour, the hour views keep their layout
            // visibility.
            float deltaTime = Config.selectedTripData.getDeltaTime();
            int tripTimeMinute = Math.round(deltaTime) % 60;
            this.tripTimeMinute.setText(String.valueOf(tripTimeMinute));

            if (Math.round(deltaTime) / 60 != 0) {
                int tripTimeHourCal = Math.round(deltaTime) / 60;
                this.tripTimeHour.setText(String.valueOf(tripTimeHourCal));
                this.tripTimeHour.setVisibility(View.VISIBLE);
                this.tripTimeHourText.setVisibility(View.VISIBLE);
            }

            // The time part is taken only from a timestamp of at least 14 characters. Otherwise it
            // is empty and shows as 00:00. A time part of 081530 reads 08:15.
            String startTimeTop = Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp()) && Config.selectedTripData.getStartPosTimeStamp().length() >= 14 ? Config.selectedTripData.getStartPosTimeStamp().substring(8, 14) : "";
            String startTime = (Config.isNotNull(startTimeTop)) ? getTimeStr(startTimeTop) : "00:00";

            String stopTimeTop = Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp()) && Config.selectedTripData.getStopPosTimeStamp().length() >= 14 ? Config.selectedTripData.getStopPosTimeStamp().substring(8, 14) : "";
            String stopTime = (Config.isNotNull(stopTimeTop)) ? getTimeStr(stopTimeTop) : "00:00";

            times.setText(" " + startTime + " - " + stopTime);

            // Average and maximum speed are rounded to whole numbers.
            float speed = Config.selectedTripData.getSpeedAvg();

            this.speed.setText(Config.trimmedString(String.valueOf(Math.round(speed))));

            float maxSpeed = Config.selectedTripData.getSpeedMax();

            this.maxSpeed.setText(Config.trimmedString(String.valueOf(Math.round(maxSpeed))));

            // Builds the query bounds as "yyyy-MM-dd HH:mm:ss" from the trip's start and stop
            // timestamps, so a trip past midnight ends on its stop date. A missing time becomes
            // 00:00:00 on the start date.
            startTimePosition = getDateStr2(date) + " " + getTimeStrWithSec(startTimeTop);
            endTimePosition = getDateStr2(Config.isNotNull(stopTimeTop) ? Config.selectedTripData.getStopPosTimeStamp() : date) + " " + getTimeStrWithSec(stopTimeTop);
        }
    }

    private void setCancelButtonListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous screen by popping the back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    private void setOnFocusButtonClick() {
        focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // screen_name removes "Activity" and "Fragment" from the fully qualified class
                // name, case-sensitively. This class gives
                // com.sysabex.fragment.trips.ActiveTripHMS, and the lowercase package part stays.
                HashMap params = new HashMap<>();
                params.put(Parameter.screen_name, ActiveTripHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params.put(Parameter.screen_class, ActiveTripHMSFragment.this.getClass().getName());
                params.put(Parameter.screen_id, ActiveTripHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params);
                x1.x(Parameter.user_type, params);

                // The button name is read before the flag flips, so turning focus on logs
                // map_focus_mobile_on.
                params.put(Parameter.button_name, Config.focusClickTrip ? "map_focus_mobile_off" : "map_focus_mobile_on");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params);

                // The flag is static, so the focus choice carries over to later playbacks and
                // screens.
                Config.focusClickTrip = !Config.focusClickTrip;
                focusButton.setSelected(Config.focusClickTrip);

                // A click within the 250 ms delay cancels the pending message and skips focusMsg.
                // Gestures and zoom stay as they were, while the flag has flipped back.
                if (msgTimer != null) {
                    msgTimer.cancel();
                    msgTimer = null;
                    return;
                }
                // After 250 ms, focusMsg applies the new focus state to the map and shows the
                // message. msgTimer is cleared first, so the next click starts a new delay.
                msgTimer = new CountDownTimer(250, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        cancel();
                        msgTimer = null;
                        focusMsg();
                    }
                }.start();
            }
        });
    }

    private void focusMsg() {
        // Does nothing once onDestroy has nulled the message views.
        if (focusText != null && focusMsg != null) {
            // Focus on locks the map gestures and sets the follow zoom that the animator uses.
            // Focus off frees the gestures and leaves the camera where it is.
            if (Config.focusClickTrip) {
                if (googleMap != null) {
                    googleMap.getUiSettings().setAllGesturesEnabled(false);
                }
                currentZoom = focusZoom;
            } else {
                if (googleMap != null) {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }

            if (Config.focusClickTrip) {
                focusText.setText(getResources().getString(R.string.vehicle_focus_on));
                focusText.setTextColor(getResources().getColor(R.color.blue));
            } else {
                focusText.setText(getResources().getString(R.string.vehicle_focus_off));
                focusText.setTextColor(getResources().getColor(R.color.dark_gray));
            }

            // Cancels any running fade and resets the card to transparent, so a quick repeat
            // restarts the fade from zero. The card fades in over 500 ms, holds for 500 ms, fades
            // out over 500 ms and is then hidden.
            focusMsg.animate().cancel();
            focusMsg.setAlpha(0F);
            focusMsg.setVisibility(View.VISIBLE);
            focusMsg.animate().alpha(1F).setDuration(500).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                    // The fragment may be destroyed while the fade runs, which nulls focusMsg.
                    if (focusMsg == null) {
                        return;
                    }
                    focusMsg.animate().alpha(0F).setDuration(500).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (focusMsg == null) {
                                return;
                            }
                            focusMsg.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    private void setIconArray() {
        // Nine icons for the bearings 0, 45 and so on up to 360 degrees, in the same order as
        // getNearest's index. Slot 8 repeats the first image because 360 degrees points the same
        // way as 0.
        iconArray = new BitmapDescriptor[9];
        iconArray[0] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_01);
        iconArray[1] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_02);
        iconArray[2] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_03);
        iconArray[3] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_04);
        iconArray[4] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_05);
        iconArray[5] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_06);
        iconArray[6] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_07);
        iconArray[7] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_08);
        iconArray[8] = hmsbitmapDescriptorFromVector(R.drawable.icon_car_active_01);//Another loop :)
    }

    private float getBearing(LatLng begin, LatLng end) {

        // Returns a compass bearing in degrees, clockwise from north, and treats latitude and
        // longitude differences as flat coordinates. The results fall in (0, 360]. For example,
        // (0,0) to (1,1) gives 45 and (1,0) to (0,1) gives 135. Due east gives 90, due south 180,
        // due west 270 and due north 360.
        double lat = Math.abs(begin.latitude - end.latitude);
        double lng = Math.abs(begin.longitude - end.longitude);

        // Identical points fall into the south-west branch with 0/0, which gives NaN. The caller's
        // angle > 0 test rejects NaN, so the icon stays as it is.
        if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
            //Gidilen yön kuzeydoğu
            return (float) Math.toDegrees(Math.atan(lng / lat));
        } else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
            //Gidilen yön güneydoğu
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        } else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
            //Gidilen yön güneybatı
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        } else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
            //Gidilen yön kuzeybatı
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        }
        // Reached only when no comparison holds, such as with NaN coordinates. The caller ignores
        // any value that is not above 0.
        return -1;
    }

    /**
     * Hareket halindeki aracın mevcut bearing açısına(gopgrafik bir açı) en yakın ikon index bulunur.
     *
     * @param bearing float derece cinsinden yön açısı
     * @return iconArray içindeki en uygun ikonun indeksi
     */
    private int getNearest(float bearing) {

        // Takes the distance to each 45-degree step and keeps the first smallest, because the test
        // is strictly less. For example, 100 degrees is 10 from 90 and 35 from 135, which gives
        // index 2. 22.5 ties 0 and 45 and keeps index 0.
        int getIndex = 0;
        float a = Math.abs(0 - bearing);
        float b = Math.abs(45 - bearing);
        float c = Math.abs(90 - bearing);
        float d = Math.abs(135 - bearing);
        float e = Math.abs(180 - bearing);
        float f = Math.abs(225 - bearing);
        float g = Math.abs(270 - bearing);
        float h = Math.abs(315 - bearing);
        float i = Math.abs(360 - bearing);
        float[] floatArr = new float[]{a, b, c, d, e, f, g, h, i};
        float toFindSmallest = floatArr[0];

        //Bearing değeri en yakın olan açı değeri bulunur.
        for (int j = 1; j < floatArr.length; j++) {
            if (floatArr[j] < toFindSmallest) {
                toFindSmallest = floatArr[j];
                getIndex = j;
            }
        }
        return getIndex;
    }

    /**
     * Başlangıç noktasından başlayarak polylerne göre işaretçiyi harekete geçirir.
     *
     * @param polylines2 LatLng liste poliline özellik verideler tutar.
     */
    private void animateCarFrom(List<LatLng> polylines2) {
        // A fresh run starts before the first point: the first tick moves index to 0, so segment 0
        // to 1 plays first. A resumed run keeps index, and its next tick goes on with the
        // following segment.
        if (!resumeAnim) {
            index = -1;
            next = 1;
        }

        // A saved stop index overrides both values, and the first tick moves on from there.
        if (lastKnownIndex != -500) {
            index = lastKnownIndex;
            next = lastKnownIndex;
        }

        if (!resumeAnim) {
            // A fresh run puts the car on the first point with the first icon. The marker is
            // created once and reused after that; with a saved stop index, the marker stays where
            // it was.
            if (marker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(loc1);
                markerOptions.icon(iconArray[0]);
                marker = googleMap.addMarker(markerOptions); //Start position
            } else {
                if (lastKnownIndex == -500) {
                    marker.setPosition(loc1);
                    marker.setIcon(iconArray[0]);
                }
            }
        }
        resumeAnim = false;

        marker.hideInfoWindow();
        // The car marker gets the tag "mobile", so a click on it matches neither start nor stop.
        marker.setTag("mobile");
        // A new Handler for each run, and onDestroy clears its queued ticks. Each tick waits one
        // step, the same length as the segment animation, so the segments follow one another.
        handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A paused animator ends the tick loop here without posting again. Play resumes
                // through a new call to animateCarFrom.
                if (valueAnimator != null && valueAnimator.isPaused()) {
                    playPauseState.setSelected(false);
                    return;
                }
                // Advances to the next segment until the last point is reached. At the last point,
                // index stays where it is and next is not used.
                if (index < polylines2.size() - 1) {//Eğer hareket bitmemişse
                    index++;
                    next = index + 1;
                }

                // At the last point, the start and end positions of the previous segment are kept.
                if (index < polylines2.size() - 1) {
                    startPosition = polylines2.get(index);//listede indeks, başlangıç noktası
                    endPosition = polylines2.get(next);//Listedeki sonraki indeks, bitiş noktası
                }

                // The first segment publishes a begin event with the route's first point.
                if (index == 0)//Eğer ilk indeks ise
                {
                    BeginJourneyEvent beginJourneyEvent = new BeginJourneyEvent();
                    beginJourneyEvent.setBeginLatLng(startPosition);
                    JourneyEventBus.getInstance().setOnJourneyBegin(beginJourneyEvent);
                }

                // At the last point, an end event is published and end is set, so this same tick
                // takes the end branch below.
                if (index == polylines2.size() - 1)//Son indekse ulaşıldıysa
                {
                    EndJourneyEvent endJourneyEvent = new EndJourneyEvent();
                    endJourneyEvent.setEndJourneyLatLng(new LatLng(polylines2.get(index).latitude, polylines2.get(index).longitude));
                    JourneyEventBus.getInstance().setOnJourneyEnd(endJourneyEvent);
                    end = true;
                }


                // A new animator for each segment, lasting one step. The listener interpolates
                // from the elapsed fraction, not from the animated value of 0 to 0.5.
                valueAnimator = ValueAnimator.ofFloat(0, 0.5F);
                valueAnimator.setDuration(getAnimationDuration());
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Drops frames that arrive after the fragment is detached or its marker is
                        // nulled.
                        if (!isAdded() || valueAnimator == null || marker == null) {
                            return;
                        }
                        animatedFraction = valueAnimator.getAnimatedFraction();
                        if (startPosition != null && endPosition != null) {
                            // Linear interpolation between the two ends of the segment. At
                            // fraction 0.25, going from latitude 10 to 11, the marker is at 10.25.
                            // At fraction 1 the result equals endPosition exactly, which lets the
                            // stop-marker comparison below match.
                            lng = animatedFraction * endPosition.longitude + (1 - animatedFraction) * startPosition.longitude;//Alınan iki pozisyone göre formülden lng değeri bulunur.
                            lat = animatedFraction * endPosition.latitude + (1 - animatedFraction) * startPosition.latitude;//Alınan iki pozisyone göre formülden lat değeri bulunur.

                            // Skips frames with no movement, so no duplicate journey update is
                            // published.
                            if (newPosition != null && newPosition.latitude == lat && newPosition.longitude == lng) {
                                return;
                            }
                            newPosition = new LatLng(lat, lng);

                            CurrentJourneyEvent currentJourneyEvent = new CurrentJourneyEvent();
                            currentJourneyEvent.setCurrentLatLng(newPosition);
                            // Each frame that moves the car publishes its current point on the
                            // journey bus.
                            JourneyEventBus.getInstance().setOnJourneyUpdate(currentJourneyEvent);

                            marker.setPosition(newPosition);
                            marker.setAnchor(0.5f, 0.5f);
                            float angle = getBearing(startPosition, endPosition);

                            // With the stop flag set, the animator pauses in this frame.
                            if (stop) {
                                valueAnimator.pause();
                            }

                            // The icon, camera and gesture updates run only for a positive
                            // bearing. A NaN from identical points skips them.
                            if (angle > 0) {
                                int nearestIndex = getNearest(angle);

                                marker.setIcon(iconArray[nearestIndex]);

                                // In focus mode, the camera jumps to the car on each frame at
                                // currentZoom.
                                if (Config.focusClickTrip) {
                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom));
                                }

                                if (googleMap != null) {
                                    googleMap.getUiSettings().setAllGesturesEnabled(!Config.focusClickTrip);
                                }
                                // Landing on the stop marker's position sets end and pauses the
                                // animator.
                                if (marker.getPosition().equals(stopMarker.getPosition())) {
                                    end = true;
                                    valueAnimator.pause();
                                }

                            }
                        }
                    }

                });

                // After the stop button, this pending tick records where playback was, clears the
                // flag, frees the gestures and shows the idle state. The new animator is never
                // started and nothing is posted, so the loop ends.
                if (stop) {
                    lastKnownIndex = index;
                    stop = false;

                    if (googleMap != null) {
                        googleMap.getUiSettings().setAllGesturesEnabled(true);
                    }

                    if (playPauseState != null) {
                        playPauseState.setSelected(false);
                    }
                } else if (end) {
                    // At the end of the route, the car is hidden, the sheet is collapsed and the
                    // camera is fitted to the route again. endAnim makes the panel update below
                    // hide the position panel.
                    lastKnownIndex = -500;
                    if (marker != null) {
                        marker.setVisible(false);
                    }
                    valueAnimator.cancel();
                    valueAnimator = null;
                    // Flips focus rather than clearing it, so after a play that turned focus on,
                    // this turns it off.
                    Config.focusClickTrip = !Config.focusClickTrip;
                    focusButton.setSelected(Config.focusClickTrip);
                    if (playPauseState != null) {
                        playPauseState.setSelected(false);
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    tripDescriptionVisibility(false);
                    defaultZoom();
                    end = false;
                    endAnim = true;
                } else {
                    // For a normal step, the car is shown, any saved stop index is dropped, the
                    // segment animation starts, and map gestures stay locked while it plays.
                    if (marker != null) {
                        marker.setVisible(true);
                    }
                    lastKnownIndex = -500;

                    valueAnimator.start();
                    // One more tick is posted after the final segment is launched, so the end
                    // branch runs once the route has been covered.
                    if (index != polylines2.size() - 1) {
                        handler.postDelayed(this, getAnimationDuration());
                    }

                    if (googleMap != null) {
                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                    }

                    if (playPauseState != null) {
                        playPauseState.setSelected(true);
                    }
                }

                // The panel shows the recorded time, speed and place of the point the segment
                // starts from. Only indexes inside the position list are shown.
                if (fetchPositions != null) {
                    if (fetchPositions.getPositionList() != null && index >= 0 && fetchPositions.getPositionList().size() > index) {
                        Position position = fetchPositions.getPositionList().get(index);
                        if (position != null) {
                            tripDescriptionVisibility(!endAnim);
                            posTimeStamp.setText(position.getPos_time_stamp());
                            posSpeed.setText(position.getPosSpeed() + " " + getResources().getString(R.string.speedUnit));
                            location.setText(position.getLocation());
                        }
                    }
                }
                // endAnim lasts for one tick only.
                endAnim = false;
            }
        }, getAnimationDuration());
    }

    private String getDateStr2(String date) {
        // Turns the first eight characters, yyyyMMdd, into yyyy-MM-dd. If Config.isNotNull rejects
        // the input it gives 0000-00-00, and an accepted input shorter than eight characters
        // throws.
        String dateStr = "0000-00-00";
        if (Config.isNotNull(date)) {
            dateStr = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return dateStr;
    }

    private String getTimeStr(String time) {
        // Takes HHmm from the start of a time string, so 081530 gives 08:15. A rejected input
        // gives 00:00.
        String timeStr = "00:00";
        if (Config.isNotNull(time)) {
            timeStr = time.substring(0, 2) + ":" + time.substring(2, 4);
        }
        return timeStr;
    }

    private String getTimeStrWithSec(String time) {
        // Works like getTimeStr but adds seconds, so 081530 gives 08:15:30. It needs six
        // characters.
        String timeStr = "00:00:00";
        if (Config.isNotNull(time)) {
            timeStr = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
        }
        return timeStr;
    }

    private static void setMargins(View view, int i, int i1, int i2, int i3) {
        // Sets the left, top, right and bottom margins in pixels, but only when the view's layout
        // params carry margins. It then requests a new layout so the margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(i, i1, i2, i3);
            view.requestLayout();
        }
    }

    private long getAnimationDuration() {
        // One step in ms is 500 × playBackSpeed: 1 gives 500, 0.5 gives 250, 0.33 gives 165, 0.25
        // gives 125 and 0.20 gives 100. Both the tick delay and the segment length use it, and a
        // change applies from the next tick.
        return (long) (playBackSpeed * 500);
    }

    private void setLayoutBottomMargin(LinearLayout layoutItem, int bottomMargin) {
        // Keeps the 8 px right margin and moves only the bottom edge of the row.
        setMargins(layoutItem, 0, 0, 8, bottomMargin);
    }

    private void setOnPlayPauseButtonClick() {
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three cases. A running animator is paused, and a paused one is resumed
                // from the next segment. With no animator, or after the stop button, playback
                // restarts from the first point; after the route ends the animator is null, so
                // play restarts.
                if (!stopButtonClick && valueAnimator != null) {
                    if (!valueAnimator.isPaused()) {
                        // The tick loop ends on its next run, which finds the animator paused.
                        resumeAnim = false;
                        valueAnimator.pause();
                        playPauseState.setSelected(false);
                    } else {
                        if (polyline == null || polyline.getPoints() == null) {
                            return;
                        }
                        resumeAnim = true;
                        // Drops the paused animator. animateCarFrom builds new ones and keeps
                        // index because resumeAnim is true.
                        valueAnimator.cancel();
                        valueAnimator = null;
                        playPauseState.setSelected(true);
                        if (!Config.focusClickTrip) {
                            focusButton.callOnClick();
                        }
                        focusButton.setSelected(Config.focusClickTrip);
                        animateCarFrom(polyline.getPoints());
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    if (polyline == null || polyline.getPoints() == null) {
                        return;
                    }
                    // A full reset of the playback state, the same as a start-marker click.
                    stopButtonClick = false;
                    index = -1;
                    next = 0;
                    lastKnownIndex = -500;
                    stop = false;

                    if (!Config.focusClickTrip) {
                        focusButton.callOnClick();
                    }
                    focusButton.setSelected(Config.focusClickTrip);
                    resumeAnim = false;
                    valueAnimator = null;
                    playPauseState.setSelected(true);
                    animateCarFrom(polyline.getPoints());
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                HashMap params2 = new HashMap<>();
                params2.put(Parameter.screen_name, ActiveTripHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params2.put(Parameter.screen_class, ActiveTripHMSFragment.this.getClass().getName());
                params2.put(Parameter.screen_id, ActiveTripHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params2);
                x1.x(Parameter.user_type, params2);

                // Logged after the state change. Selected means playing, so a press that starts or
                // resumes playback logs trip_animation_play.
                params2.put(Parameter.button_name, playPauseState.isSelected() ? "trip_animation_play" : "trip_animation_pause");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params2);
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car jumps to the last route point and is hidden.
                if (polyline != null && polyline.getPoints() != null && marker != null) {
                    marker.setPosition(polyline.getPoints().get(polyline.getPoints().size() - 1));
                    marker.setVisible(false);
                }
                // Queued ticks are not removed, so the next one sees stop and takes the stop
                // branch. endAnim keeps the position panel hidden in that tick.
                stop = true;
                endAnim = true;
                // Setting the flag to true and then flipping it leaves focus off, whatever it was
                // before.
                Config.focusClickTrip = true;
                resumeAnim = false;
                if (valueAnimator != null) {
                    valueAnimator.pause();
                    valueAnimator.cancel();
                    valueAnimator = null;
                }
                playPauseState.setSelected(false);
                Config.focusClickTrip = !Config.focusClickTrip;
                focusButton.setSelected(Config.focusClickTrip);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                tripDescriptionVisibility(false);
                defaultZoom();

                HashMap params2 = new HashMap<>();
                params2.put(Parameter.screen_name, ActiveTripHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params2.put(Parameter.screen_class, ActiveTripHMSFragment.this.getClass().getName());
                params2.put(Parameter.screen_id, ActiveTripHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params2);
                x1.x(Parameter.user_type, params2);

                params2.put(Parameter.button_name, "trip_animation_stop");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params2);

                // Makes the next play press restart from the first point.
                stopButtonClick = true;
            }
        });
    }

    private void setShareButtonClick() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the share screen without extras.
                startActivity(new Intent(getContext(), ShareTripHMSActivity.class));
            }
        });
    }

    private void setSpeedButtonClick() {
        playbackSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cycles 1x, 2x, 3x, 4x, 5x and back to 1x. Each comparison uses the same literal
                // the value was set from, so the exact double match holds. Any other value,
                // including the starting 1, moves to 2x.
                if (playBackSpeed == 0.25)//4x
                {
                    playBackSpeed = 0.20;
                    playbackSpeedText.setText("5x");
                } else if (playBackSpeed == 0.33)//3x
                {
                    playBackSpeed = 0.25;
                    playbackSpeedText.setText("4x");
                } else if (playBackSpeed == 0.50)//2x
                {
                    playBackSpeed = 0.33;
                    playbackSpeedText.setText("3x");
                } else if (playBackSpeed == 0.20)//5x
                {
                    playBackSpeed = 1F;
                    playbackSpeedText.setText("1x");
                } else //1x
                {
                    playBackSpeed = 0.5;
                    playbackSpeedText.setText("2x");
                }

                HashMap params2 = new HashMap<>();
                params2.put(Parameter.screen_name, ActiveTripHMSFragment.this.getClass().getName().replace("Activity", "").replace("Fragment", ""));
                params2.put(Parameter.screen_class, ActiveTripHMSFragment.this.getClass().getName());
                params2.put(Parameter.screen_id, ActiveTripHMSFragment.this.getClass().getName());
                x1.q(Parameter.user_id, params2);
                x1.x(Parameter.user_type, params2);

                params2.put(Parameter.button_name, "trip_animation_speed");
                x1.p(new Analytics(MainActivity.Current), Name.button_click, params2);
            }
        });
    }

    /**
     * Shows or hides the live position panel.
     */
    private void tripDescriptionVisibility(Boolean isVisible) {
        lytPosInfo.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
