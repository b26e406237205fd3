/*
 * Shows a service's screenshots as one horizontally scrolling strip inside a single module row,
 * and opens a screenshots path with a shared-element transition when one is tapped. createItemVH
 * builds the outer RecyclerView with a horizontal layout manager and per-item spacing. bind copies
 * the given list into the one adapter this presenter owns and attaches it to that RecyclerView.
 * Each inner item loads its image through FrescoHelper at sizes taken from resources. A tap puts
 * the whole list in an Intent and passes the tapped position to Flow.goTo.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.modules.LoggingDecorator;
import com.symerex.client.connect.core.util.FrescoHelper;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.SimpleModulePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Service screenshots presentation logic
 */

public class ScreenshotsItemPresenter extends SimpleModulePresenter<List<ServiceDetailsModel.Screenshot>, ScreenshotsItemPresenter.ScreenshotsContainerVH> {
    /**
     * Used for resources, as the inflation context and as the starting activity of the
     * shared-element transition.
     */
    private Activity mActivity;
    /**
     * Created once per presenter; bind reuses it and replaces its contents rather than building a
     * new adapter.
     */
    private ScreenshotItemAdapter mAdapter;

    public ScreenshotsItemPresenter(Activity context) {
        mActivity = context;
        mAdapter = new ScreenshotItemAdapter();
    }

    @Override
    public void bind(List<ServiceDetailsModel.Screenshot> data, ScreenshotsContainerVH moduleVH, final Activity context, LoggingDecorator logger) {

        // The container holder's itemView is itself the RecyclerView built in createItemVH, so
        // this cast only holds for holders made by that method.
        RecyclerView recyclerView = (RecyclerView) moduleVH.itemView;
        // setList clears its own list and copies the elements in, so the adapter does not keep the
        // caller's list object.
        mAdapter.setList(data);
        recyclerView.setAdapter(mAdapter);
        // setList does not notify, so this call is what makes the RecyclerView redraw from the new
        // list.
        mAdapter.notifyDataSetChanged();
    }

    public static ScreenshotsContainerVH createItemVH(final Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.activity_details_offer_screenshots_recycler, parent, false);
        // Turns off nested scrolling so this inner strip does not pass its scrolls to a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each item gets this margin on both sides, so two neighbours are separated by
                // twice the value; with a margin of 8px the gap between screenshots is 16px and
                // the outer edges get 8px.
                final int horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.promoted_items_margin);
                outRect.bottom = 0;
                outRect.top = 0;
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            }
        });
        return new ScreenshotsContainerVH(recyclerView);
    }


    // Item holds the whole horizontal list of screenshots
    public static class ScreenshotsContainerVH extends RecyclerView.ViewHolder {
        public ScreenshotsContainerVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static so it can reach mActivity for resources, inflation and navigation.
     */
    private class ScreenshotItemAdapter extends RecyclerView.Adapter<ScreenshotItemVH> {
        /**
         * Starts empty and is never replaced, so getItemCount is 0 until the first bind.
         */
        private List<ServiceDetailsModel.Screenshot> mScreenshots = new ArrayList<>();

        public ScreenshotItemAdapter() {
        }

        @Override
        public ScreenshotItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout_ attributes in the XML are not
            // applied and the layout manager supplies default params.
            View layout = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.activity_details_offer_screenshot_item, null);
            return new ScreenshotItemVH(layout);
        }

        @Override
        public void onBindViewHolder(final ScreenshotItemVH holder, final int position) {
            final ServiceDetailsModel.Screenshot screenshot = mScreenshots.get(position);
            // The thumbnail size comes from integer resources and is the same for every item, not
            // the view's measured size.
            final int thumbnailWidth = mActivity.getResources().getInteger(R.integer.poster_width);
            final int thumbnailHeight = mActivity.getResources().getInteger(R.integer.poster_height);
            FrescoHelper.loadImage(screenshot.getImageId(), screenshot.getImageFormat(), thumbnailWidth, thumbnailHeight, holder.mDraweeView);
            // The listener is replaced on every bind and captures the position of this bind.
            holder.mDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transition name is made unique per item, e.g. position 2 gives
                    // "service_screenshot2", and is set just before the transition that refers to
                    // it.
                    final String name = "service_screenshot" + position;
                    UIUtils.setTransitionName(holder.mDraweeView, name);
                    Intent intent = new Intent();
                    // The cast holds because mScreenshots is always the ArrayList created in this
                    // adapter; the full list goes under the Screenshot class's simple name, which
                    // works because Screenshot is Parcelable.
                    intent.putParcelableArrayListExtra(ServiceDetailsModel.Screenshot.class.getSimpleName(), (ArrayList<ServiceDetailsModel.Screenshot>) mScreenshots);
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, holder.mDraweeView, name);
                    // The tapped position goes into the path, while the intent with the list and
                    // the transition bundle are passed along.
                    Flow.goTo(mActivity, PathHelper.getScreenshots(position), null, 0, intent, options.toBundle());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mScreenshots.size();
        }

        /**
         * Old items are cleared first, so a null list throws from addAll after the strip has
         * already been emptied.
         */
        private void setList(List<ServiceDetailsModel.Screenshot> list) {
            mScreenshots.clear();
            mScreenshots.addAll(list);
        }

    }

    private class ScreenshotItemVH extends RecyclerView.ViewHolder {
        private SimpleDraweeView mDraweeView;

        public ScreenshotItemVH(View layout) {
            super(layout);
            mDraweeView = (SimpleDraweeView) layout.findViewById(R.id.screenshot_image);
        }
    }

}
