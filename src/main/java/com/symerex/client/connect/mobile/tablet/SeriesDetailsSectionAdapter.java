/*
 * Redirects playback from a thumbnail tap: when callbacks were supplied, they receive the tapped
 * item and a playlist from the base adapter's createPlaylist, and nothing starts playing here.
 */
package com.symerex.client.connect.mobile.tablet;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.details.IDetailsActionCallbacks;

/**
 * Details section adapter for series and clips. With callbacks, a thumbnail tap hands the item
 * and the items after it in the same kind of section to the details screen, which plays them
 * there; without callbacks playback starts as in the base adapter.
 */
public class SeriesDetailsSectionAdapter extends DetailsSectionAdapter {

    private final IDetailsActionCallbacks mCallbacks;

    /**
     * @param activity the hosting Activity
     * @param callbacks receives the selected item and its playlist, may be null
     */
    public SeriesDetailsSectionAdapter(Activity activity, IDetailsActionCallbacks callbacks) {
        super(activity);
        mCallbacks = callbacks;
    }

    @Override
    protected void initiatePlayback(final ContentData contentData, final int sectionType) {
        if (mCallbacks != null) {
            // A new playlist is built on every tap, from the item's id and the section type the
            // tap came from.
            mCallbacks.onThumbnailSelected(contentData, createPlaylist(contentData.getId(), sectionType));
        } else {
            super.initiatePlayback(contentData, sectionType);
        }
    }
}
