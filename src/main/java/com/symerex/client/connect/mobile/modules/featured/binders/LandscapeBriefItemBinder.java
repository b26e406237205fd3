/*
 * Extends the simple item binder with a watch-progress bar for landscape brief cells, shown only
 * for recently watched items.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;

public class LandscapeBriefItemBinder extends SimpleModuleItemBinder<LandscapeBriefItemPresenter.LandscapeBriefCellVH> {

    @Override
    protected void bindData(ContentData data, LandscapeBriefItemPresenter.LandscapeBriefCellVH view, Activity activity, LoggingDecorator loggingDecorator) {
        super.bindData(data, view, activity, loggingDecorator);
        setContentProgress(data, view.getProgressBar());
    }

    private void setContentProgress(ContentData data, ProgressBar progressBar) {
        if (progressBar != null) {
            int visibility = View.GONE;
            // A positive duration both limits the bar to items with a known length and keeps the
            // division below from dividing by zero.
            if (data.getDataSourceType() == ContentDataSource.Type.RECENTLY_WATCHED && data.getDuration() > 0) {
                // Multiplying by 100L makes the arithmetic long so a large seek position cannot
                // overflow int; e.g. seek 900000 of duration 3600000 gives 90000000 / 3600000 = 25
                // percent.
                int progress = (int) ((100L * AppUtils.getMediaSeekPosition(data.getId(), data.getDuration())) / data.getDuration());
                progressBar.setProgress(progress);
                visibility = View.VISIBLE;
            }
            progressBar.setVisibility(visibility);
        }
    }
}
