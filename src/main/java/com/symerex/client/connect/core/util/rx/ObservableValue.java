/*
 * Holds a value and publishes it only when set changes it by equals; subscribers see later
 * changes, not the value held when they subscribe.
 */
package com.symerex.client.connect.core.util.rx;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ObservableValue<T> {

    private T mValue;

    private PublishSubject<T> mPublisher = PublishSubject.create();

    public ObservableValue(T value) {
        this.mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        // Setting null over a value publishes null; setting null over null publishes nothing.
        if (mValue != null && !mValue.equals(value) ||
                value != null && mValue == null) {
            mValue = value;
            mPublisher.onNext(value);
        }
    }

    public Observable<T> getObservable() {
        return mPublisher;
    }
}
