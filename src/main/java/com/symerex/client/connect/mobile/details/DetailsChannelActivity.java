/*
 * Shows the details screen for one live TV channel. onCreate binds the views and sets up
 * pull-to-refresh, and initData asks the EPG for the channel whose id is mRefId. On success the
 * channel fields are filled in. Unless the channel is a LocalNow channel, the latest program is
 * also loaded, the player is prepared, and a chained subscription swaps in each following program
 * as it starts. Blackout state comes from a heartbeat subscriber, and the next-program
 * subscription is stopped in onPause and registered again in onResume, as the heartbeat subscriber
 * also is. Most UI writes are posted through mHandler, and mChannel and mCurrentProgram are shared
 * by the loaders, click handlers and playback.
 */
package com.symerex.client.connect.mobile.details;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.epg.IEpgDataRequestCallback;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.ui.CoordinatorScrollDelegate;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.rest.data.BlackoutResponse;
import com.symerex.client.util.MobiUtil;

import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class DetailsChannelActivity extends DetailsBaseActivity implements OnRefreshListener{

  public static final String TAG = DetailsChannelActivity.class.getSimpleName();

  /**
   * Looked up only in updateChannelDetails, so blackout updates that arrive before the channel has
   * loaded are dropped by the null check in updateBlackoutView.
   */
  private TextView mBlackoutView;
  /**
   * Set only on mobile; on tablet it stays null and setRefreshComplete does nothing.
   */
  private PullToRefreshLayout mPullToRefreshLayout;

  /**
   * Replaced after each unsubscribe because an RxJava Subscriber stays unsubscribed once it has
   * been unsubscribed.
   */
  private Subscriber<List<BlackoutResponse>> mBlackoutSubscriber;

  /**
   * Null until the EPG request succeeds, which is why the getters and refreshUI check it first.
   */
  private Channel mChannel;
  /**
   * Set by the latest-program load and replaced by each next-program update; it anchors the
   * next-program observable and is added to the fullscreen playlist.
   */
  private Program mCurrentProgram;
  /**
   * Kept so it can be cancelled on pause and before re-registering, leaving at most one
   * next-program chain running.
   */
  private Subscription mProgramUpdateSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initViews and init look up their views.
    setContentView(R.layout.activity_details_channel);

    // Init action bar
    initActionBar("");

    // Init details view
    initViews();
    init();

    // For a fullscreen start that is not a deep link, the inline player starts at once with a
    // playlist built from mRefId alone, before the channel has loaded.
    if(mShouldStartFullScreenPlayback && !mIsDeepLink){
      initInlinePlayer(createPlaylistBuilder());
    }
  }

  // ==============================================================================================
  // Init methods
  // ==============================================================================================

  private void init(){
    OnRefreshListener listener = this;
    // Pull-to-refresh is wired only on mobile, with this activity as the listener, so a pull calls
    // onRefreshStarted.
    if (AppManager.isMobile()) {
      mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.details_channel_refresh);
      ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh.from(this);
      // Registers a view delegate for CoordinatorLayout built from the app bar layout and the
      // details scroll view.
      setupWizard.useViewDelegate(CoordinatorLayout.class,
                               new CoordinatorScrollDelegate((AppBarLayout) findViewById(R.id.app_bar_layout),
                                                             findViewById(R.id.details_scrollview)));

      setupWizard = setupWizard.theseChildrenArePullable(R.id.coordinator_layout);
      setupWizard.mOnRefreshListener = listener;
      setupWizard.mOptions = Options.create().scrollDistance(.5f).mOptions;
      setupWizard.setup(mPullToRefreshLayout);
    }

    // Creating the subscriber here gives onResume a non-null instance; subscribeBlackoutUpdates
    // dereferences it without a null check.
    createBlackoutSubscriber();
  }

  // ==============================================================================================
  // End init methods
  // ==============================================================================================

  /**
   * Refresh the text and play button UI after EPG data has loaded.
   */
  @Override
  protected void refreshUI(String action) {
    // Does nothing until both the channel and the play button exist; the action argument is not
    // used.
    if (mChannel != null && mDetailsPlayButton != null) {
      UIUtils.updatePlayButton(mDetailsPlayButton, mChannel.getSKUIds());
      mDetailsPlayButton.setVisibility(canShowFAB() ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Update the blackout text view visibility.
   */
  private void updateBlackoutView(final boolean isBlackedOut) {
    // Posting through mHandler lets callers on any thread update the view.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mBlackoutView != null) {
          mBlackoutView.setVisibility(isBlackedOut ? View.VISIBLE : View.GONE);
        }
      }
    });
  }

  /**
   * Request the channel from the EPG and populate the details once it has loaded.
   */
  @Override
  protected void initData() {
    IEpgDataRequestCallback request = new IEpgDataRequestCallback() {
      @Override
      public void onEpgDataRequestSuccess(ChannelsResponse response) {
        // Only the first channel is used; if the list has no first item nothing further happens
        // and the spinner shown in initData stays visible.
        if (MobiUtil.hasFirstItem(response.getChannels())) {
          mChannel = response.getChannels().get(0);
          updateChannelDetails();
          logScreenView();
          // LocalNow channels skip the program load and player setup, so the spinner is hidden
          // here instead of by loadProgramDetails.
          if(LocalNowUtil.isLocalNowChannel(mChannel)){
            setSpinnerVisible(false);
          } else {
            loadProgramDetails();
            ContentData contentData = ContentDataFactory.fromChannel(mChannel);
            PlaylistProvider.Builder request = createPlaylistBuilder();
            request.channel(contentData);
            // The player is given a playlist that carries the loaded channel data, unlike the bare
            // one built in onCreate.
            initializePlayerOnDetailsLoaded(request, contentData);
          }
        }
      }

      @Override
      public void onEpgDataRequestDataFailure(ChannelsResponse response) {
        // Data and server failures are both handled by onEpgRequestFailure using the error type in
        // the response.
        onEpgRequestFailure(response.getErrorType());
      }

      @Override
      public void onEpgDataRequestServerFailure(ChannelsResponse response) {
        onEpgRequestFailure(response.getErrorType());
      }

      private void onEpgRequestFailure(TVGuide.ErrorType errorType) {
        setSpinnerVisible(false);
        // A failed deep link clears the deep-link flag and queues the deep-link error with the
        // base class's dismissal listener; other failures queue the error type taken from the EPG
        // response.
        if (mIsDeepLink) {
          setIsDeepLink(false);
          new ErrorAlert.Builder(ErrorType.DEEPLINK_ERROR)
                  .onErrorDismissed(getDeeplinkErrorListener()).queue();
        } else {
          new ErrorAlert.Builder(errorType).queue();
        }
      }
    };
    // Requests by channel id; the callback above supplies the channel or the failure.
    EpgData.getInstance().getChannel(new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_ID, mRefId, request));
    setSpinnerVisible(true);
  }

  /**
   * Init reference to views used in layout and set on click listeners.
   */
  protected void initViews() {
    // The base views are set up with false, after which the play button is bound to the channel
    // layout's watch button.
    super.initViews(false);
    mDetailsPlayButton = (FloatingActionButton) findViewById(R.id.channel_watch_btn);

    // On tablet a tap anywhere on the main layout closes the screen, and a tap on the thumbnail
    // starts playback.
    if(AppManager.isTablet()){
      // Click on the layout (anywhere) closes the details view
      findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

      // Click on the thumbnail to play fullscreen
      RelativeLayout thumbFrame = (RelativeLayout) findViewById(R.id.program_thumb_frame);
      if(thumbFrame != null){
        thumbFrame.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // LocalNow channels go to LocalNow playback by media id; other channels start
            // fullscreen playback with the current program.
            if(LocalNowUtil.isLocalNowChannel(mChannel)){
              Flow.goTo(DetailsChannelActivity.this, PathHelper.getLocalNowPlayback(mChannel.getMediaId()));
            } else {
              startFullscreenPlayback();
            }
          }
        });
      }
    }
  }

  /**
   * Load the latest program of the channel and show it.
   */
  private void loadProgramDetails() {
    // Without a reference id, nothing is requested: the spinner is hidden and an error is logged.
    if (MobiUtil.isEmpty(mRefId)) {
      setSpinnerVisible(false);
      getLog().e(TAG, "No ID provided for Details");
    } else {
      // The program is fetched on the io scheduler and delivered on the main thread.
      EpgData.getInstance().getLatestProgramObservable(mChannel).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread()).subscribe(
              new Action1<Program>() {
                @Override
                public void call(Program program) {
                  setSpinnerVisible(false);
                  mCurrentProgram = program;
                  updateProgramDetails();
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  setSpinnerVisible(false);
                  getLog().i(TAG, "onProgramRequestFailure");
                  // Only the error path stops the refresh indicator directly; on success
                  // updateProgramDetails does it.
                  setRefreshComplete();
                  // Falls back to a generic error unless the throwable is a SimpleException that
                  // carries its own type.
                  ErrorType errorType = ErrorType.GENERIC_ERROR;
                  if (throwable instanceof SimpleException) {
                      errorType = ((SimpleException) throwable).getErrorType();
                  }
                  new ErrorAlert.Builder(errorType).queue();
                }
              }
      );
    }
  }

  private void updateProgramDetails() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Blackout is recomputed from BlackoutManager's state on every program change, not only on
        // heartbeat.
        updateBlackoutView(mChannel != null && BlackoutManager.getInstance().isChannelBlackedOut(mChannel.getId()));

        if (mCurrentProgram != null) {
          long current = DateTimeHelper.getCurrentTimeSeconds();
          // Times are in seconds and both bounds are exclusive: with start 1000 and end 2800, now
          // 1500 is live, while now 1000 or 2800 is not.
          boolean isLiveProgram = mCurrentProgram.getStartTime() < current && current < mCurrentProgram.getEndTime();

          ImageView thumbnailView = (ImageView) findViewById(R.id.details_thumb);
          if (thumbnailView != null) {
            // Only a live program replaces the thumbnail; otherwise the banner loaded in
            // updateChannelDetails stays.
            if (isLiveProgram) { // Use a thumbnail
              UIUtils.setLiveThumbnail(
                      thumbnailView,
                      mChannel,
                      mCurrentProgram,
                      null);
            }
          }

          View liveHeaderView = findViewById(R.id.details_program_live_header);
          liveHeaderView.setVisibility(isLiveProgram ? View.VISIBLE : View.GONE);

          // Update the program title
          TextView programTitle = (TextView) findViewById(R.id.details_program_title);
          programTitle.setText(TokenTranslationMaps.formatProgram("title", mCurrentProgram));

          // Update the program times
          TextView startTime = (TextView) findViewById(R.id.details_program_time);
          // Program times are in seconds, and multiplying by 1000L turns them into the
          // milliseconds Date expects, so 3600 becomes 3,600,000.
          startTime.setText(DateTimeHelper.getTimeInFormatHMMA(new Date(mCurrentProgram.getStartTime() * 1000L)) + " - "
                  + DateTimeHelper.getTimeInFormatHMMA(new Date(mCurrentProgram.getEndTime() * 1000L)));
        }
        setRefreshComplete();
        // Re-registering after each program change chains the updates: each new program starts a
        // wait for the one after it.
        registerProgramUpdateObservable();
      }
    });
  }

  private void updateChannelDetails() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        TextView channelName = (TextView) findViewById(R.id.channel_details_channel_name);
        String name = mChannel.getName();
        channelName.setText(name);

        TextView channelDescription = (TextView) findViewById(R.id.channel_details_description);
        String description = mChannel.getDescription();

        if (MobiUtil.isValid(description)) {
          channelDescription.setText(description);
          channelDescription.setVisibility(View.VISIBLE);
        } else {
          channelDescription.setVisibility(View.GONE);
        }

        TextView channelNumber = (TextView) findViewById(R.id.channel_details_channel_number);

        // The number shown is the channel's display position from the EPG, not its id.
        String channelIndex = Integer.toString(
                EpgData.getInstance().getDisplayPosition(mChannel.getId()));

        channelNumber.setText(String.format(getString(R.string.details_channel_num_prefix), channelIndex));

        ImageView channelIsHDIndicator = (ImageView) findViewById(
            R.id.channel_details_aspect_ratio_thumb);

        // The HD indicator shows only when the aspect ratio string is exactly "16x9"; null or any
        // other value hides it.
        boolean aspect_16x9 = "16x9".equals(mChannel.getMediaAspectRatio());
        channelIsHDIndicator.setVisibility(
                aspect_16x9 ? View.VISIBLE : View.GONE);
        ImageView thumbnail = (ImageView) findViewById(R.id.details_thumb);
        FrescoHelper.loadBanner(mChannel.getThumbnailId(),mChannel.getData().thumbnail_formats, thumbnail);

        // Initialize button listeners
        if (mDetailsPlayButton != null) {
          // The play button listener is set only here, once mChannel exists, so taps before the
          // channel loads do nothing from this class.
          mDetailsPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if(LocalNowUtil.isLocalNowChannel(mChannel)){
                Flow.goTo(DetailsChannelActivity.this, PathHelper.getLocalNowPlayback(mChannel.getMediaId()));
              } else {
                startFullscreenPlayback();
              }
            }
          });
        }

        // Once bound, heartbeat and program updates can change the blackout text.
        mBlackoutView = (TextView) findViewById(R.id.blackout_text);

        // Runs refreshUI now that mChannel is set, so the play button's SKUs and visibility
        // reflect the loaded channel.
        refreshUI(null);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    subscribeBlackoutUpdates();
    // Does nothing until a program has loaded; after a pause it restarts the next-program chain
    // from the current program.
    registerProgramUpdateObservable();
  }

  @Override
  public void onPause(){
    super.onPause();
    unsubscribeBlackoutUpdates();
    if(mProgramUpdateSubscription != null){
      mProgramUpdateSubscription.unsubscribe();
    }
  }

  private void subscribeBlackoutUpdates(){
    // A subscriber left unsubscribed by onPause cannot be reused, so a fresh one is created before
    // subscribing to the heartbeat.
    if(mBlackoutSubscriber.isUnsubscribed()){
      createBlackoutSubscriber();
    }
    BlackoutManager.getInstance().subscribeToHeartbeat(mBlackoutSubscriber);
  }

  private void unsubscribeBlackoutUpdates(){
    if(mBlackoutSubscriber != null){
      mBlackoutSubscriber.unsubscribe();
    }
  }

  private void createBlackoutSubscriber(){
    // Created in init and again on resume after an unsubscribe, so each onResume and the
    // following onPause subscribe and unsubscribe the same instance.
    mBlackoutSubscriber = new Subscriber<List<BlackoutResponse>>() {
      @Override
      public void onCompleted() {}

      @Override
      public void onError(Throwable e) {
        // A heartbeat error shows the blackout text, treating the channel as blacked out.
        updateBlackoutView(true);
      }

      @Override
      public void onNext(List<BlackoutResponse> blackoutResponses) {
        // Each heartbeat checks BlackoutManager for this channel; before the channel loads the
        // text is hidden.
        updateBlackoutView(mChannel != null && BlackoutManager.getInstance().
          isChannelBlackedOut(mChannel.getId()));
      }
    };
  }

  // Pull to refresh

  @Override
  public void onRefreshStarted(View view) {
    // A pull reloads only the latest program, not the channel itself.
    loadProgramDetails();
  }

  private void setRefreshComplete() {
    if(mPullToRefreshLayout != null){
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          mPullToRefreshLayout.setRefreshComplete();
        }
      });
    }
  }

  @Override
  public String getScreenName() {
    // No screen name is reported until the channel has loaded.
    return mChannel == null ? null : "DetailPage/Channel";
  }

  @Override
  protected List<String> getSkuIds() {
    return mChannel == null ? null : mChannel.getSKUIds();
  }

  @Override
  protected Channel getContentInfo() {
    return mChannel;
  }

  /**
   * Overridden as empty, so this screen sets up no out-of-view offset listener.
   */
  @Override
  protected void initOffsetListenerForOutOfViewCheck() {}

  private void registerProgramUpdateObservable(){
    if(mCurrentProgram != null){
      // Cancels any earlier chain so only one next-program subscription runs.
      if(mProgramUpdateSubscription != null){
        mProgramUpdateSubscription.unsubscribe();
      }
      mProgramUpdateSubscription = EpgData.getInstance().getNextProgramObservable(mChannel, mCurrentProgram)
                      .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Action1<Program>() {
                        @Override
                        public void call(Program program) {
                          // A null program is ignored and the current program is kept.
                          if(program != null){
                            mCurrentProgram = program;
                            updateProgramDetails();
                          }
                        }
                      }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                          // Errors are only logged; the chain stops until a later program update
                          // or onResume registers it again.
                          getLog().d(TAG, throwable.getMessage());
                        }
                      });
    }
  }

  private PlaylistProvider.Builder createPlaylistBuilder(){
    // Every playlist from this screen is of the LIVE media type and keyed by mRefId.
    return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.LIVE, mRefId);
  }

  private void startFullscreenPlayback(){
    // Playback uses both the channel and the current program, so the playlist reflects whatever
    // program was loaded last.
    ContentData channel = ContentDataFactory.fromChannel(mChannel);
    PlaylistProvider.Builder request = createPlaylistBuilder().channel(channel)
            .program(ContentDataFactory.fromProgram(mCurrentProgram));
    onPlayButtonSelected(request, channel);
  }

}
