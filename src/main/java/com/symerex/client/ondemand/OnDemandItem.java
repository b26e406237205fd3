package com.symerex.client.ondemand;

import com.symerex.client.rest.data.VideoOnDemandData;

/**
 * Object to wrap VideoOnDemand data returned from the backend.
 */
public class OnDemandItem extends BaseOnDemandItem {

    /**
     * Reference to actual data that we got from the backend
     */
    private final VideoOnDemandData mOrigData;

    /**
     * Description can be override with this variable, for instances cleaning up html tags and such
     */
    private String mDesc;


    /**
     * Constructor of {@link OnDemandItem}.
     *
     * @param origData what data is related to this item that we got from backend
     * @param contentType type of content
     */
    public OnDemandItem(final VideoOnDemandData origData, final OnDemand.ContentType contentType) {
        // The backend data must not be null, because its fields are read straight away.
        super(contentType);
        this.mOrigData = origData;
        super.setName(origData.name);
        super.setId(origData.id);
        super.setThumbnailId(origData.thumbnail_id);
    }

    /**
     * Original data of which data belongs to this object
     *
     * @return original data object
     */
    public VideoOnDemandData getData() {
        return mOrigData;
    }

    /**
     * Set description of on demand item
     *
     * @param description description
     */
    public void setDescription(final String description) {
        // Setting null brings back the backend description.
        mDesc = description;
    }

    /**
     * Get Description that was set via {@see setDescription} or default to what was on original
     * object.
     *
     * @return description to use
     */
    public String getDescription() {
        return mDesc != null ? mDesc : mOrigData.description;
    }

    /**
     * Get Duration
     *
     * @return duration
     */
    public Long getDuration() {
        // A missing duration is reported as 0.
        return mOrigData.duration != null ? mOrigData.duration.longValue() : 0L;
    }


}
