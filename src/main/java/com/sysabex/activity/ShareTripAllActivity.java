/*
 * Renders every trip held in Config.allTripsPositions on one map, turns the result into a
 * shareable PNG and then closes itself. onCreate calls handler, which fills the summary sheet from
 * Config.showTripDaysTrips and turns the positions into per-trip point lists.
 * locationAndContactsTask then waits for the map, draws joined colored polylines and end markers,
 * and fits the camera. Once the map has finished loading, captureMap swaps the live map for a
 * snapshot image, captures the whole content view, saves it, opens a share chooser and finishes.
 * The order matters because each step reads fields the previous one filled: polylines,
 * polylineLatLngs, polylineStartEndPositions, colorIds, bitmap and imagePath.
 */
package com.sysabex.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.annotation.NonNull;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sysabex.R;
import com.sysabex.model.LatLngList;
import com.sysabex.model.Position;
import com.sysabex.model.Positions;
import com.sysabex.model.TripData;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * Holds all state for one share run; the lists below are filled once by handler and read by the
 * map callback, and the activity finishes after a single capture.
 */
public class ShareTripAllActivity extends AppCompatActivity {

    private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout sheetFrame;
    private TextView name;
    private TextView alias;
    private TextView distance;
    private TextView date;
    private TextView time;
    private TextView times;
    private TextView speed;
    private MapView mMapView;
    private GoogleMap googleMap;
    private TextView maxSpeed;
    private static final String[] requestWritePermission =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ImageButton expandButton;
    private ImageButton shareButton;
    private Bitmap bitmapMap;
    private Bitmap bitmap;
    private File imagePath;
    private ImageView mapImage;
    /**
     * End point of each trip, in trip order; every entry but the last becomes a numbered marker.
     */
    private List<LatLng> polylineStartEndPositions = new ArrayList<>();
    /**
     * One point list per trip, each drawn as its own polyline; drawPolyline prepends the previous
     * trip's last point to these lists in place.
     */
    private List<LatLngList> polylines = new ArrayList<>();
    /**
     * Every non-null point of every trip, used only to compute the camera bounds and cleared
     * afterwards.
     */
    private List<LatLng> polylineLatLngs = new ArrayList<>();
    private List<LatLng> lines = new ArrayList<>();
    private Boolean isStartPoint = false;
    private LatLngList latLngList;
    private LatLng positionDecoded;
    /**
     * Label for the next numbered marker, starting at 1 and advancing once per entry of
     * polylineStartEndPositions.
     */
    private int numberIndex = 1;

