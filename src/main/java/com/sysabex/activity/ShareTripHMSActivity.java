/*
 * Builds a shareable image of one recorded trip and hands it to the system share sheet. onCreate
 * binds the views and starts the map, then handler() posts work to the main looper: the bottom
 * sheet is filled from Config.selectedTripData, the trip's positions are loaded with
 * FetchPositions, and the map is requested. Once the map is ready, the route, start and stop
 * markers and the camera are set. When the map has loaded, a snapshot replaces the live map, the
 * whole screen is drawn to a PNG, a share chooser opens and the activity finishes. Fields carry
 * state between these asynchronous callbacks, so their order matters.
 */
package com.sysabex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.MapsInitializer;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.model.BitmapDescriptor;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.LatLngBounds;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
import com.sysabex.R;
import com.sysabex.db.FetchPositions;
import com.sysabex.model.Position;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

public class ShareTripHMSActivity extends AppCompatActivity {

    /**
     * The same two storage permissions that checkPermissonGranted tests.
     */
    private static final String[] requestWritePermission = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
    private BottomSheetBehavior bottomSheetBehavior;
    private AppBarLayout bottomSheetLayout;
    private FrameLayout sheetFrame;
    private TextView name, alias, distance, date, time, times, speed, maxSpeed;
    private MapView mMapView;
    private HuaweiMap googleMap;
    private FetchPositions fetchPositions;
    /**
     * Trip start and end as "date time" strings, built in setBottomSheetListener and passed to
     * FetchPositions, so they must be set before the fetch runs.
     */
    private String startTimePosition, endTimePosition;
    private LatLng loc1;
    private Float loc1Latitude, loc1Longitude;
    private CameraUpdate mCameraUpdate;
    private ImageButton expandButton, shareButton;
    private Marker startMarker, stopMarker;
    /**
     * bitmapMap holds the map snapshot; bitmap holds the full-screen capture that saveBitmap
     * writes to disk.
     */
    private Bitmap bitmapMap, bitmap;
    /**
     * File written by saveBitmap and shared by openShareImageDialog.
     */
    private File imagePath;
    private ImageView mapImage;

    /**
     * Draws the drawable at its intrinsic size and paints the white label over it. The text size
     * is scaled by screen density: at density 3, 14 becomes 42 px. The text starts 16 px left of
     * and 16 px below the bitmap centre, so long labels can run past the centre.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorDrawableResourceId, String text) {
        Drawable background = ContextCompat.getDrawable(context, vectorDrawableResourceId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        float scale = context.getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * scale);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, (bitmap.getWidth() / 2) - 16, (bitmap.getHeight() / 2) + 16, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Renders a drawable resource to an ARGB bitmap of its intrinsic size for use as a marker
     * icon, with no label.
     */
    private BitmapDescriptor bitmapDescriptorFromVectorStartStop(int vectorDrawableResourceId) {
        Drawable background = getResources().getDrawable(vectorDrawableResourceId);
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Copies the drawing cache into a new bitmap before the cache is disabled, because disabling
     * it discards the cached bitmap.
     */
    private void captureScreen() {
        View view = (View)findViewById(R.id.mainContent);
        view.setDrawingCacheEnabled(true);
        bitmap  = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
    }

    /**
     * True only when both storage permissions are granted; nothing is requested here.
     */
    private boolean checkPermissonGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void drawPolyline(List<LatLng> list) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // Geodesic, 3 px wide and in the blue colour resource; points are joined in list order.
        polylineOptions.addAll(list).color(ContextCompat.getColor(this, R.color.blue)).width(3f).geodesic(true);
        googleMap.addPolyline(polylineOptions);
    }

