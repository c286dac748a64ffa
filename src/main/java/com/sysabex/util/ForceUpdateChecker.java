/*
 * Compares a minimum version from Firebase Remote Config with the installed app's versionName and
 * tells a listener whether an update is needed. Builder gathers the context and listener, and its
 * check builds a checker and runs it at once. check reads the values Remote Config already holds
 * and does not fetch new ones.
 */
package com.sysabex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {

    private static final String TAG = ForceUpdateChecker.class.getSimpleName();

    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";


    private Context context;

    private OnUpdateNeededListener onUpdateNeededListener;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public void check() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // the listener is only notified when the update flag is enabled
        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            // Dots are removed and both strings are read as integers. For example, remote 2.1.0
            // becomes 210 and app 2.0.5 becomes 205, so 210 > 205 sends the store URL. An empty or
            // non-digit string makes parseInt throw NumberFormatException, which is not caught
            // here.
            String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION).replace(".", "");
            String appVersion = getAppVersion(context).replace(".", "");
            String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);

            int currentVersionInt = Integer.parseInt(currentVersion);
            int appVersionInt = Integer.parseInt(appVersion);

            if (currentVersionInt > appVersionInt) {
                if (onUpdateNeededListener != null)
                    onUpdateNeededListener.onUpdateNeeded(updateUrl);
            } else {
                // A null URL tells the listener that no update is needed, so listeners must accept
                // null.
                if (onUpdateNeededListener != null)
                    onUpdateNeededListener.onUpdateNeeded(null);
            }
        }
    }

    /**
     * Reads the installed versionName and drops letters and hyphens, so 2.0.5-beta becomes 2.0.5.
     * Returns an empty string if the package lookup fails.
     */
    private String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            result = result.replaceAll("[a-zA-Z]|-", "");

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    public static class Builder {

        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        /**
         * Builds and checks in one step, then returns the checker.
         */
        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();

            return forceUpdateChecker;
        }
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }
}
