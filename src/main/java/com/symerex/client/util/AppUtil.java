/*
 * Reads facts about the installed app and the device and returns them as plain strings: the app's
 * version name, the system device id, the battery charge and a manufacturer-and-model label. Every
 * method is static and keeps no state. The version and battery methods do not fail when the
 * package or the battery broadcast is missing; they fall back to "" and BATTERY_LEVEL_UNKNOWN.
 */
package com.symerex.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application and device information: version, device id, battery level.
 */
public class AppUtil {
    private static final Logger logger = LoggerFactory.getLogger(AppUtil.class);

    /**
     * Battery level reported when the system gives none.
     */
    public static final String BATTERY_LEVEL_UNKNOWN = "NA";

    /**
     * versionName of the installed application, "" when the package can't be read.
     */
    public static String getApplicationVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details. Only versionName is read, and a null one
            // becomes "" below, so this method never returns null.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version.trim() : "";
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn("application version not found: {}", e.getMessage());
            return "";
        }
    }

    /**
     * Identifier of this device (Settings.Secure.ANDROID_ID).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Battery charge in percent, e.g. "87", or BATTERY_LEVEL_UNKNOWN.
     */
    public static String getBatteryLevel(Context context) {
        // Registering a null receiver for the sticky battery broadcast registers nothing. It only
        // returns the last such Intent, or null when there is none.
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = battery != null ? battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
        // Level is scaled to percent with integer division, which truncates: level 87 of scale 100
        // gives "87", and level 2 of scale 3 gives "66". A missing extra (-1) or a zero scale
        // gives BATTERY_LEVEL_UNKNOWN, which also avoids dividing by zero.
        return level < 0 || scale <= 0 ? BATTERY_LEVEL_UNKNOWN : Integer.toString(level * 100 / scale);
    }

    /**
     * Manufacturer and model of the device, joined without spaces, e.g. "Google_Pixel_7".
     */
    public static String getDeviceInfo() {
        // Spaces inside either part also become underscores, so manufacturer "Ab" and model "Cd 2"
        // give "Ab_Cd_2".
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }
}
