/*
 * Reads and writes string values in one private SharedPreferences file, and every method opens
 * that file by the same name in MODE_PRIVATE. Each method checks the context for null first;
 * setters then do nothing and getters return their fallback value. Some writes use commit, which
 * writes to disk before returning, and others use apply, which updates the in-memory copy at once
 * and writes in the background. The client secret passes through KeyStoreCipher on the way in and
 * out, so the file holds Base64 RSA ciphertext rather than the plain value.
 */
package com.sysabex.dssgate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GatePreferences {

    /**
     * All methods here share this file name, so renaming it would leave values written earlier
     * unreachable.
     */
    private static final String GATE_PREFERENCES = "DIGITAL_GATE_PREFERENCES";

    private static final String MSISDN_WITH_MD5 = "encrypted_msisdn";

    private static final String KEY_APP_NAME = "application_name";

    private static final String KEY_REMEMBER_ME_COOKIES_NAME = "mobileConnectCookiesRememberMe";

    private static final String DG_THEME = "dgTheme";

    private static final String CLIENT_SECRET = "clientSecret";


    /**
     * Returns an empty string when the context is null or nothing was saved.
     */
    public static String getRememberMeCookies(Context context) {
        String cookies = "";

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            cookies = preferences.getString(KEY_REMEMBER_ME_COOKIES_NAME, "");
        }
        return cookies;
    }

    public static void saveRememberMeCookies(Context context, String rememberMeCookies) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_REMEMBER_ME_COOKIES_NAME, rememberMeCookies);
            // commit writes synchronously, so the cookies are on disk when this method returns.
            editor.commit();
        }
    }

    public static void saveEncryptedMsisdn(Context context, String msisdn) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(MSISDN_WITH_MD5, msisdn);
            // apply returns at once; a read straight after still sees the new value through the
            // in-memory copy.
            editor.apply();
        }
    }

    /**
     * Never returns an empty value: a null context, a missing key and a stored empty string all
     * yield "hashedId".
     */
    public static String getEncryptedMsisdn(Context context) {

        String encryptedMsisdn = "hashedId";

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            encryptedMsisdn = preferences.getString(MSISDN_WITH_MD5, "hashedId");
            // getString's default only covers a missing key, so a stored empty string has to be
            // replaced here.
            if (encryptedMsisdn.isEmpty()) {
                encryptedMsisdn = "hashedId";
            }
        }
        return encryptedMsisdn;
    }

    public static void saveApplicationName(Context context, String applicationName) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(KEY_APP_NAME, applicationName);
            editor.apply();
        }
    }

    /**
     * Falls back to an empty string when the context is null or no name was saved.
     */
    public static String getApplicationName(Context context) {

        String appName = "";

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            appName = preferences.getString(KEY_APP_NAME, "");
        }
        return appName;
    }


    /**
     * Generic storage method
     *
     * @param context current context
     * @param key     key
     * @param value   value
     */
    public static void savePreference(Context context, String key, String value) {

        // Any key is written to the same file, so a caller key equal to one of the constants above
        // overwrites that value.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(key, value);
            editor.commit();
        }
    }

    public static String getPreference(Context context, String key) {

        String value = "";
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            // Missing keys and a null context both give an empty string, never null.
            value = preferences.getString(key, "");
        }
        return value;
    }

    public static void removePreference(Context context, String key) {

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Removing a key that is not present is harmless, and commit makes the removal
            // synchronous.
            editor.remove(key);
            editor.commit();
        }
    }


    public static void saveTheme(Context c, String theme) {
        if (c != null) {
            SharedPreferences preferences = c.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(DG_THEME, theme);
            editor.apply();
        }
    }

    public static String getTheme(Context c) {
        if (c != null) {
            SharedPreferences preferences = c.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            // Unlike most getters here, this one returns null, not an empty string, when no theme
            // is saved or the context is null.
            return preferences.getString(DG_THEME, null);
        }
        return null;
    }

    /**
     * Encrypt client secret and store it to local storage
     *
     * @param context     current context
     * @param clientValue client secret
     */
    public static void saveClientSecret(Context context, String clientValue) {

        // encrypt yields null for an empty input or on any error, and that result is passed to
        // storage unchanged.
        clientValue = KeyStoreCipher.getInstance(context).encrypt(clientValue);

        storeClientSecret(context, clientValue);

    }

    /**
     * Get client secret
     *
     * @param context current context
     * @return client secret
     */

    public static String getClientSecret(Context context) {

        // The stored value is the Base64 ciphertext written by saveClientSecret.
        String base64Value = readStoredClientSecret(context);

        // A missing or empty value returns null without touching the keystore.
        if (TextUtils.isEmpty(base64Value)) {
            return null;
        }

        // decrypt returns null on any failure, so callers must handle null even when a value was
        // stored.
        base64Value = KeyStoreCipher.getInstance(context).decrypt(base64Value);

        return base64Value;
    }

    /**
     * Write client secret to local storage
     *
     * @param context     current context
     * @param clientValue client secret
     */
    private static void storeClientSecret(Context context, String clientValue) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(CLIENT_SECRET, clientValue);
            editor.apply();
        }
    }

    /**
     * Get the client secret from local storage
     *
     * @param context current context
     * @return client secret
     */
    private static String readStoredClientSecret(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            return preferences.getString(CLIENT_SECRET, null);
        }
        return null;
    }

    /**
     * Only the stored ciphertext is removed; the keystore key pair stays in place for the next
     * saveClientSecret.
     */
    public static void clearClientSecret(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(GATE_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(CLIENT_SECRET);
            editor.apply();
        }
    }

}
