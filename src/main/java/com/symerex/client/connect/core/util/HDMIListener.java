/*
 * Tracks whether the screen is being sent to an external display, by cable or wirelessly, and
 * reports each change to one registered callback. onReceive matches the broadcast action against a
 * set of action strings, updates the wired flag tvOut or the wireless flag wirelessTvOut, and then
 * posts the combined state from tvOut(). On API 17 and up, an inner listener registered with the
 * MediaRouter for live-video routes tracks the latest route. Whether that route has a valid
 * presentation display is folded into the same combined state, and its route callbacks post it
 * too. initializeSecondaryDisplayListener must run before any state is posted, and
 * clearTVOutValues resets the flags, drops the callback and unregisters from the MediaRouter.
 */
package com.symerex.client.connect.core.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import com.symerex.client.connect.core.log.MobiLog;

/**
 * Listens for HDMI Connections
 */
public class HDMIListener extends BroadcastReceiver {

    public static final String TAG = HDMIListener.class.getSimpleName();

    // Indicates the screen mirroring cast connection state changes on Sony devices.
    public static final String SONY_SCREEN_MIRRORING_STATE_CHANGED_ACTION = "com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED";
    /**
     * Int extra of the action above; the receiver treats 4 or 5 as wirelessly connected and any
     * other value as disconnected.
     */
    public static final String SONY_SCREEN_MIRRORING_STATE_CHANGED_EXTRA = "com.sonymobile.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE";

    // Indicates the screen mirroring state change on HTC devices.
    public static final String MIRROR_DISPLAY_STATE_CHANGED_ACTION = "com.htc.MIRROR_DISPLAY_STATE_CHANGED";
    public static final String EXTRA_MIRROR_DISPLAY_STATE = "mirror_display_state"; // extras name for MIRROR_DISPLAY_STATE_CHANGED_ACTION intent, value Bundles.
    public static final int MIRROR_MODE_DISPLAY_DISABLED = 1; // Mirror display is off.
    public static final int MIRROR_MODE_DISPLAY_ENABLING = 2; // Mirror display is being turned on.
    public static final int MIRROR_MODE_DISPLAY_ENABLED = 3; // Mirror display is on.

    public static final String LG_HDMI_STATUS = "com.lge.bridge.HDMI_STATUS";
    public static final String LG_HDMI_STATUS_EXTRA = "status";
    public static final String LG_HDMI_STATUS_REQUEST = "com.lge.bridge.HDMI_STATUS_REQUEST";
    public static final String WFD_STATE_CHANGED_ACTION = "com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED";
    public static final String EXTRA_WFD_STATE = "wfd_state";
    /**
     * On WFD_STATE_CHANGED_ACTION only this value turns wireless output on; every other value
     * turns it off.
     */
    public static final int WFD_STATE_WFD_PAIRED = 5;
    /**
     * Its int extra LG_HDMI_STATE_EXTRA is read straight from the intent with a default of 0, and
     * only 1 counts as connected.
     */
    public static final String LG_ACTION_HDMI_PLUG = "android.intent.action.HDMI_PLUG";
    public static final String LG_HDMI_STATE_EXTRA = "state";

    // Samsung TVOut indications
    public static final String SAMSUNG_WFD_STATE = "com.samsung.wfd.STATE_CHANGED";
    /**
     * Default wireless display action, replaced by SAMSUNG_ACTION_WIFI_DISPLAY only when
     * getWifiDisplayActionName picks the brand-specific one.
     */
    public static final String ACTION_WIFI_DISPLAY = "android.intent.action.WIFI_DISPLAY";

    public static final String SAMSUNG_ACTION_WIFI_DISPLAY = "com.samsung.intent.action.WIFI_DISPLAY";
    public static final String SAMSUNG_HDMI_STATE_EXTRA = "state";
    /**
     * Carries a boolean extra under SAMSUNG_HDMI_STATE_EXTRA; a missing extra reads as false, so
     * wired output goes off.
     */
    public static final String SAMSUNG_ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";

    // Sony HDMI
    public static final String SONY_HDMI_EVENT = "com.sonyericsson.intent.action.HDMI_EVENT";
    /**
     * String extra; wired output is on only when it contains "HDMI_IN_USE".
     */
    public static final String SONY_EXTRA_HDMI = "com.sonyericsson.intent.extra.HDMI_STATE";

    // Motorola HDMI
    public static final String MOTO_EXTDISP_PUBLIC_STATE = "com.motorola.intent.action.externaldisplaystate";
    /**
     * Int extra where only 1 marks wired output as connected.
     */
    public static final String MOTO_EXTRA_HDMI = "hdmi";
    public static final String MOTO_EXTRA_HDCP = "hdcp";

