/*
 * Runs a Facebook login through the Facebook SDK's LoginManager, then trades the resulting access
 * token with the backend auth service and saves the returned account.
 * createFacebookSecondaryAuthSingle wraps the SDK's callback-driven login in an RxJava Single. It
 * then switches to an io thread for the blocking Graph "me" request and backend call made by
 * registerToMobiBackend, turns each outcome into an AuthenticateResult, and delivers it on the
 * Android main thread. The SDK reports login results through the CallbackManager passed in, so the
 * caller has to route its activity results into that same manager. isFbTokenExpired reuses the
 * same Graph request to check whether the current token still yields an email.
 */
package com.symerex.client.connect.core.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent;
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.ProfileErrorResponse;
import com.symerex.client.rest.data.ThirdPartyLoginPostData;
import com.symerex.client.util.MobiUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Class to perform third party authentication login with facebook.
 */
public class SecondaryFacebookAuth {
    public static final String TAG = SecondaryFacebookAuth.class.getSimpleName();
    /**
     * Compared case-insensitively with the backend's error_code in
     * performLoginWithFacebookCredentials. On a match, the raw error text is replaced by a
     * localized message that includes the carrier name.
     */
    public static final String ACCOUNT_NOT_LINKED_CODE = "IDM4002";

    /**
     * Read permissions requested by both login calls. The granted token must contain all of them
     * before the login is accepted.
     */
    private final Set<String> FB_PERMISSIONS = new HashSet<>(Arrays.asList("email", "public_profile"));

