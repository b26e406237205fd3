/*
 * Describes one recently watched entry: a typed reference, its format, category, progress and
 * whether it is completed.
 */
package com.symerex.client.rest.data;

public class RecentsListItem {

	public String recent_id;
	public String ref_id;
	public String ref_type;
	public String duration;
	public String current_stream_position;
	public Long creation_time;
	public String category;
	public boolean completed;
	public String em_format;
	public String percent_completed;
	
	/**
	 * Duration, position and percentage are strings here, while creation_time is a boxed Long
	 * taken from the shared long default.
	 */
	public RecentsListItem(){
		recent_id = "";
		ref_id = "";
		ref_type = "";
		duration = "";
		current_stream_position = "";
		creation_time = DefaultConstants.LONG_VALUE;
		category = "";
		completed = DefaultConstants.BOOLEAN_VALUE;
		em_format = "";
		percent_completed = "";
	}
}
