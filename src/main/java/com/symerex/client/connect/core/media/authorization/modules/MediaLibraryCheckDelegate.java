/*
 * Passes when a current item exists and the MediaManager singleton reports that it is initialized;
 * otherwise it fails with type MEDIA_LIBRARY, since no resolution is offered. On success it also
 * records the session ref id and the item's ref type as Crashlytics string keys.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.crashlytics.android.Crashlytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.media.MediaManager;

import rx.Observable;

public class MediaLibraryCheckDelegate implements IAuthorizationCheck {
    private PlaybackSessionModel mPlaybackSessionModel;

    public MediaLibraryCheckDelegate(PlaybackSessionModel playbackSessionModel) {
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public int getType() {
        return MEDIA_LIBRARY;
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
        ContentData contentData = mPlaybackSessionModel.getCurrentPlayingItem();
        if (contentData != null && MediaManager.getInstance().isInitialized()) {
            // The keys are written inside checkValidation, which verify calls while building the
            // chain, so they are set before anyone subscribes.
            Crashlytics.setString("last_played_content_ref_id", mPlaybackSessionModel.getRefId());
            mPlaybackSessionModel.getMediaType();
            Crashlytics.setString("last_played_content_ref_type", contentData.getRefType());
            result = Observable.just(true);
        } else {
            result = Observable.just(false);
        }
        return result;
    }
}
