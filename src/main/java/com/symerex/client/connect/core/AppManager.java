/*
 * Application subclass that sets up logging, configuration, crash reporting, analytics, image
 * loading and event wiring when the process starts, then exposes the results through static fields
 * and accessors. onCreate fixes the order: the config manager is loaded before Crashlytics,
 * Firebase and Localytics, which read its values. AppModels is built before initFresco, which
 * takes its HTTP client from the rest connector. Every static getter reads state assigned in
 * onCreate, so calling one before onCreate returns null or throws. onTerminate unregisters the
 * callbacks, bus and receiver that onCreate registered.
 */
package com.symerex.client.connect.core;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.localytics.android.MessagingListenerV2Adapter;
import com.localytics.android.PushCampaign;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.gcm.GcmManager;
import com.symerex.client.connect.core.localytics.LocalyticsInterface;
import com.symerex.client.connect.core.localytics.NoOpLocalytics;
import com.symerex.client.connect.core.localytics.RealLocalytics;
import com.symerex.client.connect.core.log.ConfigureLog4J;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.logger.FirebaseLogger;
import com.symerex.client.connect.core.media.AudioManager;
import com.symerex.client.connect.core.media.softremote.SoftRemoteBroadcastReceiver;
import com.symerex.client.connect.core.new_sequencer.ConnectLifeCycle;
import com.symerex.client.connect.core.new_sequencer.RXSequenceEvent;
import com.symerex.client.connect.core.util.BusProvider;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.media.MediaManager;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.ServerClock;

import io.fabric.sdk.android.Fabric;

import rx.Observable;

/**
 * Global data container accessible from any class
 */
public class AppManager extends Application {

    /**
     * Holds the Application instance itself, assigned in onCreate; the static helpers below use it
     * as their Context.
     */
    private static Context mContext = null;

    private Context mApplicationContext;

    /**
     * Owns the rest connectors that the static getters delegate to. It stays null until onCreate
     * constructs it, and cleanupConfiguration can replace it.
     */
    private static AppModels mAppModels = null;

    public static Context getContext() {
        return mContext;
    }

    // List of possible device types
    public enum DeviceType {
        MOBILE,
        TABLET,
        ANDROID_TV,
        FIRE_TV
    }
    /**
     * Assigned once by detectDeviceType; until then isTablet, isMobile and isTVDevice all return
     * false.
     */
    private static DeviceType mDeviceType;

    // Simple logging tag...
    public static final String TAG = AppManager.class.getSimpleName();

    /**
     * Registered as activity lifecycle callbacks, which lets the static foreground and background
     * queries delegate to it.
     */
    private static ConnectLifeCycle mLifeCycle;

    private static String mSessionId = null;

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * by everything onCreate touches.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplicationContext = getApplicationContext();
        mContext = this;