    /**
     * Creates and returns an rxjava Single that performs a third party authentication login with facebook.
     * @param activity from which facebook login should be started
     * @param callbackManager to manage the LoginManager callbacks with CallbackManager
     * @return single that will login via facebook
     */
    public final Single<AuthenticateResult> createFacebookSecondaryAuthSingle(
            final Activity activity, CallbackManager callbackManager) {
        // Subscribing starts the login UI on the caller's thread. The observeOn before map moves
        // the result handling to an io thread, because performLoginWithFacebookCredentials makes
        // blocking network calls.
        return createFacebookLoginSingle(activity, callbackManager)
                .observeOn(Schedulers.io()) // action on background thread
                .map(new Func1<LoginResult, AuthenticateResult>() {
                    @Override
                    public AuthenticateResult call(LoginResult fbSdkLoginResult) {
                        // A null LoginResult is the single's way of saying the user cancelled the
                        // SDK login or declined the permission retry dialog.
                        if (null == fbSdkLoginResult) {
                            return new AuthenticateResult(AuthenticateResult.ResultType.CANCELLED);
                        } else if (!MobiUtil.isValid(fbSdkLoginResult.getAccessToken().getToken())) {
                            return new AuthenticateResult(new ErrorAlert.Builder(ErrorType.AUTHENTICATION_ERROR)
                                    .message("Could not authenticate with facebook").build());
                        } else {
                            return performLoginWithFacebookCredentials(activity, fbSdkLoginResult.getAccessToken());
                        }
                    }
                })
                .onErrorReturn(new Func1<Throwable, AuthenticateResult>() {
                    @Override
                    public AuthenticateResult call(Throwable throwable) {
                        MobiLog.getLog().d(TAG, "Facebook exception: {}", throwable);
                        return new AuthenticateResult(new ErrorAlert.Builder(ErrorType.AUTHENTICATION_ERROR)
                                .message("Facebook error: " + throwable.getMessage()).build());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()); // cannot execute alerts outside of main thread.
    }

    /**
     * Maps the outcome of registerToMobiBackend onto an AuthenticateResult. A non-null token
     * response is a success, and a null one is a server error. Each declared exception type gets
     * its own alert: backend failures are SERVER_ERROR, while JSON, Facebook and argument failures
     * are APPLICATION_ERROR.
     */
    private AuthenticateResult performLoginWithFacebookCredentials(Context context, AccessToken accessToken) {
        AuthenticateResult authenticateResult;
        try {
            AuthTokenResponse authTokenResponse = registerToMobiBackend(context, accessToken);
            // registerToMobiBackend returns null without calling the backend when the token is
            // null or expired, or when the me request gave no valid email or user id.
            if (authTokenResponse != null) {
                authenticateResult = new AuthenticateResult(AuthenticateResult.ResultType.SUCCESS);
                Analytics.logSignIn("Facebook");
            } else { // Registration returned no auth token.
                MobiLog.getLog().i(TAG, "Error getting me object for facebook user");
                authenticateResult = new AuthenticateResult(new ErrorAlert.Builder(ErrorType.SERVER_ERROR)
                        .message("Error communicating with facebook").build());
            }
        } catch (RetrofitError retrofitError) {
            MobiLog.getLog().i(TAG, "thirdPartyTokenLogin RetrofitError Message: {}", retrofitError.getMessage());
            String message = retrofitError.getMessage();
            // Without a response there is no error body to parse, so the RetrofitError message
            // itself is shown.
            if (retrofitError.getResponse() != null) {
                ProfileErrorResponse errResp = (ProfileErrorResponse) retrofitError
                        .getBodyAs(ProfileErrorResponse.class);
                MobiLog.getLog().i(TAG, "thirdPartyTokenLogin RetrofitError Code: {}", errResp.error_code);
                MobiLog.getLog().i(TAG, "thirdPartyTokenLogin RetrofitError Details: {}", errResp.error_detail);
                MobiLog.getLog().i(TAG, "thirdPartyTokenLogin RetrofitError Message : {}", errResp.error_message);
                // For example, an error_code of "idm4002" also matches here, and the user sees the
                // not-connected string formatted with the carrier name.
                if (ACCOUNT_NOT_LINKED_CODE.equalsIgnoreCase(errResp.error_code)) {
                    message = context.getString(R.string.secondary_auth_not_connected,
                            context.getString(R.string.carrier_name));
                }
            }
            authenticateResult = new AuthenticateResult(new ErrorAlert.Builder(ErrorType.SERVER_ERROR)
                    .title(R.string.auth_failure_header)
                    .message(message)
                    .build());
        } catch (JSONException jsonException) {
            // Within registerToMobiBackend, this can only come from the JSONObject.put calls that
            // build the extra account data.
            MobiLog.getLog().e(TAG, "JSONException storing extra account data: {}", jsonException);
            authenticateResult = new AuthenticateResult(
                    new ErrorAlert.Builder(ErrorType.APPLICATION_ERROR).build());
        } catch (FacebookException fbException) {
            MobiLog.getLog().e(TAG, "Facebook Me Graph Request Error. Details: " + fbException.getMessage());
            authenticateResult = new AuthenticateResult(
                    new ErrorAlert.Builder(ErrorType.APPLICATION_ERROR).build());
        } catch (IllegalArgumentException iarException) {
            MobiLog.getLog().e(TAG, "Facebook Me Graph Request Error. Details: " + iarException.getMessage());
            authenticateResult = new AuthenticateResult(
                    new ErrorAlert.Builder(ErrorType.APPLICATION_ERROR).build());
        }
        return authenticateResult;
    }

    /**
     * Each subscription acts on the shared LoginManager singleton in a fixed order. It logs out
     * any existing token, forces web-only login, registers the callback, and only then starts the
     * login, so the callback is in place before any result can arrive.
     */
    private Single<LoginResult> createFacebookLoginSingle(final Activity activity, final CallbackManager callbackManager) {
        return Single.create(new Single.OnSubscribe<LoginResult>() {
            @Override
            public void call(final SingleSubscriber<? super LoginResult> singleSubscriber) {
                final LoginManager loginManager = LoginManager.getInstance();
                // Log out from facebook so the user is prompted to log in again.
                if (AccessToken.getCurrentAccessToken() != null) {
                    // The sign-out event is logged only when a token actually existed.
                    loginManager.logOut();
                    MobiLog.getLog().handleEvent(new AuthSignOutEvent(AuthPlatform.SOCIAL, AuthService.FACEBOOK));
                }
                loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);

                loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        MobiLog.getLog().handleEvent(new AuthSignInEvent(AuthPlatform.SOCIAL, AuthService.FACEBOOK));

                        // For example, if the user granted public_profile but not email,
                        // containsAll is false and the retry dialog is shown instead of emitting.
                        if (loginResult.getAccessToken().getPermissions().containsAll(FB_PERMISSIONS)) {
                            if (!singleSubscriber.isUnsubscribed()) {
                                singleSubscriber.onSuccess(loginResult);
                            }
                        } else { // Makes the user accept / deny each individual permission again.
                            // The positive button restarts the login with the same permissions.
                            // Its result comes back through the callback already registered on
                            // LoginManager, so this onSuccess runs again and can show the dialog
                            // again. The negative button logs out and emits null, which the caller
                            // treats as a cancel.
                            AbstractAlert.ButtonListener buttonListener = new AbstractAlert.ButtonListener() {
                                @Override
                                public void onDialogButtonClicked(int buttonClicked) {
                                    if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                                        loginManager.logInWithReadPermissions(activity, FB_PERMISSIONS);
                                    } else {
                                        // Logs the user out of facebook.
                                        loginManager.logOut();
                                        // A Single emits at most once. The isUnsubscribed checks
                                        // skip emission when the subscriber has already gone away.
                                        if (!singleSubscriber.isUnsubscribed()) {
                                            singleSubscriber.onSuccess(null);
                                        }
                                    }
                                }
                            };
                            new Alert.Builder().title(R.string.facebook_permissions_not_granted_title)
                                    .message(R.string.facebook_permissions_not_granted_message)
                                    .positiveButtonText(R.string.facebook_permissions_not_granted_try_again_button)
                                    .negativeButtonText(R.string.facebook_permissions_not_granted_cancel_button)
                                    .buttonListener(buttonListener)
                                    .show(activity);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!singleSubscriber.isUnsubscribed()) {
                            singleSubscriber.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (!singleSubscriber.isUnsubscribed()) {
                            singleSubscriber.onError(error);
                        }
                    }
                });
                // This is called after registerCallback so the login result has somewhere to go.
                loginManager.logInWithReadPermissions(activity, FB_PERMISSIONS);
            }
        });
    }

    // Keys of the extra data stored with the facebook secondary account.
    static final String extraDataUserIdKey = "userId";
    /**
     * Keys inside the SecondaryAccountInfo extraData JSON that registerToMobiBackend saves. They
     * are static and package-private.
     */
    static final String extraDataDisplayNameKey = "displayName";

    /**
     * Registers with the backend auth service using the facebook AccessToken.
     */
    public AuthTokenResponse registerToMobiBackend(Context context, AccessToken fbUserAccessToken) throws JSONException, RetrofitError, FacebookException, IllegalArgumentException {
        // This method blocks twice, on the Graph request and on the backend call, so it must run
        // off the main thread. When the token is null or expired, or the email or user id is not
        // valid, it returns null without contacting the backend.
        AuthTokenResponse authTokenResponse = null;
        String emailId = null;
        String name = null;
        if (null != fbUserAccessToken && !fbUserAccessToken.isExpired()) {
            GraphResponse meResponse = hitMeGraphRequest(fbUserAccessToken);
            String fbUserId = fbUserAccessToken.getUserId();
            if (null != meResponse && meResponse.getJSONObject() != null) {
                // optString yields an empty string, not null, when the field is absent, for
                // example when the user withheld the email permission.
                emailId = meResponse.getJSONObject().optString("email");
                name = meResponse.getJSONObject().optString("name");
            }
            if (MobiUtil.isValid(emailId) && MobiUtil.isValid(fbUserId)) {
                MobiLog.getLog().d(TAG, "Got email {} and user id {} from facebook", emailId, fbUserId);

                ThirdPartyLoginPostData thirdPartyLoginPostData = new ThirdPartyLoginPostData();
                thirdPartyLoginPostData.email = emailId;
                thirdPartyLoginPostData.ext_app_id = CarrierUtil.getSecondaryAppId(context);
                thirdPartyLoginPostData.ext_credential = fbUserId;
                // The assertion is read from the SDK's current token, not from the
                // fbUserAccessToken parameter.
                thirdPartyLoginPostData.ext_assertion = AccessToken.getCurrentAccessToken().getToken();
                thirdPartyLoginPostData.ext_assertion_source = "facebook";

                authTokenResponse = AppManager.getSecureRestConnector().
                        getAuthService(context).getAuthTokenFromThirdPartyAuth(thirdPartyLoginPostData);
                // The saved account stores the Facebook user id and display name as extraData. If
                // the me response had no JSON, name is still null, and JSONObject.put with a null
                // value leaves that key out.
                BaseMobiAuthentication.SecondaryAccountInfo mobiAccount = new BaseMobiAuthentication.SecondaryAccountInfo();
                mobiAccount.secondaryAccountType = context.getString(R.string.secondary_account_type_facebook);
                JSONObject accountExtraData = new JSONObject();
                accountExtraData.put(extraDataUserIdKey, fbUserId);
                accountExtraData.put(extraDataDisplayNameKey, name);
                mobiAccount.extraData = accountExtraData;
                Authentication authentication = new Authentication(context);
                authentication.saveAccount(authTokenResponse, mobiAccount);

                Analytics.logSignIn("Facebook");
            }
        }
        return authTokenResponse;
    }

    /**
     * Checks to see if the user is logged in and if the FB token has expired.
     * @return true if the fb access token is missing or expired, false otherwise.
     */
    public static boolean isFbTokenExpired() {
        // Starts as true so that a missing token and an expired token both count as expired
        // without a network call.
        boolean fbTokenExpired = true;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            try {
                if (!accessToken.isExpired()) {
                    // A network request on the calling thread, so this method should not be called
                    // from the main thread.
                    GraphResponse meResponse = hitMeGraphRequest(accessToken);
                    // The token counts as valid only if the me request still returns an email.
                    fbTokenExpired = (null == meResponse || meResponse.getJSONObject() == null ||
                            MobiUtil.isEmpty(meResponse.getJSONObject().optString("email")));
                }
            } catch (FacebookException fbException) {
                MobiLog.getLog().e(TAG, "Facebook Me Graph Request Error. Details: " + fbException.getMessage());
                // When the check itself fails, the token is treated as not expired. Only a request
                // that answers without an email marks it expired.
                fbTokenExpired = false;
            } catch (IllegalArgumentException iarException) {
                MobiLog.getLog().e(TAG, "Facebook Me Graph Request Error. Details: " + iarException.getMessage());
                fbTokenExpired = false;
            }
        }
        return fbTokenExpired;
    }

    private static GraphResponse hitMeGraphRequest(AccessToken fbUserAccessToken) throws FacebookException,
            IllegalArgumentException{
        // No callback is passed because executeAndWait runs the request synchronously and returns
        // the response directly. The fields parameter limits the reply to email and name.
        GraphRequest graphRequest = GraphRequest.newMeRequest(fbUserAccessToken, null);

        Bundle params = new Bundle();
        params.putString("fields", "email,name");
        graphRequest.setParameters(params);
        return graphRequest.executeAndWait();
    }
}
