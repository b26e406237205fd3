package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;

import com.symerex.client.connect.core.log.MobiLog;

import java.util.concurrent.CountDownLatch;

import rx.Subscriber;

/**
 * A {@link RXActivityEventSequencerTask} is RXSequencerTask that can be switched to
 * WAITING state and resumed with some event to happen. It is usually used for waiting event
 * from activity. There are three ways for a task to be done:
 *
 *      1) {@link #finishTask()}
 *      2) {@link #cancelTask()}
 *      3) {@link #errorTask(Throwable)}
 */

public abstract class RXActivityEventSequencerTask extends RXSequencerTask {
    /**
     * Counted down exactly once by whichever notifyTo* call comes first; later calls leave it at
     * zero, so only the first exit can release the wait.
     */
    private CountDownLatch mLatch;

    /**
     * Written on the notifying thread and read after the latch releases; countDown happens-before
     * await returning, so the value is visible without volatile.
     */
    private boolean mCancelTask;
    private Throwable mThrowable;


    /**
     * One latch per instance and it is never reset, so a task object can wait only once;
     * subscribing it a second time falls straight through halt.
     */
    protected RXActivityEventSequencerTask(Activity activity) {
        super(activity);

        mLatch = new CountDownLatch(1);
    }

    /**
     * Call when the task needs to finish automatically after parent activity event returns
     */
    protected void finishTask() {
        // to be overridden by child class if needed.
    }

    /**
     * Call when the task needs to cancel automatically when parent activity event returns
     */
    protected void cancelTask() {
        // to be overridden by child class if needed.
    }

    /**
     * Call when the task needs to error out automatically when parent activity event returns
     */
    protected void errorTask(Throwable throwable) {
        // to be overridden by child class if needed.
    }


    /****************************** INTERFACE FOR ACTIVITY TO CALL *********************/
    /**
     * Successful finish of the waiting task;
     */
    protected final void notifyToFinish() {
        // finish from another event thread.
        mLatch.countDown();
    }

    /**
     * The task is cancelled while waiting;
     */
    protected final void notifyToCancel() {
        // cancel from another event thread.
        mCancelTask = true;
        // The flag must be set before counting down, or the waiting thread could wake and see it
        // still false.
        mLatch.countDown();
    }

    /**
     * The task encountered error while waiting;
     * @param throwable error to pass on to the subscriber
     */
    protected final void notifyToError(Throwable throwable) {
        // error from another event thread.
        mThrowable = throwable;
        // If both an error and a cancel are recorded before the wake-up, the error wins, because
        // performTask checks mThrowable first.
        mLatch.countDown();
    }

    /**
     * Blocks until the activity notifies the task to finish, cancel or error out;
     */
    private void halt(Subscriber<? super RXSequenceEvent> subscriber) {
        // Blocks the subscribing thread, so this task must not be subscribed on the thread that
        // will call notifyTo*, or nothing can ever release it.
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            // The interrupt is recorded as the error, so performTask reports it once through its
            // error branch; the interrupt status is kept for the caller.
            mThrowable = e;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Prevent extending classes from calling/accessing this method; Enforce upper level
     * navigation system to not make any assumptions
     */
    @Override
    public final void execute(Subscriber<? super RXSequenceEvent> subscriber) {
        // Closes the subscriber-based execute so subclasses can only end the wait through
        // notifyToFinish, notifyToCancel or notifyToError.
        throw new IllegalStateException("Trying to call execute(subscriber)!");
    }

    /**
     * Replaces the base flow: after assertionErrorCheck passes it runs the no-argument execute,
     * waits on the latch, and then reports the result.
     */
    @Override
    protected void performTask(Subscriber<? super RXSequenceEvent> subscriber) {
        MobiLog.getLog().i(TAG, "Calling isCompletedAlready [{}]", taskName);

        // 1: Step One: check to see if this task is complete already, if it is no need to go further
        if (isCompletedAlready()) {
            MobiLog.getLog().i(TAG, "task completed [{}]", taskName);
            // Unlike the base class, this does not check isUnsubscribed; the wrapper made in call
            // does that check.
            subscriber.onCompleted();
            return;
        }

        // 2: Step Two: check if app is in the correct state to be processed
        MobiLog.getLog().i(TAG, "Calling assertionErrorCheck [{}]", taskName);
        if (assertionErrorCheck(subscriber)) {
            MobiLog.getLog().i(TAG, "assertionErrorCheck returned true, calling execute [{}]", taskName);

            // 3 Step Three: tell activity to perform action
            execute();

            // execute() only starts the work; this call waits until an activity event calls one of
            // the notifyTo* methods.
            halt(subscriber);

            MobiLog.getLog().i(TAG, "done with execute(), task completed [{}]", taskName);
            if (mThrowable != null) {
                MobiLog.getLog().i(TAG, "error thrown, task completed [{}]", taskName);
                errorTask(mThrowable);
                subscriber.onError(mThrowable);
            } else if (mCancelTask) {
                MobiLog.getLog().i(TAG, "task cancelled, task completed [{}]", taskName);
                cancelTask();
                // A cancel is not an error: the stream gets a TYPE_CANCELLED event and then
                // completes normally.
                subscriber.onNext(new RXSequenceEvent(RXSequenceEvent.TYPE_CANCELLED, null));
                subscriber.onCompleted();
            } else {
                MobiLog.getLog().i(TAG, "task finally finished, task completed [{}]", taskName);
                finishTask();
                subscriber.onCompleted();
            }
        }
    }

    /**
     * Method that is call when the task need to start waiting.
     * <p>
     * There are three exit strategies available to the child implementations:
     * <ul>
     *     <li> call {@link #notifyToFinish()} when event successfully happened </li>
     *     <li> call {@link #notifyToError(Throwable)} when error encountered </li>
     *     <li> call {@link #notifyToCancel()} when operation cancelled </li>
     * </ul>
     */
    public abstract void execute();
}
