/*
 * Renders movie tiles as poster images, with the cell's text area hidden, plus a genre info line
 * and analytics for tile display and clicks. The title view serves only as a placeholder:
 * bindMetadata shows the movie title when the poster request is submitted and hides it once the
 * final image is set. initTitleView and loadImage are overridden as empty because bindMetadata
 * does both jobs. Clicks pass to the base adapter only for items that have an id.
 */
package com.symerex.client.connect.mobile.movies;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.SimpleFrescoControllerListener;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.OnDemandItem;
import com.symerex.client.util.MobiUtil;

import java.util.List;

/**
 * Content adapter for movie objects.
 */
public class MoviesFragmentAdapter extends BaseContentAdapter {
    /**
     * Requested poster size, read once per adapter from the integer resources movies_image_width
     * and movies_image_height.
     */
    private final int mImageWidth;
    private final int mImageHeight;

    public MoviesFragmentAdapter(Context context, List<ContentData> objects) {
        super(context, R.layout.movies_cell, objects);
        // Both base-adapter flags are set in the constructor, before any cell is bound.
        mShowDuration = false;
        mCustomTextClickListener = false;
        mImageWidth =  context.getResources().getInteger(R.integer.movies_image_width);
        mImageHeight = context.getResources().getInteger(R.integer.movies_image_height);
    }

    @Override
    protected void initTitleView(ContentData contentData, TextView titleView) {
        // Titles are set in bindMetadata()
    }

    @Override
    protected void initInfoView(ContentData contentData, TextView infoView) {
        if (infoView != null) {
            // The cast assumes every movie item's VOD data is an OnDemandItem. Its genre_list goes
            // through FilterManager to get the genres for display, so Drama and Comedy become
            // "Drama, Comedy". A list with no first item shows an empty string.
            List<String> genreList =
                    FilterManager.getInstance().getDisplayGenres(
                            ((OnDemandItem) contentData.getVodData()).getData().genre_list);
            infoView.setText(MobiUtil.hasFirstItem(genreList)
                    ? MobiUtil.listToString(genreList, ", ") : "");
        }
    }

    @Override
    protected void logTileInfo(ContentData data, int index) {
        // Only the tile index and the title are filled in, and the category is fixed to "vod
        // movie"; unlike onCellClick, no content info is added.
        Analytics.fillNavigationInfo("", "", index, "", "", "vod movie", data.getTitle());
        Analytics.logTileInfo();
    }

    @Override
    protected void loadImage(ContentData data, final ImageView thumbnail) {
        // Images are loaded into thumbnails in bindMetadata() instead.
    }

    @Override
    protected void bindMetadata(final ContentData data, ImageView thumbnail, final TextView title,
            View textArea) {
        super.bindMetadata(data, thumbnail, title, textArea);
        // The text area is hidden for every movie cell, so the title only appears through the
        // image listener below.
        textArea.setVisibility(View.GONE);
        new FrescoImage.Builder(thumbnail).setStrictImagePreference(
                new String[] {"poster"}, data)
                .size(mImageWidth, mImageHeight)
                .listener(new SimpleFrescoControllerListener() {
                    // While the poster loads, the title is shown as a text placeholder, but only
                    // when data is non-null and MobiUtil accepts the title; otherwise the view's
                    // visibility is left as it was.
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        if (data != null) {
                            String title_str = data.getTitle();
                            if (MobiUtil.isValid(title_str)) {
                                title.setText(title_str);
                                title.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Once the poster is displayed, the placeholder title is hidden again.
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        title.setVisibility(View.GONE);
                    }
                }).build().loadImage();
    }

    @Override
    protected void onCellClick(ContentData data, int pos) {
        // Cells without data or without an id are ignored, so nothing is logged and the base click
        // handling does not run. A click also fills content info from the OnDemandItem before
        // logging.
        if (data != null && data.getId() != null) {
            Analytics.fillNavigationInfo("", "", pos, "", "", "vod movie", data.getTitle());
            Analytics.fillContentInfo((OnDemandItem) data.getVodData(), null);
            Analytics.logTileInfo();
            super.onCellClick(data, pos);
        }
    }
}
