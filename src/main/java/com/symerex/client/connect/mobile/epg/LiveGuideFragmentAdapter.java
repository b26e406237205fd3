/*
 * Binds live-guide rows, each a channel paired with its program, into list cells that show the
 * channel number and name, the program title, its time range, a thumbnail and an elapsed-time
 * progress bar. getView sends every position to getChannelView. getChannelView inflates a cell
 * once, caches its child views in a ViewHolder stored as the view tag, and then fills them from
 * the RowData at that position. Tapping the text area opens program or channel details through
 * Flow. Tapping the thumbnail runs a playback authorization check and, when it completes, opens
 * program details with a request for full-screen playback. setData replaces the backing list in
 * one step and redraws.
 */
package com.symerex.client.connect.mobile.epg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.EpgProgram;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.PlaybackAuthenticator;
import com.symerex.client.connect.core.ui.PaginationAdapter;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.guide.Channel;
import com.symerex.client.media.constants.MediaConstants;

import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

public class LiveGuideFragmentAdapter extends PaginationAdapter<LiveGuideFragmentAdapter.RowData> {

    public final String TAG = LiveGuideFragmentAdapter.class.getSimpleName();

    public LiveGuideFragmentAdapter(Context context, List<RowData> data) {
        // No layout id is given here (-1) because getChannelView inflates its own cell layout.
        super(context, -1, data, true);
    }

    /**
     * The caller's list is stored by reference, not copied. notifyDataSetChanged makes the list
     * ask again for its count and views.
     */
    public void setData(List<RowData> data){
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public RowData getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable once setData changes the list.
        return position;
    }

    /**
     * Any value returned by getItemViewType must be below this count. Only TYPE_GRID_ITEM (0) is
     * returned.
     */
    private static final int ITEM_COUNT = 2;
    private static final int TYPE_GRID_ITEM = 0;

