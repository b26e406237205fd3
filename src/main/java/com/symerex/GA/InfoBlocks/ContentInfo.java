package com.symerex.GA.InfoBlocks;

/**
 * Collects content details as custom dimensions, and for duration also as a metric. Each setter
 * returns this, so calls can be chained, and writing a slot again replaces its earlier value.
 */
public final class ContentInfo extends InfoBlockBase {

    /**
     * Example: new ContentInfo().setContentName("a").setAssetID("b") fills dimensions 9 and 38 on
     * one instance.
     */
    public final ContentInfo setContentName(final String contentName) {
        addDimension(9, contentName);
        return this;
    }

    public final ContentInfo setAssetID(final String assetID) {
        addDimension(38, assetID);
        return this;
    }

    public final ContentInfo setLiveChannelName(final String liveChannelName) {
        addDimension(10, liveChannelName);
        return this;
    }

    public final ContentInfo setProgramID(final String programID) {
        addDimension(40, programID);
        return this;
    }

    public final ContentInfo setMediaID(final String mediaID) {
        addDimension(41, mediaID);
        return this;
    }

    public final ContentInfo setGenreList(final String genreList) {
        addDimension(12, genreList);
        return this;
    }

    public final ContentInfo setContentNetwork(final String contentNetwork) {
        addDimension(13, contentNetwork);
        return this;
    }

    public final ContentInfo setContentProviderID(final String contentProviderID) {
        addDimension(42, contentProviderID);
        return this;
    }

    public final ContentInfo setContentType(final String contentType) {
        addDimension(15, contentType);
        return this;
    }

    public final ContentInfo setSeriesName(final String seriesName) {
        addDimension(16, seriesName);
        return this;
    }

    public final ContentInfo setSeriesID(final String SeriesID) {
        addDimension(63, SeriesID);
        return this;
    }

    /**
     * Writes the same text twice: dimension 67 keeps it as given, metric 12 parses it as a float.
     * So "90" becomes dimension "90" and metric 90.0, while "1:30" keeps its text but turns the
     * metric into 0.
     */
    public final ContentInfo setContentDuration(final String contentDuration) {
        addDimension(67, contentDuration);
        addMetric(12, contentDuration);
        return this;
    }

    public final ContentInfo setContentEMFormat(final String emFormat) {
        addDimension(100, emFormat);
        return this;
    }

    public final ContentInfo setContentHost(final String contentHost) {
        addDimension(101, contentHost);
        return this;
    }

    public final ContentInfo setContentAssetType(final String contentAssetType) {
        addDimension(108, contentAssetType);
        return this;
    }

    /**
     * Dimension 106; like the other setters, a null value is stored but not sent.
     */
    public final ContentInfo setContentOrderingSource(final String contentOrderingSource) {
        addDimension(106, contentOrderingSource);
        return this;
    }
}
