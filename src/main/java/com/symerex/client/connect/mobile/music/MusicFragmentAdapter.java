/*
 * Fills music cells: the info line shows the artist name that UIUtils derives from the item's
 * OnDemandItem, and detail paths come from the music path helper. Each tile display is logged
 * under the "music" category, together with the item's content info.
 */
package com.symerex.client.connect.mobile.music;

import android.content.Context;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.ondemand.OnDemandItem;

import java.util.List;

/**
 * Content adapter for music objects.
 */
public class MusicFragmentAdapter extends BaseContentAdapter {

    public MusicFragmentAdapter(Context context, List<ContentData> objects) {
        // Cells use the music_cell layout, with the base adapter's duration display turned off.
        super(context, R.layout.music_cell, objects);
        mShowDuration = false;
    }

    @Override
    protected void initInfoView(ContentData contentData, TextView infoView) {
        // The payload is cast to OnDemandItem, and infoView is used without a null check, so every
        // music cell must supply both.
        OnDemandItem item = (OnDemandItem) contentData.getVodData();
        String artistName = UIUtils.getArtistName(item);
        infoView.setText(artistName);
    }

    protected String getDetailsPagePath(String id) {
        return PathHelper.getMusicDetails(id);
    }

    @Override
    protected void logTileInfo(ContentData data, int index) {
        Analytics.fillNavigationInfo("", "", index, "", "", "music", data.getTitle());
        Analytics.fillContentInfo((OnDemandItem) data.getVodData(), null);
        Analytics.logTileInfo();
    }
}
