/*
 * Shows a finished trip on a map, turns the screen into a PNG, opens the system share sheet and
 * then closes itself. onCreate wires the views and the map, then posts a message to the main
 * thread. That step fills the trip summary from the static selectedTripData and
 * selectedMobileTrip, builds the start and end time strings, loads positions through
 * FetchPositions and asks for the map. Once the map has drawn the route and finished loading,
 * captureMap swaps in a snapshot, captures the layout, writes it to a file and shares it. The time
 * strings must be set before FetchPositions is built.
 */
package com.sysabex.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.sysabex.util.Config.activeMobile;
import static com.sysabex.util.Config.getDateStr;
import static com.sysabex.util.Config.getDefaultZoomForDevice;
import static com.sysabex.util.Config.isNotNull;
import static com.sysabex.util.Config.selectedMobileTrip;
import static com.sysabex.util.Config.selectedTripData;
import static com.sysabex.util.Config.setMapType;
import static com.sysabex.util.Config.trimmedString;
import static com.sysabex.util.Config.turkeyPosition;
import static com.sysabex.util.FSLog.setLog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sysabex.R;
import com.sysabex.db.FetchPositions;
import com.sysabex.model.Position;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

public class ShareTripActivity extends AppCompatActivity {

    private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout sheetFrame;
    private ImageView mapImage;

    /**
     * Trip summary labels, filled once by setBottomSheetListener.
     */
    private TextView name, date, distance, time, times, speed, maxSpeed, alias;

    private static final String[] requestWritePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MapView mMapView;
    private GoogleMap googleMap;
    private FetchPositions fetchPositions;

