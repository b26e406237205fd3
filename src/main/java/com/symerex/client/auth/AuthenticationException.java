/*
 * Runtime wrapper around a RetrofitError. It reports that error's localized message and tells
 * network failures apart from other kinds by the error's kind.
 */
package com.symerex.client.auth;

import retrofit.RetrofitError;

public class AuthenticationException extends RuntimeException {

    private RetrofitError mRetrofitError;

    public AuthenticationException(RetrofitError retrofitError) {
        super(retrofitError);
        mRetrofitError = retrofitError;
    }

    @Override
    public String getLocalizedMessage() {
        return mRetrofitError.getLocalizedMessage();
    }

    public boolean isNetworkError() {
        return (mRetrofitError.getKind() == RetrofitError.Kind.NETWORK);
    }
}
