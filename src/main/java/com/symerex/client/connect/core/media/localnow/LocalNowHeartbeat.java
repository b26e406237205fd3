/*
 * Sends one session-state request marking this device's session as active or released. The request
 * runs on the IO scheduler and nothing is returned to the caller; success and failure are only
 * logged. The session id is the controller device id, which is also what LocalNowStreamSession
 * sends when it starts the session.
 */
package com.symerex.client.connect.core.media.localnow;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.localnow.data.AppExtSessionStateResponse;
import com.symerex.client.connect.core.util.AppUtils;

import rx.Single;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

public class LocalNowHeartbeat {

    public static final String TAG = LocalNowHeartbeat.class.getSimpleName();

    /**
     * Send Heartbeat request to App server.
     * @param state - true, sent while the session is active.
     *                false, is sent on release.
     */
    public void sendHeartBeat(boolean state){
        // Execute session-heartbeat request on IO thread
        AppExtSessionStateResponse heartBeatResponse = new AppExtSessionStateResponse();
        heartBeatResponse.request.active = state;
        // This is the same id used as sessionId in the start-session request, so both calls refer
        // to the same server session.
        heartBeatResponse.request.sessionId = AppUtils.getControllerDeviceID(AppManager.getContext());
        Single<AppExtSessionStateResponse> response = AppManager.getModels().getLocalNow().heartBeat(heartBeatResponse);
        // The subscription is not kept, so nothing here can cancel the request or wait for it.
        response.subscribeOn(Schedulers.io()).subscribe(new SingleSubscriber<AppExtSessionStateResponse>() {
            @Override
            public void onSuccess(AppExtSessionStateResponse value) {
                MobiLog.getLog().i(TAG, "heartbeat complete");
            }

            @Override
            public void onError(Throwable error) {
                MobiLog.getLog().e(TAG, "Heartbeat failed; message: " + error.getMessage());
            }});
    }
}
