/*
 * Runs HLS playback through an HLSExo2Runnable that it creates from the stored options and
 * observer, passing itself as the ExoPlayerInterface. An observer is required, while options are
 * optional and may stay null. Volume changes go to the current runnable when one exists. Track
 * queries return placeholders, -1 or null, and access token updates and track switches do nothing.
 */
package com.symerex.client.mediaengine.player.hls;

import android.content.Context;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerOptions;
import com.symerex.client.mediaengine.player.AbstractAsyncPlayer;
import com.symerex.client.mediaengine.player.AbstractAsyncRunnable;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;

public class HLSPlayer extends AbstractAsyncPlayer implements ExoPlayerInterface {
    private ExoPlayerObserver mObserver = null;
    /**
     * Null when the two-argument constructor was used; QueryDecoding then reports 0.
     */
    private ExoPlayerOptions mOptions =  null;

    public HLSPlayer(Context ctx, ExoPlayerObserver observer) throws MediaException {
        super(ctx);

        if(observer == null){
            throw new HLSPlayerException(MediaException.invalidArguments, "Invalid Argument: observer is null");
        }
        mObserver = observer;
        mOptions =  null;
    }

    public HLSPlayer(Context ctx, ExoPlayerOptions options, ExoPlayerObserver observer) throws MediaException {
        super(ctx);

        // Only the observer is checked; a null options object is accepted.
        if(observer == null){
            throw new HLSPlayerException(MediaException.invalidArguments, "Invalid Argument: observer is null");
        }
        mObserver = observer;
        mOptions = options;
    }

    @Override
    protected AbstractAsyncRunnable createPlayerThread(Context ctx) throws MediaException {
        return new HLSExo2Runnable(ctx, mOptions, this, mObserver);
    }

    @Override
    public int QueryDecoding(){
        // Returns 1 only when options exist and HW_DECODING is set, otherwise 0.
        if(mOptions != null){
            if(mOptions.HW_DECODING)
                return 1;
            else
                return 0;
        }
        return 0;
    }

    @Override
    public PlayerOptions queryPlayerOptions() {
        return mOptions;
    }

    @Override
    public void updateAccessToken(String accesstoken) {
        return;
    }

    @Override
    public void setAudioVolume(float volume) {
        // The cast relies on the runnable being the one built by createPlayerThread; a null result
        // means no runnable yet, and the volume change is dropped.
        HLSExo2Runnable hlsRunnable = (HLSExo2Runnable)queryRunnable();
        if(hlsRunnable != null){
            hlsRunnable.setAudioVolume(volume);
        }
    }

    @Override
    public int queryNumTracks() throws MediaException {
        // -1 signals that no track information is available.
        return -1;
    }

    @Override
    public String queryTrackMimeType(int trackNumber) throws MediaException {
        return null;
    }

    @Override
    public String queryTrackLanguage(int trackNumber) throws MediaException {
        return null;
    }

    @Override
    public void trackSwitch(int track, int representation) throws MediaException {
        return;
    }
}
