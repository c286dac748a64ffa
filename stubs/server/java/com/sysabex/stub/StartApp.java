// The host's part of the README's start command: the stand-in server on its fixed port and the app under Robolectric,
// from the manifest's launcher through the login to the main screen, saying what it shows.
package com.sysabex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.sysabex.R;
import com.sysabex.activity.MainActivity;
import com.sysabex.fragment.map.MapFragment;
import com.sysabex.model.Mobile;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8765);
        try {
            MainActivity main = logIn("5321112233", "secret1");
            System.out.println("[start] " + shows(main));
        } finally {
            server.stop();
        }
    }

    /** The device the app starts on: a Google phone with Play services, a WebView, the keystore, the phone-state permission given. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        GatewayHost.prepare();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        ShadowWebView.setCurrentWebViewPackage(webView);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** From here on the device is a Huawei phone with HMS Core and no Play services, so the screens open their HMS variants. */
    public static void huawei() {
        ShadowSystemProperties.override("ro.product.manufacturer", "HUAWEI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = HuaweiApiAvailability.SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
    }

    /** Starts the manifest's launcher on that device and returns it. */
    public static Activity launch() throws Exception {
        device();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch);
    }

    /** The launcher, the fast login with the gateway's screens, the first-time pages, then the main screen with the user loaded. */
    public static MainActivity logIn(String gsm, String password) throws Exception {
        Activity splash = launch();
        splash.findViewById(R.id.btn_fast_login).performClick();
        IntentForResult toGate = next(splash);
        Activity gate = open(toGate.intent);
        IntentForResult toLoginPage = next(gate);
        if (toLoginPage != null) {   // a device the gateway does not remember yet
            Activity loginPage = open(toLoginPage.intent);
            ((EditText) loginPage.findViewById(com.sysabex.dssgate.R.id.editTextGsm)).setText(gsm);
            loginPage.findViewById(com.sysabex.dssgate.R.id.dg_login_continue).performClick();
            IntentForResult toPassword = next(loginPage);
            Activity passwordPage = open(toPassword.intent);
            ((EditText) passwordPage.findViewById(com.sysabex.dssgate.R.id.editTextLoginPassword)).setText(password);
            passwordPage.findViewById(com.sysabex.dssgate.R.id.buttonPasswordContinue).performClick();
            next(passwordPage);
            back(passwordPage, loginPage, toPassword);
            back(loginPage, gate, toLoginPage);
        }
        back(gate, splash, toGate);
        Activity after = open(next(splash).intent);
        if (!(after instanceof MainActivity)) {   // the first-time pages: "next" until the last one opens the main screen
            IntentForResult started = null;
            for (int page = 0; page < 20 && started == null; page++) {
                after.findViewById(R.id.btn_next).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(after).getNextStartedActivityForResult();
            }
            after = open(started.intent);
        }
        MainActivity main = (MainActivity) after;
        waitFor(() -> Config.user != null && main.bottomNavigationView.getSelectedItemId() == R.id.action_map
                && MapFragment.instance != null && !markers().isEmpty());
        return main;
    }

    /** What the main screen shows. */
    public static String shows(MainActivity main) {
        Menu tabs = main.bottomNavigationView.getMenu();
        StringBuilder s = new StringBuilder("main screen of ").append(Config.user.getFirstLastName()).append("; tabs:");
        for (int i = 0; i < tabs.size(); i++)
            s.append(' ').append(tabs.getItem(i).getTitle()).append(tabs.getItem(i).isChecked() ? " (open)" : "");
        s.append("; vehicles:");
        for (int i = 0; i < Config.mobileList.size(); i++) s.append(i == 0 ? " " : ", ").append(Config.mobileList.get(i).getAlias());
        s.append("; the map shows them as ").append(markers().size()).append(" marker(s):");
        for (Marker marker : markers())
            s.append(' ').append(marker.getTitle() == null ? "a cluster" : marker.getTitle()).append(" at ").append(marker.getPosition());
        return s.toString();
    }

    /** The markers the map tab shows. */
    public static List<Marker> markers() {
        GoogleMap map = MapFragment.getGoogleMap(MapFragment.instance);
        List<Marker> shown = new ArrayList<>();
        if (map != null) for (Marker marker : map.markers) if (marker.isVisible()) shown.add(marker);
        return shown;
    }

    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the screen to start another or to finish; returns what it started. */
    public static IntentForResult next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null || activity.isFinishing()) return started;
            Thread.sleep(5);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " did nothing");
    }

    /** Hands a finished screen's result to the one that started it. */
    public static void back(Activity child, Activity parent, IntentForResult started) {
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Lets the app's running tasks finish and hand their results to the screens on the main thread, as a user waits for a screen to load. */
    public static void settle() throws Exception {
        Field pool = TaskRunner.class.getDeclaredField("executor");
        pool.setAccessible(true);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool.get(null);
        for (int i = 0; i < 2000 && (tasks.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("the app did not get there");
    }
}
