/*
 * Shows every trip from a shared position list as coloured lines on a Huawei map, then turns the
 * finished screen into a shareable PNG and closes itself. onCreate binds the views and calls
 * handler. handler reads Config.allTripsPositions into per-trip point lists and fills the bottom
 * sheet with totals from Config.showTripDaysTrips. It then asks for the map, which draws the lines
 * and markers and frames the camera. Once the map reports it has loaded, captureMap snapshots it
 * and puts that image where the live map was. It then copies the content view, writes it to the
 * app's external pictures folder, opens a share chooser and finishes.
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
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import com.huawei.hms.maps.model.MarkerOptions;
import com.huawei.hms.maps.model.PolylineOptions;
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

public class ShareTripAllHMSActivity extends AppCompatActivity {

    private AppBarLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout sheetFrame;
    private TextView name, alias, distance, date, time, times, speed, maxSpeed;
    private MapView mMapView;
    private HuaweiMap googleMap;
    private ImageButton expandButton, shareButton;
    private ImageView mapImage;
    private Bitmap bitmapMap, bitmap;
    private File imagePath;
    /**
     * One point per trip, in trip order. The marker loop gives every entry but the last a numbered
     * icon.
     */
    private List<LatLng> polylineStartEndPositions=new ArrayList<>();
    /**
     * One LatLngList per trip. drawPolyline later changes these lists in place.
     */
    private List<LatLngList> polylines = new ArrayList<>();
    /**
     * Every non-null point of every trip. It is used only to build the camera bounds and is
     * cleared once the camera has moved.
     */
    private List<LatLng> polylineLatLngs=new ArrayList<>();
    /**
     * Points of the trip that handler is reading at the moment. A new list is made for each trip.
     */
    private List<LatLng> lines=new ArrayList<>();
    private LatLngList latLngList;
    private LatLng positionDecoded;
    /**
     * After a trip's loop this holds the test for its last position, so it is true only when the
     * trip had exactly one position.
     */
    private Boolean isStartPoint=false;
    /**
     * Label for the next numbered marker. It starts at 1 and is never reset.
     */
    private int numberIndex = 1;
    private List<Integer> colorIds=new ArrayList<>();
    /**
     * Cursor into colorIds used by getColorId. It is separate from the local index in handler.
     */
    private int index=0;
    /**
     * Totals summed in setBottomSheetListener. They start at zero and are never reset, so that
     * method must run once per instance.
     */
    private float speedMaxTotal=0,distanceTotal=0,timeTotal=0,averageSpeedTotal=0;

    private static final String[] requestWritePermission =
            {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip_hms);
        checkPermissonGranted(this);
        // An empty VM policy replaces the default one, so the Uri.fromFile fallback in
        // openShareImageDialog can be put in an intent without the file-URI check throwing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        mMapView = (MapView) findViewById(R.id.mapViewTrip);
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
        expandButton.setVisibility(View.GONE);
        shareButton = findViewById(R.id.shareButton);
        shareButton.setVisibility(View.GONE);
        mapImage = findViewById(R.id.mapImage);
        // The map view's lifecycle is driven by hand: it is created and resumed here and stopped
        // in captureMap after the snapshot.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // A failure here is only logged, and the map is still requested later.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
        // Lets the window extend past the screen edges and behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        OnBackPressedDispatcher onBackPressedDispatcher=getOnBackPressedDispatcher();
        // Back finishes at once, even while the snapshot or share step is still pending.
        OnBackPressedCallback onBackPressedCallback=new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };
        onBackPressedDispatcher.addCallback(onBackPressedCallback);

        // Must come after the views are bound, because it writes to the sheet's text views and
        // uses mMapView.
        handler();

    }

    @Override
    public void onDestroy() {
        // References are dropped after super so views, bitmaps and point lists can be released.
        // The map callbacks that still run after this return at once.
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
        polylineStartEndPositions= null;
        polylines = null;
        polylineLatLngs=null;
        lines=null;
        latLngList=null;
        positionDecoded=null;
        colorIds=null;
    }

    private void handler() {
        // With no trip data, neither the sheet nor the map is set up.
        if(Config.allTripsPositions==null)
            return;
        List<Position> positions;
        setBottomSheetListener();

        if (Config.allTripsPositions != null && Config.allTripsPositions.size() > 0) {
            for (Positions positionList : Config.allTripsPositions) {
                // A fresh list for each trip keeps every LatLngList holding only its own points.
                lines=new ArrayList<>();
                positions=positionList.getPositionList();
                // A local counter that shadows the colour cursor field, which stays untouched.
                int index=0;
                for(Position position:positions){
                    isStartPoint=index==0;
                    index++;
                    // Null entries are skipped, so lines can be shorter than positions.
                    if(position!=null){
                        polylineLatLngs.add(new LatLng(Double.valueOf(position.getLatitude()), Double.valueOf(position.getLongitude())));
                        lines.add(new LatLng(Double.valueOf(position.getLatitude()), Double.valueOf(position.getLongitude())));
                    }
                }

                // Only a trip with exactly one position adds its first point here. Trips with 5, 1
                // and 3 points add their last, only, and last points, which become markers "1",
                // "2" and a plain marker.
                if(isStartPoint && !lines.isEmpty())
                    polylineStartEndPositions.add(lines.get(0));

                // A trip with at least two non-null points contributes only its final point.
                if(lines.size()>1) {
                    polylineStartEndPositions.add(lines.get(lines.size() - 1));
                }
                latLngList = new LatLngList();
                // The trip's list is stored by reference, so the insertion made in drawPolyline
                // shows up in this object.
                latLngList.hmslatLngs=lines;
                polylines.add(latLngList);

            }
            // The palette is filled only when there are trips to colour.
            setColorList();
        }
        // Called whether or not any trip was read. An empty polylines list leads to the default
        // camera branch.
        locationAndContactsTask();
    }

    private void setColorList() {
        // Fourteen colour resources that getColorId hands out in turn, one per drawn line.
        colorIds.add(R.color.purple);colorIds.add(R.color.orange);colorIds.add(R.color.light_blue);
        colorIds.add(R.color.green);colorIds.add(R.color.red2);colorIds.add(R.color.pink);
        colorIds.add(R.color.green2);colorIds.add(R.color.blue);colorIds.add(R.color.black);
        colorIds.add(R.color.green3);colorIds.add(R.color.red);
        colorIds.add(android.R.color.holo_purple);
        colorIds.add(android.R.color.holo_green_light);
        colorIds.add(android.R.color.holo_blue_dark);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params carry margins are changed. Any other view is left as it
        // is.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Needed so the new margins are applied on the next layout pass.
            view.requestLayout();
        }
    }

    private String getDateStr2(String dateStr) {
        // Expects at least eight characters, for example "12345678" becomes "1234-56-78". A
        // shorter string throws StringIndexOutOfBoundsException.
        return dateStr.substring(0,4)+"-"+dateStr.substring(4,6)+"-"+dateStr.substring(6,8);
    }

    private String getTimeStr(String timeStr) {
        // Reads HHmmss, for example "093015" gives "09:30". Input shorter than six characters
        // throws.
        String hour=timeStr.substring(0,2);
        String minute=timeStr.substring(2,4);
        timeStr.substring(4,6);
        return hour+":"+minute;
    }

    private String getTimeStrWithSec(String timeStr) {
        // "093015" gives "09:30:15". At least six characters are required.
        return timeStr.substring(0,2)+":"+timeStr.substring(2,4)+":"+timeStr.substring(4,6);
    }

    private void locationAndContactsTask() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(HuaweiMap map) {
                if (isDestroyed()) return;

                googleMap = map;
                // Map type comes from Config. The zoom and my-location buttons are turned off so
                // the captured image shows only the map.
                Config.setHMSMapType(googleMap);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                if (polylines != null && polylines.size() != 0) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    // Lines are drawn in trip order because each one is joined to the end of the
                    // one drawn before it.
                    for (LatLngList polyline : polylines) {
                        drawPolyline(polyline.hmslatLngs);
                    }

                    // numbered markers on every start/end point except the last one
                    for (int i=0;i<polylineStartEndPositions.size();i++) {
                        positionDecoded=polylineStartEndPositions.get(i);
                        if(i<polylineStartEndPositions.size()-1) {
                            // Anchor 0.5,0.5 centres the icon on the point. With three points the
                            // labels are "1" and "2", and the third gets a default marker.
                            googleMap.addMarker(new MarkerOptions().position(positionDecoded).anchor(0.5f, 0.5f).icon(bitmapDescriptorFromVector(ShareTripAllHMSActivity.this, R.drawable.ic_trip_marker, String.valueOf(numberIndex))));
                        }else{
                            googleMap.addMarker(new MarkerOptions().position(positionDecoded).anchor(0.5f, 0.5f));
                        }
                        numberIndex++;
                    }

                    // Bounds cover every point of every trip, not just the marker points.
                    for (LatLng latLng : polylineLatLngs) {
                        if (latLng != null)
                            builder.include(latLng);
                    }
                    LatLngBounds bounds = builder.build();
                    // The second and third arguments are the area to fit and the fourth is the
                    // padding. On a 1080x2340 screen that gives 880, 1940 and 176.
                    int padding =(int)(getResources().getDisplayMetrics().widthPixels- 200);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding,
                            (int)getResources().getDisplayMetrics().heightPixels- 400, (int)(padding*0.2));
                    googleMap.moveCamera(cu);
                    polylineLatLngs.clear();
                    // Registered only after the camera move, so the snapshot shows the framed
                    // view.
                    loadedCallback();
                } else {
                    // With no lines, the camera goes to Config's default position at a zoom for
                    // this device, and the screen is still captured.
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(Config.turkeyHMSPosition)
                            .zoom(Config.getDefaultZoomForDevice(ShareTripAllHMSActivity.this)).build()));
                    loadedCallback();
                }
            }
        });
    }
    List<LatLng> lastLatLngs=null;
    // joins each segment to the last point of the previous one
    private void drawPolyline(List<LatLng> polylines){
        if(lastLatLngs!=null)
            polylines.add(0,lastLatLngs.get(lastLatLngs.size()-1));
        // Keeps the list just drawn so the next call can read its last point, including any point
        // inserted here.
        lastLatLngs=polylines;
        PolylineOptions options = new PolylineOptions();
        // Each call takes the next palette colour. Lines are 3 pixels wide and geodesic.
        options.addAll(polylines).color(ContextCompat.getColor(ShareTripAllHMSActivity.this,getColorId())).width(3).geodesic(true);
        googleMap.addPolyline(options);
    }

    private int getColorId() {
        int id;
        // With 14 colours, calls 1 to 13 return entries 0 to 12. Call 14 sees index 13, returns
        // entry 0 and sets index to 1, and the cycle repeats.
        if(index<colorIds.size()-1) {
            id=colorIds.get(index++);
        }
        else {
            index=1;
            id=colorIds.get(0);
        }
        return id;
    }
    private void loadedCallback(){
        // The snapshot waits for this callback so the map has loaded before it is captured.
        googleMap.setOnMapLoadedCallback(new HuaweiMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (isDestroyed()) return;
                captureMap();
            }
        });
    }

    private void saveBitmap() {
        // A timestamp in the name keeps each capture in its own file.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(Calendar.getInstance().getTime());
        String filename = "trip_info_all_" + timeStamp + ".png";
        // Saved in the app-specific external Pictures folder.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), filename);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            // Write failures are only logged. imagePath is assigned in either case.
            FSLog.setLog(e.getMessage());
        } catch (IOException e) {
            FSLog.setLog(e.getMessage());
        }
        imagePath = file;

    }

    private void setBottomSheetListener() {

        // With no trip vehicle chosen, the active one is shown.
        if(Config.selectedMobileTrip==null){
            Config.selectedMobileTrip=Config.activeMobile;
        }

        name.setText("");
        name.setVisibility(View.GONE);
        alias.setText(Config.selectedMobileTrip.getAlias());

        // The date comes from the first trip's start timestamp, cut to its first eight characters
        // before Config formats it.
        String strDate=Config.showTripDaysTrips.get(0).getStartPosTimeStamp();
        strDate=strDate.substring(0,8);
        strDate=Config.getDateStr(ShareTripAllHMSActivity.this,strDate,0,4,6);
        date.setText(strDate);

        // Distances and whole-second durations are summed, average speeds are summed to be
        // averaged below, and the largest max speed is kept.
        for(TripData tripData:Config.showTripDaysTrips){
            distanceTotal+=tripData.getDistanceGps();
            averageSpeedTotal+=tripData.getSpeedAvg();
            // Each duration is truncated to an int before it is added.
            timeTotal+=(int)tripData.getDeltaTime();
            if(tripData.getSpeedMax()>speedMaxTotal)
                speedMaxTotal=(float)tripData.getSpeedMax();
        }

        // A plain mean of the per-trip averages: trips at 30 and 60 give 45, whatever their
        // lengths.
        averageSpeedTotal/=Config.showTripDaysTrips.size();

        // The summed distance is divided by 1000 before display.
        distanceTotal = distanceTotal / 1000;

        BigDecimal timeBig,avgSpeedBig,maxSpeedBig;
        try {
            // new BigDecimal(double) throws NumberFormatException for NaN or infinity, and these
            // catches turn such totals into 0.
            timeBig = new BigDecimal(timeTotal);
        }catch (NumberFormatException numberFormatException){
            timeBig = new BigDecimal(0);
        }

        try {
            avgSpeedBig = new BigDecimal(averageSpeedTotal).setScale(1, RoundingMode.HALF_UP);
        }catch (NumberFormatException numberFormatException){
            avgSpeedBig = new BigDecimal(0);
        }

        try {
            maxSpeedBig = new BigDecimal(speedMaxTotal).setScale(1, RoundingMode.HALF_UP);
        }catch (NumberFormatException numberFormatException){
            maxSpeedBig = new BigDecimal(0);
        }

        DecimalFormat floatFormat = new DecimalFormat("0.0");
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Distance is shown to one decimal, rounded half up, with ".0" removed: 12.0 shows "12"
        // and 12.35 shows "12.4".
        distance.setText(String.valueOf(floatFormat.format(distanceTotal).replace(".0","")));
        time.setText(String.valueOf(timeBig.intValue()));
        // Speeds are rounded to one decimal and then truncated: 45.96 becomes 46.0 and shows 46,
        // while 45.94 becomes 45.9 and shows 45.
        speed.setText(String.valueOf(avgSpeedBig.intValue()));
        maxSpeed.setText(String.valueOf(maxSpeedBig.intValue()));

        // bottom sheet state change listener
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setPeekHeight(sheetFrame.getHeight());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsing the sheet closes the screen, and states other than hidden and
                // collapsed are ignored.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                    {
                        android.os.Process.myPid();
                        android.os.Process.killProcess(0);
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED://kapa
                    {
                        finish();
                        break;
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });

    }

    private void openShareImageDialog() {

        Intent intentShare = new Intent(Intent.ACTION_SEND);
        // The file saved in saveBitmap is sent as the stream extra.
        intentShare.setType("image/*");

        try {
            // The authority is the package name plus ".fileprovider". Any exception falls back to
            // a file URI for the same path.
            intentShare.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareTripAllHMSActivity.this, getPackageName() + ".fileprovider", imagePath));
        } catch (Exception e) {
            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));

        }
        // Lets the app that receives the intent read the content URI.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Opens a chooser with an empty title, so the user picks the target app.
        startActivity(Intent.createChooser(intentShare, ""));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 is consumed with no action. Any other code goes to the superclass.
        switch (requestCode) {
            case 100:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    private boolean checkPermissonGranted(Context context) {
        // True only when both write and read external storage are already granted. Nothing is
        // requested here.
        int checkM = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int checkA = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        return checkM == PackageManager.PERMISSION_GRANTED && checkA == PackageManager.PERMISSION_GRANTED;
    }

    private void captureScreen() {
        View v = findViewById(R.id.mainContent);
        v.setDrawingCacheEnabled(true);
        // The cache is copied before it is turned off, since turning it off can release the cache
        // bitmap.
        bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
    }

    public void capturceScreen() {
        View v = findViewById(R.id.mainContent);
        v.setDrawingCacheEnabled(true);
        // Draws the content view into a new bitmap, leaving the drawing cache enabled.
        bitmap = screenShot(v);
    }

    public void captureMap() {
        HuaweiMap.SnapshotReadyCallback callback = snapshot -> {
            if (isDestroyed()) return;
            // The snapshot is shown in the ImageView and the live map is hidden, so the content
            // view captured next holds the snapshot where the map was.
            bitmapMap = snapshot;
            mapImage.setImageBitmap(bitmapMap);
            BitmapDrawable drawableMap = new BitmapDrawable(ShareTripAllHMSActivity.this.getResources(), bitmapMap);
            mapImage.setImageDrawable(drawableMap);
            mMapView.setVisibility(View.GONE);
            mapImage.setVisibility(View.VISIBLE);
            mMapView.onStop();
            // The order matters: capture fills bitmap, saveBitmap compresses it and sets
            // imagePath, and the share intent needs that path. Only then is the bitmap recycled
            // and the activity finished.
            captureScreen();
            saveBitmap();
            openShareImageDialog();
            bitmap.recycle();
            finish();
        };
        googleMap.snapshot(callback);
    }

    public Bitmap screenShot(View view) {
        // Uses the view's current size. A view that has not been laid out has zero width or
        // height, and createBitmap then throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.draw(canvas);
        return bitmap;
    }

    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorDrawableResourceId,String withText) {
        Drawable background = ContextCompat.getDrawable(context,vectorDrawableResourceId);
        // The icon is drawn at its intrinsic size, and the bitmap is made to match.
        background.setBounds(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(background.getIntrinsicWidth(), background.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        float mConvertDpToPx= context.getResources().getDisplayMetrics().density;
        Canvas canvas = new Canvas(bitmap);
        background.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text shrinks by 1dp per character: "1" is 14dp and "12" is 13dp.
        paint.setTextSize((15-withText.length())*mConvertDpToPx);
        Rect textRect = new Rect();
        paint.getTextBounds(withText,0,withText.length(),textRect);
        // Integer maths on a 60-pixel-wide icon puts "1" at x 30-10=20 and "12" at 20-5=15. The
        // baseline is 10 pixels below the middle.
        canvas.drawText(withText, (bitmap.getWidth()/(withText.length()+1))-(10/withText.length()), 10+(bitmap.getHeight()/2), paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
