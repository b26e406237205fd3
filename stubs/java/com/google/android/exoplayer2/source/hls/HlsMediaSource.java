/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HLS stream. Preparing it loads the playlist and, for a master playlist, the first variant's
 * media playlist. The variants make one track group, and the audio, subtitle and closed-caption
 * renditions one group each; a sample mime type comes from the CODECS attribute. The media
 * playlist gives the duration, and a playlist without #EXT-X-ENDLIST is live: its window starts
 * at its default position three target durations before its end. No segment is loaded, so the
 * event handler and listener hear nothing.
 */
public final class HlsMediaSource implements MediaSource {

    private static final String PLAYLIST_MIME_TYPE = "application/x-mpegURL";
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The event handler and listener are dropped in this stub, unlike ExoPlayer, which reports
     * load events to them.
     */
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource(Listener listener) throws IOException {
        // The playlists load here, blocking the caller's thread; ExoPlayer loads them on its own
        // loading thread.
        String playlist = load(manifestUri);
        List<Format> variants = new ArrayList<Format>();
        List<Format> audios = new ArrayList<Format>();
        List<Format> subtitles = new ArrayList<Format>();
        List<Format> captions = new ArrayList<Format>();
        List<Map<String, String>> renditions = new ArrayList<Map<String, String>>();
        String firstVariantUri = null;
        String audioCodec = null;
        Map<String, String> streamInf = null;
        for (String line : playlist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = attributes(line);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                renditions.add(attributes(line));
            } else if (streamInf != null && line.length() > 0 && !line.startsWith("#")) {
                String codecs = streamInf.get("CODECS");
                String[] resolution = streamInf.containsKey("RESOLUTION")
                        ? streamInf.get("RESOLUTION").split("x") : null;
                variants.add(new Format(String.valueOf(variants.size()), PLAYLIST_MIME_TYPE,
                        sampleMimeType(codecs), codecs, number(streamInf.get("BANDWIDTH")),
                        resolution != null ? number(resolution[0]) : Format.NO_VALUE,
                        resolution != null ? number(resolution[1]) : Format.NO_VALUE,
                        streamInf.containsKey("FRAME-RATE") ? Float.parseFloat(streamInf.get("FRAME-RATE"))
                                : Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null, null));
                if (audioCodec == null) {
                    audioCodec = codecOfType(codecs, MimeTypes.BASE_TYPE_AUDIO);
                }
                if (firstVariantUri == null) {
                    firstVariantUri = line;
                }
                streamInf = null;
            }
        }
        for (Map<String, String> rendition : renditions) {
            String type = rendition.get("TYPE");
            String id = rendition.containsKey("NAME") ? rendition.get("NAME") : rendition.get("GROUP-ID");
            String language = rendition.get("LANGUAGE");
            if ("AUDIO".equals(type)) {
                audios.add(new Format(id, PLAYLIST_MIME_TYPE, audioCodec != null
                        ? MimeTypes.getMediaMimeType(audioCodec) : "audio/x-unknown", audioCodec,
                        Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                        number(rendition.get("CHANNELS")), Format.NO_VALUE, 0, language, null));
            } else if ("SUBTITLES".equals(type)) {
                subtitles.add(Format.createTextSampleFormat(id, "text/vtt", null, Format.NO_VALUE, 0,
                        language, null));
            } else if ("CLOSED-CAPTIONS".equals(type)) {
                captions.add(Format.createTextSampleFormat(id, "application/cea-608", null,
                        Format.NO_VALUE, 0, language, null));
            }
        }
        String mediaPlaylist = playlist;
        if (firstVariantUri != null) {
            // Only the first variant's media playlist is read in this stub; ExoPlayer loads the
            // playlist of the variant it plays.
            mediaPlaylist = load(Uri.parse(URI.create(manifestUri.toString()).resolve(firstVariantUri).toString()));
        } else if (playlist.contains("#EXT-X-STREAM-INF")) {
            throw new ParserException("Master playlist without variants: " + manifestUri);
        } else {
            variants.add(new Format("0", PLAYLIST_MIME_TYPE, sampleMimeType(null), null,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, 0, null, null));
        }

        long durationUs = 0;
        long targetDurationUs = 0;
        boolean hasEndTag = false;
        for (String line : mediaPlaylist.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String duration = line.substring(8);
                int comma = duration.indexOf(',');
                durationUs += (long) (Double.parseDouble(comma >= 0 ? duration.substring(0, comma)
                        : duration) * C.MICROS_PER_SECOND);
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = Long.parseLong(line.substring(22).trim()) * C.MICROS_PER_SECOND;
            } else if (line.equals("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            }
        }
        long defaultPositionUs = hasEndTag ? 0 : Math.max(0, durationUs - 3 * targetDurationUs);

        List<TrackGroup> groups = new ArrayList<TrackGroup>();
        groups.add(new TrackGroup(variants.toArray(new Format[0])));
        for (List<Format> renditionFormats : Arrays.asList(audios, subtitles, captions)) {
            if (!renditionFormats.isEmpty()) {
                groups.add(new TrackGroup(renditionFormats.toArray(new Format[0])));
            }
        }
        listener.onSourceInfoRefreshed(new SinglePeriodTimeline(durationUs, defaultPositionUs,
                C.TIME_UNSET, true, !hasEndTag), playlist,
                new TrackGroupArray(groups.toArray(new TrackGroup[0])));
    }

    private String load(Uri uri) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            String playlist = new String(Util.toByteArray(dataSource.open(uri)), "UTF-8");
            if (!playlist.trim().startsWith("#EXTM3U")) {
                throw new ParserException("Not an HLS playlist: " + uri);
            }
            return playlist;
        } finally {
            dataSource.close();
        }
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<String, String>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            attributes.put(matcher.group(1), value.startsWith("\"")
                    ? value.substring(1, value.length() - 1) : value);
        }
        return attributes;
    }

    private static int number(String value) throws ParserException {
        try {
            return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    /** The first codec of the base type ("video" or "audio") in a CODECS list, or null. */
    private static String codecOfType(String codecs, String baseType) {
        if (codecs != null) {
            for (String codec : codecs.split(",")) {
                String mimeType = MimeTypes.getMediaMimeType(codec);
                if (mimeType != null && mimeType.startsWith(baseType + "/")) {
                    return codec.trim();
                }
            }
        }
        return null;
    }

    /** A variant's sample mime type: its video codec's, else its audio codec's, else unknown video. */
    private static String sampleMimeType(String codecs) {
        String codec = codecOfType(codecs, MimeTypes.BASE_TYPE_VIDEO);
        if (codec == null) {
            codec = codecOfType(codecs, MimeTypes.BASE_TYPE_AUDIO);
        }
        return codec != null ? MimeTypes.getMediaMimeType(codec) : "video/x-unknown";
    }
}
