/*
 * Fills a dialog's list of offer rows. Each row shows the offer's thumbnail, a notice tag, a
 * subscribe button and a detail button. getView reuses recycled rows through a ViewHolder kept in
 * the view tag, then binds the offer at that position only when it has offer details. Clicks go to
 * the shared PurchaseManager: the subscribe button starts a trial or subscription, and the detail
 * button and the row itself share one listener that calls pauseSubscriptionAttempt.
 */
package com.symerex.client.connect.core.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.List;

/**
 * Adapter to display the list of offers.
 */
public class DialogOffersListAdapter extends BaseAdapter {
    public static final String TAG = DialogOffersListAdapter.class.getSimpleName();

    private VendingManager mVendingManager;
    private List<Offer> mStoreList;
    private Context mContext;
    private PurchaseManager mPurchaseManager;

    /**
     * Keeps the list as given rather than copying it. A null list gives an empty adapter, because
     * getCount returns 0.
     */
    public DialogOffersListAdapter(Context context, List<Offer> storeList) {
        mContext = context;
        mStoreList = storeList;
        mVendingManager = VendingManager.getInstance();
        mPurchaseManager = PurchaseManager.getInstance();
    }

    @Override
    public int getCount() {
        return mStoreList == null? 0 : mStoreList.size();
    }

    @Override
    public Offer getItem(int position) {
        return mStoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached on the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_offer_list_cell, null);

            holder.mSubscribeButton = (Button) convertView.findViewById(R.id.dialog_offer_list_cell_btnSubscribe);
            holder.mDetailButton = (Button) convertView.findViewById(R.id.dialog_offer_list_cell_btnDetail);
            holder.mImage = (ImageView) convertView.findViewById(R.id.dialog_offer_list_cell_package_image);
            holder.mOverlayTag = (TextView) convertView.findViewById(R.id.overlay_tag);
            holder.mImage.setDrawingCacheEnabled(false);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mStoreList != null) {
            final Offer offer = getItem(position);
            final OfferDetails offerDetails = offer.getOfferDetails();

            // When the offer has no details, none of the binding below runs, so the row keeps
            // whatever text, image and listeners it already had.
            if (offerDetails != null) {
                holder.mOverlayTag.setVisibility(offerDetails.hasBeenGivenNotice() ? View.VISIBLE : View.GONE);

                // Example: a TRIAL_AVAILABLE offer shows the free_trial string and its click
                // passes true to subscribeOrStartTrial; any other state shows the formatted price
                // and passes false.
                final boolean trialAvailable = offer.getPurchaseState() == VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE;
                initImageView(holder.mImage, offer);
                holder.mSubscribeButton.setText(trialAvailable ? mContext.getString(R.string.free_trial) :
                        mPurchaseManager.getOfferDialogFormattedPrice(offerDetails));
                // Listeners are set on every bind, not only on inflation, so a recycled row acts
                // on the offer it now shows.
                holder.mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPurchaseManager.subscribeOrStartTrial(trialAvailable, offerDetails);
                    }
                });

                View.OnClickListener pauseSubscribeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPurchaseManager.pauseSubscriptionAttempt(offerDetails.getOfferId(), 39324);
                    }
                };

                holder.mDetailButton.setOnClickListener(pauseSubscribeListener);
                convertView.setOnClickListener(pauseSubscribeListener);
            }
        }

        return convertView;
    }

    private void initImageView(ImageView imageView, Offer offer) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

        // Loads the image at the view's layout width and height in the first listed format, so the
        // offer needs at least one thumbnail format or get(0) throws.
        FrescoHelper.loadImage(offer.getOfferDetails().getThumbnailId(),
                offer.getOfferDetails().getThumbnailFormats().get(0),
                layoutParams.width, layoutParams.height, imageView);
    }

    private class ViewHolder {
        Button mSubscribeButton;
        Button mDetailButton;
        TextView mOverlayTag;
        ImageView mImage;
    }
}
