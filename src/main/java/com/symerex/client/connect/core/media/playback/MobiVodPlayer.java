/*
 * Controls on-demand video playback for one item and records viewing history and analytics around
 * it. A Builder collects the item, an optional media policy and a stream-manager flag; build()
 * adds the Activity and VideoView and constructs the player. When the base class asks for a
 * playback instance, createPlaybackInstance packs these values into VodPlayableParams and starts
 * playback through MediaManager. Playback callbacks (start, pause, end, stop) then save the seek
 * position, write recents entries for the item and its series, and send play and summary analytics
 * events.
 */
package com.symerex.client.connect.core.media.playback;

import android.app.Activity;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.FirebaseEvents.FirebaseEvents;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.VideoPlayEvent;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.media.MediaManager;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.media.policy.MediaPolicy;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.VendingManager;

/**
 * Abstraction to control On-Demand PlaybackInstance
 */
public class MobiVodPlayer extends BasePlayer {

    public static final String TAG = MobiVodPlayer.class.getSimpleName();
    protected final boolean mUseStreamManager;
    protected final MediaPolicy mMediaPolicy;

    protected Activity mActivity;
    protected ViewGroup mVideoView;
    protected OnDemandItem mOnDemandItem;

    /**
     * Only the item is required up front; the media policy stays null unless set, and the stream
     * manager is used unless turned off.
     */
    public static class Builder {
        protected Activity mActivity;
        protected ViewGroup mVideoView;
        protected MediaPolicy mMediaPolicy;
        protected final OnDemandItem mOnDemandItem;
        protected boolean mUseStreamManager = true;

        public Builder(OnDemandItem onDemandItem) {
            mOnDemandItem = onDemandItem;
        }

        public Builder setMediaPolicy(MediaPolicy mediaPolicy) {
            mMediaPolicy = mediaPolicy;
            return this;
        }

        public Builder useStreamManager(boolean shouldUse) {
            mUseStreamManager = shouldUse;
            return this;
        }

        /**
         * Only a VideoView is accepted here, so the cast back to VideoView in
         * createPlaybackInstance holds for players made through this builder.
         */
        public MobiVodPlayer build(Activity activity, VideoView videoView) {
            mActivity = activity;
            mVideoView = videoView;
            return new MobiVodPlayer(this);
        }
    }

    public MobiVodPlayer(Builder builder) {
        // The builder's activity must be non-null, because its application context is taken before
        // any field is copied.
        super(builder.mActivity.getApplicationContext());
        mActivity = builder.mActivity;
        mVideoView = builder.mVideoView;
        mOnDemandItem = builder.mOnDemandItem;
        mMediaPolicy = builder.mMediaPolicy;
        mUseStreamManager = builder.mUseStreamManager;
    }

