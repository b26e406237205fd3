/*
 * Keeps the app's single Android AccountManager account, which holds the access token, an optional
 * refresh token, the time the token was issued, its lifetime in seconds and data about a secondary
 * account type. Expiry is the stored timestamp plus the lifetime. getAuthToken returns the cached
 * token, or when it has expired it invalidates that token and asks the authenticator again through
 * fetchAuthToken. getMobiAuthState turns these into one of three states, with separate carrier and
 * Facebook branches. A static profile fetched from the server backs the static getters and is
 * pushed to logging and analytics. A static timer forces a token refresh shortly before expiry,
 * and saveAccount publishes each new token to subscribers.
 */
package com.symerex.client.connect.core.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileErrorResponse;
import com.symerex.client.util.AuthDelegate;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

import rx.Completable;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Serves as the AuthDelegate: getAuthToken and getAuthTokenBearer are the two overridden calls,
 * and both may block while a new token is fetched.
 */
public class BaseMobiAuthentication implements AuthDelegate {

    public static final String TAG = BaseMobiAuthentication.class.getSimpleName();
    public static final String ACCESSTOKEN_TAG = "ACCESSTOKEN";
    /**
     * The refresh timer fires this long before expiry. For example, a token expiring 3,600,000 ms
     * from now is refreshed after 3,540,000 ms.
     */
    private static final int FORCE_TOKEN_REFRESH_WINDOW_MS = 60000;//60 seconds

    /**
     * Static, so it is shared by every instance. saveAccount emits into it, and since it is a
     * PublishSubject, a subscriber only sees tokens saved after it subscribed.
     */
    private static final PublishSubject<String> accessTokenSubject = PublishSubject.create();

    protected final Context mContext;
    private final CoreAPI mCoreAPI;

    /**
     * Static, so stopAccessTokenRefreshTimer on any instance cancels a timer started by another
     * instance.
     */
    private static Subscription accessTokenRefreshSubscription;

    private final AccountManager mAccountManager;
    /**
     * Process-wide profile cache. It stays null until fetchAndStoreProfile succeeds and is cleared
     * when a fetch fails or the account is deleted.
     */
    private static Profile sProfile = null;

    public BaseMobiAuthentication(Context ctx, CoreAPI coreAPI, AccountManager accountManager) {
        mContext = ctx;
        mAccountManager = accountManager;
        mCoreAPI = coreAPI;
    }

    public BaseMobiAuthentication(Context ctx) {
        this(ctx, AppManager.getModels().getSecureRestConnector().getCoreServices(ctx), AccountManager.get(ctx));
    }

    public enum AuthState {NO_TOKEN, AUTHENTICATED, NEEDS_REAUTH};

    public AuthState getAuthenticationState() {
        return getMobiAuthState();
    }

    /**
     * Carrier branch: it refreshes only when the token has expired and a refresh token is stored,
     * otherwise it reports on token presence alone. Facebook branch: an expired token is refreshed
     * only while the Facebook token is still valid.
     */
    private AuthState getMobiAuthState() {
        AuthState authState;

        if (CarrierUtil.isCarrierAuthSupported(mContext)) {
            if (isAuthTokenExpired() && hasRefreshToken()) {
                // Token expired but we have a refresh token, try to get new auth token
                getAuthToken();

                // The return value of getAuthToken is ignored here. The state depends on whether
                // the stored expiry, read again from account data, has moved past the current
                // time.
                if (isAuthTokenExpired()) {
                    authState = AuthState.NEEDS_REAUTH;
                } else {
                    authState = AuthState.AUTHENTICATED;
                }
            } else {
                authState = hasAuthToken() ? AuthState.AUTHENTICATED : AuthState.NO_TOKEN;
            }
        } else {

            // Facebook path
            if (! hasAuthToken()) {
                // No auth token -> No Token state
                authState = AuthState.NO_TOKEN;

            } else if (! isAuthTokenExpired()) {
                // Auth token is present and valid -> Authenticated
                authState = AuthState.AUTHENTICATED;

            } else {
                // We've got an auth token and it's expired

                // Secondary account type is FB here. If FB is expired we need to force a
                // re-authentication
                if (isSecondaryAuthTokenExpired()) {
                    authState = AuthState.NEEDS_REAUTH;
                } else {
                    // Getting here means token we have is expired but the FB token is good.
                    // Ask the remote to refresh the token, thus get a new auth token.
                    getAuthToken();

                    if (isAuthTokenExpired()) {
                        // We weren't able to fetch a new token, so we need to force re-auth
                        authState = AuthState.NEEDS_REAUTH;

                    } else {
                        // We now have a valid token.
                        authState = AuthState.AUTHENTICATED;
                    }
                }
            }
        }

        return authState;
    }

