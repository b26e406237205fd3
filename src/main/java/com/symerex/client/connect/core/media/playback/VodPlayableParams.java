/*
 * Carries the settings an on-demand playback session needs through the PlayableParams interface.
 * Seek position, SKU, duration, switch group, policy and the stream-manager flag are fixed at
 * construction. Media ID, aspect ratio and class are read from the item's data on each call, so
 * the item and its data must be non-null by then. The status listener is the only value set
 * afterwards.
 */
package com.symerex.client.connect.core.media.playback;

import com.symerex.client.media.IPlaybackStatusListener;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;
import com.symerex.client.ondemand.OnDemandItem;

/**
 * A {@link PlayableParams} object to render into the VodPlayer
 */
public class VodPlayableParams implements PlayableParams {
    /**
     * Reported to the player as the paused-state session timeout: 300 seconds, or five minutes.
     */
    private static final int SESSION_TIMEOUT_SECS = 300;

    private OnDemandItem mOnDemandItem;
    private long mSeekPosition;
    private String mSkuID;
    private long mDuration;
    private String mSwitchGroup;
    private final MediaPolicy mMediaPolicy;
    private final boolean mUseStreamManager;
    /**
     * Starts null and stays so until setPlaybackStatusListener is called.
     */
    private IPlaybackStatusListener mPlaybackStatusListener;


    public VodPlayableParams(OnDemandItem onDemandItem, long seekPosition, String skuID, long duration, String switchGroup, MediaPolicy mediaPolicy, boolean useStreamManager) {
        mOnDemandItem = onDemandItem;
        mSeekPosition = seekPosition;
        mSkuID = skuID;
        mDuration = duration;
        mSwitchGroup = switchGroup;
        mMediaPolicy = mediaPolicy;
        mUseStreamManager = useStreamManager;
    }

    @Override
    public String getMediaID() {
        return mOnDemandItem.getData().media_id;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        // Always VOD, whatever the item's own data says.
        return MediaConstants.MEDIA_TYPE.VOD;
    }

    @Override
    public String getMediaAspectRatio() {
        return mOnDemandItem.getData().media_aspect_ratio;
    }

    @Override
    public long getSeekPosition() {
        return mSeekPosition;
    }

    @Override
    public String getSkuID() {
        return mSkuID;
    }

    @Override
    public String getSwitchGroup() {
        return mSwitchGroup;
    }

    @Override
    public int getPausedStateSessionTimeoutSecs() {
        return SESSION_TIMEOUT_SECS;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public String getMediaClass() {
        return mOnDemandItem.getData().media_class;
    }

    @Override
    public IPlaybackStatusListener getPlaybackStatusListener() {
        return  mPlaybackStatusListener;
    }

    @Override
    public void setPlaybackStatusListener(IPlaybackStatusListener listener) {
        mPlaybackStatusListener = listener;
    }

    @Override
    public boolean useMobiStreamManager() {
        // Returns the flag given to the constructor unchanged.
        return mUseStreamManager;
    }

    @Override
    public MediaPolicy getMediaPolicy() {
        return mMediaPolicy;
    }

    @Override
    public PreferredDecoder getPreferredDecoder() {
        // Hardware decoding is requested for every on-demand item.
        return PreferredDecoder.HARDWARE;
    }
}
