package com.symerex.client.connect.core.new_sequencer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The base event used for advancing and interacting during the sequencing.
 */
public class RXSequenceEvent {

    /**
     * The only event type this class defines; EventType lists no allowed values, so any string is
     * accepted.
     */
    public static final String TYPE_CANCELLED = "cancelled";

    /**
     * SOURCE retention means the annotation is dropped at compile time and is not checked at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {
    }

    private final String mEventType;
    private final Object mData;

    /**
     * Creates a new {@link RXSequenceEvent} with the provided event type and data.
     *
     * @param eventType event type
     * @param data data attached to the event
     */
    public RXSequenceEvent(@EventType String eventType, Object data) {
        mEventType = eventType;
        // Stored as given; null is allowed for data, as in the cancel event.
        mData = data;
    }

    /**
     * Returns the event type.
     *
     * @return event type
     */
    public String getEventType() {
        return mEventType;
    }

    /**
     *  Object attached to the RXSequenceEvent event to be handled by interested parties
     * @return attached data, may be null
     */
    public Object getData() {
        return mData;
    }
}
