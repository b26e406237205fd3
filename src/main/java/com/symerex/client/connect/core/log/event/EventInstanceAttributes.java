/*
 * Stamps an event with a new random UUID, the schema version, and the server-clock time formatted
 * with the EventConstants timestamp pattern, all fixed once at construction.
 */
package com.symerex.client.connect.core.log.event;

import com.symerex.client.util.ServerClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class EventInstanceAttributes {

    public final String EventID;
    public final String EventSchemaVersion;
    public final String EventTriggeredTimestamp;

    public EventInstanceAttributes() {
        EventID = UUID.randomUUID().toString();
        EventSchemaVersion = EventConstants.EVENT_SCHEMA_VERSION;

        // Locale.US keeps the formatted digits ASCII whatever the device locale is.
        SimpleDateFormat fmt = new SimpleDateFormat(EventConstants.EVENT_TIMESTAMP_FORMAT, Locale.US);
        long currentTimeTemp = ServerClock.getInstance().getCurrentServerTimeMillis();
        Date getDate = new Date(currentTimeTemp);
        EventTriggeredTimestamp = fmt.format(getDate);
    }
}
