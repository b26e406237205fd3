/*
 * Describes one channel's media, offers, images and catchup, timeshift and recording settings as
 * public fields with empty or zero defaults.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ChannelData {

    public String type = "";
    public String id = "";
    public String name = "";
    public String thumbnail_id = "";
    /**
     * Each list starts empty rather than null, so callers can loop over it or add to it at once.
     */
    public List<ImageData> images = new ArrayList<ImageData>();
    public String media_class= "";
    public String media_id= "";
    public String media_aspect_ratio= "";
    public List<String> sku_ids = new ArrayList<String>();
    public List<OfferInfo> offers = new ArrayList<OfferInfo>();
    public List<String> thumbnail_formats = new ArrayList<String>();
    public String event_media_id= "";
    /**
     * Flags and numbers here are boxed types that default to false or zero through
     * DefaultConstants.
     */
    public Boolean is_catchup_enabled = DefaultConstants.BOOLEAN_VALUE;
    public Long catchup_duration = DefaultConstants.LONG_VALUE;
    public List<String> category = new ArrayList<String>();
    public Boolean has_program_data = DefaultConstants.BOOLEAN_VALUE;
    public Integer tuner_position = DefaultConstants.INTEGER_VALUE;
    public String description = "";
    public String network = "";
    /**
     * A separate field from catchup_duration; both start at 0, and nothing in this class keeps the
     * two equal.
     */
    public Long catchupDuration = DefaultConstants.LONG_VALUE;
    public Boolean is_location_chk_reqd = DefaultConstants.BOOLEAN_VALUE;
    public List<String> drm_rights = new ArrayList<String>();
    public List<ExtendedMetaData> extended_metadata_attribute = new ArrayList<ExtendedMetaData>();
    /**
     * A boxed Long, unlike tuner_position, which is an Integer.
     */
    public Long channel_number = DefaultConstants.LONG_VALUE;
    public Boolean is_recording_enabled = DefaultConstants.BOOLEAN_VALUE;
    public Boolean is_timeshift_enabled = DefaultConstants.BOOLEAN_VALUE;
    public Long timeshift_duration = DefaultConstants.LONG_VALUE;

}
