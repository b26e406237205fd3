/*
 * Acts as both the DRM session manager and the single session it hands out, counting acquires so
 * that setup happens once and teardown happens on the last release. On the first acquire it starts
 * a request thread, opens a media DRM session and posts provisioning or key requests to that
 * thread. The results come back on the playback looper, where they are passed to the media DRM and
 * move the state forward. The state uses the DrmSession numbering: 0 error, 1 closed, 2 opening, 3
 * opened, 4 opened with keys. Later acquires may open extra sessions for new init data, and older
 * sessions are kept in a bounded history until release.
 */
package com.symerex.client.mediaengine.player.exo2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.SystemClock;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

@TargetApi(18)
public class MobiDrmSessionManager<T extends ExoMediaCrypto> implements DrmSession<T>, DrmSessionManager<T> {

    /**
     * Message types shared by the request and response handlers: 1 carries a key request, 0 a
     * provisioning request.
     */
    private static final int MSG_KEYS = 1;
    private static final int MSG_PROVISION = 0;

    /**
     * When true, requiresSecureDecoderComponent reports false for any MIME type starting with
     * video/, whatever the crypto object says.
     */
    private boolean mDisableSecureVideoDecoder = false;
    /**
     * Milliseconds after the last key request after which a repeat acquire opens a new session
     * even with unchanged init data; at Integer.MAX_VALUE this effectively never fires.
     */
    private int mKeyRequestTimeoutInterval = Integer.MAX_VALUE;

    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    private static int Cenc_SYSTEM_ID_SIZE = 16;
    /**
     * Offset of the system ID inside a PSSH box, after 4 bytes each of size, type, and version
     * plus flags.
     */
    private static int Cenc_PSSH_SYSTEM_ID_OFF = 12;
    private static int Cenc_KID_SIZE = 16;

    /**
     * Number of outstanding acquires; the first one sets up the session, and reaching zero in
     * releaseSession tears it down.
     */
    private int openCount;
    final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;

    /**
     * Set on the first acquire and checked on every later one, so all callers must use the same
     * playback looper.
     */
    private Looper playbackLooper;
    MobiDrmSessionManager<T>.MediaDrmHandler mediaDrmHandler;
    MobiDrmSessionManager<T>.PostResponseHandler postResponseHandler;
    private HandlerThread requestHandlerThread;
    private Handler postRequestHandler;

    private int state;
    /**
     * Session that key requests currently target; addSharedSession replaces it and moves the
     * previous one into sessionList.
     */
    private byte[] sessionId;
    private T mediaCrypto;
    private Exception lastException;
    /**
     * Prevents a second provisioning request from being posted while one is still outstanding.
     */
    private boolean provisioningInProgress;

    private String TAG = "MobiDrmSessionManager";

