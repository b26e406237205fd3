/*
 * Plays a live channel and stops it when the channel becomes blacked out. createPlaybackInstance
 * subscribes to the blackout heartbeat, then builds LivePlayableParams with the channel's
 * purchased SKU and starts playback through MediaManager. A heartbeat that reports the channel
 * blacked out, or a heartbeat error, unsubscribes, stops playback and shows a notice whose button
 * interrupts the player. Playback callbacks forward to Nielsen, engagement and analytics
 * reporting. stopPlayback sends a summary with the watched duration before the base class stops.
 */
package com.symerex.client.connect.core.media.playback;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.FirebaseEvents.FirebaseEvents;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.VideoPlayEvent;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.MediaManager;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.media.policy.MediaPolicy;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.rest.data.BlackoutResponse;
import com.symerex.client.vending.VendingManager;

import java.util.List;

import rx.Subscriber;

public final class MobiLivePlayer extends BasePlayer {

    public static final String TAG = MobiLivePlayer.class.getSimpleName();
    protected VideoView mVideoView;
    private Activity mActivity;
    private Channel mChannel;
    private Program mProgram;
    private final MediaPolicy mMediaPolicy;
    private final boolean mUseStreamManager;

    /**
     * Shared by subscribe, unsubscribe and the blackout handler; it is replaced whenever it is
     * null or has already unsubscribed.
     */
    private Subscriber<List<BlackoutResponse>> mBlackoutSubscriber;

    public MobiLivePlayer(Builder builder) {
        super(builder.mActivity.getApplicationContext());
        mActivity = builder.mActivity;
        mVideoView = builder.mVideoView;
        mChannel = builder.mChannel;
        mProgram = builder.mProgram;
        mMediaPolicy = builder.mMediaPolicy;
        mUseStreamManager = builder.mUseStreamManager;

        // A subscriber is created up front. Once it has unsubscribed it stays unsubscribed, so
        // a later createPlaybackInstance creates a new one before subscribing.
        createBlackoutSubscriber();
    }

    public final Channel getCurrentChannel() {
        return mChannel;
    }

    @Override
    public final void onStarted() {
        super.onStarted();
        // Starts engagement tracking for live media once the base player has handled the start.
        mVideoEngagementTask.initiate(MediaConstants.MEDIA_TYPE.LIVE, 0, -1);
    }

    @Override
    public final void onPlaying() {
        super.onPlaying();
        // Nielsen is told about live playback of this channel each time playing is reported.
        NielsenEvents.getInstance(mContext).onPlaying(MediaConstants.MEDIA_TYPE.LIVE, mChannel);
    }

    @Override
    public final void onID3(byte[] data) {
        super.onID3(data);
        MobiLog.getLog().d(TAG, "Got ID3 event, passing to nielsen");
        NielsenEvents.getInstance(mContext).onID3(data);
    }

    @Override
    public final void onStopped() {
        super.onStopped();

        NielsenEvents.getInstance(mContext).onStop();
    }

    @Override
    protected final PlaybackInstance createPlaybackInstance(long playerSeekPosition, float initialVolume) {
        // Subscribes before the params are built and play is called, so every new playback attempt
        // is watched for blackouts.
        subscribeBlackoutUpdates();
        // The SKU is whichever of the channel's SKU ids VendingManager reports as purchased;
        // duration is passed as -1; the switch group comes from the live media type and the
        // channel's aspect ratio.
        mPlayableParams = new LivePlayableParams(
                mChannel,
                VendingManager.getInstance().getPurchasedSkuId(mChannel.getSKUIds()),
                -1,
                getSwitchGroup(MediaConstants.MEDIA_TYPE.LIVE, mChannel.getMediaAspectRatio()),
                mMediaPolicy,
                mUseStreamManager);
        mPlayableParams.setPlaybackStatusListener(this);

        try {
            return MediaManager.getInstance()
                    .play(mActivity,
                            mPlayableParams,
                            initialVolume,
                            mVideoView,
                            this,
                            mTimingLogger,
                            getPlayerType(getMediaTransport(MediaConstants.MEDIA_TYPE.LIVE)));
        } catch (MediaException me) {
            // MediaException is rethrown unchecked, with the original exception kept as the cause.
            throw new RuntimeException(me);
        }
    }

