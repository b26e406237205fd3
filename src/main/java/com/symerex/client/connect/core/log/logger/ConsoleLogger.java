/*
 * Receives each EventLog from an rx stream and writes it through log4j. Events with a valid
 * category are printed at DEBUG as category, class, type and payload. Other events are printed
 * with their own tag, level, format and arguments, but only when MobiLog reports that level as
 * loggable. Completion and errors from the stream are ignored.
 */
package com.symerex.client.connect.core.log.logger;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventTypeAttributes;
import com.symerex.client.util.MobiUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.slf4j.helpers.MessageFormatter;

import rx.Observer;

public class ConsoleLogger implements Observer<EventLog> {
    public static final String TAG = ConsoleLogger.class.getSimpleName();
    private final String LOG4J_TOKEN = "{}";

    private void log(String tag, EventConstants.LogLevel level, String format, Object... args) {
        String message = null;

        if (MobiUtil.isValid(format)) {
            if (MobiUtil.hasFirstItem(args)) {
                // A format containing {} is filled by SLF4J's MessageFormatter, otherwise by
                // String.format; so "id {}" with args [7] gives "id 7", and "id %d" gives the same
                // through String.format.
                message = format.contains(LOG4J_TOKEN) ? MessageFormatter.arrayFormat(format, args).getMessage() :
                        String.format(format, args);
            } else {
                message = format;
            }
        }

        if (MobiUtil.isValid(message)) {
            // Passing MobiLog's class name as the fully qualified caller name tells log4j where
            // logging internals end when it finds the calling location.
            Logger.getLogger(tag).log(MobiLog.class.getCanonicalName(), getLogLevel(level), message, null);
        }
    }

    private Level getLogLevel(EventConstants.LogLevel level) {
        // VERBOSE maps to ALL, and any level not listed, including null, falls back to DEBUG.
        return level == EventConstants.LogLevel.VERBOSE ? Level.ALL
                : level == EventConstants.LogLevel.DEBUG ? Level.DEBUG
                : level == EventConstants.LogLevel.INFO ? Level.INFO
                : level == EventConstants.LogLevel.WARN ? Level.WARN
                : level == EventConstants.LogLevel.ERROR ? Level.ERROR
                : Level.DEBUG;
    }

    @Override
    public void onCompleted() { }

    @Override
    public void onError(Throwable e) { }

    @Override
    public void onNext(EventLog eventLog) {
        EventTypeAttributes sin = eventLog.getEventTypeAttributes();
        if (sin != null && MobiUtil.isValid(sin.EventCategory)) {
            log(TAG, EventConstants.LogLevel.DEBUG, "Event {}/{}/{} Payload {}",
                    sin.EventCategory, sin.EventClass, sin.EventType, eventLog.getPayload());
            return;
        }

        if (!MobiLog.getLog().isLoggable(eventLog.mLogLevel) || !MobiUtil.isValid(eventLog.mFormat)) {
            return;
        }

        log(eventLog.mTag, eventLog.mLogLevel, eventLog.mFormat, eventLog.mArgs);
    }
}
