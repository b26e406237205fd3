/*
 * Builds a tracking log entry for a sign-in. Each constructor passes "TRACK", the "AUTH" group and
 * the SIGN_IN category up to EventLog, then attaches a payload built from the sign-in platform and
 * service.
 */
package com.symerex.client.connect.core.log.event.auth;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;

public class AuthSignInEvent extends EventLog {

    public static final String CATEGORY = "SIGN_IN";

    public AuthSignInEvent(AuthPlatform authPlatform, AuthService authService) {
        super("TRACK", "AUTH", CATEGORY);
        setPayload(new EventPayload.Builder().
                authPlatform(authPlatform).
                authService(authService).build());
    }

    // Same as above, additionally carrying the referer URL of the sign-in.
    public AuthSignInEvent(AuthPlatform authPlatform, AuthService authService, String refererURL) {
        // Java requires the super call first, so the payload can only be set after EventLog is
        // built; the referer string goes to the builder unchanged.
        super("TRACK", "AUTH", CATEGORY);
        setPayload(new EventPayload.Builder().
                authPlatform(authPlatform).
                authService(authService).
                authReferer(refererURL).build());
    }

}
