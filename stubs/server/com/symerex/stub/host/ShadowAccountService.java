/*
 * Part of the start's host (not the app): Robolectric's AccountManager keeps accounts, user data
 * and tokens for each context apart, and never asks an app's authenticator. This shadow does what
 * Android's account service does: one account store for the app; and for the two calls that go to
 * the authenticator, it binds the service that the manifest declares for the
 * android.accounts.AccountAuthenticator action and the account type, and asks its authenticator
 * for a token that is not cached (getAuthToken) or for a new account (addAccount, starting the
 * activity that the authenticator names and answering the caller when that activity answers). An
 * account's tokens go with the account.
 */
package com.symerex.stub.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /** The bound authenticators by account type. */
    private static final Map<String, IAccountAuthenticator> sAuthenticators = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        ShadowAccountManager.reset();
        sAuthenticators.clear();
    }

    /** One account store on the device: each context's AccountManager is the application's. */
    @Implementation
    protected static AccountManager get(Context context) {
        Context app = context.getApplicationContext();
        return (AccountManager) (app != null ? app : context).getSystemService(Context.ACCOUNT_SERVICE);
    }

    /** A cached token answers at once; otherwise the authenticator is asked, and the token it gives is cached. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType,
            final Bundle options, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // notifyAuthFailure is ignored and no caller activity is given, so an intent from the
        // authenticator comes back in the result bundle with no notification posted; Android's
        // account service posts a notification for such an intent when notifyAuthFailure is true.
        Task task = new Task(null, callback, handler) {
            @Override
            void start(IAccountAuthenticator authenticator) throws Exception {
                authenticator.getAuthToken(this, account, authTokenType, options == null ? new Bundle() : options);
            }

            @Override
            public void onResult(Bundle result) {
                String token = result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
                if (token != null) {
                    if (TextUtils.isEmpty(result.getString(AccountManager.KEY_ACCOUNT_NAME))
                            || TextUtils.isEmpty(result.getString(AccountManager.KEY_ACCOUNT_TYPE))) {
                        onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "the type and name should not be empty");
                        return;
                    }
                    setAuthToken(account, authTokenType, token);
                }
                super.onResult(result);
            }
        };
        String cached = peekAuthToken(account, authTokenType);
        if (cached != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, cached);
            task.onResult(result);
            return task;
        }
        return task.run(account.type);
    }

    /** The authenticator's answer, or the activity that it names, started from the caller's activity. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
            final String[] requiredFeatures, final Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return new Task(activity, callback, handler) {
            @Override
            void start(IAccountAuthenticator authenticator) throws Exception {
                authenticator.addAccount(this, accountType, authTokenType, requiredFeatures,
                        addAccountOptions == null ? new Bundle() : addAccountOptions);
            }
        }.run(accountType);
    }

    /**
     * Android's account service deletes an account's tokens with the account (Robolectric's keeps
     * them, and a new account of the same name would find them again).
     */
    @Implementation
    @Override
    protected boolean removeAccountExplicitly(Account account) {
        synchronized (this) {
            Map<Account, Map<String, String>> tokens = ReflectionHelpers.getField(this, "authTokens");
            tokens.remove(account);
        }
        return super.removeAccountExplicitly(account);
    }

    /** The authenticator of the app's service whose meta-data names the account type, bound once. */
    private static IAccountAuthenticator authenticator(String accountType) throws Exception {
        // The binder is kept per account type until reset(), so one service instance answers every
        // request; Android's account service binds the authenticator for each request and unbinds
        // it when that request ends.
        IAccountAuthenticator bound = sAuthenticators.get(accountType);
        if (bound != null) {
            return bound;
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME);
            String type = null;
            while (xml != null && xml.next() != XmlResourceParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlResourceParser.START_TAG) {
                    int id = xml.getAttributeResourceValue(ANDROID_NS, "accountType", 0);
                    type = id != 0 ? app.getString(id) : xml.getAttributeValue(ANDROID_NS, "accountType");
                    break;
                }
            }
            if (accountType.equals(type)) {
                // The system holds the permission that an authenticator asks of its caller.
                shadowOf(app).grantPermissions(android.Manifest.permission.ACCOUNT_MANAGER);
                @SuppressWarnings("unchecked")
                final Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                final Intent bind = new Intent(intent).setClassName(app, info.serviceInfo.name);
                // Services are made and bound on the app's main thread.
                FutureTask<IBinder> binding = new FutureTask<>(new Callable<IBinder>() {
                    @Override
                    public IBinder call() {
                        return Robolectric.buildService(cls, bind).create().get().onBind(bind);
                    }
                });
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    binding.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(binding);
                }
                IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binding.get());
                sAuthenticators.put(accountType, authenticator);
                return authenticator;
            }
        }
        return null;
    }

    /**
     * One request to an authenticator: the response that it answers through and the future that
     * the caller waits on. An intent in the answer is started when the caller gave an activity;
     * the request then waits for that activity's answer.
     */
    private abstract static class Task extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private final CountDownLatch mDone = new CountDownLatch(1);
        private volatile Bundle mResult;
        private volatile int mErrorCode;
        private volatile String mErrorMessage;
        private volatile boolean mCancelled;

        Task(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            mActivity = activity;
            mCallback = callback;
            mHandler = handler;
        }

        abstract void start(IAccountAuthenticator authenticator) throws Exception;

        Task run(String accountType) {
            try {
                IAccountAuthenticator authenticator = authenticator(accountType);
                if (authenticator == null) {
                    onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no authenticator for " + accountType);
                } else {
                    start(authenticator);
                }
            } catch (Exception e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, String.valueOf(e));
            }
            return this;
        }

        @Override
        public void onResult(Bundle result) {
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle returned");
                return;
            }
            final Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent == null && result.getInt(AccountManager.KEY_ERROR_CODE, -1) > 0) {
                onError(result.getInt(AccountManager.KEY_ERROR_CODE), result.getString(AccountManager.KEY_ERROR_MESSAGE));
            } else if (intent != null && mActivity != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                mResult = result;
                finish();
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            finish();
        }

        private void finish() {
            mDone.countDown();
            if (mCallback != null) {
                (mHandler != null ? mHandler : new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.run(Task.this);
                    }
                });
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            mCancelled = mDone.getCount() > 0;
            mDone.countDown();
            return mCancelled;
        }

        @Override
        public boolean isCancelled() {
            return mCancelled;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // This waits on any thread, the main one included; Android's
            // AccountManagerFuture.getResult throws IllegalStateException when it is called on the
            // main thread before the answer is in.
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                if (!mDone.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (mCancelled || mErrorCode == AccountManager.ERROR_CODE_CANCELED) {
                throw new OperationCanceledException(mErrorMessage);
            }
            switch (mErrorCode) {
                case 0:
                    return mResult;
                case AccountManager.ERROR_CODE_NETWORK_ERROR:
                    throw new IOException(mErrorMessage);
                case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                    throw new UnsupportedOperationException(mErrorMessage);
                case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                    throw new IllegalArgumentException(mErrorMessage);
                default:
                    throw new AuthenticatorException(mErrorMessage);
            }
        }
    }
}
