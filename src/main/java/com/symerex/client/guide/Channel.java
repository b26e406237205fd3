package com.symerex.client.guide;

import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ExtendedMetaData;

import java.util.ArrayList;

/**
 * Client-side view of one channel built from ChannelData; list fields are copied so later changes
 * to the source lists do not show through.
 */
public class Channel {
    /*
     * Original channel data
     */
    private ChannelData mOrigData;

    /*
     * Type of channel
     */
    private String mType;

    /*
     * Name of the channel
     */
    private String mName;

    /*
     * Description for the channel
     */
    private String mDescription;

    /*
     * ID of the channel
     */
    private String mId;

    /*
     * Thumbnail ID of the channel
     */
    private String mThumbnailId;

    /*
     * Media class of the media associated with the channel
     */
    private String mMediaClass;

    /*
     * Media ID of the media associated with the channel
     */
    private String mMediaId;

    /*
     * Media aspect ratio of the media associated with the channel
     */
    private String mMediaAspectRatio;

    /*
     * List of SKUs associated with the channel
     */
    private ArrayList<String> mSkuIds;

    /*
     * List of available formats of the thumbnail image
     */
    private ArrayList<String> mThumbnailFormats;

    /*
     * Event media ID associated with the channel
     */
    private String mEventMediaId;

    /*
     * Channel catchup duration
     */
    private long mCatchupDuration;

    /*
     * List of category classification
     */
    private ArrayList<String> mCategories;

    /*
     * Whether channel has program data
     */
    private boolean mHasProgramData;

    /*
     * Whether channel is blacked out based on location
     */
    private boolean mIsBlackedOut;

    /*
     * Channel position
     */
    private int mTunerPosition;

    /*
     * Network name
     */
    private String mNetwork;

    /*
     * List of DRM rights
     */
    private ArrayList<String> mDrmRights;

    /*
     * Extended metadata
     */
    private ArrayList<ExtendedMetaData> mExtendedMetadata;

    public Channel(ChannelData data) {
        mOrigData = data;
        initialize(data);
    }
    /**
     * Missing numeric fields become -1 and missing flags become false; missing lists stay null,
     * except extended metadata, which must be non-null or the copy throws.
     */
    void initialize(ChannelData data) {
        setType(data.type);
        setId(data.id);
        setName(data.name);
        setThumbnailId(data.thumbnail_id);
        setMediaClass(data.media_class);
        setMediaId(data.media_id);
        setMediaAspectRatio(data.media_aspect_ratio);
        setSKUIds(data.sku_ids != null ? new ArrayList<>(data.sku_ids) : null);
        setThumbnailFormats(data.thumbnail_formats != null ? new ArrayList<>(data.thumbnail_formats) : null);
        setEventMediaId(data.event_media_id);

        setCatchupDuration(data.catchup_duration != null ? data.catchup_duration : -1);
        setCategories(data.category != null ? new ArrayList<>(data.category) : null);
        setHasProgramData(data.has_program_data != null ? data.has_program_data : false);
        // Blackout is taken from is_location_chk_reqd.
        setIsBlackedOut(data.is_location_chk_reqd != null ? data.is_location_chk_reqd : false);
        setTunerPosition(data.tuner_position != null ? data.tuner_position: -1);
        setDescription(data.description);

        setNetwork(data.network);
        setDrmRights(data.drm_rights != null ? new ArrayList<>(data.drm_rights) : null);
        setExtendedMetadata(new ArrayList<>(data.extended_metadata_attribute));
    }

    /**
     * Channels are equal when their ids match; mId must be non-null for equals and hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Channel)
        {
            Channel other = (Channel)obj;
            return this.mId.equals(other.mId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    public ChannelData getData () {
        return mOrigData;
    }

    /**
     * Returns the type of channel.
     *
     * @return Type of channel
     */
    public String getType() {
        return mType;
    }

    void setType(String type)
    {
        mType = type;
    }


    /**
     * Gets the name of the channel.
     *
     * @return The name of the channel.
     */
    public String getName() {
        return mName;
    }

    void setName(String name)
    {
        mName = name;
    }


    /**
     * Gets the description of the channel.
     *
     * @return The description of the channel
     */
    public String getDescription() {return mDescription;}

    void setDescription(String description)
    {
        mDescription = description;
    }

    /**
     * Gets the channel ID.
     *
     * @return The channel ID
     */
    public String getId() {
        return mId;
    }

