/*
 * Gives soft-remote code one class of static logging calls, each forwarding its event to one
 * static Analytics method with its arguments passed through unchanged. It holds no state, so calls
 * need no order.
 */
package com.symerex.client.connect.core.analytics;

public class SoftRemoteAnalytics {

    public static void logPairingSuccess() {
        Analytics.logSoftRemotePairingSuccess();
    }

    public static void logPlay(boolean softRemoteExpanded) {
        Analytics.logSoftRemotePlay(softRemoteExpanded);
    }

    public static void logResume(boolean softRemoteExpanded) {
        Analytics.logSoftRemoteResume(softRemoteExpanded);
    }

    public static void logPause(boolean softRemoteExpanded) {
        Analytics.logSoftRemotePause(softRemoteExpanded);
    }

    public static void logStop(boolean softRemoteExpanded) {
        Analytics.logSoftRemoteStop(softRemoteExpanded);
    }

    public static void logSeek(boolean isForward, boolean softRemoteExpanded) {
        Analytics.logSoftRemoteSeek(isForward, softRemoteExpanded);
    }

    public static void logSkip(boolean softRemoteExpanded) {
        Analytics.logSoftRemoteSkip(softRemoteExpanded);
    }

    /**
     * Close and open share one mode-change call and differ only in its flag: close passes true,
     * open passes false.
     */
    public static void logSoftRemoteClose() {
        Analytics.logSoftRemoteModeChange(true);
    }

    public static void logSoftRemoteOpen() {
        Analytics.logSoftRemoteModeChange(false);
    }

    public static void logShiftToTV() {
        Analytics.logSoftRemoteShiftToTV();
    }

    public static void logShiftFromTV() {
        Analytics.logSoftRemoteShiftFromTV();
    }

    public static void logSoftRemoteDisconnect(boolean isUserDisconnect, String errorCode) {
        Analytics.logSoftRemoteDisconnect(isUserDisconnect, errorCode);
    }

    public static void logSoftRemoteCC(boolean ccOn) {
        Analytics.logSoftRemoteCC(ccOn);
    }
}
