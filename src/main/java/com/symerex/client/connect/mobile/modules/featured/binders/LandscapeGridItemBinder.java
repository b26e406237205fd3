/*
 * Adds to the simple item binder a gradient overlay for landscape grid cells that is shown only
 * when the item has text to sit on it.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeGridItemPresenter;
import com.symerex.client.util.MobiUtil;

import java.util.List;

public class LandscapeGridItemBinder extends SimpleModuleItemBinder<LandscapeGridItemPresenter.ItemVH> {

    @Override
    protected void bindData(ContentData data, LandscapeGridItemPresenter.ItemVH view, Activity activity, LoggingDecorator loggingDecorator) {
        super.bindData(data, view, activity, loggingDecorator);
        updateOverlayVisibility(data, view);
    }

    private void updateOverlayVisibility(ContentData data, LandscapeGridItemPresenter.ItemVH view) {
        List<String> metadata = data.formatMetadata();
        // The overlay is hidden only when metadata entries 0 and 1 are both empty, so one present
        // entry is enough to show it; the list must have at least two entries.
        boolean noMetadata = MobiUtil.isEmpty(metadata.get(0)) && MobiUtil.isEmpty(metadata.get(1));
        view.mGradientOverlay.setVisibility(noMetadata ? View.GONE : View.VISIBLE);
    }
}
