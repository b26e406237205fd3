/*
 * Shows one program and its channel. onCreate takes the program id from the last path segment of
 * the intent URI, and initData asks the TV guide for that program. It then looks up the program's
 * channel, fills the views and hands a live playlist builder to the player. While resumed, the
 * activity listens to the blackout heartbeat and to next-program updates; onPause cancels both. A
 * pull-to-refresh re-runs initData, and each way the load can end calls setRefreshComplete to stop
 * the refresh indicator.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.epg.EpgData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.ui.CoordinatorScrollDelegate;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.core.util.blackout.BlackoutManager;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.GuideListenerAdapter;
import com.symerex.client.guide.Program;
import com.symerex.client.guide.ProgramsResponse;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.rest.data.BlackoutResponse;
import com.symerex.client.util.MobiUtil;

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

/**
 * Activity that displays details of a program/channel.
 * Displays details of:
 *    Channel name
 *    Program name (if applicable)
 *    Program Description (of now playing program)
 *    Currently/Previously Live indicator (of program)
 *    Program Runtime (startTime - endTime)
 */
public class DetailsProgramActivity extends DetailsBaseActivity implements View.OnClickListener, OnRefreshListener {
    public static final String TAG = DetailsProgramActivity.class.getSimpleName();

    private PullToRefreshLayout mPullToRefreshLayout;
    private TextView mBlackoutView;

