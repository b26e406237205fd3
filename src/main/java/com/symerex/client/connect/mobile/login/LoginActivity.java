/*
 * Supplies the carrier login step as an RxJava Observable. On subscribe, it fetches an
 * acquisition-type auth token synchronously on the subscribing thread. An ERROR result is replaced
 * with an authentication-error alert result. It then emits exactly one result and completes.
 */
package com.symerex.client.connect.mobile.login;

import com.symerex.client.connect.core.login.AuthenticateResult;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.mobile.R;

import rx.Observable;
import rx.Subscriber;

public class LoginActivity extends CarrierLoginActivity {
  
  @Override
  protected Observable<AuthenticateResult> createCarrierAuthObservable() {
    return Observable.create(new Observable.OnSubscribe<AuthenticateResult>() {
      @Override
      public void call(Subscriber<? super AuthenticateResult> subscriber) {
        AuthenticateResult result = new Authentication(LoginActivity.this).fetchAcquisitionTypeAuthToken();
        
        if (result.getResult() == AuthenticateResult.ResultType.ERROR) {
          result = new AuthenticateResult(new ErrorAlert.Builder(ErrorType.AUTHENTICATION_ERROR)
          .message(R.string.cannot_authenticate_usc_device).build());
        }
        
        // The token fetch always runs, but a subscriber that has already unsubscribed receives
        // neither the value nor completion.
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(result);
          subscriber.onCompleted();
        }
      }
    });
  }
}
