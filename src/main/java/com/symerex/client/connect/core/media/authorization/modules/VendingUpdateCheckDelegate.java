/*
 * Holds playback until the vending state is UPDATED. Validation always passes, so the waiting
 * happens in startResolution, which switches to the main looper. If the state is already UPDATED,
 * it emits true at once. Otherwise it shows a full-screen dialog and waits for a local
 * SUBSCRIPTION_CHANGED broadcast, which dismisses the dialog, emits true and removes the receiver.
 * Cancelling the dialog removes the receiver and ends with an error. A refresh is requested only
 * when the state is INVALID.
 */
package com.symerex.client.connect.core.media.authorization.modules;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.shop.VendingFacade;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class VendingUpdateCheckDelegate implements IAuthorizationCheck {

    /**
     * Overlay dialog with the vending_splash layout, shown only while waiting for the vending
     * update.
     */
    private static class VendingRefreshDialog extends Dialog {

        private VendingRefreshDialog(Activity owner) {
            super(owner, R.style.AppCompatOverlayDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.vending_splash);
            // Called after setContentView so the window is stretched to fill the screen.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        @Override
        protected void onStart() {
            super.onStart();
            MobiLog.getLog().i("VENDING", "Displaying Vending Update Dialog.");
        }
    }

    /**
     * Owns the dialog; its application context is used for the broadcast receiver.
     */
    private Activity mActivity;
    private VendingFacade mVendingFacade;

    public VendingUpdateCheckDelegate(Activity activity) {
        mActivity = activity;
        mVendingFacade = VendingFacade.getInstance();
    }

    @Override
    public boolean hasResolution() {
        return true;
    }

    @Override
    public Observable<Boolean> checkValidation() {
        // Always passes; the vending wait lives entirely in startResolution.
        return Observable.just(true);
    }

    @Override
    public Observable<Boolean> startResolution() {

        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The dialog must be built and shown on the UI thread, while subscription may
                // happen on any thread, so all work is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An UPDATED state short-circuits: no dialog and no receiver are created.
                        if(mVendingFacade.getState() == VendingFacade.VendingState.UPDATED) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            // Only INVALID asks VendingFacade to refresh; any other state that is
                            // not UPDATED just shows the dialog and waits for the broadcast.
                            if (mVendingFacade.getState() == VendingFacade.VendingState.INVALID) {
                                MobiLog.getLog().i("VENDING", "Vending must be updated to proceed to playback.");
                                mVendingFacade.refreshVending(mActivity.getApplicationContext()).subscribeOn(Schedulers.newThread());
                            }
                            final Dialog dialog = new VendingRefreshDialog(mActivity);
                            // The same application context is used to register the receiver and to
                            // unregister it when the dialog is cancelled.
                            final Context context = mActivity.getApplicationContext();

                            IntentFilter intentFilter = new IntentFilter();
                            // Completion depends on a broadcast with exactly this action reaching
                            // LocalBroadcastManager.
                            intentFilter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
                            final BroadcastReceiver vendingUpdateReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    MobiLog.getLog().i("VENDING", "Vending has been updated, dismiss dialog.");
                                    // The dialog may already be closed when the broadcast arrives,
                                    // so it is dismissed only if still showing.
                                    if(dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // Nothing is emitted to a subscriber that has already
                                    // unsubscribed; the dialog is still dismissed and the receiver
                                    // removed.
                                    if (!subscriber.isUnsubscribed()) {
                                        subscriber.onNext(true);
                                        subscriber.onCompleted();
                                    }
                                    // Unregistering here means one broadcast finishes the flow and
                                    // later broadcasts are ignored.
                                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                                }
                            };

                            // The receiver is registered before the dialog is shown, so an update
                            // that arrives while the dialog opens is not missed.
                            LocalBroadcastManager.getInstance(context).registerReceiver(vendingUpdateReceiver, intentFilter);

                            // Cancelling the dialog is the user's only way out; it removes the
                            // receiver so a later broadcast cannot emit after the error.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    MobiLog.getLog().d("VENDING", "Vending update dialog cancelled");
                                    LocalBroadcastManager.getInstance(context).unregisterReceiver(vendingUpdateReceiver);
                                    subscriber.onError(new Throwable("Vending update dialog canceled"));
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getType() {
        // Type code that identifies this check.
        return 13;
    }
}
