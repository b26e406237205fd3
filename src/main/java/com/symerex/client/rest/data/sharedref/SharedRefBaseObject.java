/*
 * Holds the descriptive metadata for a shared reference, such as titles, images, genres, credits,
 * series position and production details, as public fields with empty or default values.
 */
package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.DefaultConstants;
import com.symerex.client.rest.data.ImageData;

import java.util.ArrayList;
import java.util.List;

public class SharedRefBaseObject {
    public String id = "";
    public String name = "";
    public String sub_title = "";
    public String description = "";
    public String type = "";
    public String thumbnail_id = "";
    /**
     * Each list field starts as a new mutable ArrayList per instance, unlike the immutable empty
     * collections in ExperimentData, so callers can add to it directly.
     */
    public List<String> thumbnail_formats = new ArrayList<>();
    public List<ImageData> images = new ArrayList<>();
    public List<String> category = new ArrayList<>();
    public List<String> genre_list = new ArrayList<>();
    public String child_protection_rating = "";
    public List<String> advisory_list = new ArrayList<>();
    public List<String> actors_list = new ArrayList<>();
    public List<String> directors_list = new ArrayList<>();
    public String series_id = "";
    public String series_name = "";
    public String season_number = "";
    public String episode_number = "";
    /**
     * A primitive long, unlike the boxed Long times in HintedAssetRef, so it can never be null and
     * falls back to DefaultConstants.LONG_VALUE.
     */
    public long original_air_date = DefaultConstants.LONG_VALUE;
    public String year = "";
    public String network = "";
    public List<String> countries_of_production_list = new ArrayList<>();
    public List<String> keyword_list = new ArrayList<>();
}
