/*
 * Holds the state shared by every widget data source: the context, the data type and the
 * WidgetModels singleton. Subclasses use that singleton for the thread pool and REST connector. It
 * also defines the DataType enum and the callback interface used to deliver results.
 */
package com.symerex.client.connect.datasource;

import android.content.Context;

import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.dto.WidgetData;

import java.util.List;

/**
 * Base class for all the widget data source.
 *
 */
public abstract class WidgetDataSource {

    protected Context mContext;
    protected DataType mDataType;
    protected WidgetModels mWidgetModels;

    WidgetDataSource(DataType dataType, Context context) {
        mDataType = dataType;
        mContext = context;
        // Fetched once per source instance. The REST subclasses take their executor and connector
        // from it.
        mWidgetModels = WidgetModels.getInstance();
    }

    /**
     * Results are delivered only through the listener. Subclasses choose whether the callback runs
     * on a pool thread or the calling thread.
     */
    public abstract void getData(OnWidgetDataListener onWidgetDataListener);

    public enum DataType {
        NEWS("news"),
        LIVE("live"),
        MARKETING("marketing"),
        RECOMMENDATION("recommendation");

        /**
         * This lowercase key is what toString returns and what fromString matches against.
         */
        private String mName;

        DataType(String name) {
            mName = name;
        }

        @Override
        public final String toString() {
            return mName;
        }

        /**
         * Matching ignores case, so "Live" and "LIVE" both give LIVE. Null or an unknown string
         * gives null.
         */
        public static DataType fromString(String tileType) {
            if (tileType != null) {
                for (DataType t : DataType.values()) {
                    if (tileType.equalsIgnoreCase(t.toString())) {
                        return t;
                    }
                }
            }
            return null;
        }
    }

    public interface OnWidgetDataListener {
        /**
         * The list may be null, since RecommendationDataSource reports success without data.
         */
        void onSuccess(List<WidgetData> widgetDataList);
        void onFailure();
    }
}
