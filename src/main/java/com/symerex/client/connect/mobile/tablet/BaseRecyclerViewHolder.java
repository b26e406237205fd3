package com.symerex.client.connect.mobile.tablet;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.mobile.R;

/**
 * A single cell required in the ShowDetails screen
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Base view of the cell
     */
    public final View mView;

    /*
     * State 2 variables (TV Channel)
     */
    public final ImageView mChannelThumb;
    public final TextView mChannelNumber;
    public final TextView mChannelName;
    public final ImageView mChannelType;

    /*
     * State 1 and 4 variables (Poster images)
     * State 3 for MarketPlace (events)
     */
    public final View mCellView;
    /**
     * Click target for playback in VOD and live sections. The text area below is the click target
     * that opens details.
     */
    public final View mCellAreaThumb;

    public final View mTextArea;
    public final ImageView mCellThumb;
    public final ImageView mPlayIcon;
    public final TextView mCellTitle;
    public final TextView mCellSubTitle;

    /**
     * This text view overlays the thumbnail.
     */
    public final TextView mOverlayTag;

    /**
     * The season and episode data that only VOD Episodes display
     */
    public final TextView mSeasonEpisode;

    public final ProgressBar mProgressBar;

    public final ImageView mVevoLogo;

    /**
     * Layouts for different cell kinds share this holder. findViewById returns null for any id the
     * given layout lacks, so a field for a view that is not in this cell's layout stays null.
     */
    public BaseRecyclerViewHolder(View v) {
        super(v);
        mView = v;

        // Channel Specific variables
        mChannelThumb = (ImageView) v.findViewById(R.id.channel_thumb);
        mChannelNumber = (TextView) v.findViewById(R.id.channel_number);
        mChannelName = (TextView) v.findViewById(R.id.channel_name);
        mChannelType = (ImageView) v.findViewById(R.id.channel_type);

        // Media specific items
        mCellThumb = (ImageView) v.findViewById(R.id.cell_thumb);
        mPlayIcon = (ImageView) v.findViewById(R.id.cell_icon_play);
        mTextArea = v.findViewById(R.id.cell_area_txt);
        mCellTitle = (TextView) v.findViewById(R.id.cell_txt_title);
        mCellSubTitle = (TextView) v.findViewById(R.id.cell_txt_desc);
        mOverlayTag = (TextView) v.findViewById(R.id.cell_overlay_tag);

        // Vod Specific
        mSeasonEpisode = (TextView) v.findViewById(R.id.cell_season_episode);

        // Market Specific variables
        mProgressBar = (ProgressBar) v.findViewById(R.id.mkt_cell_progress);

        //State4 Vod cell
        mVevoLogo = (ImageView) v.findViewById(R.id.vod_vevo_logo);

        // Entire views
        mCellView = v.findViewById(R.id.cell);
        // The root "cell" view is the click target in poster sections.
        mCellAreaThumb = v.findViewById(R.id.cell_area_thumb);
    }
}
