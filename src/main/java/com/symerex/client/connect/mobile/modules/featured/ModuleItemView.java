/*
 * Lists the views an item binder fills for one item, on top of the metadata views from
 * MetadataBinder; setItemPosition and getItemPosition carry the adapter position.
 */
package com.symerex.client.connect.mobile.modules.featured;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.mobile.modules.featured.binders.MetadataBinder;

public interface ModuleItemView extends MetadataBinder.MetadataView {

    ProgressBar getProgressBar();
    TextView getTagView();
    ImageView getLogoView();
    ImageView getPlayLockIcon();
    View getPlaybackNavigationView();
    View getDetailsNavigationView();
    ImageView getImageView();

    void setItemPosition(int pos);
    int getItemPosition();

    View getRootView();

}
