/*
 * Groups small value classes, one per kind of event, whose public final fields are set once in the
 * constructor. A subscriber tells events apart by their class, not by a type field.
 */
package com.symerex.services.communication.wifi.otto;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Events that the Wi-Fi connector posts on the Otto bus.
 */
public class ConnectorEvents {

    /**
     * Wi-Fi was switched on (true) or off (false).
     */
    public static class WifiEnable {
        public final boolean mEnabled;

        public WifiEnable(boolean enabled) {
            mEnabled = enabled;
        }
    }

    /**
     * Outcome of a connection to a network: mFailureReason is null when it succeeded.
     */
    public static class WifiConnect {
        /**
         * Success is marked by a null mFailureReason, not by a third constant, so subscribers must
         * check for null before switching on it.
         */
        public enum FailureReason {
            AUTHENTICATION_FAILURE, ESTABLISHED_CONNECTION_LOST
        }

        public final String mSsid;
        public final FailureReason mFailureReason;

        public WifiConnect(String ssid) {
            // The one-argument form is the success case.
            this(ssid, null);
        }

        public WifiConnect(String ssid, FailureReason failureReason) {
            mSsid = ssid;
            mFailureReason = failureReason;
        }
    }

    /**
     * New scan results, already filtered.
     */
    public static class WifiScanResultsUpdated {
        public final List<ScanResult> mScanResults;

        /**
         * Stores the given list itself without copying it, so later changes made to it by the
         * poster are seen by subscribers.
         */
        public WifiScanResultsUpdated(List<ScanResult> scanResults) {
            mScanResults = scanResults;
        }
    }

    /**
     * The device connected to a network that the connector did not ask for.
     */
    public static class unspecifiedWifiConnectionEstablished {
        public final String mSsid;

        public unspecifiedWifiConnectionEstablished(String ssid) {
            mSsid = ssid;
        }
    }
}