        mLifeCycle = new ConnectLifeCycle();
        registerActivityLifecycleCallbacks(mLifeCycle);
        // CONFIG_DEBUG_LOG is read as a string: "true" in any case gives true, while a missing key
        // gives "" and therefore false.
        boolean init = Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(mContext).getString("CONFIG_DEBUG_LOG", ""));
        ConfigureLog4J.configure(mApplicationContext, init);
        MobiLog.setLimitLogLevel(EventConstants.LogLevel.VERBOSE);
        MobiRestConnector.setEnableStetho(false);

        // Initialize client config manager.
        initClientConfigManager();

        // Runs after the config manager is loaded because the Crashlytics keys read CONFIG_HOST,
        // CONFIG_CARRIER, CONFIG_PRODUCT and CONFIG_VERSION.
        initCrashlytics();

        initFirebase();

        detectDeviceType();

        initLocalytics();

        // Inspect Java Agent check...
        if (ClientConfigManager.getInstance().getBool("CONFIG_DELAY_FOR_INSPECT_CHECK")) {
            // Delay startup for 10 seconds and continue.
            try {
                // Blocks the thread running onCreate for 10000 ms, only when
                // CONFIG_DELAY_FOR_INSPECT_CHECK is true; any interruption is ignored and startup
                // continues.
                Thread.sleep(10000);
            } catch (Exception ignore) {
            }
        }

        // Initialize models.
        mAppModels = new AppModels(mApplicationContext);

        // Must follow the AppModels construction, because initFresco calls getRestConnector, which
        // dereferences mAppModels.
        initFresco();

        ServerClock.getInstance().registerToReceiveTimeChangeActions(mContext);

        // Set the volume increment steps
        AudioManager.setVolumeIncrements(Constants.DEVICE_VOLUME_INCREMENTS);

        PathHelper.init(mContext);
        // Register as event bus receiver
        BusProvider.getInstance().register(mContext);

        // APP_NAME stays null until this point in onCreate.
        APP_NAME = mContext.getString(R.string.app_name);

        // The receiver instance is kept in a field so onTerminate can unregister the same object.
        registerSoftRemoteBroadcastReceiver();
    }

    /**
     * Override this method if Fresco needs to be re-initialized with a different configuration
     */
    protected void initFresco() {
        ImagePipelineConfig.Builder builder;
        ImagePipelineConfig config;
        // Image requests go through the OkHttp3 client obtained from the main rest connector.
        builder = OkHttpImagePipelineConfigFactory.newBuilder(mApplicationContext, getRestConnector().getHttpV3Client(mApplicationContext));
        config = builder.build();
        Fresco.initialize(mApplicationContext, config);
    }

    /**
     * Initialize client config manager.
     */
    protected void initClientConfigManager() {
        // Compares the stored version with the installed one. Null or "0.0.100" counts as a first
        // launch. A different version, e.g. stored "2.1" with installed "2.2", restores defaults
        // and resets GCM state. A case-insensitive match leaves everything unchanged.
        ClientConfigManager ccm = ClientConfigManager.getInstance();

        // Load saved application settings
        ccm.loadSharedPreferences(mApplicationContext);

        // current version
        String appVersionInPref = ccm.getString("CONFIG_APP_VERSION");


        if( appVersionInPref == null || appVersionInPref.equals("0.0.100") ) {
            // App is being loaded for the first time after installation...
            SharedPrefsManager.getInstance().setAppLaunchFirstTime(true);
            ccm.setSetting("CONFIG_APP_VERSION", AppUtil.getApplicationVersion(mContext), true);
        } else if( !appVersionInPref.equalsIgnoreCase(AppUtil.getApplicationVersion(mContext)) ) {
            // Restore default settings when app is upgrades..
            ccm.restoreDefaultValues();

            // Written after restoreDefaultValues, so the stored version ends up as the installed
            // one even if the restore overwrote it.
            ccm.setSetting("CONFIG_APP_VERSION", AppUtil.getApplicationVersion(mContext), true);

            //on upgrade of the app reset the registration state for gcm registration
            GcmManager.getInstance().resetStateOnUpgrade();
        }
    }

    /**
     * Startup Crashlytics.io crash reporting service...
     */
    protected void initCrashlytics() {
        // The listener writes APP_CRASH_RECORD to the default preferences when a crash from the
        // previous run is detected; commit writes synchronously.
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .listener(new CrashlyticsListener() {
                    @Override
                    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
                        // Record in the shared preferences that the previous run crashed
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                .putBoolean("APP_CRASH_RECORD", true).commit();
                    }
                })
                .build();
        Crashlytics kit = new Crashlytics.Builder().core(core).build();
        // Fabric is started with the kit before the setString calls below, so those keys attach to
        // the running Crashlytics instance.
        Fabric.with(mApplicationContext, kit);

        ClientConfigManager ccm = ClientConfigManager.getInstance();

        // Add build and device details to crash reports.
        Crashlytics.setString("build_user", "build");
        Crashlytics.setString("device_serial", Build.SERIAL);
        Crashlytics.setString("device_name", Constants.DEVICE_NAME);
        // The same fixed string is also sent to Firebase in initFirebase under the same key.
        Crashlytics.setString("git_sha", "7145fadd049267acf0fc70ea11a3d9af6a35e6d0");
        Crashlytics.setString("server", ccm.getString("CONFIG_HOST"));
        // The version id joins carrier, product and version with slashes, e.g. "a", "b", "5" gives
        // "a/b/5"; a null part appears as "null" through string concatenation.
        String productConfigie = ccm.getString("CONFIG_CARRIER") + "/" +
                ccm.getString("CONFIG_PRODUCT") + "/" + ccm.getString("CONFIG_VERSION");
        Crashlytics.setString("vid", productConfigie);
        Crashlytics.setString("media_engine_version", MediaManager.getMediaEngineVersion());
    }

    /**
     * Exactly one implementation is assigned, so getLocalytics returns non-null after onCreate.
     * mLocalyticsCallbacks stays null in the disabled case, which is why onTerminate checks it.
     */
    protected void initLocalytics() {
        if (CarrierUtil.isLocalyticsEnabled()) {
            mLocalyticsInterface = new RealLocalytics();
            Localytics.setLoggingEnabled(ClientConfigManager.getInstance().getBool("CONFIG_DEBUG_LOG"));
            mLocalyticsCallbacks = new LocalyticsActivityLifecycleCallbacks(this);
            registerActivityLifecycleCallbacks(mLocalyticsCallbacks);
            // Every push notification built by Localytics gets the app's notification icon as its
            // small icon before it is shown.
            Localytics.setMessagingListener(new MessagingListenerV2Adapter() {
                @Override
                public NotificationCompat.Builder localyticsWillShowPushNotification(final NotificationCompat.Builder builder, final PushCampaign campaign) {
                    // Ensure a small icon is always used
                    return builder.setSmallIcon(R.drawable.icon_notification);
                }
            });

        } else {
            mLocalyticsInterface = new NoOpLocalytics();
        }
    }

    /**
     * Sends the same build and device details as the Crashlytics keys in one InitializeFirebase
     * event, passing each value through FirebaseLogger.getValidValue first. getFirebaseAnalytics
     * creates and configures the instance on this first call.
     */
    private void initFirebase(){
        Bundle params = new Bundle();
        ClientConfigManager ccm = ClientConfigManager.getInstance();

        // Add build and device details to the initialization event.
        params.putString("build_user", FirebaseLogger.getValidValue("build"));
        params.putString("device_serial", FirebaseLogger.getValidValue(Build.SERIAL));
        params.putString("device_name", FirebaseLogger.getValidValue(Constants.DEVICE_NAME));
        params.putString("git_sha", FirebaseLogger.getValidValue("7145fadd049267acf0fc70ea11a3d9af6a35e6d0"));

        params.putString("server", FirebaseLogger.getValidValue(ccm.getString("CONFIG_HOST")));
        String productConfigie = ccm.getString("CONFIG_CARRIER") + "/" +
                ccm.getString("CONFIG_PRODUCT") + "/" + ccm.getString("CONFIG_VERSION");
        params.putString("vid", FirebaseLogger.getValidValue(productConfigie));
        params.putString("media_engine_version", FirebaseLogger.getValidValue(MediaManager.getMediaEngineVersion()));

        getFirebaseAnalytics().logEvent("InitializeFirebase", params);
    }

    private void detectDeviceType() {
        // A TV-mode device is classed FIRE_TV only when the model contains "AFT" and the
        // manufacturer string matches ignoring case; every other TV is ANDROID_TV.
        if(((UiModeManager)getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            // FireTV Version only returns "AFT..." device IDs and the manufacturer of "Amazon"... ugh
            mDeviceType = (Build.MODEL.contains("AFT") && Build.MANUFACTURER.equalsIgnoreCase("Amazon"))?
                    DeviceType.FIRE_TV : DeviceType.ANDROID_TV;
        } else {
            // All other devices are either mobile phones or tablets. Use resource
            // info to determine which is which:
            mDeviceType = getResources().getBoolean(R.bool.is_tablet)? DeviceType.TABLET : DeviceType.MOBILE;
        }
    }

    /**
     * Delegates to mLifeCycle, so this and the next two getters throw before onCreate has created
     * it.
     */
    public static Boolean isAppBackgrounded() {
        return mLifeCycle.isAppBackgrounded();
    }

    public static Boolean isAppForegroundActive() {
        return mLifeCycle.isAppForegroundActive();
    }

    public static Observable<RXSequenceEvent> getStartUpSequence() {
        return mLifeCycle.getStartUpSequence();
    }

    /**
     * Unregisters everything onCreate registered; Android calls onTerminate only in emulated
     * process environments, not on production devices.
     */
    @Override
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(mLifeCycle);
        if (mLocalyticsCallbacks != null) {
            unregisterActivityLifecycleCallbacks(mLocalyticsCallbacks);
        }
        BusProvider.getInstance().unregister(this);
        Fresco.shutDown();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSoftRemoteBroadcastReceiver);
        super.onTerminate();
    }

    /**
     * Does nothing before models exist. Otherwise it swaps in a fresh AppModels built from
     * mContext, so later connector getters return the new instances.
     */
    public static void cleanupConfiguration()
    {
        if (mAppModels != null)
        {
            mAppModels = null;
            mAppModels = new AppModels(mContext);
        }
    }

    /**
     * Called when a deep link is received; broadcasts the event locally.
     */
    public static void deepLinkReceived() {
        // Sent through LocalBroadcastManager, so only receivers registered with it inside this
        // process get the action.
        Intent notifyIntent = new Intent("com.symerex.mobiconnect.DEEPLINK_RECEIVED");
        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(notifyIntent);
    }

    /**
     * Called when a push notification is received; broadcasts the event locally.
     */
    public static void pushNotificationReceived() {
        Intent notifyIntent = new Intent("com.symerex.mobiconnect.PUSH_NOTIFICATION_RECEIVED");
        LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(notifyIntent);
    }

    public static AppModels getModels() {
     return mAppModels;
    }

    /**
     * Each connector getter reads from the current mAppModels, so results change after
     * cleanupConfiguration and throw before onCreate.
     */
    public static MobiRestConnector getRestConnector() {
        return mAppModels.getRestConnector();
    }

    public static MobiRestConnector getCarrierRestConnector() {
        return mAppModels.getCarrierRestConnector();
    }

    /**
     * @return the secure rest connector
     */
    public static MobiRestConnector getSecureRestConnector() {
        return mAppModels.getSecureRestConnector();
    }

    /**
     * Get app session id
     * @return session id, created on first use from device info and current time in seconds
     */
    public static String getSessionId() {

        // Built once per process from the device info plus epoch seconds, e.g. info "X" at
        // 1700000000123 ms gives "X1700000000", and it is cached for all later calls.
        if (mSessionId == null) {
            mSessionId = AppUtil.getDeviceInfo() + System.currentTimeMillis() / 1000;
        }

        return mSessionId;
    }

    public Toast showToast(final String message) {
        // The Toast is created on the caller's thread but shown through a main-looper Handler, so
        // any thread can call this method. The returned Toast lets the caller cancel it.
        final Toast toast = Toast.makeText(mApplicationContext, message, Toast.LENGTH_LONG);
        // Show the toast on the main thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });

        return toast;
    }

    public static boolean isTablet() {
        return (mDeviceType == DeviceType.TABLET);
    }

    public static boolean isMobile() {
        return (mDeviceType == DeviceType.MOBILE);
    }

    public static boolean isTVDevice() {
        return (mDeviceType == DeviceType.ANDROID_TV || mDeviceType == DeviceType.FIRE_TV);
    }

    public static DeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * Read from resources, independent of the detected mDeviceType.
     */
    public static String getDeviceTypeAsString() {
        return mContext.getResources().getString(R.string.device_type);
    }

    public static String getDeviceTypeForGA() {
        return mContext.getResources().getString(R.string.device_type_ga);
    }


    /**
     * Created lazily by getFirebaseAnalytics and reused for the life of the process.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    // 5 seconds
    private final static long FIREBASE_MINIMUM_SESSION_DURATION = 5000;
    // long enough not to expire during normal app use
    private final static long FIREBASE_SESSION_TIMEOUT_DURATION = 1000000;

    /**
     * Only the first call creates and configures the instance: a 5000 ms minimum session and a
     * 1000000 ms (about 16.7 minute) timeout. Later calls return the cached object.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        if (mFirebaseAnalytics == null){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            mFirebaseAnalytics.setMinimumSessionDuration(FIREBASE_MINIMUM_SESSION_DURATION);
            mFirebaseAnalytics.setSessionTimeoutDuration(FIREBASE_SESSION_TIMEOUT_DURATION);
        }
        return mFirebaseAnalytics;
    }

    public static String APP_NAME = null;

    /******************************* Local Analytics *******************************/
    private static LocalyticsInterface mLocalyticsInterface = null;
    private LocalyticsActivityLifecycleCallbacks mLocalyticsCallbacks;

    /**
     * Get Localytics Analytics interface
     * @return a no-op implementation if not enabled.
     */
    public static LocalyticsInterface getLocalytics() {
        // Returns null before onCreate; afterwards it returns either the real or the no-op
        // implementation chosen by initLocalytics.
        return mLocalyticsInterface;
    }

    /******************************* Soft Remote ************************************/
    private void registerSoftRemoteBroadcastReceiver() {
        // Because registration goes through LocalBroadcastManager, the receiver only gets
        // ACTION_MEDIA_BUTTON intents broadcast locally inside this app, not system-wide media
        // button broadcasts.
        mSoftRemoteBroadcastReceiver = new SoftRemoteBroadcastReceiver();
        IntentFilter inputIntentFilter = new IntentFilter();
        inputIntentFilter.addAction("android.intent.action.ACTION_MEDIA_BUTTON");
        LocalBroadcastManager.getInstance(this).registerReceiver(mSoftRemoteBroadcastReceiver, inputIntentFilter);
    }

    private SoftRemoteBroadcastReceiver mSoftRemoteBroadcastReceiver;
}
