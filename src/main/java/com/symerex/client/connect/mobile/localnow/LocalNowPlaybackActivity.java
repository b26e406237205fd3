/*
 * Plays a LocalNow or WeatherScan stream, chosen by the last path segment of the launching
 * intent's URI. onCreate runs the mandatory playback checks and then, for anything but
 * weatherscan, a location check. initData then builds a session request in one of three ways: from
 * the device location through a locate call, from national defaults when the location check
 * failed, or from WeatherScan defaults. The request is resolved with subscribeOn an io scheduler
 * and delivered on the main thread. It is then stored in mSession and turned into content data for
 * the base class's full-screen player. mSubscription holds the pending work so onStop can cancel
 * it, and mIsSubscriptionUnsubscribed lets onResume start it again.
 */
package com.symerex.client.connect.mobile.localnow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseLocalNow;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.datasources.LocalNowContentData;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.modules.LocationCheckDelegate;
import com.symerex.client.connect.core.media.data.PlaylistProvider;
import com.symerex.client.connect.core.media.localnow.data.AppExtLocateResponse;
import com.symerex.client.connect.core.media.localnow.data.AppExtStartSession;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.LocalNowUtil;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.Observable;
import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Activity to display local now playback
 */
public class LocalNowPlaybackActivity extends BaseFullScreenPlaybackActivity {

    public static final String TAG = LocalNowPlaybackActivity.class.getSimpleName();

