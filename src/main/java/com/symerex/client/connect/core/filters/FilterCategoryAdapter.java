/*
 * Shows each subcategory of one FilterCategory as a selectable row and writes clicks into a shared
 * FilterSettings. The row whose id equals FilterType.ALL's value is the "All" row: it shows
 * selected while the category has no selected ids, and clicking it clears the category. Any other
 * row toggles its own id. Any click also recolours the apply button passed in. The row count is
 * the category's subcategory count.
 */
package com.symerex.client.connect.core.filters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.util.UIUtils;

// Provides views for the filter list.
public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.FilterVH>{
    private FilterSettings mFilterSettings;
    /**
     * State of the "All" row when it was last bound; the click handler compares against it to tell
     * when the whole list must redraw.
     */
    private boolean mAllIsSelected;
    private FilterCategory mFilterCategory;
    private Button mApplyButton;

    public FilterCategoryAdapter(FilterSettings filterSettings, FilterCategory filterCategory, Button applyButton) {
        super();
        mFilterSettings = filterSettings;
        mFilterCategory = filterCategory;
        mApplyButton = applyButton;
    }

    // Create view
    @Override
    public FilterCategoryAdapter.FilterVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_list_item, parent, false);
        return new FilterVH(v);
    }

    // Fill views in
    @Override
    public void onBindViewHolder(final FilterVH holder, int position) {
        final FilterSubcategory filter = getChild(position);
        holder.mTitleView.setText(filter.getDisplayName());
        if(FilterType.ALL.getValue().equals(filter.getId())) {
            // "All" is selected when nothing in the category is selected
            mAllIsSelected = !mFilterSettings.isCategorySelected(filter.getCategory());
            holder.mLayout.setSelected(mAllIsSelected);
        } else {
            holder.mLayout.setSelected(mFilterSettings.isSelected(filter));
        }

        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we only need context to get color
                Context context = holder.mLayout.getContext();
                // Every click marks the apply button as active; nothing in this adapter resets it.
                mApplyButton.setBackgroundColor(context.getResources().getColor(R.color.filter_btn_apply_selected));
                mApplyButton.setTextColor(context.getResources().getColor(R.color.filter_btn_apply_textColor_selected));

                // for "all" children, toggle to deselect all children
                if (FilterType.ALL.getValue().equals(filter.getId())) {
                    // Drops the category's whole entry, so every child reads as unselected and
                    // "All" as selected after the rebind.
                    mFilterSettings.clearCategory(filter.getCategory());
                    // UI changes for > 1 row
                    notifyDataSetChanged();
                } else {
                    // A child was clicked. Add/remove it from the filter settings
                    boolean isSelected = mFilterSettings.isSelected(filter);
                    if(isSelected)
                        mFilterSettings.deselectFilterSubcategory(filter);
                    else
                        mFilterSettings.selectFilterSubcategory(filter);
                    // Only this row is updated directly; other rows keep their state.
                    holder.mLayout.setSelected(!isSelected);

                    // Updating the All if needed. UI Changes for > 1 row
                    if(mFilterSettings.isCategorySelected(filter.getCategory()) == mAllIsSelected) {
                        notifyDataSetChanged();
                    }
                }
            }                                  });

        // Set rating filter subcategory images
        UIUtils.setRatingImage(holder.mFilterImage, filter);
    }

    /**
     * Position maps straight onto the category's subcategory list.
     */
    private FilterSubcategory getChild(int position) {
        return mFilterCategory.getSubcategories().get(position);
    }

    @Override
    public int getItemCount() {
        return mFilterCategory.getSubcategories().size();
    }

    // View holder
    protected class FilterVH extends RecyclerView.ViewHolder {
        protected View mLayout;
        protected TextView mTitleView;
        protected ImageView mFilterImage;

        FilterVH(View v) {
            super(v);
            mLayout = v;
            mTitleView = (TextView) v.findViewById(R.id.filter_children);
            mFilterImage = (ImageView) v.findViewById(R.id.filter_image);
        }
    }
}
