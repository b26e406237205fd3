/*
 * Rejects VEVO-class media on devices below Android JELLY_BEAN_MR2 and offers no resolution. The
 * media class is taken from the current item in the playback session model.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.os.Build;

import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class VevoOSVersionCheckDelegate implements IAuthorizationCheck {

    private PlaybackSessionModel mPlaybackSessionModel;

    public VevoOSVersionCheckDelegate(PlaybackSessionModel playbackSessionModel) {
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public boolean hasResolution() {
        return false;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        String mediaClass;
        // LIVE items carry their class in the channel data; every other type is read from VOD data
        // cast to OnDemandItem.
        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE) {
            mediaClass = mPlaybackSessionModel.getCurrentPlayingItem().getChannelData().getMediaClass();
        } else {
            mediaClass = ((OnDemandItem)mPlaybackSessionModel.getCurrentPlayingItem().getVodData()).getData().media_class;
        }

        // Fails only when both conditions hold. VEVO on a newer OS, or any other class on an older
        // OS, emits true.
        return MediaConstants.MEDIA_CLASS.VEVO.toString().equals(mediaClass) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2?
                Observable.just(false) :
                Observable.just(true);
    }

    @Override
    public Observable<Boolean> startResolution() {
        // No resolution exists, so this always emits false.
        return Observable.just(false);
    }

    @Override
    public int getType() {
        // Type constant inherited from IAuthorizationCheck.
        return SUPPORTED_OS_VERSION_VEVO;
    }
}
