/*
 * Runs the whole app under Robolectric against one StubServer, from launch to logout. Each test
 * points the fleet service (`ServiceConfig.SERVICE_URI`) and the gateway (`UrlConfig.prodBaseUrl`)
 * at a fresh server on a free port, under `/api/` and `/gate/`. It then drives login, the update
 * checks, process recreation, loss of network and logout through the `StartApp` helpers.
 * Afterwards it checks the static `Config` and `ServiceConfig` values, the shared preferences and
 * what the server recorded. These values are static and outlive each test, so teardown first lets
 * running tasks settle, then stops the server, and then clears the statics for the next test.
 */
package com.sysabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sysabex.R;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sysabex.db.ServiceConfig;
import com.sysabex.dialog.ForceUpdateDialog;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.fragment.view.UpdateCheckAlertView;
import com.sysabex.onboard.util.OnboardingSharedPref;
import com.sysabex.service.InfomobilFirebaseMessagingService;
import com.sysabex.stub.StartApp;
import com.sysabex.stub.StubServer;
import com.sysabex.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import okhttp3.Request;
import okhttp3.Response;

/** The jobs of the start and of the main screen, each started from the manifest's launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Robolectric's application for this test. It supplies the string resources, the shared
     * preferences, the connectivity service and the broadcasts the tests use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port. Both URLs below are built from the port it
        // got, so the fleet calls and the gateway calls reach this one server, told apart only by
        // the `/api/` and `/gate/` paths.
        server = StubServer.start(0);
        ServiceConfig.SERVICE_URI = server.url("/api/");
        UrlConfig.prodBaseUrl = server.url("/gate/");
    }

    @After
    public void stop() throws Exception {
        StartApp.settle();   // tasks still running hand their results to this test's screens, not to the next test
        server.stop();
        // Cleared so that nothing after this test keeps a gateway address that points at the
        // server just stopped.
        UrlConfig.prodBaseUrl = null;
        Config.clearAllData();   // statics outlive the test class
        // `clickClose` is another static, put back to false here by hand so that each test starts
        // with it unset.
        Config.clickClose = false;
    }

    @Test
    public void launcherLogsInThroughTheGatewayToTheMainScreenWithTheSeedVehicles() throws Exception {
        // `StartApp.logIn` goes from the launcher through the gateway login with this number and
        // password and returns the main screen once it is up. The assertions below then read what
        // the login left behind.
        MainActivity main = StartApp.logIn("5321112233", "secret1");
        assertEquals("Deniz Yılmaz", Config.user.getFirstLastName());
        // The main screen has five bottom tabs, and the map tab is the one selected on arrival.
        assertEquals(5, main.bottomNavigationView.getMenu().size());
        assertTrue(main.bottomNavigationView.getMenu().findItem(R.id.action_map).isChecked());
        // Four vehicles come from the server's seed data, and the map has drawn markers for them.
        assertEquals(4, Config.mobileList.size());
        assertFalse(StartApp.markers().isEmpty());
        // The session token must be kept in the `"Login"` preferences under `"ttoken"`, not only
        // held in memory.
        assertNotNull(app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("ttoken", null));
        assertNotNull(Config.deviceID);   // the push token, handed on at registration
        // the first-time pages are shown once
        assertTrue(OnboardingSharedPref.getShowOnboarding(PreferenceManager.getDefaultSharedPreferences(app)));
    }

    @Test
    public void aNewerRemoteVersionShowsTheUpdateSheet() throws Exception {
        // Remote config now reports a version above the app's. That should bring up the update
        // sheet, not the blocking dialog of the next test.
        FirebaseRemoteConfig.getInstance().setValues(Collections.singletonMap("force_update_current_version", "3.7.07"));
        try {
            StartApp.launch();
            // The check ends after launch has returned, so the test polls until the latest dialog
            // is the update sheet.
            StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateCheckAlertView);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            assertEquals(app.getString(R.string.new_version_message), ((TextView) sheet.findViewById(R.id.txt_message)).getText().toString());
        } finally {
            // Put back in `finally`, even when an assertion fails, because
            // `FirebaseRemoteConfig.getInstance()` is shared with every later test.
            FirebaseRemoteConfig.getInstance().setValues(Collections.singletonMap("force_update_current_version", "3.7.06"));
        }
    }

    @Test
    public void anAppOlderThanTheServiceServesGetsTheBlockingUpdateDialog() throws Exception {
        // The server now requires a version above the app's, so its version check answers that an
        // update is needed.
        server.minVersion("3.8.00");
        StartApp.launch();
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so the back key cannot dismiss the dialog and leave the old version in
        // use.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("A new version of the app is required. Please update it.", ((TextView) dialog.findViewById(R.id.txt_errorDesc)).getText().toString());
    }

    @Test
    public void resumeAfterTheProcessIsRecreatedRegistersAgainWithTheNewPushTokenAndReloadsTheUser() throws Exception {
        MainActivity main = StartApp.logIn("5321112233", "secret1");
        // After login, a new push token arrives through the messaging service, the way the
        // platform would deliver it.
        Robolectric.buildService(InfomobilFirebaseMessagingService.class).create().get().onNewToken("fcm-token-3");
        Bundle saved = new Bundle();
        // Saves the screen's instance state, as the system does before it kills the process. This
        // bundle is all the recreated screen receives.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // the process is gone: only what the app stored stays
        Config.clearAllData();
        // The in-memory push token and session token go with the process. The recreated screen
        // therefore has to get the user and the new push token again from what was stored.
        Config.deviceID = null;
        ServiceConfig.Token = null;
        // `setup(saved)` runs create, start and resume with the saved bundle, which is the path of
        // a screen restored after its process died.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        StartApp.waitFor(() -> Config.user != null);
        assertEquals("Deniz Yılmaz", Config.user.getFirstLastName());
        // The server must now know the token delivered after login, so the registration after
        // recreation used the new token, not the earlier one.
        assertTrue(server.pushDevices().contains("fcm-token-3"));
    }

    @Test
    public void losingTheNetworkStopsServiceCallsAndSaysSoUntilItIsBack() throws Exception {
        StartApp.logIn("5321112233", "secret1");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The shadow reports a disconnected Wi-Fi network. The connectivity broadcast is then sent
        // by hand so that the app's receiver sees the change.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast and runs everything it posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ServiceConfig.call_service);
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next assertion prove that a new toast was shown, not the
        // one just checked.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // still offline: said again
        assertEquals(app.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After the broadcast for a connected network, service calls are allowed again.
        assertTrue(ServiceConfig.call_service);
    }

    @Test
    public void logoutFromTheMenuEndsBothSessionsAndReturnsToTheSplashScreen() throws Exception {
        MainActivity main = StartApp.logIn("5321112233", "secret1");
        // Both tokens are kept before logout, since logout clears them and the checks at the end
        // need the old values.
        String session = ServiceConfig.Token, device = Config.deviceID;
        assertTrue(server.pushDevices().contains(device));   // this device gets push messages until it logs out
        // Switches to the menu tab. Its logout button exists only once that tab's view is built,
        // hence the wait.
        main.bottomNavigationView.setSelectedItemId(R.id.action_menu);
        StartApp.waitFor(() -> main.findViewById(R.id.logoutButton) != null);
        main.findViewById(R.id.logoutButton).performClick();
        // The exit button in the confirmation dialog is what actually logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitExit).performClick();
        Intent started;
        // `StartApp.next` returns the screen's started intents one at a time, so the loop skips
        // entries without a component until it reaches the one that names a screen.
        do {
            started = StartApp.next(main).intent;
        } while (started.getComponent() == null);   // the map tab's permission request may come first
        Activity splash = StartApp.open(started);
        assertTrue(splash instanceof FastLoginActivity);
        assertTrue(main.isFinishing());
        assertNull(Config.user);
        // The stored session token is removed as well as the in-memory user.
        assertNull(app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("ttoken", null));
        assertFalse(server.pushDevices().contains(device));
        // A raw request with the old token shows that the session ended on the server, not only in
        // the app. Try-with-resources closes the response.
        try (Response r = ServiceConfig.getClients().newCall(new Request.Builder().url(ServiceConfig.SERVICE_URI + "auth/validate").header("token", session).build()).execute()) {
            assertEquals(401, r.code());   // the fleet service ended the session
        }
    }
}
