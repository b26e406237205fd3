/*
 * Builds an HLS media source for an ExoPlayer 2 based runnable, with no DRM session manager, and
 * converts between the player's own clock and an absolute time that adds the window's offset in
 * its first period. getPosition adds that offset to the player position when it is positive, and
 * handleSeek subtracts it before seeking, so the two are inverses. A seek that arrives before
 * mTimeline is set is only recorded in mPendingSeek and mPendingSeekPos, not performed.
 */
package com.symerex.client.mediaengine.player.hls;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.MobiLogger;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;
import com.symerex.client.mediaengine.player.exo2.EXO2Runnable;
import com.symerex.client.mediaengine.player.exo2.MobiDrmSessionManager;

public class HLSExo2Runnable extends EXO2Runnable
{
    public HLSExo2Runnable(Context ctx, ExoPlayerOptions options, ExoPlayerInterface player, ExoPlayerObserver observer) throws MediaException
    {
        super(ctx, options, player, observer);
    }

    @Override
    protected MediaSource initSource(String url) {
        // The fourth constructor argument, the event listener, is passed as null.
        return new HlsMediaSource(Uri.parse(url.toString()), mediaDataSourceFactory, mainHandler, null);
    }

    @Override
    protected MobiDrmSessionManager initDrmSessionManager() {
        // No DRM session manager is supplied for HLS playback.
        return null;
    }

    @Override
    public long getPosition() throws MediaException
    {
        _logDebug("getPosition");

        // Stays -1 when there is no player yet.
        long position = -1;
        if(mPlayer != null) {
            Timeline timeline = mPlayer.getCurrentTimeline();
            // Example: positionInFirstPeriodUs of 5,000,000 gives startTime 5000 ms, so a player
            // position of 2000 ms is reported as 7000.
            long startTime = timeline.isEmpty() ? C.TIME_UNSET
                    : C.usToMs(timeline.getWindow(mPlayer.getCurrentWindowIndex(), mWindow, false, 0L).positionInFirstPeriodUs);
            if(startTime == C.TIME_UNSET || startTime <= 0) { // unset or non-positive start time: use the plain player position
                position = mPlayer.getCurrentPosition();
            }
            else {
                position = startTime + mPlayer.getCurrentPosition();
            }
        }

        return position;
    }

    @Override
    protected void handleSeek(long position) throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handleSeek " + position + " timeline=" + mTimeline);

        if (mTimeline == null) {
            mPendingSeek = true;
            mPendingSeekPos = position;
            return;
        }
        Timeline.Window win = mTimeline.getWindow(mPlayer.getCurrentWindowIndex(), mWindow, false, 0L);
        long startTime = C.usToMs(win.positionInFirstPeriodUs);

        long seekPos = 0;
        if(startTime > 0) {
            // Example: with startTime 5000, a request for 7000 seeks to 2000, and a request for
            // 3000 clamps to 0 instead of going negative.
            seekPos = Math.max(0, position - startTime);
        }
        else {
            seekPos = Math.max(0, position);
        }

        long duration = getDuration();
        // A non-positive duration is treated like a seek past the end, so the observer gets an
        // end-of-media event and no seek happens.
        if(seekPos >= duration || duration <= 0) { //seek beyond end of file
            _logDebug("seek to end of file ");
            mObserver.endOfMediaEvent(mOwner);
            return;
        }

        _logDebug("seek to " + seekPos + ":" + duration);
        mPlayer.seekTo(seekPos);
    }

    private static void _logDebug(String msg)
    {
        MobiLogger.MelogLevel();
    }

}
