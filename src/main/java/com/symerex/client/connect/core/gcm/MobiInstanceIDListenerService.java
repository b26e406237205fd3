package com.symerex.client.connect.core.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MobiInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Called if GoogleCloudMessaging token is updated.
     * Update to the backend server is handled within the GcmManager
     */
    @Override
    public void onTokenRefresh() {
        // re-register to get the new token
        GcmManager.getInstance().register(null);
    }
}
