/*
 * Base for tasks that each own a private java.util.Timer. startTimer runs the task repeatedly,
 * with the period as both the first delay and the spacing; startTimerOneShot runs it once after
 * that delay. stopTimer cancels both timer and task, so a stopped task cannot be started again.
 */
package com.symerex.client.media.StreamManager;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StreamManagerTimerTask extends TimerTask {

    private Timer mTimer = null;
    private final Logger mLogger = LoggerFactory.getLogger(StreamManagerTimerTask.class);

    public StreamManagerTimerTask() {
        mTimer = new Timer();
    }

    public void startTimer(final long period) {
        mLogger.info("From Media Library startTimer()");
        mTimer.schedule(this, period, period);
    }

    public void startTimerOneShot(final long period) {
        mLogger.info("From Media Library startTimerOneShot()");
        mTimer.schedule(this, period);
    }

    public void stopTimer() {
        mTimer.cancel();
        mTimer.purge();
        this.cancel();

        mLogger.info("From Media Library stopTimer()");
    }

}
