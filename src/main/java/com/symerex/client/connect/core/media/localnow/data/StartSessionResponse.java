/*
 * Start-session result: the playback URL and the heartbeat interval in seconds that
 * LocalNowStreamSession applies.
 */
package com.symerex.client.connect.core.media.localnow.data;

import com.symerex.client.rest.data.DefaultConstants;

public class StartSessionResponse {
    public String experienceURL = "";
    public int sessionActiveInterval = DefaultConstants.INTEGER_VALUE;
}
