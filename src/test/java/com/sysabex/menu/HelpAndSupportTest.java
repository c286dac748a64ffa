/*
 * Checks the menu's help rows and the support form. Each help page is opened and read, then popped
 * off the back stack. Its title and loaded address are compared with values built from Config and
 * the saved language. The support test checks the prefilled contact fields, the dial intent, and
 * the empty-message check, then sends a message and expects a return to the menu.
 */
package com.sysabex.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.sysabex.R;
import com.sysabex.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelpAndSupportTest extends MenuTest {

    /** Taps a help row and returns the page title and the address its web view loads. */
    private String page(int row, String tag) throws Exception {
        tap(row);
        waitFor(() -> shown(tag) != null);
        // The WebView is taken as child 0 of webViewLayout, so the page must place it first in
        // that layout.
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.webViewLayout)).getChildAt(0);
        // Title and address are joined by one space, which is why the gview prefix below starts
        // with a space.
        String shown = text(R.id.title) + " " + shadowOf(web).getLastLoadedUrl();
        // Popping at once brings the menu back, so the next call of page can tap its row from
        // there.
        main.getSupportFragmentManager().popBackStackImmediate();
        return shown;
    }

    @Test
    public void helpPagesOpenInTheWebView() throws Exception {
        openMenu(false, 1);
        // The saved settings' language sets the SSS query parameter and chooses which guide
        // address is embedded. Any value other than "en" gives the Turkish guide.
        String lang = Config.getSettings(context).getLanguage();
        assertEquals(context.getString(R.string.sssTitle) + " " + Config.sss_uri + "?lang=" + lang, page(R.id.sss, "SSS"));
        // The guides are shown through the Google Docs viewer with the file address passed through
        // Uri.encode, so the expected string encodes it the same way.
        String gview = " https://docs.google.com/gview?embedded=true&url=";
        assertEquals(context.getString(R.string.userGuideTitle) + gview + Uri.encode(lang.equals("en") ? Config.user_guide_uri_en : Config.user_guide_uri_tr),
                page(R.id.userGuide, "UserGuide"));
        assertEquals(context.getString(R.string.deviceGuideTitle) + gview + Uri.encode(lang.equals("en") ? Config.device_guide_uri_en : Config.device_guide_uri_tr),
                page(R.id.deviceGuide, "DeviceUserGuide"));
    }

    @Test
    public void supportMessageIsSentWithTheUsersContactsAndThePhoneDials() throws Exception {
        openMenu(false, 1);
        tap(R.id.support);
        waitFor(() -> shown("Support") != null);
        assertEquals("deniz@fleet.example", text(R.id.emailText));
        // The email is shown but cannot be edited.
        assertFalse(main.findViewById(R.id.emailText).isEnabled());
        assertEquals("905320000000", text(R.id.phoneText));

        tap(R.id.phoneCall);
        // The intent started by the phone tap is read back. The number in its tel URI must equal
        // the text shown on phoneCall.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        assertEquals(text(R.id.phoneCall), dial.getData().getSchemeSpecificPart());

        tap(R.id.send_button);   // no message: the field is marked and nothing is sent
        assertEquals(R.drawable.border_red, background(R.id.messageText));
        // The support fragment is still resumed, so the failed send did not navigate away.
        assertNotNull(shown("Support"));

        ((Spinner) main.findViewById(R.id.spinner_support)).setSelection(1);
        ((EditText) main.findViewById(R.id.messageText)).setText("The app is slow");
        // Idles the looper so the spinner selection and the text change are handled before send is
        // tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(R.id.send_button);
        // A successful send shows the complaint toast and also brings the menu fragment back.
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.send_complaint_message)) && shown("Menu") != null);
    }
}
