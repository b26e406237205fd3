package com.symerex.client.media;

/**
 * Extra fields that URLManager puts into RECORDING template tokens.
 */
public interface RecordingPlayableParams extends PlayableParams {

    /**
     * Fills the MID token of the recording template; the media ID fills RECID.
     */
    public String getRecordingBackendChannelID();

    public long getRecordingStartTime();

    public long getRecordingEndTime();

    public String getRecordingUserID();

    public String getRecordingShardID();

    /**
     * Returns if the recording is being played back in CatchUp mode.
     */
    public boolean isCatchup();
}
