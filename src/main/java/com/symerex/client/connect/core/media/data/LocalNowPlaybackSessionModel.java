/*
 * Mutable holder that adds LocalNow session details to PlaybackSessionModel: reference id, session
 * active interval, experience URL and id, session id and network. The setters store values as
 * given, with no checks, so the strings stay null and the interval stays 0 until they are set.
 */
package com.symerex.client.connect.core.media.data;

public class LocalNowPlaybackSessionModel extends PlaybackSessionModel {

    private String mLocalNowRefId;
    private int mSessionActiveInterval;
    private String mExperienceURL;
    private String mSessionId;
    private String mExperienceId;
    private String mNetwork;

    public String getLocalNowRefId() {
        return mLocalNowRefId;
    }

    public void setLocalNowRefId(String localNowRefId) {
        mLocalNowRefId = localNowRefId;
    }

    public int getSessionActiveInterval() {
        return mSessionActiveInterval;
    }

    public void setSessionActiveInterval(int sessionActiveInterval) {
        mSessionActiveInterval = sessionActiveInterval;
    }

    public String getExperienceURL() {
        return mExperienceURL;
    }

    public void setExperienceURL(String experienceURL) {
        mExperienceURL = experienceURL;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getExperienceId() {
        return mExperienceId;
    }

    public void setExperienceId(String experienceId) {
        mExperienceId = experienceId;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public void setNetwork(String network) {
        mNetwork = network;
    }
}
