/*
 * Listens for broadcasts about external HDMI or wireless display state and reuses the receiving
 * and secondary-display logic of its base class. Calls come in pairs: register starts the base
 * display listener, registers this receiver on the stored context and then asks for the current
 * status; unregister clears the stored TV-out values and then removes the receiver.
 */
package com.symerex.client.connect.core.media.playback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.symerex.client.connect.core.util.HDMIListener;

public class PlaybackHDMIListener extends HDMIListener {

    private Context mContext;

    public PlaybackHDMIListener(Context context) {
        mContext = context;
    }

    /**
     * Combines platform actions with vendor-specific ones so that one receiver hears any of them,
     * and adds the default category alongside.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.wfd.STATE_CHANGED");
        intentFilter.addAction("com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED");
        intentFilter.addAction("com.motorola.intent.action.externaldisplaystate");
        intentFilter.addAction("com.lge.bridge.HDMI_STATUS");
        intentFilter.addAction("android.intent.action.HDMI_PLUG");
        intentFilter.addAction("android.intent.action.HDMI_PLUGGED");
        intentFilter.addAction("HDMI_CABLE_CONNECTED");
        intentFilter.addAction("HDMI_CABLE_DISCONNECTED");
        intentFilter.addAction("com.htc.MIRROR_DISPLAY_STATE_CHANGED");

        intentFilter.addAction("com.sonyericsson.intent.action.HDMI_EVENT");
        intentFilter.addAction("com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED");
        intentFilter.addAction("android.intent.action.WIFI_DISPLAY");
        intentFilter.addAction("com.samsung.intent.action.WIFI_DISPLAY");

        intentFilter.addAction("com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED");

        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        return intentFilter;
    }

    public void register(Context context) {
        initializeSecondaryDisplayListener(context);
        // The receiver is registered on the constructor's context, not the one passed in, and
        // before the status request below, so any reply finds it already listening.
        mContext.registerReceiver(this, createIntentFilter());
        mContext.sendBroadcast(new Intent("com.lge.bridge.HDMI_STATUS_REQUEST"));
    }

    public void unregister() {
        clearTVOutValues();
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // repeated or unpaired calls to unregister are tolerated.
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Already unregistered
        }
    }
}
