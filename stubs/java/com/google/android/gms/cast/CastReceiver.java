/*
 * Stand-in for a Cast receiver device (a TV on this machine's network) and the receiver
 * application that it runs, which no registry serves. The start's host places one by name; the
 * media router then offers it as a Cast route. It keeps the device's volume and mute, the running
 * receiver application, and a media player that keeps the item that it is loaded with, its state
 * and its position, reporting each change to the connected senders on the media channel. The
 * receiver application answers the sender's JSON-RPC auth request on the application's own channel
 * from what the backend says of the authorization code in it (a token request with the code); the
 * other messages there are notifications, which it only logs.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A Cast receiver on the network: its device, its receiver application and its media player.
 */
public final class CastReceiver {

    private static final String TAG = "CastReceiver";
    private static final String AUTH_REQUEST = "authRequest";
    private static final Map<String, CastReceiver> sNetwork = new HashMap<String, CastReceiver>();

    private final CastDevice mDevice;
    private final String mTokenUrl;
    private final List<CastClient> mSenders = new ArrayList<CastClient>();

    /** The device's volume, 0 to 1, and mute. */
    double mVolume = 1.0;
    boolean mMute;
    /** The running receiver application and its session, or null. */
    private String mApplicationId;
    private String mSessionId;

    /** The media player: the loaded item, its state, and its position when mPositionTime was taken. */
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition;
    private long mPositionTime;

    private CastReceiver(String name, String tokenUrl) {
        mDevice = new CastDevice("cast-" + name.toLowerCase().replaceAll("[^a-z0-9]+", "-"), name);
        mTokenUrl = tokenUrl;
    }

    /**
     * Places a receiver with the given name on the network, whose receiver application checks
     * authorization codes at the given token endpoint, and offers it to the media router as a
     * route that runs Cast receiver applications. A name already placed gives the receiver there.
     */
    public static CastReceiver place(Context context, String name, String tokenUrl) {
        CastReceiver receiver;
        synchronized (sNetwork) {
            receiver = named(name);
            if (receiver != null) {
                return receiver;
            }
            receiver = new CastReceiver(name, tokenUrl);
            sNetwork.put(receiver.mDevice.getDeviceId(), receiver);
        }
        Bundle extras = new Bundle();
        receiver.mDevice.putInBundle(extras);
        MediaRouter.getInstance(context).addRoute(new MediaRouter.RouteInfo(receiver.mDevice.getDeviceId(),
                name, extras, Collections.singletonList(CastMediaControlIntent.CATEGORY_CAST)));
        return receiver;
    }

    /**
     * The receiver on the network with the given name, or null.
     */
    public static CastReceiver named(String name) {
        synchronized (sNetwork) {
            for (CastReceiver placed : sNetwork.values()) {
                if (placed.mDevice.getFriendlyName().equals(name)) {
                    return placed;
                }
            }
            return null;
        }
    }

    /**
     * The receiver of a device on the network, or null.
     */
    static CastReceiver find(CastDevice device) {
        synchronized (sNetwork) {
            return sNetwork.get(device.getDeviceId());
        }
    }

    public synchronized boolean isMute() {
        return mMute;
    }

    /**
     * The item that the player is loaded with, or null.
     */
    public synchronized MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /**
     * The player's state (MediaStatus.PLAYER_STATE_*).
     */
    public synchronized int getPlayerState() {
        return mPlayerState;
    }

