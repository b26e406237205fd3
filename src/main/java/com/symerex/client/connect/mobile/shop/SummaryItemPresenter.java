/*
 * Renders an offer's content sections as summary tiles, each showing a formatted count and opening
 * the offer details screen when tapped. bind rebuilds the tiles from scratch each time. It picks
 * the title string by section type and attaches a click listener that carries the offer id and
 * type.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;

import java.util.List;

public class SummaryItemPresenter extends SimpleModulePresenter<List<OfferContentSection>, SummaryItemPresenter.SummaryItemVH> {

    public static class SummaryItemVH extends RecyclerView.ViewHolder {
        public SummaryItemVH(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void bind(List<OfferContentSection> summaryItems, SummaryItemVH holder, Activity activity, LoggingDecorator loggingDecorator) {
        LinearLayout layout = (LinearLayout)holder.itemView;
        // Clears tiles from any earlier bind, since a recycled holder would otherwise keep adding
        // children.
        layout.removeAllViewsInLayout();
        // One weight unit per section; for example, three sections give a sum of 3, and hidden
        // sections still count toward it.
        layout.setWeightSum(summaryItems.size());
        layout.setOrientation(AppManager.isTablet() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (OfferContentSection item : summaryItems) {
            LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
            final View summaryItem = inflater.inflate(R.layout.activity_details_offer_summary_item, layout, false);
            final TextView title = (TextView) summaryItem.findViewById(R.id.summary_item_title);
            // The section size is the format argument, so a section with 12 items fills the type's
            // string with 12.
            String text = activity.getString(getTitleStringRes(item), item.getSize());
            title.setText(text);
            // Empty sections are still inflated and added, but they stay hidden.
            if (item.getSize() == 0) {
                summaryItem.setVisibility(View.GONE);
            }

            setDetailsNavigationClickListener(activity, item, summaryItem);
            // On mobile, each tile's width is forced to match the parent.
            if (AppManager.isMobile()) {
                ViewGroup.LayoutParams params = summaryItem.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                summaryItem.setLayoutParams(params);
            }
            layout.addView(summaryItem);
        }
    }

    /**
     * MOVIE, CLIP and CHANNEL have their own strings; every other type falls back to the shows
     * string.
     */
    private int getTitleStringRes(OfferContentSection item) {
        int type;
        switch (item.getType()) {
            case MOVIE:
                type = R.string.summary_text_movies;
                break;
            case CLIP:
                type = R.string.summary_text_clips;
                break;
            case CHANNEL:
                type = R.string.summary_text_channels;
                break;
            default:
                type = R.string.summary_text_shows;
                break;
        }
        return type;
    }

    private void setDetailsNavigationClickListener(final Activity activity, final OfferContentSection section, final View sectionItem) {
        if (sectionItem != null) {
            sectionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passed to Flow.goTo; in Android, CLEAR_TOP closes the activities above an
                    // existing instance of the target.
                    final int[] flags = {Intent.FLAG_ACTIVITY_CLEAR_TOP};

                    Intent intent = new Intent();
                    intent.putExtra("offer_id", section.getOfferId());
                    intent.putExtra("offer_type", section.getType());

                    Flow.goTo(activity, PathHelper.getOfferDetailsChild(), flags, 0, intent);
                }
            });
        }
    }
}
