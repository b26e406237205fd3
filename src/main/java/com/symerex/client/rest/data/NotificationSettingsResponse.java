/*
 * Callers can iterate the list without a null check unless a parsed response sets it to null.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification settings stored for a profile; the list starts empty.
 */
public class NotificationSettingsResponse {
    public List<NotificationSettingsGetListItem> notification_settings = new ArrayList<NotificationSettingsGetListItem>();
}
