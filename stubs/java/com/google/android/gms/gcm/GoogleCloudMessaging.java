/*
 * Stand-in for Google Play services GCM (play-services-gcm), which no registry serves here: the
 * scope of GCM registration tokens.
 */
package com.google.android.gms.gcm;

/**
 * Google Cloud Messaging constants.
 */
public class GoogleCloudMessaging {

    /** The InstanceID token scope for GCM. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    /**
     * Only the scope constant exists in this stub; the Play services class also offers
     * getInstance, register and send.
     */
    private GoogleCloudMessaging() {
    }
}
