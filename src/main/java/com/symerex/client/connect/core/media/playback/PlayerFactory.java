/*
 * Chooses and builds the player for a playback session. createPlayer sends three cases down the
 * in-app path: external URLs, items without on-demand data, and items whose media class is the
 * plain VOD class. That path replaces the parent's children with a fresh VideoView and hands it to
 * the nested builder. Any other on-demand item goes to a third-party player matched on its media
 * class. The nested builder then switches on the session's media type to pick the live, on-demand
 * or external-URL player.
 */
package com.symerex.client.connect.core.media.playback;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.playback.dailymotion.DailyMotionPlayer;
import com.symerex.client.connect.core.media.playback.vevo.VevoPlayer;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.policy.MediaPolicy;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.rest.data.VideoOnDemandData;

/**
 * Creates video players
 */
public class PlayerFactory {

    /**
     * Only static factory methods are offered, so instances are never needed.
     */
    private PlayerFactory() {
        // hide the constructor
    }

    /**
     * Get instance of BasePlayer
     *
     * @return BasePlayer
     */
    public static BasePlayer createPlayer(Activity activity, final FrameLayout parent, final PlaybackSessionModel playbackSessionModel) {

        BasePlayer player = null;

        // For external URLs the current item is never read, so its on-demand data need not exist.
        boolean isExternalUrl = (playbackSessionModel.getMediaType() == (MediaConstants.MEDIA_TYPE.EXTERNAL_URL));
        final OnDemandItem vodData = isExternalUrl ? null :
                (OnDemandItem) playbackSessionModel.getCurrentPlayingItem().getVodData();

        // Any missing link in the on-demand data falls to the in-app path, so the third-party
        // branch only sees items whose data is present.
        if (isExternalUrl
                || (vodData == null)
                || (vodData.getData() == null)
                || (MediaConstants.MEDIA_CLASS.VOD.toString().equalsIgnoreCase(vodData.getData().media_class))) {

            /**
             * Clear the parent before adding the video view
             */
            if (parent.getChildCount() > 0) {
                // Removing earlier children leaves the new VideoView as the parent's only child.
                parent.removeAllViews();
            }

            VideoView videoView = new VideoView(activity);
            videoView.setVisibility(View.VISIBLE);
            // Wrap-content sizing with horizontal centering lets the video take its own size
            // within the frame.
            parent.addView(videoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL));

            // No media policy is set; the stream manager is used, as the players' builders default to.
            player = new MobiPlayerBuilder(playbackSessionModel).build(activity, videoView);
        } else {
            player = createThirdPartyPlayer(activity, parent, playbackSessionModel);
        }

        return player;
    }

    private static BasePlayer createThirdPartyPlayer(Activity activity, final FrameLayout parent, PlaybackSessionModel sessionModel) {

        BasePlayer player = null;
        // Starting from an empty class means an item without data matches neither name below and
        // yields null.
        String mediaClass = "";

        OnDemandItem vodData = (OnDemandItem) sessionModel.getCurrentPlayingItem().getVodData();

        if (vodData != null) {
            VideoOnDemandData onDemandData = vodData.getData();

            if (onDemandData != null) {
                mediaClass = onDemandData.media_class;
            }
        }

        // Matching ignores case. An unmatched class leaves player null, and createPlayer returns
        // that null to its caller.
        if (MediaConstants.MEDIA_CLASS.VEVO.toString().equalsIgnoreCase(mediaClass)) {
            player = createVevoPlayer(activity, parent, vodData);
        } else if ("dailymotion".equalsIgnoreCase(mediaClass)) {
            player = createDailyMotionPlayer(activity, parent, vodData);
        }

        return player;
    }

    private static BasePlayer createVevoPlayer(Activity activity, final FrameLayout parent, OnDemandItem vodData) {
        // Third-party builders receive the parent layout itself rather than a VideoView, and the
        // parent is not cleared on this path.
        return new VevoPlayer.Builder(vodData).build(activity, parent);
    }

    private static BasePlayer createDailyMotionPlayer(Activity activity, final FrameLayout parent, OnDemandItem vodData) {
        return new DailyMotionPlayer.Builder(vodData).build(activity, parent);
    }


    /**
     * Builds the in-app player. Without setter calls the policy stays null and the stream manager
     * stays on, and both values are forwarded to the live and on-demand builders.
     */
    public static class MobiPlayerBuilder {

        private MediaPolicy mMediaPolicy;
        private boolean mUseStreamManager = true;
        private final PlaybackSessionModel mPlaybackSessionModel;

        public MobiPlayerBuilder(PlaybackSessionModel playbackSessionModel) {
            mPlaybackSessionModel = playbackSessionModel;
        }

        public MobiPlayerBuilder setMediaPolicy(MediaPolicy mediaPolicy) {
            mMediaPolicy = mediaPolicy;
            return this;
        }

        public MobiPlayerBuilder useStreamManager(boolean useStreamManager) {
            mUseStreamManager = useStreamManager;
            return this;
        }

        public BasePlayer build(Activity activity, VideoView videoView) {

            // A null session model returns null rather than throwing.
            if (mPlaybackSessionModel != null) {
                final OnDemandItem vodData;
                BasePlayer player = null;
                switch (mPlaybackSessionModel.getMediaType()) {
                    case VOD:
                        vodData = (OnDemandItem) mPlaybackSessionModel.getCurrentPlayingItem().getVodData();
                        player = new MobiVodPlayer.Builder(vodData)
                                .setMediaPolicy(mMediaPolicy)
                                .useStreamManager(mUseStreamManager)
                                .build(activity, videoView);
                        break;
                    case LIVE:
                        Channel channelData = mPlaybackSessionModel.getCurrentPlayingItem().getChannelData();
                        Program programData = mPlaybackSessionModel.getPlayingProgramItem();
                        player = new MobiLivePlayer.Builder(channelData, programData)
                                .setMediaPolicy(mMediaPolicy)
                                .useStreamManager(mUseStreamManager)
                                .build(activity, videoView);
                        break;

                    case EXTERNAL_URL:
                        // The external-URL player is built from the whole session model and
                        // ignores the policy and stream-manager settings.
                        player = new LocalNowHLSPlayer.Builder(mPlaybackSessionModel).build(activity, videoView);
                        break;
                }
                // Media types with no case above leave player null.
                return player;
            } else {
                return null;
            }
        }
    }

}
