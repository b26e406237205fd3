/*
 * Bound Android service that exposes one AccountAuthenticator to the account framework. Subclasses
 * supply the account type, token type, REST clients and login activity through the abstract
 * getters. The authenticator is built on the first authenticator bind and then reused.
 */
package com.symerex.client.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.symerex.client.rest.AuthAPI;

public abstract class AuthenticatorService extends Service {

    /**
     * Static, so one authenticator serves every instance of this service in the process. The
     * abstract getters are consulted only when it is first created.
     */
    private static AccountAuthenticator accountAuthenticator = null;

    public AuthenticatorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {

        IBinder ret = null;
        // Only binds carrying the authenticator action get a binder. Any other action gets null.
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private AccountAuthenticator getAuthenticator() {
        if (accountAuthenticator == null)
            accountAuthenticator = new AccountAuthenticator(getApplicationContext(),
                    getAccountType(),
                    getTokenType(),
                    getAuthAPI(),
                    getTokenAPI(),
                    getLoginActivityClass());
        return accountAuthenticator;
    }

    abstract public String getTokenType();
    abstract public AuthAPI getAuthAPI();
    abstract public AuthTokenAPI getTokenAPI();
    abstract public String getAccountType();
    abstract public Class<?> getLoginActivityClass();
}