    /**
     * Both an account and a valid REFRESH_TOKEN value are required. saveAccount writes that key
     * only when the server sent a refresh token.
     */
    private boolean hasRefreshToken() {
        Account account = getAccount();
        String refreshToken = account != null ? mAccountManager.getUserData(account, "REFRESH_TOKEN") : null;
        return account != null && MobiUtil.isValid(refreshToken);
    }

    /**
     * Fetch and store copy of the user account profile
     *
     * @return true if a profile was able to be fetched and stored
     */
    public boolean fetchAndStoreProfile() {
        // fetchProfile builds its header through getAuthTokenBearer, so this call can itself
        // trigger a token refresh before the profile request.
        Profile p = fetchProfile();
        boolean succeeded = p != null;
        if (succeeded) {
            //Adding Profile info to Logs and Events
            MobiLog.getLog().getEventContext().setProfileInfo(p.profile_id, p.account_id);

            Analytics.setProfileID(p.profile_id);
            // tell crashlytics the account id
            Crashlytics.setString("account_id", p.account_id);
            Crashlytics.setUserIdentifier(p.profile_id);
            Crashlytics.setString("profile_id", p.profile_id);

            Bundle params = new Bundle();
            params.putString("account_id", p.account_id);
            params.putString("profile_id", p.profile_id);

            FirebaseAnalytics
                .getInstance(AppManager.getContext())
                .logEvent("UserProfile", params);
            
            AppManager.getLocalytics().setCustomerId(p.profile_id);

            // eula_accepted is a string. parseBoolean maps only a case-insensitive "true" to true.
            // Because only true is written, a profile saying false never clears a previously
            // accepted EULA.
            Boolean eulaValid = MobiUtil.isValid(p.eula_accepted) ? Boolean.parseBoolean(p.eula_accepted) : Boolean.FALSE;
            if (eulaValid) {
                // Profile fetch result says we have accepted the EULA, so update our preferences
                SharedPrefsManager.getInstance().setEULAState(eulaValid);
            }

            // The cache is set only after the logging and analytics identity has been updated.
            sProfile = p;
        } else {
            //Remove any previously stored profile values from Logs & Events
            sProfile = null;
            MobiLog.getLog().getEventContext().setProfileInfo(null, null);
        }

        return succeeded;
    }

    public Observable<ProfileErrorResponse> createUpdateProfileObservable(final String email, final String eula_acceptance) {
        // At least one field must be given. Any null argument leaves that profile field as the
        // server returned it.
        if (email == null && eula_acceptance == null)
            throw new IllegalArgumentException("email is null and eula acceptance is null");

        // Nothing runs until subscription. The work runs on AsyncTask's serial executor, so
        // concurrent update requests go one at a time, in order, off the caller's thread.
        return Observable.create(
            new Observable.OnSubscribe<ProfileErrorResponse>() {
                @Override
                public void call(Subscriber<? super ProfileErrorResponse> subscriber) {
                    ProfileErrorResponse errorResponse = null;

                    // A fresh profile is fetched so the update sends a complete object with only
                    // the requested fields replaced.
                    Profile p = fetchProfile();
                    if (p != null) {
                        String token = getAuthTokenBearer();
                        if (email != null)
                            p.email = email;
                        if (eula_acceptance != null)
                            p.eula_accepted = eula_acceptance;

                        try {
                            // On success, the server's returned profile replaces the cached one.
                            sProfile = mCoreAPI.updateProfile(token, p, p.profile_id, p.profile_id);
                        } catch (RetrofitError e) {
                            // If the error body can't be read as a ProfileErrorResponse, an empty
                            // one is emitted, so a non-null value always marks a failed update.
                            errorResponse = (ProfileErrorResponse) e.getBodyAs(ProfileErrorResponse.class);
                            if (errorResponse != null) {
                                MobiLog.getLog().d(TAG, "Update Profile Error code = " + errorResponse.error_code);
                                MobiLog.getLog().d(TAG, "Update Profile Error message = " + errorResponse.error_message);
                                MobiLog.getLog().d(TAG, "Update Profile Error details = " + errorResponse.error_detail);
                            } else {
                                errorResponse = new ProfileErrorResponse();
                            }
                        }
                    }

                    // The subscriber receives null both when the update succeeded and when
                    // fetchProfile returned null, because errorResponse is only set in the catch
                    // block.
                    if (! subscriber.isUnsubscribed()) {
                        subscriber.onNext(errorResponse);
                        subscriber.onCompleted();
                    }
                }
            }
        ).subscribeOn(Schedulers.from(AsyncTask.SERIAL_EXECUTOR));
    }