    private void subscribeBlackoutUpdates() {
        if (mBlackoutSubscriber == null || mBlackoutSubscriber.isUnsubscribed()) {
            createBlackoutSubscriber();
        }
        BlackoutManager.getInstance().subscribeToHeartbeat(mBlackoutSubscriber);
    }

    private void unsubscribeBlackoutUpdates() {
        if (mBlackoutSubscriber != null) {
            mBlackoutSubscriber.unsubscribe();
        }
    }

    private void createBlackoutSubscriber() {
        mBlackoutSubscriber = new Subscriber<List<BlackoutResponse>>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                // A heartbeat error is treated like a blackout, so playback stops whenever the
                // blackout status cannot be read.
                showBlackoutNotification();
            }

            @Override
            public void onNext(List<BlackoutResponse> blackoutResponses) {
                // The list passed in is not read; the blackout state is looked up in
                // BlackoutManager by channel id.
                if (BlackoutManager.getInstance().isChannelBlackedOut(mChannel.getId())) {
                    showBlackoutNotification();
                }
            }
        };
    }

    private void showBlackoutNotification() {
        // Unsubscribes first so no further heartbeat can trigger this again while the notice is
        // open.
        mBlackoutSubscriber.unsubscribe();
        stopPlayback();
        BlackoutManager.getInstance().showBlackedOutNotification(new AbstractAlert.ButtonListener() {
            @Override
            public void onDialogButtonClicked(int buttonClicked) {
                // Dismissing the notice through any button interrupts the player.
                interrupt();
            }
        });
    }

    @Override
    public final void playbackInitiated(boolean isAdsSupported, boolean success) {
        super.playbackInitiated(isAdsSupported, success);
        // Play analytics and the play log event are recorded only for a successful start.
        if (success) {
            Analytics.logVideoPlay(mChannel.getName());
            MobiLog.getLog().handleEvent(new VideoPlayEvent());
        }
    }

    @Override
    public final void stopPlayback() {
        // Unsubscribes on every stop, not only on stops caused by a blackout.
        unsubscribeBlackoutUpdates();
        if (mPlaybackInstance != null) {
            MediaLog log = mPlaybackInstance.getMediaLog();
            // A missing media log counts as zero watched duration; no summary is sent when there
            // is no playback instance.
            long playbackDuration = (log == null) ? 0 : log.getDuration();
            FirebaseEvents.liveSummaryEvent(playbackDuration, mChannel.getName(), MediaConstants.MEDIA_TYPE.LIVE.toString(), mChannel, mProgram);
            AppManager.getLocalytics().videoSummaryEvent(playbackDuration, mChannel.getName(), MediaConstants.MEDIA_TYPE.LIVE.toString(), mChannel, mProgram, null);
        }
        super.stopPlayback();
    }

    @Override
    protected final String getContentTitle() {
        return mChannel.getName();
    }

    public static class Builder {

        private final Channel mChannel;
        private final Program mProgram;
        private Activity mActivity;
        private VideoView mVideoView;
        //true by default
        private boolean mUseStreamManager = true;
        /**
         * Stays null unless setMediaPolicy is called, and is passed to LivePlayableParams as it
         * is.
         */
        private MediaPolicy mMediaPolicy;

        public Builder(Channel channel, Program program) {
            mChannel = channel;
            mProgram = program;
        }

        public Builder setMediaPolicy(MediaPolicy mediaPolicy) {
            mMediaPolicy = mediaPolicy;
            return this;
        }

        public Builder useStreamManager(boolean useStreamManager) {
            mUseStreamManager = useStreamManager;
            return this;
        }

        /**
         * Channel and program are fixed by the constructor; the activity and video view are
         * supplied here, and the activity's application context goes to the base player.
         */
        public MobiLivePlayer build(Activity activity, VideoView videoView) {
            mActivity = activity;
            mVideoView = videoView;
            return new MobiLivePlayer(this);
        }
    }
}
