/*
 * The activity hosts a bottom tab bar over two fragment containers: R.id.viewlayout for the main
 * screens and R.id.otherlayout for overlay screens, both filled through changeFragment and
 * changeOtherFragment. onCreate opens the map fragment, which is the HMS or Google variant as
 * chosen by ServiceUtil.isHMS. It then fetches the user and registers the connectivity and
 * GPS-provider receivers. onResume and onPause start and stop the location receiver and
 * LocationServiceManager, but only while location permission is granted. Language change and
 * logout both start a DGLoginCoordinator login, whose result onActivityResult turns into register,
 * fetch-user, set-locale and map-icon tasks, restarting the login whenever a step fails.
 */
package com.sysabex.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.locationSdk.x1;
import com.huawei.hms.push.HmsMessaging;
import com.sysabex.R;
import com.sysabex.anaytics.event.Analytics;
import com.sysabex.anaytics.event.Name;
import com.sysabex.anaytics.event.Parameter;
import com.sysabex.db.RegisterSysabex;
import com.sysabex.db.ServiceConfig;
import com.sysabex.dialog.ExitDialog;
import com.sysabex.dssgate.DGLoginCoordinator;
import com.sysabex.dssgate.model.exception.DGException;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.fragment.BaseFragment;
import com.sysabex.fragment.BaseOtherFragment;
import com.sysabex.fragment.map.HMSMapFragment;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.fragment.menu.ChangeLanguageFragment;
import com.sysabex.fragment.menu.ChooseLocationFragment;
import com.sysabex.fragment.menu.ChooseLocationHMSFragment;
import com.sysabex.fragment.menu.MenuFragment;
import com.sysabex.fragment.mobiles.MobileFragment;
import com.sysabex.fragment.performance.PerformanceFragment;
import com.sysabex.fragment.trips.TripsFragment;
import com.sysabex.service.LocationBroadcastReceiver;
import com.sysabex.service.LocationServiceManager;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.FetchUserTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.task.RegisterTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;
import com.sysabex.util.ConnectionChangeReceiver;
import com.sysabex.util.FSLog;
import com.sysabex.util.ServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Of the LocationListener callbacks, only onLocationChanged does work: it keeps the latest fix in
 * location. The provider and status callbacks are empty.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Both static references are set in onCreate to the newest instance. A later activity instance
     * replaces them, and the tab listener hands Current to Analytics on each click.
     */
    public static WeakReference<MainActivity> CurrentWeakReference;
    static public MainActivity Current;
    public BottomNavigationView bottomNavigationView;
    public FrameLayout viewLayout;
    /**
     * This class only reads activeFragment and activeOtherFragment, in the back callback and in
     * connectionErrorMessage. The back callback gives activeOtherFragment precedence.
     */
    public BaseFragment activeFragment;
    public BaseOtherFragment activeOtherFragment;
    public Location location;

    /**
     * The value 124 is sent with every request from askPermissions and matched in
     * onRequestPermissionsResult. Any other request code goes to super.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * This initializer runs during construction, before onCreate. onCreate copies the result into
     * Config.FragmentManager, and both change methods fetch it again if it is null.
     */
    public FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * transaction and newFragment hold only the most recent transaction and fragment built by
     * either change method. Each call overwrites them.
     */
    private FragmentTransaction transaction;
    private Fragment newFragment;
    /**
     * changeLanguage sets this to true, and resetLanguageChange clears it after the user is
     * fetched following a successful login.
     */
    private Boolean changeLang;

    private int keyboard = 0;
    /**
     * The receiver is registered in onCreate for PROVIDERS_CHANGED_ACTION and unregistered in
     * onDestroy. On an HMS device whose HMS map instance is null, it falls through to
     * MapFragment.instance if that is non-null.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                if (ServiceUtil.isHMS(MainActivity.this) && HMSMapFragment.instance != null) {
                    HMSMapFragment.instance.changeGPSEnabled();
                } else if (MapFragment.instance != null) {
                    MapFragment.instance.changeGPSEnabled();
                }
            }
        }
    };
    private LocationBroadcastReceiver locationBroadcastReceiver;
    /**
     * These flags pair each registerReceiver with exactly one unregisterReceiver. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean isLocationBroadcastReceiverRegistered = false;
    private boolean isConnectionChangeReceiverRegistered = false;
    private LocationServiceManager locationServiceManager;

    /**
     * changeLang starts false, so no language change is pending at creation.
     */
    public MainActivity() {
        changeLang = false;
    }

    /**
     * The listener is installed from onCreate, and again from checkedItem when the menu is empty.
     * Each known tab logs a click, resets the Config selection state for that tab, and opens its
     * fragment. Returning true marks the item selected; an unknown item id returns false and
     * leaves the selection unchanged.
     */
    private void BottomNavigationViewListener() {
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // The screen fields come from this activity's class name, not from the
                        // fragment being opened.
                        HashMap params = new HashMap<>();
                        Analytics sa = new Analytics(Current);
                        params.put(Parameter.screen_name, MainActivity.this.getClass().getName().replace("Activity","").replace("Fragment",""));
                        params.put(Parameter.screen_class, MainActivity.this.getClass().getName());
                        params.put(Parameter.screen_id, MainActivity.this.getClass().getName());
                        x1.q(Parameter.user_id, params);
                        // Config.getUser() must return a user by the time any tab is tapped,
                        // because getPrivilege is called on it before the switch.
                        params.put(Parameter.user_type, Config.getUser().getPrivilege());

                        switch (item.getItemId()) {
                            case R.id.action_mobiles:
                                params.put(Parameter.button_name, "action_mobiles");
                                x1.p(sa, Name.button_click, params);
                                changeFragment(MobileFragment.newInstance(), "Mobiles", "MobilesFragment", null);
                                return true;
                            case R.id.action_trips:
                                // The trip group and mobile held in Config are cleared before
                                // TripsFragment is created.
                                Config.selectedGroupTrip = null;
                                Config.selectedMobileTrip = null;
                                params.put(Parameter.button_name, "action_trips");
                                x1.p(sa, Name.button_click, params);
                                changeFragment(TripsFragment.newInstance(), "Trips", "TripsFragment", null);
                                return true;
                            case R.id.action_map:
                                // Opening the map from the tab turns off every focus flag and sets
                                // fromMobiles to true.
                                Config.focusMobile = false;
                                Config.focusAddress = false;
                                Config.focusPoint = false;
                                Config.fromMobiles = true;
                                Config.focusClickMap = false;
                                params.put(Parameter.button_name, "action_map");
                                x1.p(sa, Name.button_click, params);
                                // The tag "Map" is the same one onCreate uses for the first map.
                                // Tapping Map while the map is already shown is therefore a no-op
                                // in changeFragment, apart from the analytics event and the flag
                                // resets.
                                changeFragment(ServiceUtil.isHMS(getApplicationContext()) ? HMSMapFragment.newInstance() : MapFragment.newInstance(), "Map", "MapFragment", null);
                                return true;
                            case R.id.action_performance:
                                Config.selectedGroupPerformance = null;
                                Config.selectedMobilePerformance = null;
                                params.put(Parameter.button_name, "action_performance");
                                x1.p(sa, Name.button_click, params);
                                changeFragment(PerformanceFragment.newInstance(), "Performance", "PerformanceFragment", null);
                                return true;
                            case R.id.action_menu:
                                Config.selectedMobileReport = null;
                                params.put(Parameter.button_name, "action_menu");
                                x1.p(sa, Name.button_click, params);
                                changeFragment(MenuFragment.newInstance(), "Menu", "MenuFragment", null);
                                return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * This dialog is the exit path reached through exitApp from the back callback.
     */
    private void exit() {
        ExitDialog dialog = new ExitDialog(this, R.style.AlertOnBaseBottomSheetDialog);
        dialog.init();
        dialog.show();
    }

    /**
     * These static wrappers let anonymous callbacks reach private members through an explicit
     * activity argument.
     */
    public static void resetLanguageChange(MainActivity activity) {
        activity.changeLang = false;
    }

    public static void exitApp(MainActivity activity) {
        activity.exit();
    }

    public static void logoutAndRestart(MainActivity activity) {
        activity.logoutAndRestartActivity();
    }

    /**
     * The progress dialog is called with nulls before logging out. The app ID goes through
     * Integer.valueOf, so a non-numeric ID throws NumberFormatException; that exception and any
     * logout failure are swallowed. changeLanguage then always starts a new login.
     */
    private void logoutAndRestartActivity() {
        Config.progressDialogMessage(null, null);
        try {
            DGLoginCoordinator.logout(this, Integer.valueOf(ServiceConfig.SYSABEX_APP_ID));
        } catch (Exception e) {
        }
        changeLanguage();
    }

    /**
     * The method returns early unless both location permissions are granted. The flag makes
     * repeated calls harmless: if onResume and a permission result both arrive, the second call
     * does nothing until onPause clears the flag.
     */
    private void startLocationServiceManager() {

        if (!check_location_permission())
            return;

        if (!isLocationBroadcastReceiverRegistered) {
            if (locationBroadcastReceiver == null)
                locationBroadcastReceiver = new LocationBroadcastReceiver();

            IntentFilter filter = new IntentFilter("LOCATION_UPDATE");

            // From API 26 the "LOCATION_UPDATE" receiver is registered as not exported through
            // ContextCompat; older versions use the plain registerReceiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.registerReceiver(this, locationBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            else
                registerReceiver(locationBroadcastReceiver, filter);

            isLocationBroadcastReceiverRegistered = true;

            if (locationServiceManager == null)
                locationServiceManager = new LocationServiceManager(this);
            locationServiceManager.startLocationUpdates();
        }
    }

    /**
     * Returns false only when the permission is missing and no rationale is to be shown for it. A missing
     * permission is added to the list in both cases.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        // Worked cases: a granted permission returns true and the list is unchanged. A missing
        // permission with a rationale to show is added and returns true. A missing permission with
        // no rationale is added and returns false; this happens before the first request or after
        // a permanent denial.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    /**
     * The method collects the missing coarse and fine location permissions, plus
     * POST_NOTIFICATIONS from API 33, and requests them all in one call with code 124. Example:
     * coarse is granted and fine is missing, so permissions is [ACCESS_FINE_LOCATION] and one
     * request is made. If nothing is missing, no request is made.
     */
    public void askPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissions = new ArrayList<>();
        if (!addPermission(permissions, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsNeeded.add("Coarse Location");
        }
        if (!addPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsNeeded.add("Fine Location");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!addPermission(permissions, Manifest.permission.POST_NOTIFICATIONS)) {
                permissionsNeeded.add("Post notifications");
            }
        }
        // The result arrives in onRequestPermissionsResult, which starts location updates once
        // both location permissions are granted.
        if (permissions.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }

            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * The new fragment replaces the container contents and is pushed on the back stack under name.
     * A bundle becomes its arguments only when non-null.
     */
    public void changeFragment(BaseFragment nFrag, String tag, String name, Bundle bundle) {

        // If the fragment now shown in R.id.viewlayout has the same tag, nothing happens, so tapping
        // the current tab again does not stack a duplicate. changeOtherFragment checks
        // R.id.otherlayout the same way.
        Fragment shownFragment = fragmentManager != null ? fragmentManager.findFragmentById(R.id.viewlayout) : null;
        if (!(shownFragment != null && shownFragment.getTag() != null && shownFragment.getTag().equals(tag))) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            newFragment = nFrag;
            if (bundle != null) {
                nFrag.setArguments(bundle);
            }
            // commitAllowingStateLoss does not throw when called after onSaveInstanceState, but
            // such a change can be lost if the activity is restored.
            transaction.replace(R.id.viewlayout, newFragment, tag).addToBackStack(name).commitAllowingStateLoss();
        }

    }

    /**
     * The first attempt passes the theme from Config. If building or starting throws DGException,
     * the message is logged and a second attempt without the theme is made; a second failure is
     * only logged. A successful start reports back through onActivityResult with DG_REQUEST_CODE.
     */
    public void changeLanguage() {
        changeLang = true;
        try {
            new DGLoginCoordinator.Builder()
                    .theme(Config.getDigitalGateTheme())
                    .appId(ServiceConfig.SYSABEX_APP_ID)
                    .language(Config.language)
                    .build()
                    .startForLogin(this,
                            true,
                            false,
                            false,
                            false);
        } catch (DGException e) {
            FSLog.setLog(e.getMessage());
            try {
                new DGLoginCoordinator.Builder()
                        .appId(ServiceConfig.SYSABEX_APP_ID)
                        .language(Config.language)
                        .build()
                        .startForLogin(this,
                                true,
                                false,
                                false,
                                false);
            } catch (DGException e1) {
                FSLog.setLog(e1.getMessage());
            }
        }
    }

    public void changeOtherFragment(BaseOtherFragment nFrag, String tag, String name, Bundle bundle) {

        // If the fragment now shown in R.id.otherlayout has the same tag, nothing happens. The
        // fragment goes into R.id.otherlayout with a fade transition.
        Fragment shownOther = fragmentManager != null ? fragmentManager.findFragmentById(R.id.otherlayout) : null;
        if (!(shownOther != null && shownOther.getTag() != null && shownOther.getTag().equals(tag))) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            newFragment = nFrag;
            if (bundle != null) {
                nFrag.setArguments(bundle);
            }
            transaction.replace(R.id.otherlayout, newFragment, tag).addToBackStack(name).commitAllowingStateLoss();
        }

    }

    /**
     * The method returns true only when both coarse and fine location are granted. Either one
     * missing gives false.
     */
    public boolean check_location_permission() {
        int coarse_location_permission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine_location_permission = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        return coarse_location_permission == PackageManager.PERMISSION_GRANTED && fine_location_permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The method does nothing if the bar is missing. It reinstalls the listener when the menu has
     * no items.
     */
    public void checkedItem(String activeFragment) {

        if (bottomNavigationView == null) {
            return;
        }

        if (bottomNavigationView != null && bottomNavigationView.getMenu() != null && bottomNavigationView.getMenu().size() == 0) {
            BottomNavigationViewListener();
        }
        // When Config.isNotNull rejects the argument, nothing is checked. Otherwise the name maps
        // to a menu position, for example "performance" to index 3. Any unknown name checks index
        // 0.
        if (Config.isNotNull(activeFragment)) {
            switch (activeFragment) {
                case "mobiles":
                    // These indices are positions in the inflated menu, so they must follow the
                    // item order of R.menu.bottom_menu.
                    bottomNavigationView.getMenu().getItem(0).setChecked(true);
                    break;
                case "trips":
                    bottomNavigationView.getMenu().getItem(1).setChecked(true);
                    break;
                case "map":
                    bottomNavigationView.getMenu().getItem(2).setChecked(true);
                    break;
                case "performance":
                    bottomNavigationView.getMenu().getItem(3).setChecked(true);
                    break;
                case "menu":
                    bottomNavigationView.getMenu().getItem(4).setChecked(true);
                    break;
                default:
                    bottomNavigationView.getMenu().getItem(0).setChecked(true);
                    break;
            }
        }

    }

    public void connectionErrorMessage() {
        try {
            // The toast uses the active fragment's context. Any exception, including a null
            // activeFragment, is caught and its message logged.
            Toast.makeText(activeFragment.getContext(), getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            FSLog.setLog(e.getMessage());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the current map fragment reports inProgress, every touch is consumed by returning
        // true without dispatching. The map instance for the current platform must be non-null
        // whenever a touch arrives.
        if ((ServiceUtil.isHMS(this) && !HMSMapFragment.instance.inProgress) || (!ServiceUtil.isHMS(this) && !MapFragment.instance.inProgress)) {
            return super.dispatchTouchEvent(event);

        } else return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DG_REQUEST_CODE is the request code used by DGLoginCoordinator.startForLogin in
        // changeLanguage. Other request codes pass through without any logout.
        if (requestCode == DGLoginCoordinator.DG_REQUEST_CODE) {
            // Any result other than RESULT_OK, including a cancelled login, goes to
            // logoutAndRestartActivity, which starts the login again.
            if (resultCode == RESULT_OK) {
                DGResult result = DGLoginCoordinator.getDGResult(data);
                if (result != null) {
                    if (Config.isNotNull(result.getLoginToken())) {
                        String loginToken = result.getLoginToken();
                        Config.progressDialogMessage(this, "...");
                        // Trace of the chain: register with the token, then fetch the user, clear
                        // changeLang, apply Config.language, then load the map icons. The progress
                        // dialog opened just above is called with nulls only at the end of this
                        // chain. A null output, or a RegisterSysabex whose validation is false,
                        // logs out and restarts the login.
                        new TaskRunner().executeAsync(new RegisterTask(this, loginToken, new AsyncResponse() {
                            @Override
                            public void processFinish(Object output) {
                                if(output==null){
                                    MainActivity.logoutAndRestart(MainActivity.this);
                                }else if (!((RegisterSysabex) output).getValidation()) {
                                    MainActivity.logoutAndRestart(MainActivity.this);
                                } else {
                                    new TaskRunner().executeAsync(new FetchUserTask(MainActivity.this, new AsyncResponse() {
                                        @Override
                                        public void processFinish(Object output) {
                                            MainActivity.resetLanguageChange(MainActivity.this);
                                            // setLocale ends by calling onConfigurationChanged
                                            // directly, which rebuilds the menu and the fragment
                                            // views in the new language.
                                            setLocale(Config.language);

                                            new TaskRunner().executeAsync(new MapIconsTask(MainActivity.this, new AsyncResponse() {
                                                @Override
                                                public void processFinish(Object output) {
                                                    Config.progressDialogMessage(null, null);
                                                }
                                            }));
                                        }
                                    }));
                                }
                            }
                        }));
                    } else {
                        logoutAndRestartActivity();
                    }
                } else {
                    logoutAndRestartActivity();
                }
            } else {
                logoutAndRestartActivity();
            }
        }
    }

    /**
     * The system calls this method, and setLocale calls it directly.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.keyboard == 2) {
            FSLog.setLog("KeyboardStatus - External keyboard connected");
        } else if (newConfig.keyboard == 1) {
            FSLog.setLog("KeyboardStatus - External keyboard disconnected");
        }

        // The menu is cleared and inflated again so that item titles are read from the resources
        // of the current configuration.
        bottomNavigationView.getMenu().clear();
        bottomNavigationView.inflateMenu(R.menu.bottom_menu);

        // Detach and re-attach every fragment so its views are rebuilt
        for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
            // The loop reads getFragments afresh on each pass. commitNow runs each detach and
            // attach synchronously, before the next fragment is taken.
            Fragment fragment = getSupportFragmentManager().getFragments().get(i);
            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fragment);
                ft.attach(fragment);
                ft.setReorderingAllowed(false);
                ft.commitNow();
            }
        }

        // ChangeLanguageFragment is rebuilt separately through its static Current, when that is
        // set.
        if (ChangeLanguageFragment.Current != null) {
            ChangeLanguageFragment.Current.recreateView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // permitAll removes every StrictMode thread check on the main thread before anything else
        // runs.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());

        super.onCreate(savedInstanceState);

        // Push auto-init is switched on for HMS on HMS devices, and for Firebase on all others.
        if(ServiceUtil.isHMS(this)){
            HmsMessaging.getInstance(this).setAutoInitEnabled(true);
        }

        else {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }

        locationServiceManager = new LocationServiceManager(this);
        locationBroadcastReceiver = new LocationBroadcastReceiver();

        Config.FragmentManager = fragmentManager;
        // setContentView must run before the findViewById calls and before the first
        // changeFragment, which needs R.id.viewlayout.
        setContentView(R.layout.activity_main);
        viewLayout = (FrameLayout) findViewById(R.id.viewlayout);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);

        Current = this;
        CurrentWeakReference = new WeakReference<>(this);
        BottomNavigationViewListener();
        // The map is shown at once. When FetchUserTask finishes, selecting action_map fires the
        // listener. By then the user is loaded, so the listener's getPrivilege call can run. Its
        // changeFragment with tag "Map" does nothing while the map is still shown.
        changeFragment(ServiceUtil.isHMS(this) ? HMSMapFragment.newInstance() : MapFragment.newInstance(), "Map", "MapFragment", null);

        new TaskRunner().executeAsync(new FetchUserTask(this, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                bottomNavigationView.setSelectedItemId(R.id.action_map);
            }
        }));

        if (Config.connectionChangeReceiver == null)
            Config.connectionChangeReceiver = new ConnectionChangeReceiver();

        // Registered once here; onResume registers it again only if it is not registered, and
        // onDestroy unregisters it.
        registerReceiver(Config.connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        isConnectionChangeReceiverRegistered = true;
        // The GPS receiver has no flag: it is registered once here and unregistered
        // unconditionally in onDestroy.
        registerReceiver(mGpsSwitchStateReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        OnBackPressedDispatcher onBackPressedDispatcher = getOnBackPressedDispatcher();
        // The callback is enabled, so every system back press reaches it instead of the default
        // finish.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                try {
                    // A back stack entry goes to the active "other" fragment first, then to the
                    // active main fragment, and only then pops the back stack. With an
                    // empty back stack, or on any exception, the exit dialog is shown.
                    int count = getSupportFragmentManager().getBackStackEntryCount();

                    if (count > 0) {
                        if (activeOtherFragment != null)
                            activeOtherFragment.onBackPressed();
                        else if (activeFragment != null)
                            activeFragment.onBackPressed();
                        else {
                            getSupportFragmentManager().popBackStack();
                        }
                    } else {

                        exitApp(MainActivity.this);
                    }
                } catch (Exception e) {
                    exitApp(MainActivity.this);
                }
            }
        };
        onBackPressedDispatcher.addCallback(onBackPressedCallback);
    }

    @Override
    public void onDestroy() {
        // The location receiver is not handled here, because onPause, which runs before onDestroy,
        // already unregisters it.
        super.onDestroy();

        if (isConnectionChangeReceiverRegistered && Config.connectionChangeReceiver != null) {
            unregisterReceiver(Config.connectionChangeReceiver);
            isConnectionChangeReceiverRegistered = false;
        }

        // This pairs with the single registration in onCreate.
        unregisterReceiver(mGpsSwitchStateReceiver);
    }

    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
    }

    @Override
    public void onPause() {
        // Location updates flow only while the activity is resumed. Clearing the flag lets
        // onResume register again.
        super.onPause();
        // Unregister the location receiver and stop location updates
        if (isLocationBroadcastReceiverRegistered) {

            if (locationBroadcastReceiver != null)
                unregisterReceiver(locationBroadcastReceiver);

            if (locationServiceManager != null)
                locationServiceManager.stopLocationUpdates();

            isLocationBroadcastReceiverRegistered = false;
        }
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Both location permissions start as granted, and then the actual results
                // overwrite them. Example: only FINE was requested and granted, so COARSE keeps
                // its default and the location branch runs. If FINE was denied, nothing happens.
                // With empty result arrays, both defaults stand; startLocationServiceManager still
                // checks the real permission state itself.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        perms.get(Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {

                    // The fragments are notified for the current platform only, each when its
                    // static instance exists. Then location updates start.
                    Boolean hms = ServiceUtil.isHMS(this);

                    // Location services are granted
                    if (hms && HMSMapFragment.instance != null)
                        HMSMapFragment.instance.requestLocationPermission(true);
                    else if (!hms && MapFragment.instance != null)
                        MapFragment.instance.requestLocationPermission(true);

                    if (hms && ChooseLocationHMSFragment.instance != null)
                        ChooseLocationHMSFragment.instance.requestLocationPermission();
                    else if (!hms && ChooseLocationFragment.instance != null)
                        ChooseLocationFragment.instance.requestLocationPermission();

                    startLocationServiceManager();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        // Because onCreate already set the registration flag, the connectivity receiver is
        // registered here only after the flag has been cleared.
        super.onResume();

        if (Config.connectionChangeReceiver == null)
            Config.connectionChangeReceiver = new ConnectionChangeReceiver();

        if (!isConnectionChangeReceiverRegistered) {
            registerReceiver(Config.connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            isConnectionChangeReceiverRegistered = true;
        }

        // This starts the location updates that onPause stopped. It does nothing until permission
        // is granted.
        startLocationServiceManager();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    public void setLocale(String lang) {
        // Example: setLocale("ar") makes Locale("ar") the JVM default, then applies it to the base
        // context's resources using a fresh Configuration.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The activity's own resources get the same locale, applied to their current
        // configuration, so that the other settings are kept. flushLayoutCache then drops cached
        // layouts so they are inflated again with the new locale.
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);
        resources.flushLayoutCache();

        onConfigurationChanged(configuration);
    }
}
