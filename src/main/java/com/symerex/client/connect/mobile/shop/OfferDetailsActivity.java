/*
 * Lays out an offer's details page as a grid of modules: a full-width description row, a capped
 * number of one-cell promoted items, and one full-width summary row for the remaining sections.
 * Sections arrive through the model listener callback and become modules appended to mModules. The
 * adapter is refreshed once all of them are added. The spinner is hidden on both success and
 * failure. The column count and the promoted-item cap both depend on whether the device is a
 * tablet.
 */
package com.symerex.client.connect.mobile.shop;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.Module;
import com.symerex.client.connect.mobile.modules.common.CommonViewConstants;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

public class OfferDetailsActivity extends BaseOfferDetailsActivity
        implements OfferDetailsModel.ModelListener {

    /**
     * Cap on the promoted items taken from an aggregator section: 6 on phones and 9 on tablets.
     */
    private static final int PROMO_ITEMS_COUNT_MOBILE = 6;
    private static final int PROMO_ITEMS_COUNT_TABLET = 9;

    private static final int PROMOTED_ITEM_SPAN_SIZE = 1;

    @Override
    protected void initViews() {
        super.initViews();

        // Span sizes index mModules by adapter position, so the module list and the adapter must
        // stay in step.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                final int itemType = mModules.get(position).getType();

                // the offer description and summary modules span the whole row
                if ((CommonViewConstants.OFFER_DESCRIPTION_VIEW == itemType) ||
                        (CommonViewConstants.SUMMARY_ITEM_VIEW == itemType)) {
                    // Spanning getColumnsCount cells puts these rows on a line of their own.
                    return getColumnsCount();
                }

                return PROMOTED_ITEM_SPAN_SIZE;
            }
        });

        addSpacingToRecyclerView();
    }

    /*
     * Add item offsets to recyclerView
     */
    private void addSpacingToRecyclerView() {

        mDetailsRecycler.addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                            RecyclerView.State state) {
                        // Every item gets the same margin on the left, right and bottom. Only the
                        // item at layout position 0 gets no top margin, so the first row sits
                        // flush at the top while later rows are separated by twice the spacing.
                        final int spacing = getResources().getDimensionPixelSize(
                                R.dimen.promoted_items_margin);
                        outRect.bottom = spacing;
                        outRect.top = parent.getChildLayoutPosition(view) > 0 ? spacing : 0;
                        outRect.left = spacing;
                        outRect.right = spacing;
                    }
                }
        );
    }

    @Override
    protected BaseOfferDetailsModel getDataModel() {
        // Passes this activity, which implements ModelListener, to the model.
        return new OfferDetailsModel(this);
    }


    @Override
    public void onSectionsLoaded(List<OfferContentSection> sections) {

        final PromotedItemPresenter promotedItemPresenter = new PromotedItemPresenter();

        List<OfferContentSection> detailsSections = new ArrayList<>();

        for (OfferContentSection section : sections) {

            if (section.getType() == ContentDataSource.Type.AGGREGATOR_LIST) {
                if (section.getData().size() > getPromotedItemsCount()) {
                    // subList returns a view of the leading items of the original list, and that
                    // view replaces the section's data.
                    section.setData(section.getData().subList(0, getPromotedItemsCount()));
                }

                for (ContentData cData : section.getData()) {
                    mModules.add(new Module(cData, promotedItemPresenter, CommonViewConstants.PROMOTED_ITEM_VIEW));
                }
            } else {
                detailsSections.add(section);
            }
        }

        if (MobiUtil.isValid(detailsSections)) {
            final SummaryItemPresenter summaryItemPresenter = new SummaryItemPresenter();

            mModules.add(new Module<>(detailsSections, summaryItemPresenter, CommonViewConstants.SUMMARY_ITEM_VIEW));
        }

        mModuleAdapter.notifyDataSetChanged();

        mSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onSectionsFailedToLoad(Throwable t) {
        mSpinner.setVisibility(View.GONE);

    }

    @Override
    protected int getColumnsCount() {
        return AppManager.isTablet() ? COLUMNS_TABLET : COLUMNS_MOBILE;
    }

    @Override
    protected void showOfferDescriptionView(OfferActionsModel offerActionsModel) {

        // The description module is appended to mModules here, so its position relative to the
        // section modules depends on which of the two calls runs first.
        mOfferDescriptionPresenter = new OfferDescriptionPresenter();

        Module description = new Module(
                offerActionsModel, mOfferDescriptionPresenter, CommonViewConstants.OFFER_DESCRIPTION_VIEW);

        mModules.add(description);

    }

    private int getPromotedItemsCount() {
        return AppManager.isTablet() ? PROMO_ITEMS_COUNT_TABLET : PROMO_ITEMS_COUNT_MOBILE;
    }

}
