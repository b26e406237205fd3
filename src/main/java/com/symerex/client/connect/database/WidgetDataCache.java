/*
 * Stores widget tiles and per-tile refresh settings through WidgetContentProvider, in a tile data
 * table and a settings table, both keyed by a type column. initializeSettings seeds one settings
 * row per tile type with expiration 0, so getTilesToUpdate reports every seeded type as due on its
 * first call. saveWidgetData replaces one type's data rows and then moves that type's expiration
 * forward by its configured interval, which keeps the type out of getTilesToUpdate until the
 * deadline nears. getWidgetData reads back the data rows of all types, and clearCache empties both
 * tables.
 */
package com.symerex.client.connect.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.symerex.client.connect.R;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetDataCache {
    private static final Logger mLogger = LoggerFactory.getLogger(WidgetDataCache.class.getSimpleName());
    //Measured in millis
    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;
    private Context mContext;

    public WidgetDataCache(final Context context) {
        mContext = context;
    }

    /**
     * Returns the data rows of every type in provider order, walking the cursor from its first row
     * until past the last and then closing it; a null cursor gives an empty list rather than null.
     */
    public List<WidgetData> getWidgetData() {
        Cursor cursor = mContext.getContentResolver().query(WidgetContentProvider.CONTENT_URI_WIDGET_DATA, null, null,
                null, null);
        List<WidgetData> widgetDataList = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                widgetDataList.add(WidgetData.fromCursor(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return widgetDataList;
    }

    /**
     * Deletes the stored rows of this type, bulk-inserts dataList and refreshes the type's
     * settings row, returning true only when the insert reports at least one row. When
     * MobiUtil.isEmpty reports the list empty, nothing is deleted or updated and false is
     * returned, so the old rows and expiration stay in place.
     */
    public boolean saveWidgetData(final WidgetDataSource.DataType type, List<WidgetData> dataList) {
        boolean result = false;

        if (!MobiUtil.isEmpty(dataList)) {
            //Make table clean to accept new data
            mContext.getContentResolver().delete(WidgetContentProvider
                    .CONTENT_URI_WIDGET_DATA, WidgetDataTableColumn.TYPE.toString() + " =? ", new String[]{type
                    .toString()});

            ContentValues[] values = widgetDataToContentValues(dataList);
            int numberOfRowsInserted = mContext.getContentResolver().bulkInsert(WidgetContentProvider
                    .CONTENT_URI_WIDGET_DATA, values);
            // DATA_SIZE is set from the list size, not from the inserted row count.
            updateSettings(type, dataList.size());
            mLogger.debug("{} rows inserted for {} tile", numberOfRowsInserted, type.toString());
            result = numberOfRowsInserted > 0 ? true : false;
        }
        return result;
    }

    /**
     * Builds one default settings row per entry of tilesToLoad, in list order, and bulk-inserts
     * them; a list that MobiUtil.isEmpty reports empty is rejected with
     * ExceptionInInitializerError before anything is written.
     */
    public void initializeSettings(List<WidgetDataSource.DataType> tilesToLoad) {
        if (MobiUtil.isEmpty(tilesToLoad)) {
            throw new ExceptionInInitializerError("tiles to load should be specify for filling settings of tile in " +
                    "table");
        }
        ContentValues[] contentValues = new ContentValues[tilesToLoad.size()];
        int i = 0;
        for (WidgetDataSource.DataType dataType : tilesToLoad) {
            contentValues[i++] = createDefaultSettingValues(dataType);
        }

        if (MobiUtil.isValid(contentValues)) {
            int numberOfRowsInserted = mContext.getContentResolver().bulkInsert(WidgetContentProvider
                    .CONTENT_URI_SETTINGS, contentValues);
            mLogger.debug("{} settings for tiles inserted in table", numberOfRowsInserted);
        }
    }

    /**
     * tile_order counts only items that converted without an exception, so with three items where
     * the second throws, the third gets tile_order 1.
     */
    private ContentValues[] widgetDataToContentValues(List<WidgetData> dataList) {
        ContentValues[] contentValuesArray = new ContentValues[dataList.size()];
        int i = 0;
        for (WidgetData widgetData : dataList) {
            // a failing item is skipped and the rest are still converted
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(WidgetDataTableColumn.TYPE.toString(), widgetData.getType().toString());
                // tile order/indices are filled from 0.
                contentValues.put(WidgetDataTableColumn.INDEX.toString(), i);
                contentValues.put(WidgetDataTableColumn.DATA.toString(), widgetData.toJsonString());
                contentValuesArray[i++] = contentValues;
            } catch (Exception e) {
                e.printStackTrace();
                mLogger.debug(e.getMessage());
            }
        }
        return contentValuesArray;
    }

    /**
     * The required count comes from the per-type integer resource, and a type outside the four
     * cases keeps 0. Expiration 0 is what makes the row due in getTilesToUpdate.
     */
    private ContentValues createDefaultSettingValues(WidgetDataSource.DataType type) {
        int requiredCount = 0;
        switch (type) {
            case RECOMMENDATION:
                requiredCount = mContext.getResources().getInteger(R.integer.recommendation_tile_count);
                break;
            case LIVE:
                requiredCount = mContext.getResources().getInteger(R.integer.live_tile_count);
                break;
            case NEWS:
                requiredCount = mContext.getResources().getInteger(R.integer.news_tile_count);
                break;
            case MARKETING:
                requiredCount = mContext.getResources().getInteger(R.integer.marketing_tile_count);
                break;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(SettingsTableColumn.TYPE.toString(), type.toString());
        contentValues.put(SettingsTableColumn.DATA_SIZE.toString(), 0);
        contentValues.put(SettingsTableColumn.EXPIRATION_TIME.toString(), 0);
        contentValues.put(SettingsTableColumn.CURRENT_INDEX.toString(), 0);
        contentValues.put(SettingsTableColumn.REQUIRED_COUNT.toString(), requiredCount);
        return contentValues;
    }

    /**
     * Returns null when the query yields no cursor, otherwise a list that may be empty, so callers
     * must handle both.
     */
    public List<WidgetDataSource.DataType> getTilesToUpdate() {
        List<WidgetDataSource.DataType> tileListToUpdate = null;
        // A type counts as due when its expiration is at or before server time plus ten minutes;
        // with server time T, a row expiring at T + 300000 ms qualifies and one at T + 900000 ms
        // does not.
        Cursor cursor = mContext.getContentResolver().query(WidgetContentProvider.CONTENT_URI_SETTINGS, new String[]{
                        SettingsTableColumn.TYPE.toString()}, SettingsTableColumn.EXPIRATION_TIME + " <= ?",
                new String[]{String.valueOf(ServerClock.getInstance().getCurrentServerTimeMillis()
                        + (10 * DateUtils.MINUTE_IN_MILLIS))}, null);
        if (cursor != null) {
            tileListToUpdate = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String typeString = cursor.getString(cursor.getColumnIndex(SettingsTableColumn.TYPE.toString()));
                WidgetDataSource.DataType dataType = WidgetDataSource.DataType.fromString(typeString);
                tileListToUpdate.add(dataType);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return tileListToUpdate;
    }

    private void updateSettings(final WidgetDataSource.DataType type, int totalDataToReceive) {

        // The base is ServerClock time, the same clock getTilesToUpdate compares against.
        Long expirationTime = ServerClock.getInstance().getCurrentServerTimeMillis();

        // Each case adds interval hours times ONE_HOUR_MILLIS; with an interval resource of 2 the
        // expiration becomes now + 7,200,000 ms. A type not listed keeps expiration equal to now,
        // so it is due again on the next check.
        switch (type) {
            case LIVE:
                expirationTime += ONE_HOUR_MILLIS * mContext.getResources().getInteger(R.integer
                        .live_tile_update_interval_hour);
                break;
            case RECOMMENDATION:
                expirationTime += ONE_HOUR_MILLIS * mContext.getResources().getInteger(R.integer
                        .recommendation_tile_update_interval_hour);
                break;
            case MARKETING:
                expirationTime += ONE_HOUR_MILLIS * mContext.getResources().getInteger(R.integer
                        .marketing_tile_update_interval_hour);
                break;
            case NEWS:
                expirationTime += ONE_HOUR_MILLIS * mContext.getResources().getInteger(R.integer
                        .news_tile_update_interval_hour);
                break;
        }

        ContentValues values = new ContentValues();
        values.put(SettingsTableColumn.DATA_SIZE.toString(), totalDataToReceive);
        values.put(SettingsTableColumn.EXPIRATION_TIME.toString(), expirationTime);
        // Only existing settings rows of this type change; without a row from initializeSettings
        // nothing is updated and the log shows false.
        int rowsUpdated = mContext.getContentResolver().update(WidgetContentProvider.CONTENT_URI_SETTINGS, values,
                SettingsTableColumn.TYPE + " = ?", new String[]{type.toString()});

        mLogger.debug("for {} type, total size {} modified: {}", type.toString(), totalDataToReceive, rowsUpdated <=
                0 ? false : true);

    }

    /**
     * With the settings rows gone, getTilesToUpdate finds nothing due until initializeSettings
     * writes rows again.
     */
    public void clearCache(){
        mContext.getContentResolver().delete(WidgetContentProvider.CONTENT_URI_SETTINGS, null, null);
        mContext.getContentResolver().delete(WidgetContentProvider.CONTENT_URI_WIDGET_DATA, null, null);
    }
}
