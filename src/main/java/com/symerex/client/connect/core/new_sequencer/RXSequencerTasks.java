/*
 * Holds the startup and session steps that a sequencer runs, each a nested subclass of
 * RXSequencerTask or RXActivityEventSequencerTask. Every task answers three questions:
 * assertionErrorCheck is a precondition that may itself send an error to the subscriber,
 * isCompletedAlready says whether the step's effect is already in place, and execute does the
 * work. Plain tasks end by calling onCompleted or onError on the Subscriber passed to execute.
 * Activity-event tasks take no subscriber and end through notifyToFinish, notifyToCancel or
 * notifyToError, often from alert, broadcast or Rx callbacks long after execute has returned. The
 * tasks share state only through application singletons such as ClientConfigManager,
 * SharedPrefsManager, GcmManager, VendingManager and AppManager, and several preconditions require
 * earlier steps, such as a loaded client config.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.symerex.GA.InfoBlocks.AppInfo;
import com.symerex.GA.InfoBlocks.DeviceInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.AppModels;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.gcm.GcmManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.BaseMobiAuthentication;
import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.MediaLibraryDelegate;
import com.symerex.client.connect.core.media.playback.NielsenEvents;
import com.symerex.client.connect.core.shop.AvailableOffersSource;
import com.symerex.client.connect.core.shop.VendingFacade;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.ForceUpgradeManager;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.connect.core.util.PermissionManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.SupportedMediaUtil;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.media.MediaInitParams;
import com.symerex.client.media.MediaManager;
import com.symerex.client.media.constants.SupportedMediaType;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.personalization.RecentsEvent;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.MobiRestURL;
import com.symerex.client.rest.data.AppCheck;
import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.rest.data.Device;
import com.symerex.client.rest.data.DeviceListResponse;
import com.symerex.client.rest.data.FavoriteListItem;
import com.symerex.client.rest.data.ab.ABConfig;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.RawOffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Acts only as a namespace: apart from the nested task classes it declares no members of its own.
 */
public class RXSequencerTasks {

