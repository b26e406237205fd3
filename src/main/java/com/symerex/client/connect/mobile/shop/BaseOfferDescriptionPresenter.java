/*
 * Binds an offer's actions model into a description card: a combined price and access-time line,
 * the description text, a manage button, and on tablets the header thumbnail and action button.
 * The description starts collapsed to a few lines behind a learn-more button. Because the line
 * count is only known after layout, the collapse decision is deferred to the first layout pass.
 * Expansion is remembered on the view holder, so binding the same holder again keeps it open.
 * updateHeaderUI is package-visible so the details activity can also call it for the phone header.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.offers.OfferDetails;

import java.util.List;

/**
 * VH supplies the views read here: price, image, action, description, learn-more, manage and an
 * optional buttons gap.
 */
public abstract class BaseOfferDescriptionPresenter<VH extends BasicOfferDescVH> extends SimpleModulePresenter<OfferActionsModel, VH> {
    /**
     * A collapsed description shows at most this many lines on tablets and
     * DESCRIPTION_MAX_LINES_MOBILE lines otherwise.
     */
    private static final int DESCRIPTION_MAX_LINES_TABLET = 4;
    private static final int DESCRIPTION_MAX_LINES_MOBILE = 3;

    @Override
    public void bind(final OfferActionsModel model, final VH moduleVH, final Activity activity, LoggingDecorator decorator) {
        // fill pricing;
        final List<String> metadata = ContentDataFactory.fromOffer(model.getExtendedOffer()).formatMetadata();
        // formatMetadata is expected to hold at least three entries, since updatePriceText reads
        // indexes 0 and 2.
        updatePriceText(moduleVH.mPrice, metadata);

        // Phones get their header filled by the activity, which calls updateHeaderUI itself.
        if (AppManager.isTablet()) {
            updateHeaderUI(activity, model, moduleVH.mOfferImage, moduleVH.mActionButton);
        }

        // Fill in the description
        moduleVH.mDescription.setText(model.getExtendedOffer().getOfferDetails().getDescription());

        // mIsExpanded lives on the holder, so a holder the user already expanded is bound straight
        // into the open state.
        if (moduleVH.mIsExpanded) {
            updateDescription(moduleVH, true);
        } else {
            // The listener stays registered, so every later layout of the description calls it
            // again; the flag below limits the decision to the first pass.
            moduleVH.mDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean learnMoreIsInitialized = false;

                @Override
                public void onGlobalLayout() {
                    int maxLines = getMaxLinesForDescription();
                    // With the phone limit of 3, a five-line description is collapsed and
                    // learn-more is shown, while a two-line one is left untouched.
                    if (!learnMoreIsInitialized && moduleVH.mDescription.getLineCount() > maxLines) {
                        updateDescription(moduleVH, false);
                        moduleVH.mLearnMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDescription(moduleVH, true);
                                moduleVH.mIsExpanded = true;
                            }
                        });
                    }
                    // Set on the first pass whatever the outcome, so the shorter layout that
                    // follows collapsing cannot re-run this branch.
                    learnMoreIsInitialized = true;
                }
            });
        }

        bindActionButton(activity, moduleVH, model.getExtendedOffer());
    }

    private void bindActionButton(Activity activity, VH moduleVH, ExtendedOffer offer) {
        // The manage button appears only for trial or purchased offers that also pass
        // isValidActionOffer; otherwise it and its gap are hidden.
        boolean needActionButton = offer.isInTrial() || offer.isPurchased();
        if (needActionButton && (OfferActionsModel.isValidActionOffer(offer))) {
            moduleVH.mManageButton.setVisibility(View.VISIBLE);
            setButtonsGapVisibility(moduleVH.mButtonsGap, true);
            ShopUtils.initCallToActionButton(activity, offer, moduleVH.mManageButton);
        } else {
            moduleVH.mManageButton.setVisibility(View.GONE);
            setButtonsGapVisibility(moduleVH.mButtonsGap, false);
        }
    }

    /**
     * Some layouts have no buttons gap, so a null view is skipped.
     */
    private void setButtonsGapVisibility(View gapView, boolean isVisible) {
        if (gapView != null) {
            gapView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePriceText(TextView priceView, List<String> metadata) {
        final String price = metadata.get(0);
        final String accessTime = metadata.get(2);
        final boolean bothAreValid = MobiUtil.isValid(price) && MobiUtil.isValid(accessTime);
        // For example, "4.99" and "30 days" give "4.99 | 30 days"; if either fails isValid, no
        // separator is added.
        final String priceText = price + (bothAreValid ? " | " : "") + accessTime;
        priceView.setText(priceText);
        // An empty result hides the price row instead of leaving a blank line.
        priceView.setVisibility(priceText.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updateDescription(BasicOfferDescVH moduleVH, boolean expanded) {
        moduleVH.mLearnMoreButton.setVisibility(expanded ? View.GONE : View.VISIBLE);
        // Integer.MAX_VALUE lifts the line limit when expanded.
        moduleVH.mDescription.setMaxLines(expanded ? Integer.MAX_VALUE : getMaxLinesForDescription());
    }

    void updateHeaderUI(final Activity activity,
                        final OfferActionsModel model, ImageView offerImageView, Button actionButton) {
        final ExtendedOffer extendedOffer = model.getExtendedOffer();
        OfferDetails offerDetails = extendedOffer.getOfferDetails();

        // Thumbnail
        ViewGroup.LayoutParams lp = offerImageView.getLayoutParams();
        // Positive layout-param sizes are fixed pixel values; MATCH_PARENT and WRAP_CONTENT are
        // negative, so those fall back to the shop tile size resources.
        int targetWidth = lp.width > 0 ? lp.width : activity.getResources().getInteger(R.integer.shop_tile_width);
        int targetHeight = lp.height > 0 ? lp.height : activity.getResources().getInteger(R.integer.shop_tile_height);
        // Uses the first thumbnail format, so the offer needs at least one.
        FrescoHelper.loadImage(offerDetails.getThumbnailId(), offerDetails.getThumbnailFormats().get(0),
                targetWidth, targetHeight, offerImageView);

        // Action button
        final boolean needActionButton = extendedOffer.isInTrial() || extendedOffer.isPurchased();
        // The app-link action replaces the normal call-to-action only for trial or purchased
        // offers with a valid next action.
        if (!needActionButton || !MobiUtil.isValid(model.getNextAppLinkAction())) {
            ShopUtils.initCallToActionButton(activity, extendedOffer, actionButton);
        } else {
            actionButton.setText(model.getNextAppLinkAction());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is read again at click time rather than captured at bind time.
                    model.handleAppLinkAction(activity, extendedOffer, model.getNextAppLinkAction());
                }
            });
        }
    }

    private int getMaxLinesForDescription() {
        return AppManager.isTablet() ? DESCRIPTION_MAX_LINES_TABLET : DESCRIPTION_MAX_LINES_MOBILE;
    }
}
