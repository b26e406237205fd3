package com.symerex.services.communication.wifi;

/**
 * This is an abstract interface defining the connector.
 */
public interface Connector {

    /**
     * Enumeration of supported Wi-Fi network security types.
     */
    public enum NetworkType {
        /**
         * OPEN is the network type with no security.
         */
        WEP, WPA, OPEN
    }
}
