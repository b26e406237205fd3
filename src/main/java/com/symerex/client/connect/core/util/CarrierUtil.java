/*
 * Collects carrier-dependent switches and play-button helpers behind static methods. In this
 * variant every switch returns a fixed value and ignores its arguments, so callers get the same
 * answer on every call. The image helpers only pick a drawable resource and make the view visible,
 * and getBadgeDrawableId returns the default id it is given.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.symerex.client.connect.core.R;
import com.symerex.client.vending.VendingManager;

import java.util.List;

/**
 * <p>Utility class that provides carrier dependent implementations.</p>
 *
 * <p>See {@link com.symerex.client.connect.core.util.VendingUtil} for vending
 * related functionality.</p>
 *
 *
 */
public class CarrierUtil {

    /**
     * Determines whether carrier authentication is supported.
     */
    public static boolean isCarrierAuthSupported(Context ctx) {
        // Always true; the Context is not consulted.
        return true;
    }

    /**
     * @return true if the carrier check was performed and was successful
     * false otherwise
     */
    public static boolean carrierCheckSucceeded(Context ctx) {
        // Always reports success without performing any check.
        return true;
    }

    /**
     * @return true if the EULA check is needed
     * false otherwise
     */
    public static boolean eulaCheckNeeded() {
       // Always false, so no EULA step is requested.
       return false;
    }

    public static boolean turnWiFiOnMessageNeeded() {
       // Always true, so callers are told to show the Wi-Fi prompt.
       return true;
    }

    public static boolean locationCheckNeeded() {
       // Always true.
       return true;
    }

    private static VendingManager.PurchaseStatus getBadgeStatus(List<String> productIds) {
        // Delegates to VendingUtil with the same product id list.
        return VendingUtil.getBadgeStatus(productIds);
    }

    /**
     * Gets the drawable ID of the badge for the given playback asset
     * @param productIds the product ID list of the asset
     * @param id the default drawable ID
     * @param offlineViewable whether a pressed state is enabled
     * @return the default drawable ID
     */
    static int getBadgeDrawableId(List<String> productIds, int id, boolean offlineViewable) {
        // Returns id unchanged; productIds and offlineViewable have no effect here.
        return id;
    }
    /**
     * @param icon The UI image view component to update.
     */
    static void updatePlayIconImage(ImageView icon, List<String> productIds) {
        // The product ids are ignored; the icon always becomes the visible play drawable.
        icon.setImageResource(R.drawable.details_btn_play);
        icon.setVisibility(View.VISIBLE);
    }

    /**
     * @return true if locally logged event should be sent to Localytics
     */
    public static boolean isLocalyticsEnabled(){
        return false;
    }

    /**
     * Sets the image to the Play icon
     * @param button The UI button with play image
     * @param productIds the product ID list of the asset
     */
    static void updatePlayButtonImage(ImageView button, List<String> productIds) {
        // Same as the three-argument form with isReplay false, so the play selector is used.
        updatePlayButtonImage(button, productIds, false);
    }

    /**
     * Sets the image to the Play or Replay icon
     * @param button The UI button with play image
     * @param productIds the product ID list of the asset
     * @param isReplay if the text is Re-Play
     */
    static void updatePlayButtonImage(ImageView button, List<String> productIds, final boolean isReplay) {
        // Replay uses a plain drawable, while play uses a selector drawable that can show pressed
        // states.
        button.setImageResource(isReplay ? R.drawable.details_btn_replay
                : R.drawable.selector_details_playback_btn_play);
        button.setVisibility(View.VISIBLE);
    }

    public static String getSecondaryAppId(Context context) {
        // The app's own package name serves as the secondary app id.
        return context.getPackageName();
    }

    public static boolean shouldForceInteractiveLogin() {
        // Always false.
        return false;
    }

    public static boolean shouldLaunchSystemIntentonExternalLink() {
        // Always false.
        return false;
    }

}
