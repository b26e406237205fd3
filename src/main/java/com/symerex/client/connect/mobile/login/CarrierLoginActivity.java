/*
 * Sign-in screen offering carrier and Facebook login on top of AbstractLoginActivity. It shows
 * buttons and a description according to which methods are supported and the previous AuthType. It
 * starts carrier login by itself on resume when carrier is the only option. A sign-in button first
 * shows progress and runs the logout sequence on an io thread, then records the attempt type and
 * calls loginWithAuth with either the Facebook secondary-auth observable or the subclass's carrier
 * observable. onError keeps the activity open and shows a message chosen by the recorded attempt.
 */
package com.symerex.client.connect.mobile.login;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.AuthenticateResult;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.login.Login.AuthType;
import com.symerex.client.connect.core.login.SecondaryFacebookAuth;
import com.symerex.client.connect.core.util.CarrierUtil;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;

import rx.Observable;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

abstract class CarrierLoginActivity extends AbstractLoginActivity {
    /**
     * Created in onCreate before any Facebook flow can start. It receives onActivityResult and is
     * handed to the Facebook secondary auth, so both share one instance.
     */
    private CallbackManager mCallbackManager;

    /**
     * The last auth attempt requested by the user, Facebook or carrier.
     */
    private AuthType mCurrentAuthAttempt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCallbackManager = CallbackManager.Factory.create();

        findViewById(R.id.close_icon).setOnClickListener(this);
        // The options are shown at once. onResume may replace them with the progress UI when
        // carrier login starts automatically.
        showSigninOptions(true);

    }

    /**
     * Starts carrier login right away when carrier auth is the only supported option.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobiLog.getLog().d(TAG, "onResume");

        // The guard stops a resume from starting a second attempt while one is pending. Once a
        // result arrives loginInProgress is false, so a later resume under the same conditions
        // starts another attempt.
        if (!loginInProgress() && CarrierUtil.isCarrierAuthSupported(this) && !Login.isFacebookSupported(this)) {
            showProgressUI(true);
            loginWithAuth(createCarrierAuthObservable());
        }
    }

    @Override
    public void showSigninOptions(boolean show) {
        findViewById(R.id.sign_in_options_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            TextView signInDescription = (TextView) findViewById(R.id.sign_in_description);

            final boolean isCarrierSupported = CarrierUtil.isCarrierAuthSupported(this);
            final boolean isFBSupported = Login.isFacebookSupported(this);
            String description = null;
            // Both methods give the carrier+Facebook text and Facebook only gives the Facebook
            // text. Neither gives the cellular error. Carrier only leaves description null, so the
            // description is shown empty.
            if (isCarrierSupported && isFBSupported) {
                description = getResources().getString(R.string.sign_in_carrier_fb_desc, getString(R.string.carrier_name));
            } else if (isFBSupported) {
                description = getResources().getString(R.string.sign_in_fb_desc, getString(R.string.carrier_name));
            } else if (!isCarrierSupported) {
                description = getResources().getString(R.string.cellular_network_error, getString(R.string.carrier_name));
            }

            signInDescription.setText(description);

            // The previous auth type picks the button labels. A prior CARRIER login turns the
            // carrier button into "stay signed in", and a prior FACEBOOK login offers another
            // Facebook account.
            final AuthType authType = com.symerex.client.connect.core.login.Login.getAuthType(this);
            if (isCarrierSupported) {
                Button carrierButton = (Button) findViewById(R.id.carrier_sign_in_btn);
                carrierButton.setOnClickListener(this);

                if (authType == AuthType.CARRIER) {
                    carrierButton.setText(getString(R.string.sign_in_stay_signed_in_with_carrier,
                            getString(R.string.carrier_name)));
                } else {
                    carrierButton.setText(getString(R.string.sign_in_with_carrier_btn,
                            getString(R.string.carrier_name)));
                }

                // tint the button manually on older platforms
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 && carrierButton.getBackground() != null) {
                    carrierButton.getBackground().mutate().setColorFilter(
                            UIUtils.getColor(this, R.color.highlight),
                            PorterDuff.Mode.SRC_IN);
                }
                // Buttons are only ever made visible here. An unsupported option keeps whatever
                // visibility the layout gives it.
                carrierButton.setVisibility(View.VISIBLE);
            }

            if (isFBSupported) {
                // The help button is made visible only when Facebook is supported.
                findViewById(R.id.need_help_btn).setVisibility(View.VISIBLE);

                Button fbLoginButton = (Button) findViewById(R.id.fb_sign_in_btn);
                fbLoginButton.setVisibility(View.VISIBLE);
                if (authType == AuthType.FACEBOOK) {
                    fbLoginButton.setText(R.string.sign_in_with_another_fb_account);
                } else {
                    // previous login was carrier or nothing
                    fbLoginButton.setText(R.string.sign_in_with_fb);
                }
                fbLoginButton.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the Facebook CallbackManager; super.onActivityResult is not
        // called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private Observable<AuthenticateResult> createFacebookSecondaryAuthObservable() {
        return new SecondaryFacebookAuth().createFacebookSecondaryAuthSingle(this, mCallbackManager).toObservable();
    }

    protected abstract Observable<AuthenticateResult> createCarrierAuthObservable();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_sign_in_btn:
                // The logout is subscribed on io with no observeOn, so the callback sets
                // mCurrentAuthAttempt and calls loginWithAuth on an io thread. loginWithAuth's own
                // schedulers then move its work.
                showProgressUI(true);

                // log out the current session before the facebook login
                com.symerex.client.connect.core.login.Login.performLogoutSequence(this)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action0() {
                            @Override
                            public void call() {
                                mCurrentAuthAttempt = AuthType.FACEBOOK;
                                loginWithAuth(createFacebookSecondaryAuthObservable());
                            }
                        });
                break;
            case R.id.carrier_sign_in_btn:
                // A user already signed in by carrier just closes the screen, with no logout, no
                // new login and no result set.
                if (com.symerex.client.connect.core.login.Login.getAuthType(v.getContext()) == AuthType.CARRIER) {
                    // already signed in with the carrier, just close
                    finish();
                } else {
                    showProgressUI(true);

                    // log out the current session before the carrier login
                    com.symerex.client.connect.core.login.Login.performLogoutSequence(this)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action0() {
                                @Override
                                public void call() {
                                    mCurrentAuthAttempt = AuthType.CARRIER;
                                    loginWithAuth(createCarrierAuthObservable());
                                }
                            });
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onError(AuthenticateResult errorResult) {
        // Unlike the base version, this does not finish: it restores the sign-in options and shows
        // the error text. After the automatic login from onResume, mCurrentAuthAttempt is still
        // null. In that case the text is left as it was but is still made visible.
        showProgressUI(false);
        showSigninOptions(true);

        TextView errorMsg = (TextView) findViewById(R.id.login_error);

        if (mCurrentAuthAttempt == AuthType.CARRIER) {
            errorMsg.setText(getResources().getString(R.string.sign_in_carrier_failure_message));
        } else if (mCurrentAuthAttempt == AuthType.FACEBOOK) {
            errorMsg.setText(getResources().getString(R.string.sign_in_form_failure_message));
        }
        errorMsg.setVisibility(View.VISIBLE);
    }
}