    void setId (String id)
    {
        mId = id;
    }

    /**
     * Gets the channel thumbnail ID.
     *
     * @return The channel thumbnail ID
     */
    public String getThumbnailId() {
        return mThumbnailId;
    }

    void setThumbnailId(String id)
    {
        mThumbnailId = id;
    }

    /**
     * Gets the channel media-class.
     *
     * @return The channel media class
     */
    public String getMediaClass() {
        return mMediaClass;
    }

    void setMediaClass (String mediaClass)
    {
        mMediaClass = mediaClass;
    }

    /**
     * Gets the channel media-id.
     *
     * @return The channel media-id
     */
    public String getMediaId() {
        return mMediaId;
    }

    void setMediaId (String mediaId)
    {
        mMediaId = mediaId;
    }


    /**
     * Gets the media aspect ratio of the media associated with the channel.
     *
     * @return Aspect Ratio
     */
    public String getMediaAspectRatio() {
        return mMediaAspectRatio;
    }

    void setMediaAspectRatio (String ratio)
    {
        mMediaAspectRatio = ratio;
    }

    /**
     * Gets the list of SKUs related to the channel.
     *
     * @return The list of skuIds related to the channel.
     */
    public ArrayList<String> getSKUIds() {
        return mSkuIds;
    }

    void setSKUIds(ArrayList<String> skuIds)
    {
        mSkuIds = skuIds;
    }

    /**
     * Gets the list of available formats for thumbnail images
     * related to the channel.
     *
     * @return The list of available formats for thumbnail images
     */
    public ArrayList<String> getThumbnailFormats() {
        return mThumbnailFormats;
    }

    void setThumbnailFormats(ArrayList<String> formats)
    {
        mThumbnailFormats = formats;
    }


    /**
     * Gets the event media ID related to the channel.
     *
     * @return The event media ID related to the channel
     */
    public String getEventMediaId() {
        return mEventMediaId;
    }

    void setEventMediaId (String mediaId)
    {
        mEventMediaId = mediaId;
    }


    /**
     * Gets the channel catchup duration.
     *
     * @return Catchup duration
     */
    public long getCatchupDuration() {return mCatchupDuration;}

    void setCatchupDuration (long time)
    {
        mCatchupDuration = time;
    }

    /**
     * Gets the list of channel categories.
     *
     * @return Categories of channel
     */
    public ArrayList<String> getCategories() { return mCategories;}

    void setCategories (ArrayList<String> category)
    {
        mCategories = category;
    }

    /**
     * Determines if the channel has program data
     *
     * @return Whether the channel has program data
     */
    public boolean hasProgramData() { return mHasProgramData;}

    void setHasProgramData (boolean has)
    {
        mHasProgramData = has;
    }

    /**
     * Determines if the channel is blacked out based on location
     *
     * @return Whether the channel is blacked out based on location
     */
    public boolean isBlackedOut() { return mIsBlackedOut;}

    void setIsBlackedOut (boolean isBlackedOut)
    {
        mIsBlackedOut = isBlackedOut;
    }

    /**
     * Gets the channel position
     *
     * @return The channel position
     */
    public int getTunerPosition() {
        return mTunerPosition;
    }

    /**
     * Gets the channel position for display, used to give positional info to user
     * @return The channel position in a user friendly way
     */
    public String getTunerPositionDisplayText() {
        int position = getTunerPosition();
        return position >= 0 ? String.format("%03d", position) : "xxx";
    }

    void setTunerPosition(int position) {
        mTunerPosition = position;
    }


    /**
     * Gets the network
     *
     * @return The network
     */
    public String getNetwork() { return mNetwork;}

    void setNetwork (String network)
    {
        mNetwork = network;
    }

    /**
     * Gets the drm rights
     *
     * @return The drm rights
     */
    public ArrayList<String> getDrmRights() { return mDrmRights;}

    void setDrmRights (ArrayList<String> drmRights)
    {
        mDrmRights = drmRights;
    }

    /**
     * Gets the extended Metadata
     *
     * @return The extended metadata
     */
    public ArrayList<ExtendedMetaData> getExtendedMetadata() { return mExtendedMetadata;}

    void setExtendedMetadata (ArrayList<ExtendedMetaData> extendedMetadata)
    {
        mExtendedMetadata = extendedMetadata;
    }
}
