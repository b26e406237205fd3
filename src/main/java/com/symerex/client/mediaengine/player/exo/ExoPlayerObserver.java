/*
 * Adds callbacks to the generic player observer that report, for a given player,
 * behind-live-window events, statistics text, ID3 key/value data and track selection changes.
 */
package com.symerex.client.mediaengine.player.exo;

import com.symerex.client.mediaengine.PlayerObserver;

public interface ExoPlayerObserver extends PlayerObserver
{

	public abstract void BehindLiveWindowEvent(ExoPlayerInterface player);	

	public abstract void playerStatsEvent(ExoPlayerInterface player, String stats);

	public abstract void id3Event(ExoPlayerInterface player, String key, byte [] value);

	public abstract void trackSelectionEvent(ExoPlayerInterface player);
	
}
