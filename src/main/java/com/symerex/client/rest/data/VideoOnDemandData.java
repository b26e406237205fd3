/*
 * Models an on-demand video item: identity, images, media details, episode numbering, credits,
 * rights, availability dates, series links, extended metadata and offers. The constructor presets
 * every field. Strings are empty, each list is its own empty ArrayList, and numbers and flags take
 * the shared defaults. Code can therefore loop over any list of a new instance without a null
 * check.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class VideoOnDemandData {

	public String id;
	public String name;
	public String type;
	public String thumbnail_id;
	public List<String> thumbnail_formats;
	public List<ImageData> images;
	public String sub_title;
	public String media_id;
	public String media_class;
	public String media_aspect_ratio;
	/**
	 * duration, season_number and episode_number are boxed, so they can be reassigned null later,
	 * whereas the dates below are primitive longs.
	 */
	public Long duration;
	public Integer season_number;
	public Integer episode_number;
	public String description;
	public List<String> genre_list;
	public List<String> category;
	public String year;
	public List<String> countries_of_production_list;
	public List<String> sku_ids;
	public List<String> directors_list;
	public List<String> actors_list;
	public List<String> content_policy_ids;
	public List<String> drm_rights;
	public List<String> video_flags;
	/**
	 * original_air_date, expires, upload_date and start_of_availability are primitive longs and
	 * cannot be null.
	 */
	public long original_air_date;
	public boolean is_location_chk_required;
	public long expires;
	public long upload_date;
	public long start_of_availability;
	public String network;
	public List<String> media_restrictions;
	public String series_id;
	public String series_name;
	public List<String> audio_language_list;
	public List<String> keyword_list;
	public String episode_id;
	public String provider_id;
	public boolean sprint_media2go_enabled;
	public String child_protection_rating;
	public List<ExtendedMetaData> extended_metadata_attribute;
	public List<OfferInfo> offers;
	
	public VideoOnDemandData() {
	    id = "";
		name = "";
		type = "";
		thumbnail_id = "";
		thumbnail_formats = new ArrayList<String>();
		images = new ArrayList<ImageData>();
		sub_title = "";
		media_id = "";
		media_class = "";
		media_aspect_ratio = "";
		duration = DefaultConstants.LONG_VALUE;
		season_number = DefaultConstants.INTEGER_VALUE;
		episode_number = DefaultConstants.INTEGER_VALUE;
		description = "";
		genre_list = new ArrayList<String>();
		category = new ArrayList<String>();
		year = "";
		countries_of_production_list = new ArrayList<String>();
		sku_ids = new ArrayList<String>();
		directors_list = new ArrayList<String>();
		actors_list = new ArrayList<String>();
		content_policy_ids = new ArrayList<String>();
		drm_rights = new ArrayList<String>();
		video_flags = new ArrayList<String>();
		// These dates are seeded from the Integer default widened with longValue(), not from the
		// long default used for duration above.
		original_air_date = DefaultConstants.INTEGER_VALUE.longValue();
		is_location_chk_required = DefaultConstants.BOOLEAN_VALUE;
		expires = DefaultConstants.INTEGER_VALUE.longValue();
		upload_date = DefaultConstants.INTEGER_VALUE.longValue();
		start_of_availability = DefaultConstants.INTEGER_VALUE.longValue();
		network = "";
		media_restrictions = new ArrayList<String>();
		series_id = "";
		series_name = "";
		audio_language_list = new ArrayList<String>();
		keyword_list = new ArrayList<String>();
		episode_id = "";
		provider_id = "";
		sprint_media2go_enabled = DefaultConstants.BOOLEAN_VALUE;
		child_protection_rating = "";
		// extended_metadata_attribute and offers start empty, so loops over them run zero times on
		// a fresh instance.
		extended_metadata_attribute = new ArrayList<ExtendedMetaData>();
		offers = new ArrayList<OfferInfo>();		
	}
}
