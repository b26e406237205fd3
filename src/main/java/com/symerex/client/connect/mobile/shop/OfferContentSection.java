/*
 * Groups a list of content items under a data-source type and the id of the offer they belong to.
 * OfferDetailsActivity uses the type to decide whether a section becomes promoted items or part of
 * the summary.
 */
package com.symerex.client.connect.mobile.shop;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import java.util.ArrayList;
import java.util.List;

public class OfferContentSection {

    private List<ContentData> mData;
    private ContentDataSource.Type mType;
    private String mOfferId;

    public OfferContentSection(List<ContentData> data, ContentDataSource.Type type, String offerId){
        mData = data;
        mType = type;
        mOfferId = offerId;
    }

    /**
     * Starts with an empty list, so getSize returns 0 until data is set.
     */
    public OfferContentSection(ContentDataSource.Type type, String offerId){
        this(new ArrayList<ContentData>(), type, offerId);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<ContentData> getData(){
        return mData;
    }

    public int getSize(){
        return mData.size();
    }

    public ContentDataSource.Type getType(){
        return mType;
    }

    /**
     * Replaces the list reference; OfferDetailsActivity uses it to trim aggregator lists.
     */
    public void setData(List<ContentData> data){
        mData = data;
    }

    public String getOfferId(){
        return mOfferId;
    }

}
