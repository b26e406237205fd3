/*
 * Abstract source of new tokens and of server time, used by AccountAuthenticator for both
 * acquisition and expiry.
 */
package com.symerex.client.auth;

import com.symerex.client.rest.data.AuthTokenResponse;

public abstract class AuthTokenAPI {

    public abstract AuthTokenResponse getToken(String tokenAcquisitionType);

    public abstract long getCurrentServerTimeMillis();

}
