package com.symerex.client.media.StreamManager.timers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.symerex.client.media.StreamManager.StreamManagerTimerTask;
import com.symerex.client.media.StreamManager.StreamSession;
import com.symerex.client.media.StreamManager.StreamSession.StreamSessionCallback;
import com.symerex.client.media.constants.MediaConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timer task responsible for keeping the {@link StreamSession} alive
 *
 */
public final class StreamSessionAuthCheckTimerTask extends StreamManagerTimerTask
{
    /** The logger. */
    private final Logger mLogger = LoggerFactory.getLogger(StreamSessionAuthCheckTimerTask.class);

    /**
     * The {@link StreamSession} to monitor
     */
    private final StreamSession mStreamSession;
    
    /** The handler to main thread. */
    private final Handler mHandler;
    
    /** The callback to execute when authorization is no longer valid. */
    private final StreamSessionCallback mOnDeauth;

    /**
     * Instantiates a new heart beat timer task.
     *
     * @param streamSession the stream session
     * @param onDeauth the callback to execute when authorization is no longer valid.
     */
    public StreamSessionAuthCheckTimerTask(StreamSession streamSession, StreamSessionCallback onDeauth)
    {
        super();
        // Bound to the main looper so the deauthorization callback runs on the main thread
        // whatever thread the timer or the session callback uses.
        mHandler = new Handler(Looper.getMainLooper());
        mStreamSession = streamSession;
        mOnDeauth = onDeauth;
    }

    @Override
    public final void run()
    {
        // The heartbeat is sent only after the session reports itself authorized, so an
        // unauthorized session never gets a heartbeat.
        mStreamSession.checkAuthorization(new StreamSessionCallback()
        {
            @Override
            public void callback(final Bundle responseBundle)
            {
                // A bundle without the AUTHORIZED key reads as false and is treated as a loss of
                // authorization.
                if (responseBundle.getBoolean(MediaConstants.AUTHORIZED))
                {
                    mLogger.info("sending heartbeat to stream session {}", mStreamSession);
                    mStreamSession.sendHeartbeat();
                }
                else
                {
                    //cancel the timing, we are no longer authorized
                    stopTimer();
                    // The timer is stopped before the null check, so a missing callback still ends
                    // the checks.
                    if(mOnDeauth != null)
                    {
                        mHandler.post(new Runnable()
                        {
                            public void run()
                            {
                                // The callback receives the same response bundle the session
                                // returned, so the caller can read error details from it.
                                mOnDeauth.callback(responseBundle);
                            }
                        });
                    }

                }
                
                
            }
        });
    }

   
}
