/*
 * Heartbeat inputs; sessionId and active become the last two path segments of the session-state
 * URL.
 */
package com.symerex.client.connect.core.media.localnow.data;

import com.symerex.client.rest.data.DefaultConstants;

public class HeartbeatRequest {
    public String application = "";
    public String sessionId = "";
    public Boolean active = DefaultConstants.BOOLEAN_VALUE;
}
