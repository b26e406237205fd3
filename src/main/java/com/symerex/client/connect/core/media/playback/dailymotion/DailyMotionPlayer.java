/*
 * Plays Dailymotion on-demand items in a WebView inside the player's video container.
 * createPlaybackInstance clears the container, inflates a WebView and builds the VOD playable
 * parameters, then calls play. play checks the content, formats the embed URL, wires a
 * DMPlayerStateMachine to the view and loads the page, then wraps everything in a
 * DMPlaybackInstance. Afterwards the media log is filled and start analytics are recorded.
 * createErrorBuilder turns a player error context string into an alert. Instances are created
 * through the nested Builder.
 */
package com.symerex.client.connect.core.media.playback.dailymotion;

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
import com.symerex.client.media.PlaybackInstance;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.exceptions.MediaException;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;

public class DailyMotionPlayer extends MobiVodPlayer {
    public static final String TAG = DailyMotionPlayer.class.getSimpleName();

    /**
     * Formatted into the embed URL's fullscreen parameter, so true yields fullscreen=true; the
     * constructor sets it to true.
     */
    private boolean mAllowAutomaticNativeFullscreen;

    private DailyMotionPlayer(Builder builder) {
        super(builder);

        mAllowAutomaticNativeFullscreen = true;
    }

    /**
     * Starts the log with play count -1, the given URL and media type, and the current network
     * subtype name as the starting network.
     */
    private MediaLog createMediaLog(final String url, MediaConstants.MEDIA_TYPE mediaType) {
        MediaLog mediaLog = new MediaLog();
        mediaLog.setPlayCount(-1);
        mediaLog.setUrl(url);
        mediaLog.setMediaType(mediaType);

        final NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(mContext);
        mediaLog.setNetworkStart(networkInfo.subTypeName);

        return mediaLog;
    }

    /**
     * The order matters: the state machine configures the WebView and its URL interception before
     * loadUrl, so the page's apiready callback is caught and answered with play.
     */
    private PlaybackInstance play(WebView webView) throws MediaException {
        if (webView == null) {
            throw new MediaException("webView is null");
        }
        // Rejects anything that is not VOD or whose media class is not exactly "dailymotion".
        // Calling equals on the constant also handles a null media class.
        if (mPlayableParams.getMediaType() != MediaConstants.MEDIA_TYPE.VOD || !DMConstants.MEDIA_CLASS_DAILY_MOTION.equals(mPlayableParams.getMediaClass())) {
            throw new MediaException("Not Dailymotion content");
        }

        // Fills the four %s slots in order: media ID, fullscreen flag, app package name and start
        // position. For example, x7abc, true and 30 give
        // .../video/x7abc?html=1&fullscreen=true&app=<package>&start=30... The start value comes
        // from the mSeekPosition field.
        final String url = String.format(DMConstants.DM_EMBED_URL, mPlayableParams.getMediaID(), mAllowAutomaticNativeFullscreen, mContext.getPackageName(), mSeekPosition);
        if (url.isEmpty()) {
            throw new MediaException("daily motion player url is not set");
        }

        MediaLog mediaLog = createMediaLog(url, mPlayableParams.getMediaType());

        // The player itself is passed as the media callback that receives the state machine's
        // notifications.
        DMPlayerStateMachine stateMachine = new DMPlayerStateMachine(mContext, this, webView);
        stateMachine.initializeWebView();
        // Hands the state machine this player, the media log, the playable params and the embed
        // URL before the page is loaded.
        stateMachine.setCallback(this, mediaLog, mPlayableParams, url);

        //media url
        webView.loadUrl(url);

        return new DMPlaybackInstance(mContext, webView, stateMachine, mediaLog);

    }

    @Override
    protected PlaybackInstance createPlaybackInstance(final long seekPosition, final float volume) {
        //create webview layout
        if (mVideoView.getChildCount() > 0) {
            // Any earlier WebView is removed so only the newly inflated one is in the container.
            mVideoView.removeAllViews();
        }

        LayoutInflater inflater = LayoutInflater.from(mActivity.getApplicationContext());
        // With attachToRoot set to true, inflate returns the container, so findViewById searches
        // the container for the new WebView.
        WebView dmWebView = (WebView) inflater.inflate(R.layout.vevo_webview, mVideoView, true).findViewById(R.id.playback_vevo_webView);

        //Initialize playable params
        mPlayableParams = new VodPlayableParams(mOnDemandItem,
                mSeekPosition,
                VendingManager.getInstance().getPurchasedSkuId(mOnDemandItem.getData().sku_ids),
                mOnDemandItem.getDuration(),
                getSwitchGroup(MediaConstants.MEDIA_TYPE.VOD, mOnDemandItem.getData().media_aspect_ratio),
                mMediaPolicy, mUseStreamManager);
        // Registers this player to receive playback status from the params.
        mPlayableParams.setPlaybackStatusListener(this);

        try {
            mPlaybackInstance = play(dmWebView);
        } catch (MediaException mediaException) {
            // The override declares no checked exceptions, so a MediaException from play surfaces
            // as a RuntimeException.
            throw new RuntimeException(mediaException);
        }

        // The log filled here is the one created in play and held by the new instance.
        fillMediaInfo(mPlaybackInstance.getMediaLog());

        playbackInitiated();

        return mPlaybackInstance;
    }

    /**
     * Resets media stats, records the start timestamp and a start position of "0", then logs the
     * play to both analytics paths.
     */
    private void playbackInitiated() {
        Analytics.resetMediaStatsInfo();
        Analytics.updateMediaStartTimestamp();
        Analytics.updateMediaStartPosition("0");
        MobiLog.getLog().getMediaStats().VideoStartPosition = "0";
        MobiLog.getLog().getMediaStats().updateMediaStartedTimestamp();

        // Log Connect playback analytics
        Analytics.logVideoPlay(mOnDemandItem.getName());

        // Log media stats analytics
        MobiLog.getLog().handleEvent(new VideoPlayEvent());
    }

    @Override
    protected ErrorAlert.Builder createErrorBuilder(String contextString, long playbackPosition) {
        // Reads message and code as query parameters of the context string, which matches the form
        // of the dmevent error URL. Either value is null when absent.
        Uri uri = Uri.parse(contextString);
        String message = uri.getQueryParameter(DMConstants.DM_ERROR_MESSAGE);
        String code = uri.getQueryParameter(DMConstants.DM_ERROR_CODE);

        // The code and the message are each passed twice.
        Analytics.logMediaError("error_media", message, code, code, message);
        // The code becomes the alert title and the message its body; noAnalytics is set because
        // the error was already logged above.
        return new ErrorAlert.Builder(ErrorType.MEDIA_ERROR).title(code).message(message).noAnalytics();
    }

    /**
     * Responsible for building the DailyMotionPlayer.
     */
    public static class Builder extends MobiVodPlayer.Builder {
        public Builder(OnDemandItem onDemandItem) {
            super(onDemandItem);
        }

        /**
         * Stores the activity and video container on the builder before constructing the player
         * from it.
         */
        public MobiVodPlayer build(final Activity activity, final FrameLayout videoView) {
            mActivity = activity;
            mVideoView = videoView;

            return new DailyMotionPlayer(this);
        }
    }
}
