/*
 * Names a device by native id, name and type.
 */
package com.symerex.client.rest.data;

public class Device {

    public String native_device_id;
    public String device_name;
    public String device_type;

    /**
     * The no-argument form sets every field to an empty string.
     */
    public Device() {
        this.native_device_id = "";
        this.device_name = "";
        this.device_type = "";
    }

    /**
     * Stores the three values as given, so nulls pass through unchanged.
     */
    public Device(String native_device_id, String device_name, String device_type) {
        this.native_device_id = native_device_id;
        this.device_name = device_name;
        this.device_type = device_type;
    }
}
