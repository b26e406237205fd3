/*
 * Fails only when the current on-demand item's media class string equals
 * MediaConstants.MEDIA_CLASS.VEVO.toString(); any other class, or no item or payload, passes.
 * MultiscreenPlaybackAuthenticator runs it before IsNotDMCheckDelegate, and because no resolution
 * exists a match becomes a PlaybackException of type MULTISCREEN_VEVO.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;

import rx.Observable;

public class IsNotVevoCheckDelegate implements IAuthorizationCheck {
  private PlaybackSessionModel mPlaybackSessionModel;


  public IsNotVevoCheckDelegate(final PlaybackSessionModel playbackSessionModel) {
    mPlaybackSessionModel = playbackSessionModel;
  }

  @Override
  public int getType() {
    return MULTISCREEN_VEVO;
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
    // Without an on-demand payload, result stays false, so the emitted value is true whatever the
    // media type.
    if (contentData != null && contentData.getVodData() != null) {
      OnDemandItem onDemandItem = (OnDemandItem) contentData.getVodData();
      String mediaClass = onDemandItem.getData().media_class;
      // Calling equals on the constant's text means a null media class yields false instead of
      // throwing.
      result = MediaConstants.MEDIA_CLASS.VEVO.toString().equals(mediaClass);
    }
    // The negation turns "is this class" into "check passed".
    return Observable.just(!result);
  }

  @Override
  public boolean hasResolution() {
    return false;
  }
}
