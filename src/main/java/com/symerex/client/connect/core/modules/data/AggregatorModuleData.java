/*
 * Holds one aggregator-backed module: its name, section id, source query, content list, module and
 * item types and template id, plus display flags for title, see-more and auto rotation. The
 * content list and the flags can change after construction.
 */
package com.symerex.client.connect.core.modules.data;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

public class AggregatorModuleData {

    private List<ContentData> mData;
    private String mTileListName;
    /**
     * Fixed at construction; these fields have no setters.
     */
    private final int mModuleType;
    private final int mItemType;
    private final String mSectionId;
    private final String mSourceQuery;
    private boolean showTitle;
    private boolean showSeeMore;
    private boolean autoRotate = false;
    private final String mTemplateId;

    /**
     * Title and see-more start hidden and auto rotation starts off; callers turn them on through
     * the setters after building.
     */
    public AggregatorModuleData(String listName, String sectionId, String sourceQuery, List<ContentData> data, int moduleType, int itemType, String templateId){
        mTileListName = listName;
        mData = data;
        mModuleType = moduleType;
        mItemType = itemType;
        mSectionId = sectionId;
        mSourceQuery = sourceQuery;
        showTitle = false;
        showSeeMore = false;
        mTemplateId = templateId;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public String getSourceQuery() {
        return mSourceQuery;
    }

    /**
     * Replaces the held list reference; getData returns that same reference, not a copy.
     */
    public void setData(List<ContentData> data){
        mData = data;
    }

    public List<ContentData> getData(){
        return mData;
    }

    public String getName(){
        return mTileListName;
    }

    public int getModuleType() {
        return mModuleType;
    }

    public int getItemType() {
        return mItemType;
    }

    public boolean getTitleVisibility() {
        return showTitle;
    }

    public boolean getSeeMoreVisibility() {
        return showSeeMore;
    }

    public void setTitleVisibility(boolean val) {
        showTitle = val;
    }

    public void setSeeMoreVisibility(boolean val) {
        showSeeMore = val;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public boolean shouldAutoRotate() {
        return autoRotate;
    }

    public String getTemplateId() {
        return mTemplateId;
    }
}
