package com.symerex.client.media;

import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;

/**
 * Define ExternalURLPlayableParams to hold parameters containing non-managed playback URL (like apps or external URL).
 *
 */
public class ExternalURLPlayableParams implements PlayableParams {
	
    /**
     * Five minutes in seconds, returned as the paused-session timeout.
     */
    private static final int SESSION_TIMEOUT_SECS = 300;
    
	private String mPlaybackUrl;

	private int mSessionActiveInterval;

	/**
	 * Constructor.
	 * 
	 * @param playbackUrl  External application playback URL.
	 * @param sessionActiveInterval  Period to extend play session.
	 */
	public ExternalURLPlayableParams(String playbackUrl, int sessionActiveInterval) {
		mPlaybackUrl = playbackUrl;
		mSessionActiveInterval = sessionActiveInterval;
	}

	/**
	 * Get playback URL.
	 * 
	 * @return Playback URL.
	 */
	public String getPlaybackUrl() {
		return mPlaybackUrl;
	}

	/**
	 * Get session active time interval.
	 * 
	 * @return  Session active time interval.
	 */
	public int getSessionActiveInterval() {
		return mSessionActiveInterval;
	}

    /**
     * Set playback URL.
     * 
     * @param playbackUrl  Playback URL.
     */
    public void setPlaybackUrl(String playbackUrl) {
        mPlaybackUrl = playbackUrl;
    }
    
    /**
     * Set session active time interval.
     * 
     * @param sessionActiveInterval  Session active time interval.
     */
    public void setSessionActiveInterval(int sessionActiveInterval) {
        mSessionActiveInterval = sessionActiveInterval;
    }

	@Override
	public String getMediaID() {
		// External URLs carry no media or SKU ID; MediaManager.play skips its ID checks for
		// EXTERNAL_URL.
		return null;
	}

	@Override
	public MediaConstants.MEDIA_TYPE getMediaType() {
		return MediaConstants.MEDIA_TYPE.EXTERNAL_URL;
	}

	@Override
	public String getMediaClass() {
		return "";
	}

	@Override
	public String getMediaAspectRatio() {
		return "";
	}

	@Override
	public long getSeekPosition() {
		// -1 means no seek position is given.
		return -1;
	}

	@Override
	public String getSkuID() {
		return null;
	}

	@Override
	public long getDuration() {
		// 0 means the duration is unknown.
		return 0;
	}

	@Override
	public String getSwitchGroup() {
		return "";
	}

	@Override
	public int getPausedStateSessionTimeoutSecs() {
		return SESSION_TIMEOUT_SECS;
	}
	
	private IPlaybackStatusListener mPlaybackStatusListener;

	@Override
	public IPlaybackStatusListener getPlaybackStatusListener() {
		return mPlaybackStatusListener;
	}

	@Override
	public void setPlaybackStatusListener(IPlaybackStatusListener playbackStatusListener) {
		mPlaybackStatusListener = playbackStatusListener;
	}

	@Override
	public boolean useMobiStreamManager() {
		// External URLs never go through the stream manager.
		return false;
	}

    @Override
    public MediaPolicy getMediaPolicy() {
        // No media policy applies, so callers must handle null.
        return null;
    }

    @Override
    public PreferredDecoder getPreferredDecoder() {
		return PreferredDecoder.HARDWARE;
    }

}
