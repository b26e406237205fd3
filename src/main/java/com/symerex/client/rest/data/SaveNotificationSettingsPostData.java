/*
 * Wraps notification settings for posting. The argument constructor builds a list holding one
 * entry made from the given push identifiers and enabled events.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SaveNotificationSettingsPostData {

	public List<NotificationSettingsListItem> notification_settings;

	public SaveNotificationSettingsPostData(){
		notification_settings = new ArrayList<NotificationSettingsListItem>();
	}

	public SaveNotificationSettingsPostData(String push_id, String push_type, String bundle_id,
			List<String> enabled_events){

		NotificationSettingsListItem eventItem = new NotificationSettingsListItem();
		eventItem.push_id = push_id;
		eventItem.push_type = push_type;
		eventItem.bundle_id = bundle_id;
		// The caller's list is stored by reference, so later changes to it show up in this entry.
		eventItem.enabled_events = enabled_events;
		notification_settings = new ArrayList<NotificationSettingsListItem>();
		notification_settings.add(eventItem);
	}

}
