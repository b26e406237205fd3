/*
 * A timer task that, each time it runs, logs and asks its StreamManager to send the "stop" action
 * with no extra argument.
 */
package com.symerex.client.media.StreamManager.timers;

import com.symerex.client.media.StreamManager.StreamManager;
import com.symerex.client.media.StreamManager.StreamManagerTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class StopSessionTimerTask.
 */
public class StopSessionTimerTask extends StreamManagerTimerTask
{
    
    /** The logger. */
    private final Logger mLogger = LoggerFactory.getLogger(StopSessionTimerTask.class);
    
    /** The stream manager. */
    private final StreamManager mStreamManager;
    
    /**
     * The main constructor.
     *
     * @param streamManager the stream manager
     */
    public StopSessionTimerTask(StreamManager streamManager)
    {
        mStreamManager = streamManager;
    }

    @Override
    public void run()
    {
        // The constructor accepts a null manager, so a run with no manager does nothing.
        if (mStreamManager != null)
        {
            mLogger.info("sending STOP");
            // The second argument is null because the stop action carries no data.
            mStreamManager.sendAction("stop", null);
        }
        
    }

}
