/*
 * Initializes the vending manager as one step of the startup sequence. The task counts as done
 * when the vending singleton is already initialized. Otherwise it builds plain and secure REST
 * services, in both API versions, reads the ghost packs config string and calls init. Subclasses
 * can attach delegates before init runs. Each path inside execute ends in notifyToFinish: right
 * after a successful init, after the error alert is dismissed or fails to show, or at once when no
 * activity or context is available. A caught vending failure therefore finishes the task instead
 * of failing the sequence.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.CoreAPIv2;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;

import rx.Subscriber;

/**
 * Perform vending intialization as required.
 */
public abstract class BaseInitVendingManagerTask extends RXActivityEventSequencerTask {

    public BaseInitVendingManagerTask(Activity activity) {
        super(activity);
    }

    @Override
    public boolean assertionErrorCheck(Subscriber<? super RXSequenceEvent> subscriber) {
        // Returns true unconditionally, so this task adds no assertion check of its own.
        return true;
    }

    @Override
    public boolean isCompletedAlready() {
        // Completion is judged only by the vending singleton's own initialized flag, so a later
        // run after a successful init reports itself already done.
        return VendingManager.getInstance().isInitialized();
    }

    @Override
    public void execute() {
        final Activity curActivity = getValidActivity();
        final Context appContext = getValidAppContext();
        // Without a live activity or app context nothing can be initialized or shown, so the else
        // branch just finishes the task.
        if (curActivity != null && appContext != null) {
            // The plain and the secure connector each supply a v1 and a v2 core service, and init
            // receives all four.
            CoreAPI coreAPI = AppManager.getRestConnector().getCoreServices(appContext);
            CoreAPIv2 coreAPIv2 = AppManager.getRestConnector().getCoreV2Services(appContext);
            CoreAPI secureCoreAPI = AppManager.getSecureRestConnector().getCoreServices(appContext);
            CoreAPIv2 secureCoreAPIv2 = AppManager.getSecureRestConnector().getCoreV2Services(appContext);

            String ghostPacksJSON = ClientConfigManager.getInstance().getString("ghost_packs");

            VendingManager vendingMan = VendingManager.getInstance();
            // The hook runs before init so that any delegates a subclass adds are in place while
            // initialization runs.
            addVendingDelegates(vendingMan);
            try {
                VendingManager.getInstance().init(appContext, coreAPI, secureCoreAPI, coreAPIv2, secureCoreAPIv2, ghostPacksJSON, PurchaseManager.getInstance().isPrepaidPurchaseFlow());
                notifyToFinish();
            } catch (VendingException e) {
                MobiLog.getLog().e("VENDING", "Vending initialization failed: " + e.toString());
                Analytics.logPurchaseError("Vending failed" , "Vending/Subscriptions failed to initialize");
                // A null error code becomes an empty string, so the formatted error-code text
                // shows nothing instead of "null".
                String errorCode = e.getErrorCode() == null ? "" : e.getErrorCode();
                String errorText = curActivity.getString(R.string.vending_error_body) + " " +
                        curActivity.getString(R.string.vending_error_code, errorCode);
                // The task stays open while the alert is up. Both the dismiss listener and the
                // failed-to-show callback call notifyToFinish, so the sequence moves on whether or
                // not the dialog could be displayed.
                new Alert.Builder()
                        .title(R.string.server_error_title)
                        .message(errorText)
                        .onDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                notifyToFinish();
                            }
                        })
                        .onFailedToShowCallback(new AbstractAlert.FailedToShowCallback() {
                            @Override
                            public void onFailedToShow() {
                                notifyToFinish();
                            }
                        })
                        .show(curActivity);
            }
        } else {
            notifyToFinish();
        }
    }

    /**
     * Can be overriden to add a delegate to Vending Manager
     */
    protected void addVendingDelegates(VendingManager vendingMan) {
        // do nothing
    }

}
