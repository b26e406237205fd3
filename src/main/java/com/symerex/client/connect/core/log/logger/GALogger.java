/*
 * Subscribes to the EventLog stream but ignores every event, completion and error, since each
 * Observer callback is empty.
 */
package com.symerex.client.connect.core.log.logger;

import com.symerex.client.connect.core.log.EventLog;

import rx.Observer;

public class GALogger implements Observer<EventLog> {
    public static final String TAG =  GALogger.class.getSimpleName();

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    @Override
    public void onNext(EventLog eventLog) { }
}
