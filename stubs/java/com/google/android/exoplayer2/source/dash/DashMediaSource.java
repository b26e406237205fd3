/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.dash;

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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DASH stream. Preparing it loads the MPD; each adaptation set of its first period makes a
 * track group of its representations, whose sample mime types come from their codecs. A static
 * MPD gives the duration; a dynamic one is live, with a window of its time shift buffer (or since
 * its availability start) that ends now, where playback starts. No chunk is loaded, so the chunk
 * source factory and the event listener are not used.
 */
public final class DashMediaSource implements MediaSource {

    private static final Pattern DURATION = Pattern.compile("^(-)?P(?:([\\d.]+)Y)?(?:([\\d.]+)M)?"
            + "(?:([\\d.]+)D)?(?:T(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?)?$");
    private static final Pattern DATE_TIME = Pattern.compile("(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)[Tt]"
            + "(\\d\\d):(\\d\\d):(\\d\\d)(\\.\\d+)?([Zz]|[+-]\\d\\d:?\\d\\d)?");

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public void prepareSource(Listener listener) throws IOException {
        DataSource dataSource = manifestDataSourceFactory.createDataSource();
        byte[] mpd;
        try {
            // The MPD is read once, on this thread; ExoPlayer's source loads it on a loader thread
            // and reloads a dynamic MPD as it updates.
            mpd = Util.toByteArray(dataSource.open(manifestUri));
        } finally {
            dataSource.close();
        }
        List<TrackGroup> groups = new ArrayList<TrackGroup>();
        List<Format> formats = new ArrayList<Format>();
        String type = null;
        long durationUs = C.TIME_UNSET;
        long timeShiftBufferDepthUs = C.TIME_UNSET;
        long availabilityStartTimeMs = C.TIME_UNSET;
        int periods = 0;
        boolean sawMpd = false;
        String[] set = null;
        String[] representation = null;
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(new ByteArrayInputStream(mpd), null);
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                String name = xpp.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("MPD".equals(name)) {
                        sawMpd = true;
                        type = xpp.getAttributeValue(null, "type");
                        durationUs = parseDurationUs(xpp.getAttributeValue(null, "mediaPresentationDuration"));
                        timeShiftBufferDepthUs = parseDurationUs(xpp.getAttributeValue(null, "timeShiftBufferDepth"));
                        availabilityStartTimeMs = parseDateTimeMs(xpp.getAttributeValue(null, "availabilityStartTime"));
                    } else if ("Period".equals(name) && ++periods == 1 && durationUs == C.TIME_UNSET) {
                        // Only the first Period's adaptation sets are read; ExoPlayer's timeline
                        // has a period for each Period element.
                        durationUs = parseDurationUs(xpp.getAttributeValue(null, "duration"));
                    } else if (periods == 1 && "AdaptationSet".equals(name)) {
                        // Child ContentProtection elements are skipped, so no DRM data is
                        // collected, unlike ExoPlayer's parser.
                        set = attributes(xpp, null);
                    } else if (set != null && "Representation".equals(name)) {
                        representation = attributes(xpp, set);
                    } else if (set != null && "AudioChannelConfiguration".equals(name)) {
                        (representation != null ? representation : set)[7] = xpp.getAttributeValue(null, "value");
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (representation != null && "Representation".equals(name)) {
                        formats.add(format(representation));
                        representation = null;
                    } else if (set != null && "AdaptationSet".equals(name)) {
                        if (!formats.isEmpty()) {
                            groups.add(new TrackGroup(formats.toArray(new Format[0])));
                        }
                        formats.clear();
                        set = null;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new ParserException(e);
        }
        if (!sawMpd || periods == 0) {
            throw new ParserException("Not a DASH manifest: " + manifestUri);
        }

        boolean dynamic = "dynamic".equals(type);
        long windowStartTimeMs = C.TIME_UNSET;
        long defaultPositionUs = 0;
        if (dynamic) {
            long nowMs = System.currentTimeMillis();
            durationUs = timeShiftBufferDepthUs != C.TIME_UNSET ? timeShiftBufferDepthUs
                    : availabilityStartTimeMs != C.TIME_UNSET ? (nowMs - availabilityStartTimeMs) * 1000
                    : C.TIME_UNSET;
            if (durationUs != C.TIME_UNSET) {
                windowStartTimeMs = nowMs - durationUs / 1000;
                // Playback starts at the live edge; ExoPlayer starts a presentation delay behind
                // it.
                defaultPositionUs = durationUs;
            }
        }
        // The manifest handed on is the MPD text; ExoPlayer passes its parsed DashManifest.
        listener.onSourceInfoRefreshed(new SinglePeriodTimeline(durationUs, defaultPositionUs,
                windowStartTimeMs, !dynamic || durationUs != C.TIME_UNSET, dynamic),
                new String(mpd, "UTF-8"), new TrackGroupArray(groups.toArray(new TrackGroup[0])));
    }

    /**
     * Reads id, mimeType, codecs, bandwidth, width, height, frameRate, channels (set later),
     * audioSamplingRate, lang and contentType, each taken from the adaptation set when the
     * element has none.
     */
    private static String[] attributes(XmlPullParser xpp, String[] inherited) {
        String[] names = {"id", "mimeType", "codecs", "bandwidth", "width", "height", "frameRate",
                null, "audioSamplingRate", "lang", "contentType"};
        String[] values = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = names[i] != null ? xpp.getAttributeValue(null, names[i]) : null;
            if (values[i] == null && inherited != null) {
                values[i] = inherited[i];
            }
        }
        return values;
    }

