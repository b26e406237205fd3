/*
 * Connects this app to a Chromecast receiver over a media route and exposes it through the remote
 * playback interface. The constructor keeps the route. connect() reads the CastDevice from the
 * route and starts an asynchronous GoogleApiClient. When the client connects, a listener is
 * registered on the custom JSON-RPC namespace and the receiver app is launched; only a successful
 * launch creates the RemoteMediaPlayer channel and reports onOpened. Playback commands go through
 * that channel, and custom messages go through the namespace. Player status changes and a
 * one-second position timer feed the SoftRemote singleton, and teardownCast() releases everything
 * on close, failure or disconnect.
 */
package com.symerex.client.connect.core.secondscreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.jsonrpc.JSONRPCNotification;
import com.symerex.client.connect.core.jsonrpc.JSONRPCRequest;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.ClosedCaptionManager;
import com.symerex.client.connect.core.media.softremote.SoftRemote;
import com.symerex.client.connect.core.secondscreen.generic.IRemotePlayback;
import com.symerex.client.connect.core.secondscreen.generic.RemotePlayerMetadata;
import com.symerex.client.connect.core.secondscreen.generic.RemotePlayerState;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.guide.Channel;
import com.symerex.client.guide.Program;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.mediaengine.ExoCaptionOptions;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.vending.VendingManager;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Chromecast remote playback implementation.
 */
public class ChromecastPlayback implements IRemotePlayback {

    public static final String TAG = ChromecastPlayback.class.getSimpleName();
    /**
     * Null until connect() finds a Cast device on the route, and null again after teardownCast();
     * isOpen() reports exactly whether this is non-null.
     */
    private GoogleApiClient mCastClient = null;
    /**
     * The Cast device taken from the route's extras in connect().
     */
    private CastDevice mSelectedRoute = null;
    /**
     * This controller's id. It is put into the custom data of every load and every auth request,
     * and onStatusUpdated and teardownCast compare it with the sender id in status custom data to
     * tell our playback from another sender's.
     */
    private final String mDeviceID;
    /**
     * Session id from a successful receiver launch, passed to stopApplication in teardownCast().
     */
    private String mCastSessionId = null;
    /**
     * Created only after the receiver app launched successfully, and dropped in teardownCast().
     * Commands that need it report FAILURE or do nothing while it is null.
     */
    private RemoteMediaPlayer mRemoteMediaPlayer = null;
    /**
     * Runs only after a PLAYING status for our own media; other states of ours cancel it.
     */
    private Timer mPositionTimer = null;
    /**
     * Step on the receiver's 0..1 volume scale; for example volumeUp moves 0.50 to 0.55.
     */
    private final float VOLUME_INCREMENT = 0.05f;
    private IRemotePlayback.RemotePlaybackConnectionCallback mRemotePlayerConnectionCallback;
    /**
     * Stored by sendAuthRequest() and invoked when the receiver's auth reply, or an unreadable
     * params object, arrives on the custom channel.
     */
    private IRemotePlayback.onAuthCompletedCallback mOnAuthCompletedCallback;
    /**
     * Key for the closed-caption flag in the load custom data; getMetadata() reads the same key
     * back from the media info.
     */
    private static final String CC_ENABLED = "ccEnabled";

    /**
     * JSON keys and method names of the JSON-RPC messages exchanged on the custom namespace; the
     * receiver must use the same strings.
     */
    private static final String AUTH_REQUEST_DEVICE_ID = "clientId";
    private static final String CONTROLLER_DEVICE_ID = "controllerDeviceId";
    private static final String SHOW_DISPLAY_INFO = "com.symerex.showDisplayInfo";
    private static final String SET_VIDEO_DIAG = "com.symerex.setVideoDiag";
    private static final String SET_PROGRAM_NAME = "com.symerex.setProgramName";
    private static final String SET_PROGRAM_NAME_PARAM_PROGRAM_NAME = "programName";
    private static final String RECONNECT_NOTIFICATION = "com.symerex.reconnectNotification";
    private static final String SET_CC_SETTINGS = "com.symerex.setClosedCaptioning";
    private static final String SET_CC_SETTINGS_PARAM_ENABLED = "enabled";
    private static final String AUTH_FAILURE = "com.symerex.authFailure";

    /**
     * Custom channel shared by registerMessageListener(), sendRequest() and sendNotification().
     */
    private final String CAST_CHANNEL_NAMESPACE = "urn:x-cast:com.symerex.client.connect.chromecast";
    private final String METHOD = "method";
    private final String PARAMS = "params";
    /**
     * Used both as the method of the outgoing auth request and to recognise the receiver's auth
     * reply.
     */
    private final String AUTH_REQUEST = "com.symerex.authRequest";
    private final String RESPONSE = "response";
    private final String STATUS_CODE = "statusCode";
    private Context mAppContext;
    /**
     * HLS playlist MIME type, set on both live and on-demand media.
     */
    private final String CAST_CONTENT_TYPE = "application/vnd.apple.mpegURL";

