/*
 * Maps each DataType to its concrete data source and passes the context through. The data source
 * constructors are package-private, so code outside this package must create sources through this
 * factory.
 */
package com.symerex.client.connect.datasource;

import android.content.Context;

/**
 * Factory class to create the appropriate WidgetDataSource instance.
 */
public class WidgetDataFactory {

    public static WidgetDataSource createDataSource(WidgetDataSource.DataType dataType, Context context) {
        WidgetDataSource widgetDataSource = null;
        // Switching on a null dataType throws NullPointerException before any case is tested.
        switch (dataType) {
            case MARKETING:
                widgetDataSource = new MarketingDataSource(context);
                break;
            case LIVE:
                widgetDataSource = new LiveDataSource(context);
                break;
            case NEWS:
                widgetDataSource = new NewsDataSource(context);
                break;
            case RECOMMENDATION:
                widgetDataSource = new RecommendationDataSource(context);
                break;
        }
        // The four current constants are all handled. A new DataType constant without a case here
        // would make this return null.
        return widgetDataSource;
    }
}
