/*
 * Four authentication service constants that carry no data beyond their names.
 */
package com.symerex.client.connect.core.log.event.payload;

public enum AuthService {
    SYMEREX_AUTH,
    FACEBOOK,
    GOOGLE,
    ADOBE;
}
