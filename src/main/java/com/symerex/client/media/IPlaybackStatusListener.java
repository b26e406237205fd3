package com.symerex.client.media;

/**
 * Callback to receive notification of a playback status. 
 *
 */
public interface IPlaybackStatusListener {
	
    /**
     * Processing of the playback status can take place within the callback.  If the caller needs to
     * perform a time intensive operation, the processing should take place outside of the callback on a separate 
     * thread.  
     * @param resumable - the playback session is active and resumable
     * @param transportIsHLS - the format of the media is HLS
     */
    public void playbackInitiated(boolean resumable, boolean transportIsHLS) ;

	
}
