/*
 * Passes when Login.isUserLoggedIn reports a logged-in user for the app context. After a failure,
 * if verify allows resolution, startResolution runs the login sequence on the activity: success
 * completes, and failure errors with a PlaybackException of type LOGIN.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.media.authorization.PlaybackException;

import rx.Completable;
import rx.Observable;
import rx.functions.Action0;

public class LoginCheckDelegate implements IAuthorizationCheck {

    private Activity mActivity;

    public LoginCheckDelegate(Activity activity){
        mActivity = activity;
    }

    @Override
    public int getType() {
        return LOGIN;
    }

    @Override
    public Observable<Boolean> startResolution() {
        // The Completable turned into an Observable emits no value, so success simply completes;
        // verify's Completable.fromObservable treats that completion as a pass.
        return Completable.create(new Completable.CompletableOnSubscribe() {
            @Override
            public void call(final Completable.CompletableSubscriber completableSubscriber) {
                Login.performLoginSequence(mActivity, new Action0() {
                    @Override
                    public void call() {
                        completableSubscriber.onCompleted();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        completableSubscriber.onError(new PlaybackException(getType()));
                    }
                });
            }
        }).toObservable();
    }

    @Override
    public boolean hasResolution() {
        return true;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        // The login state is read as soon as checkValidation is called, not at subscription.
        return Observable.just(Login.isUserLoggedIn(AppManager.getContext()));
    }
}