    /**
     * Fetch a copy of the user account profile
     *
     * @return network fetched profile object or null if not able to fetch the profile
     */
    private Profile fetchProfile() {
        Profile userProfile = null;
        try {
            // A RetrofitError is reported to analytics and swallowed, so callers see only null.
            userProfile = mCoreAPI.getProfile(getAuthTokenBearer());
        } catch (RetrofitError e) {
            String errorMsg = "Generic server error";
            Analytics.logNetworkError(errorMsg, e.getLocalizedMessage());
        }
        return userProfile;
    }

    /**
     * @return true if profile Id has been fetched.
     */
    public boolean hasProfileId() {
        // This reads the static cache, so it is true only after a successful fetchAndStoreProfile
        // in this process.
        return MobiUtil.isValid(getProfileId());
    }

    /**
     * @return true if an auth token is stored in the account
     */
    public boolean hasAuthToken() {
        return MobiUtil.isValid(peekAuthToken());
    }

    /**
     * Create, store and log in with new symeRex account. Existing account will be updated.
     */
    public void saveAccount(AuthTokenResponse response) {
        saveAccount(response, null);
    }

    /**
     * A null secAccInfo clears both secondary-account keys. Otherwise extraData must be non-null,
     * because it is stored through toString.
     */
    void saveAccount(AuthTokenResponse response, SecondaryAccountInfo secAccInfo) {
        if (response == null)
            throw new IllegalArgumentException("Need a valid auth token response!");

        MobiLog.getLog().i(TAG, "Saving credentials to account.");
        final String tokenType = mContext.getString(R.string.AUTH_TOKEN_TYPE);

        // check if account exists and get it if so, otherwise create
        final Account account = createAccount();

        // save tokens and login token is expiration
        mAccountManager.setAuthToken(account, tokenType, response.access_token);
        // The token is also kept as plain user data under "AUTH TOKEN", next to the AccountManager
        // auth token slot.
        mAccountManager.setUserData(account, "AUTH TOKEN", response.access_token);
        // This is the issue time that getAuthTokenExpirationTimeMs adds the lifetime to. It is
        // taken from the server clock.
        mAccountManager.setUserData(account, "TOKEN_TIMESTAMP", Long.toString(ServerClock.getInstance().getCurrentServerTimeMillis()));

        // Without a new refresh token, the previously stored one is kept rather than cleared.
        if (MobiUtil.isValid(response.refresh_token)) {
            mAccountManager.setUserData(account, "REFRESH_TOKEN", response.refresh_token);
        }

        // expires_in is in seconds, and a null or 0 keeps the old lifetime. For example,
        // expires_in 3600 with timestamp T gives an expiry of T + 3,600,000 ms.
        if (response.expires_in != null && response.expires_in != 0) {
            mAccountManager.setUserData(account, "TOKEN_VALID_DURATION", Long.toString(response.expires_in));
        }

        if (secAccInfo != null) {
            mAccountManager.setUserData(account, mContext.getString(R.string.key_secondary_account_type), secAccInfo.secondaryAccountType);
            mAccountManager.setUserData(account, mContext.getString(R.string.key_secondary_account_extra_json_data), secAccInfo.extraData.toString());
        } else {
            mAccountManager.setUserData(account, mContext.getString(R.string.key_secondary_account_type), null);
            mAccountManager.setUserData(account, mContext.getString(R.string.key_secondary_account_extra_json_data), null);
        }

        // The token is emitted only after every value is written, so a subscriber that reads the
        // account sees the new timestamp and lifetime.
        accessTokenSubject.onNext(response.access_token);
    }

    /**
     * Stopping first means at most one timer runs. The timer fires once and does not re-arm
     * itself, so this must be called again after each refresh to keep refreshing.
     */
    public void startAccessTokenRefreshTimer() {
        stopAccessTokenRefreshTimer();

        accessTokenRefreshSubscription = refreshAccessTokenWhenExpired()
            .subscribeOn(Schedulers.io())
            .subscribe();
    }

