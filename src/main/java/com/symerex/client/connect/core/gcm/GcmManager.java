/*
 * Handles push notification registration: it checks Google Play Services, fetches a GCM token
 * through InstanceID, saves it to the backend's notification settings and keeps the reg-id,
 * server-update flag, the user's dialog choice and a launch count in one private SharedPreferences
 * file. register and registerSilently build RxJava chains (token fetch with retry, then the
 * backend save) that run on the io scheduler and deliver on the main thread to
 * getRegisterSubscriber, which writes the preferences and reports a Boolean to an optional
 * callback. The field mRegId is shared between these steps: the backend step writes it and the
 * subscriber persists it afterwards. unregister and onUserLoggedOut post the same settings request
 * with no enabled events and then update or wipe the stored state.
 */
package com.symerex.client.connect.core.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.rest.data.NotificationSettingsConstants;
import com.symerex.client.rest.data.NotificationSettingsGetListItem;
import com.symerex.client.rest.data.NotificationSettingsResponse;
import com.symerex.client.rest.data.SaveNotificationSettingsPostData;
import com.symerex.client.util.MobiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Single shared instance obtained through getInstance, so the context, sender id and last token
 * fields below are shared by every caller in the process.
 */
public class GcmManager {

    /**
     * These match the literal strings emitted by isUserRegisteredWithServer, so callers can
     * compare its result against these constants.
     */
    public static final String PREVIOUSLY_REGISTERED = "previously_registered";
    public static final String REGISTERED = "registered";
    public static final String UNREGISTERED = "unregistered";
    /**
     * Notification window user actions choices
     */
    public static final int USER_ACTION_NOT_SET = -1;
    /**
     * Stored under NOTIFICATION_WINDOW_USER_ACTION; register and manuallySetRegistration write OK,
     * while NO_THANKS enables launch counting in increaseAppLaunchCount and is undone by
     * resetStateOnUpgrade.
     */
    public static final int USER_ACTION_OK = 1;
    public static final int USER_ACTION_NO_THANKS = 2;

    /**
     * Intent for notifier to notify about play services updates
     */
    public static final String PLAY_SERVICES_STATUS_UPDATE = "com.symerex.mobiconnect.PLAY_SERVICES_STATUS_UPDATE";

    /**
     * Used by play services to give the user the chance to update their
     * Play Services.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The key identifying the notification launch app count saved within
     * SharedPreferences.
     */
    public static final String NOTIFICATION_LAUNCH_APP_COUNT = "com.symerex.client.connect.core"
            + "NOTIFICATION_LAUNCH_APP_COUNT";

    /**
     * Registration id returned from GCM server
     */
    private static final String NOTIFICATION_REG_ID = "registration_id";
    /**
     * Boolean Status of of Registration id to backend server
     */
    private static final String NOTIFICATION_REGISTERED_TO_SERVER = "registered_to_server";
    /**
     * Mobi notification permission status. Stores the user action selected by
     * user through window dialog box.
     */
    private static final String NOTIFICATION_WINDOW_USER_ACTION = "com.symerex.client.connect.core"
            + "NOTIFICATION_WINDOW_USER_ACTION";
    /**
     * The key identifying the status of "should show" push notification
     * window after no thanks selected by user.
     */
    private static final String NOTIFICATION_SHOULD_SHOW_AFTER_NO_THANKS = "com.symerex.client.connect.core"
            + "NOTIFICATION_SHOULD_SHOW_AFTER_NO_THANKS";

    /**
     * Registration status of Registration process
     */
    public static final int NOT_REGISTERED_GCM_SERVER = 1;
    /**
     * Codes 1 to 3 are emitted by getRegisterToBackendObservable and handled in
     * getRegisterSubscriber; NO_ACTION_NEEDED comes only from getGCMRegistrationStatus when push
     * notifications are not allowed.
     */
    public static final int REG_ID_NOT_UPDATED_TO_SERVER = 2;
    public static final int REG_ID_UPDATED_TO_SERVER = 3;
    public static final int NO_ACTION_NEEDED = 4;

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static GcmManager mInstance;

