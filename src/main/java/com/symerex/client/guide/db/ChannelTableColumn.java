/*
 * Defines the columns of the channel table, each pairing a column name with the SQL type text used
 * to create it. GuideDataSource and GuideMapper use toString() as the column key in queries and
 * ContentValues, and the database helper builds the table from this enum.
 */
package com.symerex.client.guide.db;

import com.symerex.client.util.DatabaseUtil;

public enum ChannelTableColumn implements DatabaseUtil.TableColumn {
    /**
     * Holds the list position that insertChannels assigns; getChannels sorts on it.
     */
    ORDER_INDEX("order_index", "INTEGER"),
    ID("id", "TEXT PRIMARY KEY"),
    TYPE("type", "TEXT"),
    HAS_PROGRAM_DATA("has_program_data", "INTEGER"),
    SKU_IDS("sku_ids", "TEXT"),
    NAME("name", "TEXT"),
    DESC("description", "TEXT"),
    MEDIA_CLASS("media_class", "TEXT"),
    MEDIA_ID("media_id", "TEXT"),
    NETWORK("network", "TEXT"),
    MEDIA_ASPECT_RATIO("media_aspect_ratio", "TEXT"),
    EVENT_MEDIA_ID("event_media_id", "TEXT"),
    THUMBNAIL_ID("thumbnail_id", "TEXT"),
    THUMBNAIL_FORMATS("thumbnail_formats", "TEXT"),
    TUNER_POSITION("tuner_position", "INTEGER"),
    IS_BLACKED_OUT("is_blacked_out", "INTEGER");


    private String mName;  // column name
    private String mSqlConstraint; // sql type and constraint

    private ChannelTableColumn(String name, String constraint) {
        mName = name;
        mSqlConstraint = constraint;
    }

    @Override
    public final String toString() {
        return mName;
    }

    @Override
    public final String getConstraint() {
        return mSqlConstraint;
    }

}
