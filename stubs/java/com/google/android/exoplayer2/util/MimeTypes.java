/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

/**
 * Mime types of tracks.
 */
public final class MimeTypes {

    public static final String BASE_TYPE_VIDEO = "video";
    public static final String BASE_TYPE_AUDIO = "audio";
    public static final String BASE_TYPE_TEXT = "text";

    private MimeTypes() {
    }

    /** The sample mime type of an RFC 6381 codec string, such as "avc1.4d401f", or null. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        codec = codec.trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return "video/avc";
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return "video/hevc";
        } else if (codec.startsWith("vp9")) {
            return "video/x-vnd.on2.vp9";
        } else if (codec.startsWith("mp4a")) {
            return "audio/mp4a-latm";
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return "audio/ac3";
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return "audio/eac3";
        } else if (codec.startsWith("opus")) {
            return "audio/opus";
        } else if (codec.startsWith("stpp")) {
            return "application/ttml+xml";
        } else if (codec.startsWith("wvtt")) {
            return "text/vtt";
        }
        // ExoPlayer maps further codecs, such as vp8 and dtsc, which give null here.
        return null;
    }

    /** The track type (a C.TRACK_TYPE_ constant) of a sample mime type. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith(BASE_TYPE_VIDEO + "/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith(BASE_TYPE_AUDIO + "/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith(BASE_TYPE_TEXT + "/") || "application/ttml+xml".equals(mimeType)
                || "application/cea-608".equals(mimeType) || "application/x-subrip".equals(mimeType)) {
            return C.TRACK_TYPE_TEXT;
        } else if ("application/id3".equals(mimeType) || "application/x-emsg".equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
