/*
 * Player front end whose playback thread is always a DASHExo2Runnable built from this player's
 * options and observer. Both constructors reject a null observer with an invalid-arguments
 * EXOPlayer2Exception. Options may be null, and then decoding is reported as software, no options
 * are returned and token updates are ignored. Access token and volume changes are forwarded to the
 * current runnable only when one exists, and the track query and switch methods return fixed
 * defaults.
 */
package com.symerex.client.mediaengine.player.exo2;

import android.content.Context;

import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerOptions;
import com.symerex.client.mediaengine.player.AbstractAsyncPlayer;
import com.symerex.client.mediaengine.player.AbstractAsyncRunnable;
import com.symerex.client.mediaengine.player.dash.DASHExo2Runnable;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;

public class EXOPlayer2 extends AbstractAsyncPlayer implements
        ExoPlayerInterface {

    private ExoPlayerObserver mObserver = null;
    private ExoPlayerOptions mOptions = null;

    public EXOPlayer2(Context ctx, ExoPlayerObserver observer)
            throws MediaException {
        super(ctx);
        if (observer == null) {
            throw new EXOPlayer2Exception(MediaException.invalidArguments,
                    "Invalid Argument: observer is null");
        }
        mObserver = observer;
        mOptions = null;
    }

    public EXOPlayer2(Context ctx, ExoPlayerOptions options,
            ExoPlayerObserver observer) throws MediaException {
        super(ctx);
        if (observer == null) {
            throw new EXOPlayer2Exception(MediaException.invalidArguments,
                    "Invalid Argument: observer is null");
        }
        mObserver = observer;
        mOptions = options;
    }

    @Override
    protected AbstractAsyncRunnable createPlayerThread(Context ctx)
            throws MediaException {
        // The same options and observer objects are handed to each runnable this player creates,
        // along with this player as its interface.
        return new DASHExo2Runnable(ctx, mOptions, this, mObserver);
    }

    @Override
    public int QueryDecoding() {
        // Returns 1 only when options exist and HW_DECODING is true; for example, a player built
        // with the observer-only constructor reports 0.
        return (mOptions != null && mOptions.HW_DECODING) ? 1
                : 0;
    }

    @Override
    public PlayerOptions queryPlayerOptions() {
        return mOptions;
    }

    @Override
    public void updateAccessToken(String updatedToken) {
        // The token is stored on the DRM options first, then pushed to the running thread; with no
        // options or no DRM options nothing happens.
        if (mOptions != null && mOptions.DRM_OPTIONS != null) {
            mOptions.DRM_OPTIONS.setAccessToken(updatedToken);
            EXO2Runnable runnable = (EXO2Runnable) queryRunnable();
            if (runnable != null) {
                runnable.updateAccessToken(updatedToken);
            }
        }
    }

    @Override
    public void setAudioVolume(float volume) {
        EXO2Runnable runnable = (EXO2Runnable) queryRunnable();
        if (runnable != null) {
            runnable.setAudioVolume(volume);
        }
    }

    // not implemented yet
    @Override
    public int queryNumTracks() throws MediaException {
        return 0;
    }

    // not implemented yet
    @Override
    public String queryTrackMimeType(int track_id) throws MediaException {
        return null;
    }

    // not implemented yet
    @Override
    public String queryTrackLanguage(int track_id) throws MediaException {
        return null;
    }

    // not implemented yet
    @Override
    public void trackSwitch(int group_id, int track_id) throws MediaException {
    }
    
}
