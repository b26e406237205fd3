package com.symerex.client.media;

import com.symerex.client.media.stats.MediaStats;

/**
 * Developer-implemented callback. Callbacks will always be called in the UI thread.
 * 
 */
public interface IMediaCallback
{
	/**
	 * This will indicate that we have stopped playing the media
	 */
    void onStopped() ;

    /**
     * Reports a playback failure with a text description and a numeric code.
     */
    void onError(String error_description, long error_value);
    
    /**
     * Ad break beginning notification.
     * 
     * @param duration
     */
    void onADBegin( int duration ) ;
    
    /**
     * Paired with onADBegin and marks the end of the ad break.
     */
    void onADEnd() ;
    
    /**
     * Video Stream Dimension
     * 
     * @param width
     * @param height
     */
    void onVideoSize(int width, int height);
    
    /**
     * State notification
     * 
     * @param state
     */
    void onStatus(String state);
    
    /**
     * Reached when playback hits the end of the media, which is separate from onStopped.
     */
    void onEndOfMedia();

    void onStarted();

    void onPaused();

    /**
     * Report various stats to caller
     * 
     * @param stats
     */
    void onMediaStats(MediaStats stats);

    /**
     * Playback was taken over by another session; onResumable may follow.
     */
    void onPreempted();

    void onResumable();

    /**
     * Report media's duration 
     * 
     * @param duration  Media duration.
     */
    void onMediaDuration(int duration);

    /**
     * The player has been released; no more callbacks are expected after this.
     */
    void onClosed();

    void onPlaying();

    /** called rarely: When the player receives metadata such as when an icon should be displayed during audio playback
     * @param metadata
     */
    void onMediaMetadata(String metadata);

    /**
     * Report playback progress (in seconds).
     * 
     * @param progress
     */
    void onProgress(int progress);

    /**
     * Report playback progress .
     * 
     * @param progress  progress (in seconds)
     * @param bufferDepth  buffer depth (in seconds)
     */
    void onProgress(int progress, int bufferDepth);

    /**
     * Report playback buffering progress.
     * 
     * @param progress  Current progress (in percent).
     */
    void onBuffering(int progress);

	/**
	 * Report URL changed during playback.
	 * 
	 * @param url  New URL.
	 * @param bitrate  New bit rate.
	 */
	void onUrlChanged(String url, float bitrate);
	
    /**
     * Send ID3 information  for the HLS stream.
     * 
     * @param payload   Raw ID3 payload.
     */
    void onID3(byte[] payload);
}
