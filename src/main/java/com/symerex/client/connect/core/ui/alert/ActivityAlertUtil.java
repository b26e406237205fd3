/*
 * Lazily created singleton that passes alerts from AbstractAlert.queue into a QueueSubject, whose
 * subscribers receive them on the Android main thread. The two FromUIThread methods call
 * showOnActivity directly, without the main-looper post that AbstractAlert.show adds, so they run
 * on the caller's thread.
 */
package com.symerex.client.connect.core.ui.alert;

import android.app.Activity;

import com.symerex.client.connect.core.util.rx.QueueSubject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ActivityAlertUtil {

    private QueueSubject<AbstractAlert> mPublishSubject = new QueueSubject<>(false);

    private static ActivityAlertUtil INSTANCE;

    private ActivityAlertUtil() {

    }

    public static ActivityAlertUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityAlertUtil();
        }
        return INSTANCE;
    }

    void sendAlertToActivity(AbstractAlert alert){
        mPublishSubject.onNext(alert);
    }

    public void subscribe(Subscriber<? super AbstractAlert> subscriber){
        // Queued alerts are delivered on the main thread, so a subscriber can show them without
        // posting again.
        mPublishSubject.subscribe(subscriber, AndroidSchedulers.mainThread());
    }


    public void showErrorAlertFromUIThread(ErrorAlert alert, Activity activity, ErrorAlert.DefaultErrorListener onErrorListener) {
        alert.showOnActivity(activity, onErrorListener);
    }

    public void showAlertFromUIThread(AbstractAlert alert, Activity activity) {
        alert.showOnActivity(activity);
    }
}
