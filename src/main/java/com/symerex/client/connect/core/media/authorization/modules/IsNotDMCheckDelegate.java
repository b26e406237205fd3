/*
 * Fails only when the current item's on-demand media class equals the literal string tested below;
 * any other class, or a missing item or payload, passes. MultiscreenPlaybackAuthenticator runs it
 * after the full check chain, and because no resolution exists a match ends in a PlaybackException
 * of type MULTISCREEN_DM.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class IsNotDMCheckDelegate implements IAuthorizationCheck {
  private PlaybackSessionModel mPlaybackSessionModel;


  public IsNotDMCheckDelegate(final PlaybackSessionModel playbackSessionModel) {
    mPlaybackSessionModel = playbackSessionModel;
  }

  @Override
  public int getType() {
    return MULTISCREEN_DM;
  }

  @Override
  public Observable<Boolean> startResolution() {
    return Observable.just(false);
  }

  @Override
  public Observable<Boolean> checkValidation() {
    boolean result = false;
    if (mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE)
      result = false;
    ContentData contentData = mPlaybackSessionModel.getCurrentPlayingItem();
    // Only the on-demand payload decides the outcome: with no payload, result stays false and the
    // emitted value is true.
    if (contentData != null && contentData.getVodData() != null) {
      OnDemandItem onDemandItem = (OnDemandItem) contentData.getVodData();
      String mediaClass = onDemandItem.getData().media_class;
      result = "dailymotion".equals(mediaClass);
    }
    // The value is negated because the check passes when the item is not of that class.
    return Observable.just(!result);
  }

  @Override
  public boolean hasResolution() {
    return false;
  }
}