    /* routeInfo - route to play on */
    private MediaRouter.RouteInfo mRouteInfo;
    /**
     * Set by stop(). The status listener completes it when our player reports IDLE, so stop
     * completion follows the receiver's status and not the stop call's result.
     */
    private IRemotePlayback.PlaybackResultCallback mStopCallback;
    /**
     * Becomes true only when an auth reply carries status 200; nothing in this class sets it back
     * to false.
     */
    private boolean mIsAuthenticated = false;

    /**
     * Connection callbacks of the Cast client; launches the receiver app once connected.
     */
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    // Registers the custom channel listener before launching the receiver app
                    // named by the chromecast_app_id resource. The media channel is built only
                    // once the launch result is successful.
                    MobiLog.getLog().d(TAG, "onConnected! launching cast app.");
                    registerMessageListener();
                    Cast.CastApi.launchApplication(mCastClient,
                            mAppContext.getResources().getString(R.string.chromecast_app_id)).setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {
                                @Override
                                public void onResult(Cast.ApplicationConnectionResult result) {
                                    MobiLog.getLog().d(TAG, "onResult: " + result.getStatus());
                                    if (result.getStatus().isSuccess()) {
                                        // The media channel is created before onOpened is called.
                                        // play() checks mRemoteMediaPlayer, so callers that react
                                        // to onOpened by playing find the channel ready.
                                        createCastMediaChannel();
                                        mCastSessionId = result.getSessionId();
                                        if (mRemotePlayerConnectionCallback != null) {
                                            mRemotePlayerConnectionCallback.onOpened();
                                        }
                                    } else {
                                        MobiLog.getLog().d(TAG, "launchApplication() returned non-successful status result");
                                        // A failed launch tears down the client, so isOpen() turns
                                        // false, and then reports an error with an empty code and
                                        // message.
                                        teardownCast();
                                        if (mRemotePlayerConnectionCallback != null) {
                                            mRemotePlayerConnectionCallback.onError("", "");
                                        }
                                    }
                                }
                            }
                    );
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    // A suspension does not tear anything down; it only tells the soft remote, and
                    // the client stays in place.
                    MobiLog.getLog().d(TAG, "onConnectionSuspended");
                    SoftRemote.getInstance().onRemoteSuspended();
                }
            };

    private final GoogleApiClient.OnConnectionFailedListener mConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    // Connection failures release the client first, then pass the Play services
                    // error code, as a string, to the connection callback.
                    MobiLog.getLog().d(TAG, "onConnectionFailed: {}", result);

                    teardownCast();

                    if(mRemotePlayerConnectionCallback != null){
                        mRemotePlayerConnectionCallback.onError(String.valueOf(result.getErrorCode()), "");
                    }
                }
            };

    /**
     * Creates a remote playback for the given media route.
     */
    public ChromecastPlayback(Context context, MediaRouter.RouteInfo routeInfo) {
        // No connection is made here; connect() must be called before any command can reach the
        // receiver.
        mAppContext = context;
        mRouteInfo = routeInfo;
        mDeviceID = AppUtils.getControllerDeviceID(mAppContext);
    }

    /**
     * connect - connects to a Chromecast device
     */
    @Override
    public void connect(final IRemotePlayback.RemotePlaybackConnectionCallback connectionCallback) {
        MobiLog.getLog().d(TAG, "connect");

        // The route's extras carry the CastDevice. Without one nothing is built, and the callback
        // is neither stored nor called.
        mSelectedRoute = CastDevice.getFromBundle(mRouteInfo.mExtras);
        if (mSelectedRoute != null) {
            mRemotePlayerConnectionCallback = connectionCallback;
            // When the receiver app disconnects, the session is torn down and onClosed goes to the
            // callback given to this connect() call.
            Cast.CastOptions.Builder castOptionsBuilder = Cast.CastOptions.builder(mSelectedRoute, new Cast.Listener() {
                @Override
                public void onApplicationDisconnected(int errorCode) {
                    super.onApplicationDisconnected(errorCode);
                    MobiLog.getLog().d(TAG, "onApplicationDisconnected");
                    teardownCast();

                    if (connectionCallback != null) {
                        connectionCallback.onClosed();
                    }
                }
            });

            // connect() on the client is asynchronous; the outcome arrives in mConnectionCallbacks
            // or in mConnectionFailedListener.
            mCastClient = new GoogleApiClient.Builder(mAppContext)
                    .addApi(Cast.API, castOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            mCastClient.connect();
        }
    }

    /**
     * createCastMediaChannel = creates the cast media channel and register callbacks for
     * handling cast devices
     */
    private void createCastMediaChannel() {
        // Called only from a successful launch result. It wires the status and metadata listeners,
        // then routes the media namespace's messages to the player.
        MobiLog.getLog().d(TAG, "creating cast media channel");
        mRemoteMediaPlayer = new RemoteMediaPlayer();

        mRemoteMediaPlayer.setOnStatusUpdatedListener(
                new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override
                    public void onStatusUpdated() {

                        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                        if (mediaStatus != null) {
                            // A status without custom data yields an empty sender id, so it is
                            // treated as foreign below.
                            JSONObject statusCustomData = mediaStatus.getCustomData();
                            // A status without custom data yields an empty sender id, so it never
                            // equals mDeviceID.
                            String senderID = statusCustomData != null ? statusCustomData.optString(CONTROLLER_DEVICE_ID) : "";
                            int playerState = mediaStatus.getPlayerState();
                            int idleReason = mediaStatus.getIdleReason();

                            MobiLog.getLog().d(TAG, "onStatusUpdated. senderID = " + senderID);
                            MobiLog.getLog().d(TAG, "onStatusUpdated. our device ID = " + mDeviceID);
                            MobiLog.getLog().d(TAG, "onStatusUpdated. player state is = " + playerState);
                            MobiLog.getLog().d(TAG, "onStatusUpdated. idle reason = " + idleReason);

                            // Statuses from another sender only matter when they are not IDLE.
                            // Those report that another device took over; an IDLE from another
                            // sender is ignored.
                            if (!mDeviceID.equals(senderID)) {
                                // status isn't initiated from us

                                // going to idle is a result of stop() and not another client starting play
                                if (playerState != MediaStatus.PLAYER_STATE_IDLE) {
                                    SoftRemote.getInstance().onRemoteInterruptedByOtherDevice();
                                }
                            } else {
                                // Our own statuses map onto SoftRemote events. PLAYING starts the
                                // position timer, and each other state stops it.
                                switch (mediaStatus.getPlayerState()) {
                                    case MediaStatus.PLAYER_STATE_PLAYING:
                                        SoftRemote.getInstance().onRemotePlaying();
                                        restartPositionTimer();
                                        break;
                                    case MediaStatus.PLAYER_STATE_PAUSED:
                                        SoftRemote.getInstance().onRemotePaused();
                                        stopPositionTimer();
                                        break;
                                    case MediaStatus.PLAYER_STATE_BUFFERING:
                                        SoftRemote.getInstance().onRemoteBuffering();
                                        stopPositionTimer();
                                        break;
                                    case MediaStatus.PLAYER_STATE_IDLE:
                                        // A pending stop() completes here with SUCCESS when the
                                        // receiver reports IDLE.
                                        if (mStopCallback != null) {
                                            mStopCallback.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
                                        }
                                        SoftRemote.getInstance().onRemoteStopped();
                                        stopPositionTimer();
                                        break;
                                    case MediaStatus.PLAYER_STATE_UNKNOWN:
                                        // An unknown player state is reported to the soft remote
                                        // as error code 0.
                                        SoftRemote.getInstance().onRemoteError(0);
                                        stopPositionTimer();
                                        break;
                                }
                            }
                        }
                    }
                }
        );

        mRemoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
            @Override
            public void onMetadataUpdated() {
                // Stream duration arrives in milliseconds and is truncated to whole seconds; for
                // example 5,430,500 ms becomes 5430 s.
                MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                if (mediaInfo != null) {
                    MediaMetadata mediaMetadata = mediaInfo.getMetadata();
                    if (mediaMetadata != null) {
                        MobiLog.getLog().d(TAG, "metadata update: " + mediaMetadata.toString());
                    }
                    // Update media duration
                    SoftRemote.getInstance().updateMediaDuration((int) (mRemoteMediaPlayer.getStreamDuration() / 1000L));
                }
            }
        });

        try {
            // The client can disconnect while the launch result is pending. In that case the
            // player exists but its namespace is never routed to it, so it receives no status
            // messages.
            if (mCastClient != null && mCastClient.isConnected()) {
                Cast.CastApi.setMessageReceivedCallbacks(
                        mCastClient,
                        mRemoteMediaPlayer.getNamespace(),
                        mRemoteMediaPlayer);
            } else {
                MobiLog.getLog().i(TAG, "createCastMediaChannel: Cast client no longer connected, not setting callbacks");
            }
        } catch (IOException e) {
            MobiLog.getLog().e(TAG, "Failed to create Cast media channel: " + e);
        }
    }

    /**
     * registerMessageListener - registers the custom cast message handler
     */
    private void registerMessageListener() {
        try {

            // Incoming messages are expected as JSON objects with a method and a params object. A
            // message that does not parse is dropped after its stack trace is printed.
            Cast.CastApi.setMessageReceivedCallbacks(mCastClient, CAST_CHANNEL_NAMESPACE,
                    new Cast.MessageReceivedCallback() {
                @Override
                public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
                    MobiLog.getLog().d(TAG, "message received: " + message);

                    JSONObject json = null;
                    try {
                        json = new JSONObject(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (json != null) {
                        String method = json.optString(METHOD);
                        MobiLog.getLog().d(TAG, "method is " + method);
                        try {
                            // A message with no params object, whatever its method, lands in the
                            // catch below and reaches a pending auth callback as a failure with an
                            // empty code.
                            JSONObject params = json.getJSONObject(PARAMS);

                            if (method.equals(AUTH_REQUEST)) {
                                JSONObject response = params.getJSONObject(RESPONSE);
                                // Only status 200 counts as success. Any other value, or a missing
                                // statusCode (read as 0), is a failure with that number as text;
                                // for example 401 gives callback(false, "401", null).
                                int status = response.optInt(STATUS_CODE, 0);
                                if (status == 200) {
                                    mIsAuthenticated = true;
                                    if (mOnAuthCompletedCallback != null) {
                                        mOnAuthCompletedCallback.callback(true, null, null);
                                    }
                                } else {
                                    if (mOnAuthCompletedCallback != null) {
                                        mOnAuthCompletedCallback.callback(false, String.valueOf(status), null);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mOnAuthCompletedCallback != null) {
                                mOnAuthCompletedCallback.callback(false, "", null);
                            }
                        }
                    }

                }
            }
            );
        } catch (IOException e) {
            MobiLog.getLog().d(TAG, e.toString());
        }
    }

    /**
     * Terminates a cast session with the receiver
     */
    private void teardownCast() {
        MobiLog.getLog().d(TAG, "teardownCast");
        // The timer is stopped first so no position task keeps reporting for a session that is
        // going away.
        stopPositionTimer();

        if (mCastClient != null) {
            // The status is read before the player reference is dropped, so the stop decision
            // below can still use it.
            MediaStatus mediaStatus = null;

            if (mRemoteMediaPlayer != null) {
                try {
                    mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                    Cast.CastApi.removeMessageReceivedCallbacks(
                            mCastClient,
                            mRemoteMediaPlayer.getNamespace());
                } catch (IOException e) {
                    MobiLog.getLog().e(TAG, "Exception while removing channel", e);
                }
                mRemoteMediaPlayer = null;
            }

            MobiLog.getLog().d(TAG, "tearDownCast client connected: {}, client connecting: {}",
                    mCastClient.isConnected(), mCastClient.isConnecting());

            // Only a connected client is told to stop the app and disconnect; a client that is
            // still connecting is just unregistered and dropped.
            if (mCastClient.isConnected()) {

                // With no status or no custom data, the sender counts as us with idle reason 0, so
                // the receiver app is stopped.
                String senderID = mDeviceID;
                int idleReason = 0;

                if(mediaStatus != null && mediaStatus.getCustomData() != null){
                    senderID = mediaStatus.getCustomData().optString(CONTROLLER_DEVICE_ID);
                    idleReason = mediaStatus.getIdleReason();
                }

                // only send stopApplication if sender = us and playback wasn't interrupted
                if(mDeviceID.equals(senderID) && idleReason != MediaStatus.IDLE_REASON_INTERRUPTED){
                    Cast.CastApi.stopApplication(mCastClient, mCastSessionId);
                }
                mCastClient.disconnect();
            }

            // Unregistering the listeners and nulling the client means this client's events no
            // longer reach this object, and isOpen() turns false.
            mCastClient.unregisterConnectionCallbacks(mConnectionCallbacks);
            mCastClient.unregisterConnectionFailedListener(mConnectionFailedListener);
            mCastClient = null;
        }
    }

    @Override
    public boolean isOpen() {
        return (mCastClient != null);
    }

    @Override
    public boolean isAuthenticated() {
        return mIsAuthenticated;
    }

    @Override
    public void close() {
        MobiLog.getLog().d(TAG, "close");
        teardownCast();

        if (mRemotePlayerConnectionCallback != null) {
            mRemotePlayerConnectionCallback.onClosed();
        }
    }

    @Override
    public String getID() {
        return mRouteInfo.mUniqueId;
    }

    @Override
    public String getName() {
        return mRouteInfo.mName;
    }

    @Override
    public String getAuthID() {
        return mRouteInfo.mUniqueId;
    }

    /**
     * Dropped without any result when the client is missing or not connected.
     */
    private void sendRequest(JSONRPCRequest jsonrpcRequest) {
        if (mCastClient != null && mCastClient.isConnected()) {
            // the request may carry the authorization code, so its content isn't logged
            MobiLog.getLog().d(TAG, "sending request");
            Cast.CastApi.sendMessage(mCastClient, CAST_CHANNEL_NAMESPACE, jsonrpcRequest.toString());
        }
    }

    /**
     * Same send path as sendRequest(), but the notification's content is logged.
     */
    private void sendNotification(JSONRPCNotification jsonrpcNotification) {
        if (mCastClient != null && mCastClient.isConnected()) {
            MobiLog.getLog().d(TAG, "sending request: " + jsonrpcNotification);
            Cast.CastApi.sendMessage(mCastClient, CAST_CHANNEL_NAMESPACE, jsonrpcNotification.toString());
        }

    }

    @Override
    public void play(String refID, Channel channel, Program program, int seekPosition, Runnable onPlaybackStarted) {
        if (mRemoteMediaPlayer != null) {

            JSONObject customData = new JSONObject();
            try {
                // Set up the custom data for the receiver.
                customData.put("skuID", VendingManager.getInstance().getPurchasedSkuId((channel.getSKUIds())));
                if (program != null) {
                    customData.put("thumbnailID", program.getThumbnailId());
                }
                customData.put("refID", refID );
                // onStatusUpdated and teardownCast compare the sender id in status custom data
                // with this controller id.
                customData.put(CONTROLLER_DEVICE_ID, mDeviceID);
                // The receiver's captions start in the same on or off state as the local
                // closed-caption manager.
                customData.put(CC_ENABLED, ClosedCaptionManager.getInstance().getClosedCaptionState() == ClosedCaptionManager.CLOSED_CAPTION_STATE.ACTIVE);
                customData.put("aspectRatio", channel.getMediaAspectRatio());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaMetadata mediaMetadata = new MediaMetadata();
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, channel.getName());
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, program != null ? program.getName() :
                    mAppContext.getResources().getString(R.string.to_be_announced));

            // The channel's media id is the content id.
            MediaInfo mediaInfo = new MediaInfo.Builder(channel.getMediaId())
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType(CAST_CONTENT_TYPE)
                    .setCustomData(customData)
                    .setMetadata(mediaMetadata)
                    .build();

            play(mediaInfo, seekPosition, onPlaybackStarted);

        }
    }

    @Override
    public void play(String refID, OnDemandItem vodItem, SeriesItem seriesItem, int seekPosition, Runnable onPlaybackStarted) {
        if (mRemoteMediaPlayer != null) {

            JSONObject customData = new JSONObject();
            try {
                // Set up the custom data for the receiver.
                customData.put("skuID", VendingManager.getInstance().getPurchasedSkuId((vodItem.getData().sku_ids)));
                customData.put("thumbnailID", vodItem.getThumbnailId());
                customData.put("refID", refID );
                customData.put(CONTROLLER_DEVICE_ID, mDeviceID);
                customData.put(CC_ENABLED, ClosedCaptionManager.getInstance().getClosedCaptionState() == ClosedCaptionManager.CLOSED_CAPTION_STATE.ACTIVE);
                customData.put("aspectRatio", vodItem.getData().media_aspect_ratio);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaMetadata mediaMetadata = new MediaMetadata();
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, AppUtils.getVodParent(vodItem, seriesItem));
            mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, vodItem != null ? vodItem.getName() : "");

            MediaInfo mediaInfo = new MediaInfo.Builder(vodItem.getData().media_id)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(CAST_CONTENT_TYPE)
                    .setCustomData(customData)
                    .setStreamDuration(vodItem.getDuration() * 1000L)
                    .setMetadata(mediaMetadata)
                    .build();

            play(mediaInfo, seekPosition, onPlaybackStarted);

        }
    }

    @Override
    public void pause(final PlaybackResultCallback callback) {
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            mRemoteMediaPlayer.pause(mCastClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (callback != null) {
                                callback.callback(result.getStatus().isSuccess() ?
                                        PlaybackResultCallback.GenericStatusResult.SUCCESS : PlaybackResultCallback.GenericStatusResult.FAILURE);
                            }
                        }
                    });

        } else if (callback != null) {
            callback.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void resume(final PlaybackResultCallback onCompleted) {
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            mRemoteMediaPlayer.play(mCastClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (onCompleted != null) {
                                onCompleted.callback(result.getStatus().isSuccess() ?
                                        PlaybackResultCallback.GenericStatusResult.SUCCESS : PlaybackResultCallback.GenericStatusResult.FAILURE);
                            }
                        }
                    });
        } else if (onCompleted != null) {
            onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void stop(final PlaybackResultCallback callback) {
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            mStopCallback = callback;

            if (mRemoteMediaPlayer.getMediaStatus() != null) {
                mRemoteMediaPlayer.stop(mCastClient);
            } else if (callback != null) {
                callback.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
            }

        } else if (callback != null) {
            callback.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void seek(int seekTimePosition, final PlaybackResultCallback onCompleted) {
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            // Convert seek to milliseconds
            mRemoteMediaPlayer.seek(mCastClient, seekTimePosition * 1000, RemoteMediaPlayer.RESUME_STATE_PLAY).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (onCompleted != null) {
                                onCompleted.callback(result.getStatus().isSuccess()
                                        ? PlaybackResultCallback.GenericStatusResult.SUCCESS : PlaybackResultCallback.GenericStatusResult.FAILURE);
                            }
                        }
                    });
        } else if (onCompleted != null) {
            onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void volumeUp(PlaybackResultCallback onCompleted) {
        boolean succeeded = false;
        if (mCastClient != null && mCastClient.isConnected()) {
            double currentVolume = Cast.CastApi.getVolume(mCastClient);
            if (currentVolume < 1) {
                try {
                    currentVolume = Math.min(currentVolume + VOLUME_INCREMENT, 1.0);
                    MobiLog.getLog().d(TAG, "setting volume to " + currentVolume);
                    Cast.CastApi.setVolume(mCastClient, currentVolume);
                    if (onCompleted != null) {
                        onCompleted.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
                    }
                    succeeded = true;
                } catch (Exception e) {
                    MobiLog.getLog().e(TAG, "unable to set volume", e);
                }
            }
        }

        if (!succeeded && onCompleted != null) {
            onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void volumeDown(PlaybackResultCallback onCompleted) {
        boolean succeeded = false;
        if (mCastClient != null && mCastClient.isConnected()) {
            float currentVolume = (float) Cast.CastApi.getVolume(mCastClient);
            if (currentVolume > 0) {
                try {
                    currentVolume = Math.max(currentVolume - VOLUME_INCREMENT, 0);
                    MobiLog.getLog().d(TAG, "setting volume to " + currentVolume);
                    Cast.CastApi.setVolume(mCastClient, currentVolume);
                    if (onCompleted != null) {
                        onCompleted.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
                    }
                    succeeded = true;
                } catch (Exception e) {
                    MobiLog.getLog().e(TAG, "unable to set volume", e);
                }
            }
        }

        if (!succeeded && onCompleted != null) {
            onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
        }
    }

    @Override
    public void setMute(boolean mute, PlaybackResultCallback onCompleted) {
        // setMute's IOException is turned into a FAILURE result.
        try {
            if (mCastClient != null && mCastClient.isConnected()) {
                Cast.CastApi.setMute(mCastClient, mute);
                if (onCompleted != null) {
                    onCompleted.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
                }
            } else if (onCompleted != null) {
                onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
            }
        } catch (IOException e) {
            MobiLog.getLog().e(TAG, "Error toggling Cast mute: " + e);
            if (onCompleted != null) {
                onCompleted.callback(PlaybackResultCallback.GenericStatusResult.FAILURE);
            }
        }
    }

    @Override
    public void getMute(GetMuteCallback onCompleted) {
        // Reports false when not connected, which callers cannot tell apart from "not muted".
        if (onCompleted != null) {
            if (mCastClient != null && mCastClient.isConnected()) {
                onCompleted.callback(Cast.CastApi.isMute(mCastClient));
            } else {
                onCompleted.callback(false);
            }
        }
    }

    @Override
    public void setCCSettings(PlaybackResultCallback onCompleted) {
        // Sends the current closed-caption on/off state as a notification. onCompleted receives
        // SUCCESS once sendNotification returns, and sendNotification itself returns no result.
        JSONRPCNotification notification = new JSONRPCNotification(SET_CC_SETTINGS);
        MobiLog.getLog().d(TAG, "setCCSettings() sending message to chromecast. CC State is " + ClosedCaptionManager.getInstance().getClosedCaptionState());
        notification.setParam(SET_CC_SETTINGS_PARAM_ENABLED, ClosedCaptionManager.getInstance().getClosedCaptionState() == ClosedCaptionManager.CLOSED_CAPTION_STATE.ACTIVE);
        sendNotification(notification);
        onCompleted.callback(PlaybackResultCallback.GenericStatusResult.SUCCESS);
    }

    @Override
    public void getRemotePlayerState(final GetRemotePlayerStateCallback callback) {
        // Refreshes the status from the receiver before mapping it. IDLE, PLAYING and PAUSED map
        // directly; buffering and any other state become UNKNOWN. The callback is called on a
        // successful status request, and with UNKNOWN when there is no channel or connection.
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            mRemoteMediaPlayer.requestStatus(mCastClient).setResultCallback(
                new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        if (result.getStatus().isSuccess()) {
                            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                            if (mediaStatus == null) {
                                callback.callback(RemotePlayerState.UNKNOWN);
                            } else {
                                int remotePlayerState = mediaStatus.getPlayerState();
                                RemotePlayerState state = RemotePlayerState.UNKNOWN;
                                switch (remotePlayerState) {
                                    case MediaStatus.PLAYER_STATE_IDLE:
                                        state = RemotePlayerState.IDLE;
                                        break;
                                    case MediaStatus.PLAYER_STATE_PLAYING:
                                        state = RemotePlayerState.PLAYING;
                                        break;
                                    case MediaStatus.PLAYER_STATE_PAUSED:
                                        state = RemotePlayerState.PAUSED;
                                        break;
                                }
                                callback.callback(state);
                            }
                        }
                    }
                });
        } else {
            callback.callback(RemotePlayerState.UNKNOWN);
        }
    }

    @Override
    public void getMetadata(final GetRemotePlayerMetadataCallback callback) {
        // Needs a media status, media info and that info's custom data; without any of them the
        // callback gets null. Buffered streams count as VOD and others as LIVE, and the stream
        // position is truncated from milliseconds to seconds, for example 65,400 ms becomes 65.
        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            mRemoteMediaPlayer.requestStatus(mCastClient).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (result.getStatus().isSuccess()) {
                                RemotePlayerMetadata metadata;
                                MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                                JSONObject customData = null;
                                MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                                String inventoryID;
                                String controllerDeviceID;
                                if (mediaInfo != null) {
                                    customData = mediaInfo.getCustomData();
                                }
                                boolean ccEnabled;

                                if (mediaStatus != null && customData != null && mediaInfo != null) {
                                    controllerDeviceID = customData.optString(CONTROLLER_DEVICE_ID);
                                    inventoryID = customData.optString("refID");
                                    ccEnabled = customData.optBoolean(CC_ENABLED);

                                    MediaConstants.MEDIA_TYPE mediaType = (mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED) ?
                                            MediaConstants.MEDIA_TYPE.VOD : MediaConstants.MEDIA_TYPE.LIVE;

                                    int streamPos = (int) (mediaStatus.getStreamPosition() / 1000L);
                                    boolean isPlaying = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;

                                    metadata = new RemotePlayerMetadata(controllerDeviceID, mediaType.toString(), inventoryID,
                                            streamPos, ccEnabled, false, isPlaying);
                                    callback.callback(metadata);
                                } else {
                                    callback.callback(null);
                                }
                            }
                        }
                    });
        } else {
            callback.callback(null);
        }
    }

    @Override
    public void getVolume(GetVolumeCallback onCompleted) {
        if (onCompleted != null) {
            if (mCastClient != null && mCastClient.isConnected()) {
                double volume = Cast.CastApi.getVolume(mCastClient);
                onCompleted.callback((float)volume);
            } else {
                onCompleted.callback(0);
            }
        }
    }

    /**
     * Returns null when the closed-caption manager has no settings, so the media keeps the
     * receiver's default caption style.
     */
    private TextTrackStyle getTrackStyleFromCCSettings() {

        TextTrackStyle style = null;

        ExoCaptionOptions settings = ClosedCaptionManager.getInstance().getClosedCaptionSettings();
        if (settings != null) {
            style = new TextTrackStyle();
            style.setBackgroundColor(settings.getBackgroundColor());
            style.setEdgeColor(settings.getFontEdgeColor());
            style.setFontFamily(settings.getFontName());
            style.setFontScale(settings.getFontScale());
            style.setForegroundColor(settings.getFontColor());

            int edgeType = TextTrackStyle.EDGE_TYPE_NONE;
            // Both drop shadow variants map to the single Cast drop shadow type; any effect not
            // listed maps to no edge.
            switch (settings.getEdgeEffect()) {
                case UNIFORM:
                    edgeType = TextTrackStyle.EDGE_TYPE_OUTLINE;
                    break;
                case LEFT_DROP_SHADOW:
                case RIGHT_DROP_SHADOW:
                    edgeType = TextTrackStyle.EDGE_TYPE_DROP_SHADOW;
                    break;
                case RAISED:
                    edgeType = TextTrackStyle.EDGE_TYPE_RAISED;
                    break;
                case DEPRESSED:
                    edgeType = TextTrackStyle.EDGE_TYPE_DEPRESSED;
                    break;
                default:
                    edgeType = TextTrackStyle.EDGE_TYPE_NONE;
                    break;
            }

            style.setEdgeType(edgeType);
        }

        return style;
    }

    /**
     * Loads the media with autoplay on, starting at the seek position converted from seconds to
     * milliseconds, for example 30 s becomes 30,000 ms. onPlaybackStarted runs only when the load
     * result is successful.
     */
    private void play(MediaInfo mediaInfo, int seekPosition, final Runnable onPlaybackStarted) {

        if (mRemoteMediaPlayer != null && mCastClient != null && mCastClient.isConnected()) {
            // Launch Media
            int ms = seekPosition * 1000;

            // Set the CC style for remote player
            TextTrackStyle trackStyle = getTrackStyleFromCCSettings();
            if (trackStyle != null) {
                mediaInfo.setTextTrackStyle(trackStyle);
            }

            mRemoteMediaPlayer.load(
                    mCastClient,
                    mediaInfo,
                    true,
                    ms).setResultCallback(
                    new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            Status status = result.getStatus();
                            MobiLog.getLog().d(TAG,"result for playback load ="+status);
                            if (result.getStatus().isSuccess()) {
                                if (onPlaybackStarted != null) {
                                    onPlaybackStarted.run();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void sendAuthRequest(String controllerAuth, IRemotePlayback.onAuthCompletedCallback onAuthCompletedCallback) {
        if (mCastClient != null && mCastClient.isConnected()) {
            mOnAuthCompletedCallback = onAuthCompletedCallback;
            MobiLog.getLog().d(TAG, "sendAuthRequest");

            try {
                JSONObject jsonAuthToken = new JSONObject();
                jsonAuthToken.put("authorizationCode", controllerAuth);
                jsonAuthToken.put(AUTH_REQUEST_DEVICE_ID, mRouteInfo.mUniqueId);
                jsonAuthToken.put(CONTROLLER_DEVICE_ID, mDeviceID);

                JSONRPCRequest jsonRequest = new JSONRPCRequest(AUTH_REQUEST);
                jsonRequest.setParam("request", jsonAuthToken);
                sendRequest(jsonRequest);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            MobiLog.getLog().d(TAG, "sendAuthRequest"  +  "> no connected device detected!");
        }
    }

    @Override
    public void sendAuthFailureNotification(int authFailedStatus) {
        // The receiver gets an auth failure notification that carries no parameters.
        JSONRPCNotification jsonRequest = new JSONRPCNotification(AUTH_FAILURE);
        sendNotification(jsonRequest);
    }

    @Override
    public void changeServerRequest(String server, String carrier, String product, String version) {
        // Nothing to do here
    }

    @Override
    public void showDisplayInfo() {
        // Like the other notifications, this is dropped when the client is not connected.
        JSONRPCNotification jsonRequest = new JSONRPCNotification(SHOW_DISPLAY_INFO);
        sendNotification(jsonRequest);
    }

    @Override
    public void setVideoDiagnostic(boolean diagnosticEnable) {
        JSONRPCNotification jsonRequest = new JSONRPCNotification(SET_VIDEO_DIAG);
        // The flag is added with addParam rather than the named setParam used by the other
        // notifications.
        jsonRequest.addParam(diagnosticEnable);
        sendNotification(jsonRequest);
    }

    @Override
    public void setProgramName(String programName) {
        // The program name is sent under the programName parameter.
        JSONRPCNotification jsonRequest = new JSONRPCNotification(SET_PROGRAM_NAME);
        jsonRequest.setParam(SET_PROGRAM_NAME_PARAM_PROGRAM_NAME, programName);
        sendNotification(jsonRequest);
    }

    @Override
    public void sendReconnectedNotification() {
        // A notification with no parameters, sent only when the client is connected.
        JSONRPCNotification jsonRequest = new JSONRPCNotification(RECONNECT_NOTIFICATION);
        sendNotification(jsonRequest);
    }

    private void stopPositionTimer() {
        MobiLog.getLog().d(TAG, "Stopped Position Timer");
        // A cancelled Timer cannot be scheduled again, so restartPositionTimer() always creates a
        // new one.
        if (mPositionTimer != null) {
            mPositionTimer.cancel();
        }
    }

    private void restartPositionTimer() {
        stopPositionTimer();
        mPositionTimer = new Timer();
        // The first update runs after 100 ms, then one runs every second.
        mPositionTimer.scheduleAtFixedRate(new UpdatePositionTask(), 100, 1000L);
        MobiLog.getLog().d(TAG,"Restarted Position Timer");
    }

    /**
     * Runs on the Timer's thread and posts its work to the main looper, so the player and
     * SoftRemote are read and updated from the main thread.
     */
    private class UpdatePositionTask extends TimerTask {

        @Override
        public void run() {
            new Handler(mAppContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Skips the update once the player is gone or reports IDLE; a player with no
                    // status yet is still updated.
                    if (mRemoteMediaPlayer != null && (mRemoteMediaPlayer.getMediaStatus() == null || mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE)) {
                        long streamPos = 0;

                        MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                        if (mediaInfo != null) {
                            // For live streams the reported position is the current clock time in
                            // seconds, not an offset into the stream. For buffered streams the
                            // approximate position and the duration are converted from
                            // milliseconds to seconds.
                            if (mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE) {
                                streamPos = (int) DateTimeHelper.getCurrentTimeSeconds();
                                SoftRemote.getInstance().updateMediaPosition((int) streamPos);
                            } else {
                                streamPos = mRemoteMediaPlayer.getApproximateStreamPosition() / 1000L;
                                SoftRemote.getInstance().updateMediaPosition((int) streamPos);
                                // Update media duration
                                SoftRemote.getInstance().updateMediaDuration((int) (mRemoteMediaPlayer.getStreamDuration() / 1000L));
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * A route counts as a Cast route when its extras hold a CastDevice, the same check connect()
     * relies on.
     */
    public static boolean isThisTypeOfRoute(MediaRouter.RouteInfo mediaRoute) {
        return mediaRoute != null && CastDevice.getFromBundle(mediaRoute.mExtras) != null;
    }

}
