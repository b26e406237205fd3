/*
 * Stand-in for Google Play services Cast (play-services-cast), which no registry serves here.
 * Only the members that the app calls. Cast.API plugs a stand-in device connection (CastClient)
 * into the real GoogleApiClient; CastApi acts on the receiver (CastReceiver) that it reaches.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

/**
 * Entry point of the Cast API: the Api to add to a GoogleApiClient and the calls on a connected
 * client.
 */
public final class Cast {

    static final Api.ClientKey<CastClient> CLIENT_KEY = new Api.ClientKey<CastClient>();

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API",
            new CastClient.Builder(), CLIENT_KEY);

    public static final CastApi CastApi = new CastApiImpl();

    private Cast() {
    }

    /**
     * The result of launching a receiver application.
     */
    public interface ApplicationConnectionResult extends Result {
        String getSessionId();
    }

    /**
     * Receives the messages that the receiver sends on a namespace.
     */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /**
     * Calls on the device behind a connected GoogleApiClient.
     */
    public interface CastApi {
        PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId);

        PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId);

        PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message);

        void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
                throws IOException, IllegalStateException;

        void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException, IllegalArgumentException;

        double getVolume(GoogleApiClient client) throws IllegalStateException;

        void setVolume(GoogleApiClient client, double volume)
                throws IOException, IllegalArgumentException, IllegalStateException;

        boolean isMute(GoogleApiClient client) throws IllegalStateException;

        void setMute(GoogleApiClient client, boolean mute) throws IOException, IllegalStateException;
    }

    /**
     * The options of a Cast connection: the device to connect to and who hears of it.
     */
    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice mCastDevice;
        final Listener mListener;

        private CastOptions(Builder builder) {
            mCastDevice = builder.mCastDevice;
            mListener = builder.mListener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public static final class Builder {
            private final CastDevice mCastDevice;
            private final Listener mListener;

            private Builder(CastDevice castDevice, Listener listener) {
                if (castDevice == null) {
                    throw new NullPointerException("CastDevice parameter cannot be null");
                }
                mCastDevice = castDevice;
                // A null listener is accepted here; the real builder throws NullPointerException
                // for it, as it does for a null device.
                mListener = listener;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }

    /**
     * Hears of the receiver application going away.
     */
    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    private static final class CastApiImpl implements CastApi {
        @Override
        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client,
                                                                          String applicationId) {
            final String sessionId = CastClient.of(client).mReceiver.launchApplication(applicationId);
            // Ready at once and always a success here; the real result comes only when the device
            // answers, and can fail.
            return PendingResults.immediatePendingResult((ApplicationConnectionResult) new ApplicationConnectionResult() {
                @Override
                public String getSessionId() {
                    return sessionId;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return PendingResults.immediatePendingResult(CastClient.of(client).mReceiver.stopApplication(sessionId));
        }

        @Override
        public PendingResult<Status> sendMessage(GoogleApiClient client, String namespace, String message) {
            CastClient castClient = CastClient.of(client);
            return PendingResults.immediatePendingResult(castClient.mReceiver.receive(castClient, namespace, message));
        }

        @Override
        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace,
                                                MessageReceivedCallback callbacks) {
            // No namespace check here; the real call throws IllegalArgumentException for an empty
            // namespace.
            CastClient.of(client).mMessageCallbacks.put(namespace, callbacks);
        }

        @Override
        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) {
            CastClient.of(client).mMessageCallbacks.remove(namespace);
        }

        @Override
        public double getVolume(GoogleApiClient client) {
            return CastClient.of(client).mReceiver.mVolume;
        }

        @Override
        public void setVolume(GoogleApiClient client, double volume) {
            if (Double.isNaN(volume) || volume < 0 || volume > 1) {
                throw new IllegalArgumentException("Volume must be between 0 and 1: " + volume);
            }
            // Applied at once here; the real call only sends the request, and getVolume changes
            // when the device reports its new state.
            CastClient.of(client).mReceiver.mVolume = volume;
        }

        @Override
        public boolean isMute(GoogleApiClient client) {
            return CastClient.of(client).mReceiver.mMute;
        }

        @Override
        public void setMute(GoogleApiClient client, boolean mute) {
            CastClient.of(client).mReceiver.mMute = mute;
        }
    }
}
