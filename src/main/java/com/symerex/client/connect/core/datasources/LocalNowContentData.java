/*
 * Data holder for the items in a raw Journey response: program title and description, experience
 * URL and ID, session ID and active interval, and offer IDs. Its package-private fields are set
 * within this package, and its getters return them as stored.
 */
package com.symerex.client.connect.core.datasources;

import java.util.List;

/**
 * Class that contains all the extracted items from
 * Journey as a raw item.
 */
public class LocalNowContentData extends ContentData {
    String mProgramDescription;
    String mProgramTitle;
    String mExperienceURL;
    String mExperienceId;
    String mSessionId;
    /**
     * getOfferId returns this list itself, so a caller that changes it changes this object.
     */
    List<String> mOfferId;
    int mSessionActiveInterval;

    public String getExperienceURL() { return mExperienceURL; }

    public int getSessionActiveInterval() { return mSessionActiveInterval; }

    public String getExperienceId() { return mExperienceId; }

    public String getSessionId() { return mSessionId; }

    public List<String> getOfferId() { return mOfferId; }

    public String getProgramTitle() { return mProgramTitle; }

    public String getProgramDescription() { return mProgramDescription; }
}
