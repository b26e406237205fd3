/*
 * Shows the details page for one series, identified by the inherited mRefId. It fetches the series
 * record first, fills the header with that record, and loads a background image whose palette
 * recolors the header and the list sections. It then runs three requests at once (episodes,
 * segments and related titles), each of which turns its own failure into an empty result, and
 * merges and sorts their outputs into the single list the recycler adapter displays.
 * Pull-to-refresh repeats the whole load with the response cache bypassed. The screen also hosts
 * inline playback by swapping the details container for a player container.
 */
package com.symerex.client.connect.mobile.details;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.tablet.DetailsSectionAdapter;
import com.symerex.client.connect.mobile.tablet.RecyclerScrollDelegate;
import com.symerex.client.connect.mobile.tablet.SeriesDetailsSectionAdapter;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.ondemand.SearchRequest;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as the adapter's action callback (passed twice to SeriesDetailsSectionAdapter) and as the
 * pull-to-refresh listener, so a pull gesture comes back here as onRefreshStarted.
 */
public class DetailsSeriesActivity extends DetailsBaseActivity implements IDetailsActionCallbacks,
        OnRefreshListener
{
    public static final String                  TAG = DetailsSeriesActivity.class.getSimpleName();

    private CoordinatorLayout                   mDetailsContainer;
    private ContentData                         mContentData;
    /**
     * Is the same list instance the adapter was given in onCreate; loadSections clears and refills
     * it in place, so the adapter only needs a notify call and never a new setItems.
     */
    private List<DetailsSection>                mRecyclerData;
    private DetailsSectionAdapter               mDetailsSectionAdapter;
    private OnDemand                            mOnDemandModel;
    /**
     * Holds the first error raised by any of the three section requests in the current round;
     * later errors are ignored, and loadSections resets it to null before each round.
     */
    private Throwable                           mThrowable;
    private ImageView                           mSeriesThumbnail;
    private FrameLayout                         mPlayerContainer;
    private PullToRefreshLayout                 mPullToRefreshLayout;

    /**
     * Becomes true once the user pulls to refresh, which makes every section search send
     * "no-cache" instead of the default cache time; only the error listener's dismiss path sets it
     * back to false.
     */
    private boolean mIsManualRefresh;
    /**
     * Is taken from the loaded series title and used both as the related-section heading and to
     * decide whether a screen name is reported.
     */
    private String                              mSeriesName;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_details_series );

        mOnDemandModel = AppManager.getModels().getOnDemand();
        initActionBar( "" );

        mRecyclerData = new ArrayList<>();

        // The activity is both arguments, so adapter events are routed back to the
        // IDetailsActionCallbacks methods below.
        mDetailsSectionAdapter = new SeriesDetailsSectionAdapter( this, this );
        mDetailsSectionAdapter.setItems( mRecyclerData );
        mDetailsSectionAdapter.setSectionColor(
                getResources().getColor( R.color.details_section_default_color ) );
        mDetailsSectionAdapter.setTextColor(
                getResources().getColor( R.color.details_section_default_text_color ) );

        /* Check for required data */
        if (mRefId == null || mRefId.isEmpty())
        {
            getLog().e(TAG, "No ID provided for Details");
        }

        // The recycler must be found before initViews, initHeader and setAdapter, because all
        // three use it.
        mRecyclerView = (RecyclerView) findViewById( R.id.details_recycler_view );
        initViews();
        initHeader();
        setAdapter();

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById( R.id.details_refresh );

        // When the recycler exists, a RecyclerScrollDelegate built from the app bar and the
        // recycler decides pullability for CoordinatorLayout children; a pull registers after half
        // the configured scroll distance (0.5f).
        ActionBarPullToRefresh.SetupWizard setup = ActionBarPullToRefresh.from( this );
        if( mRecyclerView != null )
        {
            setup.useViewDelegate( CoordinatorLayout.class, new RecyclerScrollDelegate(
                    ( AppBarLayout ) findViewById( R.id.app_bar_layout ),
                    ( RecyclerView ) findViewById( R.id.details_recycler_view ) ) );
        }

        setup.theseChildrenArePullable( R.id.coordinator_layout ).listener( this ).options(
                Options.create().scrollDistance(.5f).build() )
                .setup( mPullToRefreshLayout );

        // The spinner stays visible until setRefreshComplete runs after a load succeeds or fails.
        setSpinnerVisible( true );
    }

    @Override
    protected void refreshUI( String key )
    {
        if( mDetailsSectionAdapter != null )
        {
            mDetailsSectionAdapter.notifyDataSetChanged();
        }
        if( mContentData != null )
        {
            updateWatchlistButton(mWatchlistButton, mRefId, mContentData.getTitle(), "series");
        }
    }

    protected void initViews()
    {
        // The base initViews(false) runs only when a recycler exists; the spinner lookup happens
        // in either case.
        mSpinner = (ProgressBar) findViewById( R.id.details_spinner );

        if( mRecyclerView != null )
        {
            LinearLayoutManager layoutManager = new LinearLayoutManager( this );
            layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
            mRecyclerView.setLayoutManager( layoutManager );

            super.initViews( false );
        }
    }

    @Override
    protected View getScrollingView()
    {
        return mRecyclerView;
    }

    protected void setAdapter()
    {
        mRecyclerView.setAdapter( mDetailsSectionAdapter );
    }

    private void initHeader()
    {
        // Inflates with the recycler as parent but attachToRoot false, so the header gets the
        // recycler's layout params yet is only placed on screen by the adapter through setHeader.
        mHeader = getLayoutInflater().inflate( R.layout.activity_details_series_header, mRecyclerView, false );
        mDetailsSectionAdapter.setHeader( mHeader );

        if( AppManager.isTablet() )
        {
            // The thumbnail is looked up only on tablets, so on phones it stays null and is
            // touched only inside the tablet branch of updateHeaderImage.
            mSeriesThumbnail = (ImageView) mHeader.findViewById( R.id.details_thumb );
        }
        mWatchlistButton = (Button) mHeader.findViewById( R.id.details_watchlist_btn );
    }

    private void updateHeaderImage()
    {
        if( AppManager.isTablet() )
        {
            // On tablets the thumbnail is loaded from the first image type in the preferred-type
            // array that the content provides, at the size given by the integer resources.
            String[] typePrefArray = getResources().getStringArray( R.array.shows_image_type_pref );
            int width = getResources().getInteger( R.integer.shows_image_width );
            int height = getResources().getInteger( R.integer.shows_image_height );
            FrescoHelper.loadImageWithTypePriority( typePrefArray, mContentData, width, height,
                    mSeriesThumbnail );
        }
        updateWatchlistButton( mWatchlistButton, mRefId,mContentData.getTitle(), "series" );
    }

    private void updateDescriptionDetails( ContentData item )
    {
        TextView title = (TextView) mHeader.findViewById( R.id.details_txt_title );
        title.setText( item.getTitle() );

        TextView rating = (TextView) mHeader.findViewById( R.id.details_txt_subtitle );
        // A rating is shown only when series data exists and its rating passes MobiUtil.isValid;
        // otherwise the view is GONE and its text is cleared.
        boolean isValidRating = item.getSeriesData() != null &&
                MobiUtil.isValid( item.getSeriesData().child_protection_rating );
        rating.setText( isValidRating ? item.getSeriesData().child_protection_rating :
                "" );
        rating.setVisibility( isValidRating ? View.VISIBLE : View.GONE );


        // Genres are first mapped through FilterManager to display names, and the genre view stays
        // as laid out unless showGenreList gets a non-empty result.
        if ( item.getSeriesData() != null && MobiUtil.isValid( item.getSeriesData().genre_list ) )
        {
            List<String> displayGenreList = FilterManager.getInstance().getDisplayGenres( item
                    .getSeriesData().genre_list );

            showGenreList( displayGenreList );
        }

        TextView txtDesc  = (TextView) mHeader.findViewById( R.id.details_txt_desc );
        View txtNo = mHeader.findViewById( R.id.details_txt_none );

        String description = item.getSeriesData() != null ? item.getSeriesData().description : null;
        final boolean hasDescription = MobiUtil.isValid( description );

        // Exactly one of the description text and the "none" placeholder is visible at a time.
        txtDesc.setVisibility( hasDescription ? View.VISIBLE : View.GONE );
        txtNo.setVisibility( hasDescription ? View.GONE : View.VISIBLE );

        if( hasDescription )
        {
            txtDesc.setText( description );

            if( AppManager.isTablet() )
            {
                TextView more  = (TextView) mHeader.findViewById( R.id.details_txt_more );

                // On tablets the description collapses to the resource-defined line count, with a
                // more/less toggle that expands it to Integer.MAX_VALUE lines, which in effect
                // means no limit.
                UIUtils.setupMoreLessTextButton( txtDesc, more,
                        getResources().getInteger(R.integer.series_details_max_collapsed_description_lines),
                        Integer.MAX_VALUE, getResources() );
            }
        }
    }

    /**
     * Shows the genre line and its divider only for a non-empty list; a null or empty list leaves
     * both views untouched.
     */
    private void showGenreList(List<String> displayGenreList) {

        if (displayGenreList != null && !displayGenreList.isEmpty() ) {
            TextView genre = (TextView) mHeader.findViewById(R.id.details_txt_genre);
            String genreData;
            if( AppManager.isTablet() )
            {
                /* show genre list upto maximum three genres or less than three */
                genreData = MobiUtil.listToString(displayGenreList.subList(0, Math.min(displayGenreList.size(), 3)), " ,");
            }
            else
            {
                /* show complete genre list */
                genreData = MobiUtil.listToString(displayGenreList, ",");
            }

            genre.setText(genreData);
            genre.setVisibility(View.VISIBLE);
            // The divider is optional in the layout, so it is made visible only when it is found.
            View ratingDivider = mHeader.findViewById(R.id.rating_divider_vertical);
            if (ratingDivider != null) {
                ratingDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        ImageView view = (ImageView) findViewById( R.id.details_background );
        if( view != null && view.getDrawable() != null )
        {
            ((ImageView) findViewById( R.id.details_background )).setImageDrawable( null );
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Without loaded content there is nothing to reload; the first load happens through
        // getSeriesDetails instead.
        if( mContentData != null )
        {
            ImageView view = (ImageView) findViewById( R.id.details_background );
            if( view != null && view.getDrawable() == null )
            {
                // Background image is missing, reload it
                loadBackground();
            }
        }
    }

    private void loadBackground()
    {
        final ImageView bgNow = (ImageView) findViewById( R.id.details_background );
        final ContentData item = mContentData;

        if( item != null && bgNow != null )
        {
            Resources res = getResources();

            new FrescoImage.Builder(
                    getResources().getStringArray(R.array.details_background_image_type_pref),
                    item,
                    bgNow)
                    .size(res.getInteger(R.integer.bg_wallpaper_width),
                            res.getInteger(R.integer.bg_wallpaper_height))
                    .postprocessor(new BasePostprocessor()
                    {
                        @Override
                        public void process(final Bitmap bitmap)
                        {
                            // The postprocessor runs off the UI thread, so all view changes are
                            // posted through mHandler.
                            super.process(bitmap);

                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    getLog().d(TAG, "Image size w{} x h{}", bitmap.getWidth(), bitmap.getHeight());

                                    // A null swatch leaves the default colors set in onCreate
                                    // unchanged.
                                    Palette.Swatch swatch = UIUtils.generateSwatchFromBitmap(bitmap);
                                    if (swatch != null)
                                    {
                                        int bgColor = swatch.getRgb();
                                        // ORing in 0xFF000000 forces full opacity: a body text
                                        // color of 0x80FFFFFF becomes 0xFFFFFFFF.
                                        int txtColor = (int) (0xFF000000 | swatch.getBodyTextColor());
                                        // The header gets the swatch color with the alpha given by
                                        // the details_header_alpha resource, while the sections
                                        // get the swatch color as is.
                                        int headerColor = UIUtils.getARGB(getResources().getInteger(R.integer.details_header_alpha), bgColor);

                                        mHeader.setBackgroundColor(headerColor);

                                        // Clearing the recycled pool throws away cached row views,
                                        // so the rows bound after the color change are built
                                        // fresh.
                                        mRecyclerView.getRecycledViewPool().clear();

                                        mDetailsSectionAdapter.setSectionColor(bgColor);
                                        mDetailsSectionAdapter.setTextColor(txtColor);
                                        mDetailsSectionAdapter.notifyItemsChanged();

                                        colorizeText(txtColor);
                                    }
                                }
                            });
                        }
                    }).build().loadImage();
        }
    }

    private void colorizeText(int color)
    {
        ((TextView) mHeader.findViewById( R.id.details_txt_title )).setTextColor(color);
        ((TextView) mHeader.findViewById( R.id.details_txt_subtitle )).setTextColor(color);
        ((TextView) mHeader.findViewById( R.id.details_txt_genre )).setTextColor(color);
        ((TextView) mHeader.findViewById( R.id.details_txt_desc )).setTextColor(color);
        ((TextView) mHeader.findViewById( R.id.details_txt_none )).setTextColor(color);
        mHeader.findViewById(R.id.rating_divider_vertical).setBackgroundColor(color);
    }

    private class SectionResponse
    {
        /**
         * These values double as the sort key in loadSections: episodes (0) first, then segments
         * (1), then related (2).
         */
        public final static int EPISODES = 0;
        public final static int SEGMENTS = 1;
        public final static int RELATED = 2;

        private List<DetailsSection> sections;
        private int type;

        SectionResponse( int type, List<DetailsSection> sections )
        {
            this.type = type;
            this.sections = new ArrayList<>();

            // A titled header section is added only when MobiUtil.isValid accepts the list, so an
            // empty or null list gives an empty section list and no orphan title.
            if( MobiUtil.isValid( sections ))
            {
                this.sections.add( new DetailsSection( getSectionName( type ) ) );
                this.sections.addAll( sections );
            }
        }

        private String getSectionName( int type )
        {
            String name;
            switch( type )
            {
                case EPISODES:
                    name = getString( R.string.details_section_episodes );
                    break;
                case SEGMENTS:
                    name = getString( R.string.details_section_segments );
                    break;
                case RELATED:
                    // Uses the series title in the related heading once getSeriesDetails has set
                    // it, and falls back to a generic title otherwise.
                    if (MobiUtil.isValid(mSeriesName))
                    {
                        name = getString(R.string.similar_to_related_videos_title, mSeriesName);
                    }
                    else
                    {
                        name = getString(R.string.series_related_videos_title);
                    }
                    break;
                default:
                    // An unknown type gets an empty name instead of an exception.
                    name = "";
            }
            return name;
        }

        public List<DetailsSection> getSections()
        {
            return sections;
        }
    }

    private Observable<SectionResponse> getEpisodes( )
    {
        SearchRequest.Builder builder = new SearchRequest.Builder().ofType( SearchRequest.MediaType.VOD );
        builder.applyingFilter( "series_id", mRefId )
               .applyingFilter( "em_format_ssi", "episode" )
               .sortBy( "season_number,episode_number,original_air_date,start_of_availability,name",
                        "asc,asc,desc,desc,asc" )
                .applyCacheExpireTime( mIsManualRefresh ?
                        "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT );

        return mOnDemandModel.search(builder.build())
            .subscribeOn(Schedulers.newThread())
            .map(new Func1<OnDemandResponse, SectionResponse>()
            {
                @Override
                public SectionResponse call(OnDemandResponse response)
                {
                    List<ContentData> episodeList = new ArrayList<>();
                    // Items are also checked against the EPISODE content type on the client side,
                    // so any other type returned by the search is dropped.
                    if (MobiUtil.hasFirstItem(response.getItems()))
                    {
                        ContentData item;
                        for (BaseOnDemandItem baseOnDemandItem : response.getItems())
                        {
                            if (baseOnDemandItem.getContentType() == OnDemand.ContentType.EPISODE)
                            {
                                item = ContentDataFactory.fromOnDemandItem(baseOnDemandItem);
                                episodeList.add(item);
                            }
                        }
                    }
                    // The resource cell count is passed to createSections together with the VOD
                    // layout for these rows.
                    return new SectionResponse(SectionResponse.EPISODES, DetailsSection
                            .createSections(DetailsSection.VOD, episodeList, getResources()
                                    .getInteger(R.integer.details_series_vod_section_cell_count)));
                }
            })
            .onErrorReturn(new Func1<Throwable, SectionResponse>()
            {
                @Override
                public SectionResponse call(Throwable throwable)
                {
                    getLog().w(TAG, "No episodes found : ", throwable.getLocalizedMessage());
                    // Only the first failure in a round is kept; the failed source still emits an
                    // empty EPISODES response, so the merge completes with the other sources'
                    // results.
                    if (mThrowable == null)
                    {
                        mThrowable = throwable;
                    }

                    return new SectionResponse(SectionResponse.EPISODES, null);
                }
            });
    }

    private Observable<SectionResponse> getSegments()
    {
        SearchRequest.Builder vodBuilder = new SearchRequest.Builder().ofType( SearchRequest.MediaType.VOD );
        vodBuilder.applyingFilter( "series_id", mRefId )
                .applyingFilter( "em_format_ssi", "segment" )
                .sortBy( "start_of_availability,name",
                        "desc,asc" )
                .applyCacheExpireTime( mIsManualRefresh ?
                        "no-cache" : MobiRestConnector.CACHE_TIME_DEFAULT );

        return mOnDemandModel.search(vodBuilder.build())
            .subscribeOn(Schedulers.newThread())
            .map(new Func1<OnDemandResponse, SectionResponse>()
            {
                @Override
                public SectionResponse call(OnDemandResponse response)
                {
                    List<ContentData> segmentList = new ArrayList<>();
                    if (MobiUtil.hasFirstItem(response.getItems()))
                    {
                        ContentData item;
                        for (BaseOnDemandItem baseOnDemandItem : response.getItems())
                        {
                            // Items whose type is not SEGMENT are skipped even though the search
                            // already filtered by format.
                            if (baseOnDemandItem.getContentType() == OnDemand.ContentType.SEGMENT)
                            {
                                item = ContentDataFactory.fromOnDemandItem(baseOnDemandItem);
                                segmentList.add(item);
                            }
                        }
                    }
                    return new SectionResponse(SectionResponse.SEGMENTS, DetailsSection.createSections
                            (DetailsSection.VOD, segmentList, getResources()
                                    .getInteger(R.integer.details_series_vod_section_cell_count)));
                }
            })
            .onErrorReturn(new Func1<Throwable, SectionResponse>()
            {
                @Override
                public SectionResponse call(Throwable throwable)
                {
                    getLog().w(TAG, "No segments found : ", throwable.getLocalizedMessage());
                    // Records this failure only when no other source has failed first, then yields
                    // an empty SEGMENTS response so the merge still completes.
                    if (mThrowable == null)
                    {
                        mThrowable = throwable;
                    }

                    return new SectionResponse(SectionResponse.SEGMENTS, null);
                }
            });
    }

    private Observable<SectionResponse> getRelated()
    {
        // The data source is created lazily, and this has to happen before
        // createRelatedSearchRequest, which asks it for the request builder.
        if (mRelatedDataSource == null)
        {
            getLog().d(TAG, "Creating RelatedDataSource");
            mRelatedDataSource = ContentDataSourceFactory.createSource(ContentDataSource.Type.RELATED_CONTENT);
        }
        SearchRequest relatedSearch = createRelatedSearchRequest();
        Observable<SectionResponse> result;

        if (hasRelatedVideos() && relatedSearch != null)
        {
            // toList waits for the data source to complete and gathers every emitted item into one
            // list before building the poster sections.
            result = mRelatedDataSource.getData(relatedSearch)
                    .subscribeOn(Schedulers.newThread())
                    .toList()
                    .map(new Func1<List<ContentData>, SectionResponse>()
                    {
                        @Override
                        public SectionResponse call(List<ContentData> response)
                        {
                            return new SectionResponse(SectionResponse.RELATED, DetailsSection
                                    .createSections(DetailsSection.POSTER, response,
                                    getResources().getInteger(R.integer.details_series_poster_section_cell_count)));
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, SectionResponse>()
                    {
                        @Override
                        public SectionResponse call(Throwable throwable)
                        {
                            getLog().w(TAG, "Failed to load related videos for {} Error-Msg: {}",
                                    getClass().getSimpleName(), throwable.getMessage());
                            // As with the other sources, only the first error is kept and an empty
                            // RELATED response is emitted, so the merge does not fail.
                            if (mThrowable == null)
                            {
                                mThrowable = throwable;
                            }

                            return new SectionResponse(SectionResponse.RELATED, null);
                        }
                    });

        }
        else
        {
            getLog().w(TAG, "Related videos plugin should be enabled and createRelatedSearchRequest should" +
                    " override accordingly");
            // With no request available, an empty RELATED response is emitted at once so the merge
            // still gets three results.
            result = Observable.just(new SectionResponse(SectionResponse.RELATED, null));
        }
        return result;
    }

    private void getSeriesDetails()
    {
        // Fetches the series record on the io scheduler and handles it on the main thread, since
        // the callbacks change views.
        mGetDataSubscription = mOnDemandModel
            .getSeries(mRefId)
            .subscribeOn( Schedulers.io() )
            .observeOn( AndroidSchedulers.mainThread() )
            .subscribe(new Action1<OnDemandResponse>()
            {
                @Override
                public void call(OnDemandResponse response)
                {
                    if (MobiUtil.hasFirstItem(response.getItems()))
                    {
                        // Only the first returned item is used as the series.
                        mContentData = ContentDataFactory.fromOnDemandItem(response.getItems().get(0));
                        // The series name is set before loadSections so the related section's
                        // heading can include it.
                        mSeriesName = mContentData.getTitle();

                        if (mRecyclerView != null)
                        {
                            updateDescriptionDetails( mContentData );
                        }
                        // Header, analytics, background and sections are started only after
                        // mContentData is set, because each of them reads it.
                        updateHeaderImage();
                        logScreenView();
                        loadBackground();
                        loadSections();
                    }
                    else
                    {
                        // An empty response ends the refresh indicator and shows an error with no
                        // throwable.
                        setRefreshComplete();
                        displayError( null );
                    }
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    getLog().e(TAG, "Series not found : {}", throwable.getLocalizedMessage());
                    setRefreshComplete();
                    displayError( throwable );
                }
            });
    }

    private void loadSections()
    {
        // Resets the error from any previous round so the alert choice reflects only this round.
        mThrowable = null;

        // Each source turns its own error into an empty response, so the merge normally emits
        // exactly three items before toSortedList returns them in type order.
        mGetDataSubscription = Observable.merge(getEpisodes(), getSegments(), getRelated())
            .toSortedList( new Func2<SectionResponse, SectionResponse, Integer>()
            {
                @Override
                public Integer call(SectionResponse sectionResponse, SectionResponse sectionResponse2)
                {
                    // The comparison orders by type value, so a related response that arrives
                    // first is still placed after episodes and segments.
                    return (sectionResponse.type == sectionResponse2.type) ? 0 :
                            (sectionResponse.type < sectionResponse2.type) ? -1 : 1;
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<SectionResponse>>()
            {
                @Override
                public void call(List<SectionResponse> sectionResponses)
                {
                    mRecyclerData.clear();

                    for( SectionResponse typeObj : sectionResponses )
                    {
                        mRecyclerData.addAll( typeObj.getSections() );
                    }

                    // The list ends up empty only when every source returned nothing; the first
                    // recorded error is then shown, or a generic data error when all sources
                    // succeeded with no items.
                    if( mRecyclerData.isEmpty() )
                    {
                     /* Show a generic error popup */
                        if (mThrowable != null)
                        {
                            new ErrorAlert.Builder(mThrowable).queue();
                        }
                        else
                        {
                            new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                        }
                    }

                    mDetailsSectionAdapter.notifyDataSetChanged();
                    setRefreshComplete();
                }
            }, new Action1<Throwable>()
            {
                @Override
                public void call(Throwable throwable)
                {
                    // Reached only if the merged pipeline itself fails, since each source already
                    // recovers from its own errors.
                    new ErrorAlert.Builder( throwable ).queue();
                    setRefreshComplete();
                }
            });
    }

    @Override
    protected void initData()
    {
        // Without an ID no request is made and the refresh indicator and spinner are simply
        // stopped.
        if( MobiUtil.isEmpty( mRefId ) )
        {
            getLog().e(TAG, "No ID provided for Details");
            setRefreshComplete();
        }
        else
        {
            getSeriesDetails();
        }
    }

    @Override
    protected void scrollToTop()
    {
        // Also expands the app bar so the collapsed header becomes visible again.
        super.scrollToTop();
        ((AppBarLayout) findViewById( R.id.app_bar_layout ) ).setExpanded( true );
    }

    @Override
    public void onRefreshStarted(View view)
    {
        // The flag is set before initData so every search in this round skips the cache.
        mIsManualRefresh = true;
        initData();
    }

    private void setRefreshComplete()
    {
        // The pull-to-refresh completion is posted through mHandler, while the spinner is hidden
        // immediately on the calling thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mPullToRefreshLayout.setRefreshComplete();
            }
        });

        setSpinnerVisible( false );
    }


    @Override
    public String getScreenName()
    {
        // Reports no screen name until the series title has been loaded.
        return mSeriesName == null ? null :  "DetailPage/Series";
    }

    @Override
    protected Object getContentInfo()
    {
        // Requires a loaded series, since mContentData is dereferenced with no null check.
        return mContentData.getSeriesData();
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener()
    {
        return new ErrorAlert.DefaultErrorListener()
        {

            @Override
            public void onUserDismissedError( ErrorType errorType )
            {
                // Dismissing an error from a manual refresh only clears the flag and keeps the
                // current screen; other errors go to the base class's network-error handling.
                if( mIsManualRefresh )
                {
                    mIsManualRefresh = false;
                }
                else
                {
                    handleActivityStateOnNetworkError();
                }
            }
        };
    }

    @Override
    protected SearchRequest createRelatedSearchRequest()
    {
        // Builds on the related data source's own builder, adding this series as the reference and
        // asking for series-type recommendations.
        getLog().d(TAG, "Creating series related search request");
        SearchRequest.Builder builder =
                (SearchRequest.Builder) mRelatedDataSource.createRequestData();
        builder.refId(mRefId);
        builder.ofType(SearchRequest.MediaType.SERIES);
        builder.ofRecommendationType(SearchRequest.RecommendationType.SERIES);

        return builder.build();
    }

    @Override
    protected boolean hasRelatedVideos()
    {
        // Always true here, so getRelated skips its fallback only when a search request is
        // available.
        return true;
    }

    @Override
    protected void initOffsetListenerForOutOfViewCheck()
    {
        // Do nothing
    }

    @Override
    public void initializePlaybackComponents()
    {
        // Starting playback shows the player container and hides the whole details layout;
        // onPlaybackEnded reverses this.
        mPlayerContainer = (FrameLayout) findViewById(R.id.playback_fragment_container);
        mDetailsContainer = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mPlayerContainer.setVisibility(View.VISIBLE);
        mDetailsContainer.setVisibility(View.GONE);
        mPlayerView = (ViewGroup) findViewById(R.id.playback_video_view);
    }

    @Override
    public void setUpPlayer()
    {
        // The player animation runs only on phones held in portrait; other layouts get no
        // animation.
        if (AppManager.isMobile() && (UIUtils.isPortraitWindow(this)))
        {
            animatePlayer();
        }
    }

    @Override
    public void onEnterFullScreen()
    {
        // Do nothing
    }

    @Override
    public void onFullScreenToInlineTransition()
    {
        // Do nothing
    }

    @Override
    public void onPlaybackEnded()
    {
        mPlayerContainer.setVisibility(View.GONE);
        mDetailsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onInlinePlaybackStarted()
    {
        // Do nothing
    }

    @Override
    public void onThumbnailSelected(ContentData contentData,List<ContentData> playlist)
    {
        // The selected item becomes the current VOD of a playlist that holds the whole row, and is
        // then handed to the shared play-button handling.
        PlaylistProvider.Builder playlistProviderBuilder = new PlaylistProvider.Builder
                                                                (MediaConstants.MEDIA_TYPE.VOD, contentData.getId())
                                                                .currentVod(contentData)
                                                                .playList(playlist);
        onPlayButtonSelected(playlistProviderBuilder, contentData);
    }
}
