/*
 * Sets grid item spacing in a RecyclerView by finding each item's row and column from its layout
 * position and columnsCount. columnsCount must be above zero, or the modulo throws
 * ArithmeticException.
 */
package com.symerex.client.connect.core.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int columnsCount;
    private boolean internalSpacesOnly;

    public SpacesItemDecoration(int space, int columnsCount) {
        this(space, columnsCount, false);
    }

    public SpacesItemDecoration(int space, int columnsCount, boolean internalSpacesOnly) {
        this.space = space;
        this.columnsCount = columnsCount;
        this.internalSpacesOnly = internalSpacesOnly;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        // With 3 columns, position 2 is in the top row and the last column, while position 4 is in
        // neither, since 5 % 3 is 2.
        boolean isInTopRow = parent.getChildLayoutPosition(view) < columnsCount;
        boolean isInLastColumn = (parent.getChildLayoutPosition(view) + 1) % columnsCount == 0;
        
        // Only the gaps between items get space: the top of every row after the first and the
        // right of every column before the last.
        if (internalSpacesOnly) {
            outRect.top = isInTopRow ? 0 : space;
            outRect.bottom = 0;
            outRect.right = isInLastColumn ? 0 : space;
            outRect.left = 0;  
            return; 
        }
        
        // Every item gets left and bottom space, and only the first row and the last column add
        // top and right space, so each outer edge and each gap gets space once.
        outRect.top = isInTopRow ? space : 0;
        outRect.bottom = space;
        outRect.right = isInLastColumn ? space : 0;
        outRect.left = space;
    }
}
