/*
 * Hands out one process-wide Otto Bus that accepts calls from any thread and treats unregistering
 * an object that is not registered as harmless.
 */
package com.symerex.client.connect.core.util;

import com.symerex.client.connect.core.log.MobiLog;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusProvider {
    public final static String TAG = BusProvider.class.getSimpleName();

	private static final Bus BUS = new Bus(ThreadEnforcer.ANY) {
		@Override
		public final void unregister(Object object) {
            try {
                super.unregister(object);
            }catch (IllegalArgumentException e) {
                MobiLog.getLog().d(TAG, "BusProvider of {} is already unregistered", object.getClass());
            }
        }
	};

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
