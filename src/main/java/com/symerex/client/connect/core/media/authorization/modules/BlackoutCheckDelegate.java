/*
 * Lets on-demand content through and, for other media types, asks the BlackoutManager singleton
 * whether the session's channel reference id is blacked out, passing only when it is not. No
 * resolution is offered, so a blackout makes verify fail with a PlaybackException of type
 * BLACKOUT.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;
import com.symerex.client.media.constants.MediaConstants;

import rx.Observable;

public class BlackoutCheckDelegate implements IAuthorizationCheck {

    private PlaybackSessionModel mPlaybackSessionModel;


    public BlackoutCheckDelegate(PlaybackSessionModel playbackSessionModel) {
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public int getType() {
        return BLACKOUT;
    }

    @Override
    public Observable<Boolean> startResolution() {
        return Observable.just(false);
    }

    @Override
    public boolean hasResolution() {
        return false;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        Observable<Boolean> result;
        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.VOD)
            result = Observable.just(true);
        else {
            BlackoutManager blackoutManager =  BlackoutManager.getInstance();
            // Runs before isChannelBlackedOut with the same ref id; the check's answer comes only
            // from the following call.
            blackoutManager.channelHasPossibleBlackout(mPlaybackSessionModel.getRefId());
            result = Observable.just(!blackoutManager.isChannelBlackedOut(mPlaybackSessionModel.getRefId()));
        }
        return result;
    }

}
