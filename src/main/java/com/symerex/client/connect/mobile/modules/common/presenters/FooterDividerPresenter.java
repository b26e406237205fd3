/*
 * Binds a ContentData title into a divider row and makes the whole row open the network-details
 * child screen addressed by the item's subtitle and id.
 */
package com.symerex.client.connect.mobile.modules.common.presenters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.metova.cappuccino.Cappuccino;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.details.DetailsChildActivity;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;

public class FooterDividerPresenter extends SimpleModulePresenter<ContentData, FooterDividerPresenter.DividerViewHolder> {

    @Override
    public void bind(final ContentData data, DividerViewHolder moduleVH, final Activity activity, LoggingDecorator loggingDecorator) {
        moduleVH.mTitle.setText(data.getTitle());
        setSeeAllClickListener(activity, data, moduleVH.itemView);
    }

    /**
     * Protected so subclasses can change the navigation. The listener goes on itemView, so a tap
     * anywhere in the row triggers it.
     */
    protected void setSeeAllClickListener(final Activity activity, final ContentData data, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers a Cappuccino idling-resource watcher under DetailsChildActivity.TAG
                // and marks it busy before navigation to that screen starts.
                Cappuccino.newIdlingResourceWatcher(DetailsChildActivity.TAG);
                Cappuccino.markAsBusy(DetailsChildActivity.TAG);
                // The path is built from getSubtitle and getId, not from the title shown in the
                // row.
                Flow.goTo(activity, PathHelper.getNetworkDetailsChild(data.getSubtitle(), data.getId()));
            }
        });
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public DividerViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.cell_txt_title);
        }
    }

}
