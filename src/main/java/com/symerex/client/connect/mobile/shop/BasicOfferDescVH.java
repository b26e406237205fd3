/*
 * Holds the views of one offer-description row, looked up once when the holder is created so that
 * binding code can reuse them.
 */
package com.symerex.client.connect.mobile.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.mobile.R;

public class BasicOfferDescVH extends RecyclerView.ViewHolder {

    protected TextView mPrice, mDescription;
    protected ImageView mOfferImage;
    /**
     * mManageButton is not looked up here. A subclass such as OfferDescVH assigns it, and
     * otherwise it stays null.
     */
    protected Button mManageButton, mActionButton, mLearnMoreButton;
    protected View mButtonsGap;
    protected boolean mIsExpanded;

    public BasicOfferDescVH(View itemView) {
        super(itemView);

        // findViewById returns null for any id that is missing from the inflated layout.
        mPrice = (TextView) itemView.findViewById(R.id.offer_details_price);

        mDescription = (TextView) itemView.findViewById(R.id.offer_details_description);

        mOfferImage = (ImageView) itemView.findViewById(R.id.offer_details_thumb);

        mActionButton = (Button) itemView.findViewById(R.id.offer_details_action_button);

        mLearnMoreButton = (Button) itemView.findViewById(R.id.offer_details_learn_more);

        mButtonsGap = itemView.findViewById(R.id.offer_details_button_gap);

        // Each holder starts in the collapsed state.
        mIsExpanded = false;

    }
}
