/*
 * Callbacks for a networks load: one on success, one carrying the failure's cause.
 */
package com.symerex.client.connect.mobile.networks;

public interface NetworksResponseListener {
    void onNetworksRequestFinished();
    void onNetworksRequestFailed(Throwable throwable);
}
