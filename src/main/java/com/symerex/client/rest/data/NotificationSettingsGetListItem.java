/*
 * Both fields start as empty strings rather than null.
 */
package com.symerex.client.rest.data;

/**
 * One stored push registration: the push token and the sender it belongs to.
 */
public class NotificationSettingsGetListItem {
    public String push_id = "";
    public String bundle_id = "";
}
