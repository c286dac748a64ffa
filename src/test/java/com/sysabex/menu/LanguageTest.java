/*
 * Switches the app to Turkish from the menu, then walks the gateway's login screens by hand and
 * checks that the main screen returns with a new user and Turkish labels. Choosing Turkish saves
 * the setting, clears the session and starts the gateway for a result. Each screen's result is
 * then handed back in reverse order with StartApp.back, so the main activity receives the login.
 * The JVM default locale is restored after each test because the switch changes it.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sysabex.R;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.stub.StartApp;
import com.sysabex.util.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Locale;

public class LanguageTest extends MenuTest {
    /**
     * Captured when the test instance is built, before the test changes the locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);   // the app sets the JVM's default locale
    }

    @Test
    public void turkishIsSavedTheLoginRunsAgainAndTheScreensComeBackInTurkish() throws Exception {
        StartApp.device();
        // Points the gateway's production base address at this test's mock server under /gate/.
        UrlConfig.prodBaseUrl = server.url("/gate/");
        openMenu(false, 1);
        tap(R.id.changeLanguage);
        waitFor(() -> shown("ChangeLanguage") != null);
        assertEquals("Change language", text(R.id.title));
        // tap idles the looper, so the language and the saved preference can be checked right
        // after the switch.
        tap(R.id.sw_tr);
        assertEquals("tr", Config.language);
        // Settings are saved as one string under settings_v1_2, where Turkish shows as
        // languageType 1.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getString("settings_v1_2", "").contains("'languageType' :1"));
        assertNull(Config.user);   // the old session's data is gone

        // the gateway's login, as the user goes through it
        IntentForResult toGate = shadowOf(main).getNextStartedActivityForResult();
        // Each request for a result is kept, because back needs it to deliver that screen's result
        // to the screen that asked.
        Activity gate = StartApp.open(toGate.intent);
        IntentForResult toLoginPage = StartApp.next(gate);
        Activity loginPage = StartApp.open(toLoginPage.intent);
        ((EditText) loginPage.findViewById(com.sysabex.dssgate.R.id.editTextGsm)).setText("5321112233");
        loginPage.findViewById(com.sysabex.dssgate.R.id.dg_login_continue).performClick();
        IntentForResult toPassword = StartApp.next(loginPage);
        Activity passwordPage = StartApp.open(toPassword.intent);
        ((EditText) passwordPage.findViewById(com.sysabex.dssgate.R.id.editTextLoginPassword)).setText("secret1");
        passwordPage.findViewById(com.sysabex.dssgate.R.id.buttonPasswordContinue).performClick();
        StartApp.next(passwordPage);
        // Results return in reverse order of opening: password page to login page, then login page
        // to gateway, then gateway to main.
        StartApp.back(passwordPage, loginPage, toPassword);
        StartApp.back(loginPage, gate, toLoginPage);
        StartApp.back(gate, main, toGate);

        // Waits for a reloaded user and for the menu tab title to appear in Turkish.
        waitFor(() -> Config.user != null && main.bottomNavigationView.getMenu().findItem(R.id.action_menu).getTitle().toString().equals("Menü"));
        // After login the change-language screen is still on top, now with its title in Turkish.
        assertEquals("Dil değiştir", text(R.id.title));
        // Popping it returns to the menu, whose texts are checked in Turkish.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> shown("Menu") != null);
        assertEquals("Deniz Yılmaz", text(R.id.nameSurname));
        assertEquals("Dil değiştir", text(R.id.changeLanguage));
    }
}
