/*
 * Checks that the current on-demand item's media class is playable on this device, and lets live
 * media through without a test. It asks SupportedMediaUtil for a text reply and fails on the "not
 * supported at all" or "not supported by OS" replies. The app-version reply is left to
 * AppVersionCheckDelegate, which runs right after this check in PlaybackAuthenticator. No
 * resolution exists, so a failure ends in type SUPPORTED_MEDIA_CLASSES.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.util.SupportedMediaUtil;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class MediaClassCheckDelegate implements IAuthorizationCheck {

    private PlaybackSessionModel mPlaybackSessionModel;

    public MediaClassCheckDelegate(PlaybackSessionModel playbackSessionModel){
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public int getType() {
        return SUPPORTED_MEDIA_CLASSES;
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
        if(mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE){
            result = Observable.just(true);
        } else {
            ContentData contentData = mPlaybackSessionModel.getCurrentPlayingItem();
            // No content or no on-demand payload counts as unsupported.
            if (contentData != null && contentData.getVodData() != null) {
                OnDemandItem onDemandItem = (OnDemandItem) contentData.getVodData();
                String supportResponse = SupportedMediaUtil.getInstance()
                        .isMediaClassSupported(onDemandItem.getData().media_class);
                // These are exact string matches, so any other reply passes; for example, the
                // app-version reply emits true here.
                result = Observable.just(!(supportResponse.equals("media class not supported at all")
                        || supportResponse.equals("media class not supported by OS")));
            }
            else
                result = Observable.just(false);
        }
        return result;
    }
}
