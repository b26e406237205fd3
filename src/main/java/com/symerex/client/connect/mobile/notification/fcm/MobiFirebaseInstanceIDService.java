package com.symerex.client.connect.mobile.notification.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.symerex.client.connect.core.log.MobiLog;

/**
 * Service used to register the device on Firebase.
 */
public class MobiFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MobiFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called when the Firebase instance token changes. Each new token is passed on to
     * sendRegistrationToServer.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        MobiLog.getLog().i(TAG, "Firebase device registration token refreshed");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Currently does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
