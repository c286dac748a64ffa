/*
 * Looks up display strings in the session's config map with keys built from the lower-cased
 * language prefix, a dot and the caller's key. The singleton captures the config map and language
 * the first time getInstance runs, so later session changes are seen only after reset. A missing
 * or empty entry falls back to the caller's default text, or to a fixed message for the
 * one-argument getText, and to the built key itself when the default is empty.
 */
package com.sysabex.dssgate.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.sysabex.dssgate.SessionManager;

public class TextResources {
    private String prefix;
    private Map<String, String> entries;
    private static TextResources instance;

    private TextResources(Map<String, String> entries, String prefix) {
        this.entries = entries;
        this.prefix = prefix;
    }

    public static TextResources getInstance() {
        if (instance == null) {
            Map<String, String> entries;
            SessionManager sessionManager = SessionManager.getInstance();
            Map<String, String> configMap = sessionManager.getConfigMap();
            entries = configMap == null ? new HashMap<String, String>() : configMap;
            // lookup lower-cases this prefix, so the session language must not be null.
            instance = new TextResources(entries, sessionManager.getLanguage());
        }
        return instance;
    }

    private static String lookup(String key, String defaultText) {
        // only the prefix is lower-cased, the key is used as given
        String resKey = getInstance().prefix.toLowerCase(Locale.ENGLISH) + "." + key;
        String text = resKey;
        Map<String, String> entries = getInstance().entries;
        if (entries != null) {
            String value = entries.get(resKey);
            if (!TextUtils.isEmpty(value))
                text = value;
        }
        // With prefix "TR" and key "login.title", resKey is "tr.login.title"; when it is unmapped
        // and the default is "Hi" the result is "Hi", and with an empty default it is
        // "tr.login.title".
        return (text.equals(resKey) && !TextUtils.isEmpty(defaultText)) ? defaultText : text;
    }

    public static String getText(String resKey) {
        return String.valueOf(lookup(resKey, "İşleminizi şu anda gerçekleştiremiyoruz."));
    }

    public static void reset() {
        instance = null;
    }

    public static String getText(String resKey, String defaultText) {
        return String.valueOf(lookup(resKey, defaultText));
    }

}
