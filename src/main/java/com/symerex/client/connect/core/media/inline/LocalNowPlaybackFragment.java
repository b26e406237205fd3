/*
 * Inline playback fragment for local-now content. It builds a fresh playback context from the
 * session model, can enter full screen first, and then starts playback. It creates its own
 * controller and shows the overlay only for external-URL media. For that media in full screen, the
 * back button stops playback and restores orientation rather than closing.
 */
package com.symerex.client.connect.core.media.inline;

import android.view.View;

import com.symerex.client.connect.core.datasources.LocalNowContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.data.LocalNowPlaybackSessionModel;
import com.symerex.client.connect.core.media.data.PlaybackContext;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.playback.ui.BasePlaybackController;
import com.symerex.client.connect.core.media.playback.ui.LocalNowPlaybackController;
import com.symerex.client.media.constants.MediaConstants;

public class LocalNowPlaybackFragment extends InlinePlaybackFragment {

    public final static String TAG = LocalNowPlaybackFragment.class.getSimpleName();


    public void initPlayback(PlaylistProvider playlistProvider, LocalNowContentData contentData , boolean startInFullScreen) {
        // A null content data only logs an error; no context is created and playback does not
        // start.
        if (contentData == null) {
            MobiLog.getLog().e(TAG, "LocalNowContentData is null, hence cannot instantiate playback");
        } else {
            // A new context on each call keeps values from an earlier item from carrying over.
            mPlaybackContext = new PlaybackContext();
            mShouldStartInFullScreen = startInFullScreen;
            initPlayback(playlistProvider, contentData);
        }
    }

    private void initPlayback(PlaylistProvider playlistProvider, LocalNowContentData contentData) {
        // Full screen is entered before the session model is fetched, so the mode is already set
        // when playback starts.
        if (mShouldStartInFullScreen) {
            mActivityCallbacks.onEnterFullScreen();
            this.setCurrentMode(FULL_SCREEN);
        }
        mPlaybackSessionModel = playlistProvider.getLocalNowPlaybackSessionModel(contentData);
        this.setOverlayVisibleIfNotPlayingThirdPartyContent();

        updatePlaybackContext();
        startPlayback();
    }

    private void updatePlaybackContext(){
        // The cast requires the provider to return a LocalNowPlaybackSessionModel; any other model
        // throws ClassCastException.
        mPlaybackContext.setRefId(((LocalNowPlaybackSessionModel) mPlaybackSessionModel).getLocalNowRefId());

        //Set mediaType in playback context
        mPlaybackContext.setMediaType(mPlaybackSessionModel.getMediaType());

        // Local-now playback always starts at position 0.
        updatePlaybackContextSeekPosition(0L);
    }

    private BasePlaybackController initLocalNowController() {
        LocalNowPlaybackController localNowPlaybackController = new LocalNowPlaybackController(mActivity, mLayout, mPlaybackSessionModel);
        localNowPlaybackController.setPlaybackActionListener(this);
        return localNowPlaybackController;
    }

    @Override
    protected void initializeController() {
        // For any other media type this override leaves mPlaybackController unchanged.
        if(mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.EXTERNAL_URL) {
            mPlaybackController = initLocalNowController();
        }
    }

    @Override
    /*
     * Used for 3rd Party url based playback
     */
    protected void setOverlayVisibleIfNotPlayingThirdPartyContent() {
        if(mPlaybackSessionModel != null && mPlaybackSessionModel.getMediaType() == MediaConstants.MEDIA_TYPE.EXTERNAL_URL) {
            // Posting through the overlay view runs the visibility change on that view's UI
            // thread.
            mOverlayView.post(new Runnable() {
                @Override
                public void run() {
                    mOverlayView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            super.setOverlayVisibleIfNotPlayingThirdPartyContent();
        }

    }

    @Override
    public void onCloseButtonSelected() {
        // Closing ends playback through the activity callback, without resetting the player here.
        mActivityCallbacks.onPlaybackEnded();
    }

    /**
     * For 3rd Party Content playback in full mixed mode, back press stops playback and resets orientation;
     * otherwise super handles it.
     */
    @Override
    public boolean onBackPressed() {
        boolean isPlaybackClosed;
        // This branch applies only to external-URL media in full screen; every other case falls
        // back to the base behaviour.
        if(mPlaybackContext != null && mPlaybackContext.getMediaType() == MediaConstants.MEDIA_TYPE.EXTERNAL_URL && getCurrentMode() == FULL_SCREEN) {
            resetPlayer();
            // The method reports false here even though playback was stopped.
            isPlaybackClosed = false;
        } else {
            isPlaybackClosed = super.onBackPressed();
        }
        return isPlaybackClosed;
    }

    private void resetPlayer() {
        stopPlayback();
        mActivityCallbacks.updateOrientation(false);
    }
}
