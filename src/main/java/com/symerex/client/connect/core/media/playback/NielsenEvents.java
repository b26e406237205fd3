/*
 * Forwards playback and ID3 metering events to the Nielsen App SDK for live channels whose
 * extended metadata asks for it. A lazily created singleton posts every SDK step except the
 * opt-out URL lookup onto a main-looper Handler, so those steps run in call order on one thread
 * and share mAppSdk and mPlayingChannel without locking. Until init's task has stored an SDK, the
 * other calls only log or do nothing, and getOptOutURL returns null. onPlaying sets
 * mPlayingChannel, which onStop clears and which gates onID3. ID3 payloads are parsed by hand: a
 * v2.4 header is skipped and, if the first frame is PRIV, its owner string is sent to the SDK.
 */
package com.symerex.client.connect.core.media.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.guide.Channel;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.rest.data.ExtendedMetaData;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import java.nio.ByteBuffer;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending events related to nielsen metrics
 */
public class NielsenEvents {
    public static final String TAG = NielsenEvents.class.getSimpleName();

    /**
     * if bsi has nielsen_check_required key, then determine if nielsen platform needed or not based on its value
     * true - Nielsen event logging required, false - Nielsen event logging not required.
     */
    private static final String NIELSEN_CHECK_REQD_KEY = "em_nielsen_chk_reqd_bsi";

    /**
     * All posted work runs on the main thread, which keeps the SDK calls and field updates in
     * order.
     */
    private final Handler mHandler;
    private static NielsenEvents sInstance;
    private Context mContext;
    private AppSdk mAppSdk;
    /**
     * Non-null only between a metered onPlaying and the next onStop; it marks a session as active.
     */
    private Channel mPlayingChannel;

    private NielsenEvents(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mContext = context.getApplicationContext();
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static NielsenEvents getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NielsenEvents(context);
        }

