package com.symerex.client.connect.core.util;

/**
 * Interface that defines callbacks for device registration
 */
public interface RegisterDeviceCallback {
    /**
     * On registration success.
     */
    void onSuccess();

    /**
     * On registration failure.
     */
    void onFailure(String errorMsg);
}
