/*
 * Wraps the callback-based LocationChecker in an Observable so that PlaybackAuthenticator.verify
 * can chain it. checkValidation runs the check without UI and reports failure as a false value;
 * startResolution reruns it with UI allowed and reports failure as a PlaybackException of type
 * LOCATION. Because hasResolution is true, verify calls startResolution after a false result
 * whenever resolution was requested.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.app.Activity;

import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import rx.Observable;
import rx.Subscriber;

public class LocationCheckDelegate implements IAuthorizationCheck {
  private static final String TAG = LocationCheckDelegate.class.getSimpleName();

  private Activity mActivity;

  public LocationCheckDelegate(Activity activity) {
    mActivity = activity;
  }

  @Override
  public int getType() {
    return LOCATION;
  }

  @Override
  public Observable<Boolean> startResolution() {
    return validateLocation(true);
  }

  @Override
  public boolean hasResolution() {
    return true;
  }

  @Override
  public Observable<Boolean> checkValidation() {
    return validateLocation(false);
  }

  private Observable<Boolean> validateLocation(final boolean shouldResolveWithUI) {
    // Nothing runs until subscription, and each subscription starts a fresh location check.
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override
      public void call(final Subscriber<? super Boolean> subscriber) {
        // The checker comes from the application context, while the activity itself goes to
        // checkUserLocation.
        LocationChecker.getInstance(mActivity.getApplicationContext()).checkUserLocation(mActivity, new LocationChecker.LocationCheckCallback() {
          @Override
          public void onSuccess() {
            subscriber.onNext(true);
            subscriber.onCompleted();
          }

          @Override
          public void onFailure() {
            MobiLog.getLog().w(TAG, "Location check failed while trying to play content");
            // Emitting false lets verify decide about resolution; with UI allowed, the failure is
            // final and goes straight to onError.
            if (!shouldResolveWithUI) {
              subscriber.onNext(false);
              subscriber.onCompleted();
            } else {
              subscriber.onError(new PlaybackException(getType()));
            }
          }

          @Override
          public boolean shouldResolveWithUI() {
            return shouldResolveWithUI;
          }
        });
      }
    });
  }
}
