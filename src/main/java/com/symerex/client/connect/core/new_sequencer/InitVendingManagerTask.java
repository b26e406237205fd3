/*
 * Concrete vending-initialization task with the base behaviour unchanged; the default startup
 * sequence uses it.
 */
package com.symerex.client.connect.core.new_sequencer;

import android.app.Activity;

/**
 * Perform vending intialization as required.
 */
public class InitVendingManagerTask extends BaseInitVendingManagerTask {

    public InitVendingManagerTask(Activity activity) {
        super(activity);
    }
}
