/*
 * Adapts a host-owned list of settings tabs to a state-saving fragment pager: the list gives the
 * page count and the titles, while the abstract getItem, left to the host, supplies each page.
 */
package com.symerex.client.connect.mobile.settings;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter for the settings tabs. The host supplies the fragment of each tab in getItem.
 * The tab list is held, not copied, so a host that changes it calls notifyDataSetChanged, which
 * makes every page be created again.
 */
public abstract class SettingViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<SettingsTab> mTabs;

    public SettingViewPagerAdapter(FragmentManager fm, List<SettingsTab> tabs) {
        super(fm);
        mTabs = tabs;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the same list that getCount sizes, so titles and page count always agree.
        return mTabs.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // The visible tabs may have changed, so no page keeps its place.
        return POSITION_NONE;
    }
}
