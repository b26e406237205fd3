package com.symerex.client.connect.mobile.details;

import android.view.View;

/**
 * Extends {@link DetailsClipActivity}
 * displays details about music videos
 */
public class DetailsMusicActivity extends DetailsClipActivity implements View.OnClickListener {

    @Override
    public String getScreenName() {
        // This returns null until the clip content has loaded.
        return mContentData == null ? null : "DetailPage/Music Video";
    }
}
