/*
 * Renders clip tiles from ContentData, showing the title and network name and no duration. It
 * opens clip details through a PathHelper path and fills and sends analytics for a tile. No
 * playlist is supplied for clips.
 */
package com.symerex.client.connect.mobile.clips;

import android.content.Context;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.OnDemandItem;

import java.util.List;

public class ClipsFragmentAdapter extends BaseContentAdapter {
    public ClipsFragmentAdapter(Context context, List<ContentData> objects) {
        super(context, R.layout.clips_cell, objects);
        // The flag is set after super so it overrides the base adapter's value and hides duration
        // on every clip cell.
        mShowDuration = false;
    }

    @Override
    protected void initTitleView(ContentData contentData, TextView titleView) {
        titleView.setText(contentData.getTitle());
    }

    @Override
    protected void initInfoView(ContentData contentData, TextView infoView) {
        // show network
        infoView.setText(contentData.getNetwork());
    }

    protected String getDetailsPagePath(String id) {
        return PathHelper.getClipDetails(id);
    }

    @Override
    protected void logTileInfo(ContentData data, int index) {
        // Only the index, the "vod clip" label and the title are filled in; the other navigation
        // fields are sent as empty strings.
        Analytics.fillNavigationInfo(
                "",
                "",
                index ,
                "",
                "",
                "vod clip",
                data.getTitle());

        // The cast requires every clip's getVodData to be an OnDemandItem.
        Analytics.fillContentInfo((OnDemandItem)data.getVodData(), null);

        // Both fill calls come first so the logged tile event carries the navigation and content
        // info just set.
        Analytics.logTileInfo();
    }

    @Override
    protected List<String> getPlaylist(String currentItemId) {
        // No playlist is built for clips, and the current item id is ignored.
        return null;
    }
}
