/*
 * Models a recorded program as plain public fields: identifiers, scheduled and actual times,
 * status, series links and catalogue metadata. The constructor fills every field. Strings start
 * empty, each list is a new empty ArrayList, and numbers and flags take the shared defaults, so a
 * fresh instance can be read straight away.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class Recording {

	public String id;
	public String name;
	/**
	 * These times are long numbers, while actual_start_time and actual_end_time further down are
	 * strings, so comparing the two sets needs parsing first.
	 */
	public long recording_start_time;
	public long start_time;
	public String program_id;
	public long end_time;
	public long recording_end_time;
	public String channel_id;
	public String recording_status;
	public String media_id;
	public boolean conflict_status;
	public boolean is_series;
	public String netpvr_shard_id;
	public List<String> sku_id;
	public String media_class;
	public String series_id;
	public String series_name;
	public String profile_id;
	public String backend_channel_id;
	public String child_protection_rating;
	public String guide_provider;
	public String post_roll_duration;
	public List<String> genre_list;
	public String thumbnail_id;
	public long quarantine_time;
	public String actual_start_time;
	public String actual_end_time;
	public String sub_title;
	public String description;
	public long createDateTime;
	public long lastModifiedDateTime;
	public List<String> thumbnail_formats;
	public List<String> category;
	public String rec_uid;
	/**
	 * The user-requested bounds are boxed Long, unlike the primitive times above, so they can hold
	 * null if a caller assigns it after construction.
	 */
	public Long user_requested_start_time;
	public Long user_requested_end_time;
	public String shared_ref_id;

	public Recording() {
	    id = "";
		name = "";
		recording_start_time = DefaultConstants.LONG_VALUE;
		start_time = DefaultConstants.LONG_VALUE;
		program_id = "";
		end_time = DefaultConstants.LONG_VALUE;
		recording_end_time = DefaultConstants.LONG_VALUE;
		channel_id = "";
		recording_status = "";
		media_id = "";
		conflict_status = DefaultConstants.BOOLEAN_VALUE;
		is_series = DefaultConstants.BOOLEAN_VALUE;
		netpvr_shard_id = "";
		// Each list gets its own ArrayList, so two instances never share list contents.
		sku_id = new ArrayList<String>();
		media_class = "";
		series_id = "";
		series_name = "";
		profile_id = "";
		backend_channel_id = "";
		child_protection_rating = "";
		guide_provider = "";
		post_roll_duration = "";
		genre_list = new ArrayList<String>();
		thumbnail_id = "";
		quarantine_time = DefaultConstants.LONG_VALUE;
		actual_start_time = "";
		actual_end_time = "";
		sub_title = "";
		description = "";
		createDateTime = DefaultConstants.LONG_VALUE;
		lastModifiedDateTime = DefaultConstants.LONG_VALUE;
		thumbnail_formats = new ArrayList<String>();
		category = new ArrayList<String>();
		rec_uid = "";
		user_requested_start_time = DefaultConstants.LONG_VALUE;
		user_requested_end_time = DefaultConstants.LONG_VALUE;
		shared_ref_id = "";
	}
}
