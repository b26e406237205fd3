/*
 * Stand-in for Google Play services GCM (play-services-gcm), which no registry serves here: the
 * receiver of push messages, which hands each one to the app's GcmListenerService.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Passes a received push message on to the app's listener service (the one whose intent filter
 * has the message's action), keeping the device awake until the service has it.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

    public GcmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        startWakefulService(context, service);
    }
}
