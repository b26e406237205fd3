package com.symerex.client.connect.mobile.details;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/**
 * Callbacks fired by the details screen when the user picks other content to play.
 */
public interface IDetailsActionCallbacks {

    /**
     * Called when user clicks on a thumbnail and start viewing a new live/vod
     *
     * @param contentData , the new live/vod selected
     */
    void onThumbnailSelected(ContentData contentData, List<ContentData> playlist);
}
