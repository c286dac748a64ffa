package com.sysabex.dssgate.service;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes each call on; a call that finds no connection fails with an IOException, which the
 * callbacks report as a network error.
 */
public class ConnectionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
