/*
 * Holds one widget item copied from an aggregator Tile, along with the DataType of the source that
 * produced it. Items are stored in the database as JSON: Gson writes the fields under their
 * SerializedName keys. fromCursor reads the DATA column of a row and rebuilds the object from that
 * JSON.
 */
package com.symerex.client.connect.dto;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.database.WidgetDataTableColumn;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the widget data retrieved from the data source.
 */
public class WidgetData {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("ref_id")
    private String mRefId;

    @SerializedName("ref_type")
    private String mRefType;

    @SerializedName("cat_list")
    private List<String> mCategoryList;

    @SerializedName("thumbnail_id")
    private String mThumbnailId;

    @SerializedName("thumbnail_format")
    private String mThumbnailFormat;

    /**
     * Gson writes this enum by its constant name, such as "LIVE", not by the lowercase toString
     * form.
     */
    @SerializedName("tile_type")
    private WidgetDataSource.DataType mType;

    public WidgetData(WidgetDataSource.DataType type, Tile tile) {
        mType = type;
        mRefId = tile.ref_id;
        mRefType = tile.ref_type;
        mTitle = tile.name;
        mThumbnailId = tile.thumbnail_id;

        // Only the first thumbnail format is kept. A missing or empty format list leaves the field
        // null.
        if (MobiUtil.hasFirstItem(tile.thumbnail_format_list)) {
            mThumbnailFormat = tile.thumbnail_format_list.get(0);
        }
        // Copies the category list, so later changes to the Tile's list do not affect this item.
        // tile.category must be non-null, since the ArrayList copy constructor throws on null.
        mCategoryList = new ArrayList<String>(tile.category);
    }

    public String getRefId() {
        return mRefId;
    }

    public String getThumbnailId() {
        return mThumbnailId;
    }

    public String getThumbnailFormat() {
        return mThumbnailFormat;
    }

    public WidgetDataSource.DataType getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getRefType() {
        return mRefType;
    }

    public List<String> getCategoryList() {
        return mCategoryList;
    }

    /**
     * For convenience, store all the data in the database as json string.
     * This function enables conversion to json string object.
     */
    public String toJsonString() {
        // Gson reads the fields by reflection, so every annotated field, including the type, ends
        // up in the stored string.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Fetches the data associated with the given cursor's current selection
     * and initializes the WidgetData.
     */
    public static WidgetData fromCursor(Cursor cursor) {
        // The cursor must already be on a row. The JSON is read from the column named by
        // WidgetDataTableColumn.DATA.
        return fromJsonString(cursor.getString(cursor.getColumnIndex(WidgetDataTableColumn.DATA.toString())));
    }

    public static WidgetData fromJsonString(String jsonString) {
        Gson gson = new Gson();
        // Fields are restored by their SerializedName keys without running the Tile constructor,
        // and Gson returns null for a null input string.
        return gson.fromJson(jsonString, WidgetData.class);
    }
}