    @Override
    public int getViewTypeCount() {
        return ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_GRID_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Every position reports TYPE_GRID_ITEM, so the default branch is never taken and the cell
        // always comes from getChannelView.
        switch (getItemViewType(position)) {
            case TYPE_GRID_ITEM:
                convertView = getChannelView(convertView, position);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View getChannelView(View convertView, int position) {
        TextView channelNumber;
        TextView channelName;
        TextView programName;
        TextView programDuration;
        ImageView thumbnail;
        ImageView playButton;
        View thumbnailArea;
        ProgressBar progressBar;
        View textArea;

        // A fresh cell does its findViewById lookups once and keeps them in the tag. A recycled
        // cell must be one of this adapter's cells, because its tag is cast straight to
        // ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_live_channel_cell, null);

            channelNumber = (TextView) convertView.findViewById(R.id.channel_number);
            channelName = (TextView) convertView.findViewById(R.id.channel_name);
            programName = (TextView) convertView.findViewById(R.id.program_name);
            programDuration = (TextView) convertView.findViewById(R.id.program_duration);
            thumbnail = (ImageView) convertView.findViewById(R.id.channel_thumb);
            playButton = (ImageView) convertView.findViewById(R.id.channel_icon_play);
            thumbnailArea = convertView.findViewById(R.id.channel_program_thumb);
            progressBar = (ProgressBar) convertView.findViewById(R.id.channel_progress);
            textArea = convertView.findViewById(R.id.cell_area_txt);

            ViewHolder vh = new ViewHolder(channelNumber, channelName,
                    programName, programDuration, thumbnail, playButton,
                    thumbnailArea, progressBar, textArea);
            convertView.setTag(vh);
        } else {
            ViewHolder vh = (ViewHolder) convertView.getTag();
            channelNumber = vh.mChannelNumber;
            channelName = vh.mChannelName;
            programName = vh.mProgramName;
            programDuration = vh.mProgramDuration;
            thumbnail = vh.mThumbnail;
            playButton = vh.mPlayButton;
            thumbnailArea = vh.mThumbnailArea;
            progressBar = vh.mProgressBar;
            textArea = vh.mTextArea;

        }

        RowData data = getItem(position);
        // If the row or its channel is null, nothing is bound and a recycled cell keeps the
        // content from its last use.
        if(data !=null && data.mChannel != null) {
            // With a null program, only an error is logged. The title, times, thumbnail, click
            // listeners and progress of a recycled cell stay as they were, while the channel
            // number, name and play icon below are still updated.
            if (data.mProgram == null) {
                MobiLog.getLog().e(TAG, "LiveGuide fragment, getView(). Program is null! Position={}, Channel={}, Data size={}, Adapter count={}", position, data.mChannel.getName(), mData.size(), getCount());
            } else {
                UIUtils.setLiveThumbnail(thumbnail, data.mChannel, null, data.mProgram);
                View.OnClickListener onClickListener = createOnClickListener(data);
                thumbnailArea.setContentDescription(data.mProgram.getName());
                thumbnailArea.setOnClickListener(onClickListener);
                textArea.setOnClickListener(onClickListener);
                programName.setText(TokenTranslationMaps.formatEpgProgram("title", data.mProgram));
                // Program times are in seconds and are scaled to milliseconds, with 1000L keeping
                // the product in long range. For example, a start of 1,700,000,000 s becomes
                // 1,700,000,000,000 ms.
                programDuration.setText(DateTimeHelper.getStartEndTimeInFormatHMM(data.mProgram.getStartTime() * 1000L, data.mProgram.getEndTime() * 1000L));
                bindProgressBar(progressBar, data);
            }

            // The number shown comes from EpgData by channel id, not from the row position, so it
            // follows the guide's own ordering.
            String channelIndex = Integer.toString(EpgData.getInstance().getDisplayPosition(data.mChannel.getId()));
            channelNumber.setText(channelIndex);
            channelName.setText(data.mChannel.getName());
            UIUtils.updateBadgeAndPlayIcon(playButton, data.mChannel.getSKUIds());
        }

        return convertView;
    }

    private void bindProgressBar(ProgressBar progressBar, RowData data) {
        // A program whose end equals its start gives a zero duration, which is shown as 0 progress.
        long totalDuration = data.mProgram.getEndTime() - data.mProgram.getStartTime();
        // The progress is the elapsed share of the program as a whole percentage. With start 1000,
        // end 4600 and now 1900, the total is 3600 and the elapsed time is 900, so 100*900/3600 =
        // 25. Multiplying before dividing keeps the integer result from dropping to 0.
        long currentDuration = DateTimeHelper.getCurrentTimeSeconds() - data.mProgram.getStartTime();
        int currentProgress = totalDuration == 0 ? 0 : (int) (100 * currentDuration / totalDuration);
        // setProgress runs before setMax, so the value is bounded by whatever max the bar has at
        // that moment.
        progressBar.setProgress(currentProgress);
        progressBar.setMax(Constants.MAX_PROGRESS);
    }

    private View.OnClickListener createOnClickListener(final RowData data) {
        // One listener serves both the text area and the thumbnail area and branches on the id of
        // the clicked view. Other ids do nothing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.cell_area_txt:
                        // A program marked to-be-announced opens channel details instead of
                        // program details. The cast needs the adapter to have been built with an
                        // Activity context.
                        Flow.goTo((Activity) getContext(), data.mProgram.isToBeAnnounced()?
                                PathHelper.getChannelDetails(data.mChannel):
                                PathHelper.getProgramDetails(data.mProgram.getProgramId(),data.mProgram.getChannelId()));
                        break;

                    case R.id.channel_program_thumb:
                        initiatePlayback(data.mChannel, data.mProgram);
                        break;
                }
            }
        };
    }

    private void initiatePlayback(Channel channel, final EpgProgram program) {
        PlaybackAuthenticator auth = new PlaybackAuthenticator();
        // Playback only goes ahead once the authenticator's completable finishes. On error, a
        // message is logged and the user stays on the guide.
        auth.beforePlaybackScreenCompletable((Activity)getContext(),
                ContentDataFactory.fromChannel(channel), MediaConstants.MEDIA_TYPE.LIVE,true)
        .subscribe(new Action0() {
            @Override
            public void call() {
                // The program details screen is opened with this extra and the
                // COMING_BACK_FROM_PLAYBACK request code, so the result of that screen returns to
                // this Activity.
                Intent intent = new Intent();
                intent.putExtra("should_start_full_screen_playback", true);
                Flow.goTo((Activity) getContext(), PathHelper.getProgramDetails(program.getProgramId(), program.getChannelId()),
                        null, Constants.COMING_BACK_FROM_PLAYBACK, intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MobiLog.getLog().e(TAG, "Error playing content. Message: " + throwable.getMessage());
            }
        });
    }

    /**
     * Holds the child views of one inflated cell so that a recycled cell skips repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        public final TextView mChannelNumber;
        public final TextView mChannelName;
        public final TextView mProgramName;
        public final TextView mProgramDuration;
        public final ImageView mThumbnail;
        public final ImageView mPlayButton;
        public final View mThumbnailArea;
        public final ProgressBar mProgressBar;
        public final View mTextArea;


        public ViewHolder(TextView channelNumber, TextView channelName,
                          TextView programName, TextView programDuration,
                          ImageView thumbnail, ImageView playButton,
                          View thumbnailArea, ProgressBar progressBar, View textArea) {
            mChannelNumber = channelNumber;
            mChannelName = channelName;
            mProgramName = programName;
            mProgramDuration = programDuration;
            mThumbnail = thumbnail;
            mPlayButton = playButton;
            mThumbnailArea = thumbnailArea;
            mProgressBar = progressBar;
            mTextArea = textArea;
        }
    }

    /**
     * One guide row: a channel and its program. The fields are public and mutable, mProgram may be
     * null (getChannelView handles that), and the package-private constructor means rows are built
     * inside this package.
     */
    public static class RowData {
        public Channel mChannel;
        public EpgProgram mProgram;

        RowData(Channel channel, EpgProgram program) {
            mChannel = channel;
            mProgram = program;
        }
    }
}
