package com.symerex.client.ondemand;

/**
 * Base class for items returned from OnDemand app.
 */
public abstract class BaseOnDemandItem {

    /**
     * Every field starts null, and a subclass fills name, id and thumbnail id through the
     * protected setters, usually in its constructor.
     */
    private String mName;
    private String mId;
    private String mThumbnailId;
    private OnDemand.ContentType mContentType;


    /**
     * The no-argument constructor leaves the content type null; getContentType returns null for
     * such items.
     */
    public BaseOnDemandItem() {
    }

    /**
     * @param contentType what type of content it is
     */
    public BaseOnDemandItem(OnDemand.ContentType contentType) {
        // There is no setter for the content type, so the value given here is fixed for the life
        // of the item.
        this.mContentType = contentType;
    }

    /**
     * Get name of the item
     *
     * @return name of item
     */
    public final String getName() {
        return mName;
    }

    /**
     * Get id of the item
     *
     * @return id of item
     */
    public final String getId() {
        return mId;
    }

    /**
     * Get id of thumbnail for the item
     *
     * @return thumbnail id
     */
    public final String getThumbnailId() {
        return mThumbnailId;
    }


    /**
     * Get content type of the item
     *
     * @return content type
     */
    public final OnDemand.ContentType getContentType() {
        return mContentType;
    }


    /**
     * Set name of the item
     *
     * @param name name
     */
    protected void setName(final String name) {
        mName = name;
    }


    /**
     * Set id of the item
     *
     * @param id id
     */
    protected void setId(final String id) {
        mId = id;
    }


    /**
     * Set id of thumbnail for the item
     *
     * @param id thumbnail id
     */
    protected void setThumbnailId(final String id) {
        mThumbnailId = id;
    }


}
