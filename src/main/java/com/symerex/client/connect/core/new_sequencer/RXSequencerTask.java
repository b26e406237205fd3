package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.MobiLog;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;

/**
 * Each {@link RXSequencerTask} represents a single task that fits in a {@link rx.Observable}
 * and provide interface for user to perform action:
 *
 * <p>
 * A sequencer task must fulfill two conditions:
 * <h4> Assertion Error Check </h4>
 * Before starting execution, sequencer task needs to examine whether the app's state is good enough
 * for the task to be executed successfully. It also provide mechanism to remedy the app's state
 * if remedy is possible.
 * <p>
 * <h4> Execute </h4>
 * When the task correctly verified, we can start to progressively run the task. The
 * run method needs to finish in a reasonable amount of time (unblocking) or it needs to provide mechanism
 * to allow the task to block.
 */

public abstract class RXSequencerTask implements Observable.OnSubscribe<RXSequenceEvent> {

    /**
     * Shared by every subclass, so log lines tell tasks apart only through taskName.
     */
    protected final String TAG = "RXSequencerTask";

    protected final String taskName;

    private final WeakReference<Activity> mWeakActivity;

    /**********************************************************************************
     *                      ACTIVITY CASTING WITH WEAK REFERENCE:
     **********************************************************************************/

    protected RXSequencerTask(Activity activity) {
        // This is the runtime subclass name, so anonymous subclasses give an empty name.
        taskName = getClass().getSimpleName();
        // A weak reference, so a queued task does not keep a finished activity in memory.
        mWeakActivity = new WeakReference<>(activity);
    }

    /**
     * To avoid holding strong refernce to the activity and leak the space
     * @return the activity, or null if it is gone or destroyed
     */
    final protected Activity getValidActivity(){
        Activity activity = mWeakActivity.get();
        // An activity that still exists but is destroyed is treated the same as one that is gone.
        activity = (activity == null || activity.isDestroyed()) ? null : activity;
        return activity;
    }

    /**
     * When all activity failed, still provide fall back context
     * @return application context of the activity, or the app's context otherwise
     */
    final protected Context getValidAppContext() {
        Activity activity = getValidActivity();
        // The fallback gives an application context only, which cannot be used for UI work.
        return activity != null ? activity.getApplicationContext() :
                AppManager.getContext();
    }



    /**
     * Checks completion and app state, then executes the task
     * @param subscriber subscriber to report to
     */
    protected void performTask(Subscriber<? super RXSequenceEvent> subscriber) {
        MobiLog.getLog().i(TAG, "Calling isCompletedAlready [{}]", taskName);

        // 1: Step One: check to see if this task is complete already, if it is no need to go further
        if (isCompletedAlready()) {
            MobiLog.getLog().i(TAG, "task completed [{}]", taskName);

            // Checked here as well as in the call wrapper so that subclasses overriding
            // performTask can call it directly.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onCompleted();
            }
            return; // no need to do assert and execute
        }

        // 2: Step Two: check if app is in the correct state to be processed
        MobiLog.getLog().i(TAG, "Calling assertionErrorCheck [{}]", taskName);
        // When this returns false, assertionErrorCheck is expected to report to the subscriber
        // itself; this method sends nothing on that path.
        if (assertionErrorCheck(subscriber)) {
            MobiLog.getLog().i(TAG, "assertionErrorCheck returned true, calling execute [{}]", taskName);
            execute(subscriber);
            // Logged as soon as execute returns; an asynchronous execute may still be running.
            MobiLog.getLog().i(TAG, "done with execute(), task completed [{}]", taskName);
        } else {
            MobiLog.getLog().i(TAG, "assertionErrorCheck returned false [{}]", taskName);
        }
    }


    /**
     * A call to the current task will cause it to run, forwarding its events to the subscriber
     * as long as it is subscribed.
     *
     * @param subscriber subscriber to forward events to
     */
    @Override
    final public void call(final Subscriber<? super RXSequenceEvent> subscriber) {
        // Every event passes through this wrapper, which drops it once the downstream subscriber
        // has unsubscribed; that is why subclasses can emit without checking.
        performTask(new Subscriber<RXSequenceEvent>() {
            @Override
            public void onCompleted() {
                MobiLog.getLog().i(TAG, "{} completed successfully", taskName);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                MobiLog.getLog().i(TAG, "error occurred while executing {}", taskName);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }

            @Override
            public void onNext(RXSequenceEvent event) {
                MobiLog.getLog().i(TAG, "onNext() call for {}", taskName);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(event);
                }
            }
        });
    }

    /**
     * Returns true if the task has already completed.
     *
     * @return true if no execution is needed
     */
    public abstract boolean isCompletedAlready();

    /**
     * Returns true if the app is in the right state to perform the task; if not it is resulted
     * with false and will pass in the error to the subscriber.
     * @param subscriber subscriber of the task
     * @return true if the task can be executed
     */
    public abstract boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> subscriber);

    /**
     * Actual business logic of the task
     * @param subscriber subscriber of the task
     */
    public abstract void execute(Subscriber<? super RXSequenceEvent> subscriber);

}
