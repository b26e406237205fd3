/*
 * Shows the details screen for a video-on-demand movie and its related videos. onCreate builds a
 * RecyclerView whose adapter holds an inflated header view. initData fetches inventory for mRefId
 * on an IO thread and handles the result on the main thread. The first returned item becomes
 * mOnDemandItem and mContentData, which fill the header and start the related-videos request;
 * populateRelatedVideos turns that list into poster sections. A Palette swatch taken from the
 * background image recolors the header and section headers, and the playback callbacks swap
 * between the player container and the details layout. Both content fields stay null until
 * inventory succeeds, so several methods check them first.
 */
package com.symerex.client.connect.mobile.details;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.tablet.DetailsSectionAdapter;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * {@link DetailsBaseActivity Overrides methods to display the details and facts of the Video On Demand
 * along with the Related Videos}
 *
 */
public class DetailsMovieActivity extends DetailsBaseActivity implements View.OnClickListener {
    public static final String TAG = DetailsMovieActivity.class.getSimpleName();

    /**
     * The adapter gets this exact list in init, so populateRelatedVideos must clear and refill it
     * in place rather than replace it, or the adapter would keep showing the old list.
     */
    private List<DetailsSection> mRecyclerData;
    private DetailsSectionAdapter mDetailsSectionAdapter;

    /**
     * Null until an inventory response has a first item; getScreenName, getSkuIds and
     * updateProgressBarAndButtonUI all branch on that.
     */
    private OnDemandItem mOnDemandItem;
    private ContentData mContentData;

    /**
     * Assigned only on tablets; on phones it stays null and is passed as null to
     * setupMoreLessTextButton.
     */
    private TextView mMoreTextView;

    /**
     * Both are assigned in initializePlaybackComponents, which onPlaybackEnded relies on having
     * run first.
     */
    private FrameLayout mPlayerContainer;
    private CoordinatorLayout mDetailsContainer;

