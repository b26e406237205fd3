/*
 * Binds favorites content items into portrait cells for the base content adapter, with duration
 * and badge turned off and a per-cell submenu turned on. initTitleView and loadImage do nothing.
 * Instead bindMetadata loads the poster itself and shows the title text only while that image is
 * loading. The submenu offers removal: it asks the preferences model to remove the favorite and,
 * when that succeeds, drops the row from the adapter's list and redraws.
 */
package com.symerex.client.connect.mobile.favorites;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.SimpleFrescoControllerListener;
import com.symerex.client.connect.mobile.BaseContentAdapter;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.personalization.PrefsDataModel;
import com.symerex.client.util.MobiUtil;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FavoritesFragmentAdapter extends BaseContentAdapter {
    private final int mImageWidth;
    private final int mImageHeight;

    public FavoritesFragmentAdapter(Context context, List<ContentData> objects) {
        super(context, R.layout.portrait_cell, objects);
        // These inherited flags are set only after super() returns, so they override whatever the
        // base constructor set.
        mShowDuration = false;
        mShowBadge = false;
        mCustomTextClickListener = false;
        mShowSubMenu = true;

        // The poster size is read once from integer resources and reused for every image request
        // in bindMetadata.
        mImageWidth = context.getResources().getInteger(R.integer.shows_image_width);
        mImageHeight = context.getResources().getInteger(R.integer.shows_image_height);
    }

    /**
     * Left empty so that the title text is set only by the image listener in bindMetadata.
     */
    @Override
    protected void initTitleView(ContentData contentData, TextView titleView) {}

    @Override
    protected void initInfoView(ContentData contentData, TextView infoView) {
        // The cell layout may have no info view, hence the null check.
        if (infoView != null) {
            infoView.setText(contentData.getSubtitle());
        }
    }

    @Override
    protected void loadImage(ContentData data, ImageView thumbnail) {}  // No-op because the image is loaded in bindMetadata()

    @Override
    protected void bindMetadata(final ContentData data, final ImageView thumbnail, final TextView title, View textArea) {
        // First call the base class so things get initialized, then we re-bind the image so we can
        // show the title until the image is loaded
        super.bindMetadata(data, thumbnail, title, textArea);

        new FrescoImage.Builder(thumbnail)
                .setStrictImagePreference(new String[]{"poster"}, data)
                .size(mImageWidth, mImageHeight)
                .listener(new SimpleFrescoControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // When the title is empty or the data is null, the title view keeps the
                        // text and visibility it already had.
                        if (data != null && MobiUtil.isValid(data.getTitle())) {
                            title.setText(data.getTitle());
                            title.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinalImageSet(final String id, final Object imageInfo, final Animatable animatable) {
                        title.setVisibility(View.GONE);
                    }
                })
                .build()
                .loadImage();
    }

    @Override
    protected void showSubMenu(View view, final int position) {
        // The popup is anchored to the tapped view. Only the remove action is handled and returns
        // a result; any other item returns false.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_watchlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_remove_cell_watchlist) {
                    return removeItem(position);
                }
                else
                    return false;
            }
        });

        popupMenu.show();
    }

    private boolean removeItem(int position) {
        // position was captured when the menu was shown. The size check guards against a list that
        // has shrunk since then, and removal applies to whatever item sits at that index now.
        if (mData.size() > position) {
            PrefsDataModel prefsModel = AppManager.getModels().getPrefDataModel();
            // The item object is captured so that the success callback removes that object rather
            // than an index that may have shifted by the time the result arrives.
            final ContentData data = mData.get(position);
            prefsModel.removeFavorite(data.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean removed) {
                            // Runs on the main thread because of observeOn, so the list and the
                            // adapter change only on the UI thread. notifyDataSetChanged also
                            // reaches FavoritesFragment's observer, which updates the empty view.
                            mData.remove(data);
                            resetCount();
                            notifyDataSetChanged();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The row stays in the list when the removal does not complete.
                        }
                    });
            // Returns true as soon as the removal request has started, before its result is known.
            // If the request fails, the row stays.
            return true;
        }
        return false;
    }

}
