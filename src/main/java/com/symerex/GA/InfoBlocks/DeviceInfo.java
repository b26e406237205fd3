/*
 * Records device identifiers, app name and network type as custom dimensions, and adds model, OS
 * release, hardware, device, brand and manufacturer read from Build at construction. The setters
 * overwrite single slots afterward.
 */
package com.symerex.GA.InfoBlocks;

import android.os.Build;

public final class DeviceInfo extends InfoBlockBase {

    /**
     * The Build values are read once here, so later changes only come through the setters.
     */
    public DeviceInfo(final String mobileDeviceID, final String dongleDeviceID, final String carrierDeviceID, final String pairedDevice, final String appName, final String networkType) {
        addDimension(19, mobileDeviceID);
        addDimension(20, dongleDeviceID);
        addDimension(21, carrierDeviceID);
        addDimension(22, pairedDevice);
        addDimension(1, appName);
        addDimension(2, networkType);

        // Device Models
        addDimension(82, Build.MODEL);
        addDimension(87, Build.VERSION.RELEASE);
        addDimension(84, Build.HARDWARE);
        addDimension(85, Build.DEVICE);
        addDimension(86, Build.BRAND);
        addDimension(89, Build.MANUFACTURER);
    }

    public final void setDongleDeviceID(final String dongleDeviceID) {
        addDimension(20, dongleDeviceID);
    }

    public final void setPairedDevice(final String pairedDevice) {
        addDimension(22, pairedDevice);
    }

    public final void setNetworkType(final String networkType) {
        addDimension(2, networkType);
    }

    /**
     * Dimension 94 is set only here; until called, it is absent and not sent.
     */
    public final void setDeviceType(final String deviceType) {
        addDimension(94, deviceType);
    }

    public final void setUserAgent(final String userAgent) {
        addDimension(80, userAgent);
    }

    /**
     * Replaces dimension 86, which the constructor filled from Build.BRAND.
     */
    public final void setBrand(final String brand) {
        addDimension(86, brand);
    }
}
