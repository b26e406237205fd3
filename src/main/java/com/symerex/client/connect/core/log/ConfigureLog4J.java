/*
 * configure replaces whatever appenders the root logger had with a single LogcatAppender, so every
 * log4j logger that inherits from the root ends up in logcat. Calling it again resets the level
 * and the appender rather than adding a second one.
 */
package com.symerex.client.connect.core.log;

import android.content.Context;
import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sets up log4j, which the loggers of MobiLog write to: the root logger sends its lines to the
 * Android log under the logger's name as tag.
 */
public class ConfigureLog4J {

    /**
     * Only the message: logcat records the level, tag and time itself, and no line separator is
     * added.
     */
    private static final String LINE_PATTERN = "%m";

    private ConfigureLog4J() {
    }

    /**
     * @param context  the application context (the lines go to the Android log, so no file is set up)
     * @param debugLog true to pass every level through; otherwise lines below INFO are dropped
     */
    public static void configure(Context context, boolean debugLog) {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.setLevel(debugLog ? Level.ALL : Level.INFO);
        LogcatAppender appender = new LogcatAppender();
        appender.setLayout(new PatternLayout(LINE_PATTERN));
        root.addAppender(appender);
    }

    /**
     * Writes each log4j event to android.util.Log at the matching priority.
     */
    private static class LogcatAppender extends AppenderSkeleton {

        @Override
        protected void append(LoggingEvent event) {
            // layout is the PatternLayout set in configure; requiresLayout returning true tells
            // log4j that this appender needs one.
            String message = layout.format(event);
            Throwable throwable = event.getThrowableInformation() != null
                    ? event.getThrowableInformation().getThrowable() : null;
            if (throwable != null) {
                // The stack trace is appended right after the message, so the whole event stays a
                // single logcat entry.
                message = message + Log.getStackTraceString(throwable);
            }
            Log.println(getPriority(event.getLevel()), event.getLoggerName(), message);
        }

        private int getPriority(Level level) {
            int value = level.toInt();
            // Example: FATAL (50000) is at least ERROR_INT and maps to Log.ERROR; TRACE (5000) is
            // below DEBUG_INT (10000) and maps to Log.VERBOSE.
            return value >= Level.ERROR_INT ? Log.ERROR
                    : value >= Level.WARN_INT ? Log.WARN
                    : value >= Level.INFO_INT ? Log.INFO
                    : value >= Level.DEBUG_INT ? Log.DEBUG
                    : Log.VERBOSE;
        }

        /**
         * Logcat needs nothing released, so closing does nothing.
         */
        @Override
        public void close() {
        }

        @Override
        public boolean requiresLayout() {
            return true;
        }
    }
}
