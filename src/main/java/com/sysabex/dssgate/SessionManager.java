package com.sysabex.dssgate;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysabex.dssgate.client.dto.response.ContextUrlAppIdContext;
import com.sysabex.dssgate.client.dto.response.GetAppConfigResponseDto;
import com.sysabex.dssgate.client.model.RegionCode;
import com.sysabex.dssgate.model.DGEnv;
import com.sysabex.dssgate.service.DGService;
import com.sysabex.dssgate.service.GoogleAnalyticsService;
import com.sysabex.dssgate.service.UrlConfig;
import com.sysabex.dssgate.service.ConnectionInterceptor;
import com.sysabex.dssgate.service.CookieInterceptor;
import com.sysabex.dssgate.service.RewriteBaseUrlInterceptor;
import com.sysabex.dssgate.service.UserAgentInterceptor;
import com.sysabex.dssgate.util.AppLogger;
import com.sysabex.dssgate.util.GateHelper;
import com.sysabex.dssgate.util.TextResources;

import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Process-wide session state: app config, ids, language, cookies, theme and the HTTP services.
 */
public class SessionManager {

    /**
     * Created lazily with no locking, so the first getInstance call should be made on one thread.
     */
    private static SessionManager instance;

    private DGEnv environment;
    private DGService dgService;
    private GetAppConfigResponseDto appConfig;
    private ContextUrlAppIdContext contextUrlAppId;
    private String language;
    private DGTheme theme;
    /**
     * Shared with joinCookies and saved in the bundle; at most one entry contains "DGSession" once
     * addCookie has run.
     */
    private HashSet<String> cookies = new HashSet<>();

    private Integer appId;
    private String uniqueId;
    private Boolean autoLoginOnly;

    private GoogleAnalyticsService analyticsService;


    public DGTheme getTheme(Context context) {
        if (theme == null) {
            theme = GateHelper.loadTheme(context);
        }
        return theme;
    }

    public GoogleAnalyticsService getAnalyticsService(Context context) {
        if (analyticsService == null) {
            // Double-checked locking; the field is not volatile, so another thread could see a
            // partly built value.
            synchronized (SessionManager.class) {
                if (analyticsService == null) {
                    if (context == null) {
                        // Returns null when no context is given, and callers then dereference that
                        // null.
                        return null;
                    }

                    initAnalytics(context);
                }
            }
        }
        return analyticsService;
    }

    public String getUniqueId() {
        return uniqueId;

    }

    public DGService getDgService(Context context) {
        if (dgService == null) {
            initDgService(context);
        }
        return dgService;
    }

    /**
     * Gets the environment; PROD when none is set.
     *
     * @return environment
     */
    public DGEnv getEnvironment() {
        if (environment == null) {
            return DGEnv.PROD;
        }
        return environment;
    }

    public String getLanguage() {
        return language;
    }

    /**
     *
     * @return AppConfig
     */
    public GetAppConfigResponseDto getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(GetAppConfigResponseDto appConfig) {
        this.appConfig = appConfig;
        TextResources.reset();
    }

    /**
     * Gets the context url and app id pair selected for this app.
     *
     * @return the selected ContextUrlAppIdContext
     */
    public ContextUrlAppIdContext getContextUrlAppId() {
        return contextUrlAppId;
    }

    /**
     * @return the session cookies, each followed by ';'
     */
    public static String joinCookies() {
        StringBuilder result = new StringBuilder();
        HashSet<String> cookies = getInstance().getCookies();
        for (String current : cookies) {
            result.append(current).append(";");
        }
        return result.toString();
    }

    private static String buildUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        // Android and device type info
        sb.append(System.getProperty("http.agent"));
        // Make sure the agent is marked as mobile
        if (!sb.toString().toLowerCase(Locale.ENGLISH).contains("mobile"))
            sb.append(" Mobile ");