    private static Format format(String[] r) throws ParserException {
        String codecs = r[2];
        String sampleMimeType = codecs != null ? MimeTypes.getMediaMimeType(codecs.split(",")[0]) : null;
        if (sampleMimeType == null) {
            String mimeType = r[1] != null ? r[1] : r[10] != null ? r[10] + "/" : "";
            int trackType = MimeTypes.getTrackType(mimeType);
            sampleMimeType = trackType == C.TRACK_TYPE_TEXT ? mimeType
                    : mimeType.substring(0, Math.max(0, mimeType.indexOf('/'))) + "/x-unknown";
        }
        float frameRate = Format.NO_VALUE;
        if (r[6] != null) {
            String[] fraction = r[6].split("/");
            frameRate = Float.parseFloat(fraction[0])
                    / (fraction.length > 1 ? Float.parseFloat(fraction[1]) : 1);
        }
        // Channels come from any AudioChannelConfiguration, whatever its schemeIdUri; ExoPlayer
        // reads the value by scheme, while here a non-numeric value fails the whole parse through
        // number.
        return new Format(r[0], r[1], sampleMimeType, codecs, number(r[3]), number(r[4]),
                number(r[5]), frameRate, number(r[7]), number(r[8]), 0, r[9], null);
    }

    private static int number(String value) throws ParserException {
        try {
            return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ParserException(e);
        }
    }

    /** An xs:duration such as "PT1H2M3.5S" in microseconds, or C.TIME_UNSET for none. */
    private static long parseDurationUs(String value) throws ParserException {
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new ParserException("Bad duration: " + value);
        }
        double[] secondsPer = {0, 31556908, 2629739, 86400, 3600, 60, 1};
        double seconds = 0;
        for (int i = 2; i <= 7; i++) {
            if (m.group(i) != null) {
                seconds += Double.parseDouble(m.group(i)) * secondsPer[i - 1];
            }
        }
        return (long) ((m.group(1) != null ? -seconds : seconds) * C.MICROS_PER_SECOND);
    }

    /** An xs:dateTime in ms since the epoch, or C.TIME_UNSET for none. */
    private static long parseDateTimeMs(String value) throws ParserException {
        if (value == null) {
            return C.TIME_UNSET;
        }
        Matcher m = DATE_TIME.matcher(value.trim());
        if (!m.matches()) {
            throw new ParserException("Bad date-time: " + value);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long timeMs = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            timeMs += (long) (Double.parseDouble(m.group(7)) * 1000);
        }
        String zone = m.group(8);
        if (zone != null && zone.length() > 1) {
            String digits = zone.replace(":", "");
            int offsetMinutes = Integer.parseInt(digits.substring(1, 3)) * 60
                    + Integer.parseInt(digits.substring(3, 5));
            timeMs -= (zone.charAt(0) == '-' ? -offsetMinutes : offsetMinutes) * 60000L;
        }
        return timeMs;
    }
}
