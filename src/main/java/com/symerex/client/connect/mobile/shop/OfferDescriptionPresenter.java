/*
 * Supplies the view holder for the offer description row: a static factory inflates the metadata
 * layout and wraps it in a holder that also looks up the manage button.
 */
package com.symerex.client.connect.mobile.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.symerex.client.connect.mobile.R;

public class OfferDescriptionPresenter
        extends BaseOfferDescriptionPresenter<OfferDescriptionPresenter.OfferDescVH> {

    public static OfferDescVH createItemVH(Context context, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches item views itself; the parent
        // still supplies the layout params.
        final View layout = LayoutInflater.from(context).inflate(
                R.layout.activity_details_offer_metadata, parent, false);
        return new OfferDescVH(layout);
    }

    public static class OfferDescVH extends BasicOfferDescVH {

        OfferDescVH(View itemView) {
            super(itemView);
            mManageButton = (Button) itemView.findViewById(R.id.offer_manage_button);
        }
    }
}
