/*
 * Drives a SimpleExoPlayer for the media engine. The handle* methods, reached through
 * AbstractAsyncRunnable, start, pause, seek, stop and destroy playback. The player's listener
 * callbacks turn state changes, errors, format changes and bandwidth samples into
 * ExoPlayerObserver events. A JSON media policy from the options fills HTTP, timeout, buffer,
 * stats and per-network constraint fields before the data source, track selector and player are
 * built, and it is parsed again when a connectivity broadcast reports a different network type.
 * Seeks asked for before a timeline exists are held and replayed from onTimelineChanged, and the
 * video surface and one shared SubtitleView follow whichever VideoView is current.
 */
package com.symerex.client.mediaengine.player.exo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.symerex.client.mediaengine.CaptionOptions;
import com.symerex.client.mediaengine.ExoCaptionOptions;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.MobiLogger;
import com.symerex.client.mediaengine.PlayerOptions;
import com.symerex.client.mediaengine.PlayerState;
import com.symerex.client.mediaengine.VideoView;
import com.symerex.client.mediaengine.player.AbstractAsyncRunnable;
import com.symerex.client.mediaengine.player.exo.ExoPlayerInterface;
import com.symerex.client.mediaengine.player.exo.ExoPlayerObserver;
import com.symerex.client.mediaengine.player.exo.ExoPlayerOptions;
import com.symerex.client.mediaengine.util.SysUtils;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one player, created in the constructor only when an observer is passed.
 * Without an observer, mPlayer stays null and no listeners, receiver or subtitle view are set up.
 * The instance listens to the player itself, to its audio and video renderers, to the bandwidth
 * meter and to DRM session events, so every callback below runs with this object's shared fields.
 */