        return sInstance;
    }


    /**
     * Only LIVE media can qualify. The first extended-metadata entry with the check key and
     * exactly one value decides, through Boolean.parseBoolean, so "TRUE" gives true and "yes"
     * gives false. If no entry matches, or the entry holds two values, the result is false.
     */
    private boolean needsNielsen(MediaConstants.MEDIA_TYPE mediaType, Channel channel) {
        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
            MobiLog.getLog().d(TAG, "App => EPG: check extended metadata for {}", NIELSEN_CHECK_REQD_KEY);

            // look for nielsen check required key in ext metadata
            for (ExtendedMetaData extendedMetaData : channel.getExtendedMetadata()) {
                if (NIELSEN_CHECK_REQD_KEY.equals(extendedMetaData.fieldName) && extendedMetaData.fieldValue.size() == 1) {
                    boolean result = Boolean.parseBoolean(extendedMetaData.fieldValue.get(0));
                    MobiLog.getLog().d(TAG, "EPG => App: nielsen check required = {}", result);
                    return result;
                }
            }

            MobiLog.getLog().d(TAG, "EPG => App: nielsen check not required");
            return false;
        } else {
            MobiLog.getLog().d(TAG, "EPG => App: nielsen check not required");
            return false;
        }
    }

    public void init() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // construct application parameters
                JSONObject data = new JSONObject();

                try {
                    data.put("appName", mContext.getString(R.string.app_name));
                    data.put("appVersion", "1.0");
                    data.put("sfcode", mContext.getString(R.string.nielsen_sfcode));
                    data.put("appId", mContext.getString(R.string.nielsen_app_id));

                    // The debug flag is added only when the resource reads "true", with case
                    // ignored.
                    if ("true".equalsIgnoreCase(mContext.getString(R.string.nielsen_devDebug))) {
                        data.put("nol_devDebug", "true");
                    }
                } catch (JSONException e) {
                    // After this failure the SDK is still created, using whatever keys were
                    // already added.
                    MobiLog.getLog().e(TAG, "Got JSONException putting together nielsen params: {}", e);
                }

                String config = data.toString();
                MobiLog.getLog().d(TAG, "App => NielsenSDK: getInstance(config={})", config);

                AppSdk appSdk = AppSdk.getInstance(
                        mContext.getApplicationContext(),
                        config,
                        new NielsenAppNotifier()
                );

                MobiLog.getLog().d(TAG, "NielsenSDK => App: return app SDK instance {}", appSdk);

                // Only logs; the returned instance is stored below even when null or invalid.
                if (appSdk == null || !AppSdk.isValid()) {
                    // Display message for not creating the Nielsen App SDK object properly
                    MobiLog.getLog().e(TAG, "Failed in creating the Nielsen App SDK object");
                }

                // Later methods check only that this is non-null before calling the SDK.
                mAppSdk = appSdk;
            }
        });
    }

    /**
     * Posted so that it runs after any pending init and in order with the other SDK calls.
     */
    public void disableMeter(final boolean value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAppSdk != null) {
                    MobiLog.getLog().d(TAG, "App => NielsenSDK: disable Nielsen API: {}", value);
                    AppSdk.appDisableApi(value);
                }
            }
        });
    }

    /**
     * Reads mAppSdk directly on the calling thread without posting, so it returns null until
     * init's posted task has run.
     */
    public String getOptOutURL() {
        String optOutUrl = null;

        if (mAppSdk != null) {
            MobiLog.getLog().d(TAG, "App => NielsenSDK: get opt out URL string");
            optOutUrl = AppSdk.userOptOutURLString();
            MobiLog.getLog().d(TAG, "NielsenSDK => App: opt out url: {}", optOutUrl);
        }

        return optOutUrl;
    }

    public void setOptOut(final String value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAppSdk != null) {
                    MobiLog.getLog().d(TAG, "App => NielsenSDK: set opt out value {}", value);
                    AppSdk.userOptOut(value);
                }
            }
        });
    }

    /**
     * A second onPlaying before onStop is ignored, so the SDK sees only one play per session. The
     * channel is recorded only when an SDK exists.
     */
    public void onPlaying(final MediaConstants.MEDIA_TYPE mediaType, final Channel channel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayingChannel == null && needsNielsen(mediaType, channel)) {
                    MobiLog.getLog().d(TAG, "Media Engine => App: onPlaying()");
                    if (mAppSdk != null) {
                        // Builds a one-key JSON object holding the channel's name.
                        String playedMessage = new JSONObject(Collections.singletonMap("channelName", channel.getName())).toString();
                        MobiLog.getLog().d(TAG, "App => NielsenSDK: play {}", playedMessage);
                        AppSdk.play(playedMessage);

                        String metaMessage = getAdModel(channel);
                        MobiLog.getLog().d(TAG, "App => NielsenSDK: loadMetadata {}", metaMessage);
                        AppSdk.loadMetadata(metaMessage);

                        mPlayingChannel = channel;
                    } else {
                        MobiLog.getLog().e(TAG, "Cannot notify nielsen of play event; no sdk instance");
                    }
                }
            }
        });
    }


    /**
     * Get the ad model
     *
     * @param channel Channel
     * @return String ad model in String format
     */
    private String getAdModel(final Channel channel) {
        // Builds a fixed one-key JSON object; the channel argument is not read.
        String adModel = "1";

        return new JSONObject(Collections.singletonMap("adModel", adModel)).toString();
    }

    /**
     * Stops only an active session and clears it, so a repeated onStop sends no further stop to
     * the SDK.
     */
    public void onStop() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayingChannel != null) {
                    MobiLog.getLog().d(TAG, "App => NielsenSDK: stop");
                    AppSdk.stop();
                    mPlayingChannel = null;
                }
            }
        });
    }

    /**
     * Offsets found in the wrapped buffer are indexes into id3Payload itself. For example, with a
     * 10-byte header, a PRIV frame at 10 and an owner string of 5 non-zero bytes followed by 0,
     * the offset is 20 and the length is 5, so those 5 bytes are sent as a string.
     */
    public void onID3(final byte[] id3Payload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayingChannel != null) {
                    MobiLog.getLog().d(TAG, "Media Engine => App: onID3 payload");

                    ByteBuffer id3Data = ByteBuffer.wrap(id3Payload);

                    MobiLog.getLog().d(TAG, "App => App: seek to ID3 PRIV frame");

                    if (seekToID3Frame(id3Data)) {
                        MobiLog.getLog().d(TAG, "App => App: find PRIV owner ID range");

                        // Reads from the position left by seekToID3Frame, which is the start of
                        // the first frame.
                        final Pair<Integer, Integer> rangePair = findPRIVOwnerID(id3Data);
                        final int offset = rangePair.first;
                        final int length = rangePair.second;

                        // A length of 0 means the first frame was not PRIV or its owner string was
                        // empty.
                        if (length > 0) {
                            String nid3 = new String(id3Payload, offset, length);
                            MobiLog.getLog().d(TAG, "App => NielsenSDK: send ID3 owner ID {}", nid3);
                            AppSdk.sendID3(nid3);
                        } else {
                            MobiLog.getLog().d(TAG, "App => App: no PRIV owner ID, ignoring");
                        }
                    } else {
                        MobiLog.getLog().d(TAG, "App => App: could not find PRIV frame, ignoring");
                    }
                } else {
                    MobiLog.getLog().d(TAG, "App => App: nielsen event received, but no playing channel");
                }
            }
        });
    }

    /**
     * Moves the buffer to the first frame after the tag header and returns true only for major
     * version 4. For any other version, or a buffer that fails isID3v2Tag, it returns false.
     */
    private boolean seekToID3Frame(ByteBuffer id3Data) {
        boolean id3PrivOwnerIDFound = false;

        if (isID3v2Tag(id3Data)) {
            // Uses an absolute position, because isID3v2Tag resets the buffer to its start.
            id3Data.position(3);  // skip "ID3" identifier

            final int EXTENDED_HEADER_FLAG = 0x40;     // 0100 0000

            final int majorVersion = id3Data.get();
            final int minorVersion = id3Data.get();
            MobiLog.getLog().d(TAG, "found id3 header with version 2.{}.{}", majorVersion, minorVersion);

            // Flags and size are read only for v2.4. Without an extended header the position ends
            // at 10, which is 3 identifier bytes plus 2 version bytes, 1 flag byte and 4 size
            // bytes.
            if (majorVersion == 4) {
                final int flags = id3Data.get();

                // skip tag size
                synchSafeToInt(id3Data);

                if ((flags & EXTENDED_HEADER_FLAG) == EXTENDED_HEADER_FLAG) {//extended header
                    int extHeaderSize = synchSafeToInt(id3Data);
                    // The extended header's size includes its own 4 size bytes, which were just
                    // read, so only the remainder is skipped. The move is clamped to the last byte
                    // so it cannot pass the limit.
                    id3Data.position(Math.min(id3Data.position() + extHeaderSize - 4, id3Data.limit() - 1));
                }

                id3PrivOwnerIDFound = true;
            } else {
                MobiLog.getLog().d(TAG, "Unsupported id3 tag version");
            }
        }

        return id3PrivOwnerIDFound;
    }

    /**
     * Reads from the current position and needs more than 10 bytes. mark and reset restore the
     * position whether or not the test passes.
     */
    private boolean isID3v2Tag(ByteBuffer data) {
        data.mark();
        final int length = data.limit();
        final boolean id3v2 = length > 10 && data.get() == 'I' && data.get() == 'D' && data.get() == '3' &&
                data.get() < 0xff && data.get() < 0xff && data.get() < 0x80 && data.get() < 0x80 && data.get() < 0x80 && data.get() < 0x80;
        data.reset();
        return id3v2;
    }


    /**
     * Returns (0, 0) unless the bytes at the current position spell PRIV with more than 10 bytes
     * remaining. mark and reset leave the buffer position unchanged.
     */
    private Pair<Integer, Integer> findPRIVOwnerID(ByteBuffer id3Data) {
        int offset = 0;
        int length = 0;

        id3Data.mark();

        // Frame layout: 4-byte id, 4-byte size, 2 flag bytes, then the data, whose owner string
        // ends at a zero byte.
        if (id3Data.remaining() > 10 && id3Data.get() == 'P' && id3Data.get() == 'R' && id3Data.get() == 'I' && id3Data.get() == 'V') {

            // skip frame size and the two flag bytes
            synchSafeToInt(id3Data);
            id3Data.get();
            id3Data.get();

            offset = id3Data.position();

            int ownerStringEnd = offset;

            // Counts non-zero bytes up to the first zero. If no zero byte occurs, the count runs
            // to the end of the buffer.
            while (id3Data.hasRemaining()) {
                final int b = id3Data.get();
                if (b != 0) {
                    ownerStringEnd++;
                } else {
                    // found end of owner id
                    break;
                }
            }

            length = ownerStringEnd - offset;
        }

        id3Data.reset();

        return Pair.create(offset, length);
    }

    /**
     * Consumes 4 bytes and joins them 7 bits apart. For example, bytes 00 00 02 01 give 2 << 7 + 1
     * = 257. Each byte is masked with 0xFF, so a set top bit is not dropped.
     */
    private int synchSafeToInt(ByteBuffer data) {
        final byte byte1 = data.get();
        final byte byte2 = data.get();
        final byte byte3 = data.get();
        final byte byte4 = data.get();
        return ((byte1 & 0xFF) << 21) + ((byte2 & 0xFF) << 14) + ((byte3 & 0xFF) << 7) + (byte4 & 0xFF);
    }

    /**
     * Receives SDK events and only logs them.
     */
    private class NielsenAppNotifier implements IAppNotifier {
        @Override
        public void onAppSdkEvent(long x, int y, String err) {
            MobiLog.getLog().d(TAG, "Nielsen onAppSdkEvent {}, {}, {}", x, y, err);
        }
    }

}
