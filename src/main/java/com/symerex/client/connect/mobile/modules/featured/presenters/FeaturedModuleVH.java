/*
 * View holder shared by featured modules and items. It looks up the title and see-all views once
 * in the constructor and keeps an item position that is set from outside. Every item-specific
 * accessor from ModuleItemView returns null here, so subclasses override the ones their layouts
 * provide.
 */
package com.symerex.client.connect.mobile.modules.featured.presenters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.modules.featured.ModuleItemView;

public class FeaturedModuleVH extends RecyclerView.ViewHolder implements ModuleItemView {

    /**
     * Stays -1 until setItemPosition is called; it is tracked separately from RecyclerView's
     * adapter position.
     */
    private int mItemPosition = -1;
    protected TextView mTitleView;
    public View mRoot;
    protected View mSeeAll;

    public FeaturedModuleVH(View rootView) {
        super(rootView);
        mRoot = rootView;
        // findViewById returns null when the layout lacks the id, which is why bindTitleAndSeeAll
        // null-checks both views.
        mTitleView = (TextView) rootView.findViewById(R.id.module_title);
        mSeeAll = rootView.findViewById(R.id.module_see_all);
    }

    @Override
    public View getRootView() { return mRoot; }

    public TextView getTitleView() { return mTitleView; }

    public View getSeeAllView() { return mSeeAll; }

    @Override
    public ImageView getImageView() {
        return null;
    }

    @Override
    public ImageView getPlayLockIcon() {
        return null;
    }

    @Override
    public TextView getTagView() {
        return null;
    }

    @Override
    public View getDetailsNavigationView() {
        return null;
    }

    @Override
    public View getPlaybackNavigationView() {
        return null;
    }

    @Override
    public ProgressBar getProgressBar() {
        return null;
    }

    @Override
    public TextView getPrimary() {
        return null;
    }

    @Override
    public TextView getSecondary() {
        return null;
    }

    @Override
    public TextView getTertiary() {
        return null;
    }

    @Override
    public TextView getQuaternary() {
        return null;
    }

    @Override
    public TextView getPrimaryTitle() {
        return null;
    }

    @Override
    public ImageView getLogoView() {
        return null;
    }

    @Override
    public void setItemPosition(int position) {
        mItemPosition = position;
    }

    @Override
    public int getItemPosition() {
        return mItemPosition;
    }
}
