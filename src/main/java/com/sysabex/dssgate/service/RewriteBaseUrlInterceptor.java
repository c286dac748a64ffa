/*
 * OkHttp interceptor that swaps the start of each request URL for UrlConfig.getBaseUrl(), read
 * anew on every request, and leaves the rest of the path and the query untouched.
 */
package com.sysabex.dssgate.service;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import com.sysabex.dssgate.util.AppLogger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replaces the scheme, host and port of each request with the configured base URL, including its path,
 * on every call.
 */
public class RewriteBaseUrlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request newRequest = originalRequest.newBuilder()
                .url(rewriteUrl(originalRequest.url().toString()))
                .build();

        return chain.proceed(newRequest);
    }

    /**
     * Cuts the protocol, "://", the authority and one slash, then prepends the base URL. For
     * example, a request for /login/startLogin.json under the TEST default becomes
     * fast_static/login/startLogin.json on the test host. A malformed URL is logged and passed
     * through unchanged.
     */
    private String rewriteUrl(String url) {
        String baseUrl = null;

        try {
            baseUrl = new URL(url).getProtocol() + "://" + new URL(url).getAuthority() + "/";
        } catch (MalformedURLException e) {
            AppLogger.logError(AppLogger.getTag(), e.getMessage());

            return url;
        }

        return UrlConfig.getBaseUrl() + url.substring(baseUrl.length());
    }
}
