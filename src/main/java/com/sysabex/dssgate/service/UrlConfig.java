/*
 * Static URL and timeout settings. getBaseUrl prefers the context URL held by SessionManager and
 * otherwise picks a default by environment. Because it is read at call time, the result can change
 * between requests once a context URL is stored.
 */
package com.sysabex.dssgate.service;

import com.sysabex.dssgate.SessionManager;
import com.sysabex.dssgate.client.dto.response.ContextUrlAppIdContext;
import com.sysabex.dssgate.model.DGEnv;

public class UrlConfig {

    public static int connectTimeout = 10;
    public static int readTimeout = 20;
    public static int writeTimeout = 20;

    private static String testBaseUrl = "https://test.gateway.example/fast_static/";
    private static String prpBaseUrl = "https://prp.gateway.example/fast_static/";
    /**
     * The gateway, from the setting R.string.dg_base_url; SessionManager.initDgService reads it
     * when none is set.
     */
    public static String prodBaseUrl;
    private static String googleAnalyticsUrl = "https://www.google-analytics.com/";

    public static String getGoogleAnalyticsUrl() {
        return googleAnalyticsUrl;
    }

    public static String getBaseUrl() {
        ContextUrlAppIdContext contextUrlAppIdContext = SessionManager.getInstance().getContextUrlAppId();

        if (contextUrlAppIdContext == null) {
            return getDefaultBaseUrl();
        }

        // The slash is appended, so a context URL ending in /ctx yields .../ctx/ and request paths
        // attach after it.
        return contextUrlAppIdContext.getContextUrl() + "/";
    }

    private static String getDefaultBaseUrl() {
        // TEST and PRP get fixed URLs, while PROD or a null environment gets prodBaseUrl.
        if (DGEnv.TEST.equals(SessionManager.getInstance().getEnvironment())) {
            return testBaseUrl;
        } else if (DGEnv.PRP.equals(SessionManager.getInstance().getEnvironment())) {
            return prpBaseUrl;
        } else {
            return prodBaseUrl;
        }
    }
}
