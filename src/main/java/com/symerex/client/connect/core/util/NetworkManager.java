/*
 * Receives connectivity and airplane-mode broadcasts and passes connectivity changes on to a
 * single listener. One lazily created instance is registered with a context through
 * registerReceiver. On each connectivity change it checks availability, records the operator name
 * when connected, and updates logging, analytics and Crashlytics network fields. It then calls the
 * listener's connected or disconnected method. When airplane mode turns on it queues a
 * non-cancelable alert, and either button then asks the app to close.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.util.NetworkUtil;

public class NetworkManager extends BroadcastReceiver {
    public static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * Only one listener is held; setListener replaces it, and null is allowed.
     */
    private NetworkChangeListener mListener;
    private static NetworkManager sInstance;

    /**
     * Created on first call, and the same instance is then returned to every caller.
     */
    public static NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean isConnected = NetworkUtil.isNetworkAvailable(context);

            if(isConnected){
                TelephonyManager tManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                // The operator name is stored as the device brand in analytics, and only while a
                // network is available.
                Analytics.getDeviceInfo().setBrand(tManager.getNetworkOperatorName());
            }
            // Network info is fetched for disconnects as well, so logging and analytics are
            // updated on both transitions.
            NetworkUtil.SymeRexNetworkInfo networkInfo = NetworkUtil.getNetworkInfo(context);
            logNetworkStatus(context, networkInfo);

            if (mListener != null) {
                if (isConnected) {
                    mListener.onNetworkConnected(networkInfo);
                } else {
                    mListener.onNetworkDisconnected();
                }
            } else {
                MobiLog.getLog().d(TAG, "getNetworkStatus, listener is null.");
            }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
            // Only turning airplane mode on is handled; turning it off has no effect here.
            boolean airplaneModeOn = NetworkUtil.isAirplaneModeOn(context);
            if (airplaneModeOn) {
                showAirplaneModeError(context);
            }
        }
    }

    /**
     * Log network status and network data on 3G, 4G or Wifi connections.
     * @param context application context
     * @param networkInfo network information
     */
    public static void logNetworkStatus(Context context, NetworkUtil.SymeRexNetworkInfo networkInfo) {
        MobiLog.getLog().getEventContext().updateNetworkInfo(context);
        // fill WifiNetworkInfo that may be needed in some analytics event
        Analytics.fillWifiNetworkInfo();
        // Analytics gets the gaNetworkType value, while Crashlytics below gets the separate
        // networkType value.
        Analytics.getDeviceInfo().setNetworkType(networkInfo.gaNetworkType.getValue());
        Crashlytics.setString("network_type", networkInfo.networkType.getValue());
    }

    /**
     * Show airplane mode error.
     * The user needs to exit the device settings and turn airplane mode off.
     */
    public static void showAirplaneModeError(final Context context) {
        new Alert.Builder()
            .title(R.string.airplane_mode_error_title)
            .message(R.string.airplane_mode_error_message)
            .isCancelable(false)
            .positiveButtonText(R.string.airplane_mode_error_exit_button)
            .negativeButtonText(R.string.airplane_mode_settings_button)
            .buttonListener(new AbstractAlert.ButtonListener() {
                @Override
                public void onDialogButtonClicked(int buttonClicked) {
                    // The negative button opens airplane-mode settings first; both buttons then
                    // fall through to the close request.
                    if (buttonClicked == DialogInterface.BUTTON_NEGATIVE) {
                        Flow.goToExternal(BaseActivity.getCurrentActivity(), new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS), 0);
                    }
                    // Ask the app to close
                    Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
                    // Sent through LocalBroadcastManager, so only receivers registered locally in
                    // this process get the close request.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(killIntent);
                }
            })
            .queue();
    }

    public void setListener(NetworkChangeListener listener) {
        mListener = listener;
    }

    /**
     * A null context is ignored; both actions go into one filter, so a single registration covers
     * connectivity and airplane mode.
     */
    public void registerReceiver(Context context) {
        MobiLog.getLog().d(TAG, "registerReceiver() - {}", context);
        if (context != null) {
            IntentFilter filter = new IntentFilter();

            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);

            context.registerReceiver(this, filter);
        }
    }

    public void unregisterReceiver(Context context) {
        MobiLog.getLog().d(TAG, "unregisterReceiver() - {}", context);
        if (context != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught so repeated calls do no harm.
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                MobiLog.getLog().d(TAG, "NetworkManager is already unregistered");
            }
        }
    }

    /**
     * Called from onReceive with the fresh network info on connect, and with no arguments on
     * disconnect.
     */
    public interface NetworkChangeListener {

        void onNetworkConnected(NetworkUtil.SymeRexNetworkInfo networkInfo);
        void onNetworkDisconnected();
    }
}
