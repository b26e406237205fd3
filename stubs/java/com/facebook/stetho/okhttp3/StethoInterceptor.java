/*
 * Stand-in for stetho-okhttp3 (com.facebook.stetho.okhttp3), which no registry serves here: the
 * network interceptor that would show the app's HTTP traffic in a debugger; it passes each request
 * through unchanged.
 */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Passes each request on and returns its response as it is.
 */
public class StethoInterceptor implements Interceptor {

    public StethoInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Stetho's own interceptor also reports each exchange to a connected inspector; this one
        // reports none.
        return chain.proceed(chain.request());
    }
}
