/*
 * Configures a shared login session and opens the login screen for a host app. Builder collects
 * the app id, theme, language and environment. build() pushes them into the SessionManager
 * singleton, clears the session and stores the new coordinator as the static instance that
 * getInstance() returns. Every public startForLogin overload funnels into one private method,
 * which validates the input, initialises the service and starts DGDispatcherActivity for a result
 * under DG_REQUEST_CODE; the host then passes the returned Intent to getDGResult. The static
 * logout overloads build a LogoutRequestDto and send it asynchronously, and the session is cleared
 * whether that call succeeds or fails.
 */
package com.sysabex.dssgate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sysabex.dssgate.widget.DGWidgetLoginCallback;
import com.sysabex.dssgate.widget.DGWidgetLoginHandler;
import com.sysabex.dssgate.client.dto.request.LogoutRequestDto;
import com.sysabex.dssgate.client.dto.response.LogoutResponseDto;
import com.sysabex.dssgate.dispatcher.DGDispatcherActivity;
import com.sysabex.dssgate.model.DGEnv;
import com.sysabex.dssgate.model.exception.DGException;
import com.sysabex.dssgate.model.exception.DGExceptionType;
import com.sysabex.dssgate.model.result.DGResult;
import com.sysabex.dssgate.model.result.DGResultType;
import com.sysabex.dssgate.util.GateHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is used for initialize a DGService.
 * It configures the session and communicates with DGDispatcherActivity.
 */
public class DGLoginCoordinator {

    public static final String DG_WIDGET_BROADCAST_RESULT = "com.sysabex.digitalgate.WIDGET_RESULT";
    /**
     * Request code used by every startActivityForResult call here, so the host's onActivityResult
     * should match on 888 before it calls getDGResult.
     */
    public static final int DG_REQUEST_CODE = 888;

    /**
     * Holds the most recently built coordinator; it is null until the first Builder.build() call,
     * and each later build() replaces it.
     */
    private static DGLoginCoordinator instance;

    private DGLoginCoordinator(Builder builder) {
        // Builder.getDGTheme supplies a default theme when none was set, so the session never
        // receives a null theme from here.
        SessionManager.getInstance().setTheme(builder.getDGTheme());
        SessionManager.getInstance().setAppId(builder.appId);
        SessionManager.getInstance().setLanguage(builder.language);
        SessionManager.getInstance().setEnvironment(builder.dgEnv);
        // The session is cleared through SessionManager with a null context after the four
        // settings are stored, and only then does this object become the shared instance.
        clearInstances();
        instance = this;
    }


    /**
     * Builds a logout request from the app id, the value GateHelper saved for this context, a
     * fixed client version string and the device id, then hands it to logoutFromApplication; the
     * Context overload below does the same.
     */
    public static void logout(Activity activity, Integer appId) {
        LogoutRequestDto logoutRequestDto = new LogoutRequestDto();
        logoutRequestDto.setAppId(appId);
        logoutRequestDto.setClientSecret(GateHelper.getSavedValue(activity));
        logoutRequestDto.setClientVersion("2.0.13");
        logoutRequestDto.setDeviceId(GateHelper.getDeviceId(activity));
        logoutFromApplication(activity, logoutRequestDto);
    }


    public static void logout(Context context, Integer appId) {
        LogoutRequestDto logoutRequestDto = new LogoutRequestDto();
        logoutRequestDto.setAppId(appId);
        logoutRequestDto.setClientSecret(GateHelper.getSavedValue(context));
        logoutRequestDto.setClientVersion("2.0.13");
        logoutRequestDto.setDeviceId(GateHelper.getDeviceId(context));
        logoutFromApplication(context, logoutRequestDto);
    }

    /**
     * The host activity is read from the fragment for every lookup, and getActivity() returns null
     * when the fragment is detached, so the fragment should be attached when this runs.
     */
    public static void logout(Fragment fragment, Integer appId) {
        LogoutRequestDto logoutRequestDto = new LogoutRequestDto();
        logoutRequestDto.setAppId(appId);
        logoutRequestDto.setClientSecret(GateHelper.getSavedValue(fragment.getActivity()));
        logoutRequestDto.setClientVersion("2.0.13");
        logoutRequestDto.setDeviceId(GateHelper.getDeviceId(fragment.getActivity()));
        logoutFromApplication(fragment.getActivity(), logoutRequestDto);
    }

    public void startForLogin(Activity activity, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin) throws DGException {
        // The public login overloads differ only in the caller type and in which of sendToApp and
        // transferToken they pass; any they omit reach the private startForLogin as null.
        startForLogin(activity, null, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, null, null);
    }

    public void startForLoginWithTransferToken(Activity activity, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String transferToken) throws DGException {
        startForLogin(activity, null, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, null, transferToken);
    }

    public void startForLogin(Activity activity, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String sendToApp) throws DGException {
        startForLogin(activity, null, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, sendToApp, null);
    }

    public void startForLoginWithTransferToken(Activity activity, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String sendToApp, String transferToken) throws DGException {
        startForLogin(activity, null, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, sendToApp, transferToken);
    }

    public void startForLogin(Fragment fragment, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin) throws DGException {
        startForLogin(null, fragment, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, null, null);
    }

    public void startForLoginWithTransferToken(Fragment fragment, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String transferToken) throws DGException {
        startForLogin(null, fragment, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, null, transferToken);
    }

    public void startForLogin(Fragment fragment, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String sendToApp) throws DGException {
        startForLogin(null, fragment, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, sendToApp, null);
    }

    public void startForLoginWithTransferToken(Fragment fragment, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String sendToApp, String transferToken) throws DGException {
        startForLogin(null, fragment, authenticationControlEnable, closeDisable, isInterOpSwitching, usePushForLogin, sendToApp, transferToken);
    }


