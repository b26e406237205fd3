/*
 * Discovers media routes, keeps one remote playback connection, and authenticates it, as a
 * process-wide singleton. Discovery registers a MediaRouter callback and a Wi-Fi receiver. Routes
 * found go into mRoutes next to the default route, and Wi-Fi loss or return suspends or restarts
 * discovery. connectToDevice drives a DISCONNECTED/CONNECTING/CONNECTED state machine. It creates
 * an IRemotePlayback for the route, and ConnectionCallback.onOpened then starts
 * RequestAuthorizationCode, whose result is sent to the receiver. When the connection closes,
 * everything falls back to the default route. Most state changes are posted to a main-looper
 * Handler, and startDeviceDiscovery must run first because it supplies mAppContext.
 */
package com.symerex.client.connect.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.widget.Toast;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.symerex.GA.InfoBlocks.DeviceInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.SoftRemoteAnalytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.media.data.PlaybackSessionModel;
import com.symerex.client.connect.core.media.softremote.SoftRemote;
import com.symerex.client.connect.core.secondscreen.RemotePlaybackFactory;
import com.symerex.client.connect.core.secondscreen.generic.IRemotePlayback;
import com.symerex.client.connect.core.secondscreen.generic.RemotePlayerMetadata;
import com.symerex.client.rest.data.AuthorizationCodePostData;
import com.symerex.client.rest.data.AuthorizationCodeResponse;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit.RetrofitError;

/*================================================================================================*/
/**
 * Manages discovery / selection / interaction with receiver devices.
 */
public class ControllerManager
{
    /**
     * Fetches an authorization code for the open connection on a worker thread. The connection is
     * captured before the fetch so a result that arrives after a switch or close is dropped.
     */
    private class RequestAuthorizationCode extends AsyncTask<Void, Void, Boolean>
    {
        private String mAuthId;
        private String mAuthorizationCode;
        private IRemotePlayback mConnection;
        /**
         * Holds the HTTP status of a failed request, and stays 0 when the request failed without a
         * response or was never made.
         */
        private int mErrorCode;

        /*------------------------------------------------------------------------------------*/
        /**
         * Tasks to be run right before the background thread is executed. Runs on the UI thread.
         */
        @Override
        protected void onPreExecute()
        {
            // Runs synchronously inside execute() on the calling thread. It snapshots the
            // connection that onPostExecute later compares against. getAuthID becomes the
            // client_id of the request.
            mConnection = ControllerManager.this.mMessageConnection;
            mAuthId = mConnection.getAuthID();
        }

