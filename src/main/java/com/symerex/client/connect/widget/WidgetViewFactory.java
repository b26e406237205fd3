/*
 * Supplies the tile views for one home-screen collection widget, identified by the widget id taken
 * from the service intent. The constructor builds a WidgetDataModelImpl for the requested tile
 * types and sets up Fresco on the app's OkHttp client. onDataSetChanged blocks until the model
 * reports its data is loaded, and it brackets that wait with partial updates to the widget's own
 * layout that show, then clear, a loading state. getViewAt chooses a tile layout from the item
 * type and the widget size, fills in its text and thumbnail, and attaches a tap intent carrying
 * the item as JSON. The thumbnail fetch also blocks, so both waits depend on the framework calling
 * these methods off the UI thread.
 */
package com.symerex.client.connect.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.symerex.client.connect.R;
import com.symerex.client.connect.WidgetModels;
import com.symerex.client.connect.datamodel.WidgetDataModel;
import com.symerex.client.connect.datamodel.WidgetDataModelImpl;
import com.symerex.client.connect.datasource.WidgetDataSource;
import com.symerex.client.connect.dto.WidgetData;
import com.symerex.client.util.MobiUtil;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Logger mLogger = LoggerFactory.getLogger(WidgetViewFactory.class.getSimpleName());

    private WidgetDataModel mWidgetDataModel;
    private Context mContext;
    private int mAppWidgetId;

    public WidgetViewFactory(Context context, Intent intent, List<WidgetDataSource.DataType> tilesToLoad) {
        // Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra; this id is passed to
        // the data model and is used in every AppWidgetManager lookup and partial update below.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        mWidgetDataModel = new WidgetDataModelImpl(context, mAppWidgetId, tilesToLoad);
        mContext = context;

        // Must run before any getViewAt call, because loadBitmap takes its pipeline from
        // Fresco.getImagePipeline().
        initFresco();
    }

    private void initFresco() {
        // Image requests use the same OkHttp client as the rest connector, so they share its
        // configuration.
        OkHttpClient okHttpClient =
                WidgetModels.getInstance().getRestConnector(mContext).getHttpV3Client(mContext);
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(mContext, okHttpClient).build();

        Fresco.initialize(mContext, config);
    }

    @Override
    public void onCreate() {
        mLogger.debug("onCreate called");
    }

    @Override
    public void onDataSetChanged() {
        mLogger.debug("onDataSetChanged called");

        // The loading state is pushed first so the user sees progress while the thread below is
        // blocked.
        onTileDataLoadStarted();

        // The latch has a count of one and is released by the model's completion callback, so
        // getCount and getViewAt calls that follow see the new data.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        mWidgetDataModel.getData(new Runnable() {
            @Override
            public void run() {
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            mLogger.debug("Thread interrupted");
        }

        onTileDataLoadCompleted();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return mWidgetDataModel.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        mLogger.debug("In getViewAt: " + position);

        // The widget size is detected by comparing the provider's initial layout with the short
        // layout; any other layout counts as the full-size widget.
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(mAppWidgetId);

        boolean isShortWidget = false;
        if (info.initialLayout == R.layout.short_widget_layout) {
            isShortWidget = true;
        }

        RemoteViews rv = null;
        WidgetData dataModel = mWidgetDataModel.getDataAtPosition(position);

        // A position with no data item yields a null view.
        if (dataModel == null) {
            return rv;
        }

        String categoryName = "";
        // Every type except LIVE keeps the VOD tile layout for its size; for example, a NEWS item
        // in a short widget uses short_cell_vod_tile with the news category label.
        int resId = R.layout.cell_vod_tile;
        if (isShortWidget) {
            resId = R.layout.short_cell_vod_tile;
        }

        switch (dataModel.getType()) {
            case LIVE:
                categoryName = mContext.getResources().getString(R.string.category_name_live);
                if (!isShortWidget) {
                    resId = R.layout.cell_live_tile;
                } else {
                    resId = R.layout.short_cell_live_tile;
                }
                break;
            case RECOMMENDATION:
                categoryName = mContext.getResources().getString(R.string.category_name_recommendation);
                break;
            case NEWS:
                categoryName = mContext.getResources().getString(R.string.category_name_news);
                break;
            // MARKETING leaves categoryName empty, so the category label is hidden further down.
            case MARKETING:
                break;
        }

        rv = new RemoteViews(mContext.getPackageName(), resId);

        // An empty title hides the heading instead of leaving a blank line.
        if (dataModel.getTitle().length() > 0) {
            rv.setTextViewText(R.id.heading, dataModel.getTitle());
            rv.setViewVisibility(R.id.heading, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.heading, View.GONE);
        }

        // The default icon is set first, so it stays in place if the thumbnail is missing, fails
        // to load or the wait is interrupted.
        rv.setImageViewResource(R.id.widget_tile_image, R.drawable.default_icon);

        if (MobiUtil.isValid(dataModel.getThumbnailId())) {
            loadBitmap(dataModel.getThumbnailId(), dataModel.getThumbnailFormat(), rv);
        }

        if (categoryName.length() > 0) {
            rv.setTextViewText(R.id.categoryName, categoryName);
            rv.setViewVisibility(R.id.categoryName, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.categoryName, View.GONE);
        }

        // Setup intent as a fillInIntent
        Intent intent = new Intent();
        // When the tile is tapped, this extra is merged into the collection's pending-intent
        // template, which hands the selected item over as JSON.
        intent.putExtra("widget_selected_json_string", dataModel.toJsonString());
        rv.setOnClickFillInIntent(R.id.tile_thumbnail_layout, intent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework show its default loading view while tiles are built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // One widget instance uses at most two tile layouts for its size: VOD and live.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when items shift; this matches hasStableIds
        // returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Fetches the thumbnail at the configured tile size and places a copy of it into rv before
     * returning; without a valid format it requests PNG.
     */
    private void loadBitmap(String thumbnailId, String thumbnailFormat,
                                       final RemoteViews rv) {
        String format;

        if (MobiUtil.isValid(thumbnailFormat)) {
            format = thumbnailFormat;
        } else {
            format = "PNG";
        }

        int tile_image_width = mContext.getResources().getInteger(R.integer.widget_tile_width);
        int tile_image_height = mContext.getResources().getInteger(R.integer.widget_tile_height);

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(
                        Uri.parse(WidgetModels.getInstance().getRestUrl(mContext)
                                .getThumbnailURL(thumbnailId, tile_image_width, tile_image_height, true, format)
                                .toString()))
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, mContext);

        // The latch makes the load synchronous, so getViewAt returns rv only after either the
        // success or the failure callback has run.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        // CallerThreadExecutor runs the callbacks on the thread that delivers the result, not on
        // the thread waiting below.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // The pipeline releases its bitmap after this callback, so rv keeps its own copy.
                rv.setImageViewBitmap(R.id.widget_tile_image, bitmap != null ? bitmap.copy(bitmap.getConfig(), false) : null);
                countDownLatch.countDown();
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // On failure rv keeps the default icon; counting down here stops the wait from
                // hanging.
                countDownLatch.countDown();
            }

        }, CallerThreadExecutor.getInstance());

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A partial update changes only the views set here and leaves the rest of the widget as it is.
     * With existing data, the previous and next buttons stay usable during a refresh; with a count
     * of zero, a progress bar takes the place of the refresh button instead.
     */
    private void onTileDataLoadStarted() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        AppWidgetProviderInfo periodicWidgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        int layout = periodicWidgetInfo.initialLayout;
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), layout);
        rv.setImageViewResource(R.id.widget_refresh_data, R.drawable.refresh_animator);

        if (mWidgetDataModel.getCount() > 0) {
            rv.setViewVisibility(R.id.widget_previous_tile, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_next_tile, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_refresh_data, View.GONE);
        }

        appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rv);
    }

    /**
     * Undoes the loading state: the animated refresh icon goes back to the static button, the
     * progress bar is hidden, and the scroll buttons follow the new count. For example, if the
     * count is still zero, the arrows are hidden and only the refresh button remains.
     */
    private void onTileDataLoadCompleted() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        AppWidgetProviderInfo periodicWidgetInfo = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        int layout = periodicWidgetInfo.initialLayout;
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), layout);

        rv.setImageViewResource(R.id.widget_refresh_data, R.drawable.btn_refresh);

        if (mWidgetDataModel.getCount() > 0) {
            rv.setViewVisibility(R.id.widget_previous_tile, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_next_tile, View.VISIBLE);
        } else {// no data: hide scroll buttons
            rv.setViewVisibility(R.id.widget_previous_tile, View.GONE);
            rv.setViewVisibility(R.id.widget_next_tile, View.GONE);
        }

        rv.setViewVisibility(R.id.widget_refresh_data, View.VISIBLE);
        rv.setViewVisibility(R.id.widget_progress_bar, View.GONE);
        appWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, rv);
    }
}
