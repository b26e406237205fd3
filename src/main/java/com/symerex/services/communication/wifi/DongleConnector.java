package com.symerex.services.communication.wifi;

/**
 * Represents the dongle connector.
 */
public class DongleConnector extends HandsetConnector {

    public DongleConnector() {
    }

}