        // App name, app id and device id
        sb.append(" ;App=Digital Gate (2.0.13), ");
        sb.append("AppID(" + SessionManager.getInstance().getAppId() + "); ");
        sb.append("UniqueId=(" + GateHelper.getDeviceId(context) + "); ");
        return sb.toString();
    }


    private JacksonConverterFactory createJsonConverter() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Ignoring unknown JSON fields keeps parsing working when the server adds new fields.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return JacksonConverterFactory.create(objectMapper);
    }

    /**
     * Gets all region codes of the app config
     *
     * @return list of RegionCode
     */
    public List<RegionCode> getRegionCodes() {
        // Throws a NullPointerException when no app config has been loaded.
        return appConfig.getRegionCodeList();
    }

    /**
     * Get Default Region
     *
     * @return RegionCode
     */
    public RegionCode getDefaultRegion() {
        for (RegionCode regionCode : getRegionCodes()) {
            // Ids are compared with ==, so this only matches by value when both are primitive
            // ints.
            if (regionCode.getId() == appConfig.getDefaultRegion()) {
                return regionCode;
            }
        }
        // Falls back to +90 / TR when no region matches the default id.
        RegionCode regionCode = new RegionCode();
        regionCode.setRegionCode("+90");
        regionCode.setCountryName("Türkiye");
        regionCode.setCountryIsoCode("TR");
        return regionCode;
    }

    /**
     * Finds the region with the given id, or the default region when there is none.
     */
    public RegionCode findRegionById(int regionId) {
        for (RegionCode regionCode : getRegionCodes()) {
            if (regionCode.getId() == regionId) {
                return regionCode;
            }
        }
        return getDefaultRegion();
    }

    /**
     * Get DGServiceInstance
     *
     * @return DgServiceInstance
     */
    public DGService getDgServiceInstance() {
        return dgService;
    }

    public Integer getAppId() {
        return appId;
    }

    /**
     * Gets the config map of the app config; an empty map if there is no app config.
     *
     * @return config Map
     */
    public Map<String, String> getConfigMap() {
        if (appConfig == null) {
            // A new map is returned on each call, so changes to it are not kept.
            return new HashMap<>();
        }
        return appConfig.getConfigMap();
    }

    /**
     * @return FlagOnlyAutoLoginBoolean flag
     */
    public Boolean isAutoLoginOnly() {
        return autoLoginOnly;
    }

    /**
     * Clears the cookies, the selected context url and the loaded texts.
     */
    public void clearSession(Context context) {

        if (context != null) {
            getInstance().clearCookies(context);
        }
        // After this, getContextUrlAppId returns null and the screens treat the session as
        // invalid.
        contextUrlAppId = null;
        TextResources.reset();
    }

    /**
     * Gets the single instance.
     *
     * @return the single instance
     */
    public static SessionManager getInstance() {

        if (instance == null) {
            instance = new SessionManager();
            // Each new instance starts with a default theme, so getTheme only loads a saved theme
            // after setTheme(null).
            instance.theme = new DGTheme.Builder().build();

        }
        return instance;
    }

    /**
     * Sets the language.
     *
     * @param language the new language tag
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Adds a cookie, keeping only the newest DGSession cookie, and sets all cookies on the
     * WebView cookie manager for the base url.
     */
    public void addCookie(String key) {

        // A copy is iterated so entries can be removed from cookies inside the loop.
        ArrayList<String> cookiesHistory = new ArrayList<String>(cookies);
        // A new DGSession cookie replaces every older DGSession entry.
        if (key.contains("DGSession")) {
            for (String cookie : cookiesHistory) {
                // Control dg session cookie
                if (cookie != null && cookie.contains("DGSession")) {

                    // Remove cookie
                    cookies.remove(cookie);

                }

            }
        }
        cookies.add(key);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();

        // Cookie'ler context url'e ekleniyor
        AppLogger.logDebug("CONTEXT_URL", UrlConfig.getBaseUrl());
        cookiesHistory = new ArrayList<String>(cookies);
        for (String cookie : cookiesHistory) {

            // Control cookie
            if (cookie == null) {
                continue;
            }

            // Set webView cookie
            cookieManager.setCookie(UrlConfig.getBaseUrl(), cookie);
            AppLogger.logDebug(" cookieManager.setCookie()");
        }
        // On API 22 and later flush persists the cookies; older versions need CookieSyncManager,
        // which initDgService creates there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            cookieManager.flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
            cookieSyncMngr.sync();
        }
    }


    /**
     * Sends a screen view to the analytics service.
     *
     * @param context   context
     * @param loginPage current page
     * @return A retrofit Call for ensuring observables. Do not forget to enqueue.
     */
    public Call<ResponseBody> trackScreenView(Context context, String loginPage) {
        // The variable names do not match the values: this one holds the device id and is sent in
        // both of the first two positions.
        final String languageId = GateHelper.getDeviceId(context);
        final String language = GateHelper.getSavedIdValue(context);
        // deviceManufeter and operator are both read from the same saved token.
        final String deviceManufeter = GateHelper.getSavedToken(context);
        final String operator = GateHelper.getSavedToken(context);

        return getAnalyticsService(context)
                .sendScreenView(languageId, languageId,
                        "Android", language, deviceManufeter,
                        operator, "FastLogin", "2.0.13", "com.sysabex.fastlogin", loginPage);
    }

    /**
     * Sends a login event to the analytics service; a null result message means success.
     *
     * @param context       context
     * @param resultMessage result message, null on success
     * @param eventType     event type
     * @return A retrofit Call for ensuring observables. Do not forget to enqueue.
     */
    public Call<ResponseBody> trackEvent(Context context, String resultMessage, String eventType) {
        final String languageId = GateHelper.getDeviceId(context);
        final String language = GateHelper.getSavedIdValue(context);
        // isSuccess and status hold the same value: a null message gives "Success".
        final String isSuccess = resultMessage == null ? "Success" : "Failure";
        final String deviceVersion = GateHelper.getSavedToken(context);
        final String operator = GateHelper.getSavedToken(context);
        final String status = resultMessage == null ? "Success" : "Failure";

        return getAnalyticsService(context).sendGaEvent(languageId, languageId, eventType, resultMessage, isSuccess, "Android",
                language, deviceVersion, operator, "FastLogin", "2.0.13", "com.sysabex.fastlogin",
                "Function", "Login", status);
    }

    /**
     * Saves the session into the given bundle so that it can be restored later.
     */
    public void saveState(Bundle outState) {
        outState.putSerializable("bundle.key.login.app.config", appConfig);
        outState.putString("bundle.key.login.app.lang", language);
        outState.putSerializable("bundle.key.login.cookies", cookies);
        outState.putParcelable("bundle.key.login.theme", theme);
        // appId and autoLoginOnly are saved only when set, so restoreState leaves them null
        // otherwise.
        if (appId != null) {
            outState.putInt("bundle.key.login.app.id", appId);
        }
        // Only a flag is saved; the service is rebuilt from the context in restoreState.
        outState.putBoolean("bundle.key.login.dgservice.flag", dgService != null);
        outState.putSerializable("bundle.key.login.context.list", contextUrlAppId);
        outState.putSerializable("bundle.key.login.env", environment);
        outState.putString("bundle.key.login.unique.id", uniqueId);
        if (autoLoginOnly != null) {
            outState.putBoolean("bundle.key.login.auto.login.only", autoLoginOnly);
        }
    }

    public void restoreState(Bundle savedInstanceState, Context context) {
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey("bundle.key.login.app.config")) {
            appConfig = (GetAppConfigResponseDto) savedInstanceState.getSerializable("bundle.key.login.app.config");
        }
        if (savedInstanceState.containsKey("bundle.key.login.app.lang")) {
            language = savedInstanceState.getString("bundle.key.login.app.lang");
        }
        if (savedInstanceState.containsKey("bundle.key.login.cookies")) {
            // The saved set replaces the current one, including any cookies added since.
            cookies = (HashSet<String>) savedInstanceState.getSerializable("bundle.key.login.cookies");
        }
        if (savedInstanceState.containsKey("bundle.key.login.theme")) {
            theme = savedInstanceState.getParcelable("bundle.key.login.theme");
        }
        if (savedInstanceState.containsKey("bundle.key.login.app.id")) {
            appId = savedInstanceState.getInt("bundle.key.login.app.id");
        }
        // Rebuilt only when a service existed at save time.
        if (savedInstanceState.getBoolean("bundle.key.login.dgservice.flag", false)) {
            initDgService(context);
        }
        if (savedInstanceState.containsKey("bundle.key.login.context.list")) {
            contextUrlAppId = (ContextUrlAppIdContext) savedInstanceState.getSerializable("bundle.key.login.context.list");
        }
        if (savedInstanceState.containsKey("bundle.key.login.env")) {
            environment = (DGEnv) savedInstanceState.getSerializable("bundle.key.login.env");
        }
        if (savedInstanceState.containsKey("bundle.key.login.unique.id")) {
            uniqueId = savedInstanceState.getString("bundle.key.login.unique.id");
        }
        if (savedInstanceState.containsKey("bundle.key.login.auto.login.only")) {
            autoLoginOnly = savedInstanceState.getBoolean("bundle.key.login.auto.login.only");
        }
    }

    /**
     * Sets the theme instance
     *
     * @param theme the new theme
     */
    public void setTheme(DGTheme theme) {
        this.theme = theme;
    }

    /**
     * Sets the environment
     *
     * @param environment the new environment
     */
    public void setEnvironment(DGEnv environment) {
        this.environment = environment;
    }

    /**
     * Sets the auto-login-only flag
     *
     * @param autoLoginOnly the new flag
     */
    public void setAutoLoginOnly(Boolean autoLoginOnly) {
        this.autoLoginOnly = autoLoginOnly;
    }

    /**
     * Sets the app id
     *
     * @param appId the new app id
     */
    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    /**
     * Sets the unique id
     *
     * @param uniqueId the new unique id
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Selects the contextUrl configuration whose app id matches this app's id.
     */
    public void selectContextUrl(List<ContextUrlAppIdContext> contextUrlList) {
        for (ContextUrlAppIdContext contextUrlAppId : contextUrlList) {
            // Calls equals on the element's id, so a null app id in the list throws; when nothing
            // matches, the old selection stays.
            if (contextUrlAppId.getAppId().equals(SessionManager.getInstance().getAppId())) {
                this.contextUrlAppId = contextUrlAppId;
                break;
            }
        }
    }

    /**
     * Gets the cookies.
     *
     * @return the cookies
     */
    private HashSet<String> getCookies() {
        return cookies;
    }

    private void initAnalytics(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(UrlConfig.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(UrlConfig.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(UrlConfig.writeTimeout, TimeUnit.SECONDS);

        // Add user agent interceptor to the analytics service
        UserAgentInterceptor userAgent = new UserAgentInterceptor(buildUserAgent(context));
        builder.addInterceptor(userAgent);

        JacksonConverterFactory jacksonConverterFactory = createJsonConverter();
        analyticsService = new Retrofit.Builder()
                .baseUrl(UrlConfig.getGoogleAnalyticsUrl())
                .client(builder.build())
                .addConverterFactory(jacksonConverterFactory)
                .build().create(GoogleAnalyticsService.class);


    }

    public void initDgService(Context context) {

        // The current theme is saved here so getTheme can load it again via GateHelper after a
        // restart.
        GateHelper.saveTheme(context, getInstance().getTheme(context));
        if (UrlConfig.prodBaseUrl == null) {
            UrlConfig.prodBaseUrl = context.getString(R.string.dg_base_url);
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Configure the timeouts for OkHttpClient
        builder.connectTimeout(UrlConfig.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(UrlConfig.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(UrlConfig.writeTimeout, TimeUnit.SECONDS);

        builder.addInterceptor(new ConnectionInterceptor());

        // Add Cookie interceptor - provides the interception functionality
        CookieInterceptor cookieIntercepter = new CookieInterceptor();
        builder.addInterceptor(cookieIntercepter);

        // Add user agent interceptor to the dgService
        UserAgentInterceptor userAgent = new UserAgentInterceptor(buildUserAgent(context));
        builder.addInterceptor(userAgent);

        // Interceptors run in the order added, so this URL rewrite is applied after the cookie and
        // user-agent ones.
        builder.addInterceptor(new RewriteBaseUrlInterceptor());

        // This cookie manager is set up but never attached to the client.
        java.net.CookieManager cookieManager = new java.net.CookieManager();

        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Must run before CookieSyncManager.getInstance is used in addCookie on these older
            // versions.
            CookieSyncManager.createInstance(context);
        }

        JacksonConverterFactory jacksonConverterFactory = createJsonConverter();
        dgService = new Retrofit.Builder()
                .baseUrl(UrlConfig.getBaseUrl())
                .client(builder.build())
                .addConverterFactory(jacksonConverterFactory)
                .build().create(DGService.class);

    }

    private void clearCookies(Context context) {

        if (this.cookies == null) {
            this.cookies = new HashSet<>();
        }
        this.cookies.clear();

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Clears all cookies; flush makes the removal persist.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            // Older versions need the sync manager started around the removal and a sync at the
            // end.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            cookieManager.removeAllCookie();

            cookieManager.setCookie(UrlConfig.getBaseUrl(), null);

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
