package com.symerex.client.connect.core.util.rx;

import rx.Subscriber;

/**
 * Subscriber whose callbacks do nothing; subclasses override only the ones they need. An error
 * that is not overridden is dropped.
 *
 * @param <T> the item type
 */
public class EmptySubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
