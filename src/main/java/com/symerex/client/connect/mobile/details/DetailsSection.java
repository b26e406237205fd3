/*
 * Holds one section of a details list: a type constant plus either a title or a list of content
 * items. createSections splits a flat list into consecutive chunks of at most spanCount items,
 * each wrapped as a section of the given type.
 */
package com.symerex.client.connect.mobile.details;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to represent a section of details data
 */
public class DetailsSection {
    /**
     * Only the list constructor sets this, using an empty list in place of null; both title
     * constructors leave it null.
     */
    private List<ContentData> mData;
    private String mTitle;
    private int mType;
    public static final int HEADER = 0;
    public static final int POSTER = 1;
    public static final int VOD = 2;
    public static final int LIVE = 3;
    // Media impression Content Ordering source
    private ContentInfo.Source mContentOrderingSource;

    public DetailsSection(int type, List<ContentData> data) {
        mType = type;
        mData = data == null ? new ArrayList<ContentData>() : data;
    }

    public DetailsSection(String title) {
        mType = HEADER;
        mTitle = title;
    }

    public DetailsSection(int type, String title) {
        mType = type;
        mTitle = title;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<ContentData> getData() {
        return mData;
    }

    public int getType() {
        return mType;
    }

    public void setContentOrderingSource(ContentInfo.Source source) {
        mContentOrderingSource = source;
    }

    public ContentInfo.Source getContentOrderingSource() {
        return mContentOrderingSource;
    }

    /**
     * Example: 7 items with spanCount 3 give sections of 3, 3 and 1 items. Empty data gives an
     * empty list, and spanCount must be positive for start to advance.
     */
    public static List<DetailsSection> createSections(int type, List<ContentData> data, int spanCount) {
        int dataSize = data.size();
        List<DetailsSection> sections = new ArrayList<DetailsSection>();

        int start = 0;

        while (start < dataSize) {
            int end = start + spanCount;
            // The last chunk is cut off at dataSize, so it may hold fewer than spanCount items.
            end = end > dataSize ? dataSize : end;

            List<ContentData> currentData = new ArrayList<ContentData>();
            for (int i = start; i < end; i++) {
                currentData.add(data.get(i));
            }

            sections.add(new DetailsSection(type, currentData));

            start = end;
        }

        return sections;
    }
}
