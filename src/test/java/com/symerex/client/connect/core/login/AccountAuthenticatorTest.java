package com.symerex.client.connect.core.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.stub.host.ShadowAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The app's account authenticator as Android's account service uses it: adding an account opens
 * the login screen; a token comes from the carrier gateway, is renewed through the refresh token
 * once expired and by the refresh timer before it expires, and is refused when neither works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class AccountAuthenticatorTest extends SignInHost {

    @Test
    public void tokensFromTheGatewayRenewedByRefreshToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        String type = app.getString(R.string.ACCOUNT_TYPE);

        // Settings > Accounts > Add account: the login screen.
        Bundle added = accounts.addAccount(type, app.getString(R.string.AUTH_TOKEN_TYPE), null, null, null, null, null).getResult();
        assertEquals(LoginActivity.class.getName(),
                ((Intent) added.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName());

        // Off the carrier's network no token is given.
        device(null);
        Authentication auth = new Authentication(app);
        AuthenticateResult refused = auth.fetchAcquisitionTypeAuthToken();
        assertEquals(ErrorType.AUTHENTICATION_ERROR, refused.getError().getErrorType());
        assertNull(token());

        // On it, the line's token; the line's profile has it.
        device("5550100004");
        assertEquals(AuthenticateResult.ResultType.SUCCESS, auth.fetchAcquisitionTypeAuthToken().getResult());
        String first = token();
        assertEquals("5550100004", backend("GET", "/core/v5/session/{cpv}/current/profile.json", first, null, null)
                .get("phone").getAsString());
        assertEquals(BaseMobiAuthentication.AuthState.AUTHENTICATED, auth.getAuthenticationState());

        // Two hours later, off the network: the refresh token renews it.
        device(null);
        accounts.setUserData(account(), "TOKEN_TIMESTAMP", Long.toString(System.currentTimeMillis() - 7200000));
        assertEquals(BaseMobiAuthentication.AuthState.AUTHENTICATED, auth.getAuthenticationState());
        String renewed = token();
        assertNotEquals(first, renewed);
        assertEquals("5550100004", backend("GET", "/core/v5/session/{cpv}/current/profile.json", renewed, null, null)
                .get("phone").getAsString());
        assertFalse(auth.isAuthTokenExpired());

        // A refresh token that the server refuses, off the network: the user must sign in again.
        accounts.setUserData(account(), "TOKEN_TIMESTAMP", Long.toString(System.currentTimeMillis() - 7200000));
        accounts.setUserData(account(), "REFRESH_TOKEN", "refused");
        assertEquals(BaseMobiAuthentication.AuthState.NEEDS_REAUTH, auth.getAuthenticationState());
        assertNull(token());

        // Back on the network the gateway gives a token again, unless the account is a Facebook one.
        device("5550100004");
        accounts.setUserData(account(), app.getString(R.string.key_secondary_account_type),
                app.getString(R.string.secondary_account_type_facebook));
        assertNull(auth.getAuthToken());
        accounts.setUserData(account(), app.getString(R.string.key_secondary_account_type), null);
        final String current = auth.getAuthToken();
        assertNotEquals(renewed, current);
        assertEquals(BaseMobiAuthentication.AuthState.AUTHENTICATED, auth.getAuthenticationState());

        // The refresh timer renews a token a minute before it expires.
        accounts.setUserData(account(), "TOKEN_TIMESTAMP", Long.toString(System.currentTimeMillis() - 3540000));
        auth.startAccessTokenRefreshTimer();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token() != null && !token().equals(current);
            }
        }));
        auth.stopAccessTokenRefreshTimer();
        assertFalse(auth.isAuthTokenExpired());
    }
}
