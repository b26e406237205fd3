/*
 * Declares two accessors, each returning an authentication token string.
 */
package com.symerex.client.util;

public interface AuthDelegate {
	String getAuthTokenBearer();
	String getAuthToken();
}