    // Motorola Next Wireless Display
    public static final String MOTO_NEXT_WIRELESS_DISPLAY_ACTION = "com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED";
    /**
     * Int extra: 2 turns wireless on, 1 turns it off, and other values keep the previous wireless
     * state.
     */
    public static final String MOTO_NEXT_WIRELESS_DISPLAY_EXTRA = "wireless_display_mirroring_state";

    // Custom HDMI
    public static final String HDMI_CABLE_CONNECTED_EVENT = "HDMI_CABLE_CONNECTED";
    public static final String HDMI_CABLE_DISCONNECTED_EVENT = "HDMI_CABLE_DISCONNECTED";

    /**
     * Lowercase so it can be compared with the lowercased Build.MANUFACTURER.
     */
    private static final String BRAND_SAMSUNG = "samsung";

    /**
     * Wired output flag, written only by the cable and mirror-display branches of onReceive.
     */
    private boolean tvOut = false;
    /**
     * Wireless output flag, written by the wifi-display and wireless mirroring branches.
     */
    private boolean wirelessTvOut = false;
    /**
     * Set by most handled broadcasts and reset only by clearTVOutValues.
     */
    private boolean hasTvOut = false;
    private SecondaryDisplayListener secondaryDisplayListener;

    /**
     * Holds the value from the last post, so isHdmiConnected returns that stored result rather
     * than recomputing tvOut().
     */
    private boolean isHdmiConnected = false;

    Context context;

    /**
     * Interface to pass back to clients who need to listen to HDMI Connection.
     */
    public interface OnHdmiCablePlugStatusChanged {
        /**
         * Gets the combined wired, wireless and presentation-display state, and is called on every
         * post even when the value has not changed.
         */
        void onHDMIConnected(boolean hdmiConnected);
    }

    /**
     * Static, so every instance shares one callback and a later initHDMICallBack on any instance
     * replaces it for all.
     */
    static OnHdmiCablePlugStatusChanged statusChangedCallBack;

    /**
     * Initialize the Callback to pass back to client
     *
     * @param onHdmiCablePlugStatusChanged callback to notify; ignored when null
     */
    public void initHDMICallBack(OnHdmiCablePlugStatusChanged onHdmiCablePlugStatusChanged) {
        // A null argument leaves the current callback in place; only clearTVOutValues removes it.
        if (onHdmiCablePlugStatusChanged != null) {
            statusChangedCallBack = onHdmiCablePlugStatusChanged;
        }
    }

    /**
     * Initialize HDMIListener. New android devices uses SecondaryDisplay class to detect HDMI connections.
     *
     * @param context context used to reach the media router
     */
    public void initializeSecondaryDisplayListener(Context context) {
        this.context = context;
        // MediaRouter presentation displays need API 17; below that no inner listener is made and
        // tvOut() reports only the broadcast flags.
        if (Build.VERSION.SDK_INT >= 17) {
            this.secondaryDisplayListener = new SecondaryDisplayListener(context);
        }
    }

