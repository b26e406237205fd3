/*
 * Models a series recording rule: its account and profile owners, target devices, channel, status
 * and timing, followed by a second block of recording and catalogue fields. The constructor fills
 * each field. Strings start empty, lists start as separate empty ArrayLists, and numbers and the
 * repeat flag take the shared defaults.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SeriesRecording {
	
	public String account_id;
	public String profile_id;
	public String series_id;
	public List<String> recording_devices;
	public String channel_id;
	public List<String> genre_list;
	public String carrier;
	public String product;
	public String version;
	public String guide_provider;
	public String recording_status;
	public String post_roll_duration;
	/**
	 * These are primitive longs, so an unset value reads as the shared default rather than null.
	 */
	public long most_recent_start_time;
	public long most_recent_end_time;
	public boolean allow_repeat_recording;
	public long expiry_time;

	public long recording_start_time;
	public long start_time;
	public long quarantine_time;
	/**
	 * These actual times are strings while the neighbouring times are longs, so comparing them
	 * needs parsing first.
	 */
	public String actual_start_time;
	public String actual_end_time;
	public String id;
	public String name;
	public String sub_title;
	public String description;
	/**
	 * key and rowKey start empty, and nothing in this class derives them from id.
	 */
	public String key;
	public String rowKey;
	public long createDateTime;
	public long lastModifiedDateTime;
	public String type;
	public String thumbnail_id;
	public List<String> thumbnail_formats;
	public List<String> category;
	
	public SeriesRecording(){
		account_id = "";
		profile_id = "";
		series_id = "";
		recording_devices = new ArrayList<String>();
		channel_id = "";
		genre_list = new ArrayList<String>();
		carrier = "";
		product = "";
		version = "";
		guide_provider = "";
		recording_status = "";
		post_roll_duration = "";
		most_recent_start_time = DefaultConstants.LONG_VALUE;
		most_recent_end_time = DefaultConstants.LONG_VALUE;
		allow_repeat_recording = DefaultConstants.BOOLEAN_VALUE;
		expiry_time = DefaultConstants.LONG_VALUE;
		recording_start_time = DefaultConstants.LONG_VALUE;
		start_time = DefaultConstants.LONG_VALUE;
		quarantine_time = DefaultConstants.LONG_VALUE;
		actual_start_time = "";
		actual_end_time = "";
		id = "";
		name = "";
		sub_title = "";
		description = "";
		key = "";
		rowKey = "";
		createDateTime = DefaultConstants.LONG_VALUE;
		lastModifiedDateTime = DefaultConstants.LONG_VALUE;
		type = "";
		thumbnail_id = "";
		thumbnail_formats = new ArrayList<String>();
		category = new ArrayList<String>();
	}

}
