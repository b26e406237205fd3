/*
 * Converts media playback failures into one checked exception that carries a numeric error code
 * and a broad MEDIA_ERROR_TYPE category. The codes are long constants grouped by category, and
 * each group shares its upper hex digits, such as 0x8002xxxx for codec errors. The (code, message)
 * constructor stores the code as given and leaves the type UNDEFINED_ERROR. The two Throwable
 * constructors pass the cause to setErrorCodeAndType, which picks both code and type from the
 * cause's class. Callers read the result through getErrorNo and getType.
 */
package com.symerex.client.mediaengine;

import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.NotProvisionedException;

import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.AudioDecoderException;
import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.drm.DecryptionException;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MediaException extends Exception {

    private static final long serialVersionUID = -2779852911687826248L;

    /**
     * Broad category of a failure. Only the Throwable constructors set it, so an exception built
     * from an explicit code always reports UNDEFINED_ERROR.
     */
    enum MEDIA_ERROR_TYPE {
        MEDIAENGINE_ERROR,
        CODEC_ERROR,
        CRYPTO_ERROR,
        DRM_ERROR,
        STREAM_ERROR,
        NETWORK_ERROR,
        UNDEFINED_ERROR
    }

    /**
     * Default code for m_errno, and the result for any cause that matches none of the known
     * exception types.
     */
    public static final long unknown                       = 0x80010000L;

    // MediaEngine Errors
    public static final long stateChangeNotAllowed         = 0x80010001L;
    public static final long invalidRequestForState        = 0x80010002L;
    public static final long invalidArguments              = 0x80010004L;
    public static final long outOfMemory                   = 0x80010003L;

    // Codec Errors
    public static final long decoderInitError              = 0x80020001L;
    public static final long decoderQueryError             = 0x80020002L;
    public static final long codecError                    = 0x80020003L;
    public static final long audioDecoderError             = 0x80020005L;
    public static final long subtitleDecoderError          = 0x80020006L;

    // Encryption Related Errors
    public static final long cryptoError                   = 0x80030008L;
    public static final long encoderUnsupportedError       = 0x80030009L;

    // License Related Errors
    public static final long unsupportedDrmError           = 0x80040001L;
    public static final long keyExpiredError               = 0x80040002L;
    public static final long notProvisionedError           = 0x80040003L;
    public static final long decryptionError               = 0x80040700L;

    // Base code for license failures; a hex code from the cause's message is added to it
    public static final long getLicenseFail                = 0x80040000L;

    // Playback Errors
    public static final long playbackError                 = 0x80050000L;
    public static final long behindliveWindowError         = 0x80050001L;
    public static final long illegalSeekPosError           = 0x80050002L;
    public static final long invalidAudioTimeStampError    = 0x80050003L;
    public static final long parserError                   = 0x80050004L;

    // Network Related Errors
    public static final long invalidResponseCodeError      = 0x80060001L;
    public static final long networkTimeoutError           = 0x80060042L;

    /**
     * Both fields keep these defaults when a Throwable constructor gets a null cause, since
     * setErrorCodeAndType then changes nothing.
     */
    private long m_errno = unknown;
    private MEDIA_ERROR_TYPE type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;

    /**
     * Uses the code as given; nothing checks that it is one of the constants above.
     */
    public MediaException(long code, String message) {
        super(message);
        m_errno = code;
    }

    public MediaException(Throwable e) {
        super(e);
        setErrorCodeAndType(e);
    }

    public MediaException(Throwable e, String message) {
        super(message, e);
        setErrorCodeAndType(e);
    }

    public long getErrorNo() {
        return m_errno;
    }

    public MEDIA_ERROR_TYPE getType() { return type; }

    /**
     * Walks an ordered instanceof chain and takes the first match, so a subclass test must stay
     * above any supertype test. For example, UnsupportedEncodingException is an IOException and
     * would otherwise land in the license-failure branch. Moving a check changes which code a
     * cause receives.
     */
    private void setErrorCodeAndType(Throwable throwable) {
        if (throwable != null) {
			if (throwable instanceof MediaCodecRenderer.DecoderInitializationException) {
                m_errno = decoderInitError;
                type = MEDIA_ERROR_TYPE.CODEC_ERROR;
            } else if (throwable instanceof MediaCodecUtil.DecoderQueryException) {
                m_errno = decoderQueryError;
                type = MEDIA_ERROR_TYPE.CODEC_ERROR;
            } else if (Util.SDK_INT >= 21 && throwable instanceof MediaCodec.CodecException) {
                m_errno = codecError;
                type = MEDIA_ERROR_TYPE.CODEC_ERROR;
            } else if (throwable instanceof AudioDecoderException) {
                m_errno = audioDecoderError;
                type = MEDIA_ERROR_TYPE.CODEC_ERROR;
            } else if (throwable instanceof SubtitleDecoderException) {
                m_errno = subtitleDecoderError;
                type = MEDIA_ERROR_TYPE.CODEC_ERROR;
            } else if (throwable instanceof MediaCryptoException) {
                m_errno = cryptoError;
                type = MEDIA_ERROR_TYPE.CRYPTO_ERROR;
            } else if (throwable instanceof UnsupportedEncodingException) {
                m_errno = encoderUnsupportedError;
                type = MEDIA_ERROR_TYPE.CRYPTO_ERROR;
            } else if (throwable instanceof UnsupportedDrmException) {
                m_errno = unsupportedDrmError;
                type = MEDIA_ERROR_TYPE.DRM_ERROR;
            } else if (throwable instanceof KeysExpiredException) {
                m_errno = keyExpiredError;
                type = MEDIA_ERROR_TYPE.DRM_ERROR;
            } else if (throwable instanceof NotProvisionedException) {
                m_errno = notProvisionedError;
                type = MEDIA_ERROR_TYPE.DRM_ERROR;
            } else if (throwable instanceof DecryptionException) {
                m_errno = decryptionError;
                type = MEDIA_ERROR_TYPE.DRM_ERROR;
            } else if (throwable instanceof BehindLiveWindowException) {
                m_errno = behindliveWindowError;
                type = MEDIA_ERROR_TYPE.STREAM_ERROR;
            } else if (throwable instanceof IllegalSeekPositionException) {
                m_errno = illegalSeekPosError;
                type = MEDIA_ERROR_TYPE.STREAM_ERROR;
            } else if (throwable instanceof HttpDataSource.InvalidResponseCodeException) {
                m_errno = invalidResponseCodeError;
                type = MEDIA_ERROR_TYPE.NETWORK_ERROR;
            } else if (throwable instanceof AudioTrack.InvalidAudioTrackTimestampException) {
                m_errno = invalidAudioTimeStampError;
                type = MEDIA_ERROR_TYPE.STREAM_ERROR;
            } else if (throwable instanceof ParserException) {
                m_errno = parserError;
                type = MEDIA_ERROR_TYPE.STREAM_ERROR;
            } else if (throwable instanceof HttpDataSource.HttpDataSourceException) {
                m_errno = networkTimeoutError;
                type = MEDIA_ERROR_TYPE.NETWORK_ERROR;
            } else if (throwable instanceof IOException) {
                // Stays 0, giving exactly getLicenseFail, when the message is null, not
                // hexadecimal, or above 7FFFFFFF, since parseInt throws in each case and the empty
                // catch swallows it.
                int errorCode = 0;
                try {
                    errorCode = Integer.parseInt(throwable.getMessage(), 16);
                } catch (Exception e) {}
                // A negative hex message lowers the code below the base; for example, "-10" gives
                // 0x80040000 - 0x10 = 0x8003FFF0.
                m_errno = getLicenseFail + errorCode;
                type = MEDIA_ERROR_TYPE.DRM_ERROR;
            }else {
                m_errno = unknown;
                type = MEDIA_ERROR_TYPE.UNDEFINED_ERROR;
            }
        }
    }
}