    public void stopAccessTokenRefreshTimer() {
        if (accessTokenRefreshSubscription != null) {
            accessTokenRefreshSubscription.unsubscribe();
            accessTokenRefreshSubscription = null;
        }
    }

    /**
     * defer makes the expiry and delay be read at subscription time, not when this Completable is
     * built.
     */
    private Completable refreshAccessTokenWhenExpired() {
        return Completable.defer(new Func0<Completable>() {
            @Override
            public Completable call() {
                long tokenValidDurationMs = 0;
                Account account = getAccount();
                if (account != null) {
                    try {
                        // The stored value is in seconds, which is why the log multiplies it by
                        // 1000. A missing value reaches Long.valueOf as null and throws
                        // NumberFormatException, which leaves 0.
                        tokenValidDurationMs = Long.valueOf(mAccountManager.getUserData(account, "TOKEN_VALID_DURATION"));
                    } catch (NumberFormatException e) {
                        MobiLog.getLog().d(ACCESSTOKEN_TAG, "Number format exception trying to get token valid duration");
                    }
                }
                MobiLog.getLog().d(ACCESSTOKEN_TAG, "token expires in {} ms at {}", tokenValidDurationMs * 1000, DateTimeHelper.format("MM/dd/yyyy @ hh:mm:ss", new Date(getAuthTokenExpirationTimeMs())));

                long now = DateTimeHelper.getCurrentTimeMillis();
                // The delay is clamped to zero. For example, an expiry 30,000 ms away gives 30,000
                // - 60,000 < 0, so the refresh fires at once. With no account the expiry reads 0,
                // which also gives 0.
                long delayTime = Math.max(0, getAuthTokenExpirationTimeMs() - now - FORCE_TOKEN_REFRESH_WINDOW_MS);
                MobiLog.getLog().d(ACCESSTOKEN_TAG, "will refresh token in {} ms, at {}", delayTime, DateTimeHelper.format("MM/dd/yyyy @ hh:mm:ss", new Date(now + delayTime)));

                return Completable.fromObservable(Observable.timer(delayTime, TimeUnit.MILLISECONDS))
                        .andThen(Completable.fromAction(new Action0() {
                            @Override
                            public void call() {
                                MobiLog.getLog().d(ACCESSTOKEN_TAG, "refresh token timer fired, forcing fetch of new auth token");
                                // This invalidates the current token and asks the authenticator
                                // for a new one using the stored secondary account type.
                                forceAuthTokenFetch();
                            }
                        }));
            }
        });
    }

    /**
     * This blocks on removeAccount. Having no account counts as success. The profile cache and all
     * analytics identities are reset to "anonymous" whether or not removal succeeded.
     */
    boolean deleteAccount() {
        boolean result = false;

        Account account = getAccount();
        if (account != null) {
            AccountManagerFuture<Boolean> amf = mAccountManager.removeAccount(account, null, null);
            try {
                // getResult blocks until removal finishes. Any of the caught exceptions leaves
                // result false.
                result = amf.getResult();
            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                e.printStackTrace();
            }

            if (result) {
                MobiLog.getLog().d(TAG, "Account : {} Deleted", account.name);
            } else {
                MobiLog.getLog().w(TAG, "Account: {} cannot be removed.", account.name);
            }
        } else {
            result = true;
        }

        sProfile = null;

        Analytics.setProfileID("anonymous");
        // tell crashlytics the account id
        Crashlytics.setString("account_id", "anonymous");
        Crashlytics.setUserIdentifier("anonymous");
        Crashlytics.setString("profile_id", "anonymous");

        Bundle params = new Bundle();
        params.putString("account_id", "anonymous");
        params.putString("profile_id", "anonymous");

        FirebaseAnalytics
            .getInstance(AppManager.getContext())
            .logEvent("UserProfile", params);
        
        AppManager.getLocalytics().setCustomerId("anonymous");

        return result;
    }

    /**
     * Only the first account of the app's type is used, and any others are ignored.
     */
    Account getAccount() {
        Account[] accts = mAccountManager.getAccountsByType(mContext.getString(R.string.ACCOUNT_TYPE));
        Account account = null;
        if (accts.length > 0) {
            account = accts[0];
        }
        return account;
    }

