/*
 * Runs the splash and quick-login screen. On creation it applies the saved language, fetches a
 * device ID and checks for updates; the login button then walks through the permission, WebView
 * and login steps. Control goes login, then the READ_PHONE_STATE check (requesting it if missing),
 * then checkWebView, then quickLogin, which starts the DGLoginCoordinator flow whose result
 * returns in onActivityResult. A non-empty token is saved and passed to RegisterTask; on valid
 * registration, map icons load before the next screen opens and this one finishes. The
 * missing-WebView dialog reopens on dismiss until a WebView is found.
 */
package com.sysabex.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.sysabex.BuildConfig;
import com.sysabex.R;
import com.sysabex.db.ForceUpdateControl;
import com.sysabex.db.RegisterSysabex;
import com.sysabex.db.ServiceConfig;
import com.sysabex.dialog.ExitDialog;
import com.sysabex.dialog.ForceUpdateDialog;
import com.sysabex.dialog.MissingWebViewDialog;
import com.sysabex.dssgate.DGLoginCoordinator;
import com.sysabex.dssgate.model.exception.DGException;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.fragment.view.AlertView;
import com.sysabex.fragment.view.UpdateCheckAlertView;
import com.sysabex.model.Settings;
import com.sysabex.onboard.activity.OnboardingPagerActivity;
import com.sysabex.onboard.util.OnboardingSharedPref;
import com.sysabex.task.AsyncResponse;
import com.sysabex.task.ForceUpdateControlTask;
import com.sysabex.task.MapIconsTask;
import com.sysabex.task.RegisterTask;
import com.sysabex.task.TaskRunner;
import com.sysabex.util.Config;
import com.sysabex.util.FSLog;
import com.sysabex.util.ForceUpdateChecker;
import com.sysabex.util.NetworkUtil;
import com.sysabex.util.ServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLoginActivity extends AppCompatActivity {

    /**
     * Token from the last login result that carried one; it is also written to the "Login"
     * preferences before registration starts.
     */
    private String sysabexToken = null;

    private CoordinatorLayout c_layout;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123;

    /**
     * Gate before any login UI: a usable WebView leads to quickLogin, and otherwise the dialog
     * that retries this check when it is dismissed.
     */
    private void checkWebView() {

        if (isWebViewInstalledAndEnabled()) {
            quickLogin();
        } else {
            showMissingWebViewDialog();
        }
    }

    /**
     * Static wrappers let the anonymous listeners reach the private members through an explicit
     * activity reference.
     */
    public static boolean isWebViewReady(FastLoginActivity activity) {
        return activity.isWebViewInstalledAndEnabled();
    }

    public static void runLogin(FastLoginActivity activity) {
        activity.login();
    }

    private boolean isWebViewInstalledAndEnabled() {
        // On API 26 and later the platform reports the active WebView provider directly, and a
        // null package means none is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WebView.getCurrentWebViewPackage() != null;
        } else {
            PackageManager packageManager = getPackageManager();
            // Older releases lack that call, so known provider packages are probed in order, and
            // the first one that is installed and enabled gives true.
            List<String> webViewPackageNames = Arrays.asList("com.android.webview", "com.google.android.webview", "com.android.chrome");

            for (String packageName : webViewPackageNames) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                    if (applicationInfo != null && applicationInfo.enabled && (applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
                        return true;
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        // Only devices below API 26 reach this line, after all three candidates were missing,
        // disabled or not installed.
        return false;
    }

    public static void runSetMapIconsTask(FastLoginActivity activity) {
        activity.setMapIconsTask();
    }

    public static void displayMessage(FastLoginActivity activity, String message) {
        activity.showMessage(message);
    }

    public static void displayMissingWebViewDialog(FastLoginActivity activity) {
        activity.showMissingWebViewDialog();
    }

    /**
     * Permission comes first: when it is missing, askPermissions requests it and the flow resumes
     * from onRequestPermissionsResult rather than here.
     */
    private void login() {
        if (!check_read_phone_permission()) {
            askPermissions();
        } else {
            checkWebView();
        }
    }

    /**
     * Posting to the UI thread lets this be called from any thread, including background task
     * callbacks.
     */
    private void quickLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first attempt uses the configured theme; a DGException from building or
                    // starting falls through to a retry without a theme.
                    DGLoginCoordinator dgLoginCoordinator = (new DGLoginCoordinator.Builder().theme(Config.getDigitalGateTheme())).appId(ServiceConfig.SYSABEX_APP_ID).language(Config.language).build();
                    dgLoginCoordinator.startForLogin(FastLoginActivity.this, true, false, false, false);
                } catch (DGException e) {
                    FSLog.setLog(e.getMessage());
                    try {
                        // Same login without the theme; a second DGException is only logged, and
                        // the user stays on this screen with no message.
                        DGLoginCoordinator dgLoginCoordinator = new DGLoginCoordinator.Builder().appId(ServiceConfig.SYSABEX_APP_ID).language(Config.language).build();
                        dgLoginCoordinator.startForLogin(FastLoginActivity.this, true, false, false, false);
                    } catch (DGException exc) {
                        FSLog.setLog(exc.getMessage());
                    }
                }
            }

        });
    }

    private void setMapIconsTask() {
        // A progress dialog stays up while MapIconsTask runs; the callback clears it by passing
        // nulls.
        Config.progressDialogMessage(FastLoginActivity.this, "...");
        MapIconsTask mapIconsTask = new MapIconsTask(FastLoginActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                Config.progressDialogMessage(null, null);
                // When getShowOnboarding returns true, MainActivity opens; otherwise
                // OnboardingPagerActivity opens. finish then removes this screen so back does not
                // return to login.
                startActivity(new Intent(FastLoginActivity.this, OnboardingSharedPref.getShowOnboarding(PreferenceManager.getDefaultSharedPreferences(FastLoginActivity.this)) ? MainActivity.class : OnboardingPagerActivity.class));
                finish();
            }
        });
        new TaskRunner().executeAsync(mapIconsTask);
    }

    private void showMessage(String message) {
        // Bottom-sheet alert with an empty title and the message as its body.
        AlertView view = new AlertView(this, R.style.AlertOnBaseBottomSheetDialog);
        view.initView("", message);
        view.show();
    }

    private void showMissingWebViewDialog() {
        MissingWebViewDialog missingWebViewDialog = new MissingWebViewDialog(FastLoginActivity.this);
        missingWebViewDialog.init();
        // Dismissing re-checks the WebView: if one is now available, login restarts from the
        // permission step; if not, a new dialog is shown instead of continuing.
        missingWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (FastLoginActivity.isWebViewReady(FastLoginActivity.this)) {
                    FastLoginActivity.runLogin(FastLoginActivity.this);
                } else {
                    FastLoginActivity.displayMissingWebViewDialog(FastLoginActivity.this);
                }
            }
        });
        missingWebViewDialog.show();
    }

    /**
     * Adds the permission to the list only when it is not granted. It returns false only when it
     * is not granted and no rationale should be shown. For example, a denied permission that needs
     * a rationale is added and still returns true, and a granted one is not added and returns
     * true.
     */
    public boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }


    /**
     * Both branches make the same request, so whenever READ_PHONE_STATE is missing it is requested
     * under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS and false is returned. permissionsNeeded only
     * picks the branch, and true means nothing was missing.
     */
    public boolean askPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Read Phone State");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(FastLoginActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
            ActivityCompat.requestPermissions(FastLoginActivity.this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Plain grant check for READ_PHONE_STATE; login uses it to choose between requesting the
     * permission and going on.
     */
    public boolean check_read_phone_permission() {
        int resultIsFine = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        return resultIsFine == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FSLog.setLog("fla: 888");
        // The login result arrives under DG_REQUEST_CODE. Any non-OK result or missing DGResult
        // shows the generic error.
        if (requestCode == DGLoginCoordinator.DG_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                DGResult dgResult = DGLoginCoordinator.getDGResult(data);
                if (dgResult != null) {
                    // Only a token that Config.isNotNull accepts goes on to registration;
                    // otherwise the message falls back from offline, to the result's detail text,
                    // to the generic error.
                    if (Config.isNotNull(dgResult.getLoginToken())) {
                        sysabexToken = dgResult.getLoginToken();

                        // The token is written before registration runs, so it is kept even when
                        // registration later fails.
                        SharedPreferences login = getSharedPreferences("Login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = login.edit();
                        edit.putString("ttoken", sysabexToken);
                        edit.apply();

                        RegisterTask registerTask = new RegisterTask(FastLoginActivity.this, sysabexToken, new AsyncResponse() {
                            @Override
                            public void processFinish(Object result) {

                                // A null registration result ends the flow with no message shown.
                                if (result == null)
                                    return;

                                RegisterSysabex register = (RegisterSysabex) result;
                                // Failed validation logs the DG session out first, then picks a
                                // message: offline first, then the server's error text, and
                                // otherwise the generic login error.
                                if (!register.getValidation()) {

                                    try {
                                        // Integer.valueOf throws if the app ID is not numeric; the
                                        // catch only logs it, so the error message below is still
                                        // shown.
                                        DGLoginCoordinator.logout(FastLoginActivity.this, Integer.valueOf(ServiceConfig.SYSABEX_APP_ID));
                                    } catch (Exception e) {
                                        FSLog.setLog(e.getMessage());
                                    }
                                    if (!NetworkUtil.isOnline(getApplicationContext())) {
                                        displayMessage(FastLoginActivity.this, getResources().getString(R.string.connection_error));
                                    } else if (Config.isNotNull(register.getErrorDesc())) {
                                        displayMessage(FastLoginActivity.this, register.getErrorDesc());
                                    } else if (!Config.isNotNull(ServiceConfig.Token)) {
                                        displayMessage(FastLoginActivity.this, getResources().getString(R.string.fast_login_err_message));
                                    } else {
                                        displayMessage(FastLoginActivity.this, getResources().getString(R.string.fast_login_err_message));
                                    }
                                } else {
                                    // On success the saved language is applied to the resources
                                    // again, in the same way as onCreate, before the map icons
                                    // load.
                                    Settings settings = Config
                                            .getSettings(FastLoginActivity.this);
                                    Locale locale = new Locale(
                                            settings.getLanguage());
                                    Locale.setDefault(locale);
                                    Configuration config = getResources()
                                            .getConfiguration();
                                    config.setLocale(locale);

                                    createConfigurationContext(config);
                                    getResources()
                                            .updateConfiguration(
                                                    config,
                                                    getResources()
                                                            .getDisplayMetrics());
                                    runSetMapIconsTask(FastLoginActivity.this);
                                }

                            }
                        });
                        new TaskRunner().executeAsync(registerTask);
                    }
                    else {
                        if (!NetworkUtil.isOnline(getApplicationContext())) {
                            showMessage(getResources().getString(R.string.connection_error));
                        } else if (Config.isNotNull(dgResult.getDetailMessage()) && dgResult.getDgResultType() != null && dgResult.getDgResultType().getResultCode() != 200) {
                            showMessage(dgResult.getDetailMessage());
                        } else {
                            showMessage(getResources().getString(R.string.fast_login_err_message));
                        }
                    }
                } else {
                    showMessage(getResources().getString(R.string.fast_login_err_message));
                }
            } else {
                showMessage(getResources().getString(R.string.fast_login_err_message));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The force-update task starts before the layout is set. When its result has status code
        // 1, a non-cancelable dialog is initialised with the returned message; a null result or
        // any other status does nothing.
        ForceUpdateControlTask forceUpdateControlTask = new ForceUpdateControlTask(FastLoginActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(Object result) {
                if (result == null)
                    return;

                ForceUpdateControl data = (ForceUpdateControl) result;
                int getStatusKey = data.getStatusCode();
                String getMessage = data.getErrorDesc();
                if (getStatusKey == 1) {
                    ForceUpdateDialog forceUpdateDialog = new ForceUpdateDialog(FastLoginActivity.this);
                    forceUpdateDialog.setCancelable(false);
                    forceUpdateDialog.init(getMessage);
                }
            }

        });
        new TaskRunner().executeAsync(forceUpdateControlTask);

        // Permits every kind of StrictMode-checked work on this thread from here on, including
        // disk and network access on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        // Back presses never leave this screen directly; they open the exit dialog, and any
        // failure while building it is ignored.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    ExitDialog exitDialog = new ExitDialog(FastLoginActivity.this,
                            R.style.AlertOnBaseBottomSheetDialog);
                    exitDialog.init();
                    exitDialog.show();
                } catch (Exception ignored) {
                }
            }
        };
        dispatcher.addCallback(callback);
        // Notification channels exist only from API 26; creating one with the same ID on every
        // start does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }

        // We need this for applying settings
        Settings settings = Config.getSettings(this);
        // The process default locale and the resource configuration both switch to the saved
        // language before the view texts are set below, so those strings come out in that
        // language.
        Locale locale = new Locale(settings.getLanguage());
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        createConfigurationContext(config);
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());

        TextView welcome_title = findViewById(R.id.welcome_title);
        TextView welcome_desc = findViewById(R.id.welcome_desc);
        androidx.appcompat.widget.AppCompatImageButton btn_fast_login = findViewById(R.id.btn_fast_login);

        // False when the intent or its extras are absent. When true, the title and login button
        // are hidden and the WebView check starts at once further down.
        boolean is_lang_change = (getIntent() != null && getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("is_change_lang", false);
        welcome_title.setVisibility(is_lang_change ? View.GONE : View.VISIBLE);
        btn_fast_login.setVisibility(is_lang_change ? View.GONE : View.VISIBLE);

        c_layout = findViewById(R.id.c_layout);

        // Any language other than "en" gets the fast_login_btn_tr image.
        btn_fast_login.setImageDrawable(getResources().getDrawable(Config.language.equals("en") ? R.drawable.fast_login_btn_en : R.drawable.fast_login_btn_tr));

        welcome_title.setText(getResources().getString(R.string.welcome_message_title));
        welcome_desc.setText(getResources().getString(R.string.welcome_message_desc));

        btn_fast_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                runLogin(FastLoginActivity.this);
            }
        });

        // get device ID
        if (ServiceUtil.isHMS(this)) {
            // On HMS devices the AAID becomes Config.deviceID, and failures are only logged; like
            // the other branch, this finishes after onCreate returns.
            HmsInstanceId.getInstance(FastLoginActivity.this).getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
                @Override
                public void onSuccess(AAIDResult aaidResult) {
                    if (aaidResult != null && aaidResult.getId() != null) {
                        Config.deviceID = aaidResult.getId();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    FSLog.setLog(e.getMessage());
                }
            });
        } else {
            // Otherwise the Firebase messaging token is used as the device ID; an unsuccessful
            // task leaves Config.deviceID unchanged.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            Config.deviceID = task.getResult();
                        }
                    });
        }
        // A language change skips the remote update check and goes straight to the WebView check
        // and login.
        if (is_lang_change) {
            checkWebView();
        } else {
            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            HashMap<String, Object> defaultsMap = new HashMap<>();
            // These defaults hold until fetched values are activated: update required, current
            // version equal to this build's name, and a store URL chosen by ServiceUtil.isHMS.
            defaultsMap.put("force_update_required", true);
            defaultsMap.put("force_update_current_version", BuildConfig.VERSION_NAME);
            defaultsMap.put("force_update_store_url", ServiceUtil.isHMS(FastLoginActivity.this) ? "https://appgallery.huawei.com/#/app/C103523589" : "https://play.google.com/store/apps/details?id=" + getPackageName());
            // store the defaults map as the remote config defaults
            firebaseRemoteConfig.setDefaultsAsync(defaultsMap);
            // A zero minimum fetch interval lets each start fetch fresh values instead of reusing
            // a cached copy.
            FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build();
            firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
            // The explicit fetch must succeed before fetchAndActivate runs. ForceUpdateChecker
            // then runs once activation completes, whether or not activation succeeded; a failed
            // fetch skips the check entirely.
            Task<Void> fetchStartupTask = firebaseRemoteConfig.fetch(0L);
            fetchStartupTask
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> activateTask) {

                                // new app version
                                new ForceUpdateChecker(FastLoginActivity.this, new ForceUpdateChecker.OnUpdateNeededListener() {
                                    @Override
                                    public void onUpdateNeeded(String getForceUpdateVersion) {

                                        // The update alert appears only when the checker passes a
                                        // version string that Config.isNotNull accepts.
                                        if (Config.isNotNull(getForceUpdateVersion)) {
                                            UpdateCheckAlertView updateCheckAlertView = new UpdateCheckAlertView(FastLoginActivity.this, R.style.AlertOnBaseBottomSheetDialog);
                                            updateCheckAlertView.initView("", getResources().getString(R.string.new_version_message), getForceUpdateVersion);
                                            updateCheckAlertView.show();
                                        }
                                    }
                                }).check();
                                    }
                                });
                            }

                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Any result for the phone-state request goes on to checkWebView, whether or not the
        // permission was granted; other request codes go to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                checkWebView();
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }
}
