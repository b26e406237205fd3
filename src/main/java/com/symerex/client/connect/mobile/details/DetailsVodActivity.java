/*
 * Shows the details screen for one on-demand video item, identified by mRefId, and starts its
 * playback from the play button. initData requests the inventory for mRefId and keeps the first
 * item only if it is an episode, segment, clip or feature. For items with a series id, a second
 * request fetches the series name into mTitle; otherwise the network name is used.
 * updateVodDetailsUI then fills the text views, starts an asynchronous thumbnail load and hands a
 * playlist builder to the base class. mOnDemandItem, mTitle and mMediaDurationSec are shared by
 * the UI update, click handling, analytics and progress-bar methods, and all stay unusable until a
 * load succeeds.
 */
package com.symerex.client.connect.mobile.details;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.metova.cappuccino.Cappuccino;
import com.metova.cappuccino.CappuccinoResourceWatcher;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.data.MediaThumbnailProvider;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.ondemand.OnDemand;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.OnDemandResponse;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.util.MobiUtil;

import java.net.URL;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * This activity contains functionality relating to Details VOD screen.
 */
public class DetailsVodActivity extends DetailsBaseActivity
        implements View.OnClickListener {
    public static final String TAG = DetailsVodActivity.class.getSimpleName();

    /**
     * Set only by a successful inventory callback in initData, or nulled there for unsupported
     * content types; most methods check it for null before use.
     */
    private OnDemandItem mOnDemandItem;

    /**
     * Label for the show/network button: the series name when the item has a series id, otherwise
     * the item's network.
     */
    private String mTitle;
    private CappuccinoResourceWatcher mCappuccinoResourceWatcher;
    /**
     * Stays 0 until a positive duration is loaded, so the progress bar update receives 0 before
     * then.
     */
    private long mMediaDurationSec;
    private MediaThumbnailProvider mMediaThumbnailProvider;
    /**
     * Kept so onDestroy can stop the thumbnail callback from reaching views after the activity is
     * gone.
     */
    private Subscription mMediaThumbnailSubscription;

    /**
     * 0 means not yet measured; updateVodDetailsUI measures it once and caches it.
     */
    private int mThumbnailHeight = 0;

    public static final String TITLE = "DetailsVod";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_vod);

        mCappuccinoResourceWatcher = Cappuccino.newIdlingResourceWatcher();

        initActionBar("");
        initViews();

        // The inline player is set up at creation only when full-screen playback was requested and
        // the screen was not opened from a deep link; otherwise player setup waits for the details
        // to load.
        if (mShouldStartFullScreenPlayback && !mIsDeepLink) {
            initInlinePlayer(createPlaylistBuilder());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRefId != null) {
            // If the item has not loaded yet, updateVodDetailsUI only logs an error and returns.
            updateVodDetailsUI(); // tablet refId updated by onContentChanged
        }
    }

    protected void initViews() {
        super.initViews(false);
        // On tablets, a tap on the outer layout closes the screen.
        if (AppManager.isTablet()) {
            findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mDetailsPlayButton = (ImageView) findViewById(R.id.watch_btn);
        // The play FAB starts hidden; updateVodDetailsUI shows it after the details load,
        // according to canShowFAB.
        UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), false);
        mMediaThumbnailProvider = new MediaThumbnailProvider();
    }

    @Override
    protected void refreshUI(String connectionId) {
        // The connection id is ignored; the only refresh is the progress bar and buttons.
        updateProgressBarAndButtonUI();
    }

    private void updateVodDetailsUI() {
        if(mOnDemandItem == null || mOnDemandItem.getData() == null ) {
            getLog().e(TAG, "updateVodDetailsUI() called, but mOnDemandItem or mOnDemandItem.getData() is null!");
            return;
        }
        // The placeholder logo is inflated into a throwaway ImageView just to read its intrinsic
        // height, and only once per activity.
        if(mThumbnailHeight == 0) {
            // Measure the placeholder logo height
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.symerex_logo);
            mThumbnailHeight = imageView.getDrawable().getIntrinsicHeight();
        }

        VideoOnDemandData videoOnDemandData = mOnDemandItem.getData();

        TextView detailsTitle = (TextView) findViewById(R.id.details_txt_title);
        TextView detailsSeasonAndEpisode = (TextView) findViewById(R.id.details_season_episode_number);
        TextView detailsAirDate = (TextView) findViewById(R.id.details_txt_airdate);
        TextView detailsRating = (TextView) findViewById(R.id.details_txt_rating);
        TextView detailsDuration = (TextView) findViewById(R.id.details_txt_duration);
        Button detailsShowOrNetworkName = (Button) findViewById(R.id.details_show_network_name);

        if (MobiUtil.isValid(videoOnDemandData.name)) {
            detailsTitle.setText(videoOnDemandData.name);
        }
        updateMediaThumbnail();

        OnDemand.ContentType contentType = mOnDemandItem.getContentType();

        // Set layout depending on content type
        switch(contentType) {
            case SEGMENT:
                    detailsAirDate.setVisibility(View.GONE);
                    break;
            case CLIP:
            case FEATURE:
            case SERIES:
            case PROGRAM:
                    detailsAirDate.setVisibility(View.GONE);
                    detailsRating.setVisibility(View.GONE);
                    break;
            default:
                    break;
        }

        // Season & episode number
        String seasonEpisode = UIUtils.getSeasonNumber(videoOnDemandData, this);
        if (MobiUtil.isValid(seasonEpisode)) {
            detailsSeasonAndEpisode.setText(seasonEpisode);
            detailsSeasonAndEpisode.setVisibility(View.VISIBLE);
        }

        // Airdate
        if (videoOnDemandData.original_air_date > 0) {
            String airdate =  "Airdate: " + DateTimeHelper.getDateInFormatMMDDYY(new Date(videoOnDemandData.original_air_date * 1000L));
            detailsAirDate.setText(airdate);
        } else {
            detailsAirDate.setVisibility(View.GONE);
        }

        // The expiry line appears only for episodes whose expires value, in seconds, is later than
        // the current time; a past or zero expiry leaves the view in its layout state.
        if (contentType == OnDemand.ContentType.EPISODE) {
            // If expires is in the future, show the expire date
            ClientConfigManager.getInstance().getInt("CONFIG_EPISODE_EXPIRES_DAYS",
                    Integer.parseInt("2"));
            long nowSec = DateTimeHelper.getCurrentTimeSeconds();
            long expiresSec = videoOnDemandData.expires;
            if (expiresSec > nowSec) {
                TextView detailsExpireDate = (TextView) findViewById(R.id.details_txt_expiredate);
                detailsExpireDate.setVisibility(View.VISIBLE);
                String expireText = getString(R.string.details_expire_date) +
                        DateTimeHelper.getDateInFormatMMDDYY(new Date(expiresSec * 1000));
                detailsExpireDate.setText(expireText);
            }
        }

        // Content rating
        if (MobiUtil.isValid(videoOnDemandData.child_protection_rating)) {
            detailsRating.setVisibility(View.VISIBLE);
            detailsRating.setText(videoOnDemandData.child_protection_rating);
        } else {
            detailsRating.setVisibility(View.GONE);
        }

        // Duration
        if (videoOnDemandData.duration > 0) {
            detailsDuration.setText(AppUtils.getFormattedDuration(videoOnDemandData.duration));
            mMediaDurationSec = videoOnDemandData.duration;
        } else {
            detailsDuration.setVisibility(View.GONE);
        }

        // Description
        if (MobiUtil.isValid(videoOnDemandData.description)) {
            ((TextView)findViewById(R.id.details_txt_desc)).setText(videoOnDemandData.description);
        } else {
            // This view is null-checked, so it may be absent from the inflated layout.
            TextView tv = (TextView) findViewById(R.id.details_txt_none);
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
            }
        }

        // Show name
        if (contentType == OnDemand.ContentType.CLIP
                || contentType == OnDemand.ContentType.EPISODE) {
            if (detailsShowOrNetworkName != null) {
                detailsShowOrNetworkName.setText(mTitle);
                detailsShowOrNetworkName.setVisibility(View.VISIBLE);
                detailsShowOrNetworkName.setOnClickListener(this);
            }
        }

        // Play button
        if (mDetailsPlayButton != null) {
            mDetailsPlayButton.setOnClickListener(this);
            UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), canShowFAB());
        }

        // This runs after mMediaDurationSec is set above, so the progress bar uses the loaded
        // duration.
        refreshUI(null);

        // Prepare the player with the loaded content
        ContentData contentData = ContentDataFactory.fromOnDemandItem(mOnDemandItem);
        PlaylistProvider.Builder builder = createPlaylistBuilder();
        builder.currentVod(contentData);
        initializePlayerOnDetailsLoaded(builder, contentData);
    }

    private void updateMediaThumbnail() {
        if(mOnDemandItem == null || mOnDemandItem.getData() == null) {
            getLog().e(TAG, "updateMediaThumbnail() called, but mOnDemandItem or mOnDemandItem.getData() is null!");
            return;
        }
        final ImageView detailsThumb = (ImageView) findViewById(R.id.details_thumb);
        final ContentData data = ContentDataFactory.fromOnDemandItem(mOnDemandItem);

        // The seek position comes from the inline player for this content id if there is one. If
        // that yields 0, it falls back to the base class's saved position for the item's duration.
        long seekPos = 0L;
        if (mInlineFragment != null) {
            seekPos = mInlineFragment.getMediaSeekPosition(data.getId());
        }
        if (seekPos == 0) {
            seekPos = getMediaSeekPosition(data.getDuration());
        }

        // The lookup runs on the IO scheduler and the result is delivered on the main thread,
        // because it updates an ImageView.
        mMediaThumbnailSubscription = mMediaThumbnailProvider
                .getLastMediaThumbnail(MediaConstants.MEDIA_TYPE.VOD, data, seekPos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String lastMediaThumbnail) {
                        // A non-null result is first parsed with URL, so a malformed string
                        // throws, logs a warning and leaves the current image. A null result falls
                        // back to the default VOD thumbnail.
                        if (lastMediaThumbnail != null) {
                            try {
                                URL url = new URL(lastMediaThumbnail);
                                detailsThumb.setImageURI(Uri.parse(url.toExternalForm()));
                            } catch (Exception e) {
                                getLog().w(TAG, "exception thrown while setting url:{}", lastMediaThumbnail);
                            }
                        } else {
                            UIUtils.setVODThumbnail(data, detailsThumb);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getLog().w(TAG, "exception thrown while fetching url of media with id={}", data.getId());
                        // A failed lookup also falls back to the default VOD thumbnail.
                        UIUtils.setVODThumbnail(data, detailsThumb);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.watch_btn:
            // The playlist is rebuilt from mOnDemandItem at each tap, with this item set as the
            // current VOD.
            ContentData data = ContentDataFactory.fromOnDemandItem(mOnDemandItem);
            PlaylistProvider.Builder playlistBuilder = createPlaylistBuilder().currentVod(data);
            onPlayButtonSelected(playlistBuilder, data);
            break;
        case R.id.details_show_network_name:
            OnDemand.ContentType type = mOnDemandItem.getContentType();
            // Clips open their network's details, episodes and segments open their series'
            // details, and any other type opens its own details path.
            String path;
            if (type == OnDemand.ContentType.CLIP) {
                path = PathHelper.getNetworkDetails(mOnDemandItem.getData().network);
            } else if (type == OnDemand.ContentType.EPISODE || type == OnDemand.ContentType.SEGMENT) {
                path = PathHelper.getSeriesDetails(mOnDemandItem.getData().series_id);
            } else {
                path = UIUtils.getDetailsPath(ContentDataFactory.fromOnDemandItem(mOnDemandItem));
            }
            Flow.goTo(this, path, null, Constants.COMING_BACK_FROM_DETAILS);
            break;
        }
    }

    @Override
    protected void initData() {
        // The spinner is hidden in both callbacks. On success this happens right after the series
        // request is started, not after it completes.
        setSpinnerVisible(true);

        // Subscribe on IO thread, observe on main thread, call backs on main thread
        mGetDataSubscription = AppManager.getModels().getOnDemand().getInventories(mRefId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnDemandResponse>() {
                    @Override
                    public void call(OnDemandResponse ondemandResponse) {
                        // onRequestSuccess
                        if (ondemandResponse != null && MobiUtil.hasFirstItem(ondemandResponse.getItems())) {
                            // Only the first item of the response is used.
                            mOnDemandItem = (OnDemandItem) ondemandResponse.getItems().get(0);
                            OnDemand.ContentType contentType = mOnDemandItem.getContentType();
                            if (contentType == OnDemand.ContentType.EPISODE ||
                                    contentType == OnDemand.ContentType.SEGMENT ||
                                    contentType == OnDemand.ContentType.CLIP  ||
                                    contentType == OnDemand.ContentType.FEATURE) {
                                // With a series id, the UI update waits for getSeriesDetails to
                                // supply mTitle; without one, the network name is used and the UI
                                // is filled at once.
                                if (MobiUtil.isValid(mOnDemandItem.getData().series_id)) {
                                    getSeriesDetails(mOnDemandItem.getData().series_id);
                                } else {
                                    mTitle = mOnDemandItem.getData().network;
                                    updateVodDetailsUI();
                                }
                                logScreenView();
                            } else {
                                // Nulling the item for unsupported types makes the check below
                                // show an error, and makes getScreenName and getSkuIds return
                                // null.
                                mOnDemandItem = null;
                            }
                        }
                        setSpinnerVisible(false);

                        // An error is also shown when the response is null or empty and no item
                        // was loaded earlier.
                        if (mOnDemandItem == null) {
                            displayError(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // onRequestFailure
                        setSpinnerVisible(false);
                        getLog().e(TAG, "onInventoryRequestFailure response: {}", throwable.getLocalizedMessage());
                        displayError(throwable);
                    }
                });
    }

    @Override
    protected void scrollToTop() {
        if (AppManager.isTablet()) {
            ((ScrollView) findViewById(R.id.details_desc_section)).smoothScrollTo(0, 0);
        } else {
            ((NestedScrollView) findViewById(R.id.details_scrollview)).smoothScrollTo(0, 0);
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true);
        }
    }

    /**
     * Get the series details in order to fetch series title
     */
    private void getSeriesDetails(String seriesId) {
        // This replaces mGetDataSubscription, so the field then refers to the series request
        // instead of the inventory request.
        mGetDataSubscription = AppManager.getModels().getOnDemand().getSeries(seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnDemandResponse>() {
                    @Override
                    public void call(OnDemandResponse onDemandResponse) {
                        // on Success
                        if (onDemandResponse != null && MobiUtil.hasFirstItem(onDemandResponse.getItems())) {
                            // Only the series name is taken from the response; the UI is updated
                            // after mTitle is set so the show button shows it.
                            mTitle = ((BaseOnDemandItem) onDemandResponse.getItems().get(0)).getName();
                            updateVodDetailsUI();
                        } else {
                            // We just got an empty response from the server. Even though the request
                            // worked, we should still tell the user something went wrong.
                            new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // on Failure
                        getLog().e(TAG, "onSeriesRequestFailure response: {}", throwable.getLocalizedMessage());
                        // On failure the details are not filled, and an alert built from the
                        // throwable is queued.
                        new ErrorAlert.Builder(throwable).queue();
                    }
                });
    }

    @Override
    public String getScreenName() {
        // Returns null until an item with a supported type has loaded.
        if (mOnDemandItem == null) {
            return null;
        }

        switch (mOnDemandItem.getContentType()) {
            case SEGMENT:
                return "DetailPage/Segment";
            case CLIP:
                return "DetailPage/Clip";
            case FEATURE:
                return "DetailPage/Feature";
            // Any type not listed, including EPISODE, is reported as an episode page.
            case EPISODE:
            default:
                return "DetailPage/Episode";
        }
    }

    @Override
    protected List<String> getSkuIds() {
        // Only the item is null-checked; its data is assumed present once the item is set.
        return (mOnDemandItem == null) ? null : mOnDemandItem.getData().sku_ids;
    }

    @Override
    protected void updateProgressBarAndButtonUI() {
        VideoOnDemandData videoOnDemandData = (mOnDemandItem != null) ? mOnDemandItem.getData() : null;
        // Passes the stored duration, which is 0 before a positive duration loads, and null sku
        // ids while nothing is loaded.
        updateProgressBarAndButtonUI(mMediaDurationSec,
                (videoOnDemandData != null) ? videoOnDemandData.sku_ids : null);
    }



    @Override
    protected OnDemandItem getContentInfo() {
        return mOnDemandItem;
    }

    @Override
    protected void showThumbnailView() {
        super.showThumbnailView();
        // Reloads the thumbnail whenever the thumbnail view is shown again, so it reflects the
        // latest seek position.
        updateMediaThumbnail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaThumbnailSubscription != null) {
            mMediaThumbnailSubscription.unsubscribe();
        }
    }

    @Override
    public void onContentChanged(String refId) {
        // Reporting the same id again does nothing. A new id clears the loaded flag and is stored
        // before prepareData is called.
        if (!mRefId.equals(refId)) {
            mDataLoaded = false;
            mRefId = refId;
            prepareData();
        }
    }

    @Override
    public void onPlaybackEnded() {
        super.onPlaybackEnded();
        // After playback ends, the progress bar and buttons are refreshed with the stored duration
        // and sku ids.
        updateProgressBarAndButtonUI();
    }

    private PlaylistProvider.Builder createPlaylistBuilder() {
        // The builder is keyed by the current mRefId, so it must be created after mRefId holds the
        // item's id.
        return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.VOD, mRefId);
    }
}