    /**
     * Returns the existing account, or adds one with no password and no extras. Every caller that
     * stores data goes through here, so the account exists before writing.
     */
    Account createAccount() {
        Account account = getAccount();
        if (account == null) {
            account = new Account(mContext.getString(R.string.ACCOUNT_NAME), mContext.getString(R.string.ACCOUNT_TYPE));
            mAccountManager.addAccountExplicitly(account, null, null);
        }
        return account;
    }

    /**
     * The four static getters return "" rather than null while no profile is cached.
     */
    public static String getProfileEmail() {
        return sProfile != null ? sProfile.email : "";
    }

    public static String getProfileId() {
        return sProfile != null ? sProfile.profile_id : "";
    }

    public static String getProfileEulaStatus() {
        return sProfile != null ? sProfile.eula_accepted : "";
    }

    public static String getAccountId() {
        return sProfile != null ? sProfile.account_id : "";
    }

    /**
     * A blank acquisition type falls back to "CARRIER". The outcome is SUCCESS only when the
     * result bundle holds a valid "authtoken" and CANCELLED on cancellation. Otherwise it is an
     * ErrorAlert: NETWORK_ERROR for IOException and AUTHENTICATION_ERROR for everything else.
     */
    AuthenticateResult fetchAuthToken(String acquisitionType) {
        ErrorType errorType = null;

        try {
            Bundle options = new Bundle();
            if (MobiUtil.isValid(acquisitionType)) {
                options.putString("TOKEN_ACQUISITION_TYPE", acquisitionType);
            } else {
                // We are good to go at this point. Let the provider handle auth acquisition.
                options.putString("TOKEN_ACQUISITION_TYPE", "CARRIER");
            }

            AccountManagerFuture<Bundle> future
                    = mAccountManager.getAuthToken(createAccount(),
                                                   mContext.getString(R.string.AUTH_TOKEN_TYPE),
                                                   options, false, null, null);
            // This blocks until the authenticator answers. Passing false for notifyAuthFailure
            // means no notification is posted when authentication fails.
            Bundle result = future.getResult();
            if (result != null) {
                String auth_token = result.getString("authtoken");
                if (MobiUtil.isValid(auth_token)) {
                    return new AuthenticateResult(AuthenticateResult.ResultType.SUCCESS);
                } else {
                    errorType = ErrorType.AUTHENTICATION_ERROR;
                }
            } else {
                errorType = ErrorType.AUTHENTICATION_ERROR;
            }

        } catch (OperationCanceledException e) {
            return new AuthenticateResult(AuthenticateResult.ResultType.CANCELLED);

        } catch (IOException e) {
            errorType = ErrorType.NETWORK_ERROR;

        } catch (AuthenticatorException e) {
            errorType = ErrorType.AUTHENTICATION_ERROR;
        }

        ErrorAlert error = new ErrorAlert.Builder(errorType).build();
        return new AuthenticateResult(error);
    }

    /**
     * Carrier-capable devices ask for "CARRIER". All others use the Facebook secondary type
     * string.
     */
    public AuthenticateResult fetchAcquisitionTypeAuthToken() {
        String acquisitionType;
        if (CarrierUtil.isCarrierAuthSupported(mContext)) {
            acquisitionType = "CARRIER";
        } else {
            acquisitionType = mContext.getString(R.string.secondary_account_type_facebook);
        }

        return fetchAuthToken(acquisitionType);
    }

    @Override
    public String getAuthToken() {
        // An expired token is replaced through the authenticator, which may yield null. A valid
        // token is returned from the cache without a network call.
        return isAuthTokenExpired()?
                forceAuthTokenFetch() :
                peekAuthToken();
    }

    private String forceAuthTokenFetch() {
        String authToken = null;

        Account account = getAccount();
        if (account != null) {
            authToken = peekAuthToken();
            // The cached token must be invalidated first. Otherwise AccountManager.getAuthToken
            // would return the same stale token from its cache.
            mAccountManager.invalidateAuthToken(account.type, authToken);
            authToken = null;

            // The stored secondary type picks the acquisition path again, and a null type becomes
            // "CARRIER" in fetchAuthToken. The token is then read back from the cache rather than
            // from the result bundle.
            if (fetchAuthToken(peekSecondaryAccountType()).getResult() == AuthenticateResult.ResultType.SUCCESS) {
                authToken = peekAuthToken();
            }
        }

        return authToken;
    }

