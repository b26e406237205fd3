/*
 * Playback controls overlay shared by live, video-on-demand and local playback: a subclass
 * supplies the layout and icon resources, and the setLiveControls, setVodControls or
 * setLocalNowControls methods configure the widgets for the media type being played. The widgets
 * report clicks and seek gestures back through a single MediaControlListener, which also supplies
 * the media time. That media time drives the seek bar from a self-rescheduling task on a
 * main-looper Handler. Most view changes are posted to that Handler, so callers off the UI thread
 * are marshalled onto it. The current media type is stored on the instance and read later by the
 * click, touch, enable and update paths.
 */
package com.symerex.client.connect.core.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.ClosedCaptionManager.CLOSED_CAPTION_STATE;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.constants.MediaConstants.MEDIA_TYPE;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.Date;

/**
 * BaseControls is an abstract base class used for all playback controls. It
 * holds the basic functionality needed.
 * 
 */
public abstract class BaseControls extends FrameLayout {
    /**
     * Used as the log tag for every debug message written by this class.
     */
    public static final String              TAG = BaseControls.class.getSimpleName();

    /**
     * Interval between periodic seek bar updates, in milliseconds
     */
    protected int                           PROGRESSBAR_UPDATE_INTERVAL_MS = 1000;

    /**
     * Server time in milliseconds captured when live controls were set while no current program
     * was known; reset to 0 once a started program is shown.
     */
    private long                            mTBAStartTimeMS;

    /**
     * Both flags are false after init; subclasses that set them true get the button disabled
     * instead of hidden in live and local modes.
     */
    protected boolean                       mShowPlayPauseBtn;
    protected boolean                       mShowSkipBtn;

    protected Context                       mContext;
    protected Handler                       mHandler;
    /**
     * May stay null; every callback site checks it, and without it the seek bar timer never posts
     * an update.
     */
    protected MediaControlListener          mControlListener;
    protected AppManager                    mAppManager;
    protected ClosedCaptionManager mCCManager;
    protected EpgData                       mEpgData;
    /**
     * Set by each of the three set...Controls methods and read later by the touch listener, the
     * enable methods and the seek bar update to pick live or VOD behaviour.
     */
    protected MediaConstants.MEDIA_TYPE    mMediaType;

    protected TextView                      mHeaderTextView1;
    protected TextView                      mHeaderTextView2;
    protected TextView                      mHeaderNextTextView;

    protected ImageView                     mHeaderThumb;

    protected ImageButton                   mMuteBtn;
    protected ImageButton                   mPlayPauseBtn;
    protected ImageButton                   mCCBtn;
    protected ImageButton                   mSkipBtn;

    protected SeekBar                       mSeekBar;
    protected TextView                      mSeekbarTimeIndicator;

    protected TextView                      mSeekbarCurrentText;
    protected TextView                      mSeekbarTotalText;

    /**
     * None of these soft-remote views is looked up here, so they stay null unless a subclass
     * assigns them; every use below is null-checked.
     */
    protected ImageView                     mSoftRemoteThumb;
    protected TextView                      mSoftRemoteContentTitle;
    protected TextView                      mSoftRemoteContentDescription;
    protected TextView                      mSoftRemoteContentMetadata;

    /**
     * Periodic task that refreshes the seek bar and reschedules itself; created once in init so
     * the same instance can be removed with removeCallbacks.
     */
    private Runnable                        mUpdateSeekBarTask;

    /**
     * Guards against posting the periodic task twice, which would start two update chains at once.
     */
    private boolean                         mSeekBarTimerStarted;

    /**
     * Either the live program name or the to-be-announced string, set in setLiveControls.
     */
    private String                          mCurrentProgramName;

    /**
     * All three constructors funnel into init so the layout is inflated and wired whichever way
     * the view is created.
     */
    public BaseControls(Context context) {
        super(context);
        init(context);
    }

