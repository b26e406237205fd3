/*
 * Lays one flat position range out as an optional header, then the items, then an optional footer,
 * and sends creating and binding of each row to the matching abstract hook. Whether a header or
 * footer exists depends only on mHeader and mFooter being non-null, so every position helper
 * shifts with them. Each setter calls notifyDataSetChanged because adding or removing a header or
 * footer moves every later position.
 */
package com.symerex.client.connect.mobile.tablet;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter with an optional header row before the items and an optional footer row
 * after them. Header rows have view type -2 and footer rows -3; subclasses create and bind the
 * three kinds of rows.
 *
 * @param <VH> the view holder type
 * @param <H> the header type
 * @param <T> the item type
 * @param <F> the footer type
 */
public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    /**
     * Negative, so they never equal the type 0 that getItemViewType gives every item row.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_FOOTER = -3;

    private H mHeader;
    private F mFooter;
    private List<T> mItems;

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindFooterViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : isFooterPosition(position) ? TYPE_FOOTER : 0;
    }

    @Override
    public int getItemCount() {
        // Example: a header, three items and a footer give 1 + 3 + 1 = 5, with position 0 the
        // header, 1 to 3 the items and 4 the footer. With no item list the count still covers the
        // header and footer.
        return getFirstItemPosition() + getItemsCount() + (mFooter != null ? 1 : 0);
    }

    public H getHeader() {
        return mHeader;
    }

    public void setHeader(H header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setFooter(F footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    /**
     * Sets the items. The list is held, not copied, so a caller that changes it afterwards
     * notifies the adapter.
     */
    public void setItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * @param position adapter position of an item row
     * @return the item shown at that position
     */
    public T getItem(int position) {
        // Turns an adapter position into a list index by subtracting the header offset, so
        // position 1 with a header gives index 0. The header or footer position gives index -1 or
        // the list size, and the list then throws.
        return mItems.get(position - getFirstItemPosition());
    }

    /**
     * @return the adapter position of the first item, after the header if there is one
     */
    public int getFirstItemPosition() {
        return mHeader != null ? 1 : 0;
    }

    public boolean isHeaderPosition(int position) {
        return mHeader != null && position == 0;
    }

    public boolean isFooterPosition(int position) {
        // The footer is always the last row, found through getItemCount, so its position moves
        // whenever the items or the header change.
        return mFooter != null && position == getItemCount() - 1;
    }

    /**
     * Rebinds the item rows, leaving the header and footer as they are.
     */
    public void notifyItemsChanged() {
        // With no items the range count is 0, so no row is rebound.
        notifyItemRangeChanged(getFirstItemPosition(), getItemsCount());
    }

    private int getItemsCount() {
        return mItems != null ? mItems.size() : 0;
    }
}
