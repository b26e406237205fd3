/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves here: a part of the SDK
 * that Fabric starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A kit: Fabric gives it the app's context and starts it once.
 *
 * @param <Result> what the kit's start gives (unused by the stand-in kits)
 */
public abstract class Kit<Result> {

    private Context mContext;

    void start(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Runs onStart at once on the caller's thread, whereas real Fabric runs each kit's
        // doInBackground on its executor.
        onStart();
    }

    /**
     * Called when Fabric starts the kit; getContext() is set by then.
     */
    protected void onStart() {
    }

    public Context getContext() {
        return mContext;
    }
}
