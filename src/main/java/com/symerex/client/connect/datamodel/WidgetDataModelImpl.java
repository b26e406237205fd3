/*
 * Supplies widget items by combining the settings-driven cache with fresh loads from data sources.
 * The constructor seeds default settings rows. getData asks the cache which tile types are due,
 * creates one DataSection per due type and starts each one. Each source callback decrements a
 * shared pending counter; when it reaches zero, the successful results are saved, the display list
 * is reloaded from the cache and the caller's runnable runs. getDataAtPosition and getCount read
 * only that display list, so they return nothing useful until getData has finished.
 */
package com.symerex.client.connect.datamodel;

import android.content.Context;

import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.database.WidgetDataCache;
import com.symerex.client.connect.datasource.WidgetDataFactory;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetDataModelImpl implements WidgetDataModel {
    private final Logger mLogger = LoggerFactory.getLogger(WidgetDataModelImpl.class.getSimpleName());
    private int mWidgetId;
    private Context mContext;
    private List<DataSection> mSectionToLoad;
    private int mPendingSectionCountToLoad;
    private Runnable mOnDataLoadedRunnable;
    private List<WidgetData> mExtraDataList;
    private List<WidgetData> mWidgetDataList;
    private WidgetDataCache mWidgetCache;

    public WidgetDataModelImpl(final Context context, int widgetId, List<WidgetDataSource.DataType> tilesToLoad) {
        mContext = context;
        mWidgetId = widgetId;
        mWidgetCache = WidgetModels.getInstance().getWidgetCache(context);
        init(tilesToLoad);
    }

    //write default settings rows for the tiles to load
    private void init(List<WidgetDataSource.DataType> tilesToLoad) {
        mWidgetCache.initializeSettings(tilesToLoad);
    }


    @Override
    public void getData(final Runnable onDataLoadedRunnable) {
        mLogger.debug("In getData()");
        mOnDataLoadedRunnable = onDataLoadedRunnable;


        List<WidgetDataSource.DataType> tilesToUpdate = mWidgetCache.getTilesToUpdate();

        // When nothing is due, the cached rows are shown as they are and the runnable runs on the
        // calling thread.
        if (MobiUtil.hasFirstItem(tilesToUpdate)) {
            prepareDataSection(tilesToUpdate);

            loadData();

        } else {
            prepareWidgetItemForDisplay();
            onDataLoadedRunnable.run();
        }
    }

    @Override
    public WidgetData getDataAtPosition(int position) {
        // Returns null while the display list is not valid; otherwise an out-of-range position
        // throws from List.get.
        return MobiUtil.isValid(mWidgetDataList) ? mWidgetDataList.get(position) : null;
    }

    @Override
    public void setExtraDataToCache(WidgetDataSource.DataType type, List<WidgetData> dataList) {
        if (mWidgetCache != null)
            mWidgetCache.saveWidgetData(type, dataList);
    }

    @Override
    public int getCount() {
        return MobiUtil.isValid(mWidgetDataList) ? mWidgetDataList.size() : 0;
    }

    private void loadData() {
        // The counter is set before any section starts, so a source that calls back synchronously
        // cannot drive it to zero before every section has started.
        mPendingSectionCountToLoad = mSectionToLoad.size();
        for (DataSection section : mSectionToLoad) {
            section.loadData();
        }
    }

    private void prepareDataSection(List<WidgetDataSource.DataType> tilesToUpdate) {
        mSectionToLoad = new ArrayList<>();
        for (WidgetDataSource.DataType dataType : tilesToUpdate) {
            DataSection section = new DataSection(dataType);
            mSectionToLoad.add(section);
        }
    }

    /**
     * Synchronized so that callbacks arriving on different threads update the counter one at a
     * time. Sections that failed or returned no items are not saved, so their previous rows and
     * expiration stay and they are due again on the next check.
     */
    private synchronized void decrementPendingSections() {
        mPendingSectionCountToLoad--;
        if (mPendingSectionCountToLoad == 0) {
            for (DataSection dataSection : mSectionToLoad) {
                if (!dataSection.isError() && MobiUtil.hasFirstItem(dataSection.getItems()))
                    mWidgetCache.saveWidgetData(dataSection.getType(), dataSection.getItems());
            }
            prepareWidgetItemForDisplay();
            mSectionToLoad = null;

            mOnDataLoadedRunnable.run();
        }

    }

    private void prepareWidgetItemForDisplay() {
        if (MobiUtil.isValid(mWidgetDataList))
            mWidgetDataList.clear();
        mWidgetDataList = mWidgetCache.getWidgetData();
    }


    private class DataSection implements WidgetDataSource.OnWidgetDataListener {

        private WidgetDataSource.DataType mType;
        private boolean mIsError;
        /**
         * This section's own result list, distinct from the outer display list of the same name.
         */
        private List<WidgetData> mWidgetDataList;
        protected WidgetDataSource mWidgetDataSource;

        DataSection( WidgetDataSource.DataType type) {
            mType = type;
            mWidgetDataSource = WidgetDataFactory.createDataSource(mType, mContext);
        }


        /**
         * If the factory gave no source for this type, no request is made.
         */
        public void loadData() {
            mLogger.debug("Loading data for: " + mType.toString());
            if (mWidgetDataSource != null)
                mWidgetDataSource.getData(this);
        }

        @Override
        public void onSuccess(final List<WidgetData> widgetDataList) {
            mWidgetDataList = widgetDataList;
            decrementPendingSections();
        }

        @Override
        public void onFailure() {
            mIsError = true;
            decrementPendingSections();
        }

        public List<WidgetData> getItems() {
            return mWidgetDataList;
        }

        public boolean isError() {
            return mIsError;
        }

        public WidgetDataSource.DataType getType() {
            return mType;
        }

    }

}
