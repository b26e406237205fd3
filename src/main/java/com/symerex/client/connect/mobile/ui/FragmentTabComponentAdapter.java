/*
 * Connects a ViewPager to a FragmentTabsComponent. The page count, titles and fragments all come
 * from the component. Every fragment the pager attaches, new or restored, is written back into the
 * component's cache, so both agree on which instance is live.
 */
package com.symerex.client.connect.mobile.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are the tabs of a {@link FragmentTabsComponent}.
 */
public class FragmentTabComponentAdapter extends FragmentPagerAdapter {

    private final FragmentTabsComponent<?> mTabsComponent;

    public FragmentTabComponentAdapter(FragmentManager fm, FragmentTabsComponent<?> tabsComponent) {
        super(fm);
        mTabsComponent = tabsComponent;
    }

    @Override
    public Fragment getItem(int position) {
        return mTabsComponent.getFragmentInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // A fragment the manager restored is not made by getItem, so the component learns of it
        // here.
        mTabsComponent.setFragmentInstance(position, (Fragment) fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // The pager count and the component count both come from the class-name array length, so
        // they cannot disagree.
        return mTabsComponent.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabsComponent.getTitle(position);
    }
}