    /**
     * Each action is tested in its own if, and every handled branch ends by posting tvOut(), so a
     * change from one source is reported together with the state of the others.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        if (action.equals(SAMSUNG_WFD_STATE)) {
            hasTvOut = true;
            if (extras != null) {
                // 3 and 5 mean wireless TV is connected, 1 means it is disconnected; other values keep the last state.
                final int extra = extras.getInt(EXTRA_WFD_STATE);
                if (extra == 3 || extra == 5) {
                    wirelessTvOut = true;
                } else if (extra == 1) {
                    wirelessTvOut = false;
                }
                // Posts even when the value left wirelessTvOut unchanged, so the callback can get
                // the same state twice.
                postTvOutEvent(tvOut());
            }
        }
        if (action.equals(WFD_STATE_CHANGED_ACTION)) {
            if (extras != null) {
                final int extra = extras.getInt(EXTRA_WFD_STATE);
                wirelessTvOut = extra == WFD_STATE_WFD_PAIRED;
                postTvOutEvent(tvOut());
            }
        }
        if (action.equals(MOTO_NEXT_WIRELESS_DISPLAY_ACTION)) {
            hasTvOut = true;
            if (extras != null) {
                int value = extras.getInt(MOTO_NEXT_WIRELESS_DISPLAY_EXTRA);
                if (value == 2) {
                    wirelessTvOut = true;
                } else if (value == 1) {
                    wirelessTvOut = false;
                }
                postTvOutEvent(tvOut());
            }
        }
        if (action.equals(SONY_HDMI_EVENT)) {
            if (extras != null) {
                String state = extras.getString(SONY_EXTRA_HDMI);
                hasTvOut = true;
                // A null state string counts as not in use, so wired output goes off.
                tvOut = state != null && state.contains("HDMI_IN_USE");
                postTvOutEvent(tvOut());
            }
        }
        if (action.equals(MOTO_EXTDISP_PUBLIC_STATE)) {
            hasTvOut = true;
            if (extras != null) {
                int hdmi = extras.getInt(MOTO_EXTRA_HDMI);
                int hdcp = extras.getInt(MOTO_EXTRA_HDCP);
                tvOut = (hdmi == 1);
                postTvOutEvent(tvOut());
            }
        }
        // Both actions share one handler but read different extras; for example a plug intent with
        // state 1 sets tvOut true, while a status intent with no extras leaves status at 0 and
        // sets it false.
        if (action.equals(LG_HDMI_STATUS) || action.equals(LG_ACTION_HDMI_PLUG)) {
            hasTvOut = true;
            int status = 0;
            if (action.equals(LG_ACTION_HDMI_PLUG)) {
                status = intent.getIntExtra(LG_HDMI_STATE_EXTRA, 0);
            } else if (extras != null) {
                status = extras.getInt(LG_HDMI_STATUS_EXTRA);
            }
            tvOut = (status == 1);
            postTvOutEvent(tvOut());
        }
        if (action.equals(HDMI_CABLE_CONNECTED_EVENT)) {
            hasTvOut = true;
            tvOut = true;
            postTvOutEvent(tvOut());
        }
        if (action.equals(HDMI_CABLE_DISCONNECTED_EVENT)) {
            hasTvOut = true;
            tvOut = false;
            postTvOutEvent(tvOut());
        }

        if (action.equals(SAMSUNG_ACTION_HDMI_PLUGGED)) {
            hasTvOut = true;
            boolean state = false;
            if (action.equals(SAMSUNG_ACTION_HDMI_PLUGGED)) {
                state = intent.getBooleanExtra(SAMSUNG_HDMI_STATE_EXTRA, false);
            }
            tvOut = state;
            postTvOutEvent(tvOut());
        }
        if (action.equals(MIRROR_DISPLAY_STATE_CHANGED_ACTION)) {
            hasTvOut = true;
            // During this event - we use two different states for HTC devices:
            // MIRROR_MODE_DISPLAY_ENABLING & MIRROR_MODE_DISPLAY_ENABLED
            if (extras != null) {
                final int extra = extras.getInt(EXTRA_MIRROR_DISPLAY_STATE);
                // Any other value, including disabled (1), turns wired output off.
                tvOut = extra == MIRROR_MODE_DISPLAY_ENABLING || extra == MIRROR_MODE_DISPLAY_ENABLED;
                postTvOutEvent(tvOut());
            }
        }
        // The action name is worked out again on every broadcast from the device brand and the
        // Android version.
        if (action.equals(getWifiDisplayActionName())) {
            hasTvOut = true;
            if (intent != null) {
                // A missing extra defaults to 0, so only an explicit 1 turns wireless output on.
                final int state = intent.getIntExtra("state", 0);
                wirelessTvOut = state == 1;
                postTvOutEvent(tvOut());
            }

        }
        if (action.equals(SONY_SCREEN_MIRRORING_STATE_CHANGED_ACTION)) {
            hasTvOut = true;
            if (extras !=null) {
                // 4 - PAIRED_CONNECTED, 5 - CONNECTED
                final int extra = extras.getInt(SONY_SCREEN_MIRRORING_STATE_CHANGED_EXTRA);
                wirelessTvOut = extra == 4 || extra == 5;
                postTvOutEvent(tvOut());
            }
        }
    }

    /**
     * Samsung devices on Android N or higher use a Samsung-specific wifi display action.
     * @return the wifi display broadcast action for this device
     */
    private String getWifiDisplayActionName() {
        String samsungActionWifiDisplay = ACTION_WIFI_DISPLAY;
        // The lowercased manufacturer must appear within the brand constant, and the device must
        // run Android N or later, for the brand action to be used.
        if (BRAND_SAMSUNG.contains(Build.MANUFACTURER.toLowerCase()) && AppUtils.isAndroidNOrHigher()) {
            samsungActionWifiDisplay = SAMSUNG_ACTION_WIFI_DISPLAY;
        }
        return samsungActionWifiDisplay;
    }

