/*
 * Sets up the application at process start and keeps Config.appBackground in step with the process
 * lifecycle. onCreate stores this object as the static instance that getInstance returns,
 * initialises Firebase, loads settings and service config, and registers itself as a
 * ProcessLifecycleOwner observer. It then copies the cached map options into Config. Stop and
 * pause set the flag to TRUE; start and resume set it to FALSE.
 */
package com.sysabex;

import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.sysabex.db.ServiceConfig;
import com.sysabex.util.Cache;
import com.sysabex.util.Config;

import com.google.firebase.FirebaseApp;

import app.BaseApplication;

public class InfomobilApp extends BaseApplication implements LifecycleObserver {

    static InfomobilApp instance;
    private static final String TAG = "InfomobilApp";

    /**
     * Returns null until onCreate has run.
     */
    public static InfomobilApp getInstance() {
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Config.appBackground = Boolean.TRUE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Config.appBackground = Boolean.FALSE;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInPauseState() {
        Config.appBackground = Boolean.TRUE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appInResumeState() {
        Config.appBackground = Boolean.FALSE;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);

        try {
            // Any exception from turning off WebView debugging is swallowed so that startup still
            // continues.
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Exception ignored) {
        }


        // load settings
        Config.getSettings(this);

        // initialize service config
        ServiceConfig.setAppConfig(this);

        // observe app lifecycle for background state
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // load cached map settings
        Cache cache = new Cache(InfomobilApp.this);
        // Stored values are loaded first, and each Config map switch below is then overwritten
        // with its cached value on every start.
        cache.getCache();
        Config.satellite = cache.getIsMapTypeSatellite();
        Config.is_traffic_switch = cache.getTrafficIsEnabled();
        Config.is_mobile_tag_switch = cache.getMobileTagEnabled();
        Config.is_mobile_cluster_switch = cache.getMobileClusterIsEnabled();
        Config.is_point_cluster_switch = cache.getPointClusterIsEnabled();
    }
}
