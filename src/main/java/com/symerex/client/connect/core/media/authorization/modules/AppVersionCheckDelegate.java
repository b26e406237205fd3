/*
 * Lets live media through without any test; for on-demand items it asks SupportedMediaUtil about
 * the item's media class and fails only when the reply is exactly the app-version-unsupported
 * message. Because hasResolution is false, PlaybackAuthenticator.verify turns a false result
 * straight into a PlaybackException of type SUPPORTED_APP_VERSION.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.util.SupportedMediaUtil;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class AppVersionCheckDelegate implements IAuthorizationCheck {
    private PlaybackSessionModel mPlaybackSessionModel;

    public AppVersionCheckDelegate(PlaybackSessionModel playbackSessionModel) {
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public int getType() {
        return SUPPORTED_APP_VERSION;
    }

    /**
     * Not reached through verify, since hasResolution returns false; if called it would just emit
     * false.
     */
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
        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE)
            result = Observable.just(true);
        else {
            ContentData contentData = mPlaybackSessionModel.getCurrentPlayingItem();
            // A missing content item or a missing on-demand payload counts as a failure, not a
            // pass. Any other support reply passes here; MediaClassCheckDelegate handles the
            // OS-level and fully unsupported replies.
            if (contentData != null && contentData.getVodData() != null)
                result = Observable.just(!SupportedMediaUtil.getInstance()
                        .isMediaClassSupported(((OnDemandItem) contentData.getVodData()).getData().media_class).equals(
                                "media class not supported by Current App Version"));
            else
                result = Observable.just(false);
        }
        return result;
    }
}