    private void startForLogin(Activity sourceActivity, Fragment sourceFragment, boolean authenticationControlEnable, boolean closeDisable, boolean isInterOpSwitching, boolean usePushForLogin, String sendToApp, String transferToken) throws DGException {
        // Throws DGException before anything is started if no app id is set or if both caller
        // arguments are null.
        checkParameters(sourceActivity, sourceFragment);
        // When both an activity and a fragment are given, the fragment wins and the result goes to
        // its onActivityResult; the public overloads only ever pass one of them.
        if (sourceFragment != null) {
            SessionManager.getInstance().initDgService(sourceFragment.getContext());
            // The intent gets the inverse of authenticationControlEnable and a fixed false as its
            // third flag; for example, authenticationControlEnable=true passes false in the fourth
            // position.
            Intent intent = DGDispatcherActivity
                    .createLoginIntent(sourceFragment.getContext(), isInterOpSwitching, false, !authenticationControlEnable, closeDisable, sendToApp, transferToken);
            sourceFragment.startActivityForResult(intent, DG_REQUEST_CODE);
        } else if (sourceActivity != null) {
            SessionManager.getInstance().initDgService(sourceActivity);
            Intent intent = DGDispatcherActivity
                    .createLoginIntent(sourceActivity, isInterOpSwitching, false, !authenticationControlEnable, closeDisable, sendToApp, transferToken);
            sourceActivity.startActivityForResult(intent, DG_REQUEST_CODE);
        }
    }

    /**
     * Validates that an app id is set and that an activity or fragment is given,
     * and throws a {@link DGException} otherwise.
     */
    private void checkParameters(Activity sourceActivity, Fragment sourceFragment) throws DGException {
        // The app id is checked first, so a call with no app id and no caller reports
        // ERROR_NO_APP_ID_FOUND rather than the missing-caller error.
        if (SessionManager.getInstance().getAppId() == null) {
            throw new DGException(DGExceptionType.ERROR_NO_APP_ID_FOUND);
        }
        if (sourceActivity == null && sourceFragment == null) {
            throw new DGException(DGExceptionType.ERROR_NO_FRAGMENT_ACTIVITY_FOUND);
        }
    }

    public static class Builder {
        /**
         * Null until appId() is called; build() still succeeds without it, and the error surfaces
         * only later as ERROR_NO_APP_ID_FOUND from startForLogin or startForWidgetLogin.
         */
        private Integer appId;
        private DGTheme theme;
        /**
         * The language defaults to "TR" and the environment to production when their setters are
         * not called.
         */
        private String language = "TR";
        private DGEnv dgEnv = DGEnv.PROD;

        public Builder appId(Integer appId) {
            this.appId = appId;
            return this;
        }

        public DGLoginCoordinator build() {
            return new DGLoginCoordinator(this);
        }

        public Builder environment(DGEnv dgEnv) {
            this.dgEnv = dgEnv;
            return this;
        }

        public DGTheme getDGTheme() {
            // Builds a fresh default DGTheme on each call when no theme was set, rather than
            // caching one.
            return theme != null ? theme : new DGTheme.Builder().build();
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder theme(DGTheme theme) {
            this.theme = theme;
            return this;
        }
    }

    public static DGResult getDGResult(Intent data) {
        // The result is read from the "bundle.key.item" extra and cast to DGResult; when that
        // extra is missing, a new ERROR_APPLICATON result with a fixed user message is returned
        // instead of null.
        if (data.hasExtra("bundle.key.item")) {
            return (DGResult) data.getSerializableExtra("bundle.key.item");
        } else {
            return new DGResult(DGResultType.ERROR_APPLICATON, "İşleminizi şu anda gerçekleştiremiyoruz.");
        }
    }

    public static DGLoginCoordinator getInstance() {
        return instance;
    }

    private static void logoutFromApplication(final Context context, LogoutRequestDto logoutRequestDto) {
        // Sends the request asynchronously through the Retrofit service from SessionManager.
        // onResponse fires for any HTTP status, error codes included, and onFailure covers network
        // errors, so every outcome ends with clearSession.
        SessionManager.getInstance().getDgService(context).logout(logoutRequestDto).enqueue(new Callback<LogoutResponseDto>() {
            @Override
            public void onResponse(Call<LogoutResponseDto> call, Response<LogoutResponseDto> response) {
                SessionManager.getInstance().clearSession(context);
            }

            @Override
            public void onFailure(Call<LogoutResponseDto> call, Throwable t) {
                SessionManager.getInstance().clearSession(context);
            }
        });
        // Runs right after the call is queued, so local storage is cleared before the server
        // answers, while the session itself is cleared only inside the callback.
        GateHelper.clearStorage(context);
    }

    public void clearInstances() {
        // Public, so callers can reset the session without building a new coordinator; the
        // constructor also calls it.
        SessionManager.getInstance().clearSession(null);
    }

    public void startForWidgetLogin(Context context) throws DGException {
        // Only the app id is checked here, because the widget flow takes a plain Context instead
        // of an activity or fragment.
        if (SessionManager.getInstance().getAppId() == null) {
            throw new DGException(DGExceptionType.ERROR_NO_APP_ID_FOUND);
        }

        SessionManager.getInstance().initDgService(context);
        DGWidgetLoginHandler dgWidgetLoginHandler = new DGWidgetLoginHandler();
        // The callback is built around the same handler it is attached to, so the handler has to
        // exist first, and start(context) runs only after the callback is set.
        dgWidgetLoginHandler.setCallback(new DGWidgetLoginCallback(dgWidgetLoginHandler));
        dgWidgetLoginHandler.start(context);
    }

}
