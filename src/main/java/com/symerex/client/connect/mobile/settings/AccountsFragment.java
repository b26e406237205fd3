/*
 * Lets the user link a Facebook account to the app profile on the settings screen, and unlink it.
 * onCreate registers a profile tracker and a login callback, and onResume checks the current
 * access token. A token with every permission in permissionList leads to onSignedIn; a missing or
 * short token leads to signOut. onSignedIn fetches the Graph "me" object once into
 * mCachedMeResponse and copies its email into the app profile. updateUI then fills the signed-in
 * layout from that same cached result. signOut clears the cache, resets the profile email and logs
 * out, and each of showProgress and updateUI sets the visibility of all three of the progress bar
 * and the two layouts.
 */
package com.symerex.client.connect.mobile.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent;
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.rest.data.ProfileErrorResponse;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.internal.util.InternalObservableUtils;

public class AccountsFragment extends MainFragment {

    public static final String TAG = AccountsFragment.class.getSimpleName();
    /**
     * Width and height passed to getProfilePictureUri in updateUI when building the profile
     * picture address.
     */
    private final int PROFILE_PICTURE_WIDTH = 200;
    private final int PROFILE_PICTURE_HEIGHT = 200;

    /**
     * Error code compared in onSignedIn; when the profile update returns it, the user is signed
     * out and shown the primary-device error alert instead of the generic one.
     */
    private final static String PROFILE_UPDATE_ERROR_CODE_EMAIL_NOT_UNIQUE = "AM-123"; // Email address is not unique.

    private ImageView mProfileImageView;
    private TextView mUserDisplayNameView;
    private ProgressBar mProgressBar;

    private RelativeLayout mSignInLayout;
    private RelativeLayout mSignOutLayout;

    /**
     * Non-null only between onSignedIn and signOut, so updateUI and the sign-out button use it to
     * tell the signed-in state apart. Because onSignedIn wraps it with cache(), every later
     * subscriber gets the first Graph response again without a new request.
     */
    private Single<JSONObject> mCachedMeResponse;
    /**
     * Bound to the main looper so the visibility changes posted by showProgress and updateUI run
     * on the UI thread whatever thread calls them.
     */
    private Handler mHandler;

    // for Facebook Authentication//
    private CallbackManager mFacebookCallbackManager;
    private ProfileTracker mFacebookProfileTracker;

    /**
     * Read permissions asked for by the login button; onResume treats a token lacking either of
     * them as signed out.
     */
    private final List<String> permissionList = Arrays.asList("email", "public_profile");

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View accounts = inflater.inflate(R.layout.fragment_accounts, container, false);

        mSignInLayout = (RelativeLayout) accounts.findViewById(R.id.sign_in_layout);
        mSignOutLayout = (RelativeLayout) accounts.findViewById(R.id.sign_out_layout);

        final LoginButton facebookSignInButton = (LoginButton) accounts.findViewById(R.id.fb_sign_in_btn);
        // Sends the login activity result to this fragment, and onActivityResult forwards it to
        // mFacebookCallbackManager.
        facebookSignInButton.setFragment(this);
        facebookSignInButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        facebookSignInButton.setReadPermissions(permissionList);

        final Button signOutButton = (Button) accounts.findViewById(R.id.sign_out_button);

        mProfileImageView = (ImageView) accounts.findViewById(R.id.user_profile_image);
        mUserDisplayNameView = (TextView) accounts.findViewById(R.id.user_display_name);

        TextView signInTopTextView = (TextView) accounts.findViewById(R.id.sign_in_top_message);
        signInTopTextView.setText(getString(R.string.sign_in_page_msg_top, getString(R.string.app_name)));

        signOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing while signed out; otherwise the cached "me" object is replayed and
                // its email is shown in the sign-out prompt.
                if (mCachedMeResponse != null) {
                    mCachedMeResponse.observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<JSONObject>() {
                                @Override
                                public void call(JSONObject me) {
                                    promptSignout(me.optString("email"));
                                }
                            });
                }
            }
        });

        mProgressBar = (ProgressBar) accounts.findViewById(R.id.sign_in_progress);
        mHandler = new Handler(Looper.getMainLooper());

        return accounts;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Facebook code

        mFacebookCallbackManager = CallbackManager.Factory.create();

        // create tracker
        mFacebookProfileTracker = new ProfileTracker() {
            // A non-null current profile always triggers onSignedIn, but a sign-in event is logged
            // only when it differs from the old profile. A null profile logs a sign-out event.
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                getLog().d(TAG, "onCurrentProfileChanged oldProfile {} currentProfile {}", oldProfile,
                        currentProfile);

                if (currentProfile != null) {
                    onSignedIn();

                    if (!currentProfile.equals(oldProfile)) {
                        MobiLog.getLog().handleEvent(
                                new AuthSignInEvent(AuthPlatform.SOCIAL, AuthService.FACEBOOK));
                    }
                } else {
                    MobiLog.getLog().handleEvent(
                            new AuthSignOutEvent(AuthPlatform.SOCIAL, AuthService.FACEBOOK));
                }
            }
        };

        // Paired with stopTracking in onDestroy, so profile changes call onSignedIn only for the
        // fragment's lifetime.
        mFacebookProfileTracker.startTracking();

        // Success and cancel are only logged here; the sign-in work runs from the profile tracker
        // and from onResume.
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                getLog().d( TAG, "Login success");
            }

            @Override
            public void onCancel() {
                getLog().d( TAG, "Login cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                getLog().d(TAG, "Login error {}", exception);

                // Alert choice: no network gives NETWORK_ERROR. With network, any exception except
                // FacebookOperationCanceledException gives SERVER_ERROR, and a cancelled operation
                // shows no alert.
                if (!NetworkUtil.isNetworkAvailable(getContext())) {
                    new ErrorAlert.Builder(ErrorType.NETWORK_ERROR).queue();
                } else {
                    if (!(exception instanceof FacebookOperationCanceledException)) {
                        new ErrorAlert.Builder(ErrorType.SERVER_ERROR).queue();
                    }
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();


        // Stops the tracker started in onCreate.
        mFacebookProfileTracker.stopTracking();
    }


    @Override
    public void onResume() {
        super.onResume();
        getLog().d(TAG, "onResume");

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // For example, a token granted only "public_profile" fails containsAll and is handled like
        // no token at all: signOut resets the profile email and logs out.
        if (accessToken == null || !accessToken.getPermissions().containsAll(permissionList)) {
            signOut();
        } else {
            onSignedIn();
        }
    }

    @Override
    public String getScreenName() {
        return "Settings/Accounts";
    }

    @Override
    public void refreshUI(String action) {}

    /**
     * Shows the progress bar, then creates the cached "me" request if none exists. If the Facebook
     * email already equals the profile email, a null error code is emitted straight away.
     * Otherwise the profile is updated with the Facebook email and its error code is emitted. The
     * subscriber shows the account on an empty code. On AM-123 or any other code, or on any error
     * from either request, it signs out and shows an alert.
     */
    private void onSignedIn() {
        getLog().d(TAG, "onSignedIn");
        showProgress();
        if (mCachedMeResponse == null) {
            // cache() makes the Graph request run once and replays its result to later subscribers
            // such as updateUI and the sign-out button. Without it, each subscribe would call
            // executeAsync again.
            mCachedMeResponse = createMeObjectRequestSingle().toObservable().cache().toSingle();
        }

        // Moves the email comparison and the subscriber, which shows alerts, onto the main thread.
        mCachedMeResponse.observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<JSONObject, Single<String>>() {
                    @Override
                    public Single<String> call(JSONObject me) {
                        String email = me.optString("email");
                        Single<String> result;
                        if (Authentication.getProfileEmail().equals(email)) {
                            // Emits a null error code, which the subscriber passes to
                            // MobiUtil.isEmpty like a successful update.
                            result = Single.just(null);
                        } else {
                            // Keep the profile email in sync with the Facebook email
                            getLog().d(TAG, "updating mobi profile with facebook email {}", email);
                            // Maps the ProfileErrorResponse to its error_code, or null when there
                            // is no response. The link analytics event is logged only when that
                            // code is empty.
                            result = new Authentication(getContext().getApplicationContext()).createUpdateProfileObservable(email, null)
                                    .map(new Func1<ProfileErrorResponse, String>() {
                                        @Override
                                        public String call(ProfileErrorResponse errorResponse) {
                                            String error_code = errorResponse != null ? errorResponse.error_code : null;

                                            getLog().d(TAG, "update profile callback response {}", error_code);
                                            if (MobiUtil.isEmpty(error_code)) {
                                              Analytics.logLinkAccount("Facebook");
                                            }

                                            return error_code;
                                        }
                                    }).toSingle();
                        }
                        return result;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String errorCode) {
                        // An empty code shows the account. AM-123 gives the primary-device alert,
                        // and any other code gives the generic alert; both of these sign out
                        // first.
                        if (MobiUtil.isEmpty(errorCode)) {
                            updateUI();
                        } else if (PROFILE_UPDATE_ERROR_CODE_EMAIL_NOT_UNIQUE.equals(errorCode)) {
                            signOut();

                            new Alert.Builder()
                                    .title(R.string.profile_primary_device_error_title)
                                    .message(getString(R.string.profile_primary_device_error, getString(R.string.carrier_name)))
                                    .show(getActivity());
                        } else {
                            signOut();

                            new Alert.Builder()
                                    .title(R.string.facebook_unknown_error_title)
                                    .message(R.string.facebook_unknown_error_text)
                                    .show(getActivity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached when the "me" request reports a Graph error or a null object, or
                        // when the profile update fails.
                        getLog().d(TAG, "onSignedIn error {}", throwable);
                        signOut();

                        new Alert.Builder()
                                .title(R.string.facebook_unknown_error_title)
                                .message(R.string.facebook_unknown_error_text)
                                .show(getActivity());
                    }
                });
    }

    private void signOut() {
        getLog().d(TAG, "signOut");

        // Set to default profile
        String defaultEmail = "profile" + Authentication.getProfileId() + "@profiles.example";
        String facebookUserEmail = Authentication.getProfileEmail();

        // The reset is fire-and-forget: Actions.empty() ignores its result, error and completion,
        // so signOut carries on without waiting.
        if (!defaultEmail.equals(facebookUserEmail)) {
            // Reset the profile email to the default one.
          new Authentication(getContext()).createUpdateProfileObservable(defaultEmail, null)
              .subscribe(Actions.empty(), Actions.empty(), Actions.empty());
        }

        // Clearing the cache before updateUI makes it show the sign-in layout, and makes the next
        // onSignedIn issue a new "me" request.
        mCachedMeResponse = null;
        LoginManager.getInstance().logOut();
        updateUI();
    }

    /**
     * When signed in, waits for the cached "me" object on the main thread and shows the sign-out
     * layout with the name and picture. When signed out, posts a switch back to the sign-in
     * layout. Both branches hide the progress bar.
     */
    private void updateUI() {
        getLog().d(TAG, "updateUI");
        if (mCachedMeResponse != null) {
            mCachedMeResponse.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject me) {
                            String profileImageUrl = null;
                            // The picture comes from the SDK's current Profile, not from the "me"
                            // object; when there is no profile the image view gets a null URI.
                            Profile fbProfile = Profile.getCurrentProfile();
                            if (fbProfile != null) {
                                final Uri profileUri = fbProfile.getProfilePictureUri(PROFILE_PICTURE_WIDTH, PROFILE_PICTURE_HEIGHT);
                                profileImageUrl = profileUri.toString();
                            }

                            String email = me.optString("email");
                            String displayName = me.optString("name");

                            mSignInLayout.setVisibility(View.GONE);
                            mSignOutLayout.setVisibility(View.VISIBLE);

                            mProfileImageView.setImageURI(profileImageUrl != null ? Uri.parse(profileImageUrl) :null);
                            mUserDisplayNameView.setText(displayName);

                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Posted through mHandler because there is no subscription here to move the work to
            // the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSignInLayout.setVisibility(View.VISIBLE);
                    mSignOutLayout.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Posted to the main thread; it stays visible until updateUI hides it.
     */
    private void showProgress() {
        getLog().d(TAG, "showProgress");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.VISIBLE);
                mSignInLayout.setVisibility(View.GONE);
                mSignOutLayout.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getLog().d(TAG, "onActivityResult requestCode {} resultCode {}", requestCode, resultCode);

        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the callback manager so the callback registered in onCreate receives
        // the login outcome.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the positive button calls signOut; cancel just closes the dialog. The user_email view
     * in the custom layout is filled only when the email passes MobiUtil.isValid and the view
     * exists in the shown dialog.
     */
    private void promptSignout(final String email) {
        new Alert.Builder()
                .title(R.string.social_sign_out_title)
                .message(getString(R.string.social_sign_out_msg, getString(R.string.carrier_name)))
                .customView(R.layout.dialog_signout)
                .positiveButtonText(R.string.social_sign_out_btn)
                .negativeButtonText(R.string.cancel)
                .buttonListener(new AbstractAlert.ButtonListener() {
                    @Override
                    public void onDialogButtonClicked(final int buttonClicked) {
                        if (buttonClicked == Dialog.BUTTON_POSITIVE) {
                            signOut();
                        }
                    }
                })
                .onShowListener(new AbstractAlert.OnShowListener() {
                    @Override
                    public void onShow(final Dialog dialog) {
                        if (MobiUtil.isValid(email)) {
                            TextView emailView = (TextView) dialog.findViewById(R.id.user_email);
                            if (emailView != null) {
                                emailView.setVisibility(View.VISIBLE);
                                emailView.setText(email);
                            }
                        }
                    }
                })
                .show(getActivity());
    }

    /**
     * Builds a deferred Single: each subscription starts a new Graph "me" request, so with the
     * cache in onSignedIn only the first subscriber triggers one. Results arriving after
     * unsubscription are dropped.
     */
    private Single<JSONObject> createMeObjectRequestSingle() {
        return Single.create(new Single.OnSubscribe<JSONObject>() {
            @Override
            public void call(final SingleSubscriber<? super JSONObject> singleSubscriber) {
                getLog().d(TAG, "meRequest");

                final GraphRequest meRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject me, GraphResponse graphResponse) {
                                if (!singleSubscriber.isUnsubscribed()) {
                                    // me can be null on error.
                                    if (graphResponse.getError() != null || me == null) {
                                        // Errors are passed to onError so an empty email is
                                        // never synced to the profile.
                                        singleSubscriber.onError(new FacebookException("me request failed"));
                                    } else {
                                        singleSubscriber.onSuccess(me);
                                    }
                                }
                            }
                        });
                Bundle params = new Bundle();
                // Only these fields are asked for; onSignedIn and updateUI read "email" and
                // "name".
                params.putString("fields", "email,id,name");
                meRequest.setParameters(params);
                meRequest.executeAsync();
            }
        });
    }

}
