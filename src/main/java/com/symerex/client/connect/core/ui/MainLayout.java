/*
 * On non-mobile devices, collapses the expanded soft remote when a touch goes down horizontally
 * outside it, without changing how the touch is dispatched.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.media.softremote.SoftRemote;

/**
 * Main layout class that minimizes the expanded soft remote on touches outside of it.
 */
public class MainLayout extends RelativeLayout {
    /**
     * {@inheritDoc}.
     */
    public MainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the x coordinate is tested; a touch above or below the views but within their x
        // span is not outside.
        boolean restoreTouch = false;
        float x = event.getX();
        View bottomContainer = findViewById(R.id.bottomContainer);
        SoftRemote softRemote = SoftRemote.getInstance();
        if (!AppManager.isMobile() && bottomContainer != null && softRemote.isVisible()
                && softRemote.isExpanded()) {
            View softRemoteMetaDataView = findViewById(R.id.soft_remote_metadata_view);
            View viewBottom = findViewById(R.id.viewBottom);
            boolean outSideArea = false;
            if (softRemoteMetaDataView != null) {
                // Example: with the metadata view at x = 100 and width 400, touches at x < 100 or
                // x > 500 are outside.
                if ((x < softRemoteMetaDataView.getX())
                        || (x > softRemoteMetaDataView.getX() + softRemoteMetaDataView.getWidth())) {
                    outSideArea = true;
                }
            }
            if (viewBottom != null) {
                restoreTouch = (x < viewBottom.getX())
                        || (x > viewBottom.getX() + viewBottom.getWidth());
            }
            // Either view's test suffices, and only ACTION_DOWN minimizes, so the rest of the
            // gesture does not repeat it.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (restoreTouch || outSideArea)) {
                softRemote.minimizeSoftRemote();
            }
        }
        // Interception itself is left to RelativeLayout.
        return super.onInterceptTouchEvent(event);
    }
}
