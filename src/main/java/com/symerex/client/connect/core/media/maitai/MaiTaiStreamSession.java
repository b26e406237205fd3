/*
 * Adapts the streaming-session tasks to the StreamSession interface. acquire starts a session and
 * keeps its response in a shared field. checkAuthorization, sendHeartbeat and release then read
 * that field for links and the stream id, so acquire must have completed successfully before they
 * are called. Results reach callers as a Bundle holding a policycompliance boolean, while
 * heartbeats and the release event are fire and forget.
 */
package com.symerex.client.connect.core.media.maitai;

import android.os.Bundle;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.maitai.data.MaiTaiResponse;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.StreamManager.StreamSession;

public class MaiTaiStreamSession implements StreamSession {
	public static final String TAG = MaiTaiStreamSession.class.getSimpleName();

	public static final String POLICY_COMPLIANCE = "policycompliance";
	private static final String heartbeatEvent = "alive";
	private static final String releaseEvent = "stop";
	/**
	 * getHeartbeatIntervalMS converts this value to 60 * 1000 = 60000 ms.
	 */
	private static final int HEARTBEAT_INTERVAL_SECONDS = 60;
	/**
	 * Holds the last response from a start or authorization task; it is written from onPostExecute
	 * on the main thread and stays null until acquire succeeds.
	 */
	MaiTaiResponse maiTaiResponse;

	public MaiTaiStreamSession() {
		MobiLog.getLog().d(TAG, "[StreamingSessionManager] constructor");
	}
	
	@Override
	public void acquire(PlayableParams streamData, final StreamSessionCallback callback) {
		MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] acquire");
		new MaiTaiStartSession(new MaiTaiSessionAsyncTaskListener<MaiTaiResponse>() {
			@Override
			public void onMaiTaiAsyncCompleted(MaiTaiResponse result) {
				MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] Start Session completed callback");
				// A failed start stores null, and later checks and heartbeats then receive that
				// null.
				maiTaiResponse = result;
				if (callback != null) {
					Bundle bundle = new Bundle();
					if (maiTaiResponse != null) {
						// The key matches POLICY_COMPLIANCE. Boolean.parseBoolean returns true
						// only for "true" in any letter case, so a null or any other string reads
						// as false.
						bundle.putBoolean("policycompliance", Boolean.parseBoolean(
								maiTaiResponse.maiTaiResponseData.policyCompliant));
						callback.callback(bundle);
					} else {
						// A null result is reported as non-compliant, so the callback still runs.
						bundle.putBoolean("policycompliance", false);
						callback.callback(bundle);
					}
				}
			}
		}).execute();
	}

    @Override
    public void checkAuthorization(final StreamSessionCallback callback) {
        MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] checkAuthorization");

        new MaiTaiCheckAuthorization(new MaiTaiSessionAsyncTaskListener<MaiTaiResponse>() {
            @Override
            public void onMaiTaiAsyncCompleted(MaiTaiResponse result) {
                MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] Check authorization completed callback");
                // Replaces the stored response, so a failed check leaves null for the heartbeats
                // and release that follow.
                maiTaiResponse = result;
                if (callback != null) {
                    Bundle bundle = new Bundle();
                    if (maiTaiResponse != null) {
                        bundle.putBoolean("policycompliance", Boolean.parseBoolean(maiTaiResponse.maiTaiResponseData.policyCompliant));
                        callback.callback(bundle);
                    } else {
                        bundle.putBoolean("policycompliance", false);
                        callback.callback(bundle);
                    }
                }
            }
        }, maiTaiResponse).execute();

    }

    @Override
	public void sendHeartbeat() {

        MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] sendHeartBeat");
        // the actual rest call is sent from an Async Task
        new MaiTaiSendHeartbeat(maiTaiResponse, heartbeatEvent).execute();
    }

    @Override
	public long getHeartbeatIntervalMS() {
		MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] getHeartbeatIntervalSecs");
		return HEARTBEAT_INTERVAL_SECONDS * 1000;
	}

    @Override
    public void release() {
        // Sends the "stop" event through the heartbeat endpoint, using whichever response is
        // stored at that moment.
        MobiLog.getLog().d(TAG, "[MaiTaiStreamSession] release");
        // the actual rest call is sent from an Async Task
        new MaiTaiSendHeartbeat(maiTaiResponse, releaseEvent).execute();
    }
}
