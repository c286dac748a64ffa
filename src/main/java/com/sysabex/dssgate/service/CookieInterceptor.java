package com.sysabex.dssgate.service;

import com.sysabex.dssgate.SessionManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the session cookies (DGSession among them) with each call and keeps the ones the gateway
 * sets, which SessionManager also hands to the WebView.
 */
public class CookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String cookies = SessionManager.joinCookies();
        if (!cookies.isEmpty()) {
            builder.header("Cookie", cookies);
        }
        Response response = chain.proceed(builder.build());
        for (String cookie : response.headers("Set-Cookie")) {
            SessionManager.getInstance().addCookie(cookie.split(";")[0]);
        }
        return response;
    }
}
