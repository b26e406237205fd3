package com.symerex.client.guide.sync;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

import com.symerex.client.guide.TVGuide;

/**
 * Define DailyTVGuideSyncService as bound service that exposes the DailyTVGuideSyncAdapter binder
 * to the sync framework.
 *
 */
public abstract class DailyTVGuideSyncService extends Service {

    // Storage for an instance of the DailyTVGuideSyncAdapter.
    private static AbstractThreadedSyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock.
    private static final Object syncAdapterLock = new Object();

    /**
     * Constructor.
     */
    public DailyTVGuideSyncService() {
    }

    /**
     * Bind service.
     * 
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The sync framework talks to the adapter through this binder, not through the service
        // itself.
        return getSyncAdapter().getSyncAdapterBinder();
    }

    /**
     * Get sync adapter instance for TV guide.
     * 
     * @return  Sync adapter instance.
     */
    private AbstractThreadedSyncAdapter getSyncAdapter() {
        // Create the sync adapter as a singleton.
        // Set the sync adapter as syncable
        synchronized (syncAdapterLock) {
            // The adapter is created once per process under the lock and shared by every binding;
            // later getTVGuide() results are ignored.
            if (syncAdapter == null) {
                // The application context is used so the static adapter does not hold this
                // Service.
                syncAdapter = new DailyTVGuideSyncAdapter(getApplicationContext(), true, getTVGuide());
            }
            return syncAdapter;
        }
    }
    
    /**
     * Get TVGuide instance.
     * 
     * @return  TVGuide instance.
     */
    public abstract TVGuide getTVGuide();
}
