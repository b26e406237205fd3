/*
 * Builds a tracking log entry for a sign-out by passing "TRACK", the "AUTH" group and the SIGN_OUT
 * category to EventLog, then attaching a payload with the platform and service.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

public class AuthSignOutEvent extends EventLog {

    public static final String CATEGORY = "SIGN_OUT";

    public AuthSignOutEvent(AuthPlatform authPlatform, AuthService authService) {
        super("TRACK", "AUTH", CATEGORY);
        setPayload(new EventPayload.Builder().
                authPlatform(authPlatform).
                authService(authService).build());
    }

}
