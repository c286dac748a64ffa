/*
 * Offers a route to the selected target in Google Maps, Yandex Maps or Yandex Navi from a
 * bottom-anchored sheet. init(isPoint, isAddress) records the kind of target, stores this instance
 * in Config.directionsDialog and runs handler(). handler() hides each button, with its separator,
 * whose app is not installed and wires listeners on the rest. Each listener takes the address
 * coordinates when isAddress is set, else the point's when isPoint is set, else the active
 * mobile's position. Cancel dismisses and reopens the matching options sheet on the map fragment
 * for the current service type. The constructor must run first to find the views, and init() must
 * run before any tap.
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import java.util.Locale;

public class DirectionsDialog extends Dialog {

    private View view;
    private View seperator1;
    private View seperator2;
    private View seperator3;
    private Button googleMaps;
    private Button yandex;
    private Button yandexNavi;
    private Button cancel;
    /**
     * Set only by init() and null before it; the listeners unbox them, so init() must run before
     * any button is tapped.
     */
    private Boolean isPoint;
    private Boolean isAddress;

    public DirectionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_directions, null);
        setViewRef(view);
        setContentView(view);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the package manager cannot find,
     * which is read as not installed.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setCancelListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The address sheet returns when either the address focus flag or isAddress is
                // true, as after AddressOptionsDialog's init(false, true). Otherwise the point
                // sheet returns if the point focus flag or isPoint is true, and the mobile sheet
                // returns when all four are false.
                if (!Config.focusAddress && !getIsAddress(DirectionsDialog.this)) {
                    if (!Config.focusPoint && !getIsPoint(DirectionsDialog.this)) {
                        // Each branch reads a static instance on a map fragment, so the fragment
                        // for the current service type must exist when cancel is tapped.
                        if (ServiceUtil.isHMS(getContext()))
                            HMSMapFragment.instance.mobileOptionsDialog.show();
                        else
                            MapFragment.instance.mobileOptionsDialog.show();
                    }
                    else {
                        if (ServiceUtil.isHMS(getContext()))
                            HMSMapFragment.instance.pointOptionsDialog.show();
                        else
                            MapFragment.instance.pointOptionsDialog.show();
                    }
                }
                else {
                    if (ServiceUtil.isHMS(getContext()))
                        HMSMapFragment.instance.addressOptionsDialog.show();
                    else
                        MapFragment.instance.addressOptionsDialog.show();
                }
            }
        });
    }

    private void setGoogleMaps() {
        final PackageManager packageManager = getContext().getPackageManager();
        boolean isInstalled = isPackageInstalled("com.google.android.apps.maps", packageManager);

        // The separator is hidden with the button so no empty row or stray line is left, and a
        // hidden button gets no listener.
        if (!isInstalled) {
            googleMaps.setVisibility(View.GONE);
            seperator1.setVisibility(View.GONE);
            return;
        }
        else {
            googleMaps.setVisibility(View.VISIBLE);
        }
        googleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address wins over point, and the active mobile's position is used when neither
                // flag is true; with isPoint true and isAddress false the pair comes from
                // Config.activePoint.
                float latitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLatitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLatitude()
                        : Config.activeMobile.getPosLatitude();

                float longitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLongitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLongitude()
                        : Config.activeMobile.getPosLongitude();

                Uri.Builder builder = new Uri.Builder();
                // The float pair is joined into one destination value, so latitude 40.5 and
                // longitude 30.25 give 40.5,30.25; the empty path segment ends the path with a
                // slash.
                builder.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", latitude + "," + longitude);
                String url = builder.build().toString();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setPackage("com.google.android.apps.maps");
                // When no activity in the Google Maps package resolves the intent, the tap does
                // nothing, while the Yandex buttons fall back to a store page.
                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
            }
        });
    }

    private void setYandex() {
        final PackageManager packageManager = getContext().getPackageManager();
        boolean isInstalled = isPackageInstalled("ru.yandex.yandexmaps", packageManager);

        if (!isInstalled) {
            yandex.setVisibility(View.GONE);
            seperator2.setVisibility(View.GONE);
            return;
        }
        else {
            yandex.setVisibility(View.VISIBLE);
        }
        yandex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float latitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLatitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLatitude()
                        : Config.activeMobile.getPosLatitude();

                float longitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLongitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLongitude()
                        : Config.activeMobile.getPosLongitude();

                double latitude2;
                double longitude2;
                // The route starts at the location held by the main activity, or else at a fixed
                // default position from Config chosen by the service type.
                if (MainActivity.Current != null && MainActivity.Current.location != null) {
                    longitude2 = MainActivity.Current.location.getLongitude();
                    latitude2 = MainActivity.Current.location.getLatitude();
                }
                else {
                    longitude2 = ServiceUtil.isHMS(getContext())? Config.turkeyHMSPosition.longitude: Config.turkeyPosition.longitude;
                    latitude2 = ServiceUtil.isHMS(getContext())? Config.turkeyHMSPosition.latitude: Config.turkeyPosition.latitude;
                }
                // Locale.ENGLISH keeps a dot as the decimal mark so the comma-separated pairs stay
                // readable, and %f prints six decimals, so 40.5 becomes 40.500000. The start pair
                // comes before the tilde and the target pair after it.
                Locale locale = Locale.ENGLISH;
                String url = String.format(locale, "yandexmaps://maps.yandex.ru/?rtext=%f,%f~%f,%f&rtt=mt", latitude2, longitude2, latitude, longitude);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                i.setPackage("ru.yandex.yandexmaps");
                // A resolved intent is started and the method returns; otherwise the app's store
                // page is opened through a market link, and any failure there is only logged.
                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        getContext().startActivity(i);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
                else {
                    try {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + "ru.yandex.yandexmaps"));
                        getContext().startActivity(i);
                    } catch (Exception ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
            }
        });
    }

    private void setYandexNavi() {

        final PackageManager packageManager = getContext().getPackageManager();
        boolean isInstalled = isPackageInstalled("ru.yandex.yandexnavi", packageManager);

        if (!isInstalled) {
            yandexNavi.setVisibility(View.GONE);
            seperator3.setVisibility(View.GONE);
            return;
        }
        else {
            yandexNavi.setVisibility(View.VISIBLE);
        }
        yandexNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float latitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLatitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLatitude()
                        : Config.activeMobile.getPosLatitude();

                float longitude = getIsAddress(DirectionsDialog.this) ? Config.activeAddress.getLongitude()
                        : getIsPoint(DirectionsDialog.this) ? Config.activePoint.getLongitude()
                        : Config.activeMobile.getPosLongitude();

                // Only the target is passed, as float extras; this app is given no start point.
                Intent i = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                i.setPackage("ru.yandex.yandexnavi");
                i.putExtra("lat_to", latitude);
                i.putExtra("lon_to", longitude);
                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
                else {
                    try {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=" + "ru.yandex.yandexnavi"));
                        getContext().startActivity(i);
                    } catch (Exception ex) {
                        FSLog.setLog(ex.getMessage());
                    }
                }
            }
        });
    }

    public void handler() {
        // Returns before any listener is set when the main activity is missing or finishing, so
        // every button keeps its layout state and does nothing when tapped.
        if (MainActivity.Current == null || MainActivity.Current.isFinishing()) return;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        setCancelListener();
        setYandexNavi();
        setYandex();
        setGoogleMaps();
    }

    public void init(Boolean isPoint, Boolean isAddress) {
        this.isPoint = isPoint;
        this.isAddress = isAddress;
        // Puts this instance in a static Config field, replacing any earlier one.
        Config.directionsDialog = this;
        handler();
    }

    public void setViewRef(View v) {
        googleMaps = v.findViewById(R.id.GoogleMapsButton);
        yandex = v.findViewById(R.id.YandexButton);
        yandexNavi = v.findViewById(R.id.YandexNaviButton);
        cancel = v.findViewById(R.id.cancelMapDirections);
        seperator1 = v.findViewById(R.id.separatorA7);
        seperator2 = v.findViewById(R.id.separatorA9);
        seperator3 = v.findViewById(R.id.separatorA10);
    }

    @Override
    public void show() {
        try {
            super.show();
        }
        catch (Exception ex) {
            FSLog.setLog(ex.getMessage());
            dismiss();
        }
    }

    /**
     * Returns the boxed flag as stored, which is null before init().
     */
    public static Boolean getIsPoint(DirectionsDialog directionsDialog) {
        return directionsDialog.isPoint;
    }

    public static Boolean getIsAddress(DirectionsDialog directionsDialog) {
        return directionsDialog.isAddress;
    }
}
