/*
 * Models a series with descriptive text, images, cast, availability dates, categories, child
 * folders and offers. The constructor presets each field. Strings start empty and lists are new
 * empty ArrayLists. Dates and durations take the shared long default, and the three child holders
 * are fresh objects.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class SeriesData {

	public String id;
	public String name;
	public String description;
	public String type;
	public String thumbnail_id;
	public List<String> thumbnail_formats;
	public List<ImageData> images;
	public List<String> actors_list;
	public String network;
	public String provider_id;
	/**
	 * These dates are boxed Long, so they can be set to null after construction, unlike the
	 * primitive long dates in VideoOnDemandData.
	 */
	public Long expires;
	public Long start_of_availability;
	public Long upload_date;
	public String child_protection_rating;
	public List<String> category;
	public List<String> genre_list;
	public List<SubFolder> format;
	public Long latest_start_of_availability;
	public Long earliest_original_air_date;
	public Long latest_original_air_date;
	public Long latest_duration;
	/**
	 * children is a SubFolder, while vod_children and live_children use Children, so the two kinds
	 * of child listing have different shapes.
	 */
	public SubFolder children;
	public Children vod_children ;
	public Children live_children;
	public List<String> sku_ids;
	public List<OfferInfo> offers;
	

	public SeriesData(){
		id = "";
		name = "";
		description = "";
		type = "";
		thumbnail_id = "";
		thumbnail_formats = new ArrayList<String>();
		images = new ArrayList<ImageData>();
		actors_list = new ArrayList<String>();
		network = "";
		provider_id = "";
		expires = DefaultConstants.LONG_VALUE;
		start_of_availability = DefaultConstants.LONG_VALUE;
		upload_date = DefaultConstants.LONG_VALUE;
		child_protection_rating = "";
		category = new ArrayList<String>();
		genre_list = new ArrayList<String>();
		format = new ArrayList<SubFolder>();
		latest_start_of_availability = DefaultConstants.LONG_VALUE;
		earliest_original_air_date = DefaultConstants.LONG_VALUE;
		latest_original_air_date = DefaultConstants.LONG_VALUE;
		latest_duration = DefaultConstants.LONG_VALUE;
		// A fresh SubFolder has its list and counters preset, but its name is left unset.
		children = new SubFolder();
		vod_children = new Children();
		live_children = new Children();
		sku_ids = new ArrayList<String>();
		offers = new ArrayList<OfferInfo>();
	}
}
