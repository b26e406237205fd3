package com.symerex.client.connect.mobile.tablet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.SimpleFrescoControllerListener;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.details.DetailsSection;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of RecyclerView Adapter used for the NetworkDetails screen
 */
public class DetailsSectionAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder,
        View, DetailsSection, View> {

    private static final String TAG = DetailsSectionAdapter.class.getSimpleName();

    /**
     * Sentinel for "no color set". A color whose int value equals Integer.MAX_VALUE is treated as
     * unset and never applied.
     */
    private static final int NO_COLOR_DEFINED = Integer.MAX_VALUE;

    private final Activity mActivity;

    private int mSectionColor;

    private int mTextColor = NO_COLOR_DEFINED;

    /**
     * The posters are not a standard tile we use for other generic categories
     */
    private final int mPosterWidth;
    private final int mPosterHeight;

    /**
     * Fixed view for the header data
     */
    private class FixedViewHolder extends RecyclerView.ViewHolder {

        FixedViewHolder(View v) {
            super(v);
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        /* package */
        final View mLayout;

        public final TextView mTitle;

        DividerViewHolder(View v) {
            super(v);
            mLayout = v;
            mTitle = (TextView) v.findViewById(R.id.cell_txt_title);
        }
    }

    // Describes the data structure of the ViewHolder used for the section list
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        final View mLayout;
        final List<BaseRecyclerViewHolder> mList;

        public SectionViewHolder(View v) {
            super(v);
            mLayout = v;
            mList = new ArrayList<>();
        }
    }

    /**
     * Constructor.
     *
     * @param activity The hosting Activity
     */
    public DetailsSectionAdapter(Activity activity) {
        mActivity = activity;
        // With no section color, backgrounds keep whatever the layouts define.
        mSectionColor = NO_COLOR_DEFINED;   // Default of no color defined ( use what exists )

        Resources r = activity.getResources();
        mPosterWidth = r.getInteger(R.integer.shows_image_width);
        mPosterHeight = r.getInteger(R.integer.shows_image_height);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new FixedViewHolder(getHeader());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * View types come from DetailsSection.getType(): 0 is a divider/title row, 1 poster, 2 VOD and
     * 3 live sections. Header (-2) and footer (-3) types are handled by the base adapter.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case DetailsSection.HEADER:
                v = LayoutInflater.from(parent.getContext())
                                  .inflate(getHeaderLayoutId(), parent, false);
                return new DividerViewHolder(v);

            case DetailsSection.POSTER:
                v = LayoutInflater.from(parent.getContext())
                                  .inflate(getPosterSectionLayoutId(), parent, false);
                break;

            case DetailsSection.VOD:
                v = LayoutInflater.from(parent.getContext())
                                  .inflate(getVodSectionLayoutId(), parent, false);
                break;

            case DetailsSection.LIVE:
                v = LayoutInflater.from(parent.getContext())
                                  .inflate(getLiveSectionLayoutId(), parent, false);
                break;

            default:
                // This should never happen
                MobiLog.getLog().w(TAG, "View not initiated properly, will throw NPE");
                return null;
        }

        // From here down we only deal with the section layouts

        SectionViewHolder sectionViewHolder;
        sectionViewHolder = new SectionViewHolder(v);

        // Construct the list of Base Cells ( real VHs ) that this 'section' contains
        LinearLayout llGroup = (LinearLayout) v;
        for (int i = 0; i < llGroup.getChildCount(); i++) {
            View tempv = llGroup.getChildAt(i);

            sectionViewHolder.mList.add(new BaseRecyclerViewHolder(tempv));
        }

        return sectionViewHolder;
    }

    protected int getHeaderLayoutId() {
        return R.layout.activity_network_details_section_cell;
    }

    protected int getVodSectionLayoutId() {
        return R.layout.details_vod_section;
    }

    protected int getLiveSectionLayoutId() {
        return R.layout.details_live_section;
    }

    protected int getPosterSectionLayoutId() {
        return R.layout.details_poster_section;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Nothing to bind here.
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Nothing to bind here.
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // A type-0 row must have been created as a DividerViewHolder and any other type as a
        // SectionViewHolder, or the casts below fail.
        final DetailsSection publicVHData = getItem(position);
        if (publicVHData.getType() == DetailsSection.HEADER) {
            setHeaderDetails((DividerViewHolder) viewHolder, publicVHData);
        } else {
            SectionViewHolder svh = (SectionViewHolder) viewHolder;

            // If we defined a color for this section ... use it
            if (mSectionColor != NO_COLOR_DEFINED) {
                svh.mLayout.setBackgroundColor(mSectionColor);
            }

            /*
             * Retrieves the List of BaseRecyclerViewHolders that this VH contains
             */
            int contentViewHolderSize = svh.mList.size();

            // Iterate over the number of CVH this section has loaded
            for (int i = 0; i < contentViewHolderSize; ++i) {
                // Grab a specific CVH out of the preloaded set
                final BaseRecyclerViewHolder contentViewHolder = svh.mList.get(i);
                // Holders are recycled, so cells beyond the item count, or all cells when the data
                // is null, are set GONE rather than left showing old content.
                if (publicVHData.getData() != null && i < publicVHData.getData().size()) {
                    final ContentData contentViewData = publicVHData.getData().get(i);
                    contentViewHolder.mView.setVisibility(View.VISIBLE);
                    bindData(publicVHData.getType(), contentViewHolder, contentViewData, i,
                            publicVHData.getContentOrderingSource());
                    colorTextViews(contentViewHolder);
                } else {
                    contentViewHolder.mView.setVisibility(View.GONE);
                }
            }

            int dataSize = 0;
            if (publicVHData.getData() != null) {
                dataSize = publicVHData.getData().size();
            }
            // This runs after binding, so the visible cells are already filled before the throw
            // when the data has more items than the layout has cells.
            if (dataSize > svh.mList.size()) {
                throw new IllegalStateException(
                        "UI contains less cells than the # of content items it is supposed to represent! Layout only contains " +
                                svh.mList.size() +
                                " child elements but represents" +
                                publicVHData.getData().size() + " items.");
            }
        }
    }

    private void setHeaderDetails(final DividerViewHolder viewHolder,
            final DetailsSection publicVHData) {
        if (mSectionColor != NO_COLOR_DEFINED) {
            viewHolder.mLayout.setBackgroundColor(mSectionColor);
        }
        colorTextViews(viewHolder);
        viewHolder.mTitle.setText(publicVHData.getTitle());
    }

    @Override
    public int getItemViewType(int position) {
        // Footer is checked before header. Every other position uses its section's type as the
        // view type, which onCreateItemViewType switches on.
        return isFooterPosition(position) ?
                -3 :
                isHeaderPosition(position) ? -2 : getItem(position).getType();
    }

    /**
     * position is the cell's index within its section and is used only for analytics on clicks.
     */
    private void bindData(final int VHType,
            final BaseRecyclerViewHolder contentViewHolder,
            final ContentData contentViewData,
            final int position,
            final ContentInfo.Source contentDataSource) {
        if (contentViewData.getType() == ContentData.Type.CHANNEL) {
            // Generic setting of channel data
            contentViewHolder.mChannelName.setText(contentViewData.getChannelData().getName());
            // The displayed number is the channel's EPG display position, not its id.
            String description =
                    Integer.toString(EpgData.getInstance().getDisplayPosition(contentViewData.getChannelData().getId()));
            contentViewHolder.mChannelNumber.setText(description);

            final String mediaAspectRatio = contentViewData.getChannelData().getMediaAspectRatio();
            contentViewHolder.mChannelType.setVisibility(
                    "16x9".equals(mediaAspectRatio) ? View.VISIBLE :
                    View.INVISIBLE);
        } else if (contentViewData.isVod()) {
            contentViewHolder.mCellTitle.setText(contentViewData.getTitle());

            if (contentViewData.getType() == ContentData.Type.EPISODE) {
                // Only some layouts contain a season/episode view, so it may be null.
                if (contentViewHolder.mSeasonEpisode != null) {
                    String seasonNumber = UIUtils.getSeasonNumber(
                            ((OnDemandItem) contentViewData.getVodData()).getData(), mActivity);
                    contentViewHolder.mSeasonEpisode.setVisibility(
                            MobiUtil.isEmpty(seasonNumber) ? View.GONE : View.VISIBLE);
                    contentViewHolder.mSeasonEpisode.setText(seasonNumber);
                }

                // Episodes don't display the sub-title
                contentViewHolder.mCellSubTitle.setVisibility(View.GONE);
            }

            // Clip and music cells show the network as the subtitle. Other VOD types keep the
            // subtitle text from the previous bind.
            if (contentViewData.getType() == ContentData.Type.CLIP ||
                contentViewData.getType() == ContentData.Type.MUSIC) {
                if (contentViewHolder.mCellSubTitle != null) {
                    contentViewHolder.mCellSubTitle.setVisibility(View.VISIBLE);
                    contentViewHolder.mCellSubTitle.setText(contentViewData.getNetwork());
                }
            }
        } else {
            contentViewHolder.mCellTitle.setText(contentViewData.getTitle());

            if (contentViewHolder.mCellSubTitle != null) {
                contentViewHolder.mCellSubTitle.setText(contentViewData.getNetwork());
            }
        }

        /*
         * If we have a given default BG color for the VH, change the
         * TextAreaBackground.
         */
        if (mSectionColor != NO_COLOR_DEFINED) {
            contentViewHolder.mTextArea.setBackgroundResource(
                    R.drawable.selector_semitransparent_cell_textarea);
        }

        // Updates the play icon to the newly selected data item
        UIUtils.updatePlayIcon(contentViewHolder.mPlayIcon, contentViewData);

        UIUtils.updateRecentTag(contentViewHolder.mOverlayTag, contentViewData);

        // Defines Unique listeners for the current VH goes to Preview, go to playback etc
        switch (VHType) {
            case DetailsSection.POSTER:
                contentViewHolder.mCellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtils.goToDetails(mActivity, contentViewData);
                    }
                });
                break;

            case DetailsSection.VOD:
                contentViewHolder.mCellAreaThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.updateContentName(contentViewData.getTitle());
                        Analytics.updateContentAssetType(contentViewData.getRefType());
                        initiatePlayback(contentViewData, VHType);
                    }
                });
                contentViewHolder.mTextArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Logs analytics information, if any
                        logTileInfo(contentViewData, position, contentDataSource);

                        UIUtils.goToDetails(mActivity, contentViewData);
                    }
                });
                break;

            case DetailsSection.LIVE:
                contentViewHolder.mCellAreaThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initiatePlayback(contentViewData, VHType);
                    }
                });
                contentViewHolder.mTextArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtils.goToDetails(mActivity, contentViewData);
                    }
                });
                break;
        }

        // Poster sections use a sized poster image. VOD sections load the cell thumbnail, and live
        // sections load the channel thumbnail.
        switch (VHType) {
            case DetailsSection.POSTER:
                loadPosterImage(contentViewData, contentViewHolder.mCellThumb,
                        contentViewHolder.mCellTitle, contentViewHolder.mTextArea);
                break;
            case DetailsSection.VOD:
                loadImage(contentViewData, contentViewHolder.mCellThumb);
                break;
            case DetailsSection.LIVE:
                loadImage(contentViewData, contentViewHolder.mChannelThumb);
                break;
        }
    }

    protected void loadImage(final ContentData data, final ImageView thumbnail) {
        FrescoHelper.loadTile(data.getThumbnailId(),
                data.getThumbnailFormat(), thumbnail);
    }

    /**
     * Load the Poster Image for this cell and listen for if the image is set.
     * If the image set then we hide the title associated with this cell.
     *
     * @param data The data we are loading into this UI image
     * @param thumbnail The Fresco ImageView to load
     * @param titleView The Title view to hide if we sucessfully loaded data
     * @param textArea to hide the title and description while loading
     */
    private void loadPosterImage(final ContentData data, final ImageView thumbnail,
            final TextView titleView, final View textArea) {
        // The text area stays hidden from the start of the load. Only the title is toggled by the
        // image listener.
        if (textArea != null) {
            textArea.setVisibility(View.GONE);
        }
        new FrescoImage.Builder(thumbnail)
                .setStrictImagePreference(new String[]{"poster"}, data)
                .size(mPosterWidth, mPosterHeight)
                .listener(new SimpleFrescoControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // Show the title until an image is set
                        titleView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo,
                            Animatable animatable) {
                        // We have found a poster image to load so hide the title etc
                        titleView.setVisibility(View.GONE);
                    }
                }).build().loadImage();
    }

    /**
     * Play wrapper. Leveraged by classes that may require extra play ( like livetv )
     *
     * @param contentData The data to play
     * @param sectionType hints at the playback type to launch.
     */
    protected void initiatePlayback(final ContentData contentData, final int sectionType) {
        UIUtils.initiatePlayback(mActivity, contentData);
    }

    /**
     * Create the PlayList specific to the current section type
     *
     * @param selectedId the id of the selected item; the playlist holds the items after it
     * @param sectionType The type of section that should be in this playlist
     * @return The completed Playlist
     */
    protected List<ContentData> createPlaylist(final String selectedId, final int sectionType) {
        List<ContentData> playlistIds = new ArrayList<>();
        boolean isSelectedIdReached = false;

        // Starts after the header positions.
        for (int curSection = getFirstItemPosition(); curSection < getItemCount(); ++curSection) {
            // Holds a set of data describing the section
            final DetailsSection detailSection = getItem(curSection);

            // Find the proper section type to make a playlist of
            if (detailSection.getType() == sectionType) {

                // Grab the data releated to the Vod's of this section
                for (ContentData data : detailSection.getData()) {

                    final String contentId = data.getId();
                    if (contentId != null) {
                        // Find the current data item for this playlist
                        if (contentId.equals(selectedId)) {
                            isSelectedIdReached = true;
                        } else if (isSelectedIdReached) {
                            // After the selected item is found, populate the playlist
                            playlistIds.add(data);
                        }
                    }
                }
            }
        }

        return playlistIds;
    }

    /**
     * Set a color for the background of the sections
     *
     * @param color The background color
     */
    public void setSectionColor(int color) {
        mSectionColor = color;
    }

    /**
     * Add a defined color to the font of the text
     *
     * @param color The text color
     */
    public void setTextColor(final int color) {
        mTextColor = color;
    }

    /**
     * Color the text in the header of views when applicable
     *
     * @param divVH text area to color
     */
    private void colorTextViews(DividerViewHolder divVH) {
        if (mTextColor != NO_COLOR_DEFINED) {
            divVH.mTitle.setTextColor(mTextColor);
        }
    }

    /**
     * Color the text in the view holder cells when applicable
     *
     * @param contentViewHolder textViews to color
     */
    private void colorTextViews(BaseRecyclerViewHolder contentViewHolder) {
        if (mTextColor != NO_COLOR_DEFINED) {
            if (contentViewHolder.mCellTitle != null) {
                contentViewHolder.mCellTitle.setTextColor(mTextColor);
            }
            if (contentViewHolder.mCellSubTitle != null) {
                contentViewHolder.mCellSubTitle.setTextColor(mTextColor);
            }
            if (contentViewHolder.mSeasonEpisode != null) {
                contentViewHolder.mSeasonEpisode.setTextColor(mTextColor);
            }
        }
    }

    /**
     * Logs analytics information for an tile when its clicked
     *
     * @param recyclerViewDataItem the clicked content
     * @param contentItemPosition position of the tile in its section
     * @param contentOrderingSource content ordering source
     */
    private void logTileInfo(final ContentData recyclerViewDataItem, final int contentItemPosition,
            ContentInfo.Source contentOrderingSource) {
        if (fillAnalyticsInfo(recyclerViewDataItem, contentItemPosition, contentOrderingSource)) {
            Analytics.logTileInfo();
        }
    }

    /**
     * Fills analytics information for an tile when its clicked
     *
     * @param recyclerViewDataItem the clicked content
     * @param contentItemPosition position of the tile in its section
     * @param contentOrderingSource content ordering source
     * @return true if the information was filled
     */
    private boolean fillAnalyticsInfo(final ContentData recyclerViewDataItem,
            final int contentItemPosition, ContentInfo.Source contentOrderingSource) {
        boolean status;
        String categorySection = null;

        // Only related-content sections get a category name. For every other source this returns
        // false and nothing is logged.
        if (ContentInfo.Source.RELATED_CONTENT == contentOrderingSource) {
            categorySection = "Item Similarities";
        }

        // Both the category and the source value must be valid before any analytics fields are
        // filled.
        if (!MobiUtil.isValid(categorySection) || !(MobiUtil.isValid(contentOrderingSource.getValue()))) {
            status = false;
        } else {
            Analytics.fillNavigationInfo("", "", contentItemPosition, "", "", recyclerViewDataItem, categorySection);
            Analytics.fillContentInfo(recyclerViewDataItem, contentOrderingSource.getValue());
            // The ordering source is also stored on the shared log content info so later events
            // carry it.
            MobiLog.getLog().getContentInfo().setContentOrderingSource(contentOrderingSource);
            status = true;
        }

        return status;
    }

}
