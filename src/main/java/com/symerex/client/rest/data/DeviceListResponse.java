/*
 * Wraps a list of devices.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class DeviceListResponse {

    public List<Device> devices;

    /**
     * Creates an empty list, so a fresh response holds no devices rather than null.
     */
    public DeviceListResponse() {
        devices = new ArrayList<Device>();
    }
}
