/*
 * Builds and caches the HTTP clients and REST service proxies that talk to one server described by
 * a MobiRestSettings. Two client generations exist side by side: an OkHttp 2 client behind
 * Retrofit 1 RestAdapters, whose request interceptors fill the carrier/product/version path
 * parameter and add a session header, and an okhttp3 client behind Retrofit 2, whose
 * CarrierProductInterceptor rewrites a literal path segment instead. Every cached client and
 * service is created lazily under one static lock, and service getters build their client through
 * the client getters. The static enable flags are read only when a client or adapter is built, so
 * they must be set before the first getter call to affect the cached clients.
 */
package com.symerex.client.rest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.stetho.okhttp.StethoInterceptor;
import com.google.gson.Gson;
import com.symerex.client.rest.intercepter.CurlLoggerInterceptor;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * * Central class for managing REST Adapter and Services *
 */
public class MobiRestConnector {

    //In Bytes
    private static final int CACHE_SIZE = 10 * 1024 * 1024;
    /**
     * Each client generation gets its own subdirectory of the app cache dir, so the two Cache
     * objects never write to the same directory.
     */
    private static final String CACHE_SUB_DIR = "symerex_http_cache";
    private static final String CACHE_V3_SUB_DIR = "symerex_http_cache_v3";
    public static final String CACHE_TIME_ZERO = "no-cache";
    public static final String CACHE_TIME_DEFAULT = null;

    /**
     * Static, so it serialises lazy creation across every connector instance. Service getters call
     * the client getters while already holding it, which works because Java monitors are
     * reentrant.
     */
    private static final Object singletonAccessLock = new Object();

    /**
     * Used for both connect and read timeouts of the two cached clients; getHttpClientWithProxy
     * takes its own timeout instead.
     */
    private final static int HTTP_TIME_OUT = 15;// in seconds

    private MobiRestSettings mMobiRestSettings;

    /**
     * Built once on first use and never rebuilt, so later changes to the static flags or settings
     * do not reach it.
     */
    private OkHttpClient httpClientInstance = null;
    private okhttp3.OkHttpClient httpV3ClientInstance = null;
    /**
     * Service proxies are cached per connector; each getter creates its proxy at most once and
     * returns the same object afterwards.
     */
    private CoreAPI coreAPIInstance = null;
    private CoreAPIv2 coreV2APIInstance = null;
    private AuthAPI authAPIInstance = null;
    private PrefsAPI prefsAPIInstance = null;
    private GuideAPI guideAPIInstance = null;
    private GuideAPIv2 guideV2APIInstance = null;

    /**
     * Read at client build time (and at adapter build time for the log level); toggling them after
     * a cached client exists changes nothing for that client.
     */
    private static boolean enableFullLog = false;
    private static boolean enableCurlLog = false;
    private static boolean enableStetho = false;
    private static boolean enablePtp = false;

    /**
     * Random per connector unless replaced; BasicRequestInterceptor sends it with every Retrofit 1
     * request, while the Retrofit 2 path never sends it.
     */
    private UUID sessionId = UUID.randomUUID();

    /**
     * These three are read on each request by DeviceInfoRequestInterceptor, so the setters below
     * take effect even for an already created CoreAPI.
     */
    private String mDevice = Build.MODEL; //device model name
    private String mFirmware = Build.VERSION.RELEASE; //OS release version of the device
    private String mPlatform = "android"; //run platform: android

    public static void setEnableFullLog(boolean fullLog) {
        enableFullLog = fullLog;
    }

    public static void setEnableCurlLog(boolean curlLog) {
        enableCurlLog = curlLog;
    }

    public static void setEnableStetho(boolean stetho) {
        enableStetho = stetho;
    }

    public static void setEnablePtp(boolean ptp) {
        enablePtp = ptp;
    }

    public MobiRestConnector(String protocol, String host, int port, String carrier, String product, String version) {
        this(new MobiRestSettings(protocol, host, port, carrier, product, version));
    }

    public MobiRestConnector(MobiRestSettings urlInfo) {
        mMobiRestSettings = urlInfo;
    }

    //For injecting device model info
    public void setDevice(String device) {
        mDevice = device;
    }

    //For injecting firmware version
    public void setFirmware(String firmware) {
        mFirmware = firmware;
    }

