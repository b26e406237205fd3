/*
 * Adapts series content into poster tiles for the Shows grid. The constructor turns off duration,
 * badge and custom text click handling and reads the poster size from resources. bindMetadata does
 * the tile's visual work: it hides the text area and loads a poster, showing the title only until
 * the image arrives. The title and image hooks are left empty. Taps log navigation and content
 * analytics before the base click handling runs.
 */
package com.symerex.client.connect.mobile.shows;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.SimpleFrescoControllerListener;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.SeriesItem;
import com.symerex.client.util.MobiUtil;

import java.util.List;

public class ShowsFragmentAdapter extends BaseContentAdapter {
    private final int mImageWidth;
    private final int mImageHeight;

    public ShowsFragmentAdapter(Context context, List<ContentData> objects) {
        super(context, R.layout.shows_cell, objects);
        mShowDuration = false;
        mShowBadge = false;
        mCustomTextClickListener = false;
        mImageWidth  = context.getResources().getInteger(R.integer.shows_image_width);
        mImageHeight  = context.getResources().getInteger(R.integer.shows_image_height);
    }

    @Override
    protected void initInfoView(final ContentData contentData, final TextView infoView) {
        // Only SERIES items get a subtitle; for other types the view is left as it is.
        if (infoView != null && contentData.getType() == ContentData.Type.SERIES) {
            infoView.setText(contentData.getSubtitle());
        }
    }

    @Override
    protected void initTitleView(final ContentData contentData, final TextView titleView) {
    }

    @Override
    protected void loadImage(final ContentData data, final ImageView thumbnail) {
    }

    @Override
    protected void bindMetadata(final ContentData data, final ImageView thumbnail, final TextView title, final View textArea) {
        // The base binding runs first, then the text area is hidden so only the poster or the
        // title shows.
        super.bindMetadata(data, thumbnail, title, textArea);
        textArea.setVisibility(View.GONE);
        // Uses only the poster image type, sized from the resource integers read in the
        // constructor.
        new FrescoImage.Builder(thumbnail)
                .setStrictImagePreference(new String[]{"poster"}, data)
                .size(mImageWidth, mImageHeight)
                .listener(new SimpleFrescoControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // While the request is pending, a title that passes MobiUtil.isValid
                        // stands in for the image.
                        if (data != null && MobiUtil.isValid(data.getTitle())) {
                            title.setText(data.getTitle());
                            title.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        title.setVisibility(View.GONE);
                    }
                })
                .build().loadImage();
    }

    @Override
    protected void onCellClick(final ContentData data, int pos) {
        // Items without data or an id are ignored, so nothing is logged and the base handler never
        // runs.
        if (data != null && data.getId() != null) {
            Analytics.fillNavigationInfo("", "", Integer.valueOf(pos), "", "", "vod show", data.getTitle());
            Analytics.fillContentInfo(null, (SeriesItem) data.getVodData());
            Analytics.logTileInfo();
            super.onCellClick(data, pos);
        }
    }
}
