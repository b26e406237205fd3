/*
 * Stand-in for Google Play services Cast (play-services-cast): a Cast device as a media route
 * carries it in its extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A Cast receiver device: its id and the name that people see.
 */
public class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";

    private final String mDeviceId;
    private final String mFriendlyName;

    /**
     * The constructor is public here, though Play services gives no public way to make a
     * CastDevice; there, devices come from a route's extras.
     */
    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    /**
     * Reads the device that a route's extras carry, or null when they carry none.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        Bundle device = extras != null ? extras.getBundle(EXTRA_CAST_DEVICE) : null;
        return device != null ? new CastDevice(device.getString(KEY_ID), device.getString(KEY_NAME)) : null;
    }

    /**
     * Writes this device into a route's extras.
     */
    public void putInBundle(Bundle extras) {
        Bundle device = new Bundle();
        device.putString(KEY_ID, mDeviceId);
        device.putString(KEY_NAME, mFriendlyName);
        extras.putBundle(EXTRA_CAST_DEVICE, device);
    }

    @Override
    public String toString() {
        return "\"" + mFriendlyName + "\" (" + mDeviceId + ")";
    }
}
