/*
 * Handles a broadcast delivered to it, whatever its action, by logging the intent and package
 * name. It then stores the current time as the upgrade finish timestamp in shared preferences,
 * overwriting any earlier value.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Receive action upon upgrading the client app
 */
public class OnUpgradeBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = OnUpgradeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MobiLog.getLog().d(TAG, "OnUpgradeBroadcastReceiver = {} - package name = {}",
                intent.toString(), context.getPackageName());
        // Remember when the upgrade finished
        SharedPrefsManager.getInstance().setUpgradeFinishTimestamp(DateTimeHelper.getCurrentTimeMillis());
    }

}
