/*
 * Extends the generic player contract with track count, MIME type and language queries by integer
 * id, switching to a track within a group, and a play call taking media, a view, a start time and
 * a play length.
 */
package com.symerex.client.mediaengine.player.exo;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerInterface;
import com.symerex.client.mediaengine.VideoView;

public interface ExoPlayerInterface extends PlayerInterface{
	int queryNumTracks() throws MediaException;
	
	String queryTrackMimeType(int track_id) throws MediaException;
	
	String queryTrackLanguage(int track_id) throws MediaException;
	
	void trackSwitch(int group_id, int track_id) throws MediaException;

	void play(String inMediaIn, VideoView videoView, long startTime,
			long playLength) throws MediaException;

}