    @Override
    protected PlaybackInstance createPlaybackInstance(long seekPosition, float initialVolume) {
        // Bundles the item, the resume position, the purchased SKU resolved from the item's SKU
        // ids, the duration, a switch group chosen from the VOD media type and the item's aspect
        // ratio, and the policy and stream-manager settings.
        mPlayableParams = new VodPlayableParams(mOnDemandItem, seekPosition,
                VendingManager.getInstance().getPurchasedSkuId(mOnDemandItem.getData().sku_ids), mOnDemandItem.getDuration(),
                getSwitchGroup(MediaConstants.MEDIA_TYPE.VOD, mOnDemandItem.getData().media_aspect_ratio),
                mMediaPolicy, mUseStreamManager);

        // Registers this player so it receives status callbacks such as playbackInitiated from the
        // params.
        mPlayableParams.setPlaybackStatusListener(this);

        try {
            return MediaManager.getInstance().play(mActivity, mPlayableParams, initialVolume, (VideoView) mVideoView,
                    this, mTimingLogger, getPlayerType(getMediaTransport(MediaConstants.MEDIA_TYPE.VOD)));
        } catch (MediaException e) {
            // Wraps the checked MediaException so the overridden signature needs no throws clause;
            // callers receive it as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void stopPlayback() {
        MobiLog.getLog().d(TAG, "stop PlaybackInstance: {}", mPlaybackInstance);

        if (mPlaybackInstance != null) {

            // Stores the position for a later resume before the base class stops playback; a
            // negative media time is stored as 0.
            mSeekPosition = Math.max(0, mPlaybackInstance.getMediaTime());

            // When playback reached the end, onEndOfMedia has already recorded the full duration,
            // so the current position is not written over it.
            if (!mMediaCompleted) {
                addRecentsEvent();
            }

            MediaLog mediaLog = mPlaybackInstance.getMediaLog();
            // Falls back to a duration of 0 when the instance has no media log.
            long videoDuration = mediaLog != null ? mediaLog.getDuration() : 0;

            //vod summary event
            FirebaseEvents.vodSummaryEvent(videoDuration, mOnDemandItem.getName(),
                    MediaConstants.MEDIA_TYPE.VOD.toString(), mOnDemandItem);
            AppManager.getLocalytics().videoSummaryEvent(videoDuration, mOnDemandItem.getName(),
                    MediaConstants.MEDIA_TYPE.VOD.toString(), null, null, mOnDemandItem);
        }

        // Runs after the position and events are captured, while mPlaybackInstance can still be
        // read.
        super.stopPlayback();
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // Starts engagement tracking from the resume position, so a playback resumed at 60000
        // reports from there instead of from 0.
        mVideoEngagementTask.initiate(MediaConstants.MEDIA_TYPE.VOD, mSeekPosition, mOnDemandItem.getDuration());
    }

    @Override
    public void onPaused() {
        // Records the position before the base pause handling runs.
        addRecentsEvent();
        super.onPaused();
    }

    @Override
    public void onEndOfMedia() {
        super.onEndOfMedia();

        if (mOnDemandItem != null) {
            // Records the item's full duration as its position instead of the current media time.
            addRecentsEvent(mOnDemandItem, mOnDemandItem.getDuration());
        }
    }

    public OnDemandItem getCurrentContent() {
        return mOnDemandItem;
    }

    private void addRecentsEvent() {
        MobiLog.getLog().d(TAG, "Recents Add");

        if (mOnDemandItem != null && mPlaybackInstance != null) {
            // Does nothing when no playback instance exists, because there is no position to read.
            long time = mPlaybackInstance.getMediaTime();
            addRecentsEvent(mOnDemandItem, time);
        }
    }

    private void addRecentsEvent(final OnDemandItem item, final Long time) {
        // Writes nothing when recents logging is off or the item has no data, because the content
        // data is built from that data.
        if (mLogToRecents && item != null && item.getData() != null) {
            MobiLog.getLog().d(TAG, "Recents: time:{} duration:{}", time, item.getDuration());

            ContentData contentData = ContentDataFactory.fromOnDemandItem(item);

            // add video recents event
            AppManager.getModels().getPrefDataModel()
                    .addRecentEvent(AppUtils.toRecentsListItem(contentData, time))
                    .subscribe(createRecentSubscriber(TAG));

            // add series recents events
            if (!AppUtils.containsIgnoreCase("movies", contentData.getCatList())) {
                // Items whose category list lacks "movies" (case ignored) also get a series entry,
                // so the history holds both the episode and its series.
                MobiLog.getLog().d(TAG, "Recents Add Series");

                RecentsListItem series = new RecentsListItem();
                series.category = MobiUtil.listToCSV(contentData.getCatList());
                series.ref_type = "series";
                series.ref_id = contentData.getSeriesId();

                AppManager.getModels().getPrefDataModel()
                        .addRecentEvent(series)
                        .subscribe(createRecentSubscriber(TAG));
            }
        }
    }

    @Override
    public void playbackInitiated(boolean isVevo, boolean status) {
        super.playbackInitiated(isVevo, status);

        // The play events are logged only when initiation succeeded.
        if (status) {
            //vod play event
            Analytics.logVideoPlay(mOnDemandItem.getName());
            MobiLog.getLog().handleEvent(new VideoPlayEvent());
        }
    }

    @Override
    protected String getContentTitle() {
        return mOnDemandItem.getName();
    }
}
