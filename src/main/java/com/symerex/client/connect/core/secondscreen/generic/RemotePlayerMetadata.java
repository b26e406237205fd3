/*
 * Carries a snapshot of a remote player's status: the controlling device ID, media type and ID,
 * seek position, two closed-caption flags and whether it is playing. The constructor sets all
 * seven final fields once and the getters only read them back, so an instance cannot change after
 * it is created.
 */
package com.symerex.client.connect.core.secondscreen.generic;

public class RemotePlayerMetadata
{
    // MEMBERS
    private final String mControllerDeviceID;
    private final String mediaType;
    private final String mediaID;
    /**
     * Kept exactly as passed in: no range or unit check is done, so any int value, including a
     * negative one, is stored.
     */
    private final int seekPosition;
    private final boolean closedCaption;
    private final boolean closedCaptionEnhanced;
    private final boolean isPlaying;

    public RemotePlayerMetadata( String controllerDeviceID, String mediaType, String mediaID, int seekPosition,
                                 boolean closedCaption, boolean closedCaptionEnhanced, boolean isPlaying)
    {
        this.mControllerDeviceID = controllerDeviceID;
        this.mediaType = mediaType;
        this.mediaID = mediaID;
        this.seekPosition = seekPosition;
        this.closedCaption = closedCaption;
        this.closedCaptionEnhanced = closedCaptionEnhanced;
        this.isPlaying = isPlaying;
    }

    public String getControllerDeviceID()
    {
        return this.mControllerDeviceID;
    }

    public String getMediaType()
    {
        return this.mediaType;
    }

    public String getMediaID()
    {
        return this.mediaID;
    }

    public boolean isClosedCaption()
    {
        return this.closedCaption;
    }

    public boolean isClosedCaptionEnhanced()
    {
        return this.closedCaptionEnhanced;
    }

    public boolean isPlaying()
    {
        return this.isPlaying;
    }

    public int getSeekPosition() { return this.seekPosition; }
}
