/*
 * Starts the access-token refresh timer as one step of a sequence. It builds an Authentication
 * from the app context that getValidAppContext returns, starts its refresh timer, and then
 * completes the subscriber.
 */
package com.symerex.client.connect.core.login.tasks;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.new_sequencer.RXSequenceEvent;
import com.symerex.client.connect.core.new_sequencer.RXSequencerTask;

import rx.Subscriber;

public class StartAccessTokenRefreshTask extends RXSequencerTask {

    public StartAccessTokenRefreshTask(Activity activity) {
        super(activity);
    }

    @Override
    public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> subscriber) {
        // Always passes the precondition check, because this step has nothing to verify before it
        // runs.
        return true;
    }

    @Override
    public boolean isCompletedAlready() {
        // Reports the step as not yet done on every call.
        return false;
    }

    @Override
    public void execute(Subscriber<? super RXSequenceEvent> subscriber) {
        Context appContext = getValidAppContext();
        if (appContext != null) {
            Authentication authentication = new Authentication(appContext);
            authentication.startAccessTokenRefreshTimer();
        }
        // Completes in both branches, so the subscriber finishes whether or not a valid context
        // let the timer start.
        subscriber.onCompleted();
    }
}
