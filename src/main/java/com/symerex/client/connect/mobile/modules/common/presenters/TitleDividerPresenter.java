/*
 * Binds a module whose data is a plain String as the title text of a section divider row;
 * CommonViewFactory builds its holder for TITLE_DIVIDER_VIEW.
 */
package com.symerex.client.connect.mobile.modules.common.presenters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;

public class TitleDividerPresenter extends SimpleModulePresenter<String, TitleDividerPresenter.DividerViewHolder> {

    @Override
    public void bind(String title, DividerViewHolder moduleVH, Activity activity, LoggingDecorator loggingDecorator) {
        moduleVH.mTitle.setText(title);
    }

    /**
     * Finds the cell_txt_title view once at construction; the footer divider holder looks up the
     * same ID.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public DividerViewHolder(View v) {
            super(v);
            mTitle = (TextView) v.findViewById(R.id.cell_txt_title);
        }
    }
}