    public static MobiDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
        return newFrameworkInstance(C.WIDEVINE_UUID, callback, optionalKeyRequestParameters, eventHandler, eventListener);
    }

    public static MobiDrmSessionManager<FrameworkMediaCrypto> newPlayReadyInstance(MediaDrmCallback callback, String customData, Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
        // PlayReady custom data is passed as an optional key request parameter only when it is
        // non-empty; otherwise the parameters are null.
        HashMap hashMap = null;
        if (!TextUtils.isEmpty(customData)) {
            hashMap = new HashMap();
            hashMap.put(PLAYREADY_CUSTOM_DATA_KEY, customData);
        }
        return newFrameworkInstance(C.PLAYREADY_UUID, callback, hashMap, eventHandler, eventListener);
    }

    public static MobiDrmSessionManager<FrameworkMediaCrypto> newFrameworkInstance(UUID uuid, MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) throws UnsupportedDrmException {
        return new MobiDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), callback, optionalKeyRequestParameters, eventHandler, eventListener);
    }

    public final String getPropertyString(String key)  {
        return this.mediaDrm.getPropertyString(key);
    }

    public final void setPropertyString(String key, String value) {
        this.mediaDrm.setPropertyString(key, value);
    }

    public final byte[] getPropertyByteArray(String key) {
        return this.mediaDrm.getPropertyByteArray(key);
    }

    public final void setPropertyByteArray(String key, byte[] value)  {
        this.mediaDrm.setPropertyByteArray(key, value);
    }

    public MobiDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        // Media DRM events are forwarded to mediaDrmHandler, which is created on the first
        // acquire; the state starts at 1 (closed).
        mediaDrm.setOnEventListener(new MediaDrmEventListener());
        this.state = 1;
    }

    public  DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // Only one playback looper may use this manager; acquiring with a different looper fails
        // this check.
        Assertions.checkState((this.playbackLooper == null) || (this.playbackLooper == playbackLooper));

        // Every acquire after the first returns this same object and may open an extra session for
        // the new init data instead of repeating setup.
        if (++this.openCount != 1) {
            this.addSharedSession(drmInitData);
            return this;
        }

        // The handlers outlive releaseSession and are reused, so they are built only when no
        // looper has been recorded yet.
        if (this.playbackLooper == null) {
            this.playbackLooper = playbackLooper;
            this.mediaDrmHandler = new MediaDrmHandler(playbackLooper);
            this.postResponseHandler = new PostResponseHandler(playbackLooper);
        }

        // A new request thread is started for each open cycle, because releaseSession quits the
        // previous one.
        this.requestHandlerThread = new HandlerThread("DrmRequestHandler");
        this.requestHandlerThread.start();
        this.postRequestHandler = new PostRequestHandler(this.requestHandlerThread.getLooper());
        this.schemeData = drmInitData.get(this.uuid);
        // Without init data for this manager's UUID, the manager goes to error state (0) and opens
        // no session.
        if (schemeData == null) {
            this.onError(new IllegalStateException("Media does not support uuid: " + this.uuid));
        } else {
            // Below API 21, the data is reduced to the scheme-specific Widevine payload of the
            // PSSH box; if parsing fails, the full data is kept.
            if (Util.SDK_INT < 21) {
                byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(this.schemeData.data, C.WIDEVINE_UUID);
                if (psshData != null) {
                    this.schemeData = new DrmInitData.SchemeData(C.WIDEVINE_UUID, this.schemeData.mimeType, psshData);
                }
            }

            // Opening (2) must be set before openInternal, because onProvisionResponse uses state
            // 2 to decide that the session still needs to be opened.
            this.state = 2;
            this.enableSharedSession();
            this.openInternal(true);
        }

        return this;
    }

    public void releaseSession(DrmSession<T> session) {
        // Teardown runs only when the last holder releases; pending messages on all three handlers
        // are dropped and every tracked session is closed.
        if (--this.openCount == 0) {
            this.state = 1;
            this.provisioningInProgress = false;
            this.mediaDrmHandler.removeCallbacksAndMessages(null);
            this.postResponseHandler.removeCallbacksAndMessages(null);
            postRequestHandler.removeCallbacksAndMessages(null);
            postRequestHandler = null;
            this.requestHandlerThread.quit();
            this.requestHandlerThread = null;
            this.schemeData = null;
            this.mediaCrypto = null;
            this.lastException = null;
            this.releaseSharedSession();
        }
    }

    public final int getState() {
        return this.state;
    }

    public final T getMediaCrypto() {
        // The crypto object is only available in states 3 and 4; any other state throws
        // IllegalStateException.
        if ((this.state != 3) && (this.state != 4)) {
            throw new IllegalStateException();
        }
        return this.mediaCrypto;
    }

    public boolean requiresSecureDecoderComponent(String mimeType) {
        if ((this.state != 3) && (this.state != 4)) {
            throw new IllegalStateException();
        }

        if (mimeType.startsWith("video/") && mDisableSecureVideoDecoder)
            return false;

        return this.mediaCrypto.requiresSecureDecoderComponent(mimeType);
    }

    public final Exception getError() {
        // A stored exception is returned only while the state is 0; in any other state the result
        // is null.
        return this.state == 0 ? this.lastException : null;
    }

    /**
     * Opens a session, creates its crypto object, moves to opened (3), posts the first key request
     * and records the session as the start session. On NotProvisionedException, provisioning
     * starts only if allowProvisioning is true. The reopen after a provisioning response passes
     * false, so a second failure becomes an error instead of another provisioning round.
     */
    private void openInternal(boolean allowProvisioning) {
        try {
            this.sessionId = this.mediaDrm.openSession();
            this.mediaCrypto = this.mediaDrm.createMediaCrypto(this.uuid, this.sessionId);
            this.state = 3;
            postKeyRequest();

            // Recording the start session lets releaseSharedSession and addSharedSession tell it
            // apart from sessions opened later.
            initSharedSession();

        } catch (NotProvisionedException e) {
            if (allowProvisioning) {
                this.postProvisionRequest();
            } else {
                this.onError(e);
            }
        } catch (Exception e) {
            this.onError(e);
        }
    }

    public void setDisableSecureVideoDecoder(boolean dsable) {
        mDisableSecureVideoDecoder = dsable;
    }

    public void setKeyRequestTimeOutInterval(int miliSecs) {
        mKeyRequestTimeoutInterval = miliSecs;
    }

    private void postProvisionRequest()
    {
        if (!this.provisioningInProgress) {
            this.provisioningInProgress = true;
            ExoMediaDrm.ProvisionRequest request = this.mediaDrm.getProvisionRequest();
            // The request goes to the request thread as message 0, and its result comes back
            // through PostResponseHandler.
            this.postRequestHandler.obtainMessage(0, request).sendToTarget();
        }
    }

    /**
     * Runs on the playback looper with either the provisioning response bytes or the exception
     * from the request thread. Responses that arrive in state 0 or 1 are dropped.
     */
    private void onProvisionResponse(Object response) {

        // Cleared first so that any later NotProvisionedException can start provisioning again.
        provisioningInProgress = false;
        if ((state == 2) || (state == 3) || (state == 4)) {
            if ((response instanceof Exception)) {
                onError((Exception) response);
            } else {
                try {
                    mediaDrm.provideProvisionResponse((byte[])response);
                    // State 2 means no session was opened yet, so the session is opened now with
                    // provisioning disallowed; in states 3 and 4 the session exists and only keys
                    // are requested again.
                    if (state == 2) {
                        openInternal(false);
                    } else {
                        postKeyRequest();
                    }
                } catch (DeniedByServerException e) {
                    onError(e);
                } catch (IllegalStateException e) {
                    onError(e);
                } catch (IllegalArgumentException e) {
                    onError(e);
                }
            }
        }
    }

    /**
     * Media DRM event codes, equal to MediaDrm's EVENT_PROVISION_REQUIRED, EVENT_KEY_REQUIRED and
     * EVENT_KEY_EXPIRED; the event listener uses the raw event code as the message type.
     */
    private static class MediaDrmHandleMessage {
        public static final int MSG_KEYS_EXPIRED = 3;
        public static final int MSG_KEY_REQUEST = 2;
        public static final int MSG_PROVISION_REQUEST = 1;
    }

    @SuppressLint({"HandlerLeak"})
    private class MediaDrmHandler extends Handler {
        public MediaDrmHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            // Events are ignored when no acquire is outstanding or no session is open (state not 3
            // or 4).
            if ((openCount == 0) || ((state != 3) && (state != 4))) {
                return;
            }
            switch (msg.what) {
                case MobiDrmSessionManager.MediaDrmHandleMessage.MSG_PROVISION_REQUEST:
                    // Dropping from 4 back to 3 marks keys as not loaded while provisioning is
                    // redone.
                    state = 3;
                    postProvisionRequest();
                    return;
                case MobiDrmSessionManager.MediaDrmHandleMessage.MSG_KEY_REQUEST:
                    postKeyRequest();
                    return;
                case MobiDrmSessionManager.MediaDrmHandleMessage.MSG_KEYS_EXPIRED:
                    // Setting 3 first matters: onError leaves state 4 unchanged, so without this
                    // step an expiry while keys are loaded would not end in error state 0.
                    state = 3;
                    onError(new KeysExpiredException());
                    return;
            }
        }
    }

    @SuppressLint({"HandlerLeak"})
    private class PostResponseHandler extends Handler {
        public PostResponseHandler(Looper looper) {
            super(looper);
        }

        // Runs on the playback looper and routes each result from the request thread to the
        // matching response method.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MobiDrmSessionManager.MSG_PROVISION:
                    onProvisionResponse(msg.obj);
                    return;
                case MobiDrmSessionManager.MSG_KEYS:
                   // The session ID travels in the message bundle, so keys go to the session that
                   // asked for them even if addSharedSession has since switched sessionId.
                   onKeyResponse(msg.getData().getByteArray("sessionId"), msg.obj);
                    return;
            }
        }
    }

    @SuppressLint({"HandlerLeak"})
    private class PostRequestHandler extends Handler {
        public PostRequestHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        // Runs the callback's network calls on the request thread. Any exception, including the
        // one thrown for an unknown message type, is sent back as the result object. The original
        // bundle is copied onto the response so the session ID survives the round trip.
        public void handleMessage(Message msg) {
            Object result;
            try {
                switch (msg.what) {
                    case MobiDrmSessionManager.MSG_PROVISION:
                        result = callback.executeProvisionRequest(uuid, (ExoMediaDrm.ProvisionRequest)msg.obj);
                        break;
                    case MobiDrmSessionManager.MSG_KEYS:
                        result = callback.executeKeyRequest(uuid, (ExoMediaDrm.KeyRequest)msg.obj);
                        break;
                    default:
                        throw new RuntimeException();
                }
            } catch (Exception e) {
                result = e;
            }
            Message response = postResponseHandler.obtainMessage(msg.what, result);
            response.setData(msg.getData());
            response.sendToTarget();
        }
    }

    /**
     * Builds a streaming key request for the current session and init data, and sends it to the
     * request thread with the session ID attached.
     */
    private void postKeyRequest() {
        try {
            ExoMediaDrm.KeyRequest keyRequest = mediaDrm.getKeyRequest(sessionId, schemeData.data, schemeData.mimeType, MediaDrm.KEY_TYPE_STREAMING, optionalKeyRequestParameters);
            Message msg = postRequestHandler.obtainMessage(MSG_KEYS, keyRequest);
            Bundle data = new Bundle();
            data.putByteArray("sessionId", sessionId);
            msg.setData(data);
            msg.sendToTarget();

            // The time of this request is what addSharedSession compares against
            // mKeyRequestTimeoutInterval.
            mLastKeyRequest = android.os.SystemClock.elapsedRealtime();

        } catch (NotProvisionedException e) {
            // onKeysError turns NotProvisionedException into a provisioning request.
            onKeysError(e);
        }
    }

    private void onKeyResponse(byte[] aSessionId, Object response) {
        // Key responses are applied only while a session is open (3 or 4); in other states they
        // are discarded.
        if ((state == 3) || (state == 4)) {
            if ((response instanceof Exception)) {
                onKeysError((Exception)response);
            } else {
                try {
                    mediaDrm.provideKeyResponse(aSessionId, (byte[])response);
                    // Once in state 4, getMediaCrypto keeps working, and later errors from onError
                    // leave the state unchanged.
                    state = 4;

                    if ((eventHandler != null) && (eventListener != null)) {
                        eventHandler.post(new Runnable() {
                            public void run() {
                                eventListener.onDrmKeysLoaded();
                            }
                        });
                    }

                } catch (Exception e) {
                    onKeysError(e);
                }
            }
        }
    }

    /**
     * A missing provisioning triggers a provisioning request; any other exception is treated as an
     * error.
     */
    private void onKeysError(Exception e) {
        if ((e instanceof NotProvisionedException)) {
            postProvisionRequest();
        } else {
            onError(e);
        }
    }

    /**
     * Stores the exception and notifies the listener on its handler when both are set.
     */
    private void onError(final Exception e) {
        lastException = e;
        if ((eventHandler != null) && (eventListener != null)) {
            eventHandler.post(new Runnable() {
                public void run() {
                    eventListener.onDrmSessionManagerError(e);
                }
            });
        }
        // With keys loaded (4), the error is reported but the state stays 4, so getError still
        // returns null.
        if (state != 4) {
            state = 0;
        }
    }

    private class MediaDrmEventListener implements ExoMediaDrm.OnEventListener<T> {
        private MediaDrmEventListener() { }

        public void onEvent(ExoMediaDrm<? extends T> md, byte[] sessionId, int event, int extra, byte[] data) {
            // mediaDrmHandler only exists after the first acquire.
            mediaDrmHandler.sendEmptyMessage(event);
        }
    }

    /**
     * Callbacks posted to eventHandler when keys load and when an error occurs.
     */
    public static abstract interface EventListener {

        public abstract void onDrmKeysLoaded();
        public abstract void onDrmSessionManagerError(Exception e);
    }

    /**
     * Pairs a session ID with the init data its keys were requested for, so that earlier sessions
     * can be closed later.
     */
    public final class SessionPSSHMap {
        private DrmInitData.SchemeData schemeData;
        private byte[] sessionId;

        SessionPSSHMap() {
            super();
            this.schemeData = null;
            this.sessionId = null;
        }

        SessionPSSHMap(DrmInitData.SchemeData aSchemeData, byte[] aSessionId) {
            super();
            this.schemeData = aSchemeData;
            this.sessionId = aSessionId;
        }

        SessionPSSHMap(SessionPSSHMap aSessionPsshMap) {
            this(aSessionPsshMap.schemeData, aSessionPsshMap.sessionId);
        }

        final void closeSession()
        {
            // A null session ID skips the close, but both fields are cleared either way.
            if (this.sessionId != null) {
                mediaDrm.closeSession(sessionId);
            }
            this.schemeData = null;
            this.sessionId = null;
        }
    }

    private DrmInitData.SchemeData schemeData;
    /**
     * Earlier sessions left open after addSharedSession switched away from them, oldest first,
     * capped at MAX_SESSIONS entries.
     */
    private ArrayList<SessionPSSHMap> sessionList = new ArrayList<SessionPSSHMap>();
    private int MAX_SESSIONS = 2;
    /**
     * The first session opened by openInternal; it is kept outside sessionList and closed last on
     * release.
     */
    private SessionPSSHMap startSessionData = new SessionPSSHMap();
    private SystemClock mClock = new SystemClock();

    /**
     * Time in elapsedRealtime milliseconds of the most recent key request.
     */
    private long mLastKeyRequest = android.os.SystemClock.elapsedRealtime();

    private void enableSharedSession() {
        mediaDrm.setPropertyString("sessionSharing", "enable");
    }

    private void initSharedSession()
    {
        startSessionData.schemeData = schemeData;
        startSessionData.sessionId = sessionId;
    }

    private void releaseSharedSession() {
        // The current session is closed here unless the start record or the history already
        // holds it, so no session is closed twice.
        boolean tracked = Arrays.equals(startSessionData.sessionId, sessionId);
        for (SessionPSSHMap lSessionPsshMap : sessionList) {
            tracked |= Arrays.equals(lSessionPsshMap.sessionId, sessionId);
        }
        if (!tracked) {
            closeSession(new SessionPSSHMap(schemeData, sessionId));
        }
        // Cleared before the history loop, since the current session has either just been closed
        // or will be closed through its tracked record.
        sessionId = null;
        for (SessionPSSHMap lSessionPsshMap : sessionList) {
            closeSession(lSessionPsshMap);
        }
        sessionList.clear();
        // The start session is closed last, after all later sessions.
        closeSession(startSessionData);
    }

    /**
     * Handles every acquire after the first. When the new init data differs from the current one,
     * or at least mKeyRequestTimeoutInterval ms have passed since the last key request, the
     * current session goes into history and a new session is opened with its own key request.
     * Example: with an interval of 60000, a repeat acquire with the same data 61000 ms after the
     * last request opens a new session, while one at 30000 ms does nothing.
     */
    private void addSharedSession(DrmInitData drmInitData) {
        DrmInitData.SchemeData lSchemeData = drmInitData.get(this.uuid);

        if (lSchemeData != null) {
            if (Util.SDK_INT < 21) {
                byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(lSchemeData.data, C.WIDEVINE_UUID);
                // Below API 21, init data without a parsable Widevine payload is ignored.
                if (psshData == null) {
                    return;
                }
                lSchemeData = new DrmInitData.SchemeData(C.WIDEVINE_UUID, schemeData.mimeType, psshData);
            }

            long lCurrentTime = android.os.SystemClock.elapsedRealtime();

            if ((!lSchemeData.equals(schemeData)) || (lCurrentTime - mLastKeyRequest >= mKeyRequestTimeoutInterval)) {
                // The start session is already held by startSessionData, so only sessions opened
                // later are added to the history.
                if (!Arrays.equals(startSessionData.sessionId, sessionId)) {
                    SessionPSSHMap sessionPSSHMap = new SessionPSSHMap(schemeData, sessionId);
                    sessionList.add(sessionPSSHMap);

                    // Example: with MAX_SESSIONS at 2, adding a third entry closes and removes the
                    // oldest, leaving two.
                    if (sessionList.size() > MAX_SESSIONS) {
                        closeSession(sessionList.get(0));
                        sessionList.remove(0);
                    }
                }

                try {
                    // If opening fails, the exception is only printed, and the previous session
                    // and init data stay current.
                    sessionId = mediaDrm.openSession();
                    schemeData = lSchemeData;
                    postKeyRequest();

                } catch (NotProvisionedException e) {
                    e.printStackTrace();

                } catch (ResourceBusyException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the record after closing, so a later call with the same record closes nothing.
     */
    private void closeSession(SessionPSSHMap aSessionPsshMap) {
        if (aSessionPsshMap.sessionId != null) {
            mediaDrm.closeSession(aSessionPsshMap.sessionId);
            aSessionPsshMap.sessionId = null;
        }
        aSessionPsshMap.schemeData = null;
    }

    /**
     * Returns the byte offset of the data in a PSSH box. The header and system ID take 28 bytes;
     * for version 1 and above, a 4-byte key ID count and 16 bytes per key ID are added. Setting
     * aSkipDataSize adds 4 more to skip the data size field. Example: version 1 with 2 key IDs
     * gives 28 + 4 + 32 = 60, or 64 when skipping the size.
     */
    private int Cenc_Pssh_DataOffset(byte[] aPsshBox, Boolean aSkipDataSize) {
        int lOffset = Cenc_PSSH_SYSTEM_ID_OFF + Cenc_SYSTEM_ID_SIZE;          // skip size, type, version, flags and system ID
        // The version is the byte at offset 8, the first byte of the version-and-flags field.
        byte lVersion = aPsshBox[Cenc_PSSH_SYSTEM_ID_OFF - 4];
        if (lVersion > 0) {
            ParsableByteArray byteArray = new ParsableByteArray(aPsshBox);
            byteArray.setPosition(lOffset);
            int lKidCount = byteArray.readInt();

            lOffset += 4;                                                   // 4 bytes of KID count
            lOffset += 16 * lKidCount;                                      // each KID is 16 bytes
        }

        if (aSkipDataSize) {
            lOffset += 4;
        }
        return lOffset;
    }
}
