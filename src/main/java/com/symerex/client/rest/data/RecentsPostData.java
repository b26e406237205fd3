/*
 * Wraps a list of recents entries for posting. The no-argument form leaves the list empty, while
 * the argument form builds exactly one entry from its parameters.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class RecentsPostData {
	
public List<RecentsListItem> recentlist_items;
	
	public RecentsPostData(){
		recentlist_items = new ArrayList<RecentsListItem>();
	}
	
	public RecentsPostData(String ref_id, String ref_type, String em_format,
			String category, String duration, String position,  Long created_time, String percentCompleted, boolean completed){
		
		// recent_id is not set here, so it keeps the empty string from the item constructor.
		RecentsListItem eventItem = new RecentsListItem();
		eventItem.ref_id = ref_id;
		eventItem.ref_type = ref_type;
		eventItem.em_format = em_format;
		eventItem.category = category;
		eventItem.duration = duration;
		eventItem.current_stream_position = position;
		eventItem.creation_time = created_time;
		eventItem.percent_completed = percentCompleted;
		eventItem.completed = completed;
		// The list is created only after the item is filled, and it holds that single entry.
		recentlist_items = new ArrayList<RecentsListItem>();
		recentlist_items.add(eventItem);
	}

}
