package com.symerex.client.connect.core.media.authorization;

import android.app.Activity;

import com.symerex.client.connect.core.media.authorization.modules.IsNotDMCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.IsNotVevoCheckDelegate;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;

import rx.Completable;

/**
 * Extends the standard playback checks with content checks that apply only to multi-screen
 * playback.
 */
public class MultiscreenPlaybackAuthenticator extends PlaybackAuthenticator {

    @Override
    public Completable fullPlaybackAuthCompletable(Activity activity, PlaybackSessionModel playbackSessionModel, boolean shouldCheckForResolution) {
        // The base checks run first. The multi-screen checks are appended after them and are only
        // subscribed if every base check completes.
        return Completable.concat(super.fullPlaybackAuthCompletable(activity, playbackSessionModel, shouldCheckForResolution),
                getMultiScreenCheckCompletable(playbackSessionModel));
    }


    /**
     * Returns a completable which verifies the requested content is neither Vevo nor Dailymotion content
     *
     * @param playbackSessionModel the associated playback session model
     * @return a Completable for performing the full list of Checks required for Multi-screen Playback
     */
    public Completable getMultiScreenCheckCompletable(PlaybackSessionModel playbackSessionModel) {
        // Runs only after the base checks complete, so any earlier failure skips both content
        // checks. The Vevo check runs before the Dailymotion one, and the first failure stops the
        // chain.
        return Completable.concat(
                verify(new IsNotVevoCheckDelegate(playbackSessionModel)),
                verify(new IsNotDMCheckDelegate(playbackSessionModel))

        );
    }
}
