package com.symerex.client.connect.core.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * {@link RecyclerView} item decorator, which sets spaces between upper and bottom items of the {@link RecyclerView}
 */
public class VerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceBetweenItems;

    public VerticalSpacesItemDecoration(int spaceBetweenItems) {
        this.spaceBetweenItems = spaceBetweenItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the last item also gets trailing space and the first
        // item gets no top space.
        outRect.bottom = spaceBetweenItems;
    }
    
}