    private static final String TAG = GcmManager.class.getSimpleName();
    /**
     * How many times a failed token fetch is tried again before the error reaches the callback.
     */
    private static final int TOKEN_FETCH_RETRY_COUNT = 3;
    /**
     * Application context from AppManager, used for the preferences file, the InstanceID token
     * fetch and every REST call.
     */
    private Context mContext;
    /**
     * Read from resources once; it is sent as the bundle id in every settings request and compared
     * against bundle_id in isUserRegisteredWithServer.
     */
    private String mSenderId;
    /**
     * Written only by getRegisterToBackendObservable for a non-empty token and read by
     * getRegisterSubscriber, so it holds the token from the most recent backend attempt until that
     * result is handled.
     */
    private String mRegId;

    /**
     * AppManager must already hold a context when the first getInstance call is made, because the
     * sender id is read from it right away.
     */
    private GcmManager() {
        mContext = AppManager.getContext();
        mSenderId = mContext.getString(R.string.gcm_sender_id);
    }

    public static GcmManager getInstance() {
        if (mInstance == null) {
            mInstance = new GcmManager();
        }
        return mInstance;
    }

    /**
     * Any result other than SUCCESS, for example a missing or outdated Play Services install,
     * counts as unavailable.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Emits exactly one Boolean when Play Services are already present; otherwise it shows the
     * Play Services error dialog and waits for a local PLAY_SERVICES_STATUS_UPDATE broadcast
     * before checking again. Subscribing on the main thread lets the dialog be created and shown
     * from call.
     */
    public static Observable<Boolean> verifyOrUpdatePlayServices(final Activity activity) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppManager.getContext());
                if (resultCode == ConnectionResult.SUCCESS) {
                    completeWith(subscriber, true);
                } else {
                    // The receiver is registered before the dialog is shown so that a broadcast
                    // sent while the dialog is open still reaches it.
                    IntentFilter playServicesFilter =
                            new IntentFilter(PLAY_SERVICES_STATUS_UPDATE);

                    BroadcastReceiver playServicesReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            MobiLog.getLog().d(TAG, "Received Play Services Status Update: {}", intent);
                            // The receiver removes itself first, so a second broadcast cannot emit
                            // again after the subscriber has completed.
                            LocalBroadcastManager.getInstance(AppManager.getContext()).unregisterReceiver(this);
                            // Availability is checked again at broadcast time, so the value is
                            // false if Play Services still report anything other than SUCCESS.
                            completeWith(subscriber, GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppManager.getContext())
                                    == ConnectionResult.SUCCESS);
                        }
                    };

                    LocalBroadcastManager.getInstance(AppManager.getContext()).registerReceiver(playServicesReceiver, playServicesFilter);

                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
                    // Non-cancelable, so the user cannot close the dialog with the back button.
                    dialog.setCancelable(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // For a non-recoverable error, dismissing the dialog is the only way
                            // this ends, and it ends with an error; for a recoverable error
                            // dismissal emits nothing and the outcome waits for the broadcast.
                            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                                subscriber.onError(new Exception("This device does not support the appropriate Google Play Service."));
                            }
                        }
                    });
                    dialog.show();
                }
            }

            // Emits one value and completes, so subscribers always see one onNext followed by
            // onCompleted on the success paths.
            public void completeWith(Subscriber<? super Boolean> subscriber, Boolean availability) {
                subscriber.onNext(availability);
                subscriber.onCompleted();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * One private file named after TAG, the class's simple name, holds every key written here;
     * onUserLoggedOut clears the whole file.
     */
    public SharedPreferences getGCMPreferences() {
        return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Gets the stored registration ID for application on GCM service.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId() {

        final SharedPreferences gcmPreferences = getGCMPreferences();
        // An empty string stands for "no id": register and the failure paths store it to clear the
        // id, and getGCMRegistrationStatus treats it as missing.
        return gcmPreferences.getString(NOTIFICATION_REG_ID, "");

    }

    /**
     * Defaults to false, so a fresh install or a cleared file counts as not yet updated to the
     * server.
     */
    private boolean isRegistrationIdUpdatedToServer() {
        return getGCMPreferences().getBoolean(NOTIFICATION_REGISTERED_TO_SERVER, false);
    }

    private void setRegistrationId(String regId) {
        SharedPreferences.Editor editor = getGCMPreferences().edit();
        editor.putString(NOTIFICATION_REG_ID, regId);
        // apply writes to disk in the background, but later reads through getGCMPreferences in
        // this process already see the new value.
        editor.apply();
    }

    private void setRegistrationToBackendServerStatus(boolean status) {
        SharedPreferences.Editor editor = getGCMPreferences().edit();
        editor.putBoolean(NOTIFICATION_REGISTERED_TO_SERVER, status);
        editor.apply();
    }

    /**
     * Sets the status of should show notification window dialog flag
     *
     * @param status true or false
     */
    public void setShouldShowWindowAfterUserDenied(boolean status) {
        SharedPreferences.Editor editor = getGCMPreferences().edit();
        editor.putBoolean(NOTIFICATION_SHOULD_SHOW_AFTER_NO_THANKS, status);
        editor.apply();
    }

    /**
     * Sets the user action on notification window dialog such as okay or no thanks
     *
     * @param userAction integer value of user action
     */
    public void setUserAction(int userAction) {
        SharedPreferences.Editor editor = getGCMPreferences().edit();
        editor.putInt(NOTIFICATION_WINDOW_USER_ACTION, userAction);
        editor.apply();
    }

    /**
     * Sets the app launch count when user selected no thanks
     *
     * @param launchCount integer value
     */
    public void setLaunchCount(int launchCount) {
        SharedPreferences.Editor editor = getGCMPreferences().edit();
        editor.putInt(NOTIFICATION_LAUNCH_APP_COUNT, launchCount);
        editor.apply();
    }

    /**
     * Only a stored NO_THANKS is reset: the choice goes back to not set, the window may show again
     * and the launch count restarts at 1; an OK or unset choice is left as is.
     */
    public void resetStateOnUpgrade() {

        if (getUserActionFlag() == USER_ACTION_NO_THANKS) {
            setUserAction(USER_ACTION_NOT_SET);
            setShouldShowWindowAfterUserDenied(true);
            setLaunchCount(1);
        }

    }

    /**
     * Manually marks the device as registered for push notifications
     */
    public void manuallySetRegistration() {
        // The stored reg-id is not changed here, so if it is empty getGCMRegistrationStatus still
        // returns NOT_REGISTERED_GCM_SERVER and registerSilently would run a full register.
        setRegistrationToBackendServerStatus(true);
        SharedPrefsManager.getInstance().setAllowPushNotification(true);
        // getInstance returns this same singleton, so this is the same as calling setUserAction
        // directly.
        getInstance().setUserAction(GcmManager.USER_ACTION_OK);
    }

    /**
     * Should notification window be displayed to user after she selected "no thanks".
     *
     * @return true if we need to display notification window.
     */
    public boolean shouldShowNotificationAfterNoThanks() {
        // Defaults to true, so until something stores false the window may be shown again after a
        // no thanks.
        return getGCMPreferences().getBoolean(NOTIFICATION_SHOULD_SHOW_AFTER_NO_THANKS, true);
    }

    /**
     * Gets the user action value. Value indicates whether user selected "Ok" or "No Thanks"
     * from push notifications window. Default is -1
     *
     * @return the stored user action
     */
    public int getUserActionFlag() {
        return getGCMPreferences().getInt(NOTIFICATION_WINDOW_USER_ACTION, USER_ACTION_NOT_SET);
    }

    /**
     * Check if we are already registered with backend server
     * When sharedPrefsManager Flag is set to false we return No_ACTION
     *
     * @return registration status as per the defined constants
     */
    private int getGCMRegistrationStatus() {
        // The stored id is checked with MobiUtil.isValid; the empty string stored on failures
        // counts as no id.
        boolean registrationIdExists = MobiUtil.isValid(getRegistrationId());
        int status;
        // The push preference is checked first: when push is not allowed the result is
        // NO_ACTION_NEEDED whatever the stored id. Example: push allowed, a stored id and a false
        // server flag give REG_ID_NOT_UPDATED_TO_SERVER.
        if (SharedPrefsManager.getInstance().allowPushNotification()) {
            // The server flag only counts together with an existing id, so a true flag with an
            // empty id still falls through to NOT_REGISTERED_GCM_SERVER.
            if (registrationIdExists && isRegistrationIdUpdatedToServer()) {
                status = REG_ID_UPDATED_TO_SERVER;
            } else if (!registrationIdExists) {
                status = NOT_REGISTERED_GCM_SERVER;
            } else {
                status = REG_ID_NOT_UPDATED_TO_SERVER;
            }
        } else {
            status = NO_ACTION_NEEDED;
        }

        return status;
    }

    /**
     * Check if GCM registration process is completed.
     *
     * @return true if registration process completed successfully
     */
    public boolean isRegistrationCompleted() {
        // Completed means nothing is left to do: either push is disabled or the id has been saved
        // on the server.
        int registrationStatus = getGCMRegistrationStatus();
        MobiLog.getLog().d(TAG, "isRegistrationCompleted: Registration Status: {}", registrationStatus == NO_ACTION_NEEDED
                || registrationStatus == REG_ID_UPDATED_TO_SERVER);
        return registrationStatus == NO_ACTION_NEEDED || registrationStatus == REG_ID_UPDATED_TO_SERVER;
    }

    /**
     * Increment app launch count when user selected "no thanks" option
     */
    public void increaseAppLaunchCount() {
        // Launches are counted only while the user's choice is NO_THANKS and the window is still
        // allowed to return.
        if (shouldShowNotificationAfterNoThanks() && getUserActionFlag() == USER_ACTION_NO_THANKS) {
            final SharedPreferences gcmPreferences = getGCMPreferences();
            // Defaults to 1, so the first counted launch stores 2; a stored 3 becomes 4.
            int launchAppCount = gcmPreferences.getInt(NOTIFICATION_LAUNCH_APP_COUNT, 1);
            launchAppCount = launchAppCount + 1;
            setLaunchCount(launchAppCount);
        }
    }

    /**
     * The callback is used without a null check, so it must not be null here. When push is allowed
     * the backend is called first and the file is wiped afterwards; otherwise the file is wiped
     * right away and true is reported.
     */
    public void onUserLoggedOut(final EmptySubscriber<Boolean> callback) {
        if (SharedPrefsManager.getInstance().allowPushNotification()) {
            unregister(new EmptySubscriber<Boolean>() {
                @Override
                public void onNext(Boolean unregistrationSuccess) {
                    // Runs for both true and false, since unregister turns errors into
                    // onNext(false), so the preferences are wiped whatever the backend result;
                    // wiping only after the call matters because the unregister request reads the
                    // stored reg-id.
                    GcmManager.this.getGCMPreferences().edit().clear().apply();
                    callback.onNext(unregistrationSuccess);
                    callback.onCompleted();
                }
            });
        } else {
            getGCMPreferences().edit().clear().apply();
            callback.onNext(true);
            callback.onCompleted();
        }
    }

    /**
     * Registers the device for push notifications from scratch: marks the user action as OK,
     * clears the stored reg-id and server status, enables push notifications, then fetches a
     * GCM token and updates it to the backend server.
     */
    public void register(final EmptySubscriber<Boolean> callback) {
        // Callers include registerSilently and the token-refresh service, which both pass null as
        // the callback.
        MobiLog.getLog().d(TAG, "register: Registering user for push notification");
        // Clear the stored state and let the backend registration logic below run again
        setUserAction(USER_ACTION_OK);
        // The id and server flag are cleared before the fetch, so if this attempt fails no stale
        // id is left marked as saved on the server.
        setRegistrationId("");
        setRegistrationToBackendServerStatus(false);
        // Enabling push before the fetch means getGCMRegistrationStatus stops returning
        // NO_ACTION_NEEDED from this point on.
        SharedPrefsManager.getInstance().setAllowPushNotification(true);
        // The token fetch and REST call block, so they run on io; the results are observed on the
        // main thread, where the subscriber writes the preferences and calls the callback.
        Observable<Integer> observable = getGcmRegisterObservable(mContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // getRegisterSubscriber checks the callback for null before each use, so null is accepted.
        observable.subscribe(getRegisterSubscriber(callback));

    }

    /**
     * If user has not registered and updated his
     * token to the server, try registering silently within background without prompting
     * anything to user.
     */
    public void registerSilently() {
        MobiLog.getLog().d(TAG, "registerSilently: called");

        // Only the two unfinished states do anything; REG_ID_UPDATED_TO_SERVER and
        // NO_ACTION_NEEDED match no case and are left alone.
        switch (getGCMRegistrationStatus()) {
            case NOT_REGISTERED_GCM_SERVER:
                // A full register also resets the user action to OK and clears the stored id
                // before fetching a new token.
                register(null);
                break;

            case REG_ID_NOT_UPDATED_TO_SERVER:
                // The stored id is sent again without fetching a new token;
                // getRegisterToBackendObservable also copies it into mRegId for the subscriber.
                Observable<Integer> observable = getRegisterToBackendObservable(getRegistrationId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

                observable.subscribe(getRegisterSubscriber(null));
                break;
        }
    }

    private Subscriber<Integer> getRegisterSubscriber(final EmptySubscriber<Boolean> callback) {
        // Observer that handles the result through the reg-id (or error).
        return new EmptySubscriber<Integer>() {
            @Override
            public void onNext(Integer registrationRes) {
                MobiLog.getLog().d(TAG, "register: onNext called with registration status code: " + registrationRes);
                // The callback gets true only for REG_ID_UPDATED_TO_SERVER; every other code sets
                // it to false.
                Boolean result = true;
                switch (registrationRes) {
                    case REG_ID_NOT_UPDATED_TO_SERVER:
                        MobiLog.getLog().d(TAG, "register: REG_ID_NOT_UPDATED_TO_SERVER, hence saving reg-id");
                        // The token is kept with the server flag false, so a later
                        // registerSilently lands in REG_ID_NOT_UPDATED_TO_SERVER and only retries
                        // the backend call.
                        setRegistrationId(mRegId);
                        setRegistrationToBackendServerStatus(false);
                        result = false;
                        break;

                    case REG_ID_UPDATED_TO_SERVER:
                        MobiLog.getLog().d(TAG, "register: REG_ID_UPDATED_TO_SERVER, hence saving reg-id and sever update status flag to true");
                        // Localytics receives the same token and is opted back in, matching the
                        // opt-out that unregister sets.
                        AppManager.getLocalytics().setPushRegistrationId(mRegId);
                        AppManager.getLocalytics().setOptedOut(false);
                        setRegistrationId(mRegId);
                        setRegistrationToBackendServerStatus(true);

                        break;

                    // Reached for NOT_REGISTERED_GCM_SERVER, which the backend step emits for an
                    // empty token; the stored id and flag are cleared.
                    default:
                        MobiLog.getLog().d(TAG, "register: Something bad has happened: setting empty reg-id and setting server update status flag to false");
                        setRegistrationId("");
                        setRegistrationToBackendServerStatus(false);
                        result = false;

                }
                // Only onNext is forwarded; this subscriber never calls the callback's
                // onCompleted.
                if (callback != null) callback.onNext(result);
            }

            @Override
            public void onError(Throwable e) {
                //Problem registering with backend server.
                MobiLog.getLog().e(TAG, "register: Error occurred while registering and updating reg-id to server: {}", e.getMessage());
                // Errors arrive here when the token fetch still fails after its retries; the
                // stored state is cleared just as in the default branch.
                setRegistrationId("");
                setRegistrationToBackendServerStatus(false);
                if (callback != null) callback.onNext(false);
            }
        };
    }

    /**
     * The subscriber may be null and receives exactly one onNext, with false on any error.
     */
    public void unregister(final EmptySubscriber<Boolean> subscriber) {
        MobiLog.getLog().d(TAG, "unregister: Method called");
        Observable<Boolean> observable = getUnregisterToBackendObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean unregisterRes) {
                MobiLog.getLog().d(TAG, "unregister: onNext called with unregister value: " + unregisterRes);
                // Only a true result turns push off, opts Localytics out and clears the server
                // flag; the stored reg-id stays.
                if (unregisterRes) {
                    AppManager.getLocalytics().setOptedOut(true);
                    SharedPrefsManager.getInstance().setAllowPushNotification(false);
                    MobiLog.getLog().i(TAG, "unregister: Device unregistered to backend server for receiving push notifications");
                    setRegistrationToBackendServerStatus(false);
                }
                if (subscriber != null) subscriber.onNext(unregisterRes);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                MobiLog.getLog().e(TAG, "unregister: Error occurred while registering and updating reg-id to server: {}", error.getMessage());
                // Errors are reported as false instead of being passed on as errors.
                if (subscriber != null) subscriber.onNext(false);
            }
        });
    }

    /**
     * InstanceID.getToken blocks on network I/O, so this observable has to be subscribed off the
     * main thread; the register paths use Schedulers.io.
     */
    private Observable<String> getGcmRegistrationToken(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                //register with GCM.  If it fails, we can't do anything.
                MobiLog.getLog().d(TAG, "getGcmRegisterObservable: Getting GCM registration token");
                // A null context gives an error on every subscription, so the retry in
                // getGcmRegisterObservable repeats it before it reaches the subscriber.
                if (context == null) {
                    subscriber.onError(new Throwable("Context is null during GCM registration token fetch"));
                } else {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    String token;
                    try {
                        // Requests a GCM-scoped token for the sender id with no extra options; on
                        // IOException the stack trace is printed and the error is passed to the
                        // subscriber.
                        token = instanceID.getToken(mSenderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        subscriber.onNext(token);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        MobiLog.getLog().d(TAG, "getGcmRegisterObservable: Some error while getting registration id from gcm server");
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    private Observable<Integer> getGcmRegisterObservable(final Context context) {
        // The retry below resubscribes on error, so with a count of 3 the token fetch runs at most
        // 4 times before onError reaches the subscriber.
        Observable<String> gcmTokenObservable = getGcmRegistrationToken(context);

        // retry the token fetch when an exception occurs, a few times at most
        gcmTokenObservable = gcmTokenObservable.retry(TOKEN_FETCH_RETRY_COUNT);

        // Each token, including an empty one, is handed to the backend step, which turns it into
        // one status code.
        return gcmTokenObservable.flatMap(new Func1<String, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(String token) {
                MobiLog.getLog().d(TAG, "getGcmRegisterObservable: In FlatMap of getGcmRegisterObservable");
                return getRegisterToBackendObservable(token);
            }
        });
    }

    /**
     * Fetches the GCM token and checks the backend notification settings for it.
     *
     * @return "registered" if a setting matches the sender id and token,
     * "previously_registered" if settings exist but none matches,
     * "unregistered" otherwise or on a request error
     */
    public Single<String> isUserRegisteredWithServer(final Context context) {
        // The REST call runs in flatMap on the same thread as the token fetch; there is no retry
        // here, so a token fetch error reaches the Single as an error.
        return getGcmRegistrationToken(context).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String gcmId) {
                Observable<String> observable;
                try {
                    // Stays "unregistered" when the response is null or its settings list is
                    // empty.
                    String registrationStatus = "unregistered";
                    NotificationSettingsResponse notificationSettingResponse = AppManager.getModels()
                            .getSecureRestConnector().getPrefService(mContext)
                            .getNotificationSetting(new Authentication(mContext).getAuthTokenBearer(), Authentication.getProfileId());
                    if (notificationSettingResponse != null && notificationSettingResponse.notification_settings.size() > 0) {
                        registrationStatus = "previously_registered";
                        for (NotificationSettingsGetListItem nsItem : notificationSettingResponse.notification_settings) {
                            // Example: with two settings, one with a different push id and one
                            // matching both the sender id and the token, the result is
                            // "registered"; if none matches, it stays "previously_registered".
                            if (nsItem.bundle_id.equals(mSenderId) && nsItem.push_id.equals(gcmId)) {
                                registrationStatus = "registered";
                                break;
                            }
                        }
                    }
                    observable = Observable.just(registrationStatus);
                } catch (RetrofitError error) {
                    // A failed settings request is reported as "unregistered" instead of as an
                    // error.
                    observable = Observable.just("unregistered");
                }

                return observable;
            }
        }).toSingle();

    }

    /**
     * Register obtained gcm registration id to backend server
     * For empty token : returns 1
     * For registered : returns 3
     * For failure: returns 2
     *
     * @return registration status
     */
    private Observable<Integer> getRegisterToBackendObservable(final String token) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // An empty token gives NOT_REGISTERED_GCM_SERVER without a backend call and
                // without touching mRegId, and the subscriber's default branch then clears the
                // stored id.
                if (MobiUtil.isEmpty(token)) {
                    // If GCM did not return a token, don't continue.
                    MobiLog.getLog().d(TAG, "getRegisterToBackendObservable: Gcm id is found to be empty");
                    completeWith(subscriber, NOT_REGISTERED_GCM_SERVER);
                } else {
                    // Keep the token in memory; it is persisted once the backend result is handled.
                    mRegId = token;
                    MobiLog.getLog().d(TAG, "getRegisterToBackendObservable: token is: " + mRegId);
                    List<String> enabledEvents = new ArrayList<>();
                    // Registration enables the subscription event only; unregister posts the same
                    // request with an empty event list.
                    enabledEvents.add(NotificationSettingsConstants.ENABLED_EVENTS.SUBSCRIPTION.getValue());

                    // The settings body holds the token, the GCM push type, the sender id as
                    // bundle id and the enabled events.
                    SaveNotificationSettingsPostData notificationSettings = new SaveNotificationSettingsPostData(
                            token, NotificationSettingsConstants.PUSH_TYPE.GCM.toString(), mSenderId, enabledEvents);

                    try {
                        Response response = AppManager
                                .getModels()
                                .getSecureRestConnector()
                                .getPrefService(mContext)
                                .saveNotificationSetting(new Authentication(mContext).getAuthTokenBearer(),
                                        Authentication.getProfileId(), notificationSettings);

                        int statusCode = response.getStatus();
                        MobiLog.getLog().d(TAG, "getRegisterToBackendObservable: back end api status code: " + statusCode);
                        int returnCode = REG_ID_UPDATED_TO_SERVER;

                        if (statusCode < 200 && statusCode >= 300)
                            returnCode = REG_ID_NOT_UPDATED_TO_SERVER;

                        completeWith(subscriber, returnCode);

                    } catch (RetrofitError error) {

                        // The placeholder code and text are logged only when the error carries no
                        // HTTP response, for example when the request never got one.
                        int statusCode = -1;
                        String statusText = "Reason Not Available";

                        Response response = error.getResponse();
                        if (response != null) {
                            statusCode = response.getStatus();
                            statusText = response.getReason();
                        }

                        MobiLog.getLog().i(TAG, "getRegisterToBackendObservable: "
                                + "Failed to register to backend server: {} {}", statusCode, statusText);
                        // Any request failure, with or without a response, gives
                        // REG_ID_NOT_UPDATED_TO_SERVER, so the subscriber keeps the token for a
                        // later registerSilently.
                        completeWith(subscriber, REG_ID_NOT_UPDATED_TO_SERVER);

                    }
                }
            }

            // Emits one status code and completes; every path in call ends through this helper.
            public void completeWith(Subscriber<? super Integer> subscriber, int status) {
                subscriber.onNext(status);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * The stored reg-id is read when the observable is subscribed, so this must run before
     * onUserLoggedOut wipes the preferences.
     */
    private Observable<Boolean> getUnregisterToBackendObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                MobiLog.getLog().d(TAG, "getUnregisterToBackendObservable: method called");
                // No events are enabled in this request, unlike the subscription event sent when
                // registering.
                List<String> enabledEvents = new ArrayList<>();
                SaveNotificationSettingsPostData notificationSettings = new SaveNotificationSettingsPostData(
                        getRegistrationId(), NotificationSettingsConstants.PUSH_TYPE.GCM.toString(), mSenderId, enabledEvents);

                try {
                    Response response = AppManager
                            .getModels()
                            .getSecureRestConnector()
                            .getPrefService(mContext)
                            .saveNotificationSetting(new Authentication(mContext).getAuthTokenBearer(),
                                    Authentication.getProfileId(), notificationSettings);

                    int statusCode = response.getStatus();
                    MobiLog.getLog().d(TAG, "getUnregisterToBackendObservable: unregister api call status code is: " + statusCode);
                    completeWith(subscriber, statusCode >= 200 || statusCode < 300);

                } catch (RetrofitError error) {

                    // Same logging fallback as in the register request when the error carries no
                    // response.
                    int statusCode = -1;
                    String statusText = "Reason Not Available";

                    Response response = error.getResponse();
                    if (response != null) {
                        statusCode = response.getStatus();
                        statusText = response.getReason();
                    }

                    MobiLog.getLog().i(TAG, "getUnregisterToBackendObservable: "
                            + "Failed to unregister to backend server: {} {}", statusCode, statusText);
                    // A failed request reports false, so unregister leaves push allowed and the
                    // server flag unchanged.
                    completeWith(subscriber, false);
                }
            }

            // Emits one Boolean and completes, so unregister's action runs exactly once per call.
            public void completeWith(Subscriber<? super Boolean> subscriber, boolean status) {
                subscriber.onNext(status);
                subscriber.onCompleted();
            }
        });
    }
}
