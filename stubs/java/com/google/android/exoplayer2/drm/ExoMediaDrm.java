/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;
import android.media.MediaCryptoException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;

import java.util.HashMap;
import java.util.UUID;

/**
 * A DRM system, as android.media.MediaDrm offers it.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    /** Listener of the DRM system's events. */
    interface OnEventListener<T extends ExoMediaCrypto> {

        void onEvent(ExoMediaDrm<? extends T> mediaDrm, byte[] sessionId, int event, int extra,
                byte[] data);
    }

    /** A key request for the licence server. */
    interface KeyRequest {

        byte[] getData();

        String getDefaultUrl();
    }

    /** A provisioning request for the provisioning server. */
    interface ProvisionRequest {

        byte[] getData();

        String getDefaultUrl();
    }

    void setOnEventListener(OnEventListener<? super T> listener);

    byte[] openSession() throws NotProvisionedException, ResourceBusyException;

    void closeSession(byte[] sessionId);

    KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws NotProvisionedException;

    byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws NotProvisionedException, DeniedByServerException;

    ProvisionRequest getProvisionRequest();

    void provideProvisionResponse(byte[] response) throws DeniedByServerException;

    String getPropertyString(String propertyName);

    byte[] getPropertyByteArray(String propertyName);

    void setPropertyString(String propertyName, String value);

    void setPropertyByteArray(String propertyName, byte[] value);

    T createMediaCrypto(UUID uuid, byte[] sessionId) throws MediaCryptoException;
}
