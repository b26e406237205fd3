/*
 * Does not load recommendation data itself. It fires an app-local broadcast asking for
 * recommendations, then reports success at once with a null list. Everything runs on the calling
 * thread with no thread pool. Any exception while building or sending the broadcast is logged and
 * reported as onFailure.
 */
package com.symerex.client.connect.datasource;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.WidgetConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recommendation data source implementation. Provides recommended content.
 * Data for this is requested asynchronously through a broadcast.
 */
public class RecommendationDataSource extends WidgetDataSource {

    private final Logger mLogger = LoggerFactory.getLogger(RecommendationDataSource.class.getSimpleName());

    RecommendationDataSource(Context context) {
        super(DataType.RECOMMENDATION, context);
    }

    @Override
    public void getData(OnWidgetDataListener onWidgetDataListener) {
        try {
            Intent recommendationRequestIntent =
                    new Intent("com.symerex.client.WIDGET_REQUEST_RECOMMENDATION");
            // Limiting the intent to this app's package means only receivers in the same app get
            // the request.
            recommendationRequestIntent.setPackage(mContext.getPackageName());

            // With the fixed request code and FLAG_UPDATE_CURRENT, an existing matching
            // PendingIntent is reused and its extras are updated rather than a second one being
            // created.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                    WidgetConstants.WIDGET_RECOMMENDATION_REQUEST_CODE,
                    recommendationRequestIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            pendingIntent.send();
            mLogger.debug("Making ACTION_WIDGET_REQUEST_RECOMMENDATION Intent request");
            // Success means only that the request was sent. The null list tells the listener the
            // data arrives asynchronously, so listeners must accept null here.
            onWidgetDataListener.onSuccess(null);

        } catch (PendingIntent.CanceledException pce) {
            mLogger.warn("PendingCancel exception while making recommendation request: {}", pce.toString());
            onWidgetDataListener.onFailure();

        } catch (Exception e) {
            // Any other exception is also reported as onFailure, so every path ends in one
            // listener call.
            mLogger.warn("Exception while making recommendation request: {}", e.toString());
            onWidgetDataListener.onFailure();
        }
    }
}