    /**
     * Copied from the item's duration even when it is zero or negative, and stays 0 until data
     * loads; it feeds the progress bar update.
     */
    private long mMediaDurationSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_movie);
        // The recycler must be found before initViews attaches the adapter to it and before
        // initHeader uses it as the parent for inflating the header.
        mRecyclerView = (RecyclerView) findViewById(R.id.details_movies_recycler_view);

        // init must run first: it creates the adapter that initViews sets on the recycler and that
        // initHeader hands the header to.
        init();
        initActionBar("");
        initViews(false);
        initHeader();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (AppManager.isTablet()) {
            mMoreTextView = (TextView) mHeader.findViewById(R.id.details_txt_more);
        }
        // These lookups work only because initHeader has already inflated mHeader.
        mDetailsPlayButton = (FloatingActionButton) mHeader.findViewById(R.id.details_btn);
        if(mDetailsPlayButton != null) {
            mDetailsPlayButton.setOnClickListener(this);
        }
        mWatchlistButton = (Button) mHeader.findViewById(R.id.details_watchlist_btn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a reference id there is nothing whose progress could be shown, so the refresh is
        // skipped.
        if(mRefId != null) updateProgressBarAndButtonUI();
    }

    private void init() {
        mRecyclerData = new ArrayList<DetailsSection>();

        mDetailsSectionAdapter = new DetailsSectionAdapter(this);

        mDetailsSectionAdapter.setItems(mRecyclerData);
        mDetailsSectionAdapter.setSectionColor(UIUtils.getColor(this, R.color.details_section_default_color));
        mDetailsSectionAdapter.setTextColor(UIUtils.getColor(this, R.color.details_section_default_text_color));
    }

    @Override
    protected void initViews(boolean hasListView) {
        super.initViews(hasListView);

        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mDetailsSectionAdapter);
        }
    }

    @Override
    protected void refreshUI(String action) {
        // Don't process the action. No need to process ownership changes as well
        updateProgressBarAndButtonUI();
        // The watchlist button needs the title, so it is updated only once content has loaded.
        if(mContentData != null) updateWatchlistButton(mWatchlistButton,mRefId ,mContentData.getTitle(), "movies");
    }

    @Override
    protected void initData() {

        setSpinnerVisible(true);
        // Kept in mGetDataSubscription so the request can be tracked as a subscription; the
        // callbacks below run on the main thread because of observeOn.
        mGetDataSubscription = AppManager.getModels().getOnDemand().getInventories(mRefId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnDemandResponse>() {
                    @Override
                    public void call(OnDemandResponse onDemandResponse) {
                        setSpinnerVisible(false);
                        // hasFirstItem guards the get(0) below; an empty item list falls through
                        // to the error branch.
                        if (MobiUtil.hasFirstItem(onDemandResponse.getItems())) {
                            //make service call to load related data only
                            getRelatedVideos();

                            // Only the first item is used; any further items in the response are
                            // ignored.
                            mOnDemandItem = (OnDemandItem) onDemandResponse.getItems().get(0);
                            mContentData = ContentDataFactory.fromOnDemandItem(mOnDemandItem);
                            // update UI elements with the OnDemand Data
                            updateMovieDetailsUI();

                            // Log content view event
                            logScreenView();

                            // Playback starts right away only when both flags are set, so a normal
                            // visit waits for the play button.
                            if (mShouldStartFullScreenPlayback && mIsDeepLink) {
                                initializePlayerOnDetailsLoaded(createPlaylistBuilder(), mContentData);
                            }
                        } else {
                            // An empty response is reported through the same error path as a
                            // failure, with a null throwable.
                            displayError(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setSpinnerVisible(false);
                        getLog().e(TAG, "onInventoryRequestFailure response: {}",
                                throwable.getLocalizedMessage());
                        displayError(throwable);
                    }
                });
    }

    private void updateMovieDetailsUI() {

        // Without item data none of the header setters below can run, and the buttons stay hidden.
        if (mOnDemandItem == null || mOnDemandItem.getData() == null) {
            return;
        }

        VideoOnDemandData onDemandData = mOnDemandItem.getData();

        // These steps read mContentData (the tablet poster and the watchlist title), so it must
        // already be set, as initData does before calling this.
        setThumbnail(onDemandData);
        setHeaderDetails(onDemandData);
        setDescriptionDetails(onDemandData);
        setCastCrewDetails(onDemandData);
        updateProgressBarAndButtonUI();

        // The play buttons become visible only after the header has been filled.
        if(mDetailsBtn != null) mDetailsBtn.setVisibility(View.VISIBLE);
        if(mDetailsPlayButton != null) mDetailsPlayButton.setVisibility(View.VISIBLE);
    }

    private void setThumbnail(VideoOnDemandData onDemandData) {

        // Tablet: the header shows a poster thumbnail as well

        if (AppManager.isTablet()) {
            ImageView detailsThumb = (ImageView) mHeader.findViewById(R.id.details_thumb);

            // The tablet poster uses a resource-defined image type order and size, and takes its
            // source from mContentData rather than onDemandData.
            String[] mImageTypePriority = getResources().getStringArray(R.array.movies_image_type_pref);
            int mImageWidth = getResources().getInteger(R.integer.movies_image_width);
            int mImageHeight = getResources().getInteger(R.integer.movies_image_height);

            FrescoHelper.loadImageWithTypePriority(mImageTypePriority, mContentData, mImageWidth, mImageHeight, detailsThumb);
        }

        ImageView view = (ImageView) findViewById(R.id.details_background);

        if (view != null) {
            Resources res = getResources();

            // The background image is requested with the item's thumbnail id and formats at the
            // wallpaper size; the postprocessor samples its colors.
            FrescoImage.Builder builder =
                    new FrescoImage.Builder(onDemandData.thumbnail_id, view)
                            .thumbnailFormat(onDemandData.thumbnail_formats)
                            .size(res.getInteger(R.integer.bg_wallpaper_width), res.getInteger(R.integer.bg_wallpaper_height))
                            .postprocessor(new BasePostprocessor() {
                                @Override
                                public void process(final Bitmap bitmap) {
                                    super.process(bitmap);
                                    // Fresco runs postprocessors off the main thread, so all view
                                    // and adapter changes are posted to mHandler.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Palette.Swatch swatch = UIUtils.generateSwatchFromBitmap(bitmap);

                                            // If no swatch can be made, the default colors set in
                                            // init and the layout stay in place.
                                            if (swatch != null) {
                                                int rgb = swatch.getRgb();
                                                int textColor = swatch.getBodyTextColor();

                                                // OR-ing in 0xFF000000 forces full opacity: a body
                                                // text color of 0x80FFFFFF becomes 0xFFFFFFFF.
                                                colorizeTextViews(0xFF000000 | textColor);

                                                // The header background uses the swatch color with
                                                // the resource-defined alpha; tablets tint the whole
                                                // header section, phones only the description block.
                                                int setAlphaRgb = UIUtils.getARGB(getResources().getInteger(R.integer.details_header_alpha), rgb);

                                                if (AppManager.isTablet()) {
                                                    mHeader.findViewById(R.id.movie_header_section).setBackgroundColor(setAlphaRgb);
                                                } else {
                                                    mHeader.findViewById(R.id.details_movie_desc).setBackgroundColor(setAlphaRgb);

                                                }

                                                // The cast and crew block gets the swatch color
                                                // without the extra alpha.
                                                mHeader.findViewById(R.id.movie_layout_castcrew).setBackgroundColor(rgb);

                                                // The section headers take the new color, and the
                                                // adapter is notified so the visible rows repaint.
                                                mDetailsSectionAdapter.setSectionColor(rgb);
                                                mDetailsSectionAdapter.notifyItemsChanged();
                                            }
                                        }
                                    });
                                }
                            });
            builder.build().loadImage();
        }
    }


    /**
     * Applies one opaque color to the header texts, the rating divider, each cast and crew row and
     * each text child of the genre layout.
     */
    private void colorizeTextViews(int color) {
        ((TextView) mHeader.findViewById(R.id.details_txt_title)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_desc)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_none)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_release_date)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_duration)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_rating)).setTextColor(color);
        ((TextView) mHeader.findViewById(R.id.details_txt_genre)).setTextColor(color);

        View view = mHeader.findViewById(R.id.rating_divider_vertical);
        if (view != null) {
            view.setBackgroundColor(color);
        }

        ((TextView) mHeader.findViewById(R.id.details_txt_cast_crew_title)).setTextColor(color);

        LinearLayout castcrew = (LinearLayout) mHeader.findViewById(R.id.details_txt_cast_crew_details);
        // The rows here are the ones added by setCastCrewDetails, each holding a txt_title and a
        // txt_value view.
        for (int i = 0; i < castcrew.getChildCount(); i++) {
            View layout = castcrew.getChildAt(i);
            TextView titleTextView = (TextView) layout.findViewById(R.id.txt_title);
            TextView valueTextView = (TextView) layout.findViewById(R.id.txt_value);

            titleTextView.setTextColor(color);
            valueTextView.setTextColor(color);
        }

        LinearLayout genre = (LinearLayout) mHeader.findViewById(R.id.movie_layout_desc);
        for (int i = 0; i < genre.getChildCount(); i++) {
            // The instanceof check skips children of the genre layout that are not TextViews.
            if (genre.getChildAt(i) instanceof TextView) {
                ((TextView)genre.getChildAt(i)).setTextColor(color);
            }
        }

    }

    /**
     * Fills title, year, duration, rating and genres. Each text view is shown only when its value
     * is valid, and each divider is shown only when the value beside it exists.
     */
    private void setHeaderDetails(VideoOnDemandData onDemandData) {
        View view;

        // Title
        view = mHeader.findViewById(R.id.details_txt_title);

        setHeaderTextViewValue(view, onDemandData.name);

        // Year
        view = mHeader.findViewById(R.id.details_txt_release_date);

        setHeaderTextViewValue(view, onDemandData.year);

        // Duration
        if (onDemandData.duration > 0) {
            view = mHeader.findViewById(R.id.details_txt_duration);

            setHeaderTextViewValue(view, AppUtils.getFormattedDuration(onDemandData.duration));

            view = mHeader.findViewById(R.id.duration_divider_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        mMediaDurationSec = onDemandData.duration;

        // Rating
        view = mHeader.findViewById(R.id.details_txt_rating);

        setHeaderTextViewValue(view, onDemandData.child_protection_rating);

        // The rating divider is shown only for a valid rating, matching the rule that hides an
        // invalid rating text.
        if (MobiUtil.isValid(onDemandData.child_protection_rating)) {
            view = mHeader.findViewById(R.id.rating_divider_vertical);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        // Genre
        showGenreList(FilterManager.getInstance().getDisplayGenres(onDemandData.genre_list));

        // mContentData.getTitle() assumes content data exists, which holds on the path from
        // initData.
        updateWatchlistButton(mWatchlistButton, mRefId ,mContentData.getTitle(), "movies");
    }

    /**
     * Invalid values hide the view with GONE, so it takes no space in the header.
     */
    private void setHeaderTextViewValue(View view, String value) {

        if (MobiUtil.isValid(value)) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view).setText(value);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    private void setDescriptionDetails(VideoOnDemandData data) {
        // Description
        if (MobiUtil.isValid(data.description)) {
            TextView textViewDesc = (TextView) mHeader.findViewById(R.id.details_txt_desc);
            textViewDesc.setText(data.description);

            // The description collapses to a resource-defined number of lines, and
            // Integer.MAX_VALUE lets the expanded state show it all.
            UIUtils.setupMoreLessTextButton(textViewDesc, mMoreTextView,
                    getResources().getInteger(R.integer.movie_details_max_collapsed_description_lines),
                    Integer.MAX_VALUE,
                    getResources());

        } else {
            // With no description, the placeholder text takes its place.
            mHeader.findViewById(R.id.details_txt_desc).setVisibility(View.GONE);
            mHeader.findViewById(R.id.details_txt_none).setVisibility(View.VISIBLE);
        }
    }

    private void setCastCrewDetails(VideoOnDemandData onDemandData) {

        View movieLayoutCastCrew = mHeader.findViewById(R.id.movie_layout_castcrew);

        // The whole section is hidden only when both lists are empty; one non-empty list is enough
        // to show it.
        if (MobiUtil.isEmpty(onDemandData.directors_list)
                && MobiUtil.isEmpty(onDemandData.actors_list)) {
            // Cast and Crew (writers are not present in the response)
            movieLayoutCastCrew.setVisibility(View.GONE);

        } else {

            // Cast and Crew (writers are not present in the response)
            movieLayoutCastCrew.setVisibility(View.VISIBLE);

            LinearLayout castGroupView = (LinearLayout) mHeader.findViewById(R.id.details_txt_cast_crew_details);
            // Clearing first means that running this again rebuilds the rows rather than appending
            // a second set.
            castGroupView.removeAllViews(); // avoid duplicate rows
            String[] castCrewArray = getResources().getStringArray(R.array.movie_detail_cast_crew);
            // Rows follow the order of the array resource, and entries are matched against the
            // labels case-insensitively; an entry that matches none keeps an empty value and is
            // not added.
            for (String item : castCrewArray) {

                View v = View.inflate(this, R.layout.activity_details_movie_castcrew_row, null);
                TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
                TextView txtValue = (TextView) v.findViewById(R.id.txt_value);

                // get directors, writers and actors value fields
                String title = "";
                String value = "";

                if (item.equalsIgnoreCase(getString(R.string.cast_crew_director))) {
                    title = getString(R.string.cast_crew_director);
                    value = MobiUtil.listToString(onDemandData.directors_list, ", ");
                } else if (item.equalsIgnoreCase(getString(R.string.cast_crew_writers))) {
                    // Writers always get an empty value, so that row is never added.
                    title = getString(R.string.cast_crew_writers);
                    // N/A for now
                    value = "";
                } else if (item.equalsIgnoreCase(getString(R.string.cast_crew_actors))) {
                    title = getString(R.string.cast_crew_actors);
                    value = MobiUtil.listToString(onDemandData.actors_list, ", ");
                }

                // only set title and value and add the row if the value is defined
                if (!MobiUtil.isEmpty(value)) {
                    txtTitle.setText(title);
                    txtValue.setText(value);
                    castGroupView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                }
            }
        }
    }



    @Override
    public String getScreenName() {
        // No screen name is given until the item has loaded.
        return mOnDemandItem == null ? null : "DetailPage/Movies";
    }

    @Override
    protected List<String> getSkuIds() {
        // This assumes a loaded item always has data; a null item gives null SKU ids.
        return mOnDemandItem == null ? null : mOnDemandItem.getData().sku_ids;
    }

    @Override
    protected Object getContentInfo() {
        return mOnDemandItem;
    }

    @Override
    public void onClick(View v) {

        // Only the details play button is handled; clicks from any other view do nothing.
        if (v.getId() == R.id.details_btn) {
            PlaylistProvider.Builder playlistBuilder = createPlaylistBuilder();
            onPlayButtonSelected(playlistBuilder, mContentData);
        }
    }

    /**
     * Update the progress bar to current percentage and set the button state accordingly
     */
    @Override
    protected void updateProgressBarAndButtonUI() {
        // Before loading, both the duration (0) and the SKU ids (null) are passed to the base
        // update.
        VideoOnDemandData data = (mOnDemandItem != null) ? mOnDemandItem.getData() : null;
        updateProgressBarAndButtonUI(mMediaDurationSec,
                (data != null) ? data.sku_ids : null);
        // INVISIBLE keeps the button's layout space until content exists.
        if(mDetailsPlayButton != null) mDetailsPlayButton.setVisibility((mContentData != null) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * To display Genre List of the video selected
     * @param genreList: List of strings for genre
     */
    private void showGenreList(List<String> genreList) {
        // An empty genre list leaves the genre view in its layout state.
        if (MobiUtil.isEmpty(genreList)) {
            return;
        }

        TextView textViewGenre = (TextView) mHeader.findViewById(R.id.details_txt_genre);

        String genreListStr;

        if (AppManager.isTablet()) {
            int length = genreList.size();

            // Tablets show at most Constants.NO_OF_GENRE_FOR_MOVIE_DETAILS genres; min with the
            // size keeps subList in range when there are fewer.
            List<String> newList = genreList.subList(0, Math.min(length, Constants.NO_OF_GENRE_FOR_MOVIE_DETAILS));

            // Tablets join with " ," and phones with ",", so two genres read "Drama ,Comedy" on a
            // tablet and "Drama,Comedy" on a phone.
            genreListStr = MobiUtil.listToString(newList, " ,");
        } else {
            genreListStr = MobiUtil.listToString(genreList, ",");
        }

        textViewGenre.setText(genreListStr);
        textViewGenre.setVisibility(View.VISIBLE);
    }

    @Override
    protected SearchRequest createRelatedSearchRequest(){
        // default request
        getLog().d(TAG, "Creating related search request");
        // The data source's default request data is cast to a SearchRequest.Builder and then
        // narrowed to VOD movie recommendations for this reference id.
        SearchRequest.Builder bldr = (SearchRequest.Builder) mRelatedDataSource.createRequestData();
        // decorate for this caller
        bldr.refId(mRefId);
        bldr.ofType(SearchRequest.MediaType.VOD);
        bldr.ofRecommendationType(SearchRequest.RecommendationType.MOVIE);
        return bldr.build();
    }

    private void initHeader() {
        // The recycler is passed as parent only for layout params (attach is false); the adapter
        // places the header as a row.
        mHeader = getLayoutInflater().inflate(R.layout.activity_details_movie_header, mRecyclerView, false);
        mDetailsSectionAdapter.setHeader(mHeader);
        // The progress bar lives in the header, so it can only be found after this inflation.
        mDetailsProgress = (ProgressBar) mHeader.findViewById(R.id.progress_bar);
    }

    @Override
    protected boolean hasRelatedVideos() {
        return true;
    }

    @Override
    protected void populateRelatedVideos(List<ContentData> relatedVideos) {

        // A null or empty result leaves the current sections and skips the notify.
        if (MobiUtil.hasFirstItem(relatedVideos)) {
            mRecyclerData.clear();
            List<DetailsSection> temp;

            // The resource cell count sets how many posters go into each section that
            // createSections builds.
            int cellCount = getResources().getInteger(R.integer.details_poster_section_cell_count);
            temp = DetailsSection.createSections(
                    DetailsSection.POSTER, relatedVideos, cellCount);

            // The title row is added only when sections were created, but the adapter is notified
            // either way because the list was cleared.
            if (MobiUtil.isValid(temp)) {
                String movieName = (mContentData != null) ? mContentData.getTitle() : "";
                // With a title such as "Heat", the row uses similar_to_related_videos_title
                // formatted with "Heat"; with no title it falls back to the generic related-videos
                // label.
                mRecyclerData.add(new DetailsSection(MobiUtil.isValid(movieName) ?
                        getString(R.string.similar_to_related_videos_title, movieName)
                        : getString(R.string.details_section_related_videos)));
                mRecyclerData.addAll(temp);
            }
            mDetailsSectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getScrollingView() {
        return mRecyclerView;
    }


    @Override
    public void initializePlaybackComponents() {
        // The player container is shown and the details layout hidden; onPlaybackEnded reverses
        // this.
        mPlayerContainer = (FrameLayout) findViewById(R.id.playback_fragment_container);
        mDetailsContainer = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mPlayerContainer.setVisibility(View.VISIBLE);
        mDetailsContainer.setVisibility(View.GONE);
        mPlayerView = (ViewGroup) findViewById(R.id.playback_video_view);
    }

    @Override
    public void setUpPlayer() {
        // The player is animated only on mobile devices in a portrait window.
        if (AppManager.isMobile() && UIUtils.isPortraitWindow(this)) {
            animatePlayer();
        }
    }

    @Override
    public void onEnterFullScreen() {

    }

    @Override
    public void onFullScreenToInlineTransition() {

    }

    @Override
    public void onPlaybackEnded() {
        // After playback the details layout returns, and progress and buttons refresh to show the
        // new watch position.
        mPlayerContainer.setVisibility(View.GONE);
        mDetailsContainer.setVisibility(View.VISIBLE);
        updateProgressBarAndButtonUI();
    }

    @Override
    public void onInlinePlaybackStarted() {

    }

    private PlaylistProvider.Builder createPlaylistBuilder() {
        // The playlist is a VOD list keyed by mRefId, with the current content data as the current
        // item.
        return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.VOD, mRefId).currentVod(mContentData);
    }
}
