/*
 * Plays VEVO on-demand items in a web page rather than a native player. createPlaybackInstance
 * inflates a WebView into the video frame, builds the playable params for the item and calls play.
 * play checks the content type, builds the player page URL from client config, wires a
 * VevoPlayerStateMachine to the WebView and loads the page. The returned VevoPlaybackInstance then
 * forwards pause, resume, seek and stop to that page, and createErrorBuilder reads an error string
 * in URI query form into an alert.
 */
package com.symerex.client.connect.core.media.playback.vevo;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.media.VideoPlayEvent;
import com.symerex.client.connect.core.media.playback.MobiVodPlayer;
import com.symerex.client.connect.core.media.playback.VodPlayableParams;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;

/**
 * Vevo player implementation of {@link MobiVodPlayer}.
 */
public class VevoPlayer extends MobiVodPlayer {
    public static final String TAG = VevoPlayer.class.getSimpleName();

    public static class Builder extends MobiVodPlayer.Builder {
        public Builder(final OnDemandItem onDemandItem) {
            super(onDemandItem);
        }

        /**
         * Stores the host activity and the frame the WebView is inflated into, both of which
         * createPlaybackInstance reads.
         */
        public VevoPlayer build(final Activity activity, final FrameLayout videoView) {
            mActivity = activity;
            mVideoView = videoView;
            return new VevoPlayer(this);
        }
    }

    private VevoPlayer(final Builder builder) {
        super(builder);
    }

    private MediaLog createMediaLog(final String url, final MediaConstants.MEDIA_TYPE mediaType) {
        MediaLog mediaLog = new MediaLog();
        // Records the URL, the media type and the network subtype at the moment playback starts;
        // play count is fixed at -1 here.
        mediaLog.setPlayCount(-1);
        mediaLog.setUrl(url);
        mediaLog.setMediaType(mediaType);

        NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(mContext);
        mediaLog.setNetworkStart(networkInfo.subTypeName);

        return mediaLog;
    }

    private PlaybackInstance play(final WebView webView) throws MediaException {
        if (webView == null) {
            throw new MediaException("webView is null");
        }

        // Only VOD items whose media class string equals VEVO's enum name pass. Anything else, a
        // null media class included, is rejected before any WebView setup.
        if (!(mPlayableParams.getMediaType() == MediaConstants.MEDIA_TYPE.VOD && MediaConstants.MEDIA_CLASS.VEVO.toString().equals(mPlayableParams.getMediaClass()))) {
            throw new MediaException("Not Vevo content");
        }

        final String url = getVevoPlayerUrl();

        if (MobiUtil.isEmpty(url)) {
            throw new MediaException("Vevo player url is not set!");
        }

        final MediaLog mediaLog = createMediaLog(url, mPlayableParams.getMediaType());
        // Order matters: first the WebView settings and JavaScript bridge are installed, then the
        // log, params and URL are handed to the state machine, and only then is the page loaded,
        // because the page-finished handler reads the log's URL and the params' media ID.
        final VevoPlayerStateMachine stateMachine = new VevoPlayerStateMachine(mContext, this, webView);
        stateMachine.initializeWebView();
        stateMachine.setCallback(this, mediaLog, mPlayableParams, url);

        webView.loadUrl(url);

        return new VevoPlaybackInstance(mContext, webView, stateMachine, mediaLog);
    }

    @Override
    protected PlaybackInstance createPlaybackInstance(final long time, final float initialVolume) {
        if (mVideoView.getChildCount() > 0) {
            // local video has not been released, release it
            mVideoView.removeAllViews();
        }
        // With attachToRoot true, inflate returns mVideoView itself, so findViewById searches the
        // newly attached layout for the WebView.
        WebView webView = (WebView) LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.vevo_webview, mVideoView, true)
                .findViewById(R.id.playback_vevo_webView);

        // The start position comes from mSeekPosition; the state machine applies it with seekTo
        // once the page reports its first duration after starting.
        mPlayableParams = new VodPlayableParams(mOnDemandItem, mSeekPosition, VendingManager.getInstance().getPurchasedSkuId(mOnDemandItem.getData().sku_ids),
                mOnDemandItem.getDuration(), getSwitchGroup(MediaConstants.MEDIA_TYPE.VOD, mOnDemandItem.getData().media_aspect_ratio), mMediaPolicy, mUseStreamManager);
        mPlayableParams.setPlaybackStatusListener(this);

        try {
            mPlaybackInstance = play(webView);
        } catch (MediaException me) {
            throw new RuntimeException(me);
        }

        fillMediaInfo(mPlaybackInstance.getMediaLog());
        playbackInitiated();

        return mPlaybackInstance;
    }

    @Override
    public void resumePlayback() {
        MobiLog.getLog().d(TAG, "resumePlayback playbackInstance:{}", mPlaybackInstance);
        // Three cases: a started instance is resumed in place; with no instance at all, a fresh
        // one starts at mSeekPosition with volume 1.0; an instance that exists but has not started
        // is left alone.
        if (mPlaybackInstance != null && mInstanceStarted) {
            mPlaybackInstance.resume(); // resume the previous paused playback
        } else if (mPlaybackInstance == null) {
            startPlayback(mSeekPosition, 1.0F);
        }
    }

    private void playbackInitiated() {
        // Resets the media stats and stamps a new start, recording the start position as 0 in both
        // Analytics and MobiLog whatever mSeekPosition holds.
        Analytics.resetMediaStatsInfo();
        Analytics.updateMediaStartTimestamp();
        Analytics.updateMediaStartPosition(String.valueOf(0));
        MobiLog.getLog().getMediaStats().VideoStartPosition = String.valueOf(0);
        MobiLog.getLog().getMediaStats().updateMediaStartedTimestamp();
        Analytics.logVideoPlay(mOnDemandItem.getName());
        MobiLog.getLog().handleEvent(new VideoPlayEvent());
    }

    @Override
    protected ErrorAlert.Builder createErrorBuilder(final String error, final long tracker_id) {
        // The message and code are read from query parameters, so "?code=403&message=Blocked"
        // gives title 403 and message Blocked; a missing parameter yields null.
        Uri errorUri = Uri.parse(error);
        String message = errorUri.getQueryParameter(VevoConstants.VEVO_ERROR_MESSAGE);
        String code = errorUri.getQueryParameter(VevoConstants.VEVO_ERROR_CODE);

        // The error is logged to Analytics here, and the alert is marked noAnalytics, which leaves
        // this call as the logging point.
        Analytics.logMediaError("error_media", message, code, code, message);

        return new ErrorAlert.Builder(ErrorType.MEDIA_ERROR)
                .title(code)
                .message(message)
                .noAnalytics();
    }

    private String getVevoPlayerUrl() {
        ClientConfigManager ccm = ClientConfigManager.getInstance();
        return "https://" + ccm.getString("CONFIG_HOST") + "/core" + "/v5" + "/resource" + "/" + ccm.getString("CONFIG_CARRIER") + "/" + ccm.getString("CONFIG_PRODUCT") + "/" + ccm.getString("CONFIG_VERSION") + "/" + "vevo-player.html";
    }
}
