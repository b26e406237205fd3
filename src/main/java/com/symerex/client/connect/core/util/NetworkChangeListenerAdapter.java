package com.symerex.client.connect.core.util;

import com.symerex.client.util.NetworkUtil;

/**
 * Adapter for NetworkChangeListener.
 */
public class NetworkChangeListenerAdapter implements NetworkManager.NetworkChangeListener {
    /**
     * Both callbacks do nothing, so subclasses override only the events they need.
     */
    @Override
    public void onNetworkConnected(NetworkUtil.SymeRexNetworkInfo networkInfo) {
        // Override this method.
    }

    @Override
    public void onNetworkDisconnected() {
        // Override this method.
    }
}
