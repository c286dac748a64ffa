/*
 * Starts the app under Robolectric, seeds a saved language and saved map switches, and reruns
 * onCreate. It then checks the Config values loaded at start. Finally it checks that appBackground
 * follows an activity as it stops and resumes.
 */
package com.sysabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.sysabex.db.ServiceConfig;
import com.sysabex.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfomobilAppTest {

    @After
    public void forgetTheLoadedSettings() {
        // the next test's app loads its own settings, not this test's Turkish
        Config.settings = null;
        Config.appSettings = null;
    }

    @Test
    public void startsFromTheManifestWithSettingsCacheAndLifecycle() {
        InfomobilApp app = (InfomobilApp) RuntimeEnvironment.getApplication();
        assertSame(app, InfomobilApp.getInstance());
        // The service constants must equal the string resources that the manifest-started app
        // loaded.
        assertEquals(app.getString(R.string.service_uri), ServiceConfig.SERVICE_URI);
        assertEquals(app.getString(R.string.service_name), ServiceConfig.APP_NAME);

        // a saved language and saved map switches are what the next start loads
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_v1_2", "{'languageType' :1}").commit();
        // The preferences file name is the trimmed service_name followed by MapCache, matching the
        // file the app reads at start.
        app.getSharedPreferences(app.getString(R.string.service_name).trim() + "MapCache", Context.MODE_PRIVATE).edit()
                .putInt("mapType", 2).putBoolean("trafficIsEnabled", true).putBoolean("mobileClusterIsEnabled", false).commit();
        Config.settings = null;
        Config.appSettings = null;   // an earlier test's start left its own
        // Registers androidx.startup's provider so that its initializers run, as they would at a
        // real start, before onCreate is called again.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        app.onCreate();
        assertEquals(1, Config.settings.getLanguageType());
        // The saved languageType 1 loads as the language code tr.
        assertEquals("tr", Config.language);
        // The saved mapType 2 loads as satellite true. The two saved switches come back as saved.
        assertTrue(Config.satellite);
        assertTrue(Config.is_traffic_switch);
        assertFalse(Config.is_mobile_cluster_switch);
        // Point clustering was never saved, yet it still reads true after the start.
        assertTrue(Config.is_point_cluster_switch);

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(Config.appBackground);
        screen.pause().stop();
        // The stop reaches appBackground only after a delay, so the main looper is idled for one
        // second before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Config.appBackground);
        // Starting and resuming the same screen again must clear the flag.
        screen.start().resume();
        assertFalse(Config.appBackground);
    }
}