        /*------------------------------------------------------------------------------------*/
        /**
         * The main processing function to be run on the background thread.
         *
         * @param params Optional parameters used in the processing operation.
         *
         * @return Asynchronous result to be used in onPostExecute().
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            Thread.currentThread().setName(AppManager.APP_NAME + TAG + ": RequestAuthorizationCode");

            // Cleared first so that every path that skips or fails the request returns false.
            mAuthorizationCode = null;
            MobiLog.getLog().d(TAG, "RequestAuthorizationCode.doInBackground: mSelectedDevice={}", mSelectedDevice);

            // The request is made only while the selected route is still among the discovered
            // routes. If the route was removed, or a suspend cleared mRoutes, the task returns
            // false with mErrorCode still 0.
            if (mRoutes.contains(mSelectedDevice))
            {
                String devicesAuthScope = Constants.AUTHENTICATE_PLAYBACK_SCOPE;

                MobiLog.getLog().d(TAG, "RequestAuthorizationCode.doInBackground(),"
                        + " request authorization code for dongle={}", mSelectedDevice);

                // The post data pairs the receiver's auth ID, as client_id, with the user's
                // current token and the playback scope.
                AuthorizationCodePostData codePostData = new AuthorizationCodePostData();
                codePostData.client_id = mAuthId;

                final Authentication auth = new Authentication(mAppContext);
                String authToken = auth.getAuthToken();

                codePostData.access_token = authToken;
                codePostData.scope = devicesAuthScope;

                MobiLog.getLog().d(TAG, "RequestAuthorizationCode.doInBackground(),"
                        + " request authorization code for dongle client_id= " + codePostData.client_id
                        + ", scope:" + codePostData.scope);

                try
                {
                    // A blocking Retrofit call, which is why it runs in doInBackground. A
                    // RetrofitError covers both network and HTTP failures.
                    AuthorizationCodeResponse codeResponse = AppManager.getSecureRestConnector().
                                                                        getAuthService(mAppContext).
                                                                        getAuthorizationCode(codePostData,
                                                                                             AppManager.getSessionId());
                    mAuthorizationCode = codeResponse.code;
                }
                catch (RetrofitError retrofitError)
                {
                    MobiLog.getLog().d(TAG, "RequestAuthorizationCode.doInBackground(),"
                            + " ERROR: Failed to get Authorization Code for RetrofitError :" + retrofitError.getMessage());
                    Analytics.logNetworkError("Auth error", "connectToDevice ERROR: Failed to get Authorization Code for RetrofitError :" + retrofitError.getMessage());
                    // A null response means the request never got an HTTP reply. mErrorCode then
                    // keeps 0, and 0 is what the failure toast and the receiver notification later
                    // carry.
                    if (retrofitError.getResponse() != null)
                    {
                        mErrorCode = retrofitError.getResponse().getStatus();
                        MobiLog.getLog().d(TAG, "RequestAuthorizationCode.doInBackground(),"
                                + " ERROR: Failed to get Authorization Code for dongle={}, status={}",
                                mAuthId, retrofitError.getResponse().getStatus());
                    }
                    else
                    {
                        retrofitError.printStackTrace(System.err);
                    }
                }
            }

            // True only when the service returned a non-null code.
            return (mAuthorizationCode != null);
        }

        /*------------------------------------------------------------------------------------*/
        /**
         * Content to be executed once the background processing is done. Runs on the UI thread.
         *
         * @param result Result from the background processing.
         */
        @Override
        protected void onPostExecute(final Boolean result)
        {
            // The identity check drops the result when the connection was replaced or cleared
            // while the request ran, so a code is never sent to a newer receiver or after a reset.
            if (mConnection == ControllerManager.this.mMessageConnection)
            {
                if (result)
                {
                    // The code goes to the receiver, which answers through the callback below with
                    // isAuthenticated and an error code for the failure toast.
                    MobiLog.getLog().d(TAG, "RequestAuthorizationCode.onPostExecute()");
                    /* Authcode is valid */
                    mMessageConnection.sendAuthRequest(mAuthorizationCode,
                            new IRemotePlayback.onAuthCompletedCallback()
                            {
                                @Override
                                public void callback(boolean isAuthenticated, String errorCode, String errorMsg)
                                {
                                    ClientConfigManager cfg = ClientConfigManager.getInstance();
                                    if (isAuthenticated)
                                    {
                                        // The selected route's name is persisted only after the
                                        // receiver confirms authentication.
                                        cfg.setSetting("CONFIG_SELECTED_STREAMING_DEVICE",
                                                       mSelectedDevice.mName, true);

                                        broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_AUTHENTICATED);

                                        mMessageConnection.setVideoDiagnostic(cfg.getBool("CONFIG_VIDEO_DIAG"));

                                        // Metadata handed over by a device switch, set in
                                        // connectToDevice's DISCONNECTED branch, takes priority.
                                        // It is cleared after use so it is played at most once.
                                        // startPlayback ignores it unless both media ID and type
                                        // are set.
                                        if (mMetadataToPlayOnAuth != null)
                                        {
                                            startPlayback(mMetadataToPlayOnAuth);
                                            mMetadataToPlayOnAuth = null;
                                        }
                                        else if (reconnecting)
                                        {
                                            // This branch runs for an automatic reconnect started
                                            // by onRouteAdded. The receiver is told it was
                                            // reconnected, and then its playback metadata decides
                                            // between restoring the soft remote and closing the
                                            // connection.
                                            MobiLog.getLog().d(TAG, "AllowedDevice Reconnection, sent Message reconnected!");
                                            mMessageConnection.sendReconnectedNotification();

                                            /* We are reconnecting */
                                            mMessageConnection.getMetadata(new IRemotePlayback.GetRemotePlayerMetadataCallback()
                                            {
                                                @Override
                                                public void callback(final RemotePlayerMetadata metadata)
                                                {
                                                    // The metadata callback is posted to the main
                                                    // handler before it touches the soft remote or the
                                                    // connection state.
                                                    mHandler.post(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            if (metadata != null)
                                                            {
                                                                restoreControllerPlaybackData(metadata);
                                                            }
                                                            else
                                                            {
                                                                MobiLog.getLog().d(TAG, "setReconnectMetaData > No playback Meta Data result={}", metadata);
                                                                MobiLog.getLog().d(TAG, "reconnectToDevice() null playbackMetadata, closing connection");
                                                                closeConnection();
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                            // The flag is cleared as soon as the metadata request
                                            // is issued, not when its answer arrives. This reopens
                                            // onRouteAdded for the next appearance of the last
                                            // receiver.
                                            reconnecting = false;
                                        }
                                        else
                                        {
                                             // On an ordinary connection the receiver's current
                                             // session is asked for as well. Unlike the reconnect
                                             // branch, null metadata here leaves the connection
                                             // open.
                                             mMessageConnection.getMetadata(new IRemotePlayback.GetRemotePlayerMetadataCallback()
                                             {
                                                @Override
                                                 public void callback(final RemotePlayerMetadata metadata)
                                                 {
                                                     mHandler.post(new Runnable()
                                                     {
                                                         @Override
                                                         public void run()
                                                         {
                                                             //did we get valid playback data?
                                                             if (metadata != null)
                                                             {
                                                                 restoreControllerPlaybackData(metadata);
                                                             }
                                                         }
                                                     });
                                                 }
                                             });
                                        }

                                    }
                                    else
                                    {
                                        // Authentication failed: disconnect from the receiver and
                                        // return to this device's soft remote.
                                        mHandler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // Listeners hear of the failure before the
                                                // connection closes. Because closeConnection only
                                                // calls close() in the CONNECTED state, the reset to
                                                // the default route happens in
                                                // ConnectionCallback.onClosed.
                                                broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_AUTHENTICATION_FAILURE);

                                                SoftRemote.getInstance().hide();
                                                closeConnection();

                                                // The receiver's error code is formatted into the
                                                // localized dongle error message.
                                                String errorMessage = String.format(
                                                        AppManager.getContext().getString(R.string.dongle_error_toast_message),
                                                        errorCode);
                                                Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            }
                    );

                }
                else
                {
                    // No code was obtained. The user sees a generic failure toast and then one
                    // carrying mErrorCode, and the receiver is sent the same status.
                    MobiLog.getLog().d(TAG, "RequestAuthorizationCode.onPostExecute(), FAILED to request authorization code");
                    ((AppManager) mAppContext).showToast(AppManager.getContext().getString(R.string.failed_to_authenticate));

                    MobiLog.getLog().d(TAG, "RequestAuthorizationCode.onPostExecute(), closing connection");
                    SoftRemote.getInstance().hide();
                    // The first argument marks this as a non-user disconnect, and the status goes
                    // in as text, for example "401" or "0".
                    SoftRemoteAnalytics.logSoftRemoteDisconnect(false, String.valueOf(mErrorCode));
                    String errorMessage = String.format(AppManager.getContext().getString(R.string.dongle_error_toast_message), mErrorCode);
                    ((AppManager)AppManager.getContext()).showToast(errorMessage);

                    mMessageConnection.sendAuthFailureNotification(mErrorCode);
                }
            }
        }

        /*------------------------------------------------------------------------------------*/
        /**
         * Content to be executed once the background is processing is canceled. Runs on the UI thread.
         */
        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Keeps mRoutes in step with what MediaRouter discovers, and starts an automatic reconnect
     * when the last used receiver shows up again.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback
    {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info)
        {
            MobiLog.getLog().d(TAG, "onRouteAdded: info=" + info);
            // mRoutes is a set, so an equal route added twice is stored once. Insertion order is
            // kept for listeners that list devices.
            mRoutes.add(info);
            broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_LIST_CHANGED);

            // The UDN is reread from config on every addition, so the value persisted by the last
            // successful onOpened is used. resetMessageConnection clears only the field, not the
            // stored setting.
            mLastReceiverDeviceUDN = mClientConfigManager.getString("LAST_RECEIVER_DEVICE_UDN");
            //establish a last known connection
            if (!reconnecting && info.mUniqueId.equals(mLastReceiverDeviceUDN))
            {
                // reconnecting blocks further attempts until authentication finishes or the
                // connection closes. connectToDevice applies its own state machine, so an open
                // connection to a different receiver is switched over.
                MobiLog.getLog().d(TAG, "onRouteAdded {}, attempting reconnect", info.mUniqueId);
                reconnecting = true;
                connectToDevice(info, null);
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info)
        {
            MobiLog.getLog().d(TAG, "onRouteRemoved: info=" + info);
            // Removing a route does not touch an open connection to it, but a pending
            // RequestAuthorizationCode for it will now fail its mRoutes check.
            mRoutes.remove(info);
            broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_LIST_CHANGED);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info)
        {
            MobiLog.getLog().d(TAG, "onRouteSelected: info=" + info);
            // Route selection via media router only, not the connection to the remote device.
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info)
        {
            MobiLog.getLog().d(TAG, "onRouteUnselected: info=" + info);
            // Route selection via media router only, not the connection to the remote device.
        }
    }

    /**
     * Registered by startDeviceDiscovery and unregistered by stopDeviceDiscovery. A Wi-Fi
     * DISCONNECTED suspends discovery and CONNECTED resumes it, and each method acts only from its
     * matching discovery state.
     */
    private class WifiStateChangeBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MobiLog.getLog().d(TAG, "WifiStateChangeBroadcastReceiver got intent {}", intent);

            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // The receiver is registered without a handler, so onReceive runs on the main
                // thread. That is why suspend and resume are called directly here instead of being
                // posted.
                if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
                {
                    suspendDeviceDiscovery();
                }
                else if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                {
                    resumeDeviceDiscovery();
                }
            }
        }
    }