    public BaseControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /*
     * This method initialize the data in order to use them in the preset
     * methods.
     */
    private void init(Context context) {

        // getLayoutResource is called during the superclass constructor, before any subclass field
        // initializers run, so its result must not depend on subclass instance fields.
        mAppManager = (AppManager) AppManager.getContext();
        mContext = context;
        // Bound to the main looper so that posted runnables touch views on the UI thread whatever
        // thread calls the public methods.
        mHandler = new Handler(Looper.getMainLooper());
        mCCManager = ClosedCaptionManager.getInstance();
        mEpgData = EpgData.getInstance();

        mShowPlayPauseBtn = false;
        mShowSkipBtn = false;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutResource(), this);

        mHeaderNextTextView = (TextView) findViewById(R.id.playback_txt_next);
        mHeaderTextView1 = (TextView) findViewById(R.id.playback_txt_title1);
        mHeaderThumb = (ImageView) findViewById(R.id.playback_thumb);
        mHeaderTextView2 = (TextView) findViewById(R.id.playback_txt_title2);

        mPlayPauseBtn = (ImageButton) findViewById(R.id.playback_btn_playpause);
        mSeekbarCurrentText = (TextView) findViewById(R.id.playback_txt_seekcurrent);
        mSeekBar = (SeekBar) findViewById(R.id.playback_seekbar);
        // A transparent thumb keeps the bar looking like a plain progress indicator until a
        // media-specific thumb is set.
        mSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT)); // hide
                                                                 // thumb
        mSeekbarTotalText = (TextView) findViewById(R.id.playback_txt_seektotal);
        mSeekbarTimeIndicator = (TextView) findViewById(R.id.playback_txt_seektime);
        mMuteBtn = (ImageButton) findViewById(R.id.playback_btn_mute);
        mSkipBtn = (ImageButton) findViewById(R.id.playback_btn_skip);
        mCCBtn = (ImageButton) findViewById(R.id.playback_btn_cc);

        // One shared listener forwards the tapped view's id, so the client tells play/pause, skip
        // and mute apart by id.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlListener != null) {
                    mControlListener.onClicked(v.getId());
                }
            }
        };
        mPlayPauseBtn.setOnClickListener(clickListener);
        mSkipBtn.setOnClickListener(clickListener);
        mMuteBtn.setOnClickListener(clickListener);

        mCCBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While captions are DISABLED the tap only shows a hint toast and the client
                // listener is not notified; otherwise the state is toggled first and then
                // reported.
                if (mCCManager.getClosedCaptionState() == CLOSED_CAPTION_STATE.DISABLED) {
                    // Show the toast from the main thread
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The hint text differs for KitKat and later devices versus older
                            // ones.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.toast_turn_on_closedcaption_kitkat),
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.toast_turn_on_closedcaption),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    
                }
                else {
                    toggleCC();

                    if (mControlListener != null) {
                        mControlListener.onClicked(v.getId());
                    }
                }
            }

        });

        // Task handler for updating seekbar
        mUpdateSeekBarTask = new Runnable() {
            // Runs with repeat set to true, which is what keeps the update chain going.
            @Override
            public void run() {
                updateSeekBar(true);
            }
        };
    }

    /**
     * Callbacks from the controls to the player; getMediaTime must return values in the same units
     * as the seek bar maximum set through setSeekBar.
     */
    public static interface MediaControlListener {
        void onClicked(int viewId);

        /**
         * Notification that the user has started a touch gesture. Clients may
         * want to use this to disable advancing the seekbar.
         */
        void onSeekBarStartTrackingTouch();

        /**
         * Notification that the user has finished a touch gesture. Clients may
         * want to use this to re-enable advancing the seekbar.
         */
        void onSeekBarStopTrackingTouch();

        /**
         * Notification that the seek progress is equal to the maximum value.
         */
        void onSeekBarEnded();

        /**
         * Retrieves the play time of the media.
         * 
         * @return current play time
         */
        long getMediaTime();

        /**
         * Check if next clip is available to play.
         * 
         * @return true if a next clip is available.
         */
        boolean hasNextClip();

    }

    public void setListener(MediaControlListener listener) {
        mControlListener = listener;
    }

    public MediaControlListener getListener() {
        return mControlListener;
    }

    /**
     * ACTIVE becomes INACTIVE and any other state becomes ACTIVE; it is only reached from the
     * click handler when the state is not DISABLED. The manager is updated first, then the button
     * appearance.
     */
    private void toggleCC() {
        CLOSED_CAPTION_STATE currentState = mCCManager.getClosedCaptionState();
        CLOSED_CAPTION_STATE newState = (currentState == CLOSED_CAPTION_STATE.ACTIVE) ? CLOSED_CAPTION_STATE.INACTIVE
                : CLOSED_CAPTION_STATE.ACTIVE;

        mCCManager.setClosedCaptionState(newState);
        setClosedCaptionState(newState);

    }

    /**
     * A method to return TBA start time in sec. Call only if Media type is Live
     * and a TBA was fired before.
     * 
     * @return TBA start time in sec
     */
    public long getTBAStartTimeSec() {
        // Integer division truncates, e.g. 1,000,000,999 ms gives 1,000,000 s. Returns 0 after a
        // started program was shown.
        return mTBAStartTimeMS / 1000;
    }

    /**
     * Returns null until setLiveControls has run.
     */
    public String getLiveProgramName() {
        return mCurrentProgramName;
    }

    /**
     * This method set the controls for the media. Only called
     * when Local/Now is played.
     * 
     * @param playbackSessionModel
     *            - contains the metadata for the playback
     */
    public void setLocalNowControls(final PlaybackSessionModel playbackSessionModel) {
        // The media type is stored immediately while the widget changes wait on the Handler.
        mMediaType = playbackSessionModel.getMediaType();
        mHandler.post(new Runnable() {
            @Override
            public void run() {				
                // Local playback has no seekable timeline, so the bar is hidden, the periodic
                // update is stopped and the time indicator hidden.
                mSeekBar.setVisibility(View.GONE);
                if (mShowSkipBtn)
                    mSkipBtn.setEnabled(false);
                else
                	mSkipBtn.setVisibility(View.GONE);

                if (mShowPlayPauseBtn)
                    mPlayPauseBtn.setEnabled(false);
                else
                	mPlayPauseBtn.setVisibility(View.GONE);

                setSeekBarTimer(false);
                setSeekTimeIndicatorVisibility(false);
            }
        });
    }

    /**
     * This method sets the controls for the media. Only called
     * when live TV is played.
     * 
     * @param channel
     *            - the channel being played
     * @param program
     *            - the program on the channel, or null if unknown
     */
    public void setLiveControls(final Channel channel, final Program program) {
        // Program start and end are in seconds while the server clock is in milliseconds, hence
        // the divisions and multiplications by 1000 below.
        mMediaType = MEDIA_TYPE.LIVE;
        long current = ServerClock.getInstance().getCurrentServerTimeMillis();

        if (program != null) {
            long start = program.getStartTime();
            long end = program.getEndTime();

            // Example: current 1,000,000,000 ms is 1,000,000 s; a program from 999,000 to
            // 1,002,600 s has started, so the bar runs from 0 to a maximum of 3600 seconds.
            if (start <= current / 1000) {				
                mCurrentProgramName = program.getName();
                setSeekBar(DateTimeHelper.getTimeInFormatHMMA(new Date(start * 1000)),
                        DateTimeHelper.getTimeInFormatHMMA(new Date(end * 1000)), 0, (int) (end - start));

                mTBAStartTimeMS = 0;
            }
            else {
                // The program has not started yet: the bar spans from now to the program start,
                // e.g. start 1,000,600 s gives a maximum of 600 seconds, and the gap is labelled
                // to be announced.
                mCurrentProgramName = getResources().getString(R.string.to_be_announced);
                setSeekBar(DateTimeHelper.getTimeInFormatHMMA(new Date(current)),
                        DateTimeHelper.getTimeInFormatHMMA(new Date(start * 1000)), 0,
                        (int) (start - current / 1000));
                mTBAStartTimeMS = current;
            }

        }
        else {
            mCurrentProgramName = getResources().getString(R.string.to_be_announced);

            // With no program known the bar covers a fixed 3 hours, 10,800,000 ms, which is the
            // 10800 seconds passed as the maximum.
            long end = current + (60 * 60 * 1000 * 3);// 3 Hours
            setSeekBar(DateTimeHelper.getTimeInFormatHMMA(new Date(current)),
                    DateTimeHelper.getTimeInFormatHMMA(new Date(end)), 0, 10800);

            mTBAStartTimeMS = current;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The header shows the channel's display position from the EPG data rather than a
                // channel name.
                if (mHeaderTextView1 != null)
                    mHeaderTextView1.setText(String.valueOf(mEpgData.getDisplayPosition(channel.getId())));
                if (mSoftRemoteContentTitle != null)
                    mSoftRemoteContentTitle.setText(MobiUtil.isValid(String.valueOf(mEpgData.getDisplayPosition(channel
                            .getId()))) ? String.valueOf(mEpgData.getDisplayPosition(channel.getId())) : "");

                String thumbId = channel.getThumbnailId();

                if (mHeaderThumb != null) {
                    FrescoHelper.loadTile(thumbId, channel.getData().thumbnail_formats, mHeaderThumb);
                    // The header thumbnail is only made visible when the channel has a valid
                    // thumbnail id; the load call is made either way.
                    if (MobiUtil.isValid(thumbId))
                        mHeaderThumb.setVisibility(View.VISIBLE);
                }

                // The soft remote thumb is assumed to be a SimpleDraweeView here; a different
                // ImageView type would fail the cast.
                if (mSoftRemoteThumb != null) {
                    ((SimpleDraweeView) mSoftRemoteThumb).getHierarchy().setActualImageScaleType(
                            ScalingUtils.ScaleType.FIT_CENTER);
                    FrescoHelper.loadTile(thumbId, channel.getData().thumbnail_formats, mSoftRemoteThumb);
                }

                if (mHeaderTextView2 != null)
                    mHeaderTextView2.setText(mCurrentProgramName);
                if (mSoftRemoteContentDescription != null)
                    mSoftRemoteContentDescription.setText(MobiUtil.isValid(mCurrentProgramName) ? mCurrentProgramName
                            : "");

                // Swaps the transparent thumb set in init for the live thumb chosen by the
                // subclass.
                mSeekBar.setThumb(getResources().getDrawable(getSeekBarThumbResource(mMediaType)));

                if (mShowSkipBtn)
                    mSkipBtn.setEnabled(false);
                else
                	mSkipBtn.setVisibility(View.GONE);

                if (mShowPlayPauseBtn)
                    mPlayPauseBtn.setEnabled(false);
                else
                	mPlayPauseBtn.setVisibility(View.GONE);
            }
        });

        // Intercept seekbar touch event during LiveTV , disable progress change
        // by touch
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            // Returning true for LIVE consumes every touch, so the user cannot drag the live bar;
            // for other types the SeekBar handles the touch normally.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (mMediaType == MediaConstants.MEDIA_TYPE.LIVE);
            }
        });
    }

    /**
     * This method sets the controls for the media. Only called
     * when VoD is played.
     * 
     * @param vodItem
     *            - contains the metadata for the playback
     */
    public void setVodControls(final OnDemandItem vodItem, final SeriesItem parentItem, boolean isCastStarted) {
        mMediaType = MEDIA_TYPE.VOD;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
            	// Setting header text according to the media class
            	if (mHeaderTextView1 != null) {
                    // VEVO items show the artist name in the first header line; all other items
                    // show the parent title built from the item and its series.
                    if(vodItem != null && vodItem.getData() != null && MediaConstants.MEDIA_CLASS.VEVO.toString().equals(vodItem.getData().media_class))
                    	mHeaderTextView1.setText(UIUtils.getArtistName(vodItem));
                    else	
                  	 mHeaderTextView1.setText(AppUtils.getVodParent(vodItem, parentItem));
                }
                if (mHeaderTextView2 != null)
                    mHeaderTextView2.setText(vodItem != null ? vodItem.getName() : "");
                if (mSoftRemoteContentTitle != null)
                    mSoftRemoteContentTitle.setText(AppUtils.getVodParent(vodItem, parentItem));
                if (mSoftRemoteContentDescription != null)
                    mSoftRemoteContentDescription.setText(vodItem != null ? vodItem.getName() : "");
                if (mSoftRemoteThumb != null) {
                    loadImage(mSoftRemoteThumb, vodItem, parentItem);
                }
                // The play/pause button is shown for VOD even if live or local mode hid it
                // earlier.
                mPlayPauseBtn.setVisibility(View.VISIBLE);

                mSeekBar.setThumb(getResources().getDrawable(getSeekBarThumbResource(mMediaType)));

                // Skip is enabled only when a listener exists and reports that a next clip is
                // available.
                mSkipBtn.setEnabled(mControlListener != null && mControlListener.hasNextClip());
            }
        });

        // The change listener is only installed here, so seek gestures are reported only after VOD
        // controls have been set up.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MobiLog.getLog().d(TAG, "seekbar onProgressChanged: progress={}, fromUser={}", progress, fromUser);
                // Programmatic progress updates from the timer are skipped; only user drags
                // refresh the time indicator.
                if (fromUser) {
                    updateSeekTimeIndicator();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MobiLog.getLog().d(TAG, "seekbar onStartTrackingTouch");
                setSeekTimeIndicatorVisibility(true);

                if (mControlListener != null) {
                    mControlListener.onSeekBarStartTrackingTouch();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MobiLog.getLog().d(TAG, "seekbar onStopTrackingTouch");
                setSeekTimeIndicatorVisibility(false);

                // The new position is announced as a percentage when the drag ends.
                updateSeekBarContentDescription();

                if (mControlListener != null) {
                    mControlListener.onSeekBarStopTrackingTouch();
                }
            }
        });
    }

    @SuppressWarnings("boxing")
    private void updateSeekBarContentDescription() {
        // Example: progress 30 with a maximum of 120 gives 25 percent. With a maximum of 0 the
        // progress is also 0, 0/0 is NaN and Math.round turns it into 0.
        float progressPercentage = ((float) getSeekBarProgress() / (float) mSeekBar.getMax()) * 100;
        String contentDesc = getResources()
                .getString(R.string.accessibility_seek_control_update, Math.round(progressPercentage));
        mSeekBar.announceForAccessibility(contentDesc);
    }

    /**
     * The scale type is set on mSoftRemoteThumb, which is the only view passed in here. The item's
     * own thumbnail wins; the series thumbnail is used only when the item has no valid one, and
     * nothing is loaded if neither does.
     */
    private void loadImage(ImageView imageView, OnDemandItem item, SeriesItem seriesItem) {
        ((SimpleDraweeView) mSoftRemoteThumb).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (item != null && MobiUtil.isValid(item.getThumbnailId())) {
            FrescoHelper.loadTile(item.getThumbnailId(), item.getData().thumbnail_formats, imageView);
        }
        else if (seriesItem != null && MobiUtil.isValid(seriesItem.getThumbnailId())) {
            FrescoHelper.loadTile(seriesItem.getThumbnailId(), seriesItem.getData().thumbnail_formats, imageView);
        }
    }

    /**
     * Shows or clears the next label; clearing sets empty text and removes it from the layout.
     */
    public void showADControls(final boolean show) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHeaderNextTextView.setText(show ? getResources().getString(R.string.vod_next) : "");
                mHeaderNextTextView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void enablePlayPauseBtn(final boolean enable) {
        // Only VOD has a usable play/pause button; a post is skipped when the button is already in
        // the requested state.
        if (mMediaType == MediaConstants.MEDIA_TYPE.VOD && mPlayPauseBtn.isEnabled() != enable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayPauseBtn.setEnabled(enable);
                }
            });
        }
    }

    public void enableControls(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaType == MediaConstants.MEDIA_TYPE.VOD) {
                    mPlayPauseBtn.setEnabled(enable);
                }
                mSeekBar.setEnabled(enable);
                mMuteBtn.setEnabled(enable);

                // Disabling always greys out the captions button; enabling restores it from the
                // manager's current state, which again posts a runnable.
                if (enable == false) {
                    mCCBtn.setEnabled(false);
                }
                else {
                    setClosedCaptionState(mCCManager.getClosedCaptionState());
                }
            }
        });
    }

    public void enableSeekBar(final boolean enable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setEnabled(enable);
            }
        });
    }

    /**
     * Appearance of the captions button per state; the activated flag marks captions on versus
     * off, and the description names the action a tap performs.
     */
    public void setClosedCaptionState(final CLOSED_CAPTION_STATE state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    case ACTIVE:
                        mCCBtn.setEnabled(true);
                        mCCBtn.setActivated(true);
                        mCCBtn.setImageResource(R.drawable.playback_btn_cc);
                        mCCBtn.setContentDescription(getResources().getString(R.string.accessibility_cc_off));
                        break;
                    case INACTIVE:
                        mCCBtn.setEnabled(true);
                        mCCBtn.setActivated(false);
                        mCCBtn.setImageResource(R.drawable.playback_btn_cc);
                        mCCBtn.setContentDescription(getResources().getString(R.string.accessibility_cc_on));
                        break;
                    // The button stays enabled while DISABLED so a tap can still show the hint
                    // toast; the activated flag is left as it was.
                    case DISABLED:
                        mCCBtn.setEnabled(true);
                        mCCBtn.setImageResource(R.drawable.btn_cc_disabled);
                        mCCBtn.setContentDescription(getResources().getString(R.string.accessibility_cc_disabled));
                        break;
                }
            }
        });
    }

    /**
     * Sets the resource for the play/pause button based on the boolean isPaused
     * 
     * @param isPaused
     *            false if show pause button true if show play button
     */
    public void setPlayPauseBtn(final boolean isPaused) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int resID = isPaused ? getPlayResource() : getPauseResource();
                mPlayPauseBtn.setImageResource(resID);
            }

        });
        mPlayPauseBtn.setContentDescription(isPaused ? getResources().getString(R.string.accessibility_play)
                : getResources().getString(R.string.accessibility_pause));
    }

    /**
     * Muted shows the mute icon and an unmute description, i.e. the description names what a tap
     * will do.
     */
    public void setMuteBtn(final boolean isMuted) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int resID = isMuted ? getMuteResource() : getUnmuteResource();
                mMuteBtn.setImageResource(resID);
            }
        });
        mMuteBtn.setContentDescription(isMuted ? getResources().getString(R.string.accessibility_unmute) : getResources().getString(R.string.accessibility_mute));
    }

    /**
     * Enabled state is posted like the other view changes.
     */
    public void setSkipBtn(final boolean isEnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSkipBtn.setEnabled(isEnable);
            }
        });
    }

    /**
     * The maximum is set before the progress because the SeekBar clamps progress to the current
     * maximum; e.g. with an old maximum of 100, progress 500 set first would stick at 100 under a
     * new maximum of 3600.
     */
    public void setSeekBar(final String currentText, final String totalText, final int currentProgress,
            final int maxProgress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSeekbarCurrentText.setText(currentText);
                mSeekbarTotalText.setText(totalText);
                mSeekBar.setMax(maxProgress);
                mSeekBar.setProgress(currentProgress);
            }
        });
    }

    /**
     * Reads the bar directly, so it does not reflect setSeekBar calls still waiting on the
     * Handler.
     */
    public int getSeekBarProgress() {
        return mSeekBar.getProgress();
    }

    /**
     * One-off refresh that does not schedule further updates.
     */
    public void updateSeekBar() {
        updateSeekBar(false);
    }

    /**
     * Sets the progress of the seekbar from the media time of the currently
     * playing clip
     * 
     * @param repeat
     *            - if true, schedules the next periodic update
     */
    private void updateSeekBar(final boolean repeat) {
        // With no listener nothing is posted and a periodic chain is not rescheduled, so the timer
        // stops until it is restarted.
        if (mControlListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    long mediaTime = mControlListener.getMediaTime();


                    MobiLog.getLog().d(TAG, "updateSeekBar mediaTime == {} max == {}", mediaTime, mSeekBar.getMax());
                    // For non-live media, a media time past the max is ignored, so the bar stays
                    // where it was until the max is reset by setSeekBar. Live clamps to the max.
                    if (mediaTime <= mSeekBar.getMax() || mMediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                        // Example with a maximum of 3600: live media time 3700 becomes progress
                        // 3600, while VOD time 3700 fails the check above and leaves the bar
                        // unchanged.
                        mSeekBar.setProgress((int) Math.min(mediaTime, mSeekBar.getMax()));

                        if (mMediaType == MediaConstants.MEDIA_TYPE.VOD) {
                            mSeekbarCurrentText.setText(AppUtils.formatVodPosition(mediaTime));
                        } else if (mMediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                            // Set progress check
                            int progress = mSeekBar.getProgress();
                            int max = mSeekBar.getMax();
                            MobiLog.getLog().d(TAG, "updateSeekBar progress == {} max == {}", progress, max);
                            // While live progress sits at the maximum, onSeekBarEnded fires again
                            // on every timer tick until setSeekBar raises the maximum.
                            if (progress >= max) {
                                MobiLog.getLog().d(TAG, "updateSeekBar progress >= max, call onSeekBarEnded, mControlListener == {}", mControlListener);
                                if (mControlListener != null) {
                                    mControlListener.onSeekBarEnded();
                                }
                            }
                        }
                    }

                }
            });

            // Reschedule only when running as the periodic timer task
            if (repeat) {
                // The reschedule runs on the main thread because the task itself runs there,
                // giving one update per interval for as long as the timer is enabled.
                mHandler.postDelayed(mUpdateSeekBarTask, PROGRESSBAR_UPDATE_INTERVAL_MS);
            }
        }
    }

    /**
     * Called when the indicator is shown and on each user drag; subclasses fill the time indicator
     * text from the current bar position.
     */
    protected abstract void updateSeekTimeIndicator();

    /**
     * Starting posts the task at once and the task then repeats itself; stopping removes any
     * pending run so the chain ends. Repeated calls with the same value do nothing.
     */
    public void setSeekBarTimer(boolean enable) {
        if (enable) {
            if (!mSeekBarTimerStarted) {
                mHandler.post(mUpdateSeekBarTask);
                mSeekBarTimerStarted = true;
            }
        }
        else {
            if (mSeekBarTimerStarted) {
                mHandler.removeCallbacks(mUpdateSeekBarTask);
                mSeekBarTimerStarted = false;
            }
        }
    }

    /**
     * Refreshes the indicator only when it becomes visible, so it never shows stale text.
     */
    protected void setSeekTimeIndicatorVisibility(boolean visible) {
        mSeekbarTimeIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible)
            updateSeekTimeIndicator();
    }

    /**
     * Subclasses will implement this method with their own layout resource
     * 
     * @return resource id
     */
    protected abstract int getLayoutResource();

    /**
     * Subclasses will implement this method with their own pause resource
     * 
     * @return resource id
     */
    protected abstract int getPauseResource();

    /**
     * Subclasses will implement this method with their own play resource
     * 
     * @return resource id
     */
    protected abstract int getPlayResource();

    /**
     * Subclasses will implement this method with their own mute resource
     * 
     * @return resource id
     */
    protected abstract int getMuteResource();

    /**
     * Subclasses will implement this method with their own unmute resource
     * 
     * @return resource id
     */
    protected abstract int getUnmuteResource();

    /**
     * Subclasses will implement this method with their own seek bar thumb
     * resource
     * 
     * @param mediaType the type of media being played
     * 
     * @return resource id
     */
    protected abstract int getSeekBarThumbResource(MediaConstants.MEDIA_TYPE mediaType);
}
