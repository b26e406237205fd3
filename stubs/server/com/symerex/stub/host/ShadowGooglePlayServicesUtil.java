/*
 * Part of the start's host (not the app): Robolectric has no Google Play services, so this shadow
 * reports them present and up to date, as on a device that has them.
 */
package com.symerex.stub.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Always answers SUCCESS; the real utility checks the installed services.
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
