/*
 * Describes one program with schedule times, series and episode data, credits, images, offers and
 * catchup, timeshift and recording settings as public fields. Numbers and flags are primitives, so
 * they read 0 or false when unset and are never null. Lists start empty, and strings start as "".
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ProgramData {



    public String id = "";
	public String name = "";
	public String description = "";
	public String type = "";
	public List<String> sku_ids = new ArrayList<String>();
	public List<OfferInfo> offers = new ArrayList<OfferInfo>();

	/**
	 * Times are primitive longs whose 0 default cannot be told apart from a real zero value.
	 */
	public long start_time = DefaultConstants.LONG_VALUE;
	public long end_time = DefaultConstants.LONG_VALUE;
	public long expires = DefaultConstants.LONG_VALUE;
	public long start_of_availability = DefaultConstants.LONG_VALUE;
	public long duration = DefaultConstants.LONG_VALUE;
	public boolean allow_recording = DefaultConstants.BOOLEAN_VALUE;
	public String thumbnail_id = "";
	public List<String> thumbnail_formats = new ArrayList<String>();
	public boolean is_episode = DefaultConstants.BOOLEAN_VALUE;
	public boolean is_live = DefaultConstants.BOOLEAN_VALUE;
	public String channel_id = "";
	public List<String> genre_list = new ArrayList<String>();
	public List<String> video_flags = new ArrayList<String>();
	/**
	 * Season, episode and year values are strings, so no numeric parsing happens here.
	 */
	public String year = "";
	public boolean is_repeat = DefaultConstants.BOOLEAN_VALUE;
	public String series_id = "";
	public String series_name = "";
	public String series_description = "";
	public long original_air_date = DefaultConstants.LONG_VALUE;
	public boolean letter_box = DefaultConstants.BOOLEAN_VALUE;
	public List<String> category = new ArrayList<String>();
	public String child_protection_rating = "";
	public int parental_control_minimum_age = DefaultConstants.INTEGER_VALUE;
	public String episode_id = "";
	public String season_number = "";
	public String episode_number = "";
	public List<String> directors_list = new ArrayList<String>();
	public List<String> scriptwriters_list = new ArrayList<String>();
	public List<String> actors_list = new ArrayList<String>();
	public List<ImageData> images = new ArrayList<ImageData>();
	public List<String> drm_rights = new ArrayList<String>();
	public boolean is_location_chk_reqd = DefaultConstants.BOOLEAN_VALUE;
	/**
	 * These settings mirror ChannelData's, but here they are primitives that cannot be null, while
	 * ChannelData uses boxed types.
	 */
	public boolean is_catchup_enabled = DefaultConstants.BOOLEAN_VALUE;
	public long catchup_duration = DefaultConstants.LONG_VALUE;
	public boolean is_timeshift_enabled = DefaultConstants.BOOLEAN_VALUE;
	public long timeshift_duration = DefaultConstants.LONG_VALUE;
	public boolean is_recording_enabled = DefaultConstants.BOOLEAN_VALUE;


	public long suspension_time = DefaultConstants.LONG_VALUE;
	public String shared_ref_id = "";
	/**
	 * A primitive long, unlike channel_id above, which is a string.
	 */
	public long linked_channel_number = DefaultConstants.LONG_VALUE;

}
