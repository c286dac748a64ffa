package com.sysabex.dssgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.stub.AndroidKeyStoreStandIn;
import com.sysabex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Each gateway flow started as the app starts it (DGLoginCoordinator, then DGDispatcherActivity, then the
 * screen that the flow type names, each built from its intent), against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayFlowTest {
    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM, as the app expects.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("java.vm.name", vm);
    }

    StubServer server;
    Activity host;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = StubServer.start(0);
        UrlConfig.prodBaseUrl = server.url("/gate/");
        host = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void stop() {
        server.stop();
        UrlConfig.prodBaseUrl = null;
    }

    /** Starts the login as FastLoginActivity does and returns the dispatcher. */
    Activity dispatcher(int appId) throws Exception {
        new DGLoginCoordinator.Builder().appId(appId).language("en").build().startForLogin(host, true, false, false, false);
        return open(shadowOf(host).getNextStartedActivityForResult());
    }

    /** Builds the screen a started intent names. */
    static Activity open(IntentForResult started) throws Exception {
        assertNotNull("nothing was started", started);
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Waits for the screen to start another or to finish; returns what it started. */
    static IntentForResult next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null || activity.isFinishing()) {
                return started;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the screen did nothing");
    }

    /** The DGResult the screen finished with. */
    static DGResult result(Activity activity) {
        assertTrue(activity.isFinishing());
        return DGLoginCoordinator.getDGResult(shadowOf(activity).getResultIntent());
    }

    /** Hands a finished screen's result to the one that started it, which passes it on. */
    static void back(Activity child, Activity parent, IntentForResult started) {
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void firstLoginGoesThroughLoginPageAndPasswordToATokenThenTheDeviceIsRemembered() throws Exception {
        Activity dispatcher = dispatcher(1);
        IntentForResult toLoginPage = next(dispatcher);
        Activity loginPage = open(toLoginPage);
        type(loginPage, R.id.editTextGsm, "5321112233");
        click(loginPage, R.id.dg_login_continue);
        IntentForResult toPassword = next(loginPage);
        Activity password = open(toPassword);
        type(password, R.id.editTextLoginPassword, "secret1");
        click(password, R.id.buttonPasswordContinue);
        assertEquals(null, next(password));
        back(password, loginPage, toPassword);
        back(loginPage, dispatcher, toLoginPage);
        DGResult login = result(dispatcher);
        assertEquals(DGResultType.SUCCESS_LOGIN, login.getDgResultType());
        assertTrue(StubServer.loginTokens.contains(login.getLoginToken()));

        // the next start logs the remembered device in without a screen
        Activity remembered = dispatcher(1);
        assertEquals(null, next(remembered));
        DGResult again = result(remembered);
        assertEquals(DGResultType.SUCCESS_LOGIN, again.getDgResultType());
        assertTrue(StubServer.loginTokens.contains(again.getLoginToken()));
    }
}
