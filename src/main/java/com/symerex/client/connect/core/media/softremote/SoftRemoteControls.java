/*
 * Full-size soft remote panel built on BaseControls. It overrides the base class's resource hooks
 * with soft-remote layout and drawables, looks up its own buttons and text fields, and sends their
 * clicks by view id to the shared control listener. Enable-state changes for the stop, mCCBtn and
 * mute buttons are queued on mHandler as toggles. The seek-time label is also positioned and
 * filled in on mHandler. Each play/pause change also asks the SoftRemote singleton to update the
 * notification service.
 */
package com.symerex.client.connect.core.media.softremote;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.BaseControls;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.media.constants.MediaConstants;

public class SoftRemoteControls extends BaseControls {
    public final static String TAG = SoftRemoteControls.class.getSimpleName();

    public SoftRemoteControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These lookups run after super(), so they depend on the view tree being in place once the
        // base constructor returns.
        mSoftRemoteContentTitle = (TextView) findViewById(R.id.content_title);
        mSoftRemoteContentDescription = (TextView) findViewById(R.id.content_description);
        mSoftRemoteContentMetadata = (TextView) findViewById(R.id.content_metadata);
        mSoftRemoteThumb = (SimpleDraweeView)findViewById(R.id.content_thumbnail);
        mStopBtn = (ImageButton) findViewById(R.id.playback_btn_stop);
        mInfoBtn = (ImageButton) findViewById(R.id.playback_btn_info);
        mSoftRemoteMinimize = (ImageButton) findViewById(R.id.soft_remote_minimize);
        mSoftRemoteMaximize = (FloatingActionButton)findViewById(R.id.soft_remote_up);

        mShowPlayPauseBtn = true;
        mShowSkipBtn = true;

        // One listener serves all five views and passes on only the view id, so the receiver must
        // tell the controls apart by id. The error is logged both when no listener is set and when
        // the clicked view is disabled.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mControlListener != null && v.isEnabled()) {
                    mControlListener.onClicked(v.getId());
                } else {
                    MobiLog.getLog().e(TAG, "no handler defined for onClick");
                }
            }
        };
        mStopBtn.setOnClickListener(clickListener);
        mSeekBar.setOnClickListener(clickListener);
        mInfoBtn.setOnClickListener(clickListener);
        mSoftRemoteMinimize.setOnClickListener(clickListener);
        mSoftRemoteMaximize.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.soft_remote_full;
    }

    @Override
    protected int getPlayResource() {
        return R.drawable.remote_btn_play;
    }

    @Override
    protected int getPauseResource() {
        return R.drawable.remote_btn_pause;
    }

    @Override
    protected int getMuteResource() {
        return R.drawable.remote_btn_mute_on_norm;
    }

    @Override
    protected int getUnmuteResource() {
        return R.drawable.remote_btn_mute_off_norm;
    }

    @Override
    protected int getSeekBarThumbResource(MediaConstants.MEDIA_TYPE mediaType) {
        // Any media type other than LIVE gets the on-demand thumb drawable.
        return mediaType == MediaConstants.MEDIA_TYPE.LIVE ?
                R.drawable.seekbar_thumb_drawable_remote_live : R.drawable.seekbar_thumb_drawable_remote_vod;
    }

    @Override
    public void enableControls(boolean enabled) {
        super.enableControls(enabled);
        setSeekBarTimer(enabled);

    }

    @Override
    protected void updateSeekTimeIndicator() {
        // The label is aligned with the thumb. The thumb's offset along the padded track is
        // progress*total/max, and half the label's measured width is subtracted to centre the
        // label. Example: width 500, padding 20 on each side, max 1000, progress 250 and label
        // width 60 give total 460 and xCoord 115. With the bar at screen x 0, that gives dx 85 and
        // xOffset min(max(105,0),440)=105.
        int[] location = new int[2];
        mSeekBar.getLocationOnScreen(location);
        final Rect seekBarRect = new Rect(location[0], location[1], location[0] + mSeekBar.getWidth(), location[1] + mSeekBar.getHeight());

        // usable track width excludes the seek bar's left and right padding
        int total = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSeekbarTimeIndicator.getLayoutParams();

        // A max of zero or less would break the division, so the label then sits at the start of
        // the track.
        int xCoord = mSeekBar.getMax() > 0 ? mSeekBar.getProgress()*total / mSeekBar.getMax() : 0;
        final int dx = seekBarRect.left + xCoord  - mSeekbarTimeIndicator.getMeasuredWidth() / 2;
        // shift by the left padding and keep the indicator within the seek bar bounds
        final int xOffset = Math.min(Math.max(dx + mSeekBar.getPaddingLeft(), 0), mSeekBar.getWidth()- mSeekbarTimeIndicator.getMeasuredWidth());
        // The margin values are computed now, but the label text is read from the seek bar's
        // progress only when the posted Runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                lp.setMargins(xOffset, 0, 0, lp.bottomMargin);
                mSeekbarTimeIndicator.setText(AppUtils.formatVodPosition(mSeekBar.getProgress()));
            }
        });
    }

    private ImageButton mStopBtn;

    private ImageButton mInfoBtn;

    private ImageButton mSoftRemoteMinimize;

    private FloatingActionButton mSoftRemoteMaximize;

    /**
     * The toggle is posted only when the current state differs from the wanted one; otherwise any
     * pending toggle is removed. A pending toggle is removed before posting, so repeated calls
     * leave only one queued.
     */
    public void enableStopBtn(boolean enabled) {
        if (mStopBtn.isEnabled() != enabled) {
            mHandler.removeCallbacks(toggleStop);
            mHandler.post(toggleStop);
        }
        else {
            mHandler.removeCallbacks(toggleStop);
        }
    }
    /**
     * Same queued-toggle scheme as enableStopBtn, applied to mCCBtn.
     */
    public void enableCCBtn(boolean enabled) {
        if (mCCBtn.isEnabled() != enabled) {
            mHandler.removeCallbacks(toggleCC);
            mHandler.post(toggleCC);
        }
        else {
            mHandler.removeCallbacks(toggleCC);
        }
    }
    /**
     * Same queued-toggle scheme as enableStopBtn, applied to mMuteBtn.
     */
    public void enableMuteBtn(boolean enabled) {
        if (mMuteBtn.isEnabled() != enabled) {
            mHandler.removeCallbacks(toggleMute);
            mHandler.post(toggleMute);
        }
        else {
            mHandler.removeCallbacks(toggleMute);
        }
    }

    /**
     * Each toggle inverts whatever state the button has when it runs instead of setting a target
     * value. That is why at most one may be queued: two queued toggles would cancel each other
     * out.
     */
    private final Runnable toggleStop = new Runnable() {
        @Override
        public void run() {
            mStopBtn.setEnabled(!mStopBtn.isEnabled());
        }
    };
    private final Runnable toggleCC = new Runnable() {
        @Override
        public void run() {
            mCCBtn.setEnabled(!mCCBtn.isEnabled());
        }
    };
    private final Runnable toggleMute = new Runnable() {
        @Override
        public void run() {
            mMuteBtn.setEnabled(!mMuteBtn.isEnabled());
        }
    };
    @Override
    public void setPlayPauseBtn(boolean play) {
        super.setPlayPauseBtn(play);
        // The notification refresh runs after the base class has updated the button, on every
        // play/pause change.
        SoftRemote.getInstance().updateNotificationService();
    }
}
