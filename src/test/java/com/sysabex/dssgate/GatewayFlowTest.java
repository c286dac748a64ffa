/*
 * Drives the gateway login screens one at a time under Robolectric. Each helper builds a screen
 * from the intent the previous screen started for a result, types into its fields, clicks, and
 * then idles until the screen starts another or finishes. `StartApp.back` carries each result down
 * to the screen that asked for it, and `result` reads the final DGResult from the finishing
 * screen's result intent. Screens are never destroyed here, so answered message dialogs can stay
 * shown; `dialog()` keeps a set of those already handled so it returns only new ones.
 */
package com.sysabex.dssgate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sysabex.stub.StartApp.back;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

import com.sysabex.dssgate.flow.loginPage.DGLoginPageActivity;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.stub.GatewayHost;
import com.sysabex.stub.StartApp;
import com.sysabex.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each gateway flow started as the app starts it (DGLoginCoordinator, then DGDispatcherActivity, then the
 * screen that the flow type names, each built from its intent), against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayFlowTest {
    StubServer server;
    /**
     * A bare FragmentActivity that plays the app's caller. The coordinator starts the dispatcher
     * from it for a result.
     */
    Activity host;
    /** Message dialogs already answered: one whose answer closes its screen stays shown, as the screen is not destroyed here. */
    final Set<Dialog> answered = new HashSet<>();

    @Before
    public void start() throws Exception {
        GatewayHost.prepare();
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
        // `appId` is the application the gateway is asked about. A number the server does not
        // know, such as 99 in the last test, ends the login with an application error.
        new DGLoginCoordinator.Builder().appId(appId).language("en").build().startForLogin(host, true, false, false, false);
        // The coordinator's started-for-result intent is taken from host and built into the
        // dispatcher screen.
        return open(shadowOf(host).getNextStartedActivityForResult());
    }

    /** The screen that the gateway's flow type names, for a login that asks for that flow. */
    Activity flow(String flowType) throws Exception {
        // The trailing `flowType` asks the gateway for that flow, so the dispatcher starts the
        // screen for it directly.
        new DGLoginCoordinator.Builder().appId(1).language("en").build().startForLogin(host, true, false, false, false, flowType);
        // Reads inside out: open the dispatcher, wait for what it starts, then open that screen.
        return open(next(open(shadowOf(host).getNextStartedActivityForResult())));
    }

    /** The password screen that the login page leads to for this number. */
    Activity passwordScreen(String msisdn) throws Exception {
        Activity loginPage = flow("SHOW_LOGIN_PAGE");
        // On the login page, a number followed by continue leads to the password screen.
        type(loginPage, R.id.editTextGsm, msisdn);
        click(loginPage, R.id.dg_login_continue);
        return open(next(loginPage));
    }

    /** The mobile-connect page the screen started, run to its end; its result goes back to the screen. */
    static void mobileConnect(Activity screen, String msisdn) throws Exception {
        // The screen's next started intent must be the mobile-connect page.
        IntentForResult started = next(screen);
        Activity page = open(started);
        WebView webView = page.findViewById(R.id.webView);
        // The page has loaded the gateway's mobile-connect address, which ends with this number.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/gate/mc/" + msisdn));
        // Reporting the blank-redirect resource as loaded makes the page end its flow, as a real
        // redirect would during loading.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://127.0.0.1/gate/mcBlankRedirect");
        // `back` hands the page's result to the screen that started it.
        back(page, screen, started);
    }

    /** The text of the message dialog on top, once its call has come back; its button is then pressed. */
    String dialog() throws InterruptedException {
        // Up to 1000 rounds of idling and 5 ms sleeps, which is five seconds of real waiting at
        // most, for the network reply to post its dialog.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searched from the newest down, so a new message is found even while older answered
            // ones are still shown.
            for (int j = shown.size() - 1; j >= 0; j--) {
                Dialog d = shown.get(j);
                // `answered.add` is true only the first time a dialog is seen, so a dialog
                // answered earlier and still showing is skipped. Only message dialogs have the
                // description view.
                if (d.isShowing() && d.findViewById(R.id.textViewDescription) != null && answered.add(d)) {
                    String text = ((TextView) d.findViewById(R.id.textViewDescription)).getText().toString();
                    // Pressing confirm answers the message so the screen can go on.
                    d.findViewById(R.id.buttonConfirm).performClick();
                    return text;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no message was shown");
    }

    /** Builds the screen a started intent names. */
    static Activity open(IntentForResult started) throws Exception {
        // A null here means the previous screen finished instead of starting one.
        assertNotNull("nothing was started", started);
        return StartApp.open(started.intent);
    }

    /** Waits for the screen to start another or to finish; returns what it started. */
    static IntentForResult next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call removes the next started intent from the shadow's queue, so an intent is
            // returned only once.
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // A screen that finishes with nothing started gives null. Callers treat this as the
            // screen having ended with its result.
            if (started != null || activity.isFinishing()) {
                return started;
            }
            Thread.sleep(5);
        }
        throw new AssertionError("the screen did nothing");
    }

    /** The DGResult the screen finished with. */
    static DGResult result(Activity activity) {
        // The result intent is read only once the screen is finishing, when it is final.
        assertTrue(activity.isFinishing());
        return DGLoginCoordinator.getDGResult(shadowOf(activity).getResultIntent());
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
        // A correct password starts no further screen: the password screen finishes, so `next`
        // returns null.
        assertEquals(null, next(password));
        // Results go back down the chain in the reverse of the order the screens were started:
        // password to login page, then login page to dispatcher.
        back(password, loginPage, toPassword);
        back(loginPage, dispatcher, toLoginPage);
        DGResult login = result(dispatcher);
        assertEquals(DGResultType.SUCCESS_LOGIN, login.getDgResultType());
        // The token must be one the server issued.
        assertTrue(StubServer.loginTokens.contains(login.getLoginToken()));

        // the next start logs the remembered device in without a screen
        Activity remembered = dispatcher(1);
        // The second start finishes the dispatcher without any screen, because the first login
        // left the device remembered.
        assertEquals(null, next(remembered));
        DGResult again = result(remembered);
        assertEquals(DGResultType.SUCCESS_LOGIN, again.getDgResultType());
        assertTrue(StubServer.loginTokens.contains(again.getLoginToken()));

        // logout forgets the device: the login page again
        DGLoginCoordinator.logout(host, 1);
        // After logout for app 1, the dispatcher starts the login page again.
        assertEquals(DGLoginPageActivity.class.getName(), next(dispatcher(1)).intent.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordThenMissingAndWrongCaptchaGetErrors() throws Exception {
        Activity password = passwordScreen("5321112233");
        type(password, R.id.editTextLoginPassword, "wrong1");
        click(password, R.id.buttonPasswordContinue);
        // Each failed attempt shows the server's message. `dialog()` answers it so the same screen
        // can take the next attempt.
        assertEquals("The password is wrong.", dialog());

        type(password, R.id.editTextLoginPassword, "secret1");
        click(password, R.id.buttonPasswordContinue);
        // After a failure, even the right password needs the picture code. Leaving the code empty
        // gets an error and brings up the captcha field.
        assertEquals("Please enter the code in the picture.", dialog());
        assertEquals(View.VISIBLE, password.findViewById(R.id.relativeLayoutCaptcha).getVisibility());

        type(password, R.id.editTextLoginPassword, "secret1");
        type(password, R.id.editTextCaptcha, "0000");
        click(password, R.id.buttonPasswordContinue);
        assertEquals("The code in the picture is wrong.", dialog());
        // Errors keep the password screen open for another try.
        assertFalse(password.isFinishing());
    }

    @Test
    public void gsmEntryLogsInThroughMobileConnect() throws Exception {
        Activity gsmEntry = flow("SHOW_GSM_ENTRY");
        type(gsmEntry, R.id.editTextGsm, "5321112233");
        click(gsmEntry, R.id.buttonContinue);
        mobileConnect(gsmEntry, "5321112233");
        // After mobile connect returns, `next` idles until the entry screen finishes with its
        // token.
        next(gsmEntry);
        assertTrue(StubServer.loginTokens.contains(result(gsmEntry).getLoginToken()));
    }

    @Test
    public void registerCreatesTheUserAndLogsIn() throws Exception {
        Activity register = flow("SHOW_REGISTER_PAGE");
        type(register, R.id.editTextGsm, "5359998877");
        type(register, R.id.editTextEmail, "new@example.com");
        type(register, R.id.editTextPassword, "secret9");
        type(register, R.id.editTextPassword2, "secret9");
        click(register, R.id.buttonRegisterConfirm);
        mobileConnect(register, "5359998877");
        // The welcome message has to be answered before the register screen can finish.
        assertEquals("Welcome, your account is ready.", dialog());
        next(register);
        assertTrue(StubServer.loginTokens.contains(result(register).getLoginToken()));
    }

    @Test
    public void resetPasswordByEmailAndChangePassword() throws Exception {
        Activity reset = flow("SHOW_PASSWORD_RESET_START");
        type(reset, R.id.editTextEmail, "ayse@example.com");
        click(reset, R.id.buttonBottom);
        // The reset flow only reports that the mail was sent. The change-password flow is started
        // afresh below.
        assertEquals("We sent a link to reset your password to ayse@example.com.", dialog());

        Activity change = flow("SHOW_CHANGE_PASSWORD");
        type(change, R.id.editTextGsm, "5321112233");
        type(change, R.id.editTextCurrentPassword, "secret1");
        type(change, R.id.editTextPassword, "secret7");
        type(change, R.id.editTextPasswordRepeat, "secret7");
        click(change, R.id.buttonBottom);
        assertEquals("Your password was changed.", dialog());
    }

    @Test
    public void unverifiedEmailWarnsAndTheEmailIsUpdated() throws Exception {
        Activity password = passwordScreen("5334445566");
        type(password, R.id.editTextLoginPassword, "secret2");
        click(password, R.id.buttonPasswordContinue);
        // This number's account has an unverified email, so the password leads to a popup instead
        // of finishing.
        Activity popup = open(next(password));
        // The popup's positive button starts the email update screen.
        click(popup, R.id.buttonPopupFlowPositive);
        Activity update = open(next(popup));
        type(update, R.id.editTextEmail, "mehmet.new@example.com");
        click(update, R.id.buttonBottom);
        assertEquals("We sent a verification link to mehmet.new@example.com.", dialog());
    }

    @Test
    public void regionSelectHandsTheChosenRegionToTheLoginPage() throws Exception {
        Activity loginPage = flow("SHOW_LOGIN_PAGE");
        click(loginPage, R.id.textViewGsmRegion);
        IntentForResult started = next(loginPage);
        Activity regions = open(started);
        RecyclerView list = regions.findViewById(R.id.region_select_recycler_view);
        // Position 1 is the second region in the list. The assertion below shows that its dialling
        // code reaches the login page.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_region_linear_layout).performClick();
        back(regions, loginPage, started);
        assertEquals("+49", ((TextView) loginPage.findViewById(R.id.textViewGsmRegion)).getText().toString());
    }

    @Test
    public void sessionLostAndExitEndTheLoginWithTheirResults() throws Exception {
        Activity dispatcher = dispatcher(1);
        IntentForResult toLoginPage = next(dispatcher);
        // a web step that ends without a login: the gateway answers resultCode -100
        shadowOf(dispatcher).receiveResult(toLoginPage.intent, Activity.RESULT_OK, new Intent().putExtra("bundle.key.item.via.web", true));
        // Idles until the dispatcher has handled that result and finished.
        next(dispatcher);
        assertEquals(DGResultType.ERROR_SESSION_LOST, result(dispatcher).getDgResultType());

        // an application the gateway does not know gets EXIT
        Activity unknown = dispatcher(99);
        // Idles until this dispatcher finishes on the gateway's answer.
        next(unknown);
        assertEquals(DGResultType.ERROR_APPLICATON, result(unknown).getDgResultType());
    }
}