    /**
     * Color resource ids filled by setColorList and read in order by getColorId; empty until
     * handler has trips to draw.
     */
    private List<Integer> colorIds = new ArrayList<>();
    /**
     * Cursor into colorIds for the next polyline color.
     */
    private int index = 0;
    /**
     * Summary totals accumulated across all trips in setBottomSheetListener; they start at zero
     * and only timeTotal is reset there.
     */
    private float speedMaxTotal = 0.0f;
    private float distanceTotal = 0.0f;
    private float timeTotal = 0.0f;
    private float averageSpeedTotal = 0.0f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip);
        checkPermissonGranted(this);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        mMapView = findViewById(R.id.mapViewTrip);
        bottomSheetLayout = findViewById(R.id.bottomSheet);
        sheetFrame = findViewById(R.id.sheetFrame);
        name = findViewById(R.id.nameTrip);
        alias = findViewById(R.id.aliasTrip);
        distance = findViewById(R.id.distanceTrip);
        date = findViewById(R.id.dateTrip);
        time = findViewById(R.id.timeTrip);
        times = findViewById(R.id.timesTrip);
        speed = findViewById(R.id.speedTrip);
        maxSpeed = findViewById(R.id.maxSpeedTrip);
        expandButton = findViewById(R.id.expandButton);
        // Both buttons stay hidden; this screen saves and shares on its own once the capture is
        // done.
        expandButton.setVisibility(View.GONE);
        shareButton = findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        mapImage = findViewById(R.id.mapImage);
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // A failed map initialization is only logged; the activity carries on and still asks for
        // the map.
        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        OnBackPressedDispatcher onBackPressedDispatcher =
                getOnBackPressedDispatcher();
        // Back finishes the activity directly.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        onBackPressedDispatcher.addCallback(callback);

        // Starts the whole pipeline; everything after this runs from map callbacks.
        handler();
    }

    /**
     * Draws the vector at its intrinsic size into a bitmap and paints no over it in white. Text
     * shrinks one unit per digit: at density 2, "3" gets (15-1)*2 = 28 px and "12" gets 26 px. For
     * a 60 px wide icon, x is 60/2 - 10/1 = 20 for "3" and 60/3 - 10/2 = 15 for "12"; y is always
     * half the height plus 10. no must be non-empty, since its length is a divisor.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId, String no) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0,
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        float scale = context.getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(((15 - no.length()) * scale));
        Rect bounds = new Rect();
        paint.getTextBounds(no, 0, no.length(), bounds);
        int y = (bitmap.getHeight() / 2) + 10;
        canvas.drawText(no, (bitmap.getWidth() / (no.length() + 1)) - (10 / no.length()), y, paint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Defers the capture until the map reports it has finished loading, so the snapshot is not
     * taken of a partly drawn map.
     */
    private void loadedCallback() {

        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (isDestroyed()) return;

                captureMap();
            }
        });
    }

    /**
     * Copies the main content view's drawing cache into bitmap; the copy is needed because caching
     * is switched off on the next line.
     */
    private void captureScreen() {

        View rootView = findViewById(R.id.mainContent);
        rootView.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
    }

    /**
     * True only when both external storage read and write permissions are granted.
     */
    private boolean checkPermissonGranted(Context context) {
        boolean permissionGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        return permissionGranted;
    }

    /**
     * Request code 100 is consumed with no action; every other code goes to the default handling.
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
     * Drops references to views, map and bitmaps; the map callbacks that still run after this
     * return at once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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
        expandButton = null;
        shareButton = null;
        bitmapMap = null;
        bitmap = null;
        imagePath = null;
        mapImage = null;
        polylineStartEndPositions = null;
        polylines = null;
        polylineLatLngs = null;
        lines = null;
        latLngList = null;
        positionDecoded = null;
        colorIds = null;
    }

    /**
     * Fixed palette for trip polylines, appended to colorIds; handler calls it once, so the
     * entries are not duplicated.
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
     * Turns a string beginning with eight digits yyyyMMdd into yyyy-MM-dd; input shorter than
     * eight characters throws StringIndexOutOfBoundsException.
     */
    private String getDateStr2(String posts) {

        String year = posts.substring(0, 4) + "-";
        String month = posts.substring(4, 6) + "-";
        String day = posts.substring(6, 8);
        return year + month + day;
    }

    /**
     * Turns hhmmss into hh:mm:ss, e.g. "093015" becomes "09:30:15"; needs at least six characters.
     */
    private String getTimeStrWithSec(String posts) {

        String hour = posts.substring(0, 2) + ":";
        String min = posts.substring(2, 4) + ":";
        String sec = posts.substring(4, 6);
        return hour + min + sec;
    }

    /**
     * Returns only hours and minutes, e.g. "093015" becomes "09:30"; seconds are still read, so
     * six characters are required.
     */
    private String getTimeStr(String posts) {

        String hour = posts.substring(0, 2) + ":";
        String min = posts.substring(2, 4);
        String sec = posts.substring(4, 6);
        return hour + min;
    }

    /**
     * Asks for the map asynchronously; all drawing and the capture chain run in onMapReady once
     * the map exists.
     */
    private void locationAndContactsTask() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap _googleMap) {
                if (isDestroyed()) return;

                googleMap = _googleMap;
                Config.setMapType(googleMap);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                // With trips, draw and fit the camera to them, then return; without any, fall
                // through to a default camera so the capture still happens.
                if (polylines != null && polylines.size() != 0) {

                    // Drawn in trip order, so each line joins the one before it and takes the next
                    // palette color.
                    for (LatLngList item : polylines) {
                        drawPolyline(item.latLngs);
                    }

                    // Each trip's end point gets a marker; all but the last carry a numbered icon
                    // and the final one keeps the default marker, so three trips give markers 1, 2
                    // and a plain pin.
                    for (int i = 0; i < polylineStartEndPositions.size(); i++) {
                        positionDecoded = polylineStartEndPositions.get(i);
                        if (i < polylineStartEndPositions.size() - 1) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(positionDecoded);
                            markerOptions.anchor(0.5f, 0.5f);
                            markerOptions.icon(bitmapDescriptorFromVector(ShareTripAllActivity.this, R.drawable.ic_trip_marker, String.valueOf(numberIndex)));
                            googleMap.addMarker(markerOptions);
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(positionDecoded);
                            markerOptions.anchor(0.5f, 0.5f);
                            googleMap.addMarker(markerOptions);
                        }
                        numberIndex = numberIndex + 1;
                    }
                    // Bounds span every point of every trip.
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng item : polylineLatLngs) {
                        if (item != null) {
                            builder.include(item);
                        }
                    }
                    LatLngBounds bounds = builder.build();
                    // The bounds are fitted into the screen size less 200 px in width and 400 px
                    // in height, padded by 20% of that width: a 1080 x 2340 display gives 880 x
                    // 1940 with 176 px padding.
                    int width = getResources().getDisplayMetrics().widthPixels - 200;
                    int height = getResources().getDisplayMetrics().heightPixels - 400;
                    int paddingRate = (int) (width * 0.2);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, paddingRate);
                    googleMap.moveCamera(cu);
                    // Cleared once the bounds have been built from it.
                    polylineLatLngs.clear();
                    loadedCallback();
                    return;
                }
                // Fallback when there are no trips: center on Config.turkeyPosition at the
                // device's default zoom, then capture as usual.
                CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                cameraBuilder.target(Config.turkeyPosition);
                cameraBuilder.zoom(Config.getDefaultZoomForDevice(ShareTripAllActivity.this));
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                loadedCallback();
            }
        });
    }

    /**
     * Previous polyline's point list, so the next one can start from its last point; null until
     * the first trip is drawn.
     */
    List<LatLng> lastLatLngs = null;

    // Each polyline starts at the last point of the previous one so the trips are joined.
    private void drawPolyline(List<LatLng> latLngs) {

        // The insertion changes the caller's list, which is the same list held in polylines; for
        // trips A then B, B's list becomes the last point of A followed by B's own points.
        if (lastLatLngs != null) {
            latLngs.add(0, lastLatLngs.get(lastLatLngs.size() - 1));
        }

        // Stored after the insertion, so the next trip joins to this trip's own last point.
        lastLatLngs = latLngs;
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll((List<LatLng>) latLngs);
        polylineOptions.color(ContextCompat.getColor(this, getColorId()));
        polylineOptions.width(12.0f);
        polylineOptions.geodesic(true);

        googleMap.addPolyline(polylineOptions);
        return;
    }

    /**
     * Returns colorIds[index] and advances while index is below size - 1; otherwise it returns
     * entry 0 and sets index to 1. With the 14-color palette, calls 1 to 13 return entries 0 to
     * 12, call 14 returns entry 0 and call 15 entry 1. colorIds must not be empty.
     */
    private int getColorId() {

        int returnColorId;
        if (index < colorIds.size() - 1) {
            returnColorId = colorIds.get(index++);
        } else {
            index = 1;
            returnColorId = colorIds.get(0);
        }
        return returnColorId;
    }

    /**
     * Snapshots the map and runs the rest of the pipeline inside the callback, since the image
     * only exists there.
     */
    public void captureMap() {

        googleMap.snapshot(
                new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap snapshot) {
                        if (isDestroyed()) return;

                        bitmapMap = snapshot;
                        mapImage.setImageBitmap(bitmapMap);
                        BitmapDrawable ob =
                                new BitmapDrawable(getResources(), bitmapMap);
                        mapImage.setImageDrawable(ob);
                        // Replaces the live map with its snapshot, so the following capture of the
                        // content view contains the map as an ordinary image.
                        mMapView.setVisibility(View.GONE);
                        mapImage.setVisibility(View.VISIBLE);
                        mMapView.onStop();
                        // Order is required: the capture fills bitmap, saveBitmap writes it and
                        // sets imagePath, the share intent reads imagePath, and only then can
                        // bitmap be recycled.
                        captureScreen();
                        saveBitmap();
                        openShareImageDialog();
                        bitmap.recycle();
                        // The activity ends right after launching the chooser; the saved file is
                        // what gets shared.
                        finish();
                    }
                });
    }

    /**
     * Writes bitmap as PNG to the app's external pictures folder, named trip_info_all_ plus the
     * current time in yyyy-MM-dd_HH.mm.ss. Failures are only logged, and imagePath is set to the
     * file either way, so the share step always receives a path.
     */
    private void saveBitmap() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String strDate = simpleDateFormat.format(calendar.getTime());

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "trip_info_all_" + strDate + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            FSLog.setLog(e.getMessage());
        } catch (IOException e) {
            FSLog.setLog(e.getMessage());
        }
        imagePath = file;
    }

    /**
     * Offers the saved PNG to other apps through a chooser; the read-permission flag lets the
     * receiving app open the attached URI.
     */
    private void openShareImageDialog() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        try {
            // The provider authority is the package name plus .fileprovider; if getting a URI from
            // it throws, a plain file URI is attached instead.
            String autority = getPackageName() + ".fileprovider";
            Uri bmpUri = null;
            bmpUri = FileProvider.getUriForFile(ShareTripAllActivity.this, autority, imagePath);
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        } catch (Exception e) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        }
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * Fills the summary sheet and expands it. When no mobile is selected, the active one is used.
     * Config.showTripDaysTrips must hold at least one trip, because the date comes from the first
     * trip's start timestamp and the average divides by the list size.
     */
    private void setBottomSheetListener() {

        if (Config.selectedMobileTrip == null) {
            Config.selectedMobileTrip = Config.activeMobile;
        }

        name.setText("");
        name.setVisibility(View.GONE);
        alias.setText(Config.selectedMobileTrip.getAlias());
        // The first eight characters of the start timestamp go to Config.getDateStr with field
        // offsets 0, 4 and 6.
        String dateStr = Config.getDateStr(ShareTripAllActivity.this,
                Config.showTripDaysTrips.get(0).getStartPosTimeStamp().substring(0, 8), 0, 4, 6);
        date.setText(dateStr);
        timeTotal = 0.0f;
        for (TripData trip : Config.showTripDaysTrips) {
            double distanceS = trip.getDistanceGps();
            // Average speed is the plain mean of per-trip averages, not weighted by distance or
            // time: trips averaging 40 and 60 give 50 whatever their lengths.
            averageSpeedTotal = averageSpeedTotal + trip.getSpeedAvg();
            distanceTotal = (float) (distanceTotal + distanceS);
            // Each trip's time is truncated to a whole number before it is added.
            timeTotal = (float) (timeTotal + ((int) trip.getDeltaTime()));
            if (trip.getSpeedMax() > speedMaxTotal) {
                speedMaxTotal = trip.getSpeedMax();
            }
        }

        averageSpeedTotal = averageSpeedTotal / Config.showTripDaysTrips.size();
        // The distance total is divided by 1000 before display.
        distanceTotal = distanceTotal / 1000;

        // BigDecimal(double) throws NumberFormatException for NaN or infinite values; those cases
        // display 0.
        BigDecimal bigDecimal = null;
        try {
            bigDecimal = new BigDecimal(timeTotal);
        } catch (NumberFormatException e) {
            bigDecimal = new BigDecimal(0);
        }

        BigDecimal bigDecimal1 = null;
        try {
            // Rounded to one decimal, then intValue truncates: 59.96 becomes 60.0 and shows 60,
            // while 59.94 becomes 59.9 and shows 59.
            bigDecimal1 = new BigDecimal(averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            bigDecimal1 = new BigDecimal(0);
        }

        BigDecimal bigDecimal2 = null;
        try {
            bigDecimal2 = new BigDecimal(speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            bigDecimal2 = new BigDecimal(0);
        }
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP);

        // Formats with one decimal, then strips ".0": 3.96 formats as 4.0 and shows "4", while
        // 3.45 shows "3.5".
        distance.setText(df.format(distanceTotal).replace(".0", ""));
        time.setText(String.valueOf(bigDecimal.intValue()));
        speed.setText(String.valueOf(bigDecimal1.intValue()));
        maxSpeed.setText(String.valueOf(bigDecimal2.intValue()));

        // The behavior is attached to bottomSheetLayout and configured from sheetFrame's current
        // height; collapsing the sheet later ends the activity.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        android.os.Process.myPid();
                        android.os.Process.killProcess(0);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        break;
                    }
                    // A collapse finishes the activity.
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        finish();
                        return;
                    }
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Builds the per-trip data for the map. Nothing happens when Config.allTripsPositions is null:
     * no summary and no map. For an empty list the summary is still filled and the map falls back
     * to the default camera.
     */
    private void handler() {

        if (Config.allTripsPositions == null) {
            return;
        }

        setBottomSheetListener();

        if (Config.allTripsPositions != null && Config.allTripsPositions.size() > 0) {

            for (Positions positions : Config.allTripsPositions) {
                // A fresh list for each trip, since each one becomes its own polyline in
                // polylines.
                lines = new ArrayList<LatLng>();
                int i = 0;
                for (Position deviceTap : positions.getPositionList()) {
                    // True only while the first position is handled, so after the loop it stays
                    // true for a trip with exactly one position, and for an empty trip after one;
                    // the marker step below skips a trip left with no point.
                    isStartPoint = (i == 0) ? true : false;
                    i++;
                    // Null positions are skipped but still advance i.
                    if (deviceTap != null) {
                        polylineLatLngs.add(new LatLng(deviceTap.getLatitude(), deviceTap.getLongitude()));
                        lines.add(new LatLng(deviceTap.getLatitude(), deviceTap.getLongitude()));
                    }
                }
                // Together these add one marker point per trip: the sole point of a one-point
                // trip, or the last point of a longer one.
                if (isStartPoint && !lines.isEmpty()) {
                    polylineStartEndPositions.add((LatLng) lines.get(0));
                }
                if (lines.size() > 1) {
                    polylineStartEndPositions.add((LatLng) lines.get(lines.size() - 1));
                }
                latLngList = new LatLngList();
                latLngList.latLngs = lines;
                polylines.add(latLngList);
            }
            // The palette is only filled when there are trips to color.
            setColorList();
        }
        // Reached for a non-null list whether or not it has trips, so the map and capture follow
        // in both cases.
        locationAndContactsTask();
    }

    /**
     * Alternative capture that renders the content view through screenShot into the same bitmap
     * field that saveBitmap reads.
     */
    public void capturceScreen() {

        View rootView = findViewById(R.id.mainContent);
        rootView.setDrawingCacheEnabled(true);
        bitmap = screenShot(rootView);
    }

    /**
     * Draws view into a new ARGB bitmap of its current size; the view must already be laid out,
     * since Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap screenShot(View view) {

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Sets all four margins and requests a new layout; views whose layout params carry no margins
     * are left unchanged.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
