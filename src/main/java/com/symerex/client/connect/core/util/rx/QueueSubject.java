package com.symerex.client.connect.core.util.rx;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.subjects.PublishSubject;

/**
 * Internal PublishSubject queues values that are passed to onNext if there are no subscribers. The values
 * are then forwarded once a subscriber subscribes.
 *
 * When onError or onCompleted are passed, if the subject is not forwarding to observers, it will execute
 * those methods immediately. This is suitable for objects that have a single terminating event.
 *
 * TODO not thread safe.
 */
public class QueueSubject<T> {

    /**
     * Marker interface for queued items that are only forwarded to a new subscriber if they are
     * still repeatable when the queue is drained; otherwise they are discarded.
     */
    public interface RepeatableItem {
        /**
         * Checked when the queue is drained, not when the item is queued.
         */
        boolean isRepeatable();
    }

    private PublishSubject<T> mPublishSubject = PublishSubject.create();

    /**
     * Items queued while nobody subscribes are replayed only to the next subscriber that drains
     * them.
     */
    private Queue<T> mQueue = new ConcurrentLinkedQueue<>();

    private boolean mAllowMultipleSubscribers;

    public QueueSubject() {
        this(true);
    }

    public QueueSubject(boolean allowMultipleSubscribers) {
        mAllowMultipleSubscribers = allowMultipleSubscribers;
    }

    public final void onNext(T item) {
        if (mPublishSubject.hasObservers()) {
            mPublishSubject.onNext(item);
        } else {
            // Buffered without limit until a subscriber arrives.
            addToQueue(item);
        }
    }

    protected void addToQueue(T item) {
        mQueue.add(item);
    }

    public final void subscribe(Subscriber<? super T> subscriber, Scheduler scheduler) {

        // With multiple subscribers disallowed, a second subscribe while one is active is ignored
        // silently.
        if (mAllowMultipleSubscribers || !mPublishSubject.hasObservers()) {
            // Subscribing before draining ensures the drained items reach this subscriber.
            mPublishSubject.observeOn(scheduler).subscribe(subscriber);

            if (mPublishSubject.hasObservers()) {
                /*
                Continuously poll from the queue and forward it to the Publisher for each
                item in the queue.

                NOTE If there are multiple threads calling this method at the same moment then one or more of
                them get an item but not necessarily all of the items.

                NOTE This is also done while the Publisher has hasObservers == true but this isn't foolproof.
                 */
                while (true) {
                    T item;

                    if ((item = mQueue.poll()) == null) {
                        break;
                    }

                    if (item instanceof RepeatableItem) {
                        //peek to check if the item should be repeated, if true send, if false discard
                        if (((RepeatableItem) item).isRepeatable()) {
                            // Items no longer repeatable are dropped rather than re-queued.
                            mPublishSubject.onNext(item);
                        }
                    } else {
                        mPublishSubject.onNext(item);
                    }
                }
            }
        }
    }

    public void onCompleted() {
        // Terminal events are not queued; with no subscriber they are lost.
        mPublishSubject.onCompleted();
    }

    public void onError(Throwable throwable) {
        mPublishSubject.onError(throwable);
    }

    public boolean hasObservers() {
        return mPublishSubject.hasObservers();
    }
}
