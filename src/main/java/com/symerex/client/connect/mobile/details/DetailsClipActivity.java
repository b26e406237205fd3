/*
 * Shows the details screen for one on-demand clip. onCreate builds the views: a vertical recycler
 * with an inflated metadata header, or the plain main layout used as the header when the recycler
 * is absent. initData fetches the inventory for mRefId on an io thread and handles the result on
 * the main thread. The first item becomes mContentData, which updateUI renders before related
 * clips are requested and playback is prepared. Related clips come back through
 * populateRelatedVideos as adapter sections. mContentData stays null until that response arrives,
 * and onContentChanged reloads everything for a new ref id.
 */
package com.symerex.client.connect.mobile.details;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.tablet.DetailsSectionAdapter;
import com.symerex.client.connect.mobile.tablet.SeriesDetailsSectionAdapter;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for both the play button and the network-name button; updateUI
 * registers both only after mContentData is set.
 */
public class DetailsClipActivity extends DetailsBaseActivity implements View.OnClickListener {

    public static final String TAG = DetailsClipActivity.class.getSimpleName();
    // Number of records to fetch
    private final static int RELATED_VIDEOS_COUNT = 10;
    /**
     * Clip length in seconds from data.duration. It stays 0 until updateUI sees a positive
     * duration, and onResume and refreshUI pass it to updateProgressBarAndButtonUI.
     */
    private long mMediaDurationSec;
    /**
     * Null until the first inventory item arrives, which is why several methods check it before
     * use.
     */
    protected ContentData mContentData;
    private DetailsSectionAdapter mDetailsSectionAdapter;
    /**
     * The same list instance is handed to the adapter with setItems, so clearing or adding here
     * followed by notifyDataSetChanged changes what is shown. It exists only when the layout has a
     * recycler view.
     */
    private List<DetailsSection> mRecyclerData;
    /**
     * Starts empty in initViews and is replaced wholesale by populateRelatedVideos; getPlaylist
     * reads it.
     */
    private List<ContentData> mRelatedContentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_clip);
        mRecyclerView = (RecyclerView) findViewById(R.id.details_clips_recycler_view);
        initActionBar("");
        initViews();
        // The builder carries only the media type and ref id here, because the clip's data has not
        // been loaded yet.
        if (mShouldStartFullScreenPlayback && !mIsDeepLink) { // launch fullscreen playback
            initInlinePlayer(createPlaylistBuilder());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content data may still be null at this point, in which case null sku ids are passed on.
        if (mRefId != null) {
            updateProgressBarAndButtonUI(mMediaDurationSec, mContentData != null ? mContentData.getSkuIds() : null);
        }
    }

    protected void initViews() {
        super.initViews(false);

        mRelatedContentData = new ArrayList<>();
        // On tablets, tapping the outer layout closes the details screen.
        if (AppManager.isTablet()) {
            findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        mDetailsPlayButton = (ImageView) findViewById(R.id.watch_btn);

        // The play FAB stays hidden until updateUI decides with canShowFAB.
        UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), false);
        if (mRecyclerView != null) {
            mRecyclerData = new ArrayList<>();
            mDetailsSectionAdapter = new SeriesDetailsSectionAdapter(this, null);
            mDetailsSectionAdapter.setItems(mRecyclerData);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mDetailsSectionAdapter);

            // The header is inflated against the recycler without attaching it, and the adapter
            // places it. The else branch uses the main layout instead, so every later
            // mHeader.findViewById lookup works with either layout.
            mHeader = getLayoutInflater().inflate(R.layout.activity_details_vod_metadata, mRecyclerView, false);
            mDetailsSectionAdapter.setHeader(mHeader);

        } else {
            mHeader =  findViewById(R.id.main_layout);
        }
        // Looked up through mHeader so the spinner is found in both layout variants.
        mSpinner = ((ProgressBar) mHeader.findViewById(R.id.details_spinner));
    }

    @Override
    protected void initData() {

        // The spinner is hidden on the error paths below, or on success once populateRelatedVideos
        // runs.
        setSpinnerVisible(true);

        mGetDataSubscription = AppManager.getModels().getOnDemand().getInventories(mRefId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<OnDemandResponse>() {
                            @Override
                            public void call(OnDemandResponse response) {
                                // Only the first item of the response is used. A null or empty
                                // list reports an error with a null throwable.
                                if (MobiUtil.hasFirstItem(response.getItems())) {
                                    mContentData = ContentDataFactory.fromOnDemandItem((BaseOnDemandItem) response.getItems().get(0));
                                    updateUI();
                                    // updateUI runs first so the header is filled. getScreenName
                                    // returns null until mContentData is set, so screen logging
                                    // comes after the assignment. The player builder then gets the
                                    // loaded clip as its current VOD.
                                    getRelatedVideos();
                                    logScreenView();
                                    PlaylistProvider.Builder builder = createPlaylistBuilder();
                                    builder.currentVod(mContentData);
                                    initializePlayerOnDetailsLoaded(builder, mContentData);
                                } else {
                                    setSpinnerVisible(false);
                                    displayError(null);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                setSpinnerVisible(false);
                                getLog().e(TAG, "onInventoryRequestFailure response: {}", throwable.getLocalizedMessage());
                                displayError(throwable);
                            }
                        }
                );
    }

    @Override
    protected void scrollToTop() {
        // Tablets scroll the description pane back to the top; phones scroll the base view and
        // re-expand the app bar.
        if (AppManager.isTablet()) {
            ((ScrollView) findViewById(R.id.details_desc_section)).smoothScrollTo(0, 0);
        } else {
            super.scrollToTop();
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            appBarLayout.setExpanded(true);
        }
    }

    protected void updateUI() {
        if (mContentData == null) {
            getLog().e(TAG, "updateUI() called, but mContentData is null!");
        } else {
            // Assumes the VOD data of this content is an OnDemandItem.
            VideoOnDemandData data = ((OnDemandItem)mContentData.getVodData()).getData();

            UIUtils.setVODThumbnail(mContentData, (ImageView) findViewById(R.id.details_thumb));

            if (MobiUtil.isValid(data.name)) {
                ((TextView) mHeader.findViewById(R.id.details_txt_title)).setText(data.name);
            }

            // Refreshes progress and buttons with the duration known so far; it runs again below
            // once a positive duration is stored.
            refreshUI(null);

            TextView detailsTxtDes = (TextView) mHeader.findViewById(R.id.details_txt_desc);
            detailsTxtDes.setText(MobiUtil.isValid(data.description) ? data.description : getString(R.string.no_description_available));

            TextView detailsAirDate = (TextView) mHeader.findViewById(R.id.details_txt_airdate);
            // Music clips show the Vevo logo when the media class matches, and reuse the air-date
            // field for the artist name. On phones they also hide the description.
            if (mContentData.getType() == ContentData.Type.MUSIC) {

                // set Vevo logo and artist name
                boolean isVevoContent = MobiUtil.isValid(data.media_class) &&
                        data.media_class.equalsIgnoreCase(MediaConstants.MEDIA_CLASS.VEVO.toString());
                mHeader.findViewById(R.id.vod_vevo_logo).setVisibility(
                        isVevoContent? View.VISIBLE : View.GONE);
                String artistName = AppUtils.getFirstValueFromMetaData(data.extended_metadata_attribute,
                        "em_artist_name_tsi");
                if (MobiUtil.isValid(artistName)) {
                    detailsAirDate.setText(artistName);
                } else {
                    detailsAirDate.setVisibility(View.GONE);
                }

                if (AppManager.isMobile()) {
                    detailsTxtDes.setVisibility(View.GONE);
                }
            } else {

                // Falls back to the availability start when there is no original air date. Times
                // are in seconds, so 1000L turns them into milliseconds for Date; for example,
                // 1,000,000 becomes 1,000,000,000 ms. A value of 0 still sets the text, but the
                // field is then hidden.
                long airDate =  data.original_air_date > 0 ? data.original_air_date : data.start_of_availability;
                detailsAirDate.setText(getString(R.string.details_air_date)
                        + DateTimeHelper.getDateInFormatMMDDYY(new Date(1000L * airDate)));
                detailsAirDate.setVisibility(airDate > 0 ? View.VISIBLE : View.GONE);
            }

            TextView detailsRating = (TextView) mHeader.findViewById(R.id.details_txt_rating) ;
            if (MobiUtil.isValid(data.child_protection_rating)) {
                detailsRating.setVisibility(View.VISIBLE);
                detailsRating.setText(data.child_protection_rating);
            } else {
                detailsRating.setVisibility(View.GONE);
            }

            TextView detailsDuration = (TextView) mHeader.findViewById(R.id.details_txt_duration);
            // With a zero or negative duration the field is hidden and mMediaDurationSec keeps its
            // earlier value.
            if (data.duration > 0) {
                detailsDuration.setText(AppUtils.getFormattedDuration(data.duration));
                mMediaDurationSec = data.duration;
                updateProgressBarAndButtonUI(mMediaDurationSec, mContentData != null ? mContentData.getSkuIds() : null);
            } else {
                detailsDuration.setVisibility(View.GONE);
            }

            Button detailsNetworkName = (Button) mHeader.findViewById(R.id.details_show_network_name);
            String networkName = mContentData.getNetwork();
            // Some layouts have no network button, so it is set up only when found.
            if (detailsNetworkName != null) {
                detailsNetworkName.setText(networkName);
                detailsNetworkName.setOnClickListener(this);
            }

            if (mDetailsPlayButton != null) {
                mDetailsPlayButton.setOnClickListener(this);
                UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), canShowFAB());
            }
        }
    }

    /**
     * Collects the ids of the related clips in their given order, leaving out the clip currently
     * shown.
     */
    private List<String> getPlaylist () {
        List<String> playlist = new ArrayList<>();

        if (MobiUtil.hasFirstItem(mRelatedContentData)) {
            for (ContentData item : mRelatedContentData) {
                // TextUtils.equals tolerates null ids on either side.
                if (!TextUtils.equals(item.getId(), mRefId)) {
                    playlist.add(item.getId());
                }
            }
        }

        return playlist;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_btn:
                // mContentData is non-null here, because this listener is attached only in
                // updateUI.
                PlaylistProvider.Builder builder = createPlaylistBuilder().currentVod(mContentData);
                onPlayButtonSelected(builder, mContentData);
                break;

            case R.id.details_show_network_name:
                // Opens the network details for this clip's network, passing the code that marks a
                // return from details.
                Flow.goTo(this, PathHelper.getNetworkDetails(mContentData.getNetwork()), null,
                        Constants.COMING_BACK_FROM_DETAILS);

                break;
        }
    }

    @Override
    protected Object getContentInfo() {
        // Dereferences mContentData without a check, so it must only be called after the inventory
        // has loaded.
        return mContentData.getVodData();
    }

    @Override
    protected List<String> getSkuIds() {
        return mContentData != null ? mContentData.getSkuIds() : null;
    }

    @Override
    protected void refreshUI(String action) {
        updateProgressBarAndButtonUI(mMediaDurationSec, mContentData != null ? mContentData.getSkuIds() : null);
    }

    @Override
    public String getScreenName() {
        // Returns null until the clip data is loaded.
        return mContentData == null ? null : "DetailPage/Clip";
    }

    @Override
    protected boolean hasRelatedVideos() {
        // Clip pages always request related videos.
        return true;
    }

    @Override
    protected SearchRequest createRelatedSearchRequest() {
        // Asks for clip recommendations of VOD type related to the current ref id, starting at
        // offset 0 with RELATED_VIDEOS_COUNT (10) as the range bound.
        SearchRequest.Builder builder = (SearchRequest.Builder) mRelatedDataSource.createRequestData();
        builder.refId(mRefId);
        builder.ofType(SearchRequest.MediaType.VOD);
        builder.ofRecommendationType(SearchRequest.RecommendationType.CLIP);
        builder.inRange(0, RELATED_VIDEOS_COUNT);

        return builder.build();
    }

    @Override
    protected void populateRelatedVideos(List<ContentData> relatedVideos) {

        // The spinner is hidden even when no related clips came back.
        setSpinnerVisible(false);
        mRelatedContentData = relatedVideos;
        // Without a recycler, nothing is rendered, but the list is still kept for getPlaylist.
        if (MobiUtil.hasFirstItem(relatedVideos) && mRecyclerView != null) {
            mRecyclerData.clear();
            // Splits the clips into VOD sections whose cell count comes from an integer resource.
            // Each section is tagged as related content and placed after a title section.
            List<DetailsSection> temp = DetailsSection.createSections(DetailsSection.VOD, relatedVideos,
                    getResources().getInteger(R.integer.details_clips_vod_section_cell_count));
            if (MobiUtil.isValid(temp)) {

                for(DetailsSection section : temp) {
                    section.setContentOrderingSource(ContentInfo.Source.RELATED_CONTENT);
                }

                mRecyclerData.add(new DetailsSection(getString(R.string.related_clips_title)));
                mRecyclerData.addAll(temp);
            }
            // Also runs when no sections were built, in which case the cleared list shows as
            // empty.
            mDetailsSectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View getScrollingView() {
        return mRecyclerView;
    }

    @Override
    public void onContentChanged(String refId) {

        // mRefId must be non-null. An unchanged id is ignored; a new one clears mDataLoaded and
        // reloads through prepareData.
        if (!mRefId.equals(refId)) {
            mDataLoaded = false;
            mRefId = refId;
            prepareData();
        }
    }

    private PlaylistProvider.Builder createPlaylistBuilder() {
        // Captures mRefId at call time, so a builder made before onContentChanged keeps the old
        // id.
        return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.VOD, mRefId);
    }
}
