/*
 * Keeps an estimate of the offset between the device clock and an NTP server's clock, so callers
 * can read server-adjusted time. A lazily created singleton owns one background thread. start()
 * launches it and stop() ends it. The thread queries the server through SntpClient, stores the
 * offset in timeDeltaMS and then waits about two minutes. After
 * registerToReceiveTimeChangeActions, date, time and time-zone broadcasts restart the thread, so
 * the offset is recomputed against the changed device clock.
 */
package com.symerex.client.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerClock
{
    private static final Logger mLogger = LoggerFactory.getLogger(ServerClock.class.getSimpleName());

    private static String ntpServer;
    private static int ntpPort;
    /**
     * Two minutes in milliseconds divided by one second in milliseconds gives 120; the wait loop
     * below sleeps one second per step for 119 steps.
     */
    private final long sleepTimeInSeconds = DateUtils.MINUTE_IN_MILLIS * 2 / DateUtils.SECOND_IN_MILLIS;
    private static volatile ServerClock sInstance;
    private SntpClient mSntpClient;
    private Context mAppContext;
    private TimeChangeReceiver mTimeChangeReceiver;

    private Thread ntpThread;

    private int socketTimeout = 1000;
    private long timeDeltaMS = 0;
    private final Object timeDeltaLock = new Object();
    /**
     * True until the first successful NTP reply and again after stop(). While it is set, the wait
     * loop exits after one second, so a failed query is retried quickly.
     */
    boolean forceCheck = true;

    private ServerClock(String ntpServer, int ntpPort) {
        this.ntpServer = ntpServer;
        this.ntpPort = ntpPort;

        mSntpClient = new SntpClient();
    }

    public static ServerClock getInstance() {

        if (sInstance == null) {
            synchronized (ServerClock.class) {
                if (sInstance == null) {

                    // Double-checked locking on the volatile field creates one instance, fixed to
                    // the public NTP pool on the standard port 123.
                    sInstance = new ServerClock("pool.ntp.org", 123);
                }
            }
        }
        return sInstance;
    }

    /**
     * Without this call, device clock changes do not trigger a resync; the receiver stays
     * registered on the given context through mAppContext.
     */
    public void registerToReceiveTimeChangeActions(Context appContext) {

        mAppContext = appContext;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        mTimeChangeReceiver = new TimeChangeReceiver();
        mAppContext.registerReceiver(mTimeChangeReceiver, intentFilter);
    }

    /**
     * Restarts the thread only when it is running. Because stop() sets forceCheck, the new thread
     * retries every second until it gets a reply.
     */
    private synchronized void onTimeChangeEvent() {

        if (ntpThread != null) {

            stop();
            start();
        }
    }

    public synchronized void start() {
        mLogger.debug("serverclock start");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                while (!Thread.interrupted()) {
                    synchronized (timeDeltaLock) {
                        long systemTimeMS = System.currentTimeMillis();
                        long currentNTPTimeMS = 0;
                        // A failed request leaves currentNTPTimeMS at 0, so the previous delta is
                        // kept.
                        if (mSntpClient.requestTime(ntpServer, socketTimeout)) {
                            currentNTPTimeMS = mSntpClient.getNtpTime();
                        }
                        if (currentNTPTimeMS > 0) {
                            // Positive when the device runs ahead: a system time of 10,000 ms and
                            // a server time of 9,500 ms give a delta of 500.
                            timeDeltaMS = systemTimeMS - currentNTPTimeMS;
                            forceCheck = false;
                        }
                        mLogger.debug("Updated NTP time delta system({}) - ntp({}) : {} ms", systemTimeMS, currentNTPTimeMS,
                                timeDeltaMS);
                    }
                    for (long timeLeft = sleepTimeInSeconds - 1; timeLeft > 0; timeLeft--) {
                        try {
                            Thread.sleep(1000);
                            if (forceCheck) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            mLogger.warn("serverclock thread interrupted: {}", e);
                            // An interrupt during the sleep ends the thread; the while condition
                            // checks the interrupt flag only between passes.
                            return;
                        }
                    }
                }
            }
        };

        // A second start() while the thread exists only logs, so at most one thread runs per
        // instance.
        if (ntpThread == null) {
            ntpThread = new Thread(r);
            ntpThread.setName("ServerClock");
            ntpThread.start();
        } else {

            mLogger.debug("NTP Thread already started");
        }
    }

    public synchronized void stop() {

        mLogger.debug("serverclock stop");

        if (ntpThread != null) {
            ntpThread.interrupt();

            try {
                // Waits for the thread to exit before clearing the reference, so a following
                // start() cannot overlap the old thread.
                ntpThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                ntpThread = null;
            }
        } else {

            mLogger.debug("NTP Thread not running");
        }
        forceCheck = true;
    }

    /**
     * Subtracts the latest delta from device time: with a delta of 500, a device reading of 12,000
     * returns 11,500. Before any successful reply the delta is 0, so plain device time is
     * returned.
     */
    public long getCurrentServerTimeMillis() {
        long deltaMs = this.timeDeltaMS;
        return System.currentTimeMillis() - deltaMs;
    }

    /**
     * Holds no reference of its own and reaches the singleton through getInstance() on every
     * broadcast.
     */
    static public class TimeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.debug("ServerClock.onRecieve {}", intent.getAction());

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
                    Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
                    Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {

                ServerClock.getInstance().onTimeChangeEvent();
            }
        }
    }
}