    private TVGuide mTVGuide;
    private Channel mChannel;
    private Program mProgram;
    private String mProgramId;    // program id from the intent url
    private Handler mHandler;
    /**
     * An RxJava Subscriber cannot be resubscribed after unsubscribe, so subscribeBlackoutUpdates
     * replaces this one whenever it has been unsubscribed.
     */
    private Subscriber<List<BlackoutResponse>> mBlackoutSubscriber;
    /**
     * Kept so the current next-program subscription can be cancelled before a new one is
     * registered and when the activity pauses.
     */
    private Subscription mProgramUpdateSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_program);

        // Bound to the main looper so setRefreshComplete can be called from any thread and still
        // touch the refresh layout on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mTVGuide = AppManager.getModels().getTVGuide();

        initActionBar("");
        initViews();

        // A missing reference id is only logged; loading goes on with the id taken from the URI.
        if(mRefId == null || mRefId.isEmpty()){
            MobiLog.getLog().e(TAG, "No ID provided for Details");
        }

        // Must run before the inline player setup below, which reads mProgramId; if the intent has
        // no URI, mProgramId stays null.
        parseURI();

        // The subscriber is created here for the first resume; a later resume creates a new one once
        // the previous one has been unsubscribed.
        createBlackoutSubscriber();

        if (mShouldStartFullScreenPlayback && !mIsDeepLink) {
            // This first full-screen playlist is keyed by the program id, while the builders made
            // after loading use the channel id.
            PlaylistProvider.Builder programBuilder = new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.LIVE,
                    mProgramId, true);
            initInlinePlayer(programBuilder);
        }
    }

    private void initViews(){
        super.initViews(false);

        mBlackoutView = (TextView) findViewById(R.id.blackout_text);

        mDetailsPlayButton = (FloatingActionButton) findViewById(R.id.program_watch_btn);
        // The play button starts hidden; showData shows it once the program is loaded, if
        // canShowFAB allows.
        UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), false);

        if (AppManager.isTablet()) {
            // On tablets a tap on the main layout closes the activity (see onClick).
            findViewById(R.id.main_layout).setOnClickListener(this);
        }

        FrameLayout thumbFrame = (FrameLayout) findViewById(R.id.program_thumb_frame);
        if (thumbFrame != null) {
            thumbFrame.setOnClickListener(this);
        }

        mPullToRefreshLayout = (PullToRefreshLayout) this.findViewById(R.id.details_program_refresh);
        if (mPullToRefreshLayout != null) {

            ActionBarPullToRefresh.SetupWizard setupWizard =
                    ActionBarPullToRefresh.from(this);

            // The delegate receives the app bar and the scroll view so a pull on the coordinator
            // layout is judged with both of them in mind.
            final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
            // Add a Delegate which contains additional logic when pulling the header
            setupWizard.useViewDelegate(CoordinatorLayout.class,
                    new CoordinatorScrollDelegate(appBarLayout, findViewById(R.id.details_scrollview)));

            finishSetupWizard(setupWizard.theseChildrenArePullable(R.id.coordinator_layout), mPullToRefreshLayout);
        }
    }

    private void finishSetupWizard(ActionBarPullToRefresh.SetupWizard wizard, PullToRefreshLayout layout) {
        // The listener and options are set directly on the wizard's fields and must be in place
        // before setup is called on the layout.
        wizard.mOnRefreshListener = this;
        wizard.mOptions = Options.create()
                .scrollDistance(.5f)
                .mOptions;
        wizard.setup(layout);
    }

    @Override
    protected void refreshUI(String rowID) {
        // rowID is ignored; until the channel has loaded this does nothing.
        if (mChannel != null && mDetailsPlayButton != null) {
            UIUtils.updatePlayButton(mDetailsPlayButton, mChannel.getSKUIds());
            mDetailsPlayButton.setVisibility(canShowFAB() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateBlackoutView(boolean isBlackout) {
        if (mBlackoutView != null) {
            mBlackoutView.setVisibility(isBlackout ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void initData() {
        // A new listener is built on every call, so each refresh gets its own callbacks.
        GuideListenerAdapter mProgramListener = new GuideListenerAdapter() {
            @Override
            public void onProgramRequestSuccess(ProgramsResponse response) {
                setSpinnerVisible(false);
                List<List<Program>> programs = response.getPrograms();
                // Needs a non-empty outer list whose first inner list is also non-empty; only the
                // first program of the first list is used.
                if (MobiUtil.hasFirstItem(programs) && MobiUtil.hasFirstItem(programs.get(0))) {
                    mProgram = programs.get(0).get(0);
                    if (mProgram != null) {
                        // Success does not finish the refresh here; showData does that after the
                        // channel lookup returns.
                        getChannel();
                    } else {
                        new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                        setRefreshComplete();
                    }
                } else {
                    new ErrorAlert.Builder(ErrorType.DATA_ERROR).queue();
                    setRefreshComplete();
                }
            }

            @Override
            public void onProgramRequestFailure(ProgramsResponse response) {
                setSpinnerVisible(false);
                MobiLog.getLog().i(TAG, "onProgramRequestFailure");
                new ErrorAlert.Builder(response.getErrorType()).queue();
                // The failure and data-error paths end the pull directly; otherwise setRefreshComplete
                // runs from showData once the channel lookup returns.
                setRefreshComplete();
            }

            private void getChannel() {
                // Results are observed on the main thread because the callback updates views.
                EpgData.getInstance().getChannelDetailsObservable(mProgram.getChannelId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Channel>() {
                            @Override
                            public void call(Channel channel) {
                                mChannel = channel;
                                logScreenView();
                                showData();
                                // A null channel is shown as blacked out here, while the
                                // heartbeat's onNext treats a null channel as not blacked out.
                                updateBlackoutView(mChannel == null || BlackoutManager.getInstance().isChannelBlackedOut(mChannel.getId()));

                                ContentData ch = ContentDataFactory.fromChannel(mChannel);
                                PlaylistProvider.Builder providerBuilder = createPlaylistBuilder();
                                providerBuilder.channel(ch).program(ContentDataFactory.fromProgram(mProgram));
                                // The builder holds both the channel and the program, so the
                                // player gets full context once the details are loaded.
                                initializePlayerOnDetailsLoaded(providerBuilder, ch);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                setRefreshComplete();
                                // The deep-link flag is cleared first, so later channel errors
                                // show the generic alert instead of the deep-link one.
                                if (mIsDeepLink) {
                                    setIsDeepLink(false);
                                    new ErrorAlert.Builder(ErrorType.DEEPLINK_ERROR)
                                            .onErrorDismissed(getDeeplinkErrorListener())
                                            .queue();
                                } else {
                                    new ErrorAlert.Builder(throwable).queue();
                                }
                            }
                        });
            }
        };

        // The spinner is hidden again in both the success and the failure callback.
        setSpinnerVisible(true);
        mTVGuide.getProgram(mProgramId, mProgramListener);
    }

    private void parseURI(){
        // just get content id to display that content details
        Intent intent = getIntent();
        Uri uri = intent.getData();
        List<String> pathSegments;

        if(null != uri){
            pathSegments = uri.getPathSegments();
            if(MobiUtil.isValid(pathSegments)) {

                // Only the last segment counts: a path of /program/12345 gives the id "12345".
                String programSegment = pathSegments.get(pathSegments.size() - 1);
                if (programSegment != null) {
                    mProgramId = programSegment;
                }
            }
        }
    }

    private void showData() {
        if (mChannel != null) {
            if (AppManager.isTablet()) {
                setActionBarTitle(mChannel.getName());
            }

            TextView channelNameText = (TextView) findViewById(R.id.details_program_channel_name);
            channelNameText.setText(mChannel.getName());
            channelNameText.setVisibility(View.VISIBLE);
            channelNameText.setOnClickListener(this);

            // Set channel number
            TextView channelNumberText = (TextView) findViewById(R.id.program_details_channel_number);
            // Shows the channel's display position in the guide, not its id, after the suffix
            // string.
            String channelNumber = Integer.toString(EpgData.getInstance().getDisplayPosition(mChannel.getId()));
            channelNumberText.setText(getString(R.string.details_program_channel_number_suffix) + channelNumber);

            // Show aspect ratio for 16x9
            ImageView thumbAR = (ImageView) findViewById(R.id.program_details_aspect_ratio_thumb);
            String ar = mChannel.getMediaAspectRatio();
            // A channel without an aspect ratio hides the thumb.
            thumbAR.setVisibility("16x9".equals(ar) ? View.VISIBLE : View.GONE);

            refreshUI(null);
        }

        if (mProgram != null) {
            // Program Name
            TextView programNameText = (TextView) findViewById(R.id.program_details_program_name);
            String programName = TokenTranslationMaps.formatProgram("title", mProgram);
            programNameText.setText(programName);

            // Program Time
            TextView programTimeText = (TextView) findViewById(R.id.program_details_program_time);
            // Guide times are in seconds; multiplying by 1000L gives milliseconds in long
            // arithmetic, so large values don't overflow an int.
            String formattedStartEndTime = DateTimeHelper.getStartEndTimeInFormatHMM(mProgram.getStartTime()*1000L,
                    mProgram.getEndTime()*1000L);
            programTimeText.setText(formattedStartEndTime);

            // Program Description
            TextView descriptionText = (TextView) findViewById(R.id.program_details_description);
            String desc = TokenTranslationMaps.formatProgram("description", mProgram);
            // Without a description, the placeholder text is set and the view's visibility is left
            // as it is.
            if (MobiUtil.isValid(desc)) {
                descriptionText.setText(desc);
                descriptionText.setVisibility(View.VISIBLE);
            } else {
                descriptionText.setText(getString(R.string.no_description_available));
            }

            // Show Live button for mobile
            long currentTimeSeconds = DateTimeHelper.getCurrentTimeSeconds();
            // Both bounds are strict: for start 1000 and end 2000, now 1000 is not live and now
            // 1500 is live.
            boolean isLive = (mProgram.getStartTime() < currentTimeSeconds && currentTimeSeconds < mProgram.getEndTime());

            // Show Live image
            View liveIV = findViewById(R.id.program_details_live_text);
            liveIV.setVisibility(isLive ? View.VISIBLE : View.GONE);

            if (AppManager.isMobile()) {
                TextView liveText = (TextView) findViewById(R.id.details_program_channel_live);
                // This view has the opposite visibility to the live image: it is shown only when
                // the program is not live, and tapping it plays the channel.
                liveText.setVisibility(isLive ? View.GONE : View.VISIBLE);
                liveText.setOnClickListener(this);
            }

            UIUtils.setFABVisibility((FloatingActionButton) mDetailsPlayButton, getFABAnchorId(), canShowFAB());
            mDetailsPlayButton.setOnClickListener(this);
        }

        // Update the thumbnail for the program
        ImageView thumbIV = (ImageView) findViewById(R.id.details_thumb);
        UIUtils.setLiveThumbnail(thumbIV, mChannel, mProgram, null);

        // Reaching this point means the load worked, so the pull-to-refresh indicator is stopped
        // here.
        setRefreshComplete();

        // Registered again on each showData call, so when a next program arrives and is shown, the
        // activity goes on to watch for the one after it.
        registerProgramUpdateObservable();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Blackout updates stop on pause and resume here, with a new subscriber if the old one was
        // unsubscribed.
        subscribeBlackoutUpdates();

        // Does nothing until a program has loaded; after that it restarts the update stream that
        // onPause cancelled.
        registerProgramUpdateObservable();
    }

    @Override
    protected void onPause(){
        super.onPause();

        // This unsubscribes the current subscriber; onResume creates a new one before subscribing
        // again.
        unsubscribeBlackoutUpdates();

        // Null until a program has loaded and the first registration has run.
        if (mProgramUpdateSubscription != null) {
            mProgramUpdateSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_layout) {
            finish();
        } else if (id == R.id.program_thumb_frame || id == R.id.details_program_channel_live || id == R.id.program_watch_btn) {
            // Every play action builds a channel playlist, so nothing happens before the channel
            // has loaded.
            if (mChannel == null) {
                return;
            }
            ContentData ch = ContentDataFactory.fromChannel(mChannel);
            PlaylistProvider.Builder builder = createPlaylistBuilder().channel(ch);
            onPlayButtonSelected(builder, ch);
        } else if (id == R.id.details_program_channel_name) {
            // This view gets its click listener only in showData, once a channel is known.
            Flow.goTo(this, PathHelper.getChannelDetails(mChannel), null, Constants.COMING_BACK_FROM_DETAILS);
        }
    }

    private void subscribeBlackoutUpdates() {
        // The subscriber is created in onCreate, so the first resume reuses it; later resumes need
        // a new one after onPause unsubscribed it.
        if (mBlackoutSubscriber == null || mBlackoutSubscriber.isUnsubscribed()) {
            createBlackoutSubscriber();
        }
        BlackoutManager.getInstance().subscribeToHeartbeat(mBlackoutSubscriber);
    }

    private void unsubscribeBlackoutUpdates() {
        if (mBlackoutSubscriber != null) {
            mBlackoutSubscriber.unsubscribe();
        }
    }

    private void createBlackoutSubscriber() {
        mBlackoutSubscriber = new Subscriber<List<BlackoutResponse>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A heartbeat error is shown as a blackout rather than hiding the banner.
                updateBlackoutView(true);
            }

            @Override
            public void onNext(List<BlackoutResponse> blackoutResponses) {
                // Each heartbeat tick re-checks the loaded channel; with no channel yet, the
                // banner is hidden.
                updateBlackoutView(mChannel != null && BlackoutManager.getInstance().isChannelBlackedOut(mChannel.getId()));
            }
        };
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull reloads everything from the program request onward; the indicator stops when that
        // load ends.
        initData();
    }

    private void setRefreshComplete() {
        if (mPullToRefreshLayout != null) {
            // Posted instead of called directly, because the guide callbacks may not run on the UI
            // thread.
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
        // No screen name is reported until the program has loaded.
        return mProgram == null ? null : "DetailPage/Program";
    }

    @Override
    protected List<String> getSkuIds() {
        return mChannel == null ? null : mChannel.getSKUIds();
    }

    @Override
    protected Object getContentInfo() {
        return mProgram;
    }

    @Override
    protected void initOffsetListenerForOutOfViewCheck() {
    }

    private void registerProgramUpdateObservable() {
        // Nothing is registered before the first program has loaded, so a resume that happens
        // before loading does nothing.
        if (mProgram != null) {
            // The old subscription is cancelled first, so at most one next-program stream is
            // active at a time.
            if (mProgramUpdateSubscription != null) {
                mProgramUpdateSubscription.unsubscribe();
            }

            // The lookup runs on the IO scheduler, and results come back on the main thread
            // because showData updates views.
            mProgramUpdateSubscription = EpgData.getInstance().getNextProgramObservable(mChannel, mProgram)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Program>() {
                        @Override
                        public void call(Program program) {
                            // Null results are ignored, so the current program stays on screen.
                            if (program != null) {
                                mProgram = program;
                                showData();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only logged at debug level; the current details stay as
                            // they are.
                            getLog().d(TAG, throwable.getMessage());
                        }
                    });
        }
    }

    private PlaylistProvider.Builder createPlaylistBuilder() {
        // Reads mChannel.getId(), so it must only be called once a channel has loaded.
        return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.LIVE, mChannel.getId());
    }
}
