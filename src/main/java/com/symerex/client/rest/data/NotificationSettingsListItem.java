/*
 * Unlike the item that is read back, every field here starts null, the event list included, until
 * a caller sets it.
 */
package com.symerex.client.rest.data;

import java.util.List;

/**
 * One push registration to save, with the events it is enabled for.
 */
public class NotificationSettingsListItem {
    public String push_id;
    public String push_type;
    public String bundle_id;
    public List<String> enabled_events;
}
