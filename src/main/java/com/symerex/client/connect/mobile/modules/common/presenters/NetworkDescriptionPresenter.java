/*
 * Loads a network's thumbnail into the details header: bind passes the URI from
 * NetworkMetadata.getNetworkThumbnailUri to FrescoHelper.loadImage with the holder's image view,
 * and binds nothing else.
 */
package com.symerex.client.connect.mobile.modules.common.presenters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;
import com.symerex.client.connect.mobile.newdetails.NetworkMetadata;

public class NetworkDescriptionPresenter extends SimpleModulePresenter<NetworkMetadata, NetworkDescriptionPresenter.NetworkDescVH> {

    @Override
    public void bind (final NetworkMetadata metadata, final NetworkDescVH moduleVH, final Activity activity, LoggingDecorator loggingDecorator) {
        FrescoHelper.loadImage ( metadata.getNetworkThumbnailUri(), moduleVH.mNetworkThumb );
    }

    /**
     * Holds the details_thumb image view, found once at construction. CommonViewFactory builds
     * this holder for NETWORK_DESCRIPTION_VIEW from the network header layout.
     */
    public static class NetworkDescVH extends RecyclerView.ViewHolder {

        protected ImageView mNetworkThumb;

        public NetworkDescVH(View root) {
            super(root);
            mNetworkThumb = (ImageView) root.findViewById( R.id.details_thumb );
        }
    }
}