    //For injecting platform
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    //Allows to set a custom session id if needed (for ex, shared with another interface)
    public void setSessionId(UUID customSessionId) {
        // Read on every Retrofit 1 request, so a change applies at once to existing services; a
        // null value would make the interceptor throw when it calls toString.
        sessionId = customSessionId;
    }

    /**
     * Retrieve or instantiate an instance of CoreAPI
     *
     * @param context application context
     * @return instance of CoreAPI for use in Service calls
     */
    public CoreAPI getCoreServices(Context context) {
        // Double-checked creation: the unlocked test skips the lock once the proxy exists, and the
        // second test inside the lock stops two threads that both saw null from each building one.
        // Only CoreAPI gets the device, firmware and platform query parameters.
        if (coreAPIInstance == null) {
            synchronized (singletonAccessLock) {
                if (coreAPIInstance == null) {
                    OkClient httpClient = new OkClient(getHttpClient(context));
                    coreAPIInstance = getRestAdapter(new DeviceInfoRequestInterceptor(), httpClient).create(CoreAPI.class);
                }
            }
        }

        return coreAPIInstance;
    }

    public CoreAPIv2 getCoreV2Services(Context context) {
        if (coreV2APIInstance == null) {
            synchronized (singletonAccessLock) {
                if (coreV2APIInstance == null) {
                    // The Retrofit 2 path uses the okhttp3 client, where the
                    // carrier/product/version segment is filled by CarrierProductInterceptor
                    // rather than by a request interceptor.
                    Retrofit retrofit = getRetrofit(getHttpV3Client(context));
                    coreV2APIInstance = retrofit.create(CoreAPIv2.class);
                }
            }
        }

        return coreV2APIInstance;
    }


    /**
     * Retrieve or instantiate an instance of AuthAPI
     *
     * @param context application context
     * @return instance of AuthAPI for use in Service calls
     */
    public AuthAPI getAuthService(Context context) {
        if (authAPIInstance == null) {
            synchronized (singletonAccessLock) {
                if (authAPIInstance == null) {
                    OkClient httpClient = new OkClient(getHttpClient(context));
                    // Auth, prefs and guide services all use BasicRequestInterceptor, so they get
                    // the path parameter and session header but no device query parameters.
                    authAPIInstance = getRestAdapter(new BasicRequestInterceptor(), httpClient).create(AuthAPI.class);
                }
            }
        }

        return authAPIInstance;
    }

    public PrefsAPI getPrefService(Context context) {
        if (prefsAPIInstance == null) {
            synchronized (singletonAccessLock) {
                if (prefsAPIInstance == null) {
                    OkClient httpClient = new OkClient(getHttpClient(context));
                    prefsAPIInstance = getRestAdapter(new BasicRequestInterceptor(), httpClient).create(PrefsAPI.class);
                }
            }
        }

        return prefsAPIInstance;
    }

    public GuideAPI getGuideServices(Context context) {
        if (guideAPIInstance == null) {
            synchronized (singletonAccessLock) {
                if (guideAPIInstance == null) {
                    OkClient httpClient = new OkClient(getHttpClient(context));
                    guideAPIInstance = getRestAdapter(new BasicRequestInterceptor(), httpClient).create(GuideAPI.class);
                }
            }
        }

        return guideAPIInstance;
    }

    public GuideAPIv2 getGuideV2Services(Context context) {
        if (guideV2APIInstance == null) {
            synchronized (singletonAccessLock) {
                if (guideV2APIInstance == null) {
                    Retrofit retrofit = getRetrofit(getHttpV3Client(context));
                    guideV2APIInstance = retrofit.create(GuideAPIv2.class);
                }
            }
        }

        return guideV2APIInstance;
    }

    /**
     * Function to create a new service of the specified class (generally from a new interface definition)
     * This will always create a new instance
     *
     * @param context  application context
     * @param classRef service interface to create
     * @return a new instance of the service
     */
    public <T> T getNewService(Context context, Class<T> classRef) {
        // A new adapter and proxy on every call, but both wrap the one cached OkHttp 2 client, so
        // caching, timeouts and interceptors are shared.
        OkClient httpClient = new OkClient(getHttpClient(context));
        return getRestAdapter(new BasicRequestInterceptor(), httpClient).create(classRef);
    }

    public <T> T getNewServiceV2(Context context, Class<T> classRef) {
        // Likewise new on each call, sharing the cached okhttp3 client.
        return getRetrofit(getHttpV3Client(context)).create(classRef);
    }

