/*
 * Copies an item's formatted metadata into up to five text views, showing each view that gets a
 * valid value and hiding the rest. Views may return null for slots they lack, and those are
 * skipped.
 */
package com.symerex.client.connect.mobile.modules.featured.binders;

import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.util.MobiUtil;

import java.util.List;

public class MetadataBinder {

    public interface MetadataView {
        TextView getPrimaryTitle();

        TextView getPrimary();

        TextView getSecondary();

        TextView getTertiary();

        TextView getQuaternary();
    }

    public static void bindMetadata(ContentData data, MetadataView metadataView) {
        List<String> metadata = data.formatMetadata();
        // An empty list leaves every view as it was; a non-empty one must hold at least four
        // entries. Entry 0 fills both the primary title and the primary view.
        if (!metadata.isEmpty()) {
            setText(metadataView.getPrimaryTitle(), metadata.get(0));
            setText(metadataView.getPrimary(), metadata.get(0));
            setText(metadataView.getSecondary(), metadata.get(1));
            setText(metadataView.getTertiary(), metadata.get(2));
            setText(metadataView.getQuaternary(), metadata.get(3));
        }
    }

    private static void setText(TextView textView, String text) {
        if (textView != null) {
            if (MobiUtil.isValid(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
