package com.symerex.client.media.StreamManager;

import android.os.Bundle;

import com.symerex.client.media.PlayableParams;

/**
 * The Interface StreamSession.
 */
public interface StreamSession
{
    /**
     * The callback interface used in both the acquire session and check
     * authorization async methods.
     * 
     * @see StreamSession#acquire(PlayableParams, StreamSessionCallback)
     * @see StreamSession#checkAuthorization(StreamSessionCallback)
     */
    public interface StreamSessionCallback
    {
        /**
         * Callback.
         * 
         * @param responseBundle
         *            the response bundle
         */
        public void callback(Bundle responseBundle);
    }
    
    /**
     * Acquire.
     * 
     * @param playableParams
     *            the playable params
     * @param streamSessionCallback
     *            the stream session callback
     */
    public void acquire(PlayableParams playableParams, StreamSessionCallback streamSessionCallback);
    
    /** Release the session. */
    public void release();
    
    /**
     * Check authorization.
     * 
     * @param streamAuthorizationCallback
     *            the stream authorization callback
     */
    public void checkAuthorization(StreamSessionCallback streamAuthorizationCallback);
    
    /** Send a side-band heartbeat to tell the stream session is valid. */
    public void sendHeartbeat();
    
    /**
     * Returns the max amount of time(in MS) between heartbeats.
     * 
     * @return the heartbeat interval MS
     */
    public long getHeartbeatIntervalMS();
}
