/*
 * Runs the sign-in screen for an account authenticator. A subclass supplies an authentication
 * observable, which runs only after permissions are granted. Its result is turned into an
 * AccountManager result bundle and then either a follow-up login sequence or an error path.
 * loginWithAuth does the work on an io thread and handles results on the main thread.
 * mAuthenticateSubscription is non-null only while an attempt is pending: loginInProgress reports
 * it and onDestroy cancels it. Subclasses implement showSigninOptions, which showProgressUI hides
 * while the spinner shows, and may override onError, which by default just finishes.
 */
package com.symerex.client.connect.mobile.login;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.AuthenticateResult;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.ui.OverlayDialog;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.PermissionManager;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.NetworkUtil;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import static android.accounts.AccountManager.KEY_ACCOUNT_NAME;
import static android.accounts.AccountManager.KEY_ACCOUNT_TYPE;
import static android.accounts.AccountManager.KEY_ERROR_CODE;
import static android.accounts.AccountManager.KEY_ERROR_MESSAGE;

abstract class AbstractLoginActivity
        extends AccountAuthenticatorActivity
        implements View.OnClickListener {
    public static final String TAG = "LoginActivity";

    /**
     * Set by loginWithAuth and cleared by both of its result handlers and by onDestroy, so
     * non-null means an authentication attempt has not yet produced a result.
     */
    private Subscription mAuthenticateSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtils.setScreenOrientation(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        findViewById(R.id.close_icon).setOnClickListener(this);
        findViewById(R.id.need_help_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close icon finishes without calling setResult, so no authenticator result bundle is
        // set for that exit.
        switch (v.getId()) {
            case R.id.close_icon:
                finish();
                break;
            case R.id.need_help_btn:
                showNeedHelpDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Show a animation lock screen with no user interaction except to dismiss the activity or
     * to display an error.
     * @param show true to show the progress UI, false to hide it
     */
    @SuppressWarnings("deprecation")
    public void showProgressUI(boolean show) {
        // Showing progress also hides any earlier error text and the sign-in options, so only the
        // progress layer is visible. Hiding it restores nothing, so callers such as onError must
        // bring the options back themselves.
        View progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // tint the spinner manually on pre-Lollipop devices
                ProgressBar spinner = (ProgressBar) progressLayout.findViewById(R.id.spinner);
                if (spinner.getIndeterminateDrawable() != null) {
                    // mutate() gives this spinner its own drawable state, so the colour filter
                    // does not tint other views that share the same drawable.
                    spinner.getIndeterminateDrawable().mutate()
                            .setColorFilter(UIUtils.getColor(this, R.color.highlight), PorterDuff.Mode.SRC_IN);
                }
            }
            findViewById(R.id.login_error).setVisibility(View.GONE);
            showSigninOptions(false);
        }
    }

    /**
     * True from the loginWithAuth call until a result or stream error is handled or the activity
     * is destroyed. It turns false before the post-auth sequence in finishRestOfLogin completes.
     */
    protected final boolean loginInProgress() {
        return mAuthenticateSubscription != null;
    }

    protected final void loginWithAuth(final Observable<AuthenticateResult> authObservable) {
        // andThen subscribes to the deferred part only after the permission wait completes. defer
        // postpones the already-logged-in check until then, so it sees the login state at that
        // moment rather than when loginWithAuth was called. Work runs on io, and both handlers run
        // on the main thread.
        mAuthenticateSubscription = PermissionManager.getInstance().waitForPermissions(getApplicationContext())
                .andThen(Observable
                        .defer(new Func0<Observable<AuthenticateResult>>() {
                            @Override
                            public Observable<AuthenticateResult> call() {
                                MobiLog.getLog().d(TAG, "start up sequence complete, proceeding with login");

                                // the user may already be logged in, if so don't show the sign in screens
                                Observable<AuthenticateResult> authenticateResultObservable;
                                // When the user is already logged in, the supplied authObservable
                                // is never subscribed and a synthetic SUCCESS goes down the same
                                // path as a real one.
                                if (com.symerex.client.connect.core.login.Login.isUserLoggedIn(getApplicationContext())) {
                                    MobiLog.getLog().d(TAG, "already finished silent login");
                                    authenticateResultObservable = Observable
                                            .just(new AuthenticateResult(AuthenticateResult.ResultType.SUCCESS));
                                } else {
                                    authenticateResultObservable = authObservable;
                                }
                                return authenticateResultObservable;
                            }
                        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AuthenticateResult>() {
                    @Override
                    public void call(final AuthenticateResult result) {
                        MobiLog.getLog().d(TAG, "authenticate result : {}", result.getResult());

                        // SUCCESS continues to the post-auth sequence. CANCELLED reports a null
                        // (cancelled) result. ERROR reports the error bundle and waits for the
                        // alert to be dismissed. Any other value goes to onError without setting a
                        // result.
                        switch (result.getResult()) {
                            case SUCCESS:
                                finishRestOfLogin();
                                break;

                            case CANCELLED:
                                setResult(null);
                                onError(result);
                                break;

                            case ERROR:
                                setResult(result);
                                // onError runs only after the user dismisses the alert, so with
                                // the default onError the activity stays open while the alert is
                                // on screen.
                                new ErrorAlert.Builder(result.getError())
                                        .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                                            @Override
                                            public void onUserDismissedError(ErrorType errorType) {
                                                AbstractLoginActivity.this.onError(result);
                                            }
                                        })
                                        .show(AbstractLoginActivity.this);
                                break;

                            default:
                                MobiLog.getLog().e(TAG, "Unknown authenticate result {}", result.getResult());
                                onError(result);
                                break;
                        }
                        // Cleared after every handled item, even though finishRestOfLogin has only
                        // started its asynchronous work.
                        mAuthenticateSubscription = null;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MobiLog.getLog().e(TAG, "error during authentication sequence " + throwable.getMessage());
                        mAuthenticateSubscription = null;
                        // A stream failure reaches onError as a generic ERROR result, but no
                        // authenticator result bundle is set on this path.
                        onError(new AuthenticateResult(AuthenticateResult.ResultType.ERROR));
                    }
                });
    }

    /**
     * User has finished the login steps required by the variant of authentication being performed.
     */
    private void finishRestOfLogin() {
        // A SUCCESS result must leave an auth token behind. Without one, this throws instead of
        // reporting a result.
        if (!new Authentication(this).hasAuthToken()) {
            throw new AssertionError("Auth sequence complete but no auth token available!");
        }

        // Runs the post-auth sequence on a new thread. true sets a SUCCESS bundle and finishes,
        // false is treated as a cancel, and a thrown error sets a generic AUTHENTICATION_ERROR
        // bundle. Both failure cases call onError(null).
        Login.postAuthLoginSequence(AbstractLoginActivity.this, false)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            setResult(new AuthenticateResult(AuthenticateResult.ResultType.SUCCESS));
                            finish();
                        } else {
                            MobiLog.getLog().d(TAG, "login sequence cancelled");
                            setResult(null);
                            // The qualifier is needed because, inside the anonymous
                            // SingleSubscriber, an unqualified onError(null) would resolve to
                            // SingleSubscriber.onError(Throwable).
                            AbstractLoginActivity.this.onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        MobiLog.getLog().e(TAG, "login sequence threw {}", error);
                        setErrorResult();
                        AbstractLoginActivity.this.onError(null);
                    }
                });
    }

    protected void onError(AuthenticateResult errorResult) {
        // A null result, as passed from finishRestOfLogin, is logged with an empty string in place
        // of the result type.
        MobiLog.getLog().e(TAG, "authentication error. result {}", errorResult != null ? errorResult.getResult() : "");
        finish();
    }

    private void setErrorResult() {
        // Wraps a generic AUTHENTICATION_ERROR alert in a result so setResult takes its error
        // branch.
        setResult(new AuthenticateResult(new ErrorAlert.Builder(ErrorType.AUTHENTICATION_ERROR).build()));
    }

    /**
     * Reports the outcome of the sign in flow to the AccountManager.
     *
     * @param result the login result; null reports a cancelled login.
     */
    private void setResult(AuthenticateResult result) {
        // null reports a cancel, SUCCESS reports the account name and type from string resources,
        // and anything else is treated as an error. The error branch reads result.getError(), so
        // the caller must pass a result that carries an ErrorAlert.
        if (result == null) {
            setAccountAuthenticatorResult(null);
        } else if (result.getResult() == AuthenticateResult.ResultType.SUCCESS) {
            String accountName = getString(R.string.ACCOUNT_NAME);
            String accountType = getString(R.string.ACCOUNT_TYPE);

            Bundle successResult = new Bundle(2);
            successResult.putString(KEY_ACCOUNT_NAME, accountName);
            successResult.putString(KEY_ACCOUNT_TYPE, accountType);

            setAccountAuthenticatorResult(successResult);
        } else {
            // assume error
            ErrorAlert error = result.getError();
            Bundle errorResult = new Bundle(2);
            // The error code is the ErrorType's ordinal, so reordering that enum changes the codes
            // reported to AccountManager.
            errorResult.putInt(KEY_ERROR_CODE, error.getErrorType().ordinal());
            errorResult.putString(KEY_ERROR_MESSAGE, error.getMessage(this));
            setAccountAuthenticatorResult(errorResult);
        }
    }

    /**
     * Prompt user to turn off WiFi and upon the tap of turn off.  Execute the specified parameter.
     * @param subscriber will be notified if unable to switch from WiFi to mobile network
     * @param onWifiOff will be executed if WiFi was turned off successfully
     */
    protected final void showTurnOffWifiDialog(final Subscriber<? super AuthenticateResult> subscriber, final Runnable onWifiOff) {
        // The alert is built non-cancelable, and its dismissal callback is what starts the Wi-Fi
        // switch. The subscriber and runnable are passed through unchanged.
        new ErrorAlert.Builder(ErrorType.AUTHENTICATION_ERROR)
                .message(R.string.error_no_wifi_auth)
                .title(R.string.turn_off_wifi_title)
                .analytics("error_auth", "No Cellular Connection", getString(R.string.auth_error_no_network_connection))
                .isCancelable(false)
                .button(R.string.turn_off_wifi)
                .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                    @Override
                    public void onUserDismissedError(ErrorType errorType) {
                        switchToMobileNetwork(subscriber, onWifiOff);
                    }
                })
                .show(AbstractLoginActivity.this);
    }

    /**
     * No observeOn is applied, so onWifiOff runs on the background thread that did the switch and
     * must not touch views directly. On failure, a NETWORK_ERROR result is pushed into the
     * caller's subscriber, followed by completion.
     */
    private void switchToMobileNetwork(final Subscriber<? super AuthenticateResult> subscriber, final Runnable onWifiOff) {
        //turn the WiFi off
        createSwitchToMobileNetworkObservable(getApplicationContext())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            onWifiOff.run();
                        } else if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(new AuthenticateResult(new ErrorAlert.Builder(ErrorType.NETWORK_ERROR)
                                    .message(R.string.cell_network_fail)
                                    .analytics("error_auth", "Generic network error").build()));
                            subscriber.onCompleted();
                        }
                    }
                });
    }

    private Observable<Boolean> createSwitchToMobileNetworkObservable(final Context context) {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Blocks its subscribing thread: it disables Wi-Fi, then checks once per second
                // for a mobile network up to the configured retry count. For example, a count of 5
                // means at most about five one-second sleeps. Interrupts are swallowed, so the
                // count still runs to its limit.
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(false);

                final int max_mobile_network_available_retry = context.getResources().
                        getInteger(R.integer.max_mobile_network_available_retry);

                int trys = 0;
                while (!NetworkUtil.isMobileNetworkAvailable(context)
                    && trys < max_mobile_network_available_retry) {
                    // wait for the mobile network to become available
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // ignore sleep exception, move on to retry
                    }
                    trys++;
                }

                if (!subscriber.isUnsubscribed()) {
                    // The emitted value comes from a fresh check, so a network that appeared
                    // during the last sleep still counts as success.
                    subscriber.onNext(NetworkUtil.isMobileNetworkAvailable(context));
                    subscriber.onCompleted();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        finish();
        if (mAuthenticateSubscription != null) {
            // Unsubscribing stops any pending authentication result from reaching the handlers
            // after the activity is destroyed.
            mAuthenticateSubscription.unsubscribe();
            mAuthenticateSubscription = null;
        }
        super.onDestroy();
    }

    /**
     * Shows or hides the sign in options.
     * @param show is true when showing the UI.
     * @see #showProgressUI(boolean)
     */
    public abstract void showSigninOptions(boolean show);

    protected void showNeedHelpDialog() {
        final OverlayDialog needHelpDialog = new OverlayDialog();

        // Title and guide text are both formatted with the app name. The close icon dismisses only
        // this overlay, not the activity.
        View dialogView = needHelpDialog.show(this, R.layout.dialog_login_need_help,
                -1, -1, null, null, null, null);

        final String appName = getString(R.string.app_name);

        TextView titleTv = (TextView) dialogView.findViewById(R.id.login_help_title);
        titleTv.setText(getString(R.string.login_help_title, appName));

        TextView messageTv = (TextView) dialogView.findViewById(R.id.login_help_guide);
        messageTv.setText(getString(R.string.login_help_guide, appName));

        View closeButton = dialogView.findViewById(R.id.close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                needHelpDialog.dismissOverlayDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result to the PermissionManager singleton, the same instance whose
        // permission wait gates loginWithAuth.
        PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
