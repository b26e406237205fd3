/*
 * Runs the home-screen widget. onUpdate builds each instance's RemoteViews, binding the tile list
 * to the remote-view service and each button to a PendingIntent. Tile, empty-view and search taps
 * become explicit broadcasts tagged with a 4x1 or 4x2 campaign source. Next, previous and refresh
 * taps come back to this provider's onReceive. There, recommendation JSON from the click handler
 * is saved to the widget cache, and every instance of this provider and ShortWidgetProvider is
 * told to reload its list. onDisabled clears that cache on a pool thread.
 */
package com.symerex.client.connect.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.symerex.client.connect.R;
import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.WidgetUtils;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.database.WidgetDataCache;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetProvider extends AppWidgetProvider {

    private final Logger mLogger = LoggerFactory.getLogger(WidgetProvider.class.getSimpleName());

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[]
            appWidgetIds) {
        // Each instance gets a complete new RemoteViews through updateAppWidget, which replaces
        // whatever it showed before.
        for (int i : appWidgetIds) {
            mLogger.debug("Creating widget with Id: " + i);
            RemoteViews views = updateWidgetViews(context, i);
            appWidgetManager.updateAppWidget(i, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        // The cache is cleared on the executor instead of the broadcast thread. Android calls
        // onDisabled when the last instance of this provider is removed.
        WidgetModels.getInstance().getThreadPoolExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        mLogger.debug("Deleting cache of widget");
                        WidgetDataCache cache =
                                WidgetModels.getInstance().getWidgetCache(context);
                        cache.clearCache();
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or invalid action skips the custom cases but still reaches super.onReceive, which
        // dispatches the standard update and disable callbacks.
        if (MobiUtil.isValid(action)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // A missing id defaults to 0. An id with no provider info falls back to the default
            // layout.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
            int layoutId = R.layout.widget_layout;
            if (info != null) {
                layoutId = info.initialLayout;
            }
            // The fresh RemoteViews carries only the showNext/showPrevious action, and
            // partiallyUpdateAppWidget applies that over the existing views.
            RemoteViews widgetViews = new RemoteViews(context.getPackageName(), layoutId);

            switch (action) {
                // Makes the list's RemoteViewsFactory reload its data for this one instance.
                case "com.symerex.client.WIDGET_REFRESH_TILE":
                    mLogger.debug("Updating widget using refresh button");
                    // Notify the widget that its tile list data has changed
                    widgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R
                            .id.widget_tile_list);
                    break;
                case "com.symerex.client.WIDGET_NEXT_TILE":
                    widgetViews.showNext(R.id.widget_tile_list);
                    widgetManager.partiallyUpdateAppWidget(appWidgetId, widgetViews);
                    break;
                case "com.symerex.client.WIDGET_PREVIOUS_TILE":
                    widgetViews.showPrevious(R.id.widget_tile_list);
                    widgetManager.partiallyUpdateAppWidget(appWidgetId, widgetViews);
                    break;
                case "com.symerex.client.WIDGET_RECOMMENDATION_UPDATED":
                    mLogger.debug("ACTION_WIDGET_RECOMMENDATION_UPDATED received");
                    // Unlike the other cases, this one ignores appWidgetId and refreshes every
                    // instance.
                    ArrayList<String> tileJsonList = intent.getStringArrayListExtra("widget_recommendations");
                    if (MobiUtil.isValid(tileJsonList)) {
                        try {
                            WidgetDataCache mCache = WidgetModels.getInstance().getWidgetCache(context);
                            List<WidgetData> widgetDataList = new ArrayList<>();
                            for (String json: tileJsonList) {
                                mLogger.debug("received json: {}", json);
                                // Each JSON string becomes a RECOMMENDATION entry. A parse failure
                                // jumps to the catch before the save, so nothing from the batch is
                                // stored.
                                widgetDataList.add(new WidgetData(WidgetDataSource.DataType.RECOMMENDATION, Tile.fromJsonString(json)));
                            }
                            mCache.saveWidgetData(WidgetDataSource.DataType.RECOMMENDATION, widgetDataList);
                            // Notify the widget that its tile list data has changed
                            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(
                                    new ComponentName(context, WidgetProvider.class)), R.id.widget_tile_list);
                            // Short-layout widgets are refreshed as well, so both sizes show the
                            // newly saved recommendations.
                            widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(
                                    new ComponentName(context, ShortWidgetProvider.class)), R.id.widget_tile_list);
                        } catch (Exception e) {
                            mLogger.warn("error happened when adding recommendation data:{}", e.toString());
                        }
                    }
                    break;
            }
        }
        // Runs for every broadcast, so standard widget actions still reach onUpdate and
        // onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Builds the full view tree for one instance. The short layout marks it as 4x1, which sets the
     * campaign source on its tap intents.
     */
    private RemoteViews updateWidgetViews(final Context context, final int appWidgetId) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int layoutId = R.layout.widget_layout;
        AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            layoutId = info.initialLayout;
        }
        boolean is4x1 = layoutId == R.layout.short_widget_layout;
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);

        //Setup the intent for WidgetRemoteViewService
        Intent intent= new Intent();
        intent.setAction(context.getPackageName() + ".WIDGET_REMOTE_SERVICE");
        intent = WidgetUtils.createExplicitFromImplicitIntent(context, intent);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Putting the intent's own URI into its data keeps one widget's adapter intent distinct
        // from another's. Intent matching ignores extras, so without this all instances would
        // share one adapter.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        rv.setRemoteAdapter(R.id.widget_tile_list, intent);
        // The empty view shows whenever the adapter reports no items, and tapping it opens home.
        rv.setEmptyView(R.id.widget_tile_list, R.id.widget_empty_view);

        //Setup the intent for clicking on the tile
        rv.setPendingIntentTemplate(R.id.widget_tile_list,
                getTileClickPendingIntent(context, "com.symerex.client.WIDGET_TILE_CLICK", is4x1));

        // Tapping the empty view or search launches through the click-handler actions for home and
        // search.
        rv.setOnClickPendingIntent(R.id.widget_empty_view,
                getTileClickPendingIntent(context, "com.symerex.client.WIDGET_EMPTY_TILE_CLICK", is4x1));

        rv.setOnClickPendingIntent(R.id.widget_search,
                getTileClickPendingIntent(context, "com.symerex.client.WIDGET_SEARCH", is4x1));

        // Setup the intent when the next arrow is clicked
        rv.setOnClickPendingIntent(R.id.widget_next_tile_layout,
                getPendingIntent(context, appWidgetId, "com.symerex.client.WIDGET_NEXT_TILE", appWidgetId));

        // Setup the intent when the previous arrow is clicked
        rv.setOnClickPendingIntent(R.id.widget_previous_tile_layout,
                getPendingIntent(context, appWidgetId, "com.symerex.client.WIDGET_PREVIOUS_TILE", appWidgetId));

        // Setup the intent when the refresh button is clicked
        rv.setOnClickPendingIntent(R.id.widget_refresh_data,
                getPendingIntent(context, appWidgetId, "com.symerex.client.WIDGET_REFRESH_TILE", appWidgetId));

        return rv;
    }

    /**
     * Returns "4x1" for the short layout and "4x2" for any other, including the default.
     */
    private String getCampaignSource(boolean is4x1) {
        return is4x1 ? "4x1" : "4x2";
    }

    /**
     * The request code is the widget id, so each instance gets its own PendingIntent per action.
     * For example, widgets 7 and 8 do not overwrite each other's next-button extras under
     * FLAG_UPDATE_CURRENT.
     */
    private PendingIntent getPendingIntent(Context context, int requestCode, String action, int appWidgetId) {
        // Targeting getClass() sends button broadcasts to the runtime provider class.
        Intent intent = new Intent(context, getClass());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent getTileClickPendingIntent(Context context, String action, boolean is4x1) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent = WidgetUtils.createExplicitBroadcastIntent(context, intent);
        //Track campaign source
        intent.putExtra("widget_selected_campaign_source", getCampaignSource(is4x1));
        // One PendingIntent per action and widget size (request code 101 or 102), so that
        // FLAG_UPDATE_CURRENT does not give the taps of one size the other's campaign source.
        return PendingIntent.getBroadcast(context, is4x1 ? 102 : 101, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }
}