    /**
     * Ties one connection attempt to the interface and route it was made for. The identity checks
     * against mMessageConnection and mSelectedDevice make events from superseded attempts do
     * nothing.
     */
    private class ConnectionCallback implements IRemotePlayback.RemotePlaybackConnectionCallback
    {
        private final IRemotePlayback mPlaybackInterface;
        private final RouteInfo       mRoute;

        ConnectionCallback(IRemotePlayback connectingInterface, RouteInfo connectingRoute)
        {
            mPlaybackInterface = connectingInterface;
            mRoute             = connectingRoute;
        }

        public void onOpened()
        {
            // The state switch is posted to the main handler so it reads and changes connection
            // state in order with the other posted work.
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    // Only an attempt that is still CONNECTING moves on. An onOpened that arrives
                    // after closeConnection or a switch finds DISCONNECTED or another interface
                    // and is ignored.
                    switch (mConnectionState)
                    {
                        case CONNECTING:
                            if (mRoute == mSelectedDevice
                                && mPlaybackInterface == mMessageConnection)
                            {
                                MobiLog.getLog().d(TAG, "connectToDongle onConnectionOpened playbackInterface {} mMessageConnection({})"
                                        , mPlaybackInterface, mMessageConnection);
                                mMessageConnection = mPlaybackInterface;

                                // The UDN is persisted so onRouteAdded can reconnect automatically
                                // when this receiver is discovered again after a restart or Wi-Fi
                                // loss.
                                mLastReceiverDeviceUDN = mSelectedDevice.mUniqueId;
                                mClientConfigManager.setSetting("LAST_RECEIVER_DEVICE_UDN", mLastReceiverDeviceUDN);

                                DeviceInfo info = Analytics.getDeviceInfo();
                                info.setDongleDeviceID(mSelectedDevice.mName);
                                info.setPairedDevice(AppManager.getContext().getResources().getString(R.string.dongle_device_type));
                                SoftRemoteAnalytics.logPairingSuccess();
                                // Request an authorization code for the dongle
                                // (see RequestAuthorizationCode.onPostExecute())
                                new RequestAuthorizationCode().execute((Void) null);
                                // State becomes CONNECTED after execute() returns. By then
                                // onPreExecute has already captured mMessageConnection, while
                                // authentication is still pending.
                                mConnectionState = ConnectionState.CONNECTED;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Only a CONNECTED connection is reset here. A close reported while CONNECTING, or for a
         * superseded interface, falls to the default case.
         */
        public void onClosed()
        {
            mHandler.post(new Runnable()
            {
                public void run()
                {
                    switch (mConnectionState)
                    {
                        case CONNECTED:
                            // The same identity check as in onOpened, so the closed notification
                            // of a connection that was already replaced does not reset the newer
                            // one.
                            if (mRoute == mSelectedDevice
                                && mPlaybackInterface == mMessageConnection)
                            {
                                MobiLog.getLog().d(TAG, "ControllerManager onConnectionClosed() playbackInterface {} mMessageConnection({})"
                                        , mPlaybackInterface, mMessageConnection);

                                // State must be DISCONNECTED before connectToDevice runs. Its
                                // DISCONNECTED branch then takes the default route through goLocal
                                // and reselects that route in MediaRouter.
                                reconnecting = false;
                                resetMessageConnection();
                                mConnectionState = ConnectionState.DISCONNECTED;

                                connectToDevice(MediaRouter.getInstance(mAppContext).getDefaultRoute(), null); // reset back to default route

                                broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Errors are only logged here and then treated as a close, so they reset state only when
         * the connection is CONNECTED and current.
         */
        public void onError(String errorCode, String errorMessage)
        {
            SoftRemoteAnalytics.logSoftRemoteDisconnect(false, errorCode);
            onClosed();
        }


        /**
         * Clears the in-memory connection and selection and returns the streaming-device setting
         * to this device. The persisted LAST_RECEIVER_DEVICE_UDN is left alone, so auto-reconnect
         * still works.
         */
        private void resetMessageConnection()
        {
            MobiLog.getLog().d(TAG, "resetMessageConnection(), enter");
            mMessageConnection = null;
            // Only the cached field is emptied. onRouteAdded rereads the stored value anyway.
            mLastReceiverDeviceUDN = "";
            mSelectedDevice = null;
            mChangingToDevice = null;
            mMetadataToPlayOnAuth = null;

            MobiLog.getLog().d(TAG, "resetMessageConnection(), ClientConfigManager.setSetting, {}, {}, true",
                                "CONFIG_SELECTED_STREAMING_DEVICE",
                                mAppContext.getResources().getString(R.string.this_device));
            ClientConfigManager.getInstance().setSetting("CONFIG_SELECTED_STREAMING_DEVICE", mAppContext.getResources().getString(R.string.this_device), true);

            MobiLog.getLog().d(TAG, "resetMessageConnection(), hiding soft remote");
            SoftRemote.getInstance().hide();

            MobiLog.getLog().d(TAG, "resetMessageConnection(), broadcastControllerEvent: {}", ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED);
            broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED);
            MobiLog.getLog().d(TAG, "resetMessageConnection(), exit");
        }
    }

    /**
     * The key read from the enable_multiscreen config object to decide whether Chromecast routes
     * are discovered.
     */
    private static final String CONFIG_ROUTE_TYPE_CHROMECAST = "chromecast";


    private MediaRouteSelector         mMediaRouteSelector;
    /**
     * The route chosen by the last DISCONNECTED pass of connectToDevice, which is the default
     * route when playing locally. It is null after a reset.
     */
    private RouteInfo                  mSelectedDevice;
    /**
     * The target of a pending switch while the old receiver's metadata is captured. Later requests
     * overwrite it, so only the last target is connected.
     */
    private RouteInfo                  mChangingToDevice;
    /**
     * Set by onRouteAdded for an automatic reconnect. It selects the reconnect branch after
     * authentication and blocks overlapping reconnects.
     */
    private boolean                     reconnecting = false;
    /**
     * Playback carried over from the previous receiver, to be started once the new connection
     * authenticates.
     */
    private RemotePlayerMetadata       mMetadataToPlayOnAuth;

    private Context 	           mAppContext;
    private MediaRouter            mMediaRouter;
    private MediaRouter.Callback   mMediaRouterCallback;
    private String                 mLastReceiverDeviceUDN;
    /**
     * The current remote connection. It is non-null from CONNECTING onward and null while local or
     * disconnected.
     */
    private IRemotePlayback        mMessageConnection;
    private ClientConfigManager    mClientConfigManager;

    private final Handler          mHandler;
    /**
     * Synchronized because the auth task reads it on a worker thread and getDevices hands it out.
     * As usual for synchronizedSet, callers must hold its lock while iterating.
     */
    private final Set<RouteInfo>   mRoutes;
    /**
     * A plain list that is only read or changed inside runnables posted to mHandler.
     */
    private final List<ControllerListener> mListeners;

    /**
     * Goes from NOT_STARTED to STARTED on start, from STARTED to SUSPENDED_WAITING_FOR_WIFI on
     * Wi-Fi loss, and back through NOT_STARTED to STARTED on Wi-Fi return. Stop returns it to
     * NOT_STARTED.
     */
    private enum DeviceDiscoveryState { NOT_STARTED, STARTED, SUSPENDED_WAITING_FOR_WIFI };

    private DeviceDiscoveryState       mDiscoveryState;
    private WifiStateChangeBroadcastReceiver mWifiStateChangeReceiver;

    public static final String TAG = ControllerManager.class.getSimpleName();

    private static ControllerManager sControllerManagerInstance = null;

    /**
     * Events delivered to ControllerListener callbacks on the main thread by
     * broadcastControllerEvent.
     */
    public enum ControllerEvent
    {
        EVENT_CONTROLLER_DEVICE_LIST_CHANGED        (0xff0001),
        EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED  (0xff0002),
        EVENT_CONTROLLER_DEVICE_AUTHENTICATED       (0xff0003),
        EVENT_CONTROLLER_AUTHENTICATION_FAILURE     (0xff0004);

        private final int val;

        private ControllerEvent(int value)
        {
            val = value;
        }
    }

    /**
     * Goes from DISCONNECTED to CONNECTING in connectToDevice and to CONNECTED in onOpened. It
     * returns to DISCONNECTED in onClosed, closeConnection or a device switch.
     */
    public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED };

    private ConnectionState     mConnectionState;


    /**
     * Discovery is not started here. mAppContext stays null until startDeviceDiscovery's posted
     * runnable runs, and connectToDevice and getConnectedDeviceID need it.
     */
    public ControllerManager()
    {
        mClientConfigManager    = ClientConfigManager.getInstance();
        mHandler                = new Handler(Looper.getMainLooper());
        mRoutes                 = Collections.synchronizedSet(new LinkedHashSet<RouteInfo>());
        mLastReceiverDeviceUDN  = mClientConfigManager.getString("LAST_RECEIVER_DEVICE_UDN");
        mListeners              = new LinkedList<ControllerListener>();
        mDiscoveryState         = DeviceDiscoveryState.NOT_STARTED;
        mWifiStateChangeReceiver   = null;
        mConnectionState        = ConnectionState.DISCONNECTED;
    }

    /**
     * Lazily creates the shared instance. The second check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static ControllerManager getInstance()
    {
        if (sControllerManagerInstance == null)
        {
            synchronized(ControllerManager.class)
            {
                if (sControllerManagerInstance == null)
                {
                    sControllerManagerInstance = new ControllerManager();
                }
            }
        }
        return sControllerManagerInstance;
    }

    public IRemotePlayback getMessageConnection()
    {
        return mMessageConnection;
    }

    /**
     * Starts looking for available devices (STB's, dongles, etc.)
     *
     * Note, this method is fine to call multiple times, device discovery lifecycle is managed to
     * avoid creating multiple listeners and other related issues related to multiple invocations
     * of this method.
     *
     * @param appContext  The ApplicationContext to use for this MediaRouter.
     *
     * To terminate the scan, call stopDeviceDiscovery().
     */
    public void startDeviceDiscovery(final Context appContext)
    {
        // All discovery state changes run on the main handler. mAppContext is taken only in the
        // NOT_STARTED case, so later calls cannot replace it.
        mHandler.post(new Runnable()
                          {
                              public void run()
                              {
                                  switch (mDiscoveryState)
                                  {
                                  case NOT_STARTED:
                                      mAppContext = appContext;

                                      // Needs mAppContext for the Cast app ID, which is why the
                                      // context is assigned first.
                                      mMediaRouteSelector = getMediaRouteSelector();

                                      // The selector is empty when Chromecast is disabled in
                                      // config or the app ID is empty. State then stays
                                      // NOT_STARTED and nothing is registered.
                                      if (!mMediaRouteSelector.isEmpty())
                                      {
                                          MobiLog.getLog().d(TAG, "startDeviceDiscovery: NOT_STARTED: setting up media router");
                                          // The Wi-Fi receiver survives a suspend, so it is only
                                          // registered when none exists.
                                          if (mWifiStateChangeReceiver == null)
                                          {
                                              IntentFilter intentFilter =
                                                  new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);

                                              mWifiStateChangeReceiver = new WifiStateChangeBroadcastReceiver();
                                              appContext.registerReceiver(mWifiStateChangeReceiver, intentFilter);
                                          }

                                          // suspendDeviceDiscovery nulls the router, so a restart
                                          // after Wi-Fi returns gets a new reference here.
                                          if (mMediaRouter == null)
                                          {
                                              mMediaRouter = MediaRouter.getInstance(appContext);
                                          }

                                          // A new callback is made on every start. The previous
                                          // one was removed from the router in
                                          // suspendDeviceDiscovery.
                                          mMediaRouterCallback = new MyMediaRouterCallback();
                                          mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                                                                   MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                                          // The default route is always listed, so
                                          // shouldShowDeviceList becomes true only once a receiver
                                          // is found.
                                          mRoutes.add(MediaRouter.getInstance(mAppContext).getDefaultRoute());

                                          mDiscoveryState = DeviceDiscoveryState.STARTED;
                                      }
                                      else
                                      {
                                          // TODO  Should we throw an exception when MediaRouteSelector
                                          //       is empty, rather than just returning ??
                                          MobiLog.getLog().d(TAG, "startDeviceDiscovery: no capabilities specified, NOT starting discovery");
                                      }
                                      break;
                                  // While waiting for Wi-Fi, a start request does nothing. Only a
                                  // Wi-Fi CONNECTED broadcast restarts discovery.
                                  case SUSPENDED_WAITING_FOR_WIFI:
                                      break;
                                  case STARTED:
                                      // The config is checked again on each call. An empty
                                      // selector stops discovery, a changed selector re-registers
                                      // the callback, and an unchanged one does nothing.
                                      MediaRouteSelector computedMRS = getMediaRouteSelector();

                                      if (computedMRS.isEmpty())
                                      {
                                          stopDeviceDiscovery();
                                      }
                                      else if (!computedMRS.equals(mMediaRouteSelector))
                                      {
                                          mMediaRouter.removeCallback(mMediaRouterCallback);
                                          mMediaRouteSelector = computedMRS;
                                          mMediaRouter.addCallback(mMediaRouteSelector,
                                                  mMediaRouterCallback,
                                                  MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
                                      }
                                      break;
                                  }
                              }
                          });
    }

    /**
     * Reads one boolean flag from the enable_multiscreen JSON. A missing object, a missing key or
     * a non-boolean value all give false; for example {"chromecast": true} gives true.
     */
    private boolean shouldDiscoverRouteType(String type)
    {
        ClientConfigManager cfg = ClientConfigManager.getInstance();
        boolean result = false;

        JSONObject multiscreenSettings = cfg.getJSONObject("enable_multiscreen");
        if (multiscreenSettings != null)
        {
            result = multiscreenSettings.optBoolean(type, false);
        }

        return result;
    }

    /**
     * Builds the discovery selector from config. The Cast category is added only when both the
     * flag and the app ID are present, otherwise the result is empty.
     */
    private MediaRouteSelector getMediaRouteSelector()
    {
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
        if (shouldDiscoverRouteType(CONFIG_ROUTE_TYPE_CHROMECAST))
        {
            String castAppID = mAppContext.getResources().getString(R.string.chromecast_app_id);
            if (!castAppID.isEmpty())
            {
                builder.addControlCategory(CastMediaControlIntent.categoryForCast(castAppID));
            }
            MobiLog.getLog().d(TAG, "discover chromecast devices");
        }
        else
        {
            MobiLog.getLog().d(TAG, "do NOT discover chromecast devices");
        }

        return builder.build();
    }

    /**
     * Called from the Wi-Fi receiver. State is reset to NOT_STARTED first so the posted start runs
     * the full setup branch. Every other state is left as is.
     */
    private void resumeDeviceDiscovery()
    {
        switch(mDiscoveryState)
        {
        case SUSPENDED_WAITING_FOR_WIFI:
            MobiLog.getLog().d(TAG, "resumeDeviceDiscovery: WAITING_FOR_WIFI, restarting");
            mDiscoveryState = DeviceDiscoveryState.NOT_STARTED;
            startDeviceDiscovery(mAppContext);
            break;
        default:
            // TODO Should we throw an exception here?
        }
    }

    /**
     * Acts only from STARTED. It drops the router callback and all routes, including the default
     * route, and tells listeners that the list changed. The Wi-Fi receiver stays registered so
     * discovery can resume.
     */
    private void suspendDeviceDiscovery()
    {
        switch(mDiscoveryState)
        {
        case STARTED:
            MobiLog.getLog().d(TAG, "suspendDeviceDiscovery: STARTED, suspending");
            if (mMediaRouter != null && mMediaRouterCallback != null)
            {
                mMediaRouter.removeCallback(mMediaRouterCallback);
                mMediaRouter = null;
            }
            // Clearing the set makes any pending RequestAuthorizationCode fail its mRoutes check.
            mRoutes.clear();
            mDiscoveryState = DeviceDiscoveryState.SUSPENDED_WAITING_FOR_WIFI;
            broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_LIST_CHANGED);
            break;
        default:
            // TODO Should we throw an exception here?
        }
    }

    /**
     * Stops looking for available receiver devices.
     */
    public void stopDeviceDiscovery()
    {
        // Posted to the main handler like start. From STARTED the case falls through, so one call
        // both suspends discovery and unregisters the Wi-Fi receiver. NOT_STARTED does nothing.
        mHandler.post(new Runnable()
                      {
                          public void run()
                          {
                              switch (mDiscoveryState)
                              {
                              case STARTED:
                                  suspendDeviceDiscovery();

                                  // NOTE  This is left intentionally fall-through!
                              case SUSPENDED_WAITING_FOR_WIFI:
                                  MobiLog.getLog().d(TAG, "stopDeviceDiscovery: WAITING_FOR_WIFI, stopping");
                                  if (mAppContext != null &&
                                      mWifiStateChangeReceiver != null)
                                  {
                                      mAppContext.unregisterReceiver(mWifiStateChangeReceiver);
                                      mWifiStateChangeReceiver = null;
                                  }
                                  mDiscoveryState = DeviceDiscoveryState.NOT_STARTED;
                                  break;
                              default:
                                  // TODO Should we throw an exception here?
                              }
                          }
                      });
    }

    /*------------------------------------------------------------------------------------*/
    /**
     * Returns available receiver devices (STB's, dongles, etc.)
     */
    public Set<RouteInfo> getDevices()
    {
        // Returns the live synchronized set, not a copy, so callers see later additions and
        // removals and must lock it while iterating.
        return mRoutes;
    }

    /**
     * Always posted, even from the main thread, so listeners run after the current work finishes.
     * Listener return values are ignored.
     */
    private void broadcastControllerEvent(final ControllerEvent controllerEvent)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                // For connection changes, the log's paired-device info is refreshed before
                // listeners run.
                if (controllerEvent == ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED)
                {
                    MobiLog.getLog().getEventContext().updatePairedDeviceInfo(mAppContext);
                }
                // registerListener and unregisterListener also post, so the list cannot change
                // during this loop, even when a listener unregisters from inside its callback.
                for (Iterator<ControllerListener> it = mListeners.iterator();
                        it.hasNext(); )
                {
                    ControllerListener listener = it.next();
                    listener.onControllerChanged(controllerEvent);
                }
            }
        });
    }

    /*------------------------------------------------------------------------------------*/
    /**
     * Interface definition for getting notified about changes to the ControllerManager
     * (adding/removing devices, changing connections, etc.)
     */
    public static interface ControllerListener
    {
        /*-----------------------------------------------------*/
        /**
         * Called when the controller state changes (adding/removing devices, changing connections, etc).
         *
         * @param event Enum describing what type of change has occured.
         */
        public boolean onControllerChanged(ControllerEvent event);
    }

    /*------------------------------------------------------------------------------------*/
    /**
     * Registers a listener to receive changes about the ControllerManager (add/remove devices,
     * change connections, etc.)
     *
     * @param listener Listener that will receive notifications.
     */
    public void registerListener(final ControllerListener listener)
    {
        // Posted so that mListeners is only touched on the main thread. A listener that is already
        // registered is not added twice.
        mHandler.post(new Runnable()
                          {
                              public void run()
                              {
                                  MobiLog.getLog().d(TAG, "registerListener> name={}", listener.getClass().toString());

                                  if (!mListeners.contains(listener))
                                  {
                                      mListeners.add(listener);
                                  }
                              }
                          });
    }

    /*------------------------------------------------------------------------------------*/
    /**
     * Unregisters a listener so it will not be notified about events anymore.
     *
     * @param listener Listener to unregister.
     */
    public void unregisterListener(final ControllerListener listener)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                MobiLog.getLog().d(TAG, "unregisterListener> name={}", listener.getClass().toString());

                mListeners.remove(listener);
            }
        });
    }

    /**
     * Ready means there is a connection that is both open and authenticated. The field is read
     * once, so a concurrent reset cannot null it between the checks.
     */
    public boolean hasReadyRemoteDevice()
    {
        boolean result = false;
        IRemotePlayback connection = mMessageConnection;

        if (connection != null &&
            connection.isOpen() &&
            connection.isAuthenticated())
        {
            result = true;
        }
        return result;
    }

    /**
     * Compares against the open connection's ID, not mSelectedDevice. With no connection, for
     * example when local, it returns false.
     */
    public boolean isRouteSameAsSelected(RouteInfo routeInfo)
    {
        boolean result = false;
        IRemotePlayback connection = mMessageConnection;

        if (routeInfo != null &&
            connection != null &&
            routeInfo.mUniqueId.equals(connection.getID()))
        {
            result = true;
        }
        return result;
    }


    /**
     * The public entry point posts the connect to the main handler and never carries metadata.
     */
    public void connectToDevice(final RouteInfo route)
    {
        mHandler.post(new Runnable()
                      {
                          public void run()
                          {
                              connectToDevice(route, null);
                          } //run
                      });
    }

    /**
     * A state machine whose loop runs at most twice. A CONNECTING attempt to another route is
     * closed and the loop continues into the DISCONNECTED branch. Every other path ends at the
     * final break.
     */
    private void connectToDevice(final RouteInfo route, RemotePlayerMetadata md)
    {
        RouteInfo connectingDevice = route;
        while (connectingDevice != null)
        {
            switch (mConnectionState)
            {
                case DISCONNECTED:
                {
                    MediaRouter mediaRouter = MediaRouter.getInstance(mAppContext);
                    RouteInfo defaultRoute = mediaRouter.getDefaultRoute();

                    mSelectedDevice = connectingDevice;

                    // Choosing the default route means local playback. State stays DISCONNECTED
                    // and no connection is made.
                    if (connectingDevice.mUniqueId.equals(defaultRoute.mUniqueId))
                    {
                        goLocal(md);
                    }
                    else
                    {
                        // Returns null for route types the factory cannot handle.
                        IRemotePlayback playbackInterface = RemotePlaybackFactory.getRemotePlaybackInterface(connectingDevice, mAppContext);
                        if (playbackInterface == null)
                        {
                            MobiLog.getLog().e(TAG, "Unknown route type: {}", connectingDevice);
                            // This break only leaves the switch. selectRoute is skipped, but
                            // mSelectedDevice has already been set to the route.
                            break;
                        }
                        else
                        {
                            MobiLog.getLog().d(TAG, "initiating connection to({})", connectingDevice.mName);
                            // Connection, state and pending metadata are all set before connect(),
                            // so a ConnectionCallback event finds them already in place.
                            mMessageConnection = playbackInterface;
                            mConnectionState = ConnectionState.CONNECTING;
                            mMetadataToPlayOnAuth = md;
                            playbackInterface.connect(new ConnectionCallback(playbackInterface, connectingDevice));
                        }
                    }
                    // MediaRouter selection follows for both the local and the remote case.
                    mediaRouter = MediaRouter.getInstance(mAppContext);
                    mediaRouter.selectRoute(connectingDevice);
                    break;
                }

                // When already connected to a different route, the first request captures metadata
                // and stops remote playback before switching. A request for the already connected
                // route does nothing.
                case CONNECTED:
                    if (!isRouteSameAsSelected(connectingDevice))
                    {
                        // A switch is already waiting for metadata, so this request only replaces
                        // its target.
                        if (mChangingToDevice == null)
                        {
                            mChangingToDevice = connectingDevice;
                            captureMetadataAndStop(new IRemotePlayback.GetRemotePlayerMetadataCallback()
                            {
                                @Override
                                public void callback(RemotePlayerMetadata metadata)
                                {
                                    MobiLog.getLog().d(TAG, "Retreived metadata, closing connection and connecting to {}", mChangingToDevice);
                                    // The target is read and cleared together on the main thread,
                                    // so a request that arrives later starts a new switch.
                                    RouteInfo deviceToConnectTo = mChangingToDevice;
                                    mChangingToDevice = null;
                                    SoftRemoteAnalytics.logSoftRemoteDisconnect(true, null);
                                    // State becomes DISCONNECTED in this same main-thread run, so
                                    // any onClosed for the old connection runs later, finds
                                    // another state or interface, and does not reset. The captured
                                    // metadata then goes to the new connection, or to goLocal.
                                    mMessageConnection.close();
                                    mMessageConnection = null;
                                    mConnectionState = ConnectionState.DISCONNECTED;
                                    connectToDevice(deviceToConnectTo, metadata);
                                }
                            });
                        }
                        else
                        {
                            // For example, requests for routes B and then C while the switch away
                            // from A is pending end with a connection to C.
                            mChangingToDevice = connectingDevice;
                        }
                    }
                    break;
                // A connecting attempt to another route is abandoned at once. A request for the
                // route being connected keeps waiting.
                case CONNECTING:
                    if (!isRouteSameAsSelected(connectingDevice))
                    {
                        MobiLog.getLog().d(TAG, "switching connection to ({})", connectingDevice.mName);
                        mMessageConnection.close();
                        mMessageConnection = null;
                        mConnectionState = ConnectionState.DISCONNECTED;
                        continue; //iterate again
                    }
                    break;
            }
            break;
        }
    }


    /**
     * Falls back to local playback. From connectToDevice, state is already DISCONNECTED, so the
     * posted closeConnection finds nothing to close.
     */
    private void goLocal(RemotePlayerMetadata metadata)
    {
        MobiLog.getLog().d(TAG, "Set ThisDevice as selected Device. Closing connection & hiding soft remote");

        MobiLog.getLog().d(TAG, "setThisDeviceSelected, mSelectedDevice = null");
        closeConnection();
        SoftRemote.getInstance().hide();
        broadcastControllerEvent(ControllerEvent.EVENT_CONTROLLER_DEVICE_CONNECTION_CHANGED);
        ClientConfigManager.getInstance().setSetting("CONFIG_SELECTED_STREAMING_DEVICE", AppManager.getContext().getString(R.string.this_device), true);

        SoftRemoteAnalytics.logShiftFromTV();

        startPlayback(metadata);
    }

    /**
     * Both the media ID and the media type must be present. For example, metadata with an ID but a
     * null type is dropped.
     */
    private void startPlayback(RemotePlayerMetadata metadata)
    {
        if (metadata != null && (metadata.getMediaID() != null && metadata.getMediaType() != null))
        {
            resumeLocalPlayback(metadata);
        }
    }

    /**
     * Queries metadata, then stops remote playback, and only after the stop answers posts the
     * captured metadata to the callback. The stop result itself is ignored.
     */
    private void captureMetadataAndStop(final IRemotePlayback.GetRemotePlayerMetadataCallback callback)
    {
        final IRemotePlayback connection = mMessageConnection;
        //get metadata, stop remote playback, then hand the metadata to the callback
        connection.getMetadata(new IRemotePlayback.GetRemotePlayerMetadataCallback()
        {
            @Override
            public void callback(final RemotePlayerMetadata metadata)
            {
                // Uses the captured connection so that stop reaches the receiver that was queried
                // even if mMessageConnection changes meanwhile.
                connection.stop(new IRemotePlayback.PlaybackResultCallback()
                {
                    @Override
                    public void callback(IRemotePlayback.PlaybackResultCallback.GenericStatusResult result)
                    {
                        // With a null callback, remote playback is still stopped and only the
                        // hand-off is skipped.
                        if (callback != null)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    callback.callback(metadata);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void closeConnection()
    {
        mHandler.post(new Runnable()
                      {
                          public void run()
                          {
                              switch(mConnectionState)
                              {
                                  // A CONNECTED connection is only closed here. The reset and the
                                  // fallback to the default route are left to
                                  // ConnectionCallback.onClosed.
                                  case CONNECTED:
                                      MobiLog.getLog().d(TAG, "Closing connection with CONNECTED receiver. Connection={}", mMessageConnection);
                                      // sends a closed notification -- see onClosed()
                                      mMessageConnection.close();
                                  break;

                                  // While CONNECTING, the reset happens here because onClosed
                                  // ignores this state. In DISCONNECTED no case matches and
                                  // nothing happens.
                                  case CONNECTING:
                                      MobiLog.getLog().d(TAG, "Closing connection with CONNECTING receiver. Connection={}", mMessageConnection);
                                      mMessageConnection.close();
                                      mMessageConnection = null;
                                      mConnectionState = ConnectionState.DISCONNECTED;
                              }
                          } // run
                      });
    }


    public RouteInfo getSelectedDevice()
    {
        return mSelectedDevice;
    }

    /**
     * Restores the soft remote if the given metadata is from this controller.
     * <p/>
     * This will tie in the controller ID returned in the playback metadata.
     */
    private void restoreControllerPlaybackData(RemotePlayerMetadata result)
    {
        // The soft remote is restored only when the receiver's controller ID equals this device's,
        // so sessions started by another controller are left alone.
        String controllerId = "";

        if (result != null)
        {
            controllerId = result.getControllerDeviceID();
        }

        String myControllerID = AppUtils.getControllerDeviceID(mAppContext);

        if (controllerId.equals(myControllerID))
        {
            SoftRemote.getInstance().restoreSoftRemote(result);
        }
    }

    /**
     * Returns the selected route's UDN, or the default route's when nothing is selected, as after
     * a reset. mAppContext must already be set.
     */
    public String getConnectedDeviceID()
    {
        String id = "";
        RouteInfo connectedDevice = mSelectedDevice;

        MediaRouter mediaRouter = MediaRouter.getInstance(mAppContext);
        RouteInfo defaultRoute = mediaRouter.getDefaultRoute();

        if (connectedDevice == null)
        {
            id = defaultRoute.mUniqueId;
        }
        else
        {
            id = connectedDevice.mUniqueId;
        }

        return id;
    }

    /*------------------------------------------------------------------------------------*/
    /**
     * Returns the name of the current device that is controlling a receiver.
     */
    public String getCurrentRouteName()
    {
        // The name comes from the connection, not the selected route, so it is null while local or
        // disconnected.
        IRemotePlayback connection = mMessageConnection;

        return connection != null ? connection.getName() : null;
    }

    /**
     * True from CONNECTING onward, including before authentication. hasReadyRemoteDevice is the
     * stricter check.
     */
    public boolean isDeviceConnected()
    {
        return (mMessageConnection != null);
    }

    public ConnectionState getConnectionState()
    {
        return mConnectionState;
    }

    /**
     * The default route is always in the set, so a list is worth showing only once at least one
     * receiver is also present.
     */
    public boolean shouldShowDeviceList()
    {
        return mRoutes != null && (mRoutes.size() > 1);
    }


    /**
     * Starts playback initiated from a remote device on this device (SoftRemote flow).
     */
    private void resumeLocalPlayback(RemotePlayerMetadata playerMetadata)
    {
        // Resumes only the soft remote's own session. The activity and session must exist and the
        // session's reference ID must equal the metadata's media ID, and then the current item
        // plays from the soft remote's media time.
        SoftRemote softRemote = SoftRemote.getInstance();
        Activity serviceActivity = softRemote.getSoftRemoteActivity();
        PlaybackSessionModel playbackSession = softRemote.getPlaybackSession();

        if (serviceActivity != null && playbackSession != null && playbackSession.getRefId().equals(playerMetadata.getMediaID()))
        {
            UIUtils.initiatePlayback(serviceActivity, playbackSession.getCurrentPlayingItem(), softRemote.getMediaTime());
        }
    }
}
