package com.symerex.client.media;

import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;

/**
 * Interface for a playable parameters. An plugin needs to 
 * implement this interface to pass information to Media Manager.   
 *
 */
public interface PlayableParams {

	/**
	 * The unique, triumph ID for the media
	 * @return
	 */
	String getMediaID();

	/**
	 * The unique ID for the media
	 * @return
	 */
	String getSkuID();

	/**
	 * Identifies the type of media
	 * @return
	 */
	String getMediaClass();

	/**
	 * Identifies whether the media is on Demand or Live
	 * @return
	 */
	MediaConstants.MEDIA_TYPE getMediaType();

	/**
	 * Identifies if the video must be played in a letter boxed or full-screen strech mode
	 * @return
	 */
	String getMediaAspectRatio();

	//This boolean tells the caller whether they should be using MobiStream.
	boolean useMobiStreamManager();

	/**
	 * Identifies where the video should resume from
	 * @return
	 */
	long getSeekPosition();

	/**
	 * The preferred decoder for the media
	 * @return
	 */
	PreferredDecoder getPreferredDecoder();

	/**
	 * Callback for playback manager to update about playback status
	 * @param listener
	 */
	void setPlaybackStatusListener(IPlaybackStatusListener listener);

	/**
	 * Read after play() is attempted; a null listener means no initiation result is reported.
	 */
	IPlaybackStatusListener getPlaybackStatusListener();

	/**
	 * The amount of time mobistream should wait while in a paused state before resuming playback and re-authorizing the session.
	 * @return
	 */
	int getPausedStateSessionTimeoutSecs();

	/**
	 * When not null it is serialized to JSON with Gson and passed to the player options; null
	 * passes no policy.
	 */
	MediaPolicy getMediaPolicy();

	/*
	 * JSON string representing itemType and some other fields
	 */
	String getSwitchGroup();
	
	//the duration of the recording as a long
	long getDuration();

	/**
	 * HARDWARE turns on hardware decoding in the player options; any other value leaves it off.
	 */
	enum PreferredDecoder {
		HARDWARE, SOFTWARE
	}
}
