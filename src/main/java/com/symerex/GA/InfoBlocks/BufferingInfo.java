/*
 * Stores two buffering values as custom metrics 6 and 7; the setters replace them later.
 */
package com.symerex.GA.InfoBlocks;

public final class BufferingInfo extends InfoBlockBase {

    public BufferingInfo(final String bufferingTime, final String numberOfBufferingEvents) {
        addMetric(6, bufferingTime);
        addMetric(7, numberOfBufferingEvents);
    }

    /**
     * Replaces metric 6; text that does not parse as a float is stored as 0.
     */
    public final void setBufferingTime(final String bufferingTime) {
        addMetric(6, bufferingTime);
    }

    public final void setNumberOfBufferingEvents(final String numberOfBufferingEvents) {
        addMetric(7, numberOfBufferingEvents);
    }
}