    /**
     * Last path segment of the intent URI, compared case-insensitively with localnow and
     * weatherscan; it is null when the intent carries no usable URI.
     */
    private String mRefId;
    private LocalNowContentData mData;
    /**
     * Set only by a successful session result. While it is null, onResume cannot resume playback
     * and startPlayback only logs.
     */
    private AppExtStartSession mSession;
    private Subscription mSubscription;
    /**
     * Set once the location check fails. initData then uses national defaults instead of the
     * device location, and onResume skips the location check.
     */
    private boolean mShouldPlayNationalLocalNow = false;
    private boolean mIsSubscriptionUnsubscribed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localnow_playback);
        // Shown before any check starts. It is hidden when a session arrives, or when an error
        // alert is dismissed or fails to show.
        setSpinnerVisible(true);
        // parseUri must run before the model lookup, because mRefId is the lookup key.
        parseUri(getIntent());
        initViews();
        final BaseLocalNow localNowModel = LocalNowUtil.getInstance().getLocalNowDataModel(mRefId);
        // An unknown refId finishes the activity without an error alert and without playback.
        if (localNowModel == null) {
            MobiLog.getLog().w(TAG, "Unrecognized refId! localNowModel is not initialized.");
            finish();
        } else {
            // Content data is built from the stored model only for the mandatory checks; playback
            // later uses data built from the session.
            UIUtils.verifyMandatoryPlaybackChecks(this, ContentDataFactory.fromBaseLocalNow(localNowModel), true).subscribe(new Action0() {
                @Override
                public void call() {
                    // Location check is skipped for WeatherScan
                    if ("weatherscan".equalsIgnoreCase(mRefId)) {
                        initData();
                    } else {
                        validateLocation();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    MobiLog.getLog().e(TAG, "Error playing content. Message: " + throwable.getMessage());
                    // Any check failure ends in the generic server error, and dismissing it
                    // finishes the activity.
                    showErrorMessage(R.string.server_error_title, R.string.generic_server_error);
                }
            });
        }
    }

    private void validateLocation() {
        // Stored so onStop can cancel it. initData later overwrites it with the session
        // subscription; a check that answers at once has already run initData, whose session
        // subscription then stays.
        final Subscription previous = mSubscription;
        // Success and failure both reach initData; they differ only in
        // mShouldPlayNationalLocalNow, so a failed location check does not stop playback by
        // itself. The Boolean result is not inspected, so any success counts.
        Subscription check = new LocationCheckDelegate(this).startResolution().toSingle().subscribe(new SingleSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                MobiLog.getLog().d(TAG, "Location check Success. Initiating LocalNow playback.");
                initData();
            }

            @Override
            public void onError(Throwable error) {
                MobiLog.getLog().w(TAG, "Location check failed while initiating LocalNow playback! Switching to " +
                        "national[LocalNow] stream.");
                mShouldPlayNationalLocalNow = true;
                initData(); // Play national LocalNow stream
            }
        });
        if (mSubscription == previous) {
            mSubscription = check;
        }
    }

    /* Parse incoming URI */
    private void parseUri(Intent intent) {
        if (intent != null) {
            getLog().d(TAG, "parseUri(). Intent=[{}]", intent);
            final Uri uri = intent.getData();
            if (uri != null) {
                // Example: for a URI path /play/localnow, the segments are play and localnow, so
                // mRefId becomes localnow.
                final List<String> list = uri.getPathSegments();
                // When the list does not pass MobiUtil.isValid, mRefId keeps its previous value.
                if (MobiUtil.isValid(list)) {
                    // fetch mRefId
                    mRefId = list.get(list.size() - 1); // get last element.
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate also lands here when the session has not arrived yet.
        // In that case it logs the error and leaves the pending request running.
        if (mSession == null) {
            if (mIsSubscriptionUnsubscribed) {
                // The location check or session request was cancelled in onStop before it
                // finished, so it starts again the way onCreate starts it.
                mIsSubscriptionUnsubscribed = false;
                // A refId that never used the location check, or whose check already failed, goes
                // straight to initData.
                if ("weatherscan".equalsIgnoreCase(mRefId) || mShouldPlayNationalLocalNow) {
                    initData();
                } else {
                    validateLocation();
                }
            } else {
                MobiLog.getLog().e(TAG, "Error, Session model is empty. Can't resume playback!");
            }
        } else {
            // With a session stored, any pending subscription is cancelled and the player restarts
            // from the saved session, without a new request.
            cancelSubscription();
            startPlayback();
        }
    }

    private void cancelSubscription() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            // While set, every later session result is ignored. onResume resets it only when no
            // session was stored, and requests the session again.
            mIsSubscriptionUnsubscribed = true;
            MobiLog.getLog().d(TAG, "Subscription Unsubscribed!-" + mIsSubscriptionUnsubscribed);
        }
        // Cleared even when it was already null, so calling this again changes nothing and leaves
        // the flag as it was.
        mSubscription = null;
    }

    /**
     * Get ExperienceId through the user location.
     *
     * @param request AppExtLocateResponse Model Data, holds user location value
     * @return An Observable Stream of the StartSession Model data For LocalNow
     * expects a request with the experienceId and network value
     */
    private Observable<AppExtStartSession> getExperienceId(AppExtLocateResponse request) {
        return AppManager.getModels().getLocalNow().getExtLocate(request)
                .flatMap(new Func1<AppExtLocateResponse, Observable<AppExtStartSession>>() {
                    @Override
                    public Observable<AppExtStartSession> call(AppExtLocateResponse appExtLocateResponse) {
                        AppExtStartSession sessionRequest = null;
                        // A missing response emits an error instead of a request, so
                        // handlePlaybackSession reports it through onError. The player's stream
                        // session, not getExperienceUrl, starts the session with the request.
                        if (appExtLocateResponse != null && appExtLocateResponse.response != null) {
                            // Only experienceId and network come from the locate response; the
                            // remaining fields are device values, the same as in the default
                            // requests.
                            sessionRequest = new AppExtStartSession();
                            sessionRequest.request.experienceId = appExtLocateResponse.response.experience
                                    .experienceId;
                            sessionRequest.request.network = appExtLocateResponse.response.experience.network;
                            sessionRequest.request.deviceType = "phone";
                            sessionRequest.request.model = AppUtils.getDeviceHardware();
                            sessionRequest.request.platform = "android";
                            sessionRequest.request.sessionId = AppUtils.getControllerDeviceID(getApplicationContext
                                    ());
                        }
                        if (sessionRequest == null) {
                            return Observable.error(new IllegalStateException("Locate response is empty."));
                        }
                        return Observable.just(sessionRequest);
                    }
                });
    }

    /**
     * WeatherScan related method. Builds a session request with default
     * network and experience values
     *
     * @return An Observable Stream of the StartSession Model data.
     */
    private Observable<AppExtStartSession> getNationalExperienceSession() {
        // Fixed request: experience Default on network WxScan. Only the device fields vary between
        // devices.
        AppExtStartSession sessionRequest = new AppExtStartSession();
        sessionRequest.request.experienceId = "Default";
        sessionRequest.request.network = "WxScan";
        sessionRequest.request.deviceType = "phone";
        sessionRequest.request.model = AppUtils.getDeviceHardware();
        sessionRequest.request.platform = "android";
        sessionRequest.request.sessionId = AppUtils.getControllerDeviceID(getApplicationContext());
        return Observable.just(sessionRequest);
    }

    /**
     * Fetches the user location and requests the matching LocalNow experience
     *
     * @return An Observable Stream of the StartSession Model data.
     */
    private Observable<AppExtStartSession> getLocateLocalNowExpSession() {
        final AppExtLocateResponse locateRequest = new AppExtLocateResponse();
        final LocationChecker locationChecker = LocationChecker.getInstance(this);
        // The location is read when initData runs, which in this class happens only after the
        // location check has succeeded.
        locateRequest.request.latitude = String.valueOf(locationChecker.getCurrentLocation().latitude);
        locateRequest.request.longitude = String.valueOf(locationChecker.getCurrentLocation().longitude);
        return getExperienceId(locateRequest);
    }

    /**
     * National LocalNow related method. Builds a session request with default
     * network and experience values
     *
     * @return An Observable Stream of the StartSession Model data.
     */
    private Observable<AppExtStartSession> getNationalLocalNowExpSession() {
        // Same shape as the WeatherScan request; only the network value, OTT, differs.
        AppExtStartSession sessionRequest = new AppExtStartSession();
        sessionRequest.request.experienceId = "Default";
        sessionRequest.request.network = "OTT";
        sessionRequest.request.deviceType = "phone";
        sessionRequest.request.model = AppUtils.getDeviceHardware();
        sessionRequest.request.platform = "android";
        sessionRequest.request.sessionId = AppUtils.getControllerDeviceID(getApplicationContext());
        return Observable.just(sessionRequest);
    }

    /**
     * Get Experience URL using the StartSession ExperienceId
     *
     * @param sessionRequest Session request holding the experience id
     * @return Single Instance of ExperienceUrl
     */
    private Single<AppExtStartSession> getExperienceUrl(AppExtStartSession sessionRequest) {
        return AppManager.getModels().getLocalNow().startSession(sessionRequest);
    }

    private void initData() {
        // Checked first because the refId selects the session source below; a missing refId shows
        // the generic error.
        if (MobiUtil.isEmpty(mRefId)) {
            MobiLog.getLog().e(TAG, "Error! RefId is not valid.");
            showErrorMessage(R.string.server_error_title, R.string.generic_server_error);
            return;
        }
        Observable<AppExtStartSession> sessionObservable = null;
        // Only localnow and weatherscan, ignoring case, produce a request. Any other refId leaves
        // the observable null and ends in the error below.
        if ("localnow".equalsIgnoreCase(mRefId)) {
            if (mShouldPlayNationalLocalNow) {
                sessionObservable = getNationalLocalNowExpSession();
            } else {
                sessionObservable = getLocateLocalNowExpSession();
            }
        } else if ("weatherscan".equalsIgnoreCase(mRefId)) {
            sessionObservable = getNationalExperienceSession();
        }
        if (sessionObservable == null) {
            MobiLog.getLog().e(TAG, "Error! StartSessionObservable is null.");
            showErrorMessage(R.string.server_error_title, R.string.generic_server_error);
        } else {
            // toSingle needs exactly one emitted item, which both default sources provide. Results
            // come back on the main thread because handlePlaybackSession touches views and starts
            // the player.
            mSubscription = sessionObservable
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(handlePlaybackSession());
        }
    }

    private SingleSubscriber<AppExtStartSession> handlePlaybackSession() {
        return new SingleSubscriber<AppExtStartSession>() {
            @Override
            public void onSuccess(AppExtStartSession session) {
                if (mIsSubscriptionUnsubscribed) {
                    MobiLog.getLog().d(TAG, "Subscription is already unsubscribed()- return from starting playback");
                    return;
                }
                // Preparing playlist for embedded player
                mSession = session;
                setSpinnerVisible(false);
                startPlayback();
            }

            @Override
            public void onError(Throwable throwable) {
                MobiLog.getLog().e(TAG, "Error fetching Experience URL using Experience ID!" + throwable.getMessage());
                // Reached for locate failures, the empty-locate error and toSingle failures alike;
                // each shows the same generic server error.
                showErrorMessage(R.string.server_error_title, R.string.generic_server_error);
            }
        };
    }

    private void startPlayback() {
        if (mSession == null) {
            MobiLog.getLog().e(TAG, "Error! Session model is empty.");
        } else {
            // Rebuilt from the stored session on each call. It must be set before
            // initFullScreenPlayer, because createPlaylistBuilder reads its id.
            mData = ContentDataFactory.fromLocalNowSession(mSession, mRefId);
            initFullScreenPlayer(mData);
        }
    }

    @Override
    protected PlaylistProvider.Builder createPlaylistBuilder() {
        // Reads mData, so it only works after startPlayback has set it.
        return new PlaylistProvider.Builder(MediaConstants.MEDIA_TYPE.EXTERNAL_URL, mData.getId());
    }

    private void showErrorMessage(int titleResId, int messageResId) {
        // The alert is queued and cannot be cancelled by the user. Dismissing it and a failure to
        // show it both hide the spinner and finish the activity.
        new ErrorAlert.Builder(ErrorType.SERVER_ERROR)
                .title(titleResId)
                .message(messageResId)
                .noAnalytics()
                .isCancelable(false)
                .onErrorDismissed(new ErrorAlert.DefaultErrorListener() {
                    @Override
                    public void onUserDismissedError(ErrorType errorType) {
                        setSpinnerVisible(false);
                        finish();
                    }
                })
                .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                    @Override
                    public void onFailedToShow() {
                        setSpinnerVisible(false);
                        finish();
                    }
                })
                .queue();
    }

    @Override
    protected void onStop() {
        // Cancels before super.onStop. A session request cancelled here is retried by onResume,
        // because mSession is still null.
        cancelSubscription();
        super.onStop();
    }
}
