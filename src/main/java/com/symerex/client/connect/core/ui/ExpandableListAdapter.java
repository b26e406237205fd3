package com.symerex.client.connect.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.filters.FilterCategory;
import com.symerex.client.connect.core.filters.FilterSettings;
import com.symerex.client.connect.core.filters.FilterSubcategory;
import com.symerex.client.connect.core.filters.FilterType;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.UIUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Adapter for a filter menu: the groups are filter categories and the children are their
 * subcategories. Selections are written straight into the shared FilterSettings and shown through
 * the list's checked state.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private FilterSettings mUniversalSettings;
    private List<FilterCategory> mFilterMainCategory;
    private Button mApplyButton;
    private Activity mContext;

    public ExpandableListAdapter(Activity context, FilterSettings universalSettings, List<FilterCategory> filter, Button applyButton) {
        this.mContext = context;
        this.mUniversalSettings = universalSettings;
        this.mFilterMainCategory = filter;
        this.mApplyButton = applyButton;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mFilterMainCategory.get(groupPosition).subcategories.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions. hasStableIds returns true, so this holds only while the lists do not
        // change order.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            final ViewGroup parent) {
        final FilterSubcategory filterChild = (FilterSubcategory) getChild(groupPosition, childPosition);
        // Use final expandableListView for use with onClick event
        final ExpandableListView expandableListView = (ExpandableListView) parent;

        // Retrieve the current settings for the last onClick update
        final FilterSettings settings = getSettings();

        // This is the flat index into the expandable list view.
        final int index = expandableListView.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));

        // Inflating the view
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.filter_group_child_item, null);
        }
        // Apply the bottom section background to the last element.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.filter_menu_bottom_section));
        else
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.filter_menu_mid_section));

        // Look up the text and rating views of the item
        TextView txtListChild = (TextView) convertView.findViewById(R.id.filter_children);
        ImageView ratingImageView = (ImageView) convertView.findViewById(R.id.filter_image);

        // Setting the filter displayed name and rating if applicable
        txtListChild.setText(filterChild.getDisplayName());
        UIUtils.setRatingImage(ratingImageView, filterChild);

        // Child 0 of each group is assumed to be the ALL entry; it is checked whenever the
        // category has no selection.
        if (FilterType.ALL.getValue().equals(filterChild.getId()) && !settings.isCategorySelected(filterChild.getCategory()))
            setCheckChild(groupPosition, 0, expandableListView, true);
        else if (settings.isSelected(filterChild)) {
            expandableListView.setItemChecked(index, true);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the current item in the list view that was selected
                final FilterSubcategory filterChild = (FilterSubcategory) getChild(groupPosition, childPosition);
                // This is the flat index into the expandable list view.
                final int index = expandableListView.getFlatListPosition(
                        ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));

                // Apply the selected state to the apply button
                mApplyButton.setBackgroundColor(mContext.getResources().getColor(R.color.filter_btn_apply_selected));
                mApplyButton.setTextColor(mContext.getResources().getColor(R.color.filter_btn_apply_textColor_selected));

                // If the user selected ALL within a group, remove all other selected items from the universal settings.
                if (FilterType.ALL.getValue().equals(filterChild.getId())) {
                    // If a selection was made within the universal settings, remove them from the list.
                    if (settings.isCategorySelected(filterChild.getCategory())) {
                        // Remove the selected settings and deselect all in the list view
                        setCheckEntireGroup(groupPosition, expandableListView, false);
                        settings.clearCategory(filterChild.getCategory());
                    }
                    // Always set the top-most item always checked
                    setCheckChild(groupPosition, 0, expandableListView, true);
                } else {
                    // If another filter was selected before the all category was selected, remove the
                    // current filter from the hash set and deselect it from the list to normal state.
                    if(settings.isSelected(filterChild)) {
                        settings.deselectFilterSubcategory(filterChild);
                        expandableListView.setItemChecked(index, false);

                        // If everything is deselected, we set the top most item to highlighted.
                        if(!settings.isCategorySelected(filterChild.getCategory())) {
                            // When the last selected filter is removed, the group falls back to
                            // ALL, keeping at least one item checked.
                            setCheckChild(groupPosition, 0, expandableListView, true);

                            // The category is deselected, therefore no saved filters exist
                            settings.clearCategory(filterChild.getCategory());
                        }
                    } else {
                        // Add the current filter to the current list settings and set the selected state in the list view.
                        settings.selectFilterSubcategory(filterChild);
                        expandableListView.setItemChecked(index, true);

                        // Since another filter apart from the top most is highlighted, unhighlight it now.
                        setCheckChild(groupPosition, 0, expandableListView, false);
                    }
                }
            }
        });
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return mFilterMainCategory.get(groupPosition).subcategories.size();
    }

    public Object getGroup(int groupPosition) {
        return mFilterMainCategory.get(groupPosition);
    }


    public int getGroupCount() {
        return mFilterMainCategory.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Unlike getChildView, this gets its inflater through a system service; either way,
        // passing a null parent means layout params from the root of the XML are ignored.
        LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.filter_group_item, null);
        }

        // Set the selected state of the group indicator
        View indicatorView = convertView.findViewById(R.id.filter_group_indicator);
        indicatorView.setSelected(isExpanded);

        // Get the linear layout to add a divider to it
        LinearLayout view = (LinearLayout) convertView;
        view.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

        TextView txtListChild = (TextView) convertView.findViewById(R.id.filter_group);
        TextView txtGroupedSelected = (TextView) convertView.findViewById(R.id.filter_group_selected_text);
        FilterCategory group = (FilterCategory) getGroup(groupPosition);

        txtListChild.setText(group.getDisplayName());

        Resources resources = mContext.getResources();

        FilterSettings settings = getSettings();

        // If the group is expanded, don't even bother assigning text as it would be too cluttered.
        if (isExpanded || !settings.isCategorySelected(group))
            txtGroupedSelected.setVisibility(View.INVISIBLE);
        else {
            txtGroupedSelected.setVisibility(View.VISIBLE);
            // Get the currently selected filter ids of the category
            HashSet<String> set = (HashSet<String>) settings.getSelectedFilterMap().get(group.getType());
            // If the size is greater than 1, that means multiple values are selected.
            if (set.size() > 1)
                txtGroupedSelected.setText(resources.getString(R.string.filter_menu_multiple_selected));
            else {
                // Pull the filter that is selected and assign the value to the text field
                for (String filterId : set) {
                    txtGroupedSelected.setText(FilterManager.getInstance().getSubcategoryFilter(filterId).getDisplayName());
                }
            }
        }

        // The first group has no top divider. If it is also the only group and is collapsed, it
        // gets the full rounded background.
        if (groupPosition == 0) {
            // Top most section
            Drawable border;
            if (groupPosition == getGroupCount() - 1 && !isExpanded)
                border = resources.getDrawable(R.drawable.filter_menu_full_section);
            else
                border = resources.getDrawable(R.drawable.filter_menu_top_section);
            convertView.setBackground(border);
            view.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        } else if (!isExpanded && groupPosition >= getGroupCount() - 1) {
            // Set the very last group to have the bottom section background
            if (groupPosition == getGroupCount() - 1) {
                Drawable boarder = resources.getDrawable(R.drawable.filter_menu_bottom_section);
                convertView.setBackground(boarder);
            }
        } else {
            // All middle sections get the mid section background
            Drawable border = resources.getDrawable(R.drawable.filter_menu_mid_section);
            convertView.setBackground(border);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Utility method to set the multi select list views.
     * The position variable starts at zero and the appropriate flat view is used
     * to select the entire group.
     *
     * @param groupPosition This is the group index, starting at zero
     * @param expandableListView  The required Expandable list view to set the state.
     */
    public void setCheckEntireGroup(int groupPosition, ExpandableListView expandableListView, boolean setCheck) {
        final int count = getChildrenCount(groupPosition);
        // Indices are computed for each child; getFlatListPosition may return -1 for a child of a
        // collapsed group.
        for (int childPosition = 0; childPosition < count; childPosition++) {
            final int position = expandableListView.getFlatListPosition(
                    ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            expandableListView.setItemChecked(position, setCheck);
        }
    }

    /**
     * A very specific method to get the child's position and set it in the expandableListView.
     * A specific use case is when the user presses the "all" option and will apply it without checking the item explicitly.
     *
     * @param groupPosition The group index, starting at zero
     * @param childPosition The child index, starting at zero
     * @param expandableListView The view in which to change the state based off of.
     * @param setCheck Turn the item on or off.
     */
    public void setCheckChild(int groupPosition, int childPosition, ExpandableListView expandableListView, boolean setCheck) {
        final int index = expandableListView.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
        expandableListView.setItemChecked(index, setCheck);
    }

    /**
     * Accessor for the universal settings object that the adapter works off of.
     *
     * @return the settings object.
     */
    public FilterSettings getSettings() {
        return mUniversalSettings;
    }

}
