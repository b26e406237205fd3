/*
 * Plain holder for the device fields of an event context, all strings starting empty.
 * EventContext.setDeviceInfo fills most of them, and updatePairedDeviceInfo sets the two
 * paired-device fields.
 */
package com.symerex.client.connect.core.log.event.context;

public class DeviceInfo {

    public String DeviceID = "";
    public String DeviceClass = "";
    public String DeviceType = "";
    public String DeviceMfg = "";
    public String DeviceModel = "";
    public String DeviceBrandName = "";
    public String DeviceScreenSize = "";
    public String DeviceScreenResolution = "";
    public String DeviceUserAgentString = "";
    public String DeviceFirmwareVersion = "";
    public String DeviceOS = "";
    public String DeviceOSVersion = "";
    public String DevicePairedDeviceID = "";
    public String DevicePairedDeviceType = "";
    public String DeviceAdIDDomain = "";
    public String DeviceAdID = "";
    /**
     * Stored as the text "true" or "false", not as a boolean.
     */
    public String DeviceAdTrackingEnabled ="";
    public String DeviceTimeZone = "";

}
