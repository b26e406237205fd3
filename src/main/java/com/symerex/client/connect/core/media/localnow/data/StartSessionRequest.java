package com.symerex.client.connect.core.media.localnow.data;

/**
 * Start-session inputs; network and experienceId become path segments, while sessionId,
 * deviceType, platform and model become query values.
 */
public class StartSessionRequest {
    public String application = "";
    public String network = "";
    public String experienceId = "";
    public String sessionId = "";
    public String deviceType = "";
    public String platform = "";
    public String model = "";
}
