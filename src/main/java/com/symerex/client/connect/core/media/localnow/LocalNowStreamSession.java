/*
 * Implements a StreamSession that gets its playback URL by starting a server session for its
 * experience id and network. On success it writes the URL and the interval into
 * ExternalURLPlayableParams and reports the result in a Bundle callback. Heartbeats and release
 * both go through LocalNowHeartbeat, with the active flag set to true or false. The interval in
 * seconds from the start-session reply sets getHeartbeatIntervalMS; before a successful acquire,
 * the default of 60 applies.
 */
package com.symerex.client.connect.core.media.localnow;

import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.localnow.data.AppExtStartSession;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.media.ExternalURLPlayableParams;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.StreamManager.StreamSession;

import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * StreamSession for LocalNow/WeatherScan playback, authorized by starting a session with the server
 */
public class LocalNowStreamSession implements StreamSession {

	public static final String TAG = LocalNowStreamSession.class.getSimpleName();
	private static final int DEFAULT_SESSION_ACTIVE_INTERVAL_SECONDS = 60;
	/**
	 * These are the active flags sent to the server: true for periodic heartbeats, false on
	 * release.
	 */
	private static final boolean activeEvent = true;
	private static final boolean releaseEvent = false;

	private String mExperienceId;
	private String mNetwork;
	/**
	 * The interval is in seconds. A successful acquire replaces the default with the server's
	 * value and also copies it into the params.
	 */
	private int mSessionActiveInterval = DEFAULT_SESSION_ACTIVE_INTERVAL_SECONDS;

	public LocalNowStreamSession(String experienceId, String network){
		mExperienceId = experienceId;
		mNetwork = network;
	}

	@Override
	public void acquire(PlayableParams params, StreamSessionCallback callback) {

		// Update the URL parameters in the request based on information received from LocalNow/WeatherScan
		if(params instanceof ExternalURLPlayableParams) {

			AppExtStartSession startSessionRequest = new AppExtStartSession();

			startSessionRequest.request.experienceId = mExperienceId;
			startSessionRequest.request.network = mNetwork;
			startSessionRequest.request.deviceType = "phone";
			startSessionRequest.request.model = AppUtils.getDeviceHardware();
			startSessionRequest.request.platform = "android";
			startSessionRequest.request.sessionId = AppUtils.getControllerDeviceID(AppManager.getContext());

			// startSession applies subscribeOn(IO), so the request runs off the calling thread.
			// With no observeOn, the callbacks below also run on that IO thread.
			Single<AppExtStartSession> response = startSession(startSessionRequest);
			response.subscribe(new SingleSubscriber<AppExtStartSession>() {
				@Override
				public void onSuccess(AppExtStartSession startSession) {
					if(startSession != null) {
						// The interval is stored before the callback fires, so by the time the
						// caller is notified getHeartbeatIntervalMS already returns the server's
						// value.
						mSessionActiveInterval = startSession.response.sessionActiveInterval;
						((ExternalURLPlayableParams)params).setPlaybackUrl(startSession.response.experienceURL);
						((ExternalURLPlayableParams)params).setSessionActiveInterval(mSessionActiveInterval);
						invokeCallback(callback, startSession.response.experienceURL, true);
					}else{
						// error
						invokeCallback(callback, null, false);
					}
				}
				@Override
				public void onError(Throwable error) {
					MobiLog.getLog().e(TAG, "Start Session failed; retrofit message: " + error.getMessage());
					invokeCallback(callback, null, false);
				}
			});
		}else{
			// Invalid PlayableParams
			MobiLog.getLog().e(TAG, "Must pass an instance of LocalNowHLSPlayableParams for LocalNow/WeatherScan playback");
			// Any other params type fails at once, with no network call.
			invokeCallback(callback, null, false);
		}
	}

	/**
	 * Start Session with server, to get the experienceurl.
	 */
	private Single<AppExtStartSession> startSession(AppExtStartSession request) {
		return AppManager.getModels().getLocalNow().startSession(request).subscribeOn(Schedulers.io());
	}

	@Override
	public void checkAuthorization(StreamSessionCallback callback) {
		// Always reported as authorized
		invokeCallback(callback, null, true);
	}

	@Override
	public void sendHeartbeat() {
		MobiLog.getLog().d(TAG, "[LocalNowStreamSession] sendHeartBeat");
		LocalNowHeartbeat heartbeat = new LocalNowHeartbeat();
		heartbeat.sendHeartBeat(activeEvent);
	}

	@Override
	public long getHeartbeatIntervalMS() {
		MobiLog.getLog().d(TAG, "[LocalNowStreamSession] getHeartbeatIntervalMS");
		// Example: the default 60 seconds gives 60000.
		return mSessionActiveInterval * 1000;
	}

	@Override
	public void release() {
		MobiLog.getLog().d(TAG, "[LocalNowStreamSession] release");
		LocalNowHeartbeat heartbeat = new LocalNowHeartbeat();
		heartbeat.sendHeartBeat(releaseEvent);
	}

	/**
	 * Receivers read "Authorized" and "ExternalUrl". The URL is null on every failure and in
	 * checkAuthorization, and a null callback is silently skipped.
	 */
	private void invokeCallback(StreamSessionCallback callback, String url, boolean status){
		if(callback != null){
			Bundle b = new Bundle();
			b.putBoolean("Authorized", status);
			b.putString("ExternalUrl", url);
			callback.callback(b);
		}
	}
}
