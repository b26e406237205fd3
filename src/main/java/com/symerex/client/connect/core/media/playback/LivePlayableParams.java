/*
 * Carries the fixed settings for playing one live channel and hands them to the media layer
 * through PlayableParams. Media id, aspect ratio and media class are read from the channel on each
 * call. The SKU, duration, switch group, policy and stream-manager flag are returned as given to
 * the constructor. Only the playback status listener can change after construction.
 */
package com.symerex.client.connect.core.media.playback;

import com.symerex.client.guide.Channel;
import com.symerex.client.media.IPlaybackStatusListener;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;

public class LivePlayableParams implements PlayableParams {

    /**
     * Value returned by getPausedStateSessionTimeoutSecs: 300 seconds, which is five minutes.
     */
    private final static int SESSION_TIMEOUT_SECS = 300;

    private Channel mChannel;
    private String mSkuID;
    private long mDuration;
    private String mSwitchGroup;
    private final MediaPolicy mMediaPolicy;
    private final boolean mUseStreamManager;
    private IPlaybackStatusListener mPlaybackStatusListener;

    /**
     * The channel must be non-null, because the media-id, aspect-ratio and media-class getters
     * dereference it.
     */
    public LivePlayableParams(Channel channel, String skuID, long duration, String switchGroup, MediaPolicy mediaPolicy, boolean useStreamManager) {
        mChannel = channel;
        mSkuID = skuID;
        mDuration = duration;
        mSwitchGroup = switchGroup;
        mMediaPolicy = mediaPolicy;
        mUseStreamManager = useStreamManager;
    }

    @Override
    public String getMediaID() {
        return mChannel.getMediaId();
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.LIVE;
    }

    @Override
    public String getMediaAspectRatio() {
        return mChannel.getMediaAspectRatio();
    }

    /**
     * Always -1 for these params, whatever was passed to the constructor.
     */
    @Override
    public long getSeekPosition() {
        return -1;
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
        return mChannel.getMediaClass();
    }

    @Override
    public IPlaybackStatusListener getPlaybackStatusListener() {
        return mPlaybackStatusListener;
    }

    @Override
    public void setPlaybackStatusListener(IPlaybackStatusListener listener) {
        mPlaybackStatusListener = listener;
    }

    @Override
    public boolean useMobiStreamManager() {
        return mUseStreamManager;
    }

    @Override
    public MediaPolicy getMediaPolicy() {
        return mMediaPolicy;
    }

    /**
     * Always asks for the hardware decoder.
     */
    @Override
    public PreferredDecoder getPreferredDecoder() {
        return PreferredDecoder.HARDWARE;
    }
}
