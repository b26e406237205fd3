/*
 * Decides whether the current item may be played on this device by passing its DRM rights, with
 * the action "play", to AppUtils.isContentAvailableOnDevice. Live items take their rights from the
 * channel data, and every other media type takes them from the on-demand item's data. No
 * resolution exists, so a false result makes verify fail with type DRM_RIGHTS.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.guide.Channel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class DrmCheckDelegate implements IAuthorizationCheck {

    private PlaybackSessionModel mPlaybackSessionModel;


    public DrmCheckDelegate(PlaybackSessionModel playbackSessionModel) {
        mPlaybackSessionModel = playbackSessionModel;
    }

    @Override
    public int getType() {
        return DRM_RIGHTS;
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
        if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE) {
            Channel channel = contentData.getChannelData();
            // A live item without channel data fails rather than passing.
            result = Observable.just(channel != null && AppUtils.isContentAvailableOnDevice("play", channel.getDrmRights()));
        } else {
            OnDemandItem onDemandItem = (OnDemandItem) contentData.getVodData();
            // The cast expects getVodData to hold an OnDemandItem; missing item data gives false.
            result = Observable.just(onDemandItem.getData() != null && AppUtils.isContentAvailableOnDevice("play", onDemandItem.getData().drm_rights));
        }
        return result;
    }
}
