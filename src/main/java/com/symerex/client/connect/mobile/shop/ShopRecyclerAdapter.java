/*
 * Lists shop offers as cells with an image, a price and duration line, a description, a notice tag
 * and a call-to-action button. The adapter uses the list it is given as is, so its item count
 * follows that list. Tapping the image or the description area logs a detail-page analytics event
 * and hands the offer to ShopView.onDescriptionButtonClicked.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.shop.ShopView;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.Collections;
import java.util.List;

public class ShopRecyclerAdapter extends RecyclerView.Adapter<ShopRecyclerAdapter.ShopViewHolder> {

    private static final String TAG = ShopRecyclerAdapter.class.getSimpleName();
    private final Activity mActivity;
    /**
     * Held by reference, not copied.
     */
    private final List<Offer> mShopOffers;
    private final ShopView mShopView;

    public ShopRecyclerAdapter(Activity activity, ShopView shopView, List<Offer> shopOffers) {
        this.mActivity = activity;
        this.mShopOffers = shopOffers;
        this.mShopView = shopView;
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the cell root's layout_ attributes are not applied.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.activity_shop_cell, null);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {

        // A position past the end of the list leaves the holder showing whatever it last
        // displayed.
        if (mShopOffers.size() > position) {
            final Offer offer = mShopOffers.get(position);
            updateTile(holder, offer);

            initImageView(holder.mImage, offer.getOfferDetails().getThumbnailId());
        }
    }

    @Override
    public int getItemCount() {
        return mShopOffers.size();
    }

    /**
     * Updates view elements with given data
     */
    private void updateTile(final ShopViewHolder holder, final Offer offer) {

        final OfferDetails offerDetails = offer.getOfferDetails();

        // Relies on formatMetadata returning at least three entries; index 0 is used as price and
        // index 2 as duration.
        List<String> metadataList = ContentDataFactory.fromOffer(offer).formatMetadata();

        String price = metadataList.get(0);
        String packageDuration = metadataList.get(2);

        // The separator is added only when MobiUtil.isValid accepts both parts, e.g. "5.99" and
        // "30 days" give "5.99 | 30 days", while one part alone is shown without it.
        boolean separatorNeeded = MobiUtil.isValid(price) && MobiUtil.isValid(packageDuration);

        String infoText = price + (separatorNeeded ? " | " : "") + packageDuration;

        holder.mPrice.setText(infoText);

        //Skip drawing the layout with empty spaces if there is no information
        holder.mPrice.setVisibility(infoText.isEmpty() ? View.GONE : View.VISIBLE);

        holder.mDescription.setText(offerDetails.getDescription());

        // The overlay tag shows only for offers that have been given notice.
        holder.mOverlayTag.setVisibility(offerDetails.hasBeenGivenNotice() ? View.VISIBLE : View.GONE);

        // ShopUtils configures the button first; the divider then follows its visibility, using
        // INVISIBLE so the divider's space is kept.
        ShopUtils.initCallToActionButton(mActivity, offer, holder.mPurchaseButton);

        holder.mDivider.setVisibility(holder.mPurchaseButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);

        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects the cell's current
                // position rather than the position at bind.
                logDetailPageSelectedEvent(holder.getAdapterPosition(), offer);
                mShopView.onDescriptionButtonClicked(offer);
            }
        });

        holder.mDescriptionArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDetailPageSelectedEvent(holder.getAdapterPosition(), offer);
                mShopView.onDescriptionButtonClicked(offer);
            }
        });
    }

    private void logDetailPageSelectedEvent(int position, Offer offer) {
        // The position is filled both as an Integer and as a String; the other navigation fields
        // are left empty.
        Analytics.fillNavigationInfo("",
                "",
                Integer.valueOf(position),
                "",
                "",
                null,
                "",
                "",
                "",
                "",
                String.valueOf(position),
                "");

        // Offer info and navigation info are filled first so the logged event carries them.
        Analytics.fillOfferInfo(Collections.singletonList(offer.getOfferDetails()));
        Analytics.logDetailPageSelectedEvent();
    }

    /**
     * Loads image
     */
    private void initImageView(ImageView imageView, String imageId) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // A positive width or height from the layout is used; MATCH_PARENT or WRAP_CONTENT are
        // negative, so the integer resource is used instead, e.g. a width of 200 stays 200 while
        // wrap_content takes shop_tile_width.
        final int thumbnailWidth = layoutParams.width > 0 ? layoutParams.width : mActivity.getResources()
                .getInteger(R.integer.shop_tile_width);
        final int thumbnailHeight = layoutParams.height > 0 ? layoutParams.height : mActivity.getResources()
                .getInteger(R.integer.shop_tile_height);
        // Every shop thumbnail is requested as PNG.
        FrescoHelper.loadImage(imageId, "PNG", thumbnailWidth, thumbnailHeight, imageView);
    }

    /**
     * Holds the views of one shop cell, looked up once by id.
     */
    class ShopViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mPrice;
        final TextView mDescription;
        final ViewGroup mDescriptionArea;
        final ImageView mDivider;
        final TextView mPurchaseButton;
        final TextView mOverlayTag;

        ShopViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.shop_package_image);
            mPrice = (TextView) itemView.findViewById(R.id.shop_package_price);
            mDescription = (TextView) itemView.findViewById(R.id.shop_package_description);
            mDescriptionArea = (ViewGroup) itemView.findViewById(R.id.shop_package_description_area);
            mDivider = (ImageView) itemView.findViewById(R.id.shop_package_description_divider);
            mPurchaseButton = (TextView) itemView.findViewById(R.id.shop_package_purchase_btn);
            mOverlayTag = (TextView) itemView.findViewById(R.id.overlay_tag);
        }
    }
}
