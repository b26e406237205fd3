/*
 * Inspects the device's active network through the Android connectivity, Wi-Fi and telephony
 * services and condenses it into a SymeRexNetworkInfo. That result holds a coarse connection
 * class, a finer mobile technology label, the subtype name and, for Wi-Fi only, a 0 to 100 signal
 * score. getNetworkInfo builds the result and calls updateGANetworkType to fill in the finer
 * label. The other static helpers either call getNetworkInfo and read one field, or query
 * connectivity or system settings directly. Nothing is cached between calls, so each call reads
 * the current system state.
 */
package com.symerex.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
    private static final Logger logger = LoggerFactory.getLogger(NetworkUtil.class);

    /**
     * Mutable result holder. Callers get the constructor's defaults whenever the context, the
     * connectivity service or an active connection is missing.
     */
    public static class SymeRexNetworkInfo {
        public NetworkType networkType;
        public GANetworkType gaNetworkType;
        public String subTypeName;
        /**
         * Percentage from 0 to 100 derived from the Wi-Fi RSSI; it stays -1 for every other
         * connection type.
         */
        public int signalStrength;

        public SymeRexNetworkInfo() {
            networkType = NetworkType.UNKNOWN;
            gaNetworkType = GANetworkType.UNKNOWN;
            subTypeName = "Unknown";
            signalStrength = -1;
        }
    }

    /**
     * Clamp bounds in dBm for the Wi-Fi score: readings at or above MAX_RSSI score 100, and
     * readings at or below MIN_RSSI score 0.
     */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;

    /**
     * A null context, a null ConnectivityManager, or no network that is connected or connecting is
     * logged, and the defaults are returned unchanged, so the result is never null.
     */
    public static SymeRexNetworkInfo getNetworkInfo(Context context) {
        final SymeRexNetworkInfo mobiInfo = new SymeRexNetworkInfo();
        if (context != null) {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    mobiInfo.subTypeName = netInfo.getSubtypeName();
                    // Runs before the type branches, so the finer label is filled even for types
                    // such as WiMAX that leave networkType at UNKNOWN.
                    updateGANetworkType(context, mobiInfo, netInfo);

                    // Wired Ethernet is reported as STB rather than as a generic wired type.
                    if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        mobiInfo.networkType = NetworkType.STB;
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        mobiInfo.networkType = NetworkType.WIFI;
                        final WifiManager wifiManager =
                                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int rssi = wifiInfo.getRssi();
                        // Clamping into the range -100 to -55 keeps the score below within 0 to
                        // 100.
                        if (rssi > MAX_RSSI) {
                            rssi = MAX_RSSI;
                        }
                        if (rssi < MIN_RSSI) {
                            rssi = MIN_RSSI;
                        }
                        int rssi_range = MAX_RSSI - MIN_RSSI;
                        // Linear scale over the 45 dBm range using integer division: an RSSI of
                        // -70 gives (15*100)/45 = 33, so the score is 100 - 33 = 67.
                        mobiInfo.signalStrength = 100 - (int) (((MAX_RSSI - rssi) * 100) / rssi_range);
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        final TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Groups the radio technology into 2G, 3G or LTE; any technology not
                        // listed leaves networkType at UNKNOWN.
                        switch (telephonyManager.getNetworkType()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                mobiInfo.networkType = NetworkType._2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            // EHRPD counts as 3G here, but updateGANetworkType labels it _1XEVDO.
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                mobiInfo.networkType = NetworkType._3G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                mobiInfo.networkType = NetworkType.LTE;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    logger.info("getNetworkInfo() - NetworkInfo is {}",
                            (netInfo == null)
                                    ? "null"
                                    : "not connecting/connected");
                }
            } else {
                logger.warn("getNetworkInfo() - null ConnectivityManager");
            }
        } else {
            logger.warn("getNetworkInfo() - null context");
        }
        return mobiInfo;
    }

    /**
     * Maps the connection type, and for mobile the radio technology, onto GANetworkType. Unlike
     * the grouping in getNetworkInfo, it keeps technologies such as GPRS, EDGE (reported as GSM)
     * and UMTS apart, and every unmatched case explicitly resets the label to UNKNOWN.
     */
    private static void updateGANetworkType(Context context, final SymeRexNetworkInfo mobiInfo,
                                            final NetworkInfo netInfo) {
        switch (netInfo.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                mobiInfo.gaNetworkType = GANetworkType.LOCAL;
                break;
            case ConnectivityManager.TYPE_WIFI:
                mobiInfo.gaNetworkType = GANetworkType.WIFI;
                break;
            case ConnectivityManager.TYPE_WIMAX:
                mobiInfo.gaNetworkType = GANetworkType.WIMAX;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                final TelephonyManager teleMgr =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (teleMgr.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        mobiInfo.gaNetworkType = GANetworkType._1XRTT;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        mobiInfo.gaNetworkType = GANetworkType.CDMA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        mobiInfo.gaNetworkType = GANetworkType.GSM;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        mobiInfo.gaNetworkType = GANetworkType.EVDO;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        mobiInfo.gaNetworkType = GANetworkType._1XEVDO;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        mobiInfo.gaNetworkType = GANetworkType.GPRS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        mobiInfo.gaNetworkType = GANetworkType.HSPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        mobiInfo.gaNetworkType = GANetworkType.LTE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        mobiInfo.gaNetworkType = GANetworkType.UMTS;
                        break;
                    default:
                        mobiInfo.gaNetworkType = GANetworkType.UNKNOWN;
                        break;
                }
                break;
            default:
                mobiInfo.gaNetworkType = GANetworkType.UNKNOWN;
                break;
        }
    }

    /**
     * Only checks that some network is connected or connecting. Unlike getNetworkInfo, it
     * dereferences the context and the ConnectivityManager without null checks, so both must be
     * available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Reads the system airplane-mode setting, defaulting to 0 (off) when it is absent; any
        // nonzero value means on.
        int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

        return airplaneMode != 0;
    }

    /**
     * True for any connected type other than Wi-Fi that getNetworkInfo classifies, so Ethernet
     * (STB) also counts; getNetworkInfo runs once for each comparison.
     */
    public static boolean isMobileNetworkAvailable(Context context) {
        return isNetworkAvailable(context)
                && NetworkUtil.getNetworkInfo(context).networkType != NetworkType.UNKNOWN
                && NetworkUtil.getNetworkInfo(context).networkType != NetworkType.WIFI;
    }

    /**
     * Returns the enum's string value, which is UNKNOWN's value when no connection is active.
     */
    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkInfo(context).networkType.getValue();
    }

    public static String getGANetworkType(Context context) {
        return NetworkUtil.getNetworkInfo(context).gaNetworkType.getValue();
    }
}
