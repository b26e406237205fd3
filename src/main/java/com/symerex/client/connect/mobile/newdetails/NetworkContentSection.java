/*
 * Holds one section of content items together with their source type and whether more items can be
 * fetched; the one-argument constructor gives an empty, modifiable list with no more data.
 */
package com.symerex.client.connect.mobile.newdetails;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class for provider data within a ContentSection
 */
public class NetworkContentSection {

    private List<ContentData> mData;
    private ContentDataSource.Type mType;
    private boolean mHasMoreData;

    public NetworkContentSection(List<ContentData> data, ContentDataSource.Type type, boolean hasMoreData) {
        // The list is stored as given, not copied, and getData returns that same reference.
        this.mData = data;
        this.mType = type;
        mHasMoreData = hasMoreData;
    }

    public NetworkContentSection(ContentDataSource.Type type) {
        this(new ArrayList<ContentData>(), type, false);
    }

    public List<ContentData> getData() {
        return mData;
    }

    public ContentDataSource.Type getType() {
        return mType;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }
}
