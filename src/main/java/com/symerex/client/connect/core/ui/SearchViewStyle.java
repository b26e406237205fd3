/*
 * Looks up a platform SearchView's internal child views by resource name and restyles them. on()
 * wraps the view, and each setter resolves its target through findView and returns the same object
 * so calls chain. Lookups happen when each setter runs, so the SearchView's children must already
 * exist at that point.
 */
package com.symerex.client.connect.core.ui;

import android.os.Build;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

/**
 * Styles the inner views of a platform SearchView, found by their platform ids:
 * {@code SearchViewStyle.on(searchView).setSearchPlateDrawableId(..).setCursorResId(..)}.
 * A part that cannot be found is left as it is.
 */
public class SearchViewStyle {

    private final SearchView mSearchView;

    private SearchViewStyle(SearchView searchView) {
        mSearchView = searchView;
    }

    public static SearchViewStyle on(SearchView searchView) {
        return new SearchViewStyle(searchView);
    }

    /**
     * Sets the background drawable of the search plate (the box around the query text).
     */
    public SearchViewStyle setSearchPlateDrawableId(int drawableId) {
        View plate = findView("android:id/search_plate");
        if (plate != null) {
            plate.setBackgroundResource(drawableId);
        }
        return this;
    }

    /**
     * Sets the drawable of the query text's cursor; 0 draws the cursor in the text color. The
     * platform allows this from Android 10 on, so older versions keep their cursor.
     */
    public SearchViewStyle setCursorResId(int cursorResId) {
        TextView query = findView("android:id/search_src_text");
        if (query != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            query.setTextCursorDrawable(cursorResId);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(String idResourceName) {
        // The full "android:id/..." name carries the package and type, so both arguments can be
        // null; getIdentifier returns 0 for an unknown name.
        int id = mSearchView.getResources().getIdentifier(idResourceName, null, null);
        // An id of 0 gives null without a lookup; the unchecked cast is not checked here, so a
        // child of another type fails with ClassCastException at the caller's assignment.
        return id != 0 ? (T) mSearchView.findViewById(id) : null;
    }
}
