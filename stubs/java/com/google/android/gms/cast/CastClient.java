/*
 * Stand-in for Google Play services Cast (play-services-cast): the connection to a Cast device.
 * No device is reached: the connection keeps the state that the app sends the device (volume,
 * mute, the running receiver application, the messages sent and the channels listened to).
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The connection of one GoogleApiClient to the Cast device named in its CastOptions.
 */
final class CastClient implements Api.Client {

    private static final String TAG = "CastClient";

    private final Context mContext;
    private final Handler mHandler;
    private final Cast.CastOptions mOptions;
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
    private boolean mConnecting;
    private boolean mConnected;

    /** The device's volume, 0 to 1, and mute. */
    double mVolume = 1.0;
    boolean mMute;
    /** The running receiver application and its session, or null. */
    private String mApplicationId;
    private String mSessionId;
    /** The channels the app listens to, and what it has sent (namespace, message). */
    final Map<String, Cast.MessageReceivedCallback> mMessageCallbacks =
            new HashMap<String, Cast.MessageReceivedCallback>();
    final List<String[]> mSentMessages = new ArrayList<String[]>();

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

    String launchApplication(String applicationId) {
        mApplicationId = applicationId;
        mSessionId = UUID.randomUUID().toString();
        Log.i(TAG, "launched " + applicationId + " on " + mOptions.mCastDevice + ", session " + mSessionId);
        return mSessionId;
    }

    Status stopApplication(String sessionId) {
        if (mSessionId == null || (sessionId != null && !sessionId.equals(mSessionId))) {
            return new Status(CommonStatusCodes.ERROR, "No such session: " + sessionId);
        }
        Log.i(TAG, "stopped " + mApplicationId + " on " + mOptions.mCastDevice);
        mApplicationId = null;
        mSessionId = null;
        return Status.RESULT_SUCCESS;
    }

    Status sendMessage(String namespace, String message) {
        if (mSessionId == null) {
            return new Status(CommonStatusCodes.ERROR, "No receiver application is running");
        }
        mSentMessages.add(new String[] {namespace, message});
        Log.d(TAG, "message to " + mOptions.mCastDevice + " on " + namespace);
        return Status.RESULT_SUCCESS;
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        mConnecting = true;
        // The device answers at once; the report comes on the client's looper, as from a service.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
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
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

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
