package com.symerex.client.connect.mobile.modules.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.common.presenters.ClipDescriptionPresenter;
import com.symerex.client.connect.mobile.modules.common.presenters.FooterDividerPresenter;
import com.symerex.client.connect.mobile.modules.common.presenters.NetworkDescriptionPresenter;
import com.symerex.client.connect.mobile.modules.common.presenters.TitleDividerPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeGridItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.LandscapeSnapScrollItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.child.PosterBriefItemPresenter;
import com.symerex.client.connect.mobile.modules.featured.presenters.home.FullBleedPresenter;
import com.symerex.client.connect.mobile.shop.OfferDescriptionPresenter;
import com.symerex.client.connect.mobile.shop.PromotedItemPresenter;
import com.symerex.client.connect.mobile.shop.ScreenshotsItemPresenter;
import com.symerex.client.connect.mobile.shop.ServiceDescriptionPresenter;
import com.symerex.client.connect.mobile.shop.SummaryItemPresenter;

/**
 * Each factory which will be used by the CommonModuleAdapter will also use the {@link CommonViewConstants} constants as it's ViewType method.
 * This factory is a great place to add new static classes to perform the View binding.
 */
public class CommonViewFactory {

    /**
     * Creates the view holder for one of the viewtypes from CommonViewConstants, inflating
     * its layout where needed.
     *
     * @param viewType the viewholder which is to be created from this object. Developer guideline is to switch-case between all possible viewholders
     * @param context  used to get the layout inflater for the view holder layout
     * @param parent   used as the parent to the root inflated view.
     * @return a view holder specific to the "viewType" parameter.
     */
    public RecyclerView.ViewHolder createVH(@CommonViewConstants.ViewType int viewType, Context context, ViewGroup parent) {
        // Each case assigns holder, and the default throws. The method therefore never returns
        // null for a listed type.
        RecyclerView.ViewHolder holder = null;
        View container = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        // A view type added to CommonViewConstants without a case here reaches the default branch
        // and throws.
        switch (viewType) {

            case CommonViewConstants.TITLE_DIVIDER_VIEW:
                // attachToRoot is false because RecyclerView attaches the view itself. Attaching
                // it here would give the view two parents.
                container = inflater.inflate(R.layout.activity_network_details_section_cell, parent, false);
                holder = new TitleDividerPresenter.DividerViewHolder(container);
                break;

            case CommonViewConstants.FOOTER_DIVIDER_VIEW:
                container = inflater.inflate(R.layout.activity_details_section_see_all_cell, parent, false);
                holder = new FooterDividerPresenter.DividerViewHolder(container);
                break;

            // Some presenters inflate their own layout through a static createItemVH, and the
            // factory only forwards the context and parent.
            case CommonViewConstants.DETAILS_LANDSCAPE_BRIEF_ITEM_VIEW:
                holder = LandscapeBriefItemPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.DETAILS_POSTER_BRIEF_ITEM_VIEW:
                holder = PosterBriefItemPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.CLIP_DESCRIPTION_VIEW:
                // Same as using the inflater above. Inflation is not attached to the parent, for
                // the same reason.
                container = LayoutInflater.from(context).inflate(R.layout.activity_details_vod_metadata, parent, false);
                holder = new ClipDescriptionPresenter.ClipDescVH(container);
                break;

            case CommonViewConstants.NETWORK_DESCRIPTION_VIEW:
                container = LayoutInflater.from(context).inflate(R.layout.activity_details_network_header, parent, false);
                holder = new NetworkDescriptionPresenter.NetworkDescVH(container);
                break;

            case CommonViewConstants.OFFER_DESCRIPTION_VIEW:
                holder = OfferDescriptionPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.PROMOTED_ITEM_VIEW:
                container = LayoutInflater.from(context).inflate(R.layout.activity_details_offer_promoted_item, parent, false);
                holder = new PromotedItemPresenter.PromotedItemVH(container);
                break;

            case CommonViewConstants.SUMMARY_ITEM_VIEW:
                container = LayoutInflater.from(context).inflate(R.layout.activity_details_offer_summary_section, parent, false);
                holder = new SummaryItemPresenter.SummaryItemVH(container);
                break;

            case CommonViewConstants.SCREENSHOTS_ITEM_VIEW:
                holder = ScreenshotsItemPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.SERVICE_DESCRIPTION_VIEW:
                holder = ServiceDescriptionPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.LANDSCAPE_GRID_ITEM_VIEW:
                holder = LandscapeGridItemPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.LANDSCAPE_SNAPSCROLL_ITEM_VIEW:
                holder = LandscapeSnapScrollItemPresenter.createItemVH(context, parent);
                break;

            case CommonViewConstants.FEATURED_FULL_BLEED:
                // This presenter's factory method is named createViewHolder rather than
                // createItemVH.
                holder = FullBleedPresenter.createViewHolder(context, parent);
                break;


            default:
                // Reached for any value outside CommonViewConstants.ViewType. The message includes
                // the number for diagnosis.
                throw new IllegalArgumentException("Invalid Module View type: " + viewType);
        }

        return holder;
    }
}