    /**
     * Reloads supported-media data from SupportedMediaUtil on every run, because
     * isCompletedAlready is hard-wired to false. The precondition requires the client config to be
     * loaded already.
     */
    public static class SupportedMediaClassesSequencerTask extends RXSequencerTask {
        public SupportedMediaClassesSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return ClientConfigManager.getInstance().getClientConfig() != null;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            // Completion is signalled as soon as loadData returns, on the same call path as
            // execute.
            SupportedMediaUtil.getInstance().loadData();
            sub.onCompleted();
        }
    }

    /**
     * Stores the device's default locale in SharedPrefsManager. isCompletedAlready reports done as
     * soon as any valid locale is saved, so an existing value is not replaced by this step's
     * check.
     */
    public static class DefaultLocaleCheckTask extends RXSequencerTask {
        public DefaultLocaleCheckTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return MobiUtil.isValid(SharedPrefsManager.getInstance().getLocale());
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            // Locale.toString joins language and country with an underscore, for example en_US for
            // English in the United States, and that string is what gets stored.
            String defaultLocale = Locale.getDefault().toString();
            SharedPrefsManager.getInstance().setLocale(defaultLocale);
            MobiLog.getLog().d("RXSequencerTask", "Default locale set to: {}", defaultLocale);
            sub.onCompleted();
        }
    }

    /**
     * Brings the push registration that the server reports for a signed-in user into line with the
     * local GcmManager state.
     */
    public static class CheckGCMRegistrationSequencerTask extends RXSequencerTask {
        public CheckGCMRegistrationSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            // Reports done when there is no signed-in user (missing profile id or missing auth
            // token) or when the user picked the no-thanks action. Only signed-in users who did
            // not decline reach execute's server check.
            Authentication auth = new Authentication(getValidAppContext());
            return !auth.hasProfileId()
                    || !auth.hasAuthToken()
                    || GcmManager.getInstance().getUserActionFlag() == GcmManager.USER_ACTION_NO_THANKS;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            // Both the value and the error callback of the status lookup end in onCompleted, so a
            // failed lookup does not stop the sequence. Only the previously_registered branch
            // delays completion.
            GcmManager.getInstance().isUserRegisteredWithServer(getValidAppContext())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String registrationStatus) {
                            // Statuses are compared ignoring case. "registered" only updates local
                            // state through manuallySetRegistration and then falls through to
                            // complete. Any status other than the two handled ones completes
                            // without further action.
                            if (registrationStatus.equalsIgnoreCase("registered")) {
                                GcmManager.getInstance().manuallySetRegistration();
                            } else if (registrationStatus.equalsIgnoreCase("previously_registered")) {
                                // completion is signalled once registration finishes
                                GcmManager.getInstance().register(new EmptySubscriber<Boolean>() {
                                    @Override
                                    public void onNext(Boolean aBoolean) {
                                        // Completion is tied to the first onNext from register,
                                        // whatever Boolean it carries.
                                        sub.onCompleted();
                                    }
                                });
                                // The return skips the shared onCompleted below, so completion is
                                // not signalled before registration reports back.
                                return;
                            }
                            sub.onCompleted();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The failure is only logged at debug level. A null throwable is
                            // logged with an empty message.
                            MobiLog.getLog().d("RXSequencerTask", "check for GCM registration failed: " + (throwable != null ? throwable.getMessage() : ""));
                            sub.onCompleted();
                        }
                    });
        }
    }

    /**
     * Initialises the MobiLog event context once, skipping the step when that context already
     * exists. Requires the client config to be loaded.
     */
    public static class InitializeMobiLoggerSequencerTask extends RXSequencerTask {
        public InitializeMobiLoggerSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return ClientConfigManager.getInstance().getClientConfig() != null;
        }

        @Override
        public boolean isCompletedAlready() {
            return MobiLog.getLog().isEventContextInitialized();
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            Context appContext = getValidAppContext();
            // Without an app context the step completes without initialising, so the sequence goes
            // on.
            if (appContext == null) {
                sub.onCompleted();
            } else {
                MobiLog.getLog().init(appContext);
                sub.onCompleted();
            }
        }
    }

    /**
     * Sets up the analytics tracker with app and device identity, and with an anonymous profile
     * for signed-out users. Completion is then announced with a local broadcast.
     */
    public static class InitializeAnalyticsTrackerSequencerTask extends RXSequencerTask {
        public InitializeAnalyticsTrackerSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return ClientConfigManager.getInstance().getClientConfig() != null;
        }

        @Override
        public boolean isCompletedAlready() {
            // Reports done once Analytics returns a tracker.
            return Analytics.getTracker() != null;
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            Context appContext = getValidAppContext();
            if (appContext == null) {
                sub.onCompleted();
            } else {
                // Disable analytics while the tracker is being set up
                Analytics.setEnabled(false);

                Analytics.initializeTracker(appContext);

                // The app version field joins the carrier, product and version from the client
                // config with slashes. For example, carrier A, product B and version 3.1 give
                // "A/B/3.1". CONFIG_HOST is passed alongside as the host URL.
                ClientConfigManager ccm = ClientConfigManager.getInstance();
                StringBuilder cpv = new StringBuilder();
                cpv.append(ccm.getString("CONFIG_CARRIER"))
                        .append("/")
                        .append(ccm.getString("CONFIG_PRODUCT"))
                        .append("/")
                        .append(ccm.getString("CONFIG_VERSION"));
                String hostUrl = ccm.getString("CONFIG_HOST");
                AppInfo appInfo = new AppInfo("MobileApp", "examplecarrier", cpv.toString(), hostUrl);
                Analytics.setAppInfo(appInfo);

                // The constructor fills only the device id and the app name. The user agent also
                // uses the app name, and device type and brand are set right after.
                DeviceInfo deviceInfo = new DeviceInfo(AppUtil.getDeviceId(appContext), "", "", "", appContext.getResources().getString(R.string.app_name), "");
                deviceInfo.setUserAgent(appContext.getResources().getString(R.string.app_name));
                deviceInfo.setDeviceType(AppManager.getDeviceTypeForGA());
                // The brand field carries the mobile network operator name. TelephonyManager
                // returns an empty string for it when the device is not registered on a network.
                TelephonyManager manager = (TelephonyManager) AppManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = manager.getNetworkOperatorName();
                deviceInfo.setBrand(carrierName);
                Analytics.setDeviceInfo(deviceInfo);

                Authentication auth = new Authentication(appContext);
                // With no auth token stored, the same "anonymous" id goes to three places: the
                // Analytics profile, a Firebase UserProfile event carrying both account and
                // profile ids, and the customer id of AppManager's tracker. Signed-in users are
                // not touched here.
                if (!auth.hasAuthToken()) {
                    Analytics.setProfileID("anonymous");

                    Bundle userAnalyticsData = new Bundle();
                    userAnalyticsData.putString("account_id", "anonymous");
                    userAnalyticsData.putString("profile_id", "anonymous");

                    FirebaseAnalytics.getInstance(AppManager.getContext()).logEvent("UserProfile", userAnalyticsData);

                    AppManager.getLocalytics().setCustomerId("anonymous");
                }

                // Re-enable analytics now that app and device info have been established
                Analytics.setEnabled(true);
                // Receivers registered with LocalBroadcastManager for this action learn that the
                // tracker is ready. The broadcast is sent before onCompleted.
                Intent gaInitializeIntent = new Intent("com.symerex.mobiconnect.GA_INITIALIZE_FINISHED");
                LocalBroadcastManager.getInstance(AppManager.getContext()).sendBroadcast(gaInitializeIntent);
                sub.onCompleted();
            }
        }
    }

    /**
     * Clears the values in ClientConfigManager.Overrides when the client config asks for it.
     */
    public static class ClearEasterEggOverridesSequencerTask extends RXSequencerTask {

        public ClearEasterEggOverridesSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            Context context = getValidAppContext();
            boolean haveOverridesSet = ClientConfigManager.Overrides.areAnyOverridesSet(context);
            boolean clearOverrides = ClientConfigManager.getInstance().getBool("CONFIG_CLEAR_EASTEREGG_OVERRIDES");
            boolean isCompletedAlready = true;
            // Work is needed only when all three hold: a context exists, at least one override is
            // set, and CONFIG_CLEAR_EASTEREGG_OVERRIDES is true. For example, overrides set with
            // the flag off gives true, so nothing is cleared.
            if (context != null && haveOverridesSet && clearOverrides) {
                isCompletedAlready = false;
            }

            MobiLog.getLog().i("RXSequencerTask", "Clear overrides task: Context == {}, overrides set == {}, clearOverrides == {},  is completed == {}",
                    context, haveOverridesSet, clearOverrides, isCompletedAlready);
            return isCompletedAlready;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            MobiLog.getLog().i("RXSequencerTask", "Clearing overrides");
            ClientConfigManager.Overrides.clearOverrides();
            // parent subscriber can be already unsubscribed
            if (sub.isUnsubscribed() == false) {
                sub.onCompleted();
            }
        }
    }

    /**
     * Fetches the A/B experiment configuration on every run and hands it to the experiment
     * provider in AppModels.
     */
    public static class LoadABConfigSequencerTask extends RXSequencerTask {

        /**
         * Application context captured in the constructor, so execute does not have to look up the
         * activity again.
         */
        private Context mContext;

        public LoadABConfigSequencerTask(Activity activity) {
            super(activity);
            mContext = activity.getApplicationContext();
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            Context appContext = mContext;

            String appVersion = AppUtil.getApplicationVersion(appContext);
            // The request describes the device. It sends the connection type from NetworkUtil, the
            // locale as language_country (for example en_US), phone or tablet from
            // AppManager.isMobile, a fixed OS name, and the OS release and model from Build.
            String connection = NetworkUtil.getNetworkInfo(appContext).networkType.toString();
            Configuration configuration = appContext.getResources().getConfiguration();
            Locale appLocale = configuration.locale;
            String country = appLocale.getLanguage() + "_" + appLocale.getCountry();
            String deviceType = AppManager.isMobile() ? "phone" : "tablet";
            String deviceOS = "android";
            String deviceOSVersion = Build.VERSION.RELEASE;
            String deviceName = Build.MODEL;

            MobiLog.getLog().d("RXSequencerTask", "Loading A/B Configuration...");
            AppManager.getModels()
                    .getRestConnector()
                    .getCoreServices(mContext)
                    .getABConfig(deviceType, connection, appVersion, deviceOS, deviceOSVersion, deviceName, country)
                    .toSingle()
                    .subscribe(new SingleSubscriber<ABConfig>() {
                        @Override
                        public void onSuccess(ABConfig abConfig) {
                            MobiLog.getLog().d("RXSequencerTask", "Load A/B Config complete.");
                            AppManager.getModels().getExperimentProvider().setABConfig(abConfig);
                            sub.onCompleted();
                        }

                        @Override
                        public void onError(Throwable error) {
                            MobiLog.getLog().d("RXSequencerTask", "Failed to load A/B Config.");
                            sub.onCompleted(); // no-op in case of failure.
                        }
                    });
        }
    }

    /**
     * Downloads the client dictionary on every run. Completion comes from the Runnable handed to
     * downloadDictionary, so the sequence waits for that callback.
     */
    public static class LoadClientDictionarySequencerTask extends RXSequencerTask {
        public LoadClientDictionarySequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            ClientConfigManager.getInstance().downloadDictionary(new Runnable() {
                @Override
                public void run() {
                    sub.onCompleted();
                }
            });
        }
    }

    /**
     * Loads the client configuration through the shared rest connector on every run. Later tasks
     * whose precondition is a non-null client config rely on this step.
     */
    public static class LoadClientConfigSequencerTask extends RXSequencerTask {

        public LoadClientConfigSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            // Completion comes only from the Runnable handed to loadConfig.
            ClientConfigManager.getInstance().loadConfig(AppManager.getModels().getRestConnector(), new Runnable() {
                @Override
                public void run() {
                    MobiLog.getLog().d("RXSequencerTask", "LoadClientConfig: complete");
                    sub.onCompleted();
                }
            });
        }
    }

    /**
     * Asks the user for critical runtime permissions, then stays pending until a
     * PERMISSION_CHECK_FINISHED_SUCCESSFULLY local broadcast arrives.
     */
    public static class PermissionCheckSequencerTask extends RXActivityEventSequencerTask {

        /**
         * Non-null only while the task waits for the broadcast. unregisterReceiver nulls it, so
         * repeated end hooks unregister at most once.
         */
        private PermissionCheckReceiver mPermissionCheckReceiver;
        /**
         * Application context used for both register and unregister, so both calls reach the same
         * LocalBroadcastManager instance.
         */
        private final Context appContext;

        public PermissionCheckSequencerTask(Activity activity) {
            super(activity);
            appContext = activity.getApplicationContext();
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        /**
         * Before Android M there are no runtime permission prompts, so the step is done. From M on
         * it is done only when PermissionManager reports the critical permissions as granted.
         */
        @Override
        public boolean isCompletedAlready() {
            // check if we have permissions
            return !AppUtils.isAndroidMOrHigher()
                    || PermissionManager.getInstance().hasAppGrantedAllCriticalPermissions();
        }

        @Override
        public void execute() {
            final Activity curActivity = getValidActivity();
            if (curActivity != null) {
                mPermissionCheckReceiver = new PermissionCheckReceiver();
                IntentFilter permissionIntentFilter = new IntentFilter();
                permissionIntentFilter.addAction("com.symerex.mobiconnect.PERMISSION_CHECK_FINISHED_SUCCESSFULLY");
                // The receiver is registered before the request, so a broadcast sent in response
                // to the request already has a listener.
                LocalBroadcastManager.getInstance(appContext).registerReceiver(mPermissionCheckReceiver, permissionIntentFilter);
                PermissionManager.getInstance().requestUserForPermissions(curActivity);
            } else {
                // Without a live activity no permission dialog can be shown, so the task ends in
                // an error rather than finishing.
                notifyToError(new SimpleException("Permission check failed, no activity found!"));
            }
        }

        /**
         * Each of the three end hooks removes the receiver, so it does not outlive the task,
         * however the task ends.
         */
        @Override
        protected void finishTask() {
            unregisterReceiver();
        }

        @Override
        protected void cancelTask() {
            unregisterReceiver();
        }

        @Override
        protected void errorTask(Throwable t) {
            unregisterReceiver();
        }

        private void unregisterReceiver() {
            if (mPermissionCheckReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mPermissionCheckReceiver);
                mPermissionCheckReceiver = null;
            }
        }

        private final class PermissionCheckReceiver extends BroadcastReceiver {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                // Any broadcast that matches the filter finishes the task. The intent's contents
                // are not inspected.
                notifyToFinish();
            }
        }
    }

    public static class CheckNetworkSequencerTask extends RXSequencerTask {

        public CheckNetworkSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        /**
         * Reports done when a network is available or when no context exists. In either case
         * execute's checks are not needed.
         */
        @Override
        public boolean isCompletedAlready() {
            Context context = getValidAppContext();
            // if no context found, then consider completed already
            return context == null || NetworkUtil.isNetworkAvailable(context);
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            Context context = getValidAppContext();
            if (context == null) {
                sub.onCompleted();
            } else {
                // Network status is logged first, on the path where the check actually runs.
                NetworkManager.logNetworkStatus(context, NetworkUtil.getNetworkInfo(context));
                if (NetworkUtil.isNetworkAvailable(context)) {
                    sub.onCompleted();
                } else {
                    // With no network, airplane mode gets its own error dialog before the task
                    // fails. Otherwise the task fails without a dialog here, with a message naming
                    // the missing connection.
                    if (NetworkUtil.isAirplaneModeOn(context)) {
                        NetworkManager.showAirplaneModeError(context);
                        sub.onError(new Throwable("airplane mode error"));
                    } else {
                        sub.onError(new Throwable("no network connection error"));
                    }
                }
            }
        }
    }

    /**
     * Reports a completed app upgrade, then asks the server whether this version may run. The
     * answer leads to one of three outcomes: finish, block with an alert, or route to the upgrade
     * screen.
     */
    public static class AppCheckSequencerTask extends RXActivityEventSequencerTask {

        /**
         * Listens for FORCE_UPGRADE_CANCELLED. This broadcast is the only way the force-upgrade
         * branch finishes.
         */
        private ForceUpgradeCancelledReceiver mForceUpgradeCancelledReceiver;
        private final Context appContext;
        /**
         * Holds the latest server response, which is also handed to ForceUpgradeManager.
         */
        private AppCheck mAppCheck;

        public AppCheckSequencerTask(Activity currentActivity) {
            super(currentActivity);
            appContext = getValidAppContext();
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute() {
            final Activity curActivity = getValidActivity();
            if (curActivity == null) {
                // Without an activity the check is skipped and the task finishes rather than
                // failing.
                notifyToFinish();
            } else {
                mForceUpgradeCancelledReceiver = new ForceUpgradeCancelledReceiver();
                IntentFilter forceUpgradeCancelIntentFilter = new IntentFilter();
                forceUpgradeCancelIntentFilter.addAction("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED");
                LocalBroadcastManager.getInstance(appContext).registerReceiver(mForceUpgradeCancelledReceiver, forceUpgradeCancelIntentFilter);

                // checkForAppUpgrade returns its result directly, so the whole server exchange
                // happens inside execute and failures surface as a thrown RetrofitError.
                CoreAPI coreAPI = AppManager.getRestConnector().getCoreServices(appContext);

                // Log the last app upgrade
                SharedPrefsManager manager = SharedPrefsManager.getInstance();
                String lastlaunchedAppVersion = manager.getLastLaunchedAppVersion();
                // If the stored last-launched version differs from the running version, the app
                // has been upgraded since the last completed check.
                if (!lastlaunchedAppVersion.equals(AppUtil.getApplicationVersion(appContext))) {
                    // App has been upgraded; determine how long the upgrade took
                    long timeDifference = manager.getUpgradeFinishTimeStamp() - manager.getUpgradeStartTimeStamp();
                    // Only a positive difference is reported. For example, start 2000 and finish
                    // 5000 give "3000", while unset or reversed stamps give an empty string.
                    String upgradeTimeDifference = timeDifference > 0 ? String.valueOf(timeDifference) : "";
                    // A stored value of UNKNOWN is reported as an empty previous version.
                    String previousVersion = (lastlaunchedAppVersion.equals("UNKNOWN")) ? "" : lastlaunchedAppVersion;
                    Analytics.logUpgradeFinished(AppUtil.getApplicationVersion(appContext), previousVersion, upgradeTimeDifference);

                    // reset the upgrade timer since finished upgrade reported
                    manager.setUpgradeFinishTimestamp(DefaultConstants.LONG_VALUE);
                    manager.setUpgradeStartTimestamp(DefaultConstants.LONG_VALUE);
                }

                try {
                    Configuration configuration = appContext.getResources().getConfiguration();
                    Locale appLocale = configuration.locale;
                    String country = appLocale.getLanguage() + "_" + appLocale.getCountry();
                    // The locale is sent as language_country, for example en_US, together with the
                    // running version.
                    mAppCheck = coreAPI.checkForAppUpgrade(AppUtil.getApplicationVersion(appContext), country);
                    ForceUpgradeManager.getInstance().setAppCheck(mAppCheck);

                    // Set last app version run
                    SharedPrefsManager.getInstance().setLastLaunchedAppVersion(AppUtil.getApplicationVersion(appContext));
                    // The last-launched version is written only after checkForAppUpgrade returns,
                    // so a RetrofitError leaves it unchanged. A valid target_version is passed on
                    // to analytics.
                    if (mAppCheck != null && MobiUtil.isValid(mAppCheck.target_version)) {
                        Analytics.setUpgradeInfo(mAppCheck.target_version);
                    }

                    // Action is needed only when app_check and url are both valid and app_check is
                    // not "allow". A response without a valid url therefore continues like allow,
                    // even if it says "deny". "deny" shows a blocking alert, and any other value
                    // opens the upgrade screen.
                    if (mAppCheck != null && MobiUtil.isValid(mAppCheck.app_check)
                            && MobiUtil.isValid(mAppCheck.url)
                            && !mAppCheck.app_check.equals("allow")) {
                        if (mAppCheck.app_check.equals("deny")) {
                            String errorMessage = (MobiUtil.isValid(mAppCheck.message)) ? mAppCheck.message : appContext.getString(R.string.device_not_supported);
                            // The alert cannot be cancelled. Dismissing it, or failing to show it,
                            // cancels the task.
                            new ErrorAlert.Builder(ErrorType.GENERIC_ERROR)
                                    .title(R.string.error)
                                    .message(errorMessage)
                                    .noAnalytics()
                                    .isCancelable(false)
                                    .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                                        @Override
                                        public void onUserDismissedError(ErrorType errorType) {
                                            notifyToCancel();
                                        }
                                    })
                                    .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                                        @Override
                                        public void onFailedToShow() {
                                            notifyToCancel();
                                        }
                                    })
                                    .queue();
                        } else {
                            //this is a force upgrade , since deny and allow have been taken care of.
                            Analytics.logUpgradeCheck("Yes");
                            // The task does not finish here. It waits for the
                            // force-upgrade-cancelled broadcast, and the end hooks remove the
                            // receiver.
                            Flow.goTo(curActivity, PathHelper.getUpgrade(), null, 1, new Intent());
                        }
                    } else {
                        // no upgrade action required, continue
                        Analytics.logUpgradeCheck("No");
                        notifyToFinish();
                    }
                } catch (RetrofitError retrofitError) {
                    // If the activity is still running, a non-cancelable server error alert is
                    // queued and its dismissal cancels the task. If the activity is finishing, the
                    // task ends in an error instead.
                    if (curActivity.isFinishing() == false) {
                        new ErrorAlert.Builder(ErrorType.NETWORK_ERROR)
                                .title(R.string.server_error_title)
                                .message(R.string.obe_server_error)
                                .analyticsErrorMessage(appContext.getString(R.string.obe_server_error))
                                .isCancelable(false)
                                .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                                    @Override
                                    public void onUserDismissedError(ErrorType errorType) {
                                        notifyToCancel();
                                    }
                                })
                                .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                                    @Override
                                    public void onFailedToShow() {
                                        notifyToCancel();
                                    }
                                })
                                .queue();
                    } else {
                        notifyToError(new SimpleException("app check retrofit error"));
                    }
                }
            }
        }

        /**
         * Each end path removes the force-upgrade receiver registered in execute.
         */
        @Override
        protected void finishTask() {
            unregisterReceiver();
        }

        @Override
        protected void cancelTask() {
            unregisterReceiver();
        }

        @Override
        protected void errorTask(Throwable throwable) {
            unregisterReceiver();
        }

        private void unregisterReceiver() {
            if (mForceUpgradeCancelledReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(mForceUpgradeCancelledReceiver);
                mForceUpgradeCancelledReceiver = null;
            }
        }

        private final class ForceUpgradeCancelledReceiver extends BroadcastReceiver {
            @Override
            public final void onReceive(Context context, Intent intent) {
                notifyToFinish();
            }
        }
    }

    /**
     * Makes sure Google Play Services are usable, repeating the verify-or-update flow until it
     * reports success.
     */
    public static class GooglePlayServicesCheck extends RXActivityEventSequencerTask {

        public static final String TAG = GooglePlayServicesCheck.class.getSimpleName();
        /**
         * Constructor requiring an Activity.
         *
         * @param activity the activity that should be considered the main owner of this task.
         */
        public GooglePlayServicesCheck(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            Context appContext = getValidAppContext();
            // Reports done when there is no context, when Play Services are already available, or
            // when the device is a TV.
            return appContext == null
                    || GcmManager.isPlayServicesAvailable(appContext)
                    || AppManager.isTVDevice();
        }

        @Override
        public void execute() {
            waitUntilVerified();
        }

        /**
         * Each false result from verifyOrUpdatePlayServices starts a fresh call with a newly
         * fetched activity. The loop ends on true, which finishes the task, or on an error or a
         * missing activity, which both cancel it.
         */
        private void waitUntilVerified() {
            Activity activity = getValidActivity();
            if (activity == null) {
                notifyToCancel();
            } else {
                Observable<Boolean> observable = GcmManager.verifyOrUpdatePlayServices(activity);
                observable.subscribe(new EmptySubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            MobiLog.getLog().d(TAG, "Google Play Services have been verified, task complete");
                            notifyToFinish();
                        } else {
                            MobiLog.getLog().d(TAG, "Google Play Services have NOT been verified. Attempting to verify...");
                            waitUntilVerified();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobiLog.getLog().e(TAG, "Unrecoverable Google Play Services Error, closing application...");
                        notifyToCancel();
                    }
                });
            }
        }
    }

    /**
     * Registers this device for the signed-in profile and handles the server's answer, including
     * the device-limit case.
     */
    public static class DeviceRegisterSequencerTask extends RXActivityEventSequencerTask {
        public DeviceRegisterSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            // A missing auth token fails the precondition and also sends onError to the
            // subscriber. A missing context lets the check pass.
            Context appContext = getValidAppContext();

            if (appContext != null) {
                Authentication auth = new Authentication(appContext);
                if (auth.hasAuthToken() == false) {
                    sub.onError(new Throwable("auth error while registering for device"));
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute() {
            final Activity activity = getValidActivity();
            if (activity == null) {
                notifyToFinish();
            } else {
                final Context appContext = activity.getApplicationContext();
                CoreAPI coreAPI = AppManager.getRestConnector().getCoreServices(appContext);
                // Keeps -1 as the status when a RetrofitError carries no response, for example on
                // a network failure.
                int responseStatus = -1;
                // The device is described by its device id, Constants.DEVICE_NAME and the fixed
                // type phone-android.
                Device clientDevice = new Device(AppUtil.getDeviceId(AppManager.getContext()), Constants.DEVICE_NAME, "phone-android");
                try {
                    Response response = coreAPI.registerDevice(new Authentication(appContext).getAuthTokenBearer(), clientDevice, Authentication.getProfileId());
                    responseStatus = response.getStatus();
                    MobiLog.getLog().d("RXSequencerTask", "Device registration status:{}", responseStatus);

                    // With CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT set, the task finishes both
                    // when a status comes back and when the call throws.
                    boolean ignoreRegistrationResult = ClientConfigManager.getInstance().getBool("CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT");
                    if (ignoreRegistrationResult) {
                        MobiLog.getLog().d("RXSequencerTask", "Ignore device registration result.");
                        notifyToFinish();
                    } else {
                        // 200 is logged as an existing registration and 201 as a new one, and both
                        // finish the task.
                        switch (responseStatus) {
                            case (200):
                                MobiLog.getLog().i("RXSequencerTask", "Device has already been registered");
                                notifyToFinish();
                                break;
                            case (201):
                                MobiLog.getLog().i("RXSequencerTask", "Initial device registration was successful.");
                                notifyToFinish();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (RetrofitError e) {
                    // Takes the status from the error response. 403 is the case showFailureAlert
                    // turns into the device-limit message.
                    if (e.getResponse() != null) {
                        responseStatus = e.getResponse().getStatus();
                    }

                    MobiLog.getLog().i("RXSequencerTask", "Failed to register Device. Registration response status:{}", responseStatus);

                    boolean ignoreRegistrationResult = ClientConfigManager.getInstance().getBool("CONFIG_IGNORE_DEVICE_REGISTRATION_RESULT");
                    if (ignoreRegistrationResult) {
                        MobiLog.getLog().d("RXSequencerTask", "Ignore device registration result.");
                        notifyToFinish();
                    } else {
                        showFailureAlert(activity, responseStatus);
                    }
                }
            }
        }

        /**
         * Only status 403 leads to an alert. Every other status, including -1, finishes the task
         * without one.
         */
        private void showFailureAlert(Activity activity, int responseStatus) {
            final Context appContext = activity.getApplicationContext();
            String errorMessage = "";

            try {
                switch (responseStatus) {
                    case (403):
                        CoreAPI coreAPI = AppManager.getRestConnector().getCoreServices(appContext);

                        // The limit message needs two more blocking calls: one for the allowed
                        // maximum and one for the names of registered devices. For example, a
                        // maximum of 3 with devices A, B and C fills the resource with 3 and "A,
                        // B, C".
                        int maxDevices = coreAPI.getAllowedDevices(
                                new Authentication(appContext).getAuthTokenBearer(),
                                Authentication.getProfileId()
                        ).max;
                        DeviceListResponse deviceList = coreAPI.getRegisteredDevices(new Authentication(appContext).getAuthTokenBearer(), Authentication.getProfileId());
                        List<String> deviceNames = new ArrayList<>();
                        for (Device device : deviceList.devices) {
                            deviceNames.add(device.device_name);
                        }
                        String deviceString = MobiUtil.listToString(deviceNames, ", ");
                        errorMessage = appContext.getString(R.string.device_registration_maximum_error_message, maxDevices, deviceString);
                        Analytics.logDeviceLimitError();
                        break;
                    default:
                        // no need for alert
                        notifyToFinish();
                        return;
                }
            } catch (RetrofitError e) {
                // If either lookup fails, the generic registration server message replaces the
                // limit message.
                errorMessage = appContext.getString(R.string.device_registration_server_error_message);
            }

            // Shown directly on the activity rather than queued. Dismissing it, or failing to show
            // it, ends the task in an error.
            new ErrorAlert.Builder(ErrorType.GENERIC_ERROR)
                    .title(R.string.device_registration_error_title)
                    .message(errorMessage)
                    .noAnalytics()
                    .isCancelable(false)
                    .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                        @Override
                        public void onUserDismissedError(ErrorType errorType) {
                            notifyToError(new Exception("Device registration error"));
                        }
                    })
                    .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                        @Override
                        public void onFailedToShow() {
                            notifyToError(new Exception("Device registration error"));
                        }
                    })
                    .show(activity);
        }
    }
    
    /**
     * Switches personalization to the signed-in user's data model, then syncs favorites and
     * recently watched events.
     */
    public static class InitPersonalizationTask extends RXSequencerTask {

        public InitPersonalizationTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            // Reports done once the authenticated preferences model is in place.
            return AppManager.getModels().isPrefDataModelAuthenticated();
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            final Context context = getValidAppContext();
            if (context == null) {
                sub.onCompleted();
            } else {
                AppModels models = AppManager.getModels();
                // The model is checked again after the switch, and syncing starts only if it is
                // now authenticated.
                models.switchToAuthenticatedPrefDataModel(context);

                PrefsDataModel personalizationModel = AppManager.getModels().getPrefDataModel();
                if (models.isPrefDataModelAuthenticated()) {
                    MobiLog.getLog().d("RXSequencerTask", "Switched Underlying Personalization Model to User's.");
                    Single<Boolean> favoritesObservable = personalizationModel.synchronizeFavorites()
                            .map(new Func1<List<FavoriteListItem>, Boolean>() {
                                @Override
                                public Boolean call(List<FavoriteListItem> favoriteListItems) {
                                    MobiLog.getLog().d("RXSequencerTask", "Synchronized Favorites.");
                                    return true;
                                }
                            });
                    Single<Boolean> recentlyWatchedObservable = personalizationModel.synchronizeRecents()
                            .map(new Func1<List<RecentsEvent>, Boolean>() {
                                @Override
                                public Boolean call(List<RecentsEvent> recentsEvents) {
                                    MobiLog.getLog().d("RXSequencerTask", "Synchronized Recently Watched Events.");
                                    return true;
                                }
                            });

                    // concat subscribes to recents only after favorites completes, so the two
                    // syncs run one after the other. An error in favorites skips recents.
                    Observable<Boolean> favoritesAndRecentsObservable = Observable.concat(
                            favoritesObservable.toObservable(),
                            recentlyWatchedObservable.toObservable());

                    // Success and failure both complete the step. A sync error is only logged as a
                    // warning, and the mapped true values are ignored.
                    favoritesAndRecentsObservable.subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {
                            sub.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            MobiLog.getLog().w("Favorites Data Model failed to sync with error: {}", e.getMessage());
                            sub.onCompleted();
                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Initialises FilterManager once. The step is done when FilterManager reports it is
     * initialised.
     */
    public static class InitFilterManagerSequencerTask extends RXSequencerTask {

        public InitFilterManagerSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return FilterManager.getInstance().isInited();
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            FilterManager.getInstance().init();
            sub.onCompleted();
        }
    }

    /**
     * Fetches available offers and passes them to VendingManager to refresh subscriptions.
     */
    public static class VendingRefreshSubscriptions extends RXSequencerTask {

        /**
         * Constructor requiring an Activity.
         *
         * @param activity the activity that should be considered as the owner of this task.
         */
        public VendingRefreshSubscriptions(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        /**
         * For example, a signed-in user while vending is still in anonymous mode gives true, so no
         * refresh runs.
         */
        @Override
        public boolean isCompletedAlready() {
            Context context = getValidAppContext();
            // Only refresh when vending is initialized in authenticated mode for an authenticated user
            return context == null
                    || !VendingManager.getInstance().isInitialized()
                    || VendingManager.getInstance().isAnonymousMode()
                    || new Authentication(context).getAuthenticationState() != BaseMobiAuthentication.AuthState.AUTHENTICATED;
        }

        @Override
        public void execute(final Subscriber<? super RXSequenceEvent> sub) {
            AvailableOffersSource.fetchAvailableOffers(getValidAppContext()).subscribe(new Action1<List<RawOffer>>() {
                @Override
                public void call(List<RawOffer> offers) {
                    VendingManager.getInstance().refreshSubscriptions(offers);
                    // The caller may have unsubscribed while offers were loading, and completion
                    // is skipped in that case. A fetch error also completes, so a failure does not
                    // stop the sequence.
                    if (!sub.isUnsubscribed()) {
                        sub.onCompleted();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    if (!sub.isUnsubscribed()) {
                        sub.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * Brings anonymous vending up to date when VendingFacade reports a refresh is needed, and
     * waits for the refresh before finishing.
     */
    public static class AnonymousVendingUpdate extends VendingUpdate {

        AnonymousVendingUpdate(Activity activity) {
            super(activity);
        }

        @Override
        boolean shouldWaitForRefresh() {
            return true;
        }

        @Override
        public void execute() {
            MobiLog.getLog().i("Vending", "Vending has not been updated. Updating now.");
            super.execute();
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            // Requires VendingManager to be initialised, the same rule VendingUpdate applies.
            return VendingManager.getInstance().isInitialized();
        }

        @Override
        public boolean isCompletedAlready() {
            boolean isCompleted = false;
            boolean authenticatedVendingAlreadyInitialized = !VendingManager.getInstance().isAnonymousMode();
            boolean subscriptionRefreshNotNeeded = !VendingFacade.getInstance().isRefreshNeeded();

            // Done if vending is already in authenticated mode or no refresh is needed. Anonymous
            // mode with a pending refresh is the only combination that runs.
            if (authenticatedVendingAlreadyInitialized || subscriptionRefreshNotNeeded) {
                isCompleted = true;
            }
            return isCompleted;
        }
    }

    /**
     * Switches vending to anonymous mode on sign-out, then refreshes and waits for the result.
     */
    public static class VendingSignOut extends VendingUpdate {

        public VendingSignOut(Activity activity) {
            super(activity);
        }

        @Override
        public void execute() {
            // The switch to anonymous vending happens before the shared refresh in
            // VendingUpdate.execute.
            VendingFacade.getInstance().switchToAnonymousVending(getValidAppContext());
            super.execute();
        }

        @Override
        public boolean isCompletedAlready() {
            // Reports done when vending is already anonymous.
            return VendingManager.getInstance().isAnonymousMode();
        }

        @Override
        boolean shouldWaitForRefresh() {
            return true;
        }
    }

    /**
     * Switches vending to authenticated mode on sign-in. The refresh may be left to run in the
     * background.
     */
    public static class VendingSignIn extends VendingUpdate {

        /**
         * When true, the task finishes right after starting the refresh, and refresh errors raise
         * no alert.
         */
        public final boolean mPerformInBackground;

        public VendingSignIn(boolean performInBackground, Activity activity) {
            super(activity);
            mPerformInBackground = performInBackground;
        }

        @Override
        public boolean isCompletedAlready() {
            return !VendingManager.getInstance().isAnonymousMode();
        }

        @Override
        boolean shouldWaitForRefresh() {
            return !mPerformInBackground;
        }

        @Override
        public void execute() {
            // The switch to authenticated vending happens before the shared refresh starts.
            VendingFacade.getInstance().switchToAuthenticatedVending(getValidAppContext());
            super.execute();
        }
    }

    /**
     * Shared refresh flow for the vending tasks. Subclasses choose through shouldWaitForRefresh
     * whether the task finishes when the refresh completes or right away.
     */
    private static abstract class VendingUpdate extends RXActivityEventSequencerTask {

        VendingUpdate(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(final Subscriber<? super RXSequenceEvent> sub) {
            // Each vending task requires an initialised VendingManager, unless a subclass
            // overrides this check.
            return VendingManager.getInstance().isInitialized();
        }

        /**
         * True makes the task finish only when the refresh completes, and turns a refresh error
         * into an alert. False finishes at once and ignores the outcome.
         */
        abstract boolean shouldWaitForRefresh();

        @Override
        public void execute() {
            final Activity curActivity = getValidActivity();
            if (curActivity == null) {
                notifyToFinish();
            } else {
                // Read once and captured, so the callbacks and the immediate finish below all use
                // the same answer.
                final boolean waitForVendingRefresh = shouldWaitForRefresh();

                MobiLog.getLog().d("VENDING", " Updating Vending from task " + this.getClass().getSimpleName() + " waiting for refresh? " + waitForVendingRefresh);

                VendingFacade.getInstance().refreshVending(getValidAppContext())
                        .subscribe(new Completable.CompletableSubscriber() {
                            @Override
                            public void onCompleted() {
                                if (waitForVendingRefresh) {
                                    notifyToFinish();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                if (waitForVendingRefresh) {
                                    handleException(error, curActivity);
                                }
                            }

                            @Override
                            public void onSubscribe(Subscription d) {
                            }

                        });

                // When not waiting, the task finishes right after subscribing, and the refresh
                // outcome then has no effect on it.
                if (!waitForVendingRefresh) {
                    notifyToFinish();
                }
            }
        }

        /**
         * Logs the failure to analytics as a network error or a purchase error, then shows an
         * alert whose dismissal ends the task in an error.
         */
        private void handleException(Throwable e, Activity curActivity) {
            // Report to analytics
            if (e instanceof VendingException && ((VendingException)e).isNetworkError()) {
                Analytics.logNetworkError("Generic network error", curActivity.getString(R.string.obe_server_error));
            } else {
                // The vending sign in/out process failed.
                Analytics.logPurchaseError("Vending failed", "Vending/Subscriptions failed to initialize");
            }
            String errorCode = "";
            // The error code is taken only from a VendingException and is empty when missing. For
            // example, code E1 gives the body text, a space, and the vending_error_code string
            // filled with E1.
            if (e instanceof VendingException) {
                VendingException ve = (VendingException) e;
                errorCode = (ve.getErrorCode() == null) ? "" : ve.getErrorCode();
            }
            MobiLog.getLog().d("RXSequencerTask", "Vending Exception while Sign-in status changed: " + e);
            final String errorText = curActivity.getString(R.string.vending_error_body)
                    + " "
                    + curActivity.getString(R.string.vending_error_code, errorCode);

            new Alert.Builder().title(R.string.server_error_title)
                    .message(errorText)
                    .onDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            notifyToError(new SimpleException(errorText));
                        }
                    })
                    .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                        @Override
                        public void onFailedToShow() {
                            notifyToError(new SimpleException(errorText));
                        }
                    })
                    .show(curActivity);
        }
    }

    /**
     * Starts the blackout heartbeat through BlackoutManager on every run and completes right
     * after.
     */
    public static class StartBlackoutHeartbeatSequencerTask extends RXSequencerTask {

        public StartBlackoutHeartbeatSequencerTask(Activity activity) {
            super(activity);
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            BlackoutManager.getInstance().initBlackout();
            sub.onCompleted();
        }
    }

    /**
     * Initialises NielsenEvents, the media library and closed captions for a user who has a
     * profile id.
     */
    public static class InitMediaSequencerTask extends RXSequencerTask {

        public InitMediaSequencerTask(Activity activity) {
            super(activity);
        }

        private String[][] getMediaPolicy() {
            ClientConfigManager ccm = ClientConfigManager.getInstance();
            return ccm.getMediaPolicy("media_policy_sd");
        }

        /**
         * Reads the override_nielsen_settings string and enable_nielsen_logging from the client
         * config and compares the string against two preference resource values.
         */
        private boolean shouldEnableNielsen(Context context) {
            final String NIELSEN_USE_CLIENT_CONFIG = context.getString(R.string.pref_nielsen_use_client_config);
            final String NIELSEN_OVERRIDE_ON = context.getString(R.string.pref_nielsen_override_on);

            ClientConfigManager ccm = ClientConfigManager.getInstance();

            String nielsenSetting = ccm.getString("override_nielsen_settings");
            // A missing override counts as the use-client-config value.
            nielsenSetting = (nielsenSetting == null) ? NIELSEN_USE_CLIENT_CONFIG : nielsenSetting;
            boolean configNielsenLoggingEnabled = ccm.getBool("enable_nielsen_logging");

            MobiLog.getLog().d("RXSequencerTask", "override nielsen settings == {}, enable nielsen logging == {}", nielsenSetting, configNielsenLoggingEnabled);

            // Use-client-config defers to enable_nielsen_logging, and the override-on value forces
            // it on. Any other value gives false. For example, no override with logging true gives
            // true.
            boolean nielsenEnabled = (nielsenSetting.equals(NIELSEN_USE_CLIENT_CONFIG)
                    && configNielsenLoggingEnabled)
                    || (nielsenSetting.equals(NIELSEN_OVERRIDE_ON));

            return nielsenEnabled;
        }

        @Override
        public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> sub) {
            // A missing profile id fails the precondition and sends onError. A missing context
            // lets the check pass.
            Context appContext = getValidAppContext();

            if (appContext != null) {
                Authentication auth = new Authentication(appContext);
                if (auth.hasProfileId() == false) {
                    sub.onError(new Throwable("auth error while initializing media"));
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isCompletedAlready() {
            return false;
        }

        @Override
        public void execute(Subscriber<? super RXSequenceEvent> sub) {
            final Context context = getValidAppContext();
            if (context != null) {
                //nielsen init
                final NielsenEvents nielsen = NielsenEvents.getInstance(context);
                nielsen.init();

                boolean shouldEnableNielsen = shouldEnableNielsen(context);
                // disableMeter takes the inverse, so an enabled result keeps the meter running.
                nielsen.disableMeter(!shouldEnableNielsen);

                MobiRestURL restURL = AppManager.getModels().getRestUrl();
                MobiRestURL secureRestURL = AppManager.getModels().getSecureRestUrl();
                MobiRestConnector restConnector = AppManager.getRestConnector();
                ClientConfigManager ccm = ClientConfigManager.getInstance();

                // Only live and VOD media are declared as supported.
                ArrayList<SupportedMediaType> supportedMediaTypes = new ArrayList<>();
                supportedMediaTypes.add(SupportedMediaType.LIVE);
                supportedMediaTypes.add(SupportedMediaType.VOD);

                MediaInitParams mediaInitParams = new MediaInitParams();
                mediaInitParams.setSID(AppManager.getSessionId());
                mediaInitParams.setContext(context);
                mediaInitParams.setCoreAPI(restConnector.getCoreServices(context));
                mediaInitParams.setDeviceType(AppManager.getDeviceTypeAsString());
                mediaInitParams.setAppVersion(ccm.getString("CONFIG_VERSION"));
                mediaInitParams.setSupportedMediaTypes(supportedMediaTypes);
                mediaInitParams.setProfileID(Authentication.getProfileId());
                mediaInitParams.setAppID("com.symerex.client.connect.core");
                mediaInitParams.enableDRM(true);
                // The LM server URL comes from the secure REST URL, and the RM server URL from the
                // plain one.
                mediaInitParams.setLMServer(secureRestURL.getDrmLMServerURL().toExternalForm());
                mediaInitParams.setRMServer(restURL.getDrmRMServerURL().toExternalForm());
                mediaInitParams.setWidevineClientProxyHost(ccm.getString("CONFIG_SECURE_HOST"));
                mediaInitParams.setDelegate(new MediaLibraryDelegate(context));
                mediaInitParams.setStreamManagerEnabled(ccm.getBool("CONFIG_STREAM_MANAGER"));
                mediaInitParams.setCarrier(ccm.getString("CONFIG_CARRIER"));
                mediaInitParams.setProduct(ccm.getString("CONFIG_PRODUCT"));
                mediaInitParams.enableLog(true);
                try {
                    // A MediaException is logged and reported through onError on the subscriber.
                    MediaManager.getInstance().init(mediaInitParams);
                } catch (MediaException e) {
                    MobiLog.getLog().d("RXSequencerTask", "media library initialization exception: {}", e.getMessage());
                    sub.onError(new Throwable("Error during init media sequencer task"));
                }

                Activity activity = getValidActivity();

                // If the activity is gone while the app context is still valid, the main looper
                // runs it instead, since the setup needs only the app context.
                // ClosedCaptionManager is initialised on the UI thread, and completion is
                // signalled below without waiting for it.
                Runnable initClosedCaptions = new Runnable() {
                    @Override
                    public void run() {
                        ClosedCaptionManager.getInstance().init(context);
                    }
                };
                if (activity != null) {
                    activity.runOnUiThread(initClosedCaptions);
                } else {
                    new Handler(Looper.getMainLooper()).post(initClosedCaptions);
                }
            }

            // Also reached when no context was available, in which case the step completes without
            // initialising anything.
            sub.onCompleted();
        }
    }
}
