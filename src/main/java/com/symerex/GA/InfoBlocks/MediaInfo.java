/*
 * Records ten media and player settings given to the constructor as custom dimensions, with no
 * later setters.
 */
package com.symerex.GA.InfoBlocks;

public final class MediaInfo extends InfoBlockBase {

    /**
     * Each argument maps to a fixed slot, for example closedCaptioningEnabled to 32 and drmType to
     * 5; null arguments are kept but not sent.
     */
    public MediaInfo(
            final String closedCaptioningEnabled,
            final String closedCaptioningLanguageSet,
            final String skuID,
            final String videoPlayerName,
            final String videoPlayerCodec,
            final String mediaAspectRatio,
            final String mediaQuality,
            final String url,
            final String drmType,
            final String drmCertificationVersion) {

            addDimension(32, closedCaptioningEnabled);
            addDimension(33, closedCaptioningLanguageSet);
            addDimension(34, skuID);

            addDimension(7, videoPlayerName);
            addDimension(8, videoPlayerCodec);
            addDimension(37, mediaAspectRatio);
            addDimension(35, mediaQuality);
            addDimension(36, url);
            addDimension(5, drmType);
            addDimension(6, drmCertificationVersion);
    }

}
