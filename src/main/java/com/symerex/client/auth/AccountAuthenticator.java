/*
 * Acts as the Android account authenticator that hands out access tokens for an account.
 * getAuthToken first reads the token that AccountManager has cached. It checks that token's age
 * against a timestamp and lifetime stored as account user data. When the token has expired, it
 * tries the stored refresh token through AuthAPI and then falls back to AuthTokenAPI.getToken. A
 * refresh that succeeds goes through saveAccount, which writes the data that isTokenExpired reads
 * on the next call. addAccount points AccountManager at a login activity, and the remaining
 * operations return null.
 */
package com.symerex.client.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.symerex.client.rest.AuthAPI;
import com.symerex.client.rest.data.AuthTokenResponse;
import com.symerex.client.rest.data.RefreshTokenPostData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Keys under which saveAccount stores token data as account user data.
     * TOKEN_ACQUISITION_TYPE_KEY is instead read from the getAuthToken options and defaults to
     * TOKEN_ACQUISITION_TYPE_CARRIER.
     */
    public static final String AUTH_TOKEN = "AUTH TOKEN";
    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String TOKEN_TIMESTAMP = "TOKEN_TIMESTAMP";
    public static final String TOKEN_VALID_DURATION = "TOKEN_VALID_DURATION";
    public static final String TOKEN_ACQUISITION_TYPE_KEY = "TOKEN_ACQUISITION_TYPE";
    public static final String TOKEN_ACQUISITION_TYPE_CARRIER = "CARRIER";

    private final Logger mLogger = LoggerFactory.getLogger(AccountAuthenticator.class);

    /**
     * Type under which saveAccount caches refreshed tokens, whatever type the getAuthToken caller
     * asked for.
     */
    private String mTokenType;
    private Context mContext;
    private AuthAPI mAuthApi;
    private AuthTokenAPI mAuthTokenAPI;
    private Class<?> mLoginActivityClass;

    public AccountAuthenticator(Context context, String accountType, String tokenType,
                                AuthAPI authAPI, AuthTokenAPI authTokenAPI,
                                Class<?> loginActivityClass) {
        super(context);
        mContext = context;
        mTokenType = tokenType;
        mAuthApi = authAPI;
        mAuthTokenAPI = authTokenAPI;
        mLoginActivityClass = loginActivityClass;
    }

    // Keeps token values out of the logs
    private static String maskToken(String token) {
        return TextUtils.isEmpty(token) ? "<empty>" : "<hidden>";
    }

    /**
     * Stores a token response on the account. The access token goes both into the AccountManager
     * token cache and into user data, together with the save time that isTokenExpired measures
     * from.
     */
    private void saveAccount(Account account, AuthTokenResponse authTokenResponse) {
        AccountManager acctManager = AccountManager.get(mContext);
        acctManager.setAuthToken(
                account,
                mTokenType,
                authTokenResponse.access_token);

        acctManager.setUserData(account, AUTH_TOKEN, authTokenResponse.access_token);
        // Uses server time rather than the device clock, so the later expiry check compares two
        // readings from the same clock.
        acctManager.setUserData(account, TOKEN_TIMESTAMP,
                Long.toString(mAuthTokenAPI.getCurrentServerTimeMillis()));

        // When the response carries no refresh token, the previously stored one is kept and stays
        // usable for the next refresh.
        if (!TextUtils.isEmpty(authTokenResponse.refresh_token)) {
            acctManager.setUserData(account, REFRESH_TOKEN, authTokenResponse.refresh_token);
        }

        // A missing or zero lifetime writes nothing and leaves any earlier duration in place. With
        // no duration ever stored, isTokenExpired never reports expiry.
        if (authTokenResponse.expires_in != null && authTokenResponse.expires_in != 0) {
            acctManager.setUserData(account, TOKEN_VALID_DURATION, Long.toString(authTokenResponse.expires_in));
        }
    }

    /**
     * Exchanges the stored refresh token for a new token response and persists it. Returns null
     * for a null account, for no stored refresh token, for an empty access token in the reply, or
     * for a RetrofitError.
     */
    private AuthTokenResponse getTokenUsingRefreshToken (Account account) {
        mLogger.debug("getTokenUsingRefreshToken called");

        AuthTokenResponse authTokenResponse = null;

        if (account != null) {
            RefreshTokenPostData refreshTokenPostData = createPostDataForRefreshToken(account);
            mLogger.debug("getTokenUsingRefreshToken RefreshTokenPostData refresh_token: {}",
                    maskToken(refreshTokenPostData.refresh_token));

            // Without a stored refresh token no request is made and null is returned.
            if (!TextUtils.isEmpty(refreshTokenPostData.refresh_token)) {
                try {
                    authTokenResponse = mAuthApi.getAuthTokenByRefreshToken(refreshTokenPostData);
                    if (!TextUtils.isEmpty(authTokenResponse.access_token)) {
                        mLogger.debug("getTokenUsingRefreshToken authTokenResponse.access_token: {} " +
                                        "authTokenResponse.refresh_token: {}",
                                maskToken(authTokenResponse.access_token),
                                maskToken(authTokenResponse.refresh_token));

                        saveAccount(account, authTokenResponse);

                    } else {
                        // A reply without an access token counts as failure, so getAuthToken falls
                        // through to AuthTokenAPI.getToken.
                        authTokenResponse = null;
                    }
                } catch (RetrofitError err) {
                    mLogger.debug("getTokenUsingRefreshToken RetrofitError Message: {}", err.getMessage());
                    // Only errors that reached the server carry an HTTP response. Otherwise just
                    // the message is logged.
                    if (err.getResponse() != null) {
                        mLogger.debug("getTokenUsingRefreshToken RetrofitError Reason: {}",
                                err.getResponse().getReason());
                        mLogger.debug("getTokenUsingRefreshToken RetrofitError Body : {}",
                                err.getResponse().getBody());
                    }
                }
            }
        }

        return authTokenResponse;
    }

    private RefreshTokenPostData createPostDataForRefreshToken (Account account) {
        AccountManager acctManager = AccountManager.get(mContext);
        RefreshTokenPostData postData = new RefreshTokenPostData();

        if (account != null) {
            postData.refresh_token = acctManager.getUserData(account, REFRESH_TOKEN);
        }
        return postData;
    }

    /**
     * Expiry is save time plus lifetime in seconds converted to milliseconds. For example,
     * timestamp 1000000 and duration 3600 give 1000000 + 3600000 = 4600000, so the token counts as
     * expired once server time passes 4600000. If either value is missing, the result is false.
     */
    private boolean isTokenExpired (Account account) {

        boolean isExp = false;
        AccountManager acctManager = AccountManager.get(mContext);
        String timestamp = acctManager.getUserData(account, TOKEN_TIMESTAMP);
        String expiresInSeconds = acctManager.getUserData(account, TOKEN_VALID_DURATION);
        mLogger.debug("Auth Library timestamp: {} expiresInSeconds: {}", timestamp, expiresInSeconds);

        if (timestamp != null && expiresInSeconds != null) {
            long expireTime = Long.valueOf(timestamp) + (Long.valueOf(expiresInSeconds) * 1000);
            isExp = expireTime < mAuthTokenAPI.getCurrentServerTimeMillis();
        }

        mLogger.debug("Auth Library isTokenExpired: {}", isExp);
        return isExp;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // Returns an intent bundle for the login activity, or null when no activity class was
        // configured.
        return getLoginActivityBundle(response);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        return null;
    }

    /**
     * Returns a bundle holding account name, type and token, or an empty bundle when no token
     * could be obtained. A refresh is attempted only after a cached token has expired. A token
     * that is simply absent goes straight to AuthTokenAPI.getToken.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {

        AuthTokenResponse authTokenResponse = null;
        AccountManager acctManager = AccountManager.get(mContext);
        String authToken = acctManager.peekAuthToken(account, authTokenType);
        mLogger.debug("Auth Library getAuthToken authToken: {}", maskToken(authToken));

        boolean isAuthTokenValid = true;
        // The expired token is removed from the AccountManager cache so it is not handed out
        // again. The flag then makes the refresh path run.
        if (isTokenExpired(account)) {
            acctManager.invalidateAuthToken(account.type, authToken);
            authToken = null;
            isAuthTokenValid = false;
        }

        if (TextUtils.isEmpty(authToken)) {
            try {
                if (!isAuthTokenValid) {
                    authTokenResponse = getTokenUsingRefreshToken(account);
                    authToken = authTokenResponse != null ? authTokenResponse.access_token : null;
                    mLogger.debug("Auth Library getAuthToken after loginWithRefreshToken authToken : {}",
                            maskToken(authToken));
                }

                // When the options lack the key, the acquisition type is CARRIER.
                String tokenAcquisitionType = options.getString(TOKEN_ACQUISITION_TYPE_KEY,
                        TOKEN_ACQUISITION_TYPE_CARRIER);

                // Reached only when the refresh was skipped or failed. A successful refresh leaves
                // authTokenResponse holding its result.
                if (TextUtils.isEmpty(authToken)) {
                    authTokenResponse = mAuthTokenAPI.getToken(tokenAcquisitionType);
                }
                // Re-reading from authTokenResponse covers both sources. A token from getToken is
                // returned without going through saveAccount here.
                authToken = authTokenResponse != null ? authTokenResponse.access_token : null;
                mLogger.debug("Auth Library getAuthToken account.name: {} authTokenType: {} authToken: {}",
                        account.name, authTokenType, maskToken(authToken));
            }
            catch (AuthenticationException e) {
                // After this exception authToken is still null or empty, so the empty bundle below
                // is returned.
                e.printStackTrace(System.err);
                mLogger.debug("Auth Library getAuthToken AuthenticationException: {}", e.getMessage());
            }
        }

        Bundle result;

        // An empty bundle carries no KEY_AUTHTOKEN, which is how the caller sees that no token was
        // obtained.
        if (TextUtils.isEmpty(authToken)) {
            mLogger.debug("Auth Library getAuthToken authToken is empty");
            result = new Bundle();
        } else {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

            mLogger.debug("Auth Library getAuthToken account.name:"+account.name+", account.type:"+account.type+", authToken:"+maskToken(authToken));
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }


    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        return null;
    }

    /**
     * The intent carries the authenticator response so the login activity can report its result
     * back to AccountManager. KEY_INTENT asks AccountManager to launch that activity.
     */
    private Bundle getLoginActivityBundle(AccountAuthenticatorResponse response) {
        Bundle result = null;
        if (mLoginActivityClass != null) {
            final Intent intent = new Intent(mContext, mLoginActivityClass);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }
}