    /**
     * Returns true if any source reports output; for example, with wired false, wireless false and
     * a valid presentation display on the current route, it returns true. On API 17+ it reads
     * secondaryDisplayListener, so initializeSecondaryDisplayListener must have run first and
     * clearTVOutValues must not have run since.
     */
    public boolean tvOut() {
        boolean mirrorConnection = false;
        if (Build.VERSION.SDK_INT >= 17) {
            mirrorConnection = secondaryDisplayListener.isMiraCastConnected();
        }
        return tvOut || wirelessTvOut || mirrorConnection;
    }

    /**
     * Stores the value before notifying, and runs the callback on whatever thread delivered the
     * broadcast or MediaRouter event.
     */
    private void postTvOutEvent(boolean tvOut) {
        isHdmiConnected = tvOut;
        if (statusChangedCallBack != null) {
            statusChangedCallBack.onHDMIConnected(tvOut);
        }
    }

    /**
     * Clean the tvout values and call when done listening to HDMI
     */
    public void clearTVOutValues() {
        tvOut = false;
        wirelessTvOut = false;
        hasTvOut = false;
        // Clearing the static callback silences notifications from every instance, not just this
        // one.
        statusChangedCallBack = null;
        context = null;
        // The listener is null below API 17 or before initializeSecondaryDisplayListener, hence
        // the guard.
        if (secondaryDisplayListener != null) {
            secondaryDisplayListener.dispose();
            secondaryDisplayListener = null;
        }
    }

    public boolean isHdmiConnected() {
        return isHdmiConnected;
    }

    /**
     * Display Listener that listens for the Secondary Display/ Hdmi Cable Connection events through the MediaRouter.
     */
    @TargetApi(17)
    private class SecondaryDisplayListener {

        private MediaRouter mediaRouter;
        /**
         * Latest route seen at construction or through any callback; it may be a removed or
         * unselected route.
         */
        private MediaRouter.RouteInfo changedRoute;
        private MediaRouter.Callback callback;
        /**
         * Cached presentation-display result, returned unchanged while changedRoute is null.
         */
        private boolean isDisplayAdded = false;

        /**
         * Seeds changedRoute with the currently selected live-video route so that
         * isMiraCastConnected gives a real answer before any callback arrives.
         */
        SecondaryDisplayListener(Context context) {
            this.mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            changedRoute = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

            if (changedRoute != null) {
                isDisplayAdded = changedRoute.getPresentationDisplay() != null;
            }
            callback = new MediaRouterCallback();
            MobiLog.getLog().d(TAG, "Adding callback {}", callback);
            // Registers for live-video route events; dispose must remove this callback again.
            mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, callback);
        }

        /**
         * Re-reads the route's presentation display on each call, and counts it only if the
         * display is non-null and still valid.
         */
        public boolean isMiraCastConnected() {
            if (this.changedRoute != null) {
                Display d = this.changedRoute.getPresentationDisplay();
                isDisplayAdded = (d != null && d.isValid()); //in case d == null, it only means presentationDisplay == null, which means MiraCast is disconnected.
            }
            return isDisplayAdded;
        }

        /**
         * The MediaRouter reference is kept and only the callback is released, so an instance is
         * not reused after this.
         */
        public void dispose() {
            MobiLog.getLog().d(TAG, "disposing SecondaryDisplayListener, removing callback {}", callback);
            mediaRouter.removeCallback(callback);
            callback = null;
        }

        /**
         * Every override records the route it receives as changedRoute, so the most recent route
         * event decides what isMiraCastConnected reads next.
         */
        public class MediaRouterCallback extends MediaRouter.SimpleCallback {

            private void postTvOutEventMR(boolean isConnected) {
                HDMIListener.this.postTvOutEvent(isConnected);
            }

            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                SecondaryDisplayListener.this.changedRoute = info;
                // A presentation display appearing or going away posts the combined state straight
                // away.
                postTvOutEventMR(HDMIListener.this.tvOut());
            }

            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
                // Only records the route; nothing is posted until a later event or broadcast calls
                // postTvOutEvent.
                SecondaryDisplayListener.this.changedRoute = info;
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
                SecondaryDisplayListener.this.changedRoute = info;
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
                SecondaryDisplayListener.this.changedRoute = info;
            }

            @Override
            public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                SecondaryDisplayListener.this.changedRoute = info;
                // Posts only when the combined state is on, so selecting a route never reports a
                // disconnect.
                if (HDMIListener.this.tvOut()) {
                    postTvOutEventMR(true);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
                SecondaryDisplayListener.this.changedRoute = info;
                // Posts the combined state, so wired HDMI or wireless still counts as connected.
                postTvOutEventMR(HDMIListener.this.tvOut());
            }
        }
    }
}