    /**
     * Create a RestAdapter for the configured host and port
     *
     * @param interceptor RequestInterceptor to add
     * @param httpClient  HTTP client to be used
     * @return a new RestAdapter
     */
    public RestAdapter getRestAdapter(RequestInterceptor interceptor, Client httpClient) {
        // Curl logging takes precedence and silences the adapter's own logging so requests are not
        // logged twice; otherwise FULL or BASIC follows enableFullLog.
        RestAdapter.LogLevel logLevel = enableCurlLog ? RestAdapter.LogLevel.NONE : (enableFullLog ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC);
        // The endpoint is protocol, "://", host, ":" and port joined, so an explicit port is
        // always part of the URL.
        return new RestAdapter.Builder()
                .setEndpoint(mMobiRestSettings.getProtocol() + "://" + mMobiRestSettings.getHost() + ":"
                        + mMobiRestSettings.getPort())
                .setRequestInterceptor(interceptor)
                .setClient(httpClient)
                .setLogLevel(logLevel).build();
    }

    public Retrofit getRetrofit(okhttp3.OkHttpClient httpClient) {
        String base = mMobiRestSettings.getProtocol() + "://" + mMobiRestSettings.getHost() + ":"
                + mMobiRestSettings.getPort();
        // Gson maps JSON bodies, and the RxJava call adapter lets service methods return RxJava
        // types as well as plain Calls.
        return new Retrofit.Builder()
                .baseUrl(base)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Create a RestAdapter for the configured host and port
     *
     * @param httpClient HTTP client to be used
     * @return a new RestAdapter
     */
    public RestAdapter getRestAdapter(Client httpClient) {
        // Same as the overload above but always with BasicRequestInterceptor, so no device query
        // parameters are added.
        RestAdapter.LogLevel logLevel = enableCurlLog ? RestAdapter.LogLevel.NONE : (enableFullLog ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC);
        return new RestAdapter.Builder()
                .setEndpoint(mMobiRestSettings.getProtocol() + "://" + mMobiRestSettings.getHost() + ":"
                        + mMobiRestSettings.getPort())
                .setRequestInterceptor(new BasicRequestInterceptor())
                .setClient(httpClient)
                .setLogLevel(logLevel).build();
    }

    /**
     * Removing the header before adding it leaves exactly one User-Agent, taken from the
     * http.agent system property. It is installed as a network interceptor, so it runs for each
     * request that actually goes to the network, not for cache hits.
     */
    private class UserAgentInterceptor implements com.squareup.okhttp.Interceptor {

        @Override
        public com.squareup.okhttp.Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
            com.squareup.okhttp.Request originalRequest = chain.request();
            com.squareup.okhttp.Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", System.getProperty("http.agent"))
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * okhttp3 twin of UserAgentInterceptor, installed on the Retrofit 2 client.
     */
    private class UserAgentV3Interceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            okhttp3.Request requestWithUserAgent = originalRequest.newBuilder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", System.getProperty("http.agent"))
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Replaces a literal path segment "{carrierproductversion}" with the segments of the
     * configured carrier/product/version string. Installed as an application interceptor, it runs
     * once per call before caching and the network interceptors, so the cache key and the logs
     * both see the rewritten URL.
     */
    private class CarrierProductInterceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            okhttp3.HttpUrl url;
            List<String> thePathSegments = originalRequest.url().pathSegments();
            // Only the first matching segment is replaced; a URL without it passes through
            // unchanged.
            int index = thePathSegments.indexOf("{carrierproductversion}");
            if (index != -1) {
                HttpUrl.Builder urlBuilder = originalRequest.url().newBuilder();
                // Segments are removed from the last one down to the placeholder, because removing
                // from the front would shift the later indexes and skip segments.
                for (int i = thePathSegments.size() - 1; i >= index; i--) {
                    urlBuilder.removePathSegment(i);
                }

                String carrierProductVersion = mMobiRestSettings.getCarrierProductVersion();
                if (carrierProductVersion == null) throw new NullPointerException("pathSegments == null");
                // addPathSegments splits on "/", so "c/p/1.0" becomes three segments: a path a,
                // {carrierproductversion}, guide turns into a, c, p, 1.0, guide.
                urlBuilder.addPathSegments(carrierProductVersion);

                // The trailing segments are re-added from the original list saved before the
                // removals, keeping their order.
                for (int i = index + 1; i < thePathSegments.size(); i++) {
                    String pathSegment = thePathSegments.get(i);
                    if (pathSegment == null) throw new NullPointerException("pathSegment == null");
                    urlBuilder.addPathSegment(pathSegment);
                }

                url = urlBuilder.build();

            } else {
                url = originalRequest.url();
            }


            // Only the URL changes; method, headers and body come from the original request
            // unchanged.
            okhttp3.Request requestWithUserAgent = chain.request().newBuilder()
                    .url(url)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Adds a Ptp-Options header with the configured names joined by commas, for example a set of x
     * and y gives "x,y" in the set's iteration order. It adds rather than replaces, and it expects
     * settings built with a ptpHost, since otherwise getPtpHeaders returns null.
     */
    private class PtpInterceptor implements com.squareup.okhttp.Interceptor {

        @Override
        public com.squareup.okhttp.Response intercept(com.squareup.okhttp.Interceptor.Chain chain) throws IOException {
            com.squareup.okhttp.Request originalRequest = chain.request();
            com.squareup.okhttp.Request requestWithUserAgent = originalRequest.newBuilder()
                    .addHeader("Ptp-Options",  TextUtils.join(",", mMobiRestSettings.getPtpHeaders()))
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }
    /**
     * okhttp3 twin of PtpInterceptor for the Retrofit 2 client.
     */
    private class PtpV3Interceptor implements okhttp3.Interceptor {

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request originalRequest = chain.request();
            okhttp3.Request requestWithUserAgent = originalRequest.newBuilder()
                    .addHeader("Ptp-Options",  TextUtils.join(",", mMobiRestSettings.getPtpHeaders()))
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    /**
     * Basic request interceptor implementation
     */
    private class BasicRequestInterceptor implements RequestInterceptor {

        public BasicRequestInterceptor() {
        }

        @Override
        public void intercept(RequestFacade requestFacade) {
            // The encoded form keeps the slashes, so "c/p/1.0" fills a {carrierproductversion}
            // placeholder as three path segments instead of one escaped segment.
            requestFacade.addEncodedPathParam("carrierproductversion", mMobiRestSettings.getCarrierProductVersion());
            // The session id is read per request, so setSessionId affects services that already
            // exist.
            requestFacade.addHeader("x-symerex-sid", sessionId.toString());
        }
    }

    private class DeviceInfoRequestInterceptor extends BasicRequestInterceptor {

        private DeviceInfoRequestInterceptor() {
        }

        @Override
        public void intercept(RequestFacade requestFacade) {
            // The basic path parameter and session header are applied first; the three device
            // query parameters are then appended.
            super.intercept(requestFacade);
            requestFacade.addQueryParam("device", mDevice);
            requestFacade.addQueryParam("firmware", mFirmware);
            requestFacade.addQueryParam("platform", mPlatform);
        }
    }

    /**
     * HTTP Client creator to support basic capabilities like timeout and caching
     */
    public OkHttpClient getHttpClient(Context context) {
        // Same double-checked pattern as the service getters; all service getters of the Retrofit
        // 1 generation share this one client.
        if (httpClientInstance == null) {
            synchronized (singletonAccessLock) {
                //Duplicate instantiation check in case a different thread has created instance till now
                if (httpClientInstance == null) {
                    OkHttpClient httpClient = new OkHttpClient();
                    httpClient.setConnectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
                    httpClient.setReadTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
                    // A 10 MiB (10 * 1024 * 1024 = 10,485,760 bytes) HTTP cache under the app
                    // cache dir.
                    File cacheDir = new File(context.getCacheDir(), CACHE_SUB_DIR);
                    Cache cache = new Cache(cacheDir, CACHE_SIZE);
                    httpClient.setCache(cache);
                    // Network interceptors run in the order added, so the User-Agent is set before
                    // Stetho or the curl logger see the request.
                    httpClient.networkInterceptors().add(new UserAgentInterceptor());
                    if (enableStetho) {
                        httpClient.networkInterceptors().add(new StethoInterceptor());
                    }
                    if (enableCurlLog) {
                        httpClient.networkInterceptors().add(new CurlLoggerInterceptor());
                    }
                    if (enablePtp) {
                        // With PTP enabled, all traffic goes through the configured HTTP proxy and
                        // carries the Ptp-Options header; this needs settings built with a
                        // ptpHost.
                        httpClient.setProxy(mMobiRestSettings.getPtpProxy());
                        httpClient.networkInterceptors().add(new PtpInterceptor());
                    }

                    httpClientInstance = httpClient;
                }
            }
        }
        return httpClientInstance;
    }


    public okhttp3.OkHttpClient getHttpV3Client(Context context) {
        if (httpV3ClientInstance == null) {
            synchronized (singletonAccessLock) {
                //Duplicate instantiation check in case a different thread has created instance till now
                if (httpV3ClientInstance == null) {
                    // Separate subdirectory from the OkHttp 2 cache, same 10 MiB limit.
                    File cacheDir = new File(context.getCacheDir(), CACHE_V3_SUB_DIR);
                    okhttp3.Cache cache = new okhttp3.Cache(cacheDir, CACHE_SIZE);
                    // Application interceptors run in the order added, so the logging interceptor
                    // added below logs the URL after CarrierProductInterceptor has rewritten it.
                    okhttp3.OkHttpClient.Builder httpClientBuilder = new okhttp3.OkHttpClient.Builder()
                            .connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                            .readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS)
                            .cache(cache)
                            .addNetworkInterceptor(new UserAgentV3Interceptor())
                            .addInterceptor(new CarrierProductInterceptor());
                    if (enableStetho) {
                        httpClientBuilder.addNetworkInterceptor(new com.facebook.stetho.okhttp3.StethoInterceptor());
                    }
                    if (enableCurlLog) {
                        httpClientBuilder.addNetworkInterceptor(new CurlLoggerInterceptor());
                    } else {
                        // Without curl logging, BODY logs full request and response bodies and
                        // BASIC logs only request and response lines.
                        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                        HttpLoggingInterceptor.Level my_level = enableFullLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC;
                        interceptor.setLevel(my_level);
                        httpClientBuilder.addInterceptor(interceptor);
                    }
                    if (enablePtp) {
                        // Proxy and Ptp-Options header, as in the OkHttp 2 client.
                        httpClientBuilder.proxy(mMobiRestSettings.getPtpProxy());
                        httpClientBuilder.addNetworkInterceptor(new PtpV3Interceptor());
                    }

                    httpV3ClientInstance = httpClientBuilder.build();
                }
            }
        }
        return httpV3ClientInstance;
    }

    /**
     * Never cached: each call returns a new client, with the lock held only while it is built. The
     * timeout, in seconds, is used for both connect and read, the cache is 512 KiB (524,288 bytes)
     * in the app cache dir root, and curl logging is never added.
     */
    public OkHttpClient getHttpClientWithProxy(Context context, Proxy proxy, int timeout) {

        OkHttpClient httpClient = null;

        synchronized (singletonAccessLock) {
            httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);
            httpClient.setReadTimeout(timeout, TimeUnit.SECONDS);

            File cacheDir = context.getCacheDir();
            Cache cache = new Cache(cacheDir, 512 * 1024);
            httpClient.setCache(cache);
            httpClient.networkInterceptors().add(new UserAgentInterceptor());
            if (enableStetho) {
                httpClient.networkInterceptors().add(new StethoInterceptor());
            }
            // A null proxy leaves the client's default proxy selection in place.
            if (proxy != null)
                httpClient.setProxy(proxy);
            // Set after the caller's proxy, so with PTP enabled the PTP proxy replaces any proxy
            // passed in.
            if (enablePtp) {
                httpClient.setProxy(mMobiRestSettings.getPtpProxy());
                httpClient.networkInterceptors().add(new PtpInterceptor());
            }
        }
        return httpClient;
    }

    public OkHttpClient getUnsafeOkHttpClient(Context context) {
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final javax.net.ssl.SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);

            File cacheDir = context.getCacheDir();
            Cache cache = new Cache(cacheDir, 512 * 1024);
            okHttpClient.setCache(cache);
            okHttpClient.networkInterceptors().add(new UserAgentInterceptor());
            if (enableStetho) {
                okHttpClient.networkInterceptors().add(new StethoInterceptor());
            }
            okHttpClient.setSslSocketFactory(sslSocketFactory);
            okHttpClient.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            if (enablePtp) {
                okHttpClient.setProxy(mMobiRestSettings.getPtpProxy());
                okHttpClient.networkInterceptors().add(new PtpInterceptor());
            }
            return okHttpClient;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
