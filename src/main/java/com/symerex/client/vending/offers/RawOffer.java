package com.symerex.client.vending.offers;

import com.symerex.client.util.MobiUtil;

import java.util.Collections;
import java.util.List;

/**
 * Class holding raw information about the offer.
 */
public class RawOffer {

    private final String mOfferId;
    private final String mThumbnailId;
    private final List<String> mThumbnailFormats;
    private final long mDisplayPosition;

    public RawOffer( String offerId, String thumbnailId, List<String> thumbnailFormats, long displayPosition ) {
        mOfferId = offerId;
        mThumbnailId = thumbnailId;
        // The list is wrapped rather than copied, so later changes by the caller to the passed
        // list still show through; a null list throws here.
        mThumbnailFormats = Collections.unmodifiableList( thumbnailFormats );
        mDisplayPosition = displayPosition;
    }


    /**
     * The unique ID of the specific offer.
     *
     * @return Offer ID.
     */
    public String getOfferId() {
        return mOfferId;
    }

    /**
     * An ID of the image in 'thumbnails' database on the Aggregator side or any third-party database used for
     * storing images. It can also be a Unique Resource Identifier.
     */
    public String getThumbnailId() {
        return mThumbnailId;
    }

    /**
     * An array of supported image formats. A client-Offer Manager should choose one.
     */
    public List<String> getThumbnailFormats() {
        return mThumbnailFormats;
    }

    /**
     * This field determines the position of the offer for display.
     */
    public long getDisplayPosition() {
        return mDisplayPosition;
    }


    @Override
    public String toString() {
        // The label reads "AggregatorOffer" although the class is RawOffer, so log searches should
        // use that text.
        return "AggregatorOffer{" +
                "id='" + mOfferId + '\'' +
                ", thumbnail id='" + getShortThumbnailId() + '\'' +
                ", position=" + mDisplayPosition +
                '}';
    }


    private String getShortThumbnailId() {
        String shortId;
        // Null or empty ids both print as "none".
        if( MobiUtil.isEmpty( mThumbnailId ) ) {
            shortId = "none";
        }
        else {
            int len = mThumbnailId.length();
            if( len < 6 ) {
                shortId = mThumbnailId;
            }
            else {
                // Keeps the first and last three characters, e.g. "abcdefgh" becomes "abc..fgh";
                // ids shorter than six characters are shown whole.
                shortId = mThumbnailId.substring( 0, 3 ) + ".." + mThumbnailId.substring( len - 3, len );
            }
        }
        return shortId;
    }

}
