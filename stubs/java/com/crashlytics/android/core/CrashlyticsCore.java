/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no registry serves here: records the
 * keys, user and log lines that the app sends, and on a crash writes them with the stack trace to
 * a report file in the app's files; the next start finds the report and tells the listener.
 * Nothing is uploaded.
 */
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The crash reporter.
 */
public class CrashlyticsCore extends Kit<Void> {

    private static final String TAG = "CrashlyticsCore";
    private static final String REPORT_FILE = "crashlytics-stand-in-crash.txt";
    private static final int MAX_LOG_LINES = 64;

    private final CrashlyticsListener mListener;
    private final Map<String, String> mKeys = new LinkedHashMap<String, String>();
    private final List<String> mLog = new ArrayList<String>();
    private String mUserIdentifier;

    private CrashlyticsCore(CrashlyticsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onStart() {
        final File report = new File(getContext().getFilesDir(), REPORT_FILE);
        if (report.delete()) {
            Log.i(TAG, "The previous run crashed");
            if (mListener != null) {
                mListener.crashlyticsDidDetectCrashDuringPreviousExecution();
            }
        }
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                writeReport(report, thread, throwable);
                if (next != null) {
                    next.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public synchronized void setString(String key, String value) {
        // No limit applies here; the library keeps at most 64 keys and cuts values at 1024
        // characters.
        mKeys.put(key, value);
    }

    public synchronized void setUserIdentifier(String identifier) {
        mUserIdentifier = identifier;
    }

    public synchronized void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        mLog.add(tag + ": " + msg);
        if (mLog.size() > MAX_LOG_LINES) {
            mLog.remove(0);
        }
    }

    private synchronized void writeReport(File report, Thread thread, Throwable throwable) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileOutputStream(report));
            out.println("thread: " + thread.getName());
            out.println("user: " + mUserIdentifier);
            for (Map.Entry<String, String> key : mKeys.entrySet()) {
                out.println("key " + key.getKey() + ": " + key.getValue());
            }
            for (String line : mLog) {
                out.println("log " + line);
            }
            throwable.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "Could not write the crash report", e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public static class Builder {
        private CrashlyticsListener mListener;

        public Builder() {
        }

        public Builder listener(CrashlyticsListener listener) {
            mListener = listener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mListener);
        }
    }
}
