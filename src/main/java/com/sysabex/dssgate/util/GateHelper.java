/*
 * Static helpers for the gateway client: thin wrappers that save and read values through
 * GatePreferences, device id generation cached in GateClient, Jackson-based theme storage and
 * Bundle conversion, network and operator checks, and login-reply handling. The login path runs
 * handleAuthorizeResponse, then handleLoginResponse, then sendFlowRequest, which stores the
 * encrypted msisdn and, for EXIT or CONTINUE_LOGIN flow types, queues a flow call built by
 * GateClient. getDeviceId reads the id held by GateClient and falls back to generateDeviceId,
 * which writes its result back there so later calls reuse it. saveTheme and loadTheme share one
 * JSON format.
 */
package com.sysabex.dssgate.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.dssgate.DGTheme;
import com.sysabex.dssgate.GateClient;
import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.response.AuthorizeResponseDto;
import com.sysabex.dssgate.client.dto.response.BaseLoginResponseDto;
import com.sysabex.dssgate.client.model.FlowType;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GateHelper {
    /**
     * Despite its name, this resolves key as a color resource id through ContextCompat and returns
     * the ARGB color; nothing is read from stored preferences.
     */
    public static int getStoredInt(Context context, int key) {
        return ContextCompat.getColor(context, key);
    }

    /**
     * Stores the value as the encrypted msisdn; getSavedToken reads it back, and
     * handleLoginResponse calls this for every login reply.
     */
    public static void saveValue(Context context, String token) {
        GatePreferences.saveEncryptedMsisdn(context, token);
    }

    /**
     * Returns the id cached in GateClient when it is non-empty; otherwise it generates one, which
     * also caches it for the next call.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(GateClient.getInstance().getDeviceId())) {
            return GateClient.getInstance().getDeviceId();
        } else return generateDeviceId(context);
    }

    public static String getAndroidId(Context context) {
        String id = "";

        // Concatenating onto an empty string turns a null ANDROID_ID into the text "null" instead
        // of returning null.
        id += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        return id;
    }

    /**
     * Reads the client secret that storeKey saves.
     */
    public static String getSavedValue(Context context) {
        return GatePreferences.getClientSecret(context);
    }

    public static String getSavedToken(Context context) {
        return GatePreferences.getEncryptedMsisdn(context);
    }

    /**
     * Reads the remember-me cookies written by storeValue.
     */
    public static String getSavedSession(Context context) {
        return GatePreferences.getRememberMeCookies(context);
    }

    /**
     * Polynomial hash with seed 1 and multiplier 63 that wraps silently on long overflow; null or
     * empty input gives 0. For "ab": 1*63+97 = 160, then 160*63+98 = 10178.
     */
    public static long hashString(String inputString) {
        long h = 0; // Call the hash h. Set it equal to 0, as the base case

        if (inputString != null && inputString.length() > 0) {
            h = 1;
            for (int i = 0; i < inputString.length(); i++) {
                h = h * 63 + inputString.charAt(i);
            }
        }
        return h;
    }

    /**
     * True only when isNetworkConnected finds mobile data in use without wifi and the current
     * network operator code passes isSysabexOperator.
     */
    public static boolean isSysabexNetwork(Context context) {
        return isNetworkConnected(context) && isSysabexOperator(context);
    }

    public static void saveApplicationName(Context context, String value) {
        GatePreferences.saveApplicationName(context, value);
    }

    public static void storeValue(Context context, String cookies) {
        GatePreferences.saveRememberMeCookies(context, cookies);
    }

    public static String getValue(Context context, String key) {
        return GatePreferences.getPreference(context, key);
    }

    public static void removeValue(Context context, String key) {
        GatePreferences.removePreference(context, key);
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Jackson first turns obj into a map, so nested objects arrive as maps and arrays as lists;
     * each entry is then put into the Bundle as Serializable, and a value that does not implement
     * Serializable throws ClassCastException at the cast.
     */
    public static Bundle toBundle(Object obj) {
        ObjectMapper oMapper = new ObjectMapper();
        Map<String, Object> map = oMapper.convertValue(obj, new TypeReference<Map<String, Object>>() {
        });

        Bundle bundle = new Bundle();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
        }

        return bundle;
    }

    /**
     * Returns the name of an account of type com.google that matches the email pattern; if several
     * match, the last one in the AccountManager list wins. Returns null when GET_ACCOUNTS is not
     * granted or no account matches.
     */
    public static String getGoogleEmail(Context context) {
        String email = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        boolean hasGetAccountPermission = hasPermission(context, "android.permission.GET_ACCOUNTS");
        if (hasGetAccountPermission) {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (account.type.equalsIgnoreCase("com.google")) {
                    if (emailPattern.matcher(account.name).matches()) {
                        email = account.name;
                    }
                }
            }
        }
        return email;
    }

    /**
     * Saves the encrypted msisdn from every reply, then sends a flow request only for EXIT or
     * CONTINUE_LOGIN: EXIT passes the reply's detail result, CONTINUE_LOGIN passes null, and any
     * other flow type stops after the save. getResultStatus() must not be null.
     */
    public static void handleLoginResponse(Activity context, BaseLoginResponseDto responseDto, String token) {
        String m = responseDto.getEncryptedMsisdn();
        FlowType flowType = responseDto.getResultStatus().getFlowType();
        saveValue(context, m);
        boolean continueLogin = flowType == FlowType.CONTINUE_LOGIN;

        if (responseDto.getResultStatus().getFlowType() == FlowType.EXIT || continueLogin) {

            sendFlowRequest(context, continueLogin ? null : responseDto.getResultStatus().getDetailResult(), token);
        }
    }

    /**
     * Like handleLoginResponse for the authorize reply; it also opens the gateway session for
     * this device, which every gateway screen checks.
     */
    public static void handleAuthorizeResponse(Activity context, AuthorizeResponseDto responseDto, String token) {
        // Runs before handleLoginResponse, so the unique id is set before any flow request is
        // queued; getDeviceId may generate and cache the id at this point.
        SessionManager.getInstance().setUniqueId(getDeviceId(context));
        handleLoginResponse(context, responseDto, token);
    }

    /**
     * GateClient builds the call, which is enqueued asynchronously, so this method returns before
     * any reply arrives.
     */
    public static void sendFlowRequest(Activity context, String detailResult, String token) {
        Call<ResponseBody> responseBodyCall = GateClient.getInstance().createFlowCall(context, detailResult, token);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * A null theme is replaced by the builder's default before serializing; if Jackson cannot
     * write the theme, the method returns without calling GatePreferences.saveTheme.
     */
    public static void saveTheme(Context context, DGTheme theme) {
        if (theme == null) {
            theme = new DGTheme.Builder().build();
        }
        ObjectMapper objectMapper = new ObjectMapper();
        String json;
        try {
            json = objectMapper.writeValueAsString(theme);
        } catch (JsonProcessingException e) {
            return;
        }
        GatePreferences.saveTheme(context, json);
    }

    public static void storeKey(Context context, String key) {
        GatePreferences.saveClientSecret(context, key);
    }

    public static void saveKeyValue(Context context, String key, String value) {
        GatePreferences.savePreference(context, key, value);
    }

    /**
     * Null or empty input is rejected before the pattern runs, so the matcher never receives null.
     */
    public static boolean isEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static void clearStorage(Context context) {
        GatePreferences.clearClientSecret(context);
    }

    public static String getSavedIdValue(Context context) {
        return GatePreferences.getApplicationName(context);
    }

    /**
     * Reads the JSON written by saveTheme; a missing or empty value, a parse failure and a null
     * parse result each produce a fresh default theme, so callers never get null.
     */
    public static DGTheme loadTheme(Context context) {
        String json = GatePreferences.getTheme(context);
        if (TextUtils.isEmpty(json)) {
            return new DGTheme.Builder().build();
        }
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            DGTheme dgTheme = objectMapper.readValue(json, DGTheme.class);
            return dgTheme != null ? dgTheme : new DGTheme.Builder().build();
        } catch (IOException e) {
            return new DGTheme.Builder().build();
        }
    }

    /**
     * True only when the wifi state is neither CONNECTED nor CONNECTING while the mobile state is
     * CONNECTED or CONNECTING. A null connectivity service, a missing wifi or mobile network
     * entry, or a null state leaves the result false.
     */
    private static boolean isNetworkConnected(Context context) {
        boolean result = false;

        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivitymanager != null) {
            if (connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                    && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                State mobile = connectivitymanager.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState();

                State wifi = connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getState();
                if (connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null
                        && connectivitymanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getState() != null) {
                    if (wifi != State.CONNECTED && wifi != State.CONNECTING) {
                        if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
                            result = true;
                        }

                    }
                }
            }
        }
        return result;
    }

    /**
     * getNetworkOperator gives the MCC in its first three digits and the MNC in the next two; for
     * example "28601" splits into "286" and "01" and returns true. Only the first five characters
     * are compared, so a six-digit code starting with 28601 also passes, and a code shorter than
     * five characters returns false.
     */
    private static boolean isSysabexOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean result = false;
        String netWorkOperatorName = manager.getNetworkOperatorName();
        String networkOperator = manager.getNetworkOperator();
        GateLogger.log("networkOperator: " + networkOperator);
        GateLogger.log("netWorkOperatorName: " + netWorkOperatorName);
        if (networkOperator != null && netWorkOperatorName != null
                && networkOperator.length() >= 5) {
            String mcc = networkOperator.substring(0, 3);
            String mnc = networkOperator.substring(3, 5);
            if (mcc.equalsIgnoreCase("286") && mnc.equalsIgnoreCase("01")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Synchronized, so calls run one at a time; the finished id is written to GateClient so that
     * getDeviceId reuses it.
     */
    @SuppressLint("HardwareIds")
    private static synchronized String generateDeviceId(Context context) {

        int sdk = android.os.Build.VERSION.SDK_INT;
        String deviceId = "";
        // A null context returns an empty id without caching it, so the next getDeviceId call
        // generates again.
        if (context == null) {
            return deviceId;
        }
        // Below API 23 the id combines ANDROID_ID, the telephony device id and the SIM serial;
        // these are read only when READ_PHONE_STATE is granted, and otherwise all three stay empty
        // strings.
        if (sdk < 23) {
            String telephonyId = "";
            String simId = "";
            String androidId = "";
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // Appending "" turns a null return into the text "null", so the hashing below
                // never receives null.
                telephonyId = telephonyManager.getDeviceId() + "";
                simId = telephonyManager.getSimSerialNumber() + "";

                androidId = "" + Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            // The UUID's high 64 bits are hashString(androidId); its low 64 bits hold the
            // telephony id's hash shifted into the upper 32 bits, OR-ed with the SIM serial's
            // hash. The final id is androidId, a dash, then the UUID text.
            UUID deviceUuid = new UUID(hashString(androidId),
                    ((long) telephonyId.hashCode() << 32)
                            | simId.hashCode());
            deviceId = androidId + "-" + deviceUuid.toString();
        } else {
            // From API 23 onward the id is ANDROID_ID alone, read without any permission check.
            deviceId = "" + Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        GateClient.getInstance().setDeviceId(deviceId);
        return deviceId;
    }
}
