package com.symerex.client.connect.core.log.event;

public class EventTypeAttributes {

    /**
     * Comments: string fields are public and mutable.
     */
    public String EventType; // Enumeration SCREEN, PAGE, TRACK, IDENTITY, QOS
    public String EventClass; // Contextual grouping information (For e.g BROWSE, AUTH, DEVICE, LIFECYCLE etc)events
    public String EventCategory; // Sub classification within the class for finer granularity
}