    /**
     * Turns a yyyyMMdd-style string into dashed form, for example "12345678" into "1234-56-78".
     * The input must have at least 8 characters when it is not null.
     */
    private String getDateStr2(String start) {
        if (Config.isNotNull(start)) {
            return start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6, 8);
        } else {
            return "0000-00-00";
        }
    }

    private String getTimeStr(String time) {
        if (Config.isNotNull(time)) {
            // Passes the first two and next two characters of an HHmm-style string to x1.e with a
            // ":" between them.
            return x1.e(time.substring(0, 2), ":", time.substring(2, 4));
        } else {
            return "00:00";
        }
    }

    /**
     * Takes the first six characters as hours, minutes and seconds, for example "123456" gives
     * "12:34:56"; the input must have at least 6 characters.
     */
    private String getTimeStrWithSec(String time) {
        if (Config.isNotNull(time)) {
            return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
        } else {
            return "00:00:00";
        }
    }

    /**
     * Without a selected trip nothing is set up, so the map is never captured and the activity
     * stays open.
     */
    private void handler() {
        if (Config.selectedMobileTrip == null) {
            return;
        }
        // Posting to the main looper defers this work until after onCreate returns, while still
        // running on the UI thread.
        @SuppressLint("HandlerLeak") Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message inputMessage) {
                // Must run before FetchPositions is built, since it sets startTimePosition and
                // endTimePosition.
                setBottomSheetListener();
                fetchPositions = new FetchPositions(ShareTripHMSActivity.this, Config.selectedMobileTrip.getMobile(), startTimePosition, endTimePosition, 0);
                locationAndContactsTask();
            }
        };
        handler.sendEmptyMessage(1);
    }

    private void loadedCallback() {
        // The snapshot waits for the map-loaded event so that tiles and overlays have been drawn
        // before captureMap runs.
        googleMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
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
     * Requests the map asynchronously. Every branch of the callback ends in loadedCallback, so the
     * capture and share chain runs even when there are no positions.
     */
    private void locationAndContactsTask() {

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap huaweiMap) {
                if (isDestroyed()) return;
                googleMap = huaweiMap;
                Config.setHMSMapType(googleMap);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                if(fetchPositions != null) {
                    // The first and last positions become the start and stop markers. An anchor of
                    // 0.5, 0.5 centres each icon on its point.
                    if (fetchPositions.getPositionList().size() != 0) {
                        loc1Latitude = fetchPositions.getPositionList().get(0).getLatitude();
                        loc1Longitude = fetchPositions.getPositionList().get(0).getLongitude();

                        float loc2Latitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLatitude();
                        float loc2Longitude = fetchPositions.getPositionList().get(fetchPositions.getPositionList().size() - 1).getLongitude();

                        loc1 = new LatLng(loc1Latitude, loc1Longitude);
                        startMarker = googleMap.addMarker(new MarkerOptions().position(loc1).anchor(0.5f, 0.5f).icon(bitmapDescriptorFromVectorStartStop(R.drawable.start)));
                        startMarker.setTag("start");

                        LatLng loc2 = new LatLng(loc2Latitude, loc2Longitude);
                        stopMarker = googleMap.addMarker(new MarkerOptions().position(loc2).anchor(0.5f, 0.5f).icon(bitmapDescriptorFromVectorStartStop(R.drawable.stop)));
                        stopMarker.setTag("stop");

                        ArrayList<LatLng> list = new ArrayList<>();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Both branches turn every Position into a LatLng in order. The stream
                            // path is used only on API 24 and later.
                            fetchPositions.getPositionList().stream().forEach(position -> list.add(new LatLng(position.getLatitude(), position.getLongitude())));
                        } else {
                            for (Position position : fetchPositions.getPositionList()) {
                                LatLng latLng = new LatLng(position.getLatitude(), position.getLongitude());
                                list.add(latLng);
                            }
                        }
                        // With at least one point, the camera is fitted to the bounds of the whole
                        // route; otherwise it falls back to the default position.
                        if (list.size() >= 1) {
                            drawPolyline(list);
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                list.stream().forEach(l -> builder.include(l));
                            } else {
                                for (LatLng l : list) {
                                    if (l != null) {
                                        builder.include(l);
                                    }
                                }
                            }
                            LatLngBounds bounds = builder.build();

                            int width = getResources().getDisplayMetrics().widthPixels;
                            int height = getResources().getDisplayMetrics().heightPixels;

                            // The padding is 20% of the usable width. For example, a screen 1080
                            // px wide gives (1080 - 100) × 0.2 = 196 px.
                            int padding = (int) ((width - 100) * 0.2);

                            // Passing an explicit size of width - 100 by height - 500 (980 × 1420
                            // on a 1080 × 1920 screen) fits the bounds without depending on the
                            // map view's measured layout.
                            mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width - 100, height - 500, padding);

                            googleMap.moveCamera(mCameraUpdate);

                            loadedCallback();

                        } else {
                            // Fallback for a single point or none: the camera animates to
                            // Config.turkeyHMSPosition at the device's default zoom.
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                    .target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(ShareTripHMSActivity.this)).build()));
                            loadedCallback();
                        }
                    } else {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(ShareTripHMSActivity.this)).build()));
                        loadedCallback();
                    }
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyHMSPosition).zoom(Config.getDefaultZoomForDevice(ShareTripHMSActivity.this)).build()));
                    loadedCallback();
                }
            }
        });
    }

    /**
     * Shares the saved image through the FileProvider authority "<package>.fileprovider". If
     * building that URI throws, it falls back to a plain file URI; the empty VM policy set in
     * onCreate keeps that URI from being rejected.
     */
    private void openShareImageDialog() {
        if (imagePath == null) {
            return;
        }
        final Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        try {
            String authority = getPackageName() + ".fileprovider";
            Uri photoURI = FileProvider.getUriForFile(this, authority, imagePath);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
        } catch (Exception e) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        }
        // Lets the receiving app read the content URI without holding storage permission itself.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, ""));
    }

    private void saveBitmap() {
        Calendar c = Calendar.getInstance();
        // Timestamps are accurate only to the second, so the file name changes once per second.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        String formattedDate = df.format(c.getTime());
        // The file goes into the app-specific Pictures directory, which needs no runtime storage
        // permission.
        File pictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), x1.v("trip_info_", formattedDate, ".png"));
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            FSLog.setLog(e.getMessage());
            return;
        } catch (IOException e) {
            FSLog.setLog(e.getMessage());
            return;
        }
        // imagePath is assigned only when writing succeeds, so the share step points at a saved
        // file.
        imagePath = pictureFile;
    }

    /**
     * Fills the sheet's text views from Config.selectedTripData and derives the time window used
     * for the position query. If there is no trip data, it returns before the window is set,
     * leaving both strings null.
     */
    private void setBottomSheetListener() {

        if (Config.selectedTripData == null) {
            return;
        }

        if (Config.selectedMobileTrip == null) {
            // Falls back to the active mobile so that the alias lookup below has a value.
            Config.selectedMobileTrip = Config.activeMobile;
        }

        if (Config.isNotNull(Config.selectedTripData.getDriverName())) {
            name.setVisibility(View.VISIBLE);
            name.setText(Config.selectedTripData.getDriverName());
        } else {
            name.setVisibility(View.GONE);
        }

        alias.setText(Config.selectedMobileTrip.getAlias());

        java.text.DecimalFormat mDecimalFormat = new java.text.DecimalFormat("0.0");
        mDecimalFormat.setRoundingMode(java.math.RoundingMode.HALF_UP);
        // The distance is treated as metres and shown in kilometres with one decimal, rounding
        // half up. For example, 12345 becomes "12.3".
        String formattedString = mDecimalFormat.format(Config.selectedTripData.getDistanceGps() / 1000F);
        distance.setText(Config.trimmedString(formattedString));
        // The first 8 characters of the start timestamp are the date part; the timestamp must have
        // at least 8 characters here.
        String tripDateStr = Config.selectedTripData.getStartPosTimeStamp().substring(0, 8);
        String tripD = Config.getDateStr(this, tripDateStr, 0, 4, 6);
        date.setText(tripD);

        time.setText(Config.trimmedString(String.valueOf(Config.selectedTripData.getDeltaTime())));

        String startTime = "";
        // Characters 8 to 14 are the time part, taken only when the timestamp is long enough.
        // Otherwise the time stays "" and is shown as 00:00.
        if (Config.isNotNull(Config.selectedTripData.getStartPosTimeStamp()) && Config.selectedTripData.getStartPosTimeStamp().length() >= 14) {
            startTime = Config.selectedTripData.getStartPosTimeStamp().substring(8, 14);
        }

        String stopTime = "";
        if (Config.isNotNull(Config.selectedTripData.getStopPosTimeStamp()) && Config.selectedTripData.getStopPosTimeStamp().length() >= 14) {
            stopTime = Config.selectedTripData.getStopPosTimeStamp().substring(8, 14);
        }

        times.setText(" " + (Config.isNotNull(startTime) ? getTimeStr(startTime) : "00:00") + " - " + (Config.isNotNull(stopTime) ? getTimeStr(stopTime) : "00:00"));

        speed.setText(Config.trimmedString(String.valueOf(Config.selectedTripData.getSpeedAvg())));

        maxSpeed.setText(Config.trimmedString(String.valueOf(Config.selectedTripData.getSpeedMax())));

        // Example: for the timestamp "12345678123456" this gives "1234-56-78 12:34:56". An empty
        // time gives "00:00:00". The end takes the stop date, so a trip past midnight ends there.
        startTimePosition = getDateStr2(tripDateStr) + " " + getTimeStrWithSec(startTime);
        endTimePosition = getDateStr2(Config.isNotNull(stopTime) ? Config.selectedTripData.getStopPosTimeStamp() : tripDateStr) + " " + getTimeStrWithSec(stopTime);

        // The sheet is configured from sheetFrame's current height and then opened.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Collapsing the sheet closes the activity; dragging, settling, expanded and half-expanded
        // states do nothing.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        finish();
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Has no effect unless the view's layout params support margins. requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Draws mainContent into a new bitmap of its current size through screenShot, instead of
     * copying the drawing cache.
     */
    public void capturceScreen() {
        View view = (View)findViewById(R.id.mainContent);
        view.setDrawingCacheEnabled(true);
        bitmap = screenShot(view);
    }

    /**
     * Runs the final chain in a fixed order. The live map is hidden in favour of an ImageView
     * showing its snapshot, so the capture of mainContent includes the map. The screen is then
     * captured, saved and shared, the capture bitmap is recycled and the activity finishes.
     */
    public void captureMap() {
        HuaweiMap.SnapshotReadyCallback callback = new HuaweiMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                if (isDestroyed()) return;
                bitmapMap = snapshot;
                mapImage.setImageBitmap(bitmapMap);
                BitmapDrawable background = new BitmapDrawable(ShareTripHMSActivity.this.getResources(), bitmapMap);
                mapImage.setImageDrawable(background);
                mMapView.setVisibility(View.GONE);
                mapImage.setVisibility(View.VISIBLE);
                mMapView.onStop();
                captureScreen();
                saveBitmap();
                openShareImageDialog();
                bitmap.recycle();
                finish();
            }
        };
        googleMap.snapshot(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip_hms);

        // The result is ignored; nothing here requests the permissions.
        checkPermissonGranted(this);
        // Installing a VM policy with no detections replaces the default one, which allows the
        // file URI fallback when sharing.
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
        expandButton.setVisibility(View.GONE);
        shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        mapImage = (ImageView) findViewById(R.id.mapImage);

        // MapView needs lifecycle calls forwarded to it. It is created and resumed at once so the
        // map can start loading.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // A failed initialisation is only logged, and setup continues.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }

        // Lets the window extend beyond the screen decor, so the layout can draw under the system
        // bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Back presses close the activity without waiting for the share step.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        handler();
    }

    /**
     * Renders the view at its current width and height. Before layout, both are 0, and
     * Bitmap.createBitmap throws for a zero size.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onPause();
        mMapView.onDestroy();
        // Drops the references to views, the map, markers and bitmaps so this instance stops
        // holding them after it is destroyed.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for request code 100 are discarded; all other codes go to the superclass.
        switch (requestCode) {
            case 100:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