    private String peekAuthToken() {
        String authToken = null;

        Account account = getAccount();
        if (account != null) {
            String authTokenType = mContext.getString(R.string.AUTH_TOKEN_TYPE);
            // peekAuthToken only reads the cache and never calls the authenticator, so it can
            // return an expired token.
            authToken = mAccountManager.peekAuthToken(account, authTokenType);
        }

        return authToken;
    }

    String peekSecondaryAccountType() {
        String secondaryAccountType = null;

        Account account = getAccount();
        if (account != null) {
            secondaryAccountType = mAccountManager.getUserData(account, mContext.getString(R.string.key_secondary_account_type));
        }

        return secondaryAccountType;
    }

    JSONObject peekSecondaryAccountExtraInfo() {
        JSONObject extraInfo = null;

        Account account = getAccount();
        if (account != null) {
            try {
                String extraInfoStr = mAccountManager.getUserData(account, mContext.getString(R.string.key_secondary_account_extra_json_data));

                // No extra data is stored when the account has no secondary account
                if (extraInfoStr != null) {
                    // Malformed JSON is logged and gives null, the same result as having no
                    // secondary account.
                    extraInfo = new JSONObject(extraInfoStr);
                }
            } catch (JSONException e) {
                MobiLog.getLog().e(TAG, "JSON exception getting secondary account extra data from account manager! {}", e);
            }
        }

        return extraInfo;
    }

    public boolean isAuthTokenExpired() {
        // With no account or missing timestamp or lifetime, the expiry is 0, so the token always
        // counts as expired.
        return getAuthTokenExpirationTimeMs() <= DateTimeHelper.getCurrentTimeMillis();
    }

    private long getAuthTokenExpirationTimeMs() {
        long authTokenExpirationTimeMs = 0;

        Account account = getAccount();
        if (account != null) {
            String tokenTimeStamp = mAccountManager.getUserData(account, "TOKEN_TIMESTAMP");
            String tokenValidDuration = mAccountManager.getUserData(account, "TOKEN_VALID_DURATION");

            if (tokenTimeStamp != null && tokenValidDuration != null) {
                // For example, timestamp 1,000,000 and lifetime 3600 s give an expiry of 4,600,000
                // ms. A non-numeric stored value throws NumberFormatException to the caller.
                authTokenExpirationTimeMs = Long.valueOf(tokenTimeStamp) +
                                            Long.valueOf(tokenValidDuration) * 1000;
            }
        }

        return authTokenExpirationTimeMs;
    }

    /**
     * For internal use only. Do not use!
     */
    public void forceNeedsReauthCase() {
        // Sets a 10-second lifetime from now and a non-empty refresh token, so that after 10
        // seconds the carrier branch of getMobiAuthState takes its refresh path.
        Account account = getAccount();
        if (account != null) {
            mAccountManager.setUserData(account, 
                                        "TOKEN_TIMESTAMP", 
                                        Long.toString(ServerClock.getInstance().getCurrentServerTimeMillis()));
            mAccountManager.setUserData(account, "TOKEN_VALID_DURATION", "10");
            mAccountManager.setUserData(account, "REFRESH_TOKEN", "XYZ");
        }
    }

    @Override
    public String getAuthTokenBearer() {
        // The "Bearer " prefix forms the header value. It is null when no token could be obtained,
        // for example when there is no account or the fetch fails.
        String authToken = getAuthToken();
        return authToken != null ? "Bearer " + authToken : null;
    }

    public Observable<String> getAuthTokenUpdateObservable() {
        // Returns the shared static subject, so this observes tokens saved through any instance.
        return accessTokenSubject;
    }

    public static boolean isSecondaryAcquisitionType(Context context, String accountType) {
        // The known string is the receiver of equals, so a null accountType simply gives false.
        return context.getString(R.string.secondary_account_type_facebook).equals(accountType);
    }

    private boolean isSecondaryAuthTokenExpired() {
        // Expiry of the secondary token is decided by the static Facebook check, not by data in
        // this account.
        return SecondaryFacebookAuth.isFbTokenExpired();
    }

    /**
     * Carries the secondary type and its extra data into saveAccount. extraData is stored as a
     * JSON string and read back by peekSecondaryAccountExtraInfo.
     */
    static class SecondaryAccountInfo {
        String secondaryAccountType;
        JSONObject extraData;
    }
}
