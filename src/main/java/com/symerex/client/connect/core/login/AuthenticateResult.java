/*
 * Immutable outcome of an authentication attempt. The error constructor always sets ERROR, while
 * the type constructor leaves the error null, so getError is null for any result built from a
 * ResultType, ERROR included.
 */
package com.symerex.client.connect.core.login;

import com.symerex.client.connect.core.ui.alert.ErrorAlert;

public final class AuthenticateResult {
    public enum ResultType { SUCCESS, CANCELLED, ERROR }

    private final ResultType mResultType;
    private final ErrorAlert mError;

    public AuthenticateResult (ResultType result) {
        mResultType = result;
        mError = null;
    }

    public AuthenticateResult (ErrorAlert error) {
        mResultType = ResultType.ERROR;
        mError = error;
    }

    public final ResultType getResult() {
        return this.mResultType;
    }

    public final ErrorAlert getError() {
        return mError;
    }
}
