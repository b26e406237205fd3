/*
 * Holds the fields needed to show and identify one piece of content: id, title, subtitle,
 * thumbnail, images, SKU ids, ref type and em format. It can also keep the source object it came
 * from (channel, program, series, on-demand item, tile or offer). The fields are package-private
 * and are filled in directly by ContentDataFactory, so every instance comes from a factory method
 * or a subclass in this package. The getters only read, with a few exceptions: list getters hand
 * back read-only views, getSeriesName turns null into "", and getOffer can fall back to a
 * VendingManager lookup. The Type value decides isPlayable and isVod.
 */
package com.symerex.client.connect.core.datasources;

import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.util.metadata.MetadataFormatter;
import com.symerex.client.guide.Channel;
import com.symerex.client.ondemand.BaseOnDemandItem;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;

import java.util.Collections;
import java.util.List;

/**
 * ContentData is a simple wrapper for Content Objects like Vod, Series, Channel.
 * Just a Container.
 */
public class ContentData {
    /**
     * The kind of content, set by ContentDataFactory from ref_type, em_format and category, or
     * fixed by the factory method that was used.
     */
    public enum Type {
        NETWORK,       // NetworkData
        OFFER,         // SKU offer
        EXTERNAL,      // LocalNow Offer
        CHANNEL,       // com.symerex.client.guide.Channel
        PROGRAM,       // com.symerex.client.guide.Program
        SERIES,        // Series ref_type
        EPISODE,       // Episode em_format
        SEGMENT,       // Segment em_format
        CLIP,          // ref_type is VOD
        MOVIE,         // ref_type is VOD, with movies under category
        MUSIC          // ref_type is VOD, with music under category
    }

    /**
     * For networks this is the lowercased network key, and for offers the offer id.
     */
    String mId;
    String mTitle;
    String mSubtitle;
    String mThumbnailId;
    /**
     * Only the first entry of the source's format list is kept.
     */
    String mThumbnailFormat;
    String mSeriesId;
    String mSeriesName;
    String mNetwork;
    List<String> mCategoryList;
    List<ImageData> mImages;
    List<String> mSkuIds;
    String mEmFormat;
    String mRefType;
    long mStartOfAvailability;

    Channel mChannelData;                          // Channel Only
    ProgramData mProgram;                          // Live Program Only
    String mProgramTime;

    SeriesData mSeries;                            // Series only
    BaseOnDemandItem mVodData;                     // Vod only
    Tile mTile;                                    // Tile only

    Type mType;

    /**
     * The constructor sets this to UNKNOWN and none of the factory methods change it.
     */
    ContentDataSource.Type mDataSourceType;

    Offer mOffer;

    /**
     * Starts at 0, so items built without a duration report 0.
     */
    Long mDuration = 0L;

    /**
     * Package-private, so instances are made by ContentDataFactory or by stub subclasses such as
     * the header and footer types.
     */
    ContentData() {
        mDataSourceType = ContentDataSource.Type.UNKNOWN;
    }

    public String getThumbnailId() {
        return mThumbnailId;
    }

    public String getThumbnailFormat() {
        return mThumbnailFormat;
    }

    /**
     * Wraps the stored list in a read-only view; a null list stays null, so callers must check for
     * it.
     */
    public List<ImageData> getImages() {
        return mImages == null ? null : Collections.unmodifiableList(mImages);
    }

    public long getStartOfAvailability() {
        return mStartOfAvailability;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getId() {
        return mId;
    }

    public Long getDuration() {
        return mDuration;
    }

    public Type getType() {
        return mType;
    }

    public ContentDataSource.Type getDataSourceType() {
        return mDataSourceType;
    }

    public List<String> getSkuIds() {
        return mSkuIds == null ? null : Collections.unmodifiableList(mSkuIds);
    }

    public String getRefType() {
        return mRefType;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public List<String> getCatList() {
        return mCategoryList == null ? null : Collections.unmodifiableList(mCategoryList);
    }

    public String getEmFormat() {
        return mEmFormat;
    }

    public String getSeriesId() {
        return mSeriesId;
    }

    public String getSeriesName() {
        // Null becomes "" so callers can show or concatenate the name without a check.
        return mSeriesName != null ? mSeriesName : "";
    }

    public String getProgramTime() {
        return mProgramTime;
    }

    public Channel getChannelData() {
        return mChannelData;
    }

    public ProgramData getProgramData() {
        return mProgram;
    }

    public SeriesData getSeriesData() {
        return mSeries;
    }

    public BaseOnDemandItem getVodData() {
        return mVodData;
    }

    public Tile getTile() {
        return mTile;
    }

    public Offer getOffer() {
        // if no offer is attached, look it up by id from the vending manager
        return mOffer == null && mType == Type.OFFER ? VendingManager.getInstance().getOffer(mId) : mOffer;
    }

    /**
     * CHANNEL, PROGRAM and the five VOD kinds are playable, while NETWORK, OFFER, EXTERNAL and
     * SERIES are not.
     */
    public boolean isPlayable() {
        switch (mType) {
            case PROGRAM:
            case EPISODE:
            case SEGMENT:
            case CLIP:
            case MOVIE:
            case MUSIC:
            case CHANNEL:
                return true;
            default:
                return false;
        }
    }

    public boolean isVod() {
        // The same set as isPlayable minus CHANNEL and PROGRAM; a null mType gives false.
        return mType == Type.EPISODE || mType == Type.SEGMENT || mType == Type.MOVIE
                || mType == Type.MUSIC || mType == Type.CLIP;
    }

    public List<String> formatMetadata() {
        // Passes this whole object to MetadataFormatter, so the result depends on which fields the
        // factory filled in.
        return MetadataFormatter.formatContentData(this);
    }
}
