/*
 * Collects playback statistics as metrics and dimensions; each setter returns this for chaining.
 * Times, bitrate and bytes are parsed as floats, with unparseable text stored as 0.
 */
package com.symerex.GA.InfoBlocks;

public final class MediaStatsInfo extends InfoBlockBase {

    public final MediaStatsInfo setMediaStartupTime(final String mediaStartupTime) {
        addMetric(1, mediaStartupTime);
        return this;
    }

    public final MediaStatsInfo setConsumedMediaDuration(final String consumedMediaDuration) {
        addMetric(2, consumedMediaDuration);
        return this;
    }

    public final MediaStatsInfo setVideoEndReason(final String videoEndReason) {
        addDimension(17, videoEndReason);
        return this;
    }

    /**
     * Takes separate strings for the dimension and the metric, so the display text and the numeric
     * value can differ.
     */
    public final MediaStatsInfo setVideoStartTimestamp(final String videoStartTimestampDimension, final String videoStartTimestampMetric) {
        addMetric(9, videoStartTimestampMetric);
        addDimension(62, videoStartTimestampDimension);
        return this;
    }

    public final MediaStatsInfo setVideoEndTimestamp(final String videoEndTimestampDimension, final String videoEndTimestampMetric) {
        addMetric(13, videoEndTimestampMetric);
        addDimension(70, videoEndTimestampDimension);
        return this;
    }

    public final MediaStatsInfo setBitRate(final String bitRate) {
        addMetric(10, bitRate);
        return this;
    }

    public final MediaStatsInfo setBytesReceived(final String bytesReceived) {
        addMetric(11, bytesReceived);
        return this;
    }

    public final MediaStatsInfo setHighestVariant(final String highestVariant) {
        addDimension(66, highestVariant);
        return this;
    }

    /**
     * One string fills both dimension 68 and metric 14; "30" gives "30" and 30.0.
     */
    public final MediaStatsInfo setVideoStartPosition(final String videoStartPosition) {
        addDimension(68, videoStartPosition);
        addMetric(14, videoStartPosition);
        return this;
    }

    public final MediaStatsInfo setVideoEndPosition(final String videoEndPosition) {
        addMetric(15, videoEndPosition);
        // String.valueOf turns a null position into the text "null", which is sent, whereas
        // setVideoStartPosition stores null, which is skipped.
        addDimension(69, String.valueOf(videoEndPosition));
        return this;
    }
}
