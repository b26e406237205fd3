/*
 * Stand-in for Google Play services Cast (play-services-cast): the connection to a Cast device.
 * It reaches the device's receiver (CastReceiver) when the network has it: what the app sends
 * goes to the receiver, and what the receiver sends comes back on the client's looper to the
 * channels that the app listens to.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The connection of one GoogleApiClient to the Cast device named in its CastOptions.
 */
final class CastClient implements Api.Client {

    private final Context mContext;
    private final Handler mHandler;
    private final Cast.CastOptions mOptions;
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    /** The receiver reached, once connected. */
    CastReceiver mReceiver;
    /** The channels the app listens to. */
    final Map<String, Cast.MessageReceivedCallback> mMessageCallbacks =
            new HashMap<String, Cast.MessageReceivedCallback>();

    private CastClient(Context context, Looper looper, Cast.CastOptions options,
                       GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        mContext = context;
        mHandler = new Handler(looper);
        mOptions = options;
        mConnectionCallbacks = connectionCallbacks;
    }

    /**
     * The Cast connection of a client; throws IllegalStateException when it is not connected.
     */
    static CastClient of(GoogleApiClient client) {
        CastClient castClient = client.getClient(Cast.CLIENT_KEY);
        if (castClient == null || !castClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected to a Cast device");
        }
        return castClient;
    }

    /**
     * A message from the receiver: it reaches the channel's listener on the client's looper while
     * the client is connected.
     */
    void deliver(final String namespace, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Cast.MessageReceivedCallback callback = mMessageCallbacks.get(namespace);
                if (mConnected && callback != null) {
                    callback.onMessageReceived(mOptions.mCastDevice, namespace, message);
                }
            }
        });
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        // Unlike Play services, which binds to the Cast service in Google Play services, this stub
        // looks the device up among the receivers placed with CastReceiver, and reports
        // NETWORK_ERROR when none was placed under that device's id.
        mConnecting = true;
        // A device on the network answers at once; the report comes on the client's looper, as
        // from a service.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mReceiver = CastReceiver.find(mOptions.mCastDevice);
                if (mReceiver == null) {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.NETWORK_ERROR));
                    return;
                }
                mConnected = true;
                mReceiver.connect(CastClient.this);
                callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                mConnectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        mMessageCallbacks.clear();
        if (mReceiver != null) {
            mReceiver.disconnect(this);
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * The body is empty because no service is bound, whereas a Play services client asks the
     * service broker for its remote service here.
     */
    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("Cast device ").append(String.valueOf(mOptions.mCastDevice))
                .append(", connected=").append(String.valueOf(mConnected)).append('\n');
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return mContext.getPackageName();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    /**
     * Makes the connection for a GoogleApiClient that has Cast.API.
     */
    static final class Builder extends Api.AbstractClientBuilder<CastClient, Cast.CastOptions> {
        @Override
        public CastClient buildClient(Context context, Looper looper, ClientSettings settings,
                                      Cast.CastOptions options,
                                      GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                      GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new CastClient(context, looper, options, connectionCallbacks);
        }
    }
}