    /**
     * The position now, in milliseconds: the one kept, moved on by the time spent playing since.
     */
    public synchronized long getPosition() {
        long position = mPosition;
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
            long duration = mMediaInfo != null ? mMediaInfo.getStreamDuration() : 0;
            if (duration > 0 && position > duration) {
                position = duration;
            }
        }
        return position;
    }

    synchronized void connect(CastClient sender) {
        mSenders.add(sender);
    }

    synchronized void disconnect(CastClient sender) {
        mSenders.remove(sender);
    }

    /**
     * Starts the receiver application, or joins the session of it that runs already.
     */
    synchronized String launchApplication(String applicationId) {
        if (!applicationId.equals(mApplicationId)) {
            mApplicationId = applicationId;
            mSessionId = UUID.randomUUID().toString();
            Log.i(TAG, "launched " + applicationId + " on " + mDevice + ", session " + mSessionId);
        }
        return mSessionId;
    }

    synchronized Status stopApplication(String sessionId) {
        if (mSessionId == null || (sessionId != null && !sessionId.equals(mSessionId))) {
            return new Status(CommonStatusCodes.ERROR, "No such session: " + sessionId);
        }
        Log.i(TAG, "stopped " + mApplicationId + " on " + mDevice);
        mApplicationId = null;
        mSessionId = null;
        if (mMediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, getPosition());
        }
        return Status.RESULT_SUCCESS;
    }

    /**
     * A message from a sender to the running receiver application: on its own channel a JSON-RPC
     * request or notification.
     */
    synchronized Status receive(final CastClient sender, final String namespace, String message) {
        if (mSessionId == null) {
            return new Status(CommonStatusCodes.ERROR, "No receiver application is running");
        }
        final JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return new Status(CommonStatusCodes.ERROR, "Not JSON: " + message);
        }
        final String method = json.optString("method");
        Log.d(TAG, mDevice + " received " + method + " on " + namespace);
        if (method.endsWith("." + AUTH_REQUEST)) {
            // The backend is asked off the main thread; the answer goes back on the same channel.
            final JSONObject request = json.optJSONObject("params") != null
                    ? json.optJSONObject("params").optJSONObject("request") : null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int status = request == null ? 400 : checkCode(request.optString("clientId"),
                            request.optString("authorizationCode"));
                    try {
                        JSONObject response = new JSONObject().put("statusCode", status);
                        JSONObject answer = new JSONObject().put("jsonrpc", "2.0").put("method", method)
                                .put("params", new JSONObject().put("response", response));
                        if (json.has("id")) {
                            answer.put("id", json.get("id"));
                        }
                        sender.deliver(namespace, answer.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, "answer to " + method, e);
                    }
                }
            }, TAG + " auth").start();
        }
        return Status.RESULT_SUCCESS;
    }

    /**
     * Exchanges the authorization code for a token at the backend: the HTTP status of its answer,
     * or 0 when it can't be reached.
     */
    private int checkCode(String clientId, String code) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mTokenUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject body = new JSONObject().put("grant_type", "authorization_code")
                    .put("client_id", clientId).put("code", code);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "token request failed", e);
            return 0;
        }
    }

    // ---- the media player ----

    synchronized Status load(MediaInfo mediaInfo, boolean autoplay, long position) {
        if (mSessionId == null) {
            return new Status(CommonStatusCodes.ERROR, "No receiver application is running");
        }
        // A new item ends the one that was playing.
        mMediaInfo = mediaInfo;
        Log.i(TAG, mDevice + " loaded " + mediaInfo + " " + mediaInfo.getMetadata());
        setState(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, position);
        return Status.RESULT_SUCCESS;
    }

    /**
     * Moves the loaded item to a state, and to a position unless it is negative; fails when no item
     * is loaded or it has gone idle.
     */
    synchronized Status change(int state, int idleReason, long position) {
        if (mMediaInfo == null || mPlayerState == MediaStatus.PLAYER_STATE_IDLE) {
            return new Status(CommonStatusCodes.ERROR, "No media is loaded");
        }
        setState(state, idleReason, position >= 0 ? position : getPosition());
        return Status.RESULT_SUCCESS;
    }

    /**
     * The player's state now, as a status report gives it, with the time it was taken; null before
     * anything is loaded.
     */
    synchronized MediaStatus getMediaStatus() {
        return mMediaInfo == null ? null : new MediaStatus(mPlayerState, mIdleReason, getPosition(),
                mMediaInfo.getCustomData());
    }

    private void setState(int state, int idleReason, long position) {
        mPlayerState = state;
        mIdleReason = idleReason;
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
        for (CastClient sender : mSenders) {
            sender.deliver(RemoteMediaPlayer.NAMESPACE, "MEDIA_STATUS");
        }
    }
}