public class EXO2Runnable extends AbstractAsyncRunnable implements ExoPlayer.EventListener,
                                                                SimpleExoPlayer.VideoListener,
                                                                AudioRendererEventListener,
                                                                MetadataRenderer.Output,
                                                                BandwidthMeter.EventListener,
                                                                VideoRendererEventListener,
                                                                MobiDrmSessionManager.EventListener
{
    /**
     * Default user agent for the HTTP data source factory, kept in mHttpUserAgent unless the
     * policy key UserAgentConfiguration replaces it before the factory is built.
     */
    protected static final String USER_AGENT = "MOBI_EXO2Player";
    protected ExoPlayerInterface         mOwner                 = null;
    protected ExoPlayerObserver          mObserver              = null;
    protected ExoPlayerOptions           mOptions               = null;
    protected VideoView                  mVideoView             = null;
    /**
     * Set again at the start of each play from the URL by setCurrentSKU, which first resets it to
     * SKU_UNDEFINED so a URL that does not parse never keeps the previous item's value.
     */
    protected String                     mCurSKU                = "SKU_UNDEFINED";
    private   CaptionState               mCaptionState          = CaptionState.Disabled;
    /**
     * Handler on the main looper. The bandwidth meter and the adaptive track selector report
     * through it, and every change to mSubtitleView is posted to it because that view may only be
     * touched on the UI thread.
     */
    protected final Handler              mainHandler            = new Handler(Looper.getMainLooper());
    /**
     * Last player state seen by onPlayerStateChanged; each new state is compared with it to decide
     * whether a buffering start or buffering end event is due.
     */
    private int                          mPlaybackState         = ExoPlayer.STATE_IDLE;

    private DefaultBandwidthMeter BANDWIDTH_METER         = null;
    protected DataSource.Factory         mediaDataSourceFactory = null;
    private MappingTrackSelector trackSelector          = null;
    private SubtitleView                 mSubtitleView          = null;

    /**
     * View remembered when its surface is destroyed, so handleResume can attach it again;
     * handleStop clears it so a later resume cannot restore a view from an earlier session.
     */
    private VideoView mSavedVideoView             = null;
    private ExoRunnableNetListener mNetworkListener       = null;
    /**
     * Network type last applied to the policy, as reported by SysUtils. It starts empty, so the
     * first policy pass in the constructor, which runs before any broadcast, matches only a
     * constraint entry whose NetworkType is empty and otherwise falls back to the default or
     * unknown entry.
     */
    private String                 mCurrentNetIfc         = "";
    /**
     * Raw policy JSON kept so that setMediaPolicy can parse it again on every network change.
     */
    private String                 mMediaPolicyJ          = null;

    /**
     * Integer.MAX_VALUE in these limit fields means no limit. Constraint entries replace them, and
     * the public getters expose them to the code built in the constructor.
     */
    private int              mMaxBitrate               = Integer.MAX_VALUE;
    private int              mMinUpShiftDuration       = 10000;
    private int              mMaxDownShiftDuration     = 25000;
    private String           mHttpUserAgent            = USER_AGENT;
    private boolean          mAllowVideoFormatSwitch   = true;
    private int              mMaxVideoWidth            = Integer.MAX_VALUE;
    private int              mMaxVideoHeight           = Integer.MAX_VALUE;
    private String           mAllowedAudioCodecs       = null;
    private String           mAllowedVideoCodecs       = null;
    private boolean          mAllowAudioFormatSwitch   = true;
    private int              mMaxAudioSampleRate       = Integer.MAX_VALUE;
    private int              mMaxAudioChannels         = Integer.MAX_VALUE;
    private String           mAllowedVariants          = null;
    private boolean          mUseBaselineOnly          = false;
    private String           mHttpProxy                = null;
    /**
     * Both values are in milliseconds: mNetTimeout is passed as the connect timeout and
     * mMediaBufferTimeout as the read timeout of the HTTP data source factory.
     */
    private int              mNetTimeout               = 5000;
    private int              mMediaBufferTimeout       = 20000;
    private boolean          mAllowBandwithAdaption    = true;
    private String           mHttpHeaders              = null;
    private String           mHttpQueryParams          = null;
    /**
     * Buffer limits from the policy key MediaBufferLimits. They are protected so subclasses can
     * read them, and they are already set from the policy when initLoadControl runs in the
     * constructor.
     */
    protected int              mMinBufferLimit           = 2500;
    protected int              mThsBufferLimit           = 6000;
    /**
     * Holds the latest audio and video format fields, merged across calls to setMediaStats; a zero
     * mLastMediaStatsTime means no stats event has been sent yet.
     */
    private JSONObject       mMediaStats               = null;
    private long             mLastMediaStatsTime       = 0;
    private int              mMediaStatsInterval       = 6000;
    /**
     * Scratch window object reused for every getWindow lookup, so position and seek math do not
     * allocate.
     */
    protected Timeline.Window               mWindow                   = null;
    protected Timeline                      mTimeline                 = null;
    /**
     * When a seek arrives before any timeline, handleSeek stores its target here and
     * onTimelineChanged replays it.
     */
    protected boolean                       mPendingSeek              = false;
    protected long                          mPendingSeekPos           = 0;
    /**
     * Latest bandwidth sample values, copied into the stats the next time a format changes.
     */
    private long                            mBytesReceived            = 0;
    private long                            mDownloadRate             = 0;
    /**
     * Offset in milliseconds written into each MediaCodecVideoRenderer after the player exists.
     */
    private long                            mVideoAdjustTimestampsMs  = 0;
    final public static int TYPE_VIDEO = 0;
    final public static int TYPE_AUDIO = 1;
    final public static int TYPE_TEXT = 2;
    final public static int TYPE_METADATA = 3;
    final public static int RENDERER_COUNT = 4;
    /**
     * Assigned exactly once in the constructor, and null when no observer was passed.
     */
    protected final SimpleExoPlayer mPlayer;

    private enum LatchState{
        None,
        Captions
    }

    private enum CaptionState{
        Enabled,
        Disabled
    }

    //EXO2 Implementation start here


    @Override
    public void onLoadingChanged(boolean isLoading){
       _logDebug("onLoadingChanged" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int newState){
       _logDebug("onPlayerStateChanged newState =" + newState + " playWhenReady=" + playWhenReady);
        // Only real changes are handled. For example IDLE, then BUFFERING, then READY sends
        // bufferingStart and later bufferingEnd plus onPlaying, while IDLE going straight to READY
        // sends nothing, and ENDED sends end of media whatever the previous state was.
        if (mPlaybackState != newState) {
            if (newState == ExoPlayer.STATE_ENDED) {
                OnEndOfFile();
            } else if (newState == ExoPlayer.STATE_IDLE) {
                // nothing
            } else if ((mPlaybackState == ExoPlayer.STATE_IDLE || mPlaybackState == ExoPlayer.STATE_READY) &&
                    (newState == ExoPlayer.STATE_BUFFERING)) {
                if (mObserver != null) {
                    mObserver.bufferingStartEvent(mOwner);
                }
            } else if (mPlaybackState == ExoPlayer.STATE_BUFFERING && newState == ExoPlayer.STATE_READY) {
                if (mObserver != null) {
                    mObserver.bufferingEndEvent(mOwner);
                    mObserver.onPlaying(mOwner);
                }
            }
            // Stored for every change, IDLE and ENDED included, so after ENDED a later BUFFERING
            // sends no buffering start, since the previous state is neither IDLE nor READY.
            mPlaybackState = newState;
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest){
        _logDebug("onTimelineChanged ");
        // Empty timelines are ignored, so a held seek keeps waiting until a timeline with windows
        // arrives.
        if(!timeline.isEmpty()) {
            mTimeline = timeline;
            if(mPendingSeek){
                // If the replayed seek throws, mPendingSeek stays true and the seek is tried again
                // on the next non-empty timeline.
                try {
                    handleSeek(mPendingSeekPos);
                    mPendingSeek = false;
                }catch (MediaException e1) {
                    e1.printStackTrace();
                }catch (ClassNotFoundException e2){
                    e2.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections){
        _logDebug("onTracksChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error){
        // Wraps the cause of the player error. A BehindLiveWindowException is passed to the
        // observer as its own event and skips handleError, so it neither stops playback nor raises
        // an error event.
        MediaException e = new MediaException(error.getCause());
        _logDebug("onPlayerError ="+ e.getMessage());
        if(error.getCause() instanceof BehindLiveWindowException){
            mObserver.BehindLiveWindowEvent(mOwner);
        }
        else
            handleError(e);
    }

    @Override
    public void onPositionDiscontinuity(){
        _logDebug("onPositionDiscontinuity");
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters)
    {
        _logDebug("onVideoEnabled DecoderCounters=" + counters);
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs){
        _logDebug("onVideoDecoderInitialized decoderName = " + decoderName + " player=" + mPlayer);
    }
    @Override
    public void onVideoInputFormatChanged(Format format)
    {
        _logDebug("onVideoInputFormatChanged " + format.toString());
        // Each new video format updates the merged stats, which may also send a stats event.
        setMediaStats(format);
    }

    @Override
    public void onDroppedFrames(int count, long elapsed)
    {
        _logDebug("onDroppedFrames called count= " + count + " elapsed=" + elapsed);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio){
        _logDebug("onVideoSizeChanged " + width + "x" + height + " RotationDegree: " + unappliedRotationDegrees +
                                        " ratio: " + pixelWidthHeightRatio + " videoview=" + mVideoView);
        if(mVideoView != null) {
            // Hands the decoded size to the view so it can fit its layout to the video.
            mVideoView.setVideoResolution(width, height);
        }
    }

    @Override
    public void onRenderedFirstFrame(){
        _logDebug("onRenderedFirstFrame ");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface)
    {
        _logDebug("onRenderedFirstFrame " + surface);
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters)
    {
        _logDebug("onVideoDisabled");
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters)
    {
        _logDebug(" onAudioEnabled");
    }

    @Override
    public void onAudioSessionId(int audioSessionId)
    {
        _logDebug(" onAudioSessionId");
    }
    @Override
    public void onAudioDecoderInitialized(String decoderName,
                                          long initializedTimestampMs,
                                          long initializationDurationMs)
    {
        _logDebug("onAudioDecoderInitialized decoderName = " + decoderName + " player=" + mPlayer);
    }
    @Override
    public void onAudioInputFormatChanged(Format format) {
        _logDebug("onAudioInputFormatChanged " + format.toString());
        setMediaStats(format);
    }
    @Override
    public void onAudioTrackUnderrun(int bufferSize,
                                     long bufferSizeMs,
                                     long elapsedSinceLastFeedMs)
    {
        _logDebug("onAudioTrackUnderrun");
    }
    @Override
    public void onAudioDisabled(DecoderCounters counters)
    {
        _logDebug("onAudioDisabled " + counters.toString());
    }
    @Override
    public void onDrmKeysLoaded()
    {
        _logDebug(" onDrmKeysLoaded");
    }
    @Override
    public void onDrmSessionManagerError(Exception e)
    {
        _logDebug("onDrmSessionManagerError");
    }
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate)
    {
        _logDebug("onBandwidthSampe bitrate = " + bitrate);
        // Only the newest sample is kept. The rate is divided by 1024, so a bitrate of 2,048,000
        // is stored as 2000.
        mBytesReceived = bytes;
        mDownloadRate = (bitrate/1024);
    }
    @Override
    public void onMetadata(Metadata metadata)
    {
        _logDebug("onMetadata " + metadata);
    }

    public EXO2Runnable(Context ctx,
                        ExoPlayerOptions options,
                        ExoPlayerInterface player,
                        ExoPlayerObserver observer) throws MediaException
    {
        super(ctx);
        _logDebug("EXO2Runnable Created");
        // The meter is created before the observer check and shared by the data source factory,
        // the HTTP factory and the adaptive track selection factory, all of which report through
        // mainHandler to this object.
        BANDWIDTH_METER = new DefaultBandwidthMeter(mainHandler, this);

        if(observer != null) {
            mOptions = options;
            mObserver = observer;
            mOwner = player;
            mCtx = ctx;
            mCaptionState = CaptionState.Disabled;

            // One SubtitleView per instance, filling its parent and aligned to the bottom;
            // setVideoView moves it into each new VideoView.
            mSubtitleView = new SubtitleView(mCtx);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.ALIGN_BOTTOM);
            mSubtitleView.setLayoutParams(params);

            // The receiver is registered for connectivity and phone-state actions, but its
            // onReceive acts on connectivity changes only. handleDestroy unregisters it.
            mNetworkListener = new ExoRunnableNetListener();
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkFilter.addAction("android.intent.action.PHONE_STATE");
            mCtx.registerReceiver(mNetworkListener, networkFilter);
            // A built-in 200 ms video timestamp adjustment for one device identity string. The
            // policy's AdjustVideoTimestampMs list, applied next, can replace it.
            if ((Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.HARDWARE)
                    .equalsIgnoreCase(new String( "Amazon" + ":" + "AFTS" + ":" + "mt8173"))) {
                mVideoAdjustTimestampsMs = 200;
            }

            // The policy is applied here, before the factories and selector below read the user
            // agent, timeouts, adaptation flag and audio limits; applying it later would build
            // them with the default values.
            mMediaPolicyJ = mOptions.GetMediaPolicy();
            setMediaPolicy();

            // The last argument false turns off cross-protocol redirects in the HTTP data source.
            mediaDataSourceFactory = new DefaultDataSourceFactory(mCtx, BANDWIDTH_METER,
                    new DefaultHttpDataSourceFactory(mHttpUserAgent,
                            BANDWIDTH_METER,
                            mNetTimeout,
                            mMediaBufferTimeout,
                            false));

            // With adaptation off, a DefaultTrackSelector is built with no adaptive selection
            // factory. With it on, the Mobi selector is used, with this instance given to the
            // factory and the policy's audio limits passed in.
            if(!mAllowBandwithAdaption) {
                trackSelector = new DefaultTrackSelector(null);
            }else{
               MobiAdaptiveTrackSelection.Factory videoTrackSelectionFactory = new MobiAdaptiveTrackSelection.Factory(BANDWIDTH_METER,this);
                MobiDefaultTrackSelector.AudioParams audiosetting = new MobiDefaultTrackSelector.AudioParams( mMaxAudioSampleRate,mMaxAudioChannels,mAllowedAudioCodecs);

               trackSelector = new MobiDefaultTrackSelector(mainHandler, videoTrackSelectionFactory,audiosetting);
            }


            // Both hooks run after the policy was applied, so an override can use the policy
            // fields.
            LoadControl loadControl = initLoadControl();
            MobiDrmSessionManager  mediaDrmSessionManager =  initDrmSessionManager();

            if (mOptions != null) {
                if (mediaDrmSessionManager != null)
                    mediaDrmSessionManager.setDisableSecureVideoDecoder( mOptions.getDisableSecureVideoDecoder());
                // The policy is parsed a second time only to read KEY_TIMEOUT_INTERVAL_MS; a
                // missing key or bad JSON is caught and the DRM timeout is left as it was.
                if (mOptions.GetMediaPolicy() != null){
                    try{
                        if (mediaDrmSessionManager != null)
                            mediaDrmSessionManager.setKeyRequestTimeOutInterval(new JSONObject(mOptions.GetMediaPolicy()).getInt("KEY_TIMEOUT_INTERVAL_MS"));
                    }catch(JSONException e)
                    {
                        _logDebug( "no KEY_TIMEOUT_INTERVAL_MS set ");
                    }
                }
                // Cached codec info is cleared and the decoder mode is set from HW_DECODING before
                // the player and its renderers are created below.
                MediaCodecUtil.ClearCachedCodecInfo();

                if (mOptions.HW_DECODING == false)
                    MediaCodecUtil.UseSoftwareDecoderOnly(true);
                else
                    MediaCodecUtil.UseSoftwareDecoderOnly(false);
            }

            mWindow = new Timeline.Window();
            mPlayer = ExoPlayerFactory.newSimpleInstance(mCtx, trackSelector, loadControl, mediaDrmSessionManager);

            // Called only after the player is created, because the renderers to adjust exist only
            // from then on.
            SetVideoRenderWithTimestampAdjust(mVideoAdjustTimestampsMs);
            mPlayer.addListener(this);
            mPlayer.setVideoListener(this);
            mPlayer.setAudioDebugListener(this);
            mPlayer.setVideoDebugListener(this);
        }
        else{
            mPlayer = null;
        }
    }


    /**
     * Hook for subclasses; null here means playback without a DRM session manager, and the
     * constructor checks for null before configuring one.
     */
    protected MobiDrmSessionManager initDrmSessionManager(){
        return null;
    }

    /**
     * Hook for subclasses; this version returns a DefaultLoadControl with library defaults.
     */
    protected LoadControl         initLoadControl(){
        return  new DefaultLoadControl();
    }

    /**
     * Adds the window start to the player position when the start is positive; for example a start
     * of 120000 and a position of 5000 give 125000. An empty timeline counts as start 0, and -1 is
     * returned when there is no player.
     */
    public long getPosition() throws MediaException {
        _logDebug("getPosition");
        long startTime = 0;
        if(mPlayer != null){
            Timeline timeLine = mPlayer.getCurrentTimeline();
            if(timeLine.isEmpty())
                startTime = 0;
            else
                startTime = timeLine.getWindow(mPlayer.getCurrentWindowIndex(), mWindow, false, 0).windowStartTimeMs;

            return startTime > 0? mPlayer.getCurrentPosition() + startTime: mPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Returns the player's own duration value, or -1 when there is no player; handleSeek relies on
     * this value to detect the end.
     */
    public long getDuration() throws MediaException {
        if(mPlayer != null) {
            _logDebug("DURATION = " + mPlayer.getDuration());
            return mPlayer.getDuration();
        }
        else
            return -1;
    }

    @Override
    public void videoSurfaceCreated(VideoView view,
                                    int width,
                                    int height)
    {
        // The base class sees the surface first, then the view is attached so the player renders
        // to its surface.
        super.videoSurfaceCreated(view, width, height);

        try {
            setVideoView(view);
        }catch (MediaException e){
            e.printStackTrace();
        }
        _logDebug("videoSurfaceCreated(width:" + width + " height:" + height + ")");
    }

    @Override
    public void videoSurfaceChanged(VideoView view,
                                    int width,
                                    int height)
    {
        _logDebug("videoSurfaceChanged(width:" + width + " height:" + height + ")");
    }

    @Override
    public void videoSurfaceDestroyed(VideoView view)
    {
        _logDebug("videoSurfaceDestroyed");
        try {
            // The current view is saved before detaching, so handleResume can attach it again once
            // playback resumes.
            mSavedVideoView = mVideoView;
            setVideoView(null);
        }catch (MediaException e){
            e.printStackTrace();
        }

    }

    public int QueryDecoding()
    {
        // Returns 1 for hardware decoding and 0 otherwise, including when there are no options.
        return (mOptions != null && mOptions.HW_DECODING == true)? 1:0;
    }

    public PlayerOptions queryPlayerOptions()
    {
        return mOptions;
    }

    public void updateAccessToken(String token){
        _logDebug("updateAccessToken TOKEN=" + token);
        // Stores the new token in the DRM options, so mOptions must have been set by the
        // constructor.
        mOptions.DRM_OPTIONS.setAccessToken(token);
    }

    public void setAudioVolume(float volume) {
           //audio volume 0: mute 1:maxvolume
        if(mPlayer != null)
        {
            mPlayer.setVolume(volume);
        }

     }

    @Override
    protected void handleInit() throws MediaException
    {

        _logDebug("handleInit(...) called");
    }

    @Override
    protected void handleDestroy() throws MediaException
    {
        _logDebug("handleDestroy(...) called");

        mVideoView = null;

        // Unregistering runs inside a try so a failure is printed rather than thrown; the context
        // reference is dropped only in this branch.
        if(mNetworkListener != null) {
            try{
                mCtx.unregisterReceiver(mNetworkListener);
            } catch(Exception e) {
                e.printStackTrace();
            }

            mNetworkListener = null;
            mCtx = null;
        }
        // The player is released last, after the view and receiver are let go.
        mPlayer.release();
   }

    @Override
    protected void handlePlay(String url,
                              VideoView view,
                              long startTime,
                              long eTime)
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        MediaSource mediaSource;
        _logDebug("handlePlay " + url + " startTime=" + startTime +" endTime =" + eTime + " view=" + view);
        // Clearing the timeline makes the handleSeek call below store the start time as pending,
        // instead of using a timeline from the previous item.
        mTimeline = null;
        mPendingSeek = false;

        // Blocks until the view has a surface, so setVideoView can pass a real surface to the
        // player.
        view.waitForSurface();
        setVideoView(view);
        setCurrentSKU(url);

        mediaSource = initSource(url);
        // With mTimeline null this only records the start; the seek happens in onTimelineChanged
        // after prepare has loaded a timeline.
        if(startTime > 0)
            handleSeek(startTime);

        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);

    }

    protected MediaSource         initSource(String url){
        return null;
    }

    @Override
    protected void handleStop()
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        // Per-session state is cleared so the next handlePlay starts with fresh stats, no deferred
        // seek, and no saved view to restore. The subtitle view is kept: setVideoView(null) has
        // posted its removal from the old video view, and the next play attaches it again.
        _logDebug("handleStop");
        setVideoView(null);
        // The player is stopped but not released, so a later handlePlay can prepare it again.
        mPlayer.stop();
        mSavedVideoView = null;
        mLastMediaStatsTime  = 0;
        mMediaStats          = null;
        mBytesReceived       = 0;
        mDownloadRate        = 0;
        mTimeline            = null;
        mPendingSeek         = false;

    }

    @Override
    protected void handlePause()
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handlePause");

        mPlayer.setPlayWhenReady(false);

        // The paused event is sent right away, without waiting for a player state change.
        mObserver.onPaused(mOwner);
    }

    @Override
    protected void handleResume()
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handleResume");

        // If the surface was destroyed while paused, the saved view is attached again before
        // playback resumes.
        if(mVideoView == null ) {
            setVideoView(mSavedVideoView);
        }

        mPlayer.setPlayWhenReady(true);

        // The resumed event is sent only when queryState reports PLAY or PAUSED.
        if ((queryState() == PlayerState.PLAY) ||
            (queryState() == PlayerState.PAUSED))
        {
            mObserver.onResumed(mOwner);
        }
    }

    @Override
    protected void handlePreemptWhilePlaying()
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handlePreempt1(..)");
        // Preempt and relinquish are only passed on to the observer; the player itself is not
        // changed here.
        mObserver.preemptEvent(mOwner);
    }

    @Override
    protected void handleRelinquishToPlaying(VideoView view)
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handleRelinquish1(..)");
        mObserver.relinquishEvent(mOwner);
    }

    @Override
    protected void handlePreemptWhilePaused()
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handlePreempt2(..)");
        mObserver.preemptEvent(mOwner);
    }

    @Override
    protected void handleRelinquishToPaused(VideoView view)
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handleRelinquish2(..)");
        mObserver.relinquishEvent(mOwner);
    }


    @Override
    protected boolean handleEnableCaptions(CaptionOptions opts)
            throws MediaException
    {
        _logDebug("handleEnableCaptions(...)");
        final ExoCaptionOptions options;
        if(opts != null) {
            // A non-null options object must be an ExoCaptionOptions, since it is cast without a
            // check.
            options = (ExoCaptionOptions)opts;

        }
        else
            options = null;

        // Every text renderer whose mapped track groups are not empty gets an override fixing
        // track 0 of group 0. This relies on the selector holding mapped track info, which it has
        // once tracks were selected after prepare.
        int rendererCount  = mPlayer.getRendererCount();

        for (int i = 0; i <  rendererCount; ++i){
            // 3 is the text track type
            if (C.TRACK_TYPE_TEXT == mPlayer.getRendererType(i)) {
                TrackGroupArray temp = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(i);
                if (temp.length > 0) {
                    MappingTrackSelector.SelectionOverride ov = new MappingTrackSelector.SelectionOverride(
                            new FixedTrackSelection.Factory(), 0, 0);
                    trackSelector.setSelectionOverride(i, temp, ov);
                }
            }
        }
            // Styling and attaching the subtitle view run on the main thread through mainHandler,
            // since they touch views. mSubtitleView is null only for an instance built without an
            // observer, and then this method returns false.
            if (mSubtitleView != null) {
                mCaptionState = CaptionState.Enabled;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (mSubtitleView != null) {
                            if (options != null) {
                                mSubtitleView.setApplyEmbeddedStyles(false);
                                mSubtitleView.setStyle(
                                        CaptionStyleCompat.createFromCaptionStyle(options.getStyle()));
                                // The library's default text size fraction is scaled by the
                                // caption font scale; a scale of 1.5 gives about 0.08 of the view
                                // height.
                                final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;
                                mSubtitleView.setFractionalTextSize(DEFAULT_TEXT_SIZE_FRACTION * options.getFontScale());
                            }
                            mSubtitleView.setVisibility(View.VISIBLE);
                            mSubtitleView.invalidate();
                            // The subtitle view becomes the player's text output inside the posted
                            // task, so output starts only once the view is styled and visible.
                            if(mPlayer != null)
                                mPlayer.setTextOutput(mSubtitleView);
                        }

                    }
                });
                return true;
            }
            else
                return false;
    }

    @Override
    protected void handleDisableCaptions()
            throws MediaException
    {
        _logDebug(" handleDisableCaptions()");
        // The state changes at once, while hiding is posted to the main thread. The view stays the
        // text output and is only made invisible, so enabling again just shows it.
        mCaptionState = CaptionState.Disabled;

        mainHandler.post(new Runnable() {
            public void run() {
                if (mSubtitleView != null) {
                    mSubtitleView.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    @Override
    protected String[] handleCaptionLanguages() throws MediaException {
        // No caption language list is offered by this player; callers get null.
        return null;
    }

    @Override
    protected void handleSeek(long time)
            throws MediaException, OutOfMemoryError, ClassNotFoundException
    {
        _logDebug("handleSeek to " + time);
        if(mTimeline == null) {
            mPendingSeek = true;
            mPendingSeekPos = time;
        }else {
            // Maps an absolute time back into the window. For example time 130000 with window
            // start 120000 gives 10000; with no positive start the time is used as is, and
            // negative results become 0.
            long startTime = mTimeline.getWindow(mPlayer.getCurrentWindowIndex(), mWindow, false, 0).windowStartTimeMs;
            long seekPos = 0;
            if (startTime > 0) seekPos = Math.max(0, time - startTime);
            else seekPos = Math.max(0, time);

            long duration = getDuration();
            // A target at or past the end, or a duration that is not positive, sends an
            // end-of-media event instead of seeking; with a duration of 60000, a seekPos of 60000
            // takes this path.
            if (seekPos >= duration || duration <= 0)
                mObserver.endOfMediaEvent(mOwner);
            else {

                mPlayer.seekTo(seekPos);
            }

        }
    }

    @Override
    protected void handleError(MediaException exception)
    {
        _logDebug("handleError(..)");
        // All three error handlers end in _errorEvent; the out-of-memory and missing-class cases
        // are wrapped with their own error codes first.
        _errorEvent(exception);
    }

    @Override
    protected void handleError(OutOfMemoryError exception)
    {
        _logDebug("handleError(..)");
        _errorEvent(new EXOPlayer2Exception(MediaException.outOfMemory,
                exception.getMessage()));
    }

    @Override
    protected void handleError(ClassNotFoundException exception)
    {
        _logDebug("handleError(..)");
        _errorEvent(new EXOPlayer2Exception(EXOPlayer2Exception.javaMethodMissing,
                exception.getMessage()));
    }

    @Override
    public void setVideoView(final VideoView view) throws MediaException {
        _logDebug("setVideoView(" + view + ") current = "     + mVideoView);

        // Passing the view that is already current does nothing, so repeated calls neither
        // register the observer twice nor reset the surface.
        if(mVideoView != view) {

            super.setVideoView(view);

            // The observer moves from the old view to the new one before mVideoView is reassigned,
            // because the old reference is needed for removal.
            if (mVideoView != null) {
                mVideoView.removeObserver(this);
            }

            if (view != null) {
                view.addObserver(this);
            }

            mVideoView = view;

            // The surface comes from the view's SurfaceView holder; a null view, or one without a
            // SurfaceView, clears the player's video output.
            if (mVideoView != null && mVideoView.getSurfaceView() != null) {
                mPlayer.setVideoSurface(mVideoView.getSurfaceView().getHolder().getSurface());
            } else {
                mPlayer.setVideoSurface(null);
            }

            // The posted task reads mVideoView when it runs, so the subtitle view is attached to
            // whichever view is current then. It is removed from its old parent first, since a
            // view can have only one parent.
            mainHandler.post(new Runnable() {
                public void run() {
                    if (mSubtitleView != null) {
                        RelativeLayout parent = (RelativeLayout) mSubtitleView.getParent();
                        if (parent != null) {
                            parent.removeView(mSubtitleView);
                        }
                        if (mVideoView != null) {
                            mVideoView.addView(mSubtitleView);
                        }

                    }
                }
            });
        }

    }


    private boolean _getBackgroundAudio()
    {
        // Background audio is allowed only when options exist and enable it.
        return mOptions != null ? mOptions.ALLOW_BACKGROUND_AUDIO : false;
    }

    private void _errorEvent(MediaException exception)
    {
        // A player in PLAY or PAUSED is stopped before the error is reported. If stopping throws,
        // that exception is reported in place of the original one.
        try {
            switch (_queryCurrentState()) {
                case PLAY:
                case PAUSED:
                    stop();
                    break;

                default:
                    // Not playing, we can still call error event.
                    break;
            }
            mObserver.errorEvent(mOwner, exception);
        } catch (MediaException e) {
            mObserver.errorEvent(mOwner, e);
        }
    }

    private static void _logDebug(String msg){
        MobiLogger.MelogLevel();
    }

    private static void write2File(String in){
        PrintWriter pw;
        try {
            pw = new PrintWriter( Environment.getExternalStorageDirectory().getAbsolutePath() +"/test.txt", "UTF-8");
            pw.println(in);
            pw.close();
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch(UnsupportedEncodingException e1){
            e1.printStackTrace();
        }
    }

    /**
     * For a URL ending in /vod/a/b/c/d/e, the split from "vod" gives vod, a, b, c, d, e, and the
     * SKU is c. For /live/a/b/c the split gives live, a, b, c, and the SKU is b. A marker at index
     * 0 is not accepted.
     */
    private void setCurrentSKU(String url){
        mCurSKU = "SKU_UNDEFINED";
        int index = url.indexOf("/vod/");
        if( index > 0 ){
            String [] subUrl = url.substring(index + 1).split("/");
            if(subUrl.length > 4 && subUrl[3] != null)
                mCurSKU = subUrl[3];

        }else {
            index = url.indexOf("/live/");
            // Each marker is tried only when the one before it was not found past index 0, and the
            // assignments inside the condition leave index at the marker that matched.
            if (index > 0 || (index = url.indexOf("/recordings/")) > 0 || (index = url.indexOf("/catchup/")) > 0 ){
                String [] subUrl = url.substring(index + 1).split("/");
                if(subUrl.length > 3 && subUrl[2] != null)
                    mCurSKU = subUrl[2];
            }
        }
        _logDebug("set current SKU = " + mCurSKU);
    }

    public void OnEndOfFile(){
        if(mObserver != null)
            mObserver.endOfMediaEvent(mOwner);
    }
    /**
     * Keys are matched without regard to case and applied in the JSONObject's key order. A bad
     * value throws JSONException, which ends the whole loop: keys already applied keep their
     * values and the rest are skipped.
     */
    private void setMediaPolicy() {
        _logDebug("setMediaPolicy mMediaPolicyJ =  " + mMediaPolicyJ);
        if(mMediaPolicyJ != null) {
            try {

	            JSONObject object = new JSONObject(mMediaPolicyJ);
                Iterator<String> itr = object.keys();

                while(itr.hasNext()) {
	                 String key = itr.next();
                    if(key.equalsIgnoreCase("Proxy")) {
	                   SetHttpProxy(object.getString("Proxy"));
                    }else if(key.equalsIgnoreCase("UserAgentConfiguration")){
                        SetUserAgent(object.getString("UserAgentConfiguration"));
                    }else if(key.equalsIgnoreCase("NetTimeout")){
                        SetNetTimeOut(object.getInt("NetTimeout"));
                    }else if(key.equalsIgnoreCase("BandwidthAdaptation")){
                        SetBandwidthAdaption(object.getBoolean("BandwidthAdaptation"));
                    }else if(key.equalsIgnoreCase("AdditionalHTTPHeaders")){
                        SetHttpHeaders(object.getString("AdditionalHTTPHeaders"));
                    }else if(key.equalsIgnoreCase("AdditionalQueryParameters")){
                        SetHttpQueryParams(object.getString("AdditionalQueryParameters"));
                    }else if(key.equalsIgnoreCase("UseHTTPPipelining")){
                        SetHttpUsePipelining(object.getBoolean("UseHTTPPipelining"));
                    }else if(key.equalsIgnoreCase("VideoDecStat")){
                        SetVideoDecStat(object.getString("VideoDecStat"));
                    }else if(key.equalsIgnoreCase("MediaBufferLimits")){
                        SetMediaBufferLimits(object.getString("MediaBufferLimits"));
                    }else if(key.equalsIgnoreCase("MediaBufferTimeout")){
                        SetMediaBufferTimeout(object.getInt("MediaBufferTimeout"));
                    }else if(key.equalsIgnoreCase("MediaStatInterval")){
                        SetMediaStatInterval(object.getInt("MediaStatInterval"));
                    }else if(key.equalsIgnoreCase("Constraints")){
                        // Constraints are chosen for the interface known at this moment, which is
                        // why a network change runs this whole method again.
                        setCurrentConstraint(object.getString("Constraints"), mCurrentNetIfc);
	}else if(key.equalsIgnoreCase("AdjustVideoTimestampMs")){
	                        // Device-specific timestamp offsets from the policy can replace the
	                        // built-in value set in the constructor.
	                        SetVideoTimestampAdjustDevices(object.getString("AdjustVideoTimestampMs"));
	                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each entry holds its Constraint as a JSON string that is parsed again. Every entry whose
     * NetworkType matches curNet is applied in array order, so later ones win. The last default or
     * unknown entry is used only when nothing matched. Any exception stops the scan, but entries
     * already applied remain.
     */
    private void setCurrentConstraint(String constraints, String curNet) {
        try {
            JSONArray entries = new JSONArray(constraints);
            JSONObject defaultPolicy = null;
            boolean foundPolicy = false;

            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = (JSONObject) entries.get(i);
                JSONObject policy = new JSONObject(entry.getString("Constraint"));

                if (policy.getString("NetworkType").equalsIgnoreCase(curNet)) {
                    processConstraint(policy);
                    foundPolicy = true;
                }
                if (policy.getString("NetworkType").equalsIgnoreCase
                        ("default") || policy.getString("NetworkType").equalsIgnoreCase("unknown")) {
                    defaultPolicy = new JSONObject(entry.getString("Constraint"));

                }
            }
            if (!foundPolicy && defaultPolicy != null)
            {
                processConstraint(defaultPolicy);
            }
        } catch(Exception e ){
            e.printStackTrace();
        }

    }

    /**
     * Each key is read in its own try, so one bad value skips only that key, unlike setMediaPolicy
     * where one failure ends the loop.
     */
    private void processConstraint(JSONObject curPolicy){
        Iterator<String> itr = curPolicy.keys();
        JSONObject contraintJson = new JSONObject();

        while(itr.hasNext()) {
            String key = itr.next();
            if (key.equalsIgnoreCase("MaxBR")) {
                contraintJson = new JSONObject();
                try {
                    // The policy value is multiplied by 1000, so 3000 becomes 3,000,000; a value
                    // of 0 means no cap and is stored as Integer.MAX_VALUE.
                    int maxbr = curPolicy.getInt("MaxBR") * 1000;
                    if (maxbr != 0) {
                        SetMaxBitrate(maxbr);
                    } else {
                        SetMaxBitrate(Integer.MAX_VALUE);
                    }
                    _logDebug( " BIT RATE set to: " + maxbr);
                } catch (JSONException e) {
                    _logDebug( " MAX BitRate: no constraint ");
                }
            } else if (key.equalsIgnoreCase("VideoFormatSwitch")) {
                try {
                    boolean flag = curPolicy.getBoolean("VideoFormatSwitch");
                    SetVideoFormatSwitch(flag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (key.equalsIgnoreCase("MaxVideoWidth")) {
                contraintJson = new JSONObject();
                try {
                    int width = curPolicy.getInt("MaxVideoWidth");
                    SetMaxVideoWidth(width);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (key.equalsIgnoreCase("MaxVideoHeight")) {
                contraintJson = new JSONObject();
                try {
                    int height = curPolicy.getInt("MaxVideoHeight");
                    SetMaxVideoHeight(height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (key.equalsIgnoreCase("AllowedAudioCodecs")) {
                try {
                    SetAllowedAudioCodecs(curPolicy.getString("AllowedAudioCodecs"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (key.equalsIgnoreCase("AllowedVideoCodecs")) {
                try {
                    System.out.println("CHECK CODEC set allowed ");
                    SetAllowedVideoCodecs(curPolicy.getString("AllowedVideoCodecs"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (key.equalsIgnoreCase("AudioFormatSwitch")) {
                try {
                    boolean flag = curPolicy.getBoolean("AudioFormatSwitch");
                    SetAudioFormatSwitch(flag);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (key.equalsIgnoreCase("MaxAudioSampleRate")) {
                try {
                    int samplerate = curPolicy.getInt("MaxAudioSampleRate");
                    SetMaxAudioSampleRate(samplerate);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (key.equalsIgnoreCase("MaxAudioChannels")) {
                try {
                    int channel = curPolicy.getInt("MaxAudioChannels");
                    SetMaxAudioChannels(channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (key.equalsIgnoreCase("AllowedVariants")) {
                try {
                    SetAllowedVariants(curPolicy.getString("AllowedVariants"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (key.equalsIgnoreCase("UseBaselineOnly")) {
                try {
                    // The text is compared with "true" ignoring case, so "TRUE" turns the flag on
                    // and any other text turns it off.
                    SetUseBaselineOnly((curPolicy.getString("UseBaselineOnly").equalsIgnoreCase("true")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void SetMaxBitrate(int maxbr){
        mMaxBitrate = maxbr;
    }

    public int GetMaxBitrate(){
        return  mMaxBitrate;
    }

    private void SetVideoFormatSwitch(boolean flag){
        mAllowVideoFormatSwitch = flag;
    }

    private void SetMaxVideoWidth(int width){
        mMaxVideoWidth = width;
    }

    public int GetMaxVideoWidth(){
        return  mMaxVideoWidth;
    }

    private void SetMaxVideoHeight(int height){
        mMaxVideoHeight = height;
    }

    public int GetMaxVideoHeight(){
        return  mMaxVideoHeight;
    }
    private void SetAllowedAudioCodecs(String codecs){
        mAllowedAudioCodecs = codecs;
    }

    public String GetAllowedAudioCodecs(){
        return  mAllowedAudioCodecs;
    }
    private void SetAllowedVideoCodecs(String codecs){
        mAllowedVideoCodecs = codecs;
    }

    public String GetAllowedVideoCodecs(){
        return  mAllowedVideoCodecs;
    }

    private void SetAudioFormatSwitch(boolean flag){
        mAllowAudioFormatSwitch = flag;
    }

    private void SetMaxAudioSampleRate(int samplerate){
        mMaxAudioSampleRate = samplerate;
    }
    public int GetMaxAudioSampleRate(){
        return  mMaxAudioSampleRate;
    }
    private void SetMaxAudioChannels(int channels){
        mMaxAudioChannels = channels;
    }
    public int GetMaxAudioChannels(){
        return  mMaxAudioChannels;
    }
    private void SetAllowedVariants(String variants){
        mAllowedVariants = variants;
    }

    public String GetAllowedVideoVariants(){
        return  mAllowedVariants;
    }

    private void SetUseBaselineOnly(boolean flag){
        mUseBaselineOnly = flag;
    }

    public boolean GetUseBaselineOnly(){
        return  mUseBaselineOnly;
    }

    private void SetHttpProxy(String proxy){
        mHttpProxy = proxy;
    }

    private void SetUserAgent(String ua){
        mHttpUserAgent = ua;
    }

    private void SetNetTimeOut(int timeout){
        mNetTimeout = timeout;
    }

    private void SetBandwidthAdaption(boolean flag){
        mAllowBandwithAdaption = flag;
    }

    private void SetHttpHeaders(String headers){
        mHttpHeaders = headers;
    }

    private void SetHttpQueryParams(String params){
        mHttpQueryParams = params;

    }

    private void SetHttpUsePipelining(boolean flag){

    }
    private void SetVideoDecStat(String decStat){

    }

    private void SetMediaBufferTimeout(int timeout){
        mMediaBufferTimeout = timeout;
    }

    private void SetMediaStatInterval(int interval){
        mMediaStatsInterval = interval;
    }
    /**
     * Min is set before Ths is read, so if Ths is missing or bad, Min keeps its new value while
     * Ths keeps its old one.
     */
    private void SetMediaBufferLimits(String limits){
        try {
            JSONObject obj = new JSONObject(limits);
            mMinBufferLimit = obj.getInt("Min");
            mThsBufferLimit = obj.getInt("Ths");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields of the latest audio and video formats are merged into one JSON object. A stats event
     * is sent on the first call, and after that only when the interval has passed since the last
     * event.
     */
    public void setMediaStats(Format format)
    {
        if(mMediaStats == null)
            mMediaStats = new JSONObject();
        try{
            // Formats whose MIME type is neither audio nor video change only the byte and rate
            // fields.
            if(format.sampleMimeType.startsWith("audio")) {
                mMediaStats.put("AudioVariant", format.id);
                // Bitrates are divided by 1024 in integer math, so 1,536,000 becomes 1500.
                mMediaStats.put("AudioBitrate", format.bitrate / 1024);
                mMediaStats.put("AudioChannels", format.channelCount);
                mMediaStats.put("AudioSampleRate", format.sampleRate);
                mMediaStats.put("AudioCodec", format.codecs);
                mMediaStats.put("AudioLanguage", format.language);
            }else if(format.sampleMimeType.startsWith("video")) {
                mMediaStats.put("VideoVariant", format.id);
                mMediaStats.put("VideoBitrate", format.bitrate / 1024);
                mMediaStats.put("VideoFrameRate", format.frameRate);
                mMediaStats.put("VideoWidth", format.width);
                mMediaStats.put("VideoHeight", format.height);
                mMediaStats.put("VideoCodec", format.codecs);
            }

            // Bandwidth values come from the latest onBandwidthSample call, so they may be older
            // than the format itself.
            mMediaStats.put("bytesReceived", mBytesReceived);
            mMediaStats.put("downloadRate", mDownloadRate);

        }catch(JSONException e1){
            e1.printStackTrace();
        }
        long curtime = System.currentTimeMillis();
        // With the default interval of 6000, calls at t, t+4000 and t+6500 send events at t and
        // t+6500 only; the call at t+4000 merges its fields without sending.
        if((0 == mLastMediaStatsTime) || (curtime - mLastMediaStatsTime >= mMediaStatsInterval)){
            mObserver.playerStatsEvent(this,mMediaStats.toString());
            mLastMediaStatsTime = curtime;
            _logDebug( "mediaStats: " + mMediaStats.toString());
        }
   }

    /**
     * Expects a JSON array of objects whose device key joins manufacturer, model and hardware with
     * colons. The last matching element wins, and any parse failure is ignored, keeping the
     * earlier value.
     */
    private void SetVideoTimestampAdjustDevices(String config)
    {
        if (config != null)
        {
            try
            {
                JSONArray devices = new JSONArray(config);
                for (int i = 0; i < devices.length(); i++)
                {
                    if (devices.getJSONObject(i).getString("Build.MANUFACTURER:Build.MODEL:Build.HARDWARE").equalsIgnoreCase(Build.MANUFACTURER
                                                                                                                             + ":" + Build.MODEL + ":" + Build.HARDWARE))
                    {
                        mVideoAdjustTimestampsMs = devices.getJSONObject(i).getLong("AdjustValueMs");

                    }
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Writes the offset into every MediaCodecVideoRenderer of the player; nothing happens when
     * there is no player.
     */
    private void SetVideoRenderWithTimestampAdjust(long adjustms)
    {
        if (mPlayer != null)
        {
            for (Renderer renderer : mPlayer.renderers)
            {
                if (renderer instanceof MediaCodecVideoRenderer)
                {
                    ((MediaCodecVideoRenderer)renderer).mAdjustVideoTimestampMs = adjustms;
                }
            }
        }
    }
    /**
     * The whole policy is applied again only when the interface name changes, ignoring case.
     * Objects built in the constructor from the user agent, timeouts or adaptation flag are not
     * rebuilt; only values read later through the fields and getters change.
     */
    private void onNetworkChange(String iface){
        _logDebug(" onNetworkInterfaceChanged  mCurrentNetIfc = " + mCurrentNetIfc + " : new =" + iface);
        if(!mCurrentNetIfc.equalsIgnoreCase(iface)) {
            mCurrentNetIfc = iface;
            setMediaPolicy();
        }
    }


    /**
     * Receives connectivity broadcasts and forwards the type reported by SysUtils to
     * onNetworkChange when a named network type connects or disconnects.
     */
    private class ExoRunnableNetListener extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context ctx, Intent networkIntent)
        {
            String action = networkIntent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                NetworkInfo n = (NetworkInfo)networkIntent.getExtras()
                                .getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);

                NetworkInfo.State s = n.getState();
                String name = n.getTypeName();
                // The value passed on comes from SysUtils, not from the type name in the
                // broadcast, which serves only as a filter.
                String activeInterface = SysUtils.getNetworkType(ctx);

                _logDebug("ExoRunnable get network type = " + activeInterface);
                // Only CONNECTED or DISCONNECTED states of available mobile, wifi, wimax or
                // ethernet networks count; other broadcasts are ignored.
                if (n != null && (s == NetworkInfo.State.CONNECTED
                                   || s == NetworkInfo.State.DISCONNECTED)
                               && ("mobile".equalsIgnoreCase(name)
                                   || "wifi".equalsIgnoreCase(name)
                                   || "wimax".equalsIgnoreCase(name)
                                   || "ethernet".equalsIgnoreCase(name))
                               && n.isAvailable())
                {
                    onNetworkChange(activeInterface);
                }
            }
        }
    }
}
