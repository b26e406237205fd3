/*
 * Grid adapter for network icons. Each cell shows only a thumbnail loaded from its row's URL, and
 * taps are reported to one listener with the adapter position. The adapter keeps the list
 * reference it is given rather than a copy, so NetworksFragment updates that list in place and
 * then calls notifyDataSetChanged. A list that MobiUtil rejects counts as empty.
 */
package com.symerex.client.connect.mobile.networks;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

import java.util.List;

/**
 * NetworksAdapter display networks icon.
 */
public class NetworksAdapter extends RecyclerView.Adapter<NetworksAdapter.ViewHolder> {

    /**
     * Registered through setOnItemClickListener; receives the tapped cell view and its adapter
     * position.
     */
    public interface OnItemClickListener {

        void onItemClick(View obj, int position);
    }

    /**
     * NetworksAdapter ViewHolder class.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail = null;

        public ViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.networks_cell_thumb);
            // The whole cell is clickable, not only the thumbnail.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // RecyclerView reports NO_POSITION for a holder whose data has changed or been removed
            // before layout; such taps are dropped, as are taps made while no listener is set.
            if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(v, position);
           }
        }
    }

    private List<NetworksViewModel.NetworksRowData> mNetworksRowDataList = null;
    private OnItemClickListener mItemClickListener;

    public NetworksAdapter(List<NetworksViewModel.NetworksRowData> objects) {
        mNetworksRowDataList = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.network_cell, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position past the end of the list leaves the holder showing whatever it showed before.
        if (position < mNetworksRowDataList.size()) {
            NetworksViewModel.NetworksRowData item = mNetworksRowDataList.get(position);
            if (item != null) {
                // Fetch image from server if valid images exists.
                String url = item.getNetworkThumbUrl();
                // An invalid URL clears the image, so a recycled cell does not keep the previous
                // network's icon.
                if (MobiUtil.isValid(url)) {
                    holder.thumbnail.setImageURI(
                            Uri.parse(url));
                } else {
                    holder.thumbnail.setImageURI(null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (MobiUtil.isValid(mNetworksRowDataList)) ? mNetworksRowDataList.size() : 0;
    }

    public NetworksViewModel.NetworksRowData getItem(int position) {
        // Unlike the counts, the position is not range-checked, so callers must pass a value below
        // getCount().
        return (MobiUtil.isValid(mNetworksRowDataList)) ? mNetworksRowDataList.get(position) : null;
    }

    public int getCount() {
        // Returns the same value as getItemCount; NetworksFragment uses it for the loaded range in
        // its analytics.
        return (MobiUtil.isValid(mNetworksRowDataList)) ? mNetworksRowDataList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
