/*
 * Implements StreamSession against the stream manager REST service. The constructor fixes a
 * reference type and builds one post body; acquire sends play and records authorization and the
 * keep-alive interval; sendHeartbeat sends heartbeats whose result is dropped; release sends stop.
 * Each request is a Single that makes the blocking call when subscribed on the io scheduler, and
 * acquire and release handle their results on the main thread. Callers read the shared mAuthorized
 * and mKeepAliveIntervalInMS through checkAuthorization and getHeartbeatIntervalMS.
 */
package com.symerex.client.media.StreamManager;

import android.os.Build;

import com.symerex.client.media.MediaInitParams;
import com.symerex.client.media.PlayableParams;
import com.symerex.client.media.RecordingPlayableParams;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.media.mediaUtils.MobiMediaUtil;
import com.symerex.client.rest.data.StreamManagerPostData;
import com.symerex.client.rest.data.StreamManagerResponse;
import com.symerex.client.util.AppUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.ServerClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SymeRexStreamManagerSession implements StreamSession {

    public static final int SYMEREX_STREAMMANAGER_SEND_DEFAULT_INTERVAL = 30 * 1000; // 30 seconds in ms
    private final Logger mLogger;
    private final StreamManagerData mStreamManagerData;
    private final StreamManagerAPI mStreamManagerAPI;
    private final String mRefType;
    /**
     * Starts at 30000 ms and may be replaced by keep_alive_time from a successful acquire.
     */
    private long mKeepAliveIntervalInMS;
    /**
     * Set to true only when acquire succeeds and cleared by release; heartbeats never change it.
     */
    private boolean mAuthorized;

    protected SymeRexStreamManagerSession(final MediaInitParams mediaInitParams, final PlayableParams playableParams,
                                         final String externalURL, final StreamManagerAPI streamManagerAPI) {
        mLogger = LoggerFactory.getLogger(SymeRexStreamManagerSession.class.getSimpleName());
        mKeepAliveIntervalInMS = SYMEREX_STREAMMANAGER_SEND_DEFAULT_INTERVAL;
        mAuthorized = false;
        mStreamManagerData = createStreamManagerData(mediaInitParams, playableParams, externalURL);
        mStreamManagerAPI = streamManagerAPI;
        // VOD gives vod, a recording that is not catchup gives recording, and anything else,
        // including live and catchup recordings, gives channel. The cast runs only after the media
        // type check has confirmed a recording.
        if (playableParams.getMediaType() == MediaConstants.MEDIA_TYPE.VOD ) {
            mRefType = "vod";
        } else if (playableParams.getMediaType() == MediaConstants.MEDIA_TYPE.RECORDING &&
                !((RecordingPlayableParams) playableParams).isCatchup()) {
            mRefType = "recording";
        } else {
            mRefType = "channel";
        }
    }

    /**
     * Takes the shared StreamManagerAPI singleton from the delegate's REST connector and the init
     * context.
     */
    public SymeRexStreamManagerSession(final MediaInitParams mediaInitParams, final PlayableParams playableParams,
                                      final String externalURL){
        this(mediaInitParams, playableParams, externalURL,
                StreamManagerAPI.getInstance(mediaInitParams.getDelegate().getRestConnector(), mediaInitParams.getContext()));
    }

    /**
     * Builds the request body once; every later play, heartbeat and stop sends this same object,
     * so its position and network type stay as they were at construction.
     */
    private StreamManagerData createStreamManagerData(final MediaInitParams mediaInitParams, final PlayableParams playableParams,
                                                       final String externalURL) {
        final String skuID = playableParams.getSkuID();
        final String refId = playableParams.getMediaID();
        final String nativeDeviceID = AppUtil.getDeviceId(mediaInitParams.getContext());
        // The device model is sent as deviceType and the build fingerprint as nativeDeviceType.
        final String deviceType = Build.MODEL;
        final String nativeDeviceType =  Build.FINGERPRINT;
        // Live streams send the current server time in milliseconds as the position and None as
        // the duration; other types send the seek position and duration from the params.
        final String currentStreamPosition = Long.toString(playableParams.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE ?
                ServerClock.getInstance().getCurrentServerTimeMillis() : playableParams.getSeekPosition());
        final String duration = (playableParams.getMediaType() == MediaConstants.MEDIA_TYPE.LIVE ?
                "None" : Long.toString(playableParams.getDuration()));
        final String sessionId = "";
        final String networkType = NetworkUtil.getNetworkInfo(mediaInitParams.getContext()).networkType.toString();

        final StreamManagerPostData streamManagerPostData = new StreamManagerPostData(
                skuID,
                refId,
                nativeDeviceID,
                deviceType,
                nativeDeviceType,
                MediaConstants.MEDIA_TRANSPORT.DASH.toString(),
                currentStreamPosition,
                duration,
                externalURL,
                sessionId,
                networkType
        );

        return new StreamManagerData(mediaInitParams.getProfileID(), mediaInitParams.getDelegate(), streamManagerPostData);
    }

    /**
     * Sends action play with the body built in the constructor and handles the reply on the main
     * thread; errorCode 0 counts as authorized, and any other code as refused.
     */
    @Override
    public void acquire(final PlayableParams playableParams, final StreamSession.StreamSessionCallback streamSessionCallback) {
        sendActionToStreamManager("play")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StreamManagerResponse>() {
                    @Override
                    public void call(final StreamManagerResponse streamManagerResponse) {
                        if (streamManagerResponse.errorCode == 0) {
                            mAuthorized = true;
                            // keep_alive_time is a string of milliseconds, e.g. "15000" becomes
                            // 15000 ms. A value that fails to parse falls back to 30000, and one
                            // rejected by MobiUtil.isValid leaves the previous interval.
                            if (MobiUtil.isValid(streamManagerResponse.keep_alive_time)) {
                                try {
                                    mKeepAliveIntervalInMS = Long.parseLong(streamManagerResponse.keep_alive_time);
                                } catch (final NumberFormatException nfe) {
                                    mLogger.warn("Could not parse keep_alive_time from the response: {}, set to default value : {}",
                                            streamManagerResponse.keep_alive_time, SYMEREX_STREAMMANAGER_SEND_DEFAULT_INTERVAL);
                                    mKeepAliveIntervalInMS = SYMEREX_STREAMMANAGER_SEND_DEFAULT_INTERVAL;
                                }
                            }
                            // The interval is stored before the callback, so a caller that starts
                            // heartbeat timers from it sees the new value.
                            streamSessionCallback.callback(MobiMediaUtil.streamSessionCallbackObj(mAuthorized,
                                                                 streamManagerResponse.errorMessage, streamManagerResponse.errorCode));
                        } else {
                            mLogger.error("Could not acquire stream error : {}, Code {}",
                                          streamManagerResponse.errorMessage, streamManagerResponse.errorCode);
                            // mAuthorized is left as it was, which is false for a new session.
                            streamSessionCallback.callback(MobiMediaUtil.streamSessionCallbackObj(mAuthorized,
                                                                 streamManagerResponse.errorMessage, streamManagerResponse.errorCode));
                        }
                    }
                });
    }

    @Override
    public void checkAuthorization(StreamSessionCallback streamSessionCallback) {
        streamSessionCallback.callback(MobiMediaUtil.streamSessionCallbackObj(mAuthorized, "", -1));
    }

    @Override
    public void sendHeartbeat() {
        // Every heartbeat reports state play, and its Boolean result is discarded.
        sendHeartbeatToStreamManager()
                .subscribeOn(Schedulers.io())
                .subscribe(); // ignore the return value.
    }

    @Override
    public long getHeartbeatIntervalMS() {
        return mKeepAliveIntervalInMS;
    }

    @Override
    public void release() {
        sendActionToStreamManager("stop")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<StreamManagerResponse>() {
                    @Override
                    public void call(StreamManagerResponse streamManagerResponse) {
                        // Cleared on every response, including responses that carry an error code.
                        mAuthorized = false;
                    }
                });
    }

    /**
     * Same blocking call pattern as sendActionToStreamManager, but through the heartbeat request,
     * and mapped to true only for errorCode 0.
     */
    private Single<Boolean> sendHeartbeatToStreamManager(){
        return Single.create(new Single.OnSubscribe<StreamManagerResponse>() {
            @Override
            public void call(final SingleSubscriber<? super StreamManagerResponse> singleSubscriber) {
                final StreamManagerResponse streamManagerResponse = mStreamManagerAPI.sendHeartbeatActionToStreamManager(
                        mStreamManagerData.mProfileID,
                        mRefType,
                        "play",
                        mStreamManagerData.getMediaDelegate().getAuthTokenBearer(),
                        mStreamManagerData.mStreamManagerPostData);

                if (!singleSubscriber.isUnsubscribed()) {
                    singleSubscriber.onSuccess(streamManagerResponse);
                }
            }
        }).map(new Func1<StreamManagerResponse, Boolean>() {
            @Override
            public Boolean call(StreamManagerResponse streamManagerResponse) {
                return (streamManagerResponse.errorCode == 0);
            }
        });
    }

    /**
     * Runs the blocking REST call on whichever thread subscribes, which is the io scheduler here.
     * The bearer token is read at each subscription, so each request uses the delegate's current
     * token.
     */
    private Single<StreamManagerResponse> sendActionToStreamManager(final String action) {
        return Single.create(new Single.OnSubscribe<StreamManagerResponse>() {
            @Override
            public void call(final SingleSubscriber<? super StreamManagerResponse> singleSubscriber) {
                mLogger.debug("From Media Library sendActionToStreamManager() : profile_id = " + mStreamManagerData.mProfileID
                        + ", ref_type = " + mRefType +  ", action = " + action);
                mLogger.debug("From Media Library sendActionToStreamManager() : StreamManagerPostData = "
                        + mStreamManagerData.mStreamManagerPostData.getString());


                final StreamManagerResponse streamManagerResponse = mStreamManagerAPI.sendActionToStreamManager(
                        mStreamManagerData.mProfileID,
                        mRefType,
                        action,
                        mStreamManagerData.getMediaDelegate().getAuthTokenBearer(),
                        mStreamManagerData.mStreamManagerPostData);

                // Nothing is emitted once the subscriber has unsubscribed, although the request
                // has already been sent.
                if (!singleSubscriber.isUnsubscribed()) {
                    singleSubscriber.onSuccess(streamManagerResponse);
                }
            }
        });
    }
}
