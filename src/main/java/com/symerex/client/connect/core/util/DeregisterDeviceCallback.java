package com.symerex.client.connect.core.util;

/**
 * The callback interface to indicate success/failure to de-register the UDID for a particular user.
 *
 */
public interface DeregisterDeviceCallback {

    /**
     * De-register UDID success callback from server
     */
    public void onSuccess();

    /**
     * De-register UDID failure callback from server
     */
    public void onFailure();
}
