package com.symerex.client.connect.core.media.authorization;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.modules.AppVersionCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.BlackoutCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.DrmCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.IAuthorizationCheck;
import com.symerex.client.connect.core.media.authorization.modules.LocationCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.LoginCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.MediaClassCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.MediaLibraryCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.NetworkCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.PurchaseCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.VendingUpdateCheckDelegate;
import com.symerex.client.connect.core.media.authorization.modules.VevoOSVersionCheckDelegate;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.media.constants.MediaConstants;

import rx.Completable;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * This class will get Completable list from all concerning Check classes, and then call verify(check) for all Completable instances. After that, user can
 * checkout result from subscriber.onError()
 */
public class PlaybackAuthenticator {
    /**
     * Used as the log tag in verify.
     */
    private static String TAG = PlaybackAuthenticator.class.getSimpleName();
    /**
     * Read lazily inside verify when a check reports invalid. Each before/after call overwrites
     * it, so if Completables built with different flags are in flight together, all of them see
     * the last value set.
     */
    private boolean mShouldCheckResolution;

    /**
     * Returns a completable which verifies the user can open the Playback Screen and once open can play the content requested
     *
     * @param activity             the associated activity
     * @param playbackSessionModel the associated playback session model
     * @return a Completable for performing the full list of Checks required for playback
     */
    public Completable fullPlaybackAuthCompletable(Activity activity, PlaybackSessionModel playbackSessionModel, boolean shouldCheckForResolution) {
        // The before-screen checks run ahead of the after-screen ones. Each concat subscribes to
        // the next check only after the previous one completes, so the first error ends the whole
        // chain.
        return Completable.concat(
                beforePlaybackScreenCompletable(activity, playbackSessionModel.getCurrentPlayingItem(), playbackSessionModel.getMediaType(), shouldCheckForResolution),
                afterPlaybackScreenCompletable(activity, playbackSessionModel, shouldCheckForResolution));
    }

    /**
     * Returns a completable which verifies the user can open the Playback Screen
     *
     * @param activity            the associated activity
     * @param contentData         content data to be played
     * @param mediaType           use the requested screen
     * @return a Completable for performing the partial list of Checks required for playback
     */
    public Completable beforePlaybackScreenCompletable(Activity activity, ContentData contentData, MediaConstants.MEDIA_TYPE mediaType, boolean shouldCheckForResolution) {
        // Stored on the instance rather than passed along, because verify reads it at subscription
        // time.
        mShouldCheckResolution = shouldCheckForResolution;

        // Login comes first, so the vending and purchase checks only run once a user is logged in
        // or the login resolution has completed.
        return Completable.concat(
                verify(new LoginCheckDelegate(activity)),
                verify(new VendingUpdateCheckDelegate(activity)),
                verify(new PurchaseCheckDelegate(contentData, mediaType)));
    }

    /**
     * Returns a completable which verifies the user can play the content requested
     *
     * @param activity            the associated activity
     * @param playbackSessionModel the associated playback session model
     * @return a Completable for performing the partial list of Checks required for playback
     */
    public Completable afterPlaybackScreenCompletable(Activity activity, PlaybackSessionModel playbackSessionModel, boolean shouldCheckForResolution) {
        // Overwrites any value set by beforePlaybackScreenCompletable. For
        // fullPlaybackAuthCompletable both calls receive the same flag.
        mShouldCheckResolution = shouldCheckForResolution;

        // All of these checks are built eagerly here, and the delegate constructors run
        // immediately. The checks are still evaluated one after another, only on subscription, and
        // stop at the first failure.
        return Completable.concat(
                verify(new LocationCheckDelegate(activity)),
                verify(new NetworkCheckDelegate(activity.getApplicationContext())),
                verify(new DrmCheckDelegate(playbackSessionModel)),
                verify(new MediaClassCheckDelegate(playbackSessionModel)),
                verify(new AppVersionCheckDelegate(playbackSessionModel)),
                verify(new MediaLibraryCheckDelegate(playbackSessionModel)),
                verify(new BlackoutCheckDelegate(playbackSessionModel)),
                verify(new VevoOSVersionCheckDelegate(playbackSessionModel))
        );
    }




    /**
     * Turns a check into a Completable. A valid result completes. An invalid result either runs
     * the delegate's resolution, when resolution is enabled and offered, or errors with a
     * PlaybackException carrying the delegate's type.
     */
    protected Completable verify(final IAuthorizationCheck delegate) {

        final Observable<Boolean> result = delegate.checkValidation().flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean isValid) {
                // A resolution's own result is not re-examined, so whether it passes depends on it
                // erroring rather than emitting false. The delegates that return
                // Observable.just(false) from startResolution also report hasResolution false, so
                // that path is not taken for them.
                return isValid ? Observable.just(true) :
                        (mShouldCheckResolution && delegate.hasResolution()) ? delegate.startResolution() :
                        Observable.<Boolean>error(new PlaybackException(delegate.getType()));
            }
        });


        // Any emitted items are ignored. Only completion or error matter here, and both are logged
        // with the delegate class name.
        return Completable.fromObservable(result).doOnCompleted(new Action0() {
            @Override
            public void call() {
                MobiLog.getLog().d(TAG, delegate.getClass().getSimpleName() + " completed successfully.");
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MobiLog.getLog().d(TAG, delegate.getClass().getSimpleName() + " Error occurred");
                MobiLog.getLog().d(TAG, delegate.getClass().getSimpleName() + " Message is: " + throwable.getMessage());
            }
        });
    }
}
