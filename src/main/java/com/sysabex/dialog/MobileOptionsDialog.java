/*
 * Shows a bottom-anchored popup of actions for the vehicle held in Config.activeMobile. The first
 * constructor inflates the layout and binds the buttons, and init registers the popup in
 * Config.mobileOptionsDialog before calling handler, which shows it and wires every button. Each
 * button logs an analytics event and then does one thing: it opens the reports or trips screen
 * through MainActivity.Current.changeFragment, opens a DirectionsDialog kept in a static field,
 * sends a share intent, or asks the current map fragment to show its vale view. State passes to
 * other screens only through Config static fields such as selectedMobileReport,
 * selectedMobileTrip, mobileS and focusMobile.
 */
package com.sysabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.huawei.hms.locationSdk.x1;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.fragment.menu.ReportsFragment;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import java.util.HashMap;

public class MobileOptionsDialog extends Dialog {

    private Button directions;
    private Button trips;
    private Button share;
    private Button vale;
    private Button report;
    private Button cancelMapOptions;
    private AppBarLayout frameLayout;

    private View view;
    /**
     * Static holder, so other code can reach the most recently created DirectionsDialog through
     * the getter; every Directions tap replaces it.
     */
    private static DirectionsDialog directionsDialog;

    
    /**
     * setViewRef must run here, before any listener setup, because the set*Listener methods
     * dereference the button fields it fills.
     */
    public MobileOptionsDialog(Context context) {
        super(context, R.style.MyAlertDialogTheme);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_mobile_options,null);
        setViewRef(view);
        setContentView(view);
    }

    /**
     * This constructor leaves the view and button fields null, so init and handler need an
     * instance built with the first constructor.
     */
    public MobileOptionsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static DirectionsDialog getDirectionsDialog() {
        return directionsDialog;
    }

    public static void setDirectionsDialog(DirectionsDialog directionsDialog) {
        MobileOptionsDialog.directionsDialog = directionsDialog;
    }

    /**
     * Click callbacks arrive on the UI thread, so runOnUiThread runs the runnable at once: the
     * event is logged with an empty parameter map and the popup is dismissed before
     * Config.focusMobile is set.
     */
    private void setCancelListener() {
        this.cancelMapOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Analytics analytics = new Analytics(getContext());
                        HashMap parameters = new HashMap<>();

                        x1.p(analytics, Name.map_vehicle_popup_clicked_cancel, parameters);
                        dismiss();
                    }
                });
                Config.focusMobile = true;
            }
        });
       }

    /**
     * Builds a fresh DirectionsDialog on each tap and calls init(false, false) before show. This
     * popup stays open behind it.
     */
    private void setDirectionsListener() {
        this.directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.map_vehicle_popup_clicked_directions);
                analytics.logEvent();
                // Replacing the static reference leaves any earlier DirectionsDialog unreachable
                // through getDirectionsDialog.
                setDirectionsDialog(new DirectionsDialog(getContext()));
                getDirectionsDialog().init(false,false);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDirectionsDialog().show();
                    }
                });
            }
        });
    }

    private void setReportsListener() {
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.map_vehicle_popup_clicked_report);
                analytics.logEvent();
                // The active vehicle is copied into selectedMobileReport before the fragment
                // change, so it is already set when the reports fragment is created.
                Config.selectedMobileReport = Config.activeMobile;
                MainActivity.Current.changeFragment(ReportsFragment.newInstance(),"Reports","ReportsFragment",null);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    private void setShareListener() {
        this.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.map_vehicle_popup_clicked_share_location);
                analytics.logEvent();

                // Floats are concatenated as text, so latitude 40.5 and longitude -3.7 give
                // "...maps?q=40.5,-3.7". A null position would put the word null into the link.
                Float latitude = Config.activeMobile.getPosLatitude();
                Float longitude = Config.activeMobile.getPosLongitude();
                String uri = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject carries the vehicle's alias and driver text, and the chooser is
                // titled with the app name.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,Config.activeMobile.getAliasAndDriverInfo());
                shareIntent.putExtra(Intent.EXTRA_TEXT, uri);
                getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.app_name)));
            }
        });
    }

    private void setTripsListener() {
        this.trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.map_vehicle_popup_clicked_trips);
                analytics.logEvent();
                // Sets the selected trip vehicle and the mobileS flag before changing fragment, in
                // the same way the reports button does.
                Config.selectedMobileTrip = Config.activeMobile;
                Config.mobileS = true;
                MainActivity.Current.changeFragment(TripsFragment.newInstance(),"TripsMobile","TripsMobileFragment",null);
                MainActivity.Current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }

    private void setValeListener() {
        this.vale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics analytics = new Analytics(getContext());
                analytics.setEvent(Name.map_vehicle_popup_clicked_valet_mode);
                analytics.logEvent();
                // Dismisses first, then picks the map fragment matching the device services:
                // HMSMapFragment.instance when ServiceUtil.isHMS is true, otherwise
                // MapFragment.instance.
                dismiss();

                if(ServiceUtil.isHMS(getContext())){
                    HMSMapFragment.instance.showValeView();
                }
                else {
                    MapFragment.instance.showValeView();
                }
            }
        });
    }

    public void handler() {

            // show runs first, and the window is adjusted afterwards. Calling handler again
            // re-registers the listeners, and each setOnClickListener call replaces the earlier
            // one.
            this.show();

            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);

            this.setTripsListener();
            this.setReportsListener();
            this.setDirectionsListener();
            this.setValeListener();
            this.setCancelListener();
            this.setShareListener();
    }

    public void init() {
        Config.mobileOptionsDialog = this;
        this.handler();
    }

    /**
     * Config.focusMobile is set when a dismiss listener is registered, not each time the popup is
     * dismissed.
     */
    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        super.setOnDismissListener(listener);
        Config.focusMobile = true;
    }

    @Override
    public void setOnShowListener(@Nullable final OnShowListener listener) {
        // The show analytics event is logged once per registration of a show listener.
        super.setOnShowListener(listener);
        Analytics analytics = new Analytics(getContext());
        analytics.setEvent(Name.map_vehicle_popup_show);
        analytics.logEvent();
    }

    /**
     * A lookup whose id is missing from the given view leaves its field null. A view of another
     * type makes the cast throw.
     */
    public void setViewRef(View view){
        this.trips = (Button) view.findViewById(R.id.tripsButton);
        this.report = (Button) view.findViewById(R.id.reportsButton);
        this.directions = (Button) view.findViewById(R.id.directionsButton);
        this.share = (Button) view.findViewById(R.id.shareButton);
        this.vale = (Button) view.findViewById(R.id.valeButton);
        this.cancelMapOptions = (Button) view.findViewById(R.id.cancelMapOptions);
        this.frameLayout = (AppBarLayout) view.findViewById(R.id.frameOnMobile);
    }

    @Override
    public void show() {
        // Any exception from super.show, such as a window that can no longer be attached, is
        // logged by its message and the popup is dismissed instead of the exception propagating.
        try {
            super.show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
            dismiss();
        }
    }
}
