/*
 * Hosts the video subtabs in a pager with a tab strip and can jump to a subtab given a deep-link
 * path. The tabs come from three resource arrays (fragment classes, titles and paths) held by a
 * FragmentTabsComponent. onCreateView sets up the pager before it reads any deep-link argument,
 * because handleDeepLink needs the tabs component and pager that initViewPager prepares. The
 * screen name and universal filter changes are passed on to child tab fragments that already
 * exist.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.ui.FragmentTabComponentAdapter;
import com.symerex.client.connect.mobile.ui.FragmentTabsComponent;

public class VideosFragment extends MainFragment {
    private final String TAG = VideosFragment.class.getSimpleName();

    private CustomSwipeViewPager mViewPager;
    private FragmentTabsComponent<MainFragment> mTabsComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        mViewPager = (CustomSwipeViewPager) view.findViewById(R.id.videos_view_pager);

        initViewPager();

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.videos_tabs);

        // On mobile the tabs scroll horizontally; otherwise they are fixed and share the width.
        tabLayout.setTabMode(AppManager.isMobile() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        UIUtils.setupWithViewPager(tabLayout, mViewPager, R.layout.videos_tab_item);

        // The deep link is applied last so that mTabsComponent and the pager adapter are already
        // set.
        if (getArguments() != null) {
            String path = getArguments().getString("deeplink_handler_bundle_key");
            if (path != null) {
                handleDeepLink(path);
            }
        }

        return view;
    }

    private void initViewPager() {
        // The tabs component is created once per fragment instance and kept when the view is
        // recreated. The adapter is rebuilt every time because the pager view is new.
        if (mTabsComponent == null) {
            mTabsComponent = new FragmentTabsComponent<MainFragment>(getContext(), R.array.videos_subtabs_array,
                    R.array.videos_subtabs_title, R.array.videos_subtabs_path);
        }

        // The child fragment manager nests the tab fragments inside this fragment's lifecycle.
        mViewPager.setAdapter(new FragmentTabComponentAdapter(getChildFragmentManager(), mTabsComponent));

        mViewPager.setSwipe(AppManager.isMobile());

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing to do
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to do
            }

            // Each page selection logs a screen view through the host activity, and getScreenName
            // then reports the newly selected tab. The cast requires the host to be a
            // BaseMobileActivity.
            @Override
            public void onPageSelected(int position) {
                ((BaseMobileActivity)getActivity()).logScreenView();
            }
        });
    }

    @Override
    public String getScreenName() {
        MainFragment f = null;
        if (mTabsComponent != null) {
            // This yields null when the current tab's fragment has not been created yet, and the
            // fixed "Home/Videos" name is used instead.
            f = mTabsComponent.getFragmentInstanceIfExists(mViewPager.getCurrentItem());
        }
        return f != null ? f.getScreenName() : "Home/Videos";
    }

    @Override
    public void refreshUI(String module) {
        // Do nothing
    }

    @Override
    public void handleDeepLink(String path) {
        getLog().d(TAG, "VideosFragment:navigateToDeepLink Path {} ", path);
        // The path is matched against the tab path array to find the pager position to select.
        int tabId = mTabsComponent.getPositionByPath(path);
        mViewPager.setCurrentItem(tabId);
    }

    @Override
    public void notifyUniversalFilterChanged() {
        if (mTabsComponent != null) {
            // Forward the filter change to every tab fragment created so far.
            for (MainFragment fragment : mTabsComponent.getAllExistingFragmentInstances()) {
                fragment.notifyUniversalFilterChanged();
            }
        }
    }

}
