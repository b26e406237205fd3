/*
 * Loggers tell the two kinds apart by getEventTypeAttributes() returning null for a plain line.
 * The payload is the only mutable part: a subclass fills it in after construction, and it stays
 * null otherwise.
 */
package com.symerex.client.connect.core.log;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.EventTypeAttributes;

/**
 * One item that MobiLog hands to its loggers: either a plain log line (tag, level, format and
 * arguments) or an analytics event (type, class and category, plus a payload set by the subclass).
 * An event has no level or format, and a log line has no type attributes.
 */
public class EventLog {

    public final String mTag;
    public final EventConstants.LogLevel mLogLevel;
    public final String mFormat;
    /**
     * The caller's varargs array is stored as it is, not copied.
     */
    public final Object[] mArgs;

    private final EventTypeAttributes mEventTypeAttributes;
    /**
     * Not final, because subclasses set it after calling super; it stays null for plain lines.
     */
    private EventPayload mPayload;

    /**
     * A plain log line; the format is slf4j ("{}") or printf style, filled from the arguments.
     */
    public EventLog(String tag, EventConstants.LogLevel logLevel, String format, Object... args) {
        mTag = tag;
        mLogLevel = logLevel;
        mFormat = format;
        mArgs = args;
        // This null is what marks the item as a plain log line.
        mEventTypeAttributes = null;
    }

    /**
     * An event.
     *
     * @param eventType     one of {@link EventConstants.Type}
     * @param eventClass    the grouping, e.g. one of {@link EventConstants.Class}
     * @param eventCategory the subclass's CATEGORY
     */
    public EventLog(String eventType, String eventClass, String eventCategory) {
        // Nulls in the line fields mark an event, which has no level or format to render.
        mTag = null;
        mLogLevel = null;
        mFormat = null;
        mArgs = null;
        mEventTypeAttributes = new EventTypeAttributes();
        mEventTypeAttributes.EventType = eventType;
        mEventTypeAttributes.EventClass = eventClass;
        mEventTypeAttributes.EventCategory = eventCategory;
    }

    /**
     * @return the type, class and category of an event, or null for a plain log line
     */
    public EventTypeAttributes getEventTypeAttributes() {
        return mEventTypeAttributes;
    }

    public EventPayload getPayload() {
        return mPayload;
    }

    /**
     * Protected, so only subclasses attach a payload; nothing checks that it is set only once.
     */
    protected void setPayload(EventPayload payload) {
        mPayload = payload;
    }
}