    /**
     * Query bounds in the form "YYYY-MM-DD HH:mm:ss", written by setBottomSheetListener and read
     * when FetchPositions is built; they are null until then.
     */
    private String startTimePosition;
    private String endTimePosition;
    private LatLng loc1;
    private Float loc1Latitude;
    private Float loc1Longitude;
    private CameraUpdate mCameraUpdate;
    private ImageButton expandButton, shareButton;
    private Marker startMarker, stopMarker;
    /**
     * bitmapMap holds the map snapshot shown in mapImage; bitmap holds the whole-screen capture
     * that saveBitmap writes and captureMap then recycles.
     */
    private Bitmap bitmapMap, bitmap;
    /**
     * PNG written by saveBitmap and attached by openShareImageDialog; it is set even when writing
     * failed.
     */
    private File imagePath;

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap so it can serve as a
     * marker icon; used for the start and stop markers.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorStartStop(int drawableId) {
        Drawable background = getResources().getDrawable(drawableId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        com.google.android.gms.maps.model.BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        return icon;
    }

    /**
     * Copies the mainContent view from its drawing cache into the bitmap field; the cache is
     * enabled only around the copy.
     */
    private void captureScreen() {
        View view = findViewById(R.id.mainContent);
        view.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
    }

    /**
     * True only when both storage permissions report PERMISSION_GRANTED; any other combination
     * gives false.
     */
    private boolean checkPermissonGranted(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Draws the route through the given points in list order, coloured from R.color.blue; it needs
     * googleMap, so it runs only from onMapReady.
     */
    private void drawPolyline(List<LatLng> latLngList) {
        PolylineOptions polylineOptions = new PolylineOptions();

        polylineOptions.addAll(latLngList);

        int color = ContextCompat.getColor(this, R.color.blue);
        polylineOptions.color(color);

        int width = 12;
        polylineOptions.width(width);

        polylineOptions.geodesic(true);

        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Turns a YYYYMMDD string into YYYY-MM-DD by slicing fixed positions; input rejected by
     * isNotNull gives "0000-00-00", and accepted input shorter than eight characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String getDateStr2(String date) {
        String dateResult = "0000-00-00";
        if (isNotNull(date)) {
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6, 8);
            StringBuilder result = new StringBuilder();
            result.append(year).append("-").append(month).append("-").append(day);
            dateResult = result.toString();
        }
        return dateResult;
    }

    /**
     * Takes the first four characters of an HHmmss string as hours and minutes, so "093005" gives
     * "09:30"; rejected input gives "00:00", and fewer than four characters throws.
     */
    private String getTimeStr(String time) {
        String timeResult = "00:00";
        if (isNotNull(time)) {
            String hour = time.substring(0, 2);
            String min = time.substring(2, 4);
            StringBuilder result = new StringBuilder();
            result.append(hour).append(":").append(min);
            timeResult = result.toString();
        }
        return timeResult;
    }

    /**
     * Same slicing with seconds kept: "093005" gives "09:30:05"; rejected input gives "00:00:00",
     * and fewer than six characters throws.
     */
    private String getTimeStrWithSec(String time) {
        String timeResult = "00:00:00";
        if (isNotNull(time)) {
            String hour = time.substring(0, 2);
            String min = time.substring(2, 4);
            String sec = time.substring(4, 6);
            StringBuilder result = new StringBuilder();
            result.append(hour).append(":").append(min).append(":").append(sec);
            timeResult = result.toString();
        }
        return timeResult;
    }

    /**
     * Defers the summary, the position load and the map request to a message on the main looper,
     * so they run after onCreate returns. Nothing is scheduled when selectedMobileTrip is null.
     */
    private void handler() {
        if (selectedMobileTrip == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Must run first because it sets startTimePosition and endTimePosition, which the
                // FetchPositions constructor on the next line reads; swapped, both would still be
                // null.
                setBottomSheetListener();
                fetchPositions = new FetchPositions(ShareTripActivity.this, selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);
                locationAndContactsTask();
            }
        };
        // The message value is ignored; handleMessage does the same work for any message.
        handler.sendEmptyMessage(1);
    }

    /**
     * Registers captureMap to run once the map reports it has finished loading, so the snapshot
     * shows the drawn route and the final camera position.
     */
    private void loadedCallback() {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (googleMap == null) {
                    return;
                }
                captureMap();
            }
        });
    }

    /**
     * Requests the map asynchronously. In onMapReady it either centres on turkeyPosition at the
     * device's default zoom when there are no positions, or it places start and stop markers,
     * draws the route and fits the camera to the route. Both paths end in loadedCallback, which
     * leads to the capture.
     */
    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (isDestroyed()) return;
                googleMap = map;
                setMapType(googleMap);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // A missing fetcher or an empty position list falls back to turkeyPosition, so a
                // capture still happens.
                if (fetchPositions == null || fetchPositions.getPositionList().size() == 0) {
                    CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                    cameraBuilder.target(turkeyPosition);
                    cameraBuilder.zoom(getDefaultZoomForDevice(ShareTripActivity.this));
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    loadedCallback();
                } else {
                    // The first position marks the start and the last one marks the stop; with a
                    // single position both markers sit on the same point.
                    loc1Latitude = fetchPositions.getPositionList().get(0).getLatitude();
                    loc1Longitude = fetchPositions.getPositionList().get(0).getLongitude();
                    float wrt_lat = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLatitude();
                    float wrt_long = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLongitude();
                    loc1 = new LatLng(loc1Latitude, loc1Longitude);
                    MarkerOptions startMarkerOptions = new MarkerOptions();
                    startMarkerOptions.position(loc1);
                    startMarkerOptions.anchor(0.5f, 0.5f);
                    startMarkerOptions.icon(bitmapDescriptorFromVectorStartStop(R.drawable.start));
                    startMarker = googleMap.addMarker(startMarkerOptions);
                    startMarker.setTag("start");

                    LatLng loc2 = new LatLng(wrt_lat, wrt_long);
                    MarkerOptions stopMarkerOptions = new MarkerOptions();
                    stopMarkerOptions.position(loc2);
                    stopMarkerOptions.anchor(0.5f, 0.5f);
                    stopMarkerOptions.icon(bitmapDescriptorFromVectorStartStop(R.drawable.stop));
                    stopMarker = googleMap.addMarker(stopMarkerOptions);
                    stopMarker.setTag("stop");

                    // Converts every Position to a LatLng in list order, which is the order the
                    // polyline follows.
                    ArrayList<LatLng> listLatLong = new ArrayList<>();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fetchPositions.getPositionList().stream().forEach(position -> {
                            listLatLong.add(new LatLng(position.getLatitude(), position.getLongitude()));
                        });
                    } else {
                        for (Position position : fetchPositions.getPositionList()) {
                            LatLng item = new LatLng(position.getLatitude(), position.getLongitude());
                            listLatLong.add(item);
                        }
                    }
                    if (listLatLong.size() < 1) {
                        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                        cameraBuilder.target(turkeyPosition);
                        cameraBuilder.zoom(getDefaultZoomForDevice(ShareTripActivity.this));
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                        loadedCallback();
                    } else {
                        drawPolyline(listLatLong);
                        // The bounds cover every route point.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            listLatLong.stream().forEach(position -> {
                                builder.include(position);
                            });
                        } else {
                            for (LatLng position : listLatLong) {
                                if (position != null) {
                                    builder.include(position);
                                }
                            }
                        }
                        LatLngBounds bounds = builder.build();

                        // The fitting area is the screen minus fixed margins, and the padding is a
                        // fifth of that width: on a 1080×1920 display this gives width 980, height
                        // 1420 and padding 196.
                        int width = getResources().getDisplayMetrics().widthPixels - 100;
                        int height = getResources().getDisplayMetrics().heightPixels - 500;
                        int padding = (int) (width * 0.2);

                        mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        googleMap.moveCamera(mCameraUpdate);

                        loadedCallback();
                    }
                }
            }
        });
    }

    /**
     * Shares imagePath through a send chooser that has an empty title. Any exception in the try
     * block falls back to Uri.fromFile; that fallback depends on the empty VmPolicy set in
     * onCreate.
     */
    private void openShareImageDialog() {
        if (imagePath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        try {
            String fileProvider = getPackageName() + ".fileprovider";
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, fileProvider, imagePath));
        } catch (Exception e) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        }
        // Lets the app picked in the chooser read the attached Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Writes the bitmap field as a full-quality PNG, named with the current time to the second,
     * into the app's external Pictures folder, so two saves within one second target the same
     * name. Failures are only logged, and imagePath is set only when the file was written.
     */
    private void saveBitmap() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String strDate = mdformat.format(calendar.getTime());
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip_info_" + strDate + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            setLog(e.getMessage());
            return;
        } catch (IOException e) {
            setLog(e.getMessage());
            return;
        }
        imagePath = file;
    }

    /**
     * Fills the trip summary from selectedTripData and builds the time window for the position
     * query. Timestamps are read as yyyyMMddHHmmss: characters 0–8 give the date and 8–14 the
     * time. Does nothing when selectedTripData is null, and uses activeMobile when no mobile trip
     * is selected.
     */
    private void setBottomSheetListener() {
        if (selectedTripData == null) {
            return;
        }
        if (selectedMobileTrip == null) {
            selectedMobileTrip = activeMobile;
        }
        if (isNotNull(selectedTripData.getDriverName())) {
            name.setVisibility(VISIBLE);
            name.setText(selectedTripData.getDriverName());
        } else {
            name.setVisibility(GONE);
        }

        alias.setText(selectedMobileTrip.getAlias());

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The distance is divided by 1000 and rounded half-up to one decimal, so 12345 gives
        // "12.3" and 980 gives "1.0".
        String dist = decimalFormat.format(selectedTripData.getDistanceGps() / 1000f);
        distance.setText(trimmedString(dist));

        // Needs a start timestamp of at least eight characters; a shorter or null one throws here,
        // before the length checks below.
        String dateString = selectedTripData.getStartPosTimeStamp().substring(0, 8);
        String dateStr = getDateStr(ShareTripActivity.this, dateString, 0, 4, 6);
        date.setText(dateStr);
        time.setText(trimmedString(String.valueOf(selectedTripData.getDeltaTime())));

        String timeStrStart = "";
        // A timestamp shorter than 14 characters leaves the time empty, which is shown as "00:00".
        if (isNotNull(selectedTripData.getStartPosTimeStamp()) && selectedTripData.getStartPosTimeStamp().length() >= 14) {
            timeStrStart = selectedTripData.getStartPosTimeStamp().substring(8, 14);
        }
        String startTimeText;
        if (!isNotNull(timeStrStart)) {
            startTimeText = "00:00";
        } else {
            startTimeText = getTimeStr(timeStrStart);
        }

        String timeStrStop = "";
        if (isNotNull(selectedTripData.getStopPosTimeStamp()) && selectedTripData.getStopPosTimeStamp().length() >= 14) {
            timeStrStop = selectedTripData.getStopPosTimeStamp().substring(8, 14);
        }
        String stopTimeText;
        if (!isNotNull(timeStrStop)) {
            stopTimeText = "00:00";
        } else {
            stopTimeText = getTimeStr(timeStrStop);
        }
        // For example " 09:30 - 10:15", with a leading space.
        times.setText(" " + startTimeText + " - " + stopTimeText);
        speed.setText(trimmedString(String.valueOf(selectedTripData.getSpeedAvg())));
        maxSpeed.setText(trimmedString(String.valueOf(selectedTripData.getSpeedMax())));

        // The start uses the start date and the end the stop date, so a trip past midnight ends on
        // its stop date; the times are the raw HHmmss parts.
        this.startTimePosition = getDateStr2(dateString) + " " + getTimeStrWithSec(timeStrStart);
        this.endTimePosition = getDateStr2(isNotNull(timeStrStop) ? selectedTripData.getStopPosTimeStamp() : dateString) + " " + getTimeStrWithSec(timeStrStop);

        // Uses sheetFrame's current height, which getHeight reports as 0 before the frame has been
        // laid out.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only two states act: collapsed finishes the activity and hidden kills the app's
                // own process; all other states are ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        finish();
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        int pid = Process.myPid();
                        Process.killProcess(pid);
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Applies the margins only when the view's layout params are MarginLayoutParams; otherwise
     * nothing changes. requestLayout makes the new margins take effect on the next layout pass.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Alternative capture that draws mainContent into a new bitmap through screenShot and stores
     * it in the bitmap field, leaving the drawing cache enabled.
     */
    public void capturceScreen() {
        View view = findViewById(R.id.mainContent);
        view.setDrawingCacheEnabled(true);
        bitmap = screenShot(view);
    }

    // Replaces the map with its snapshot, then saves and shares a capture of the screen.
    public void captureMap() {
        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = bitmapMapArg -> {
            if (isDestroyed()) return;
            bitmapMap = bitmapMapArg;
            mapImage.setImageBitmap(bitmapMap);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapMap);
            mapImage.setImageDrawable(drawable);

            // With the live map hidden and the ImageView shown, the screen capture below reads the
            // still snapshot.
            mMapView.setVisibility(GONE);
            mapImage.setVisibility(VISIBLE);

            mMapView.onStop();
            // Order matters: captureScreen fills bitmap, saveBitmap writes it and sets imagePath,
            // and openShareImageDialog needs that path. recycle comes only after the PNG is
            // written because compress reads its pixels.
            captureScreen();
            saveBitmap();
            openShareImageDialog();
            bitmap.recycle();
            ShareTripActivity.this.finish();
        };
        googleMap.snapshot(snapshotReadyCallback);
    }

    /**
     * Wires the views, hides the expand and share buttons, passes the saved state to the MapView
     * and initialises Maps, then schedules the trip load through handler().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip);

        checkPermissonGranted(this);
        // Installs an empty VM policy, which turns off StrictMode VM checks such as file-URI
        // exposure; on Android N and later, the file Uri fallback in openShareImageDialog would
        // otherwise trip that check.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mMapView = (MapView) findViewById(R.id.mapViewTrip);
        bottomSheetLayout = (AppBarLayout) findViewById(R.id.bottomSheet);
        sheetFrame = (FrameLayout) findViewById(R.id.sheetFrame);
        name = (TextView) findViewById(R.id.nameTrip);
        alias = (TextView) findViewById(R.id.aliasTrip);
        distance = (TextView) findViewById(R.id.distanceTrip);
        date = (TextView) findViewById(R.id.dateTrip);
        time = (TextView) findViewById(R.id.timeTrip);
        times = (TextView) findViewById(R.id.timesTrip);
        speed = (TextView) findViewById(R.id.speedTrip);
        maxSpeed = (TextView) findViewById(R.id.maxSpeedTrip);
        expandButton = (ImageButton) findViewById(R.id.expandButton);
        expandButton.setVisibility(GONE);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setVisibility(GONE);
        mapImage = (ImageView) findViewById(R.id.mapImage);

        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // A failure here is only logged; the map request still goes ahead.
            MapsInitializer.initialize(ShareTripActivity.this);
        } catch (Exception e) {
            setLog(e.getMessage());
        }
        // Lets the window draw without layout limits, so content can extend under the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // Back only finishes the activity, so a capture that has not yet run never happens.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        onBackPressedDispatcher.addCallback(onBackPressedCallback);
        handler();
    }

    /**
     * Drops the references to views, map objects, bitmaps and the image file held in fields; the
     * static Config selections are left untouched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        bottomSheetLayout = null;
        bottomSheetBehavior = null;
        sheetFrame = null;
        name = null;
        alias = null;
        distance = null;
        date = null;
        time = null;
        times = null;
        speed = null;
        mMapView = null;
        googleMap = null;
        maxSpeed = null;
        fetchPositions = null;
        startTimePosition = null;
        endTimePosition = null;
        loc1 = null;
        mCameraUpdate = null;
        expandButton = null;
        shareButton = null;
        startMarker = null;
        stopMarker = null;
        bitmapMap = null;
        bitmap = null;
        imagePath = null;
        mapImage = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Request code 100 is consumed with no action; every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; a view with zero width or
     * height makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
