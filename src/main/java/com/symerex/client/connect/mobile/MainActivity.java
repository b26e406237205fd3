package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.FilterManager;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.menu.MenuLayout;
import com.symerex.client.connect.mobile.ui.FragmentTabComponentAdapter;
import com.symerex.client.connect.mobile.ui.FragmentTabsComponent;

/**
 * The home screen. Its tabs come from three index-aligned array resources (home_tabs_array,
 * home_tabs_title, home_tabs_path); the path of the intent that opens it picks the tab, and a
 * tab that handles deep links also gets the path.
 */
public class MainActivity extends BaseMobileActivity {

    public static final String TAG = MainActivity.class.getSimpleName();

    private FragmentTabsComponent<MainFragment> mTabsComponent;
    private CustomSwipeViewPager mViewPager;

    /**
     * Passes a change of the universal content filters on to the tabs.
     */
    private final BroadcastReceiver mFilterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (MainFragment fragment : mTabsComponent.getAllExistingFragmentInstances()) {
                fragment.notifyUniversalFilterChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHasSideMenu = true;
        mHasBottomContainer = true;
        mShowSearchMenuItem = true;

        initActionBar();
        initMenu();
        initTabs();

        LocalBroadcastManager.getInstance(this).registerReceiver(mFilterReceiver,
                new IntentFilter(FilterManager.UNIVERSAL_FILTER_CHANGED));

        // A recreated screen keeps the tab it showed.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFilterReceiver);
        super.onDestroy();
    }

    private void initTabs() {
        mTabsComponent = new FragmentTabsComponent<MainFragment>(this, R.array.home_tabs_array,
                R.array.home_tabs_title, R.array.home_tabs_path);

        mViewPager = (CustomSwipeViewPager) findViewById(R.id.main_view_pager);
        mViewPager.setAdapter(new FragmentTabComponentAdapter(getSupportFragmentManager(), mTabsComponent));
        // Tabs may hold pagers of their own, so the home tabs change by tab or menu only.
        mViewPager.setSwipe(false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateMenuActiveState(position);
                logScreenView();
            }
        });

        UIUtils.setupWithViewPager((TabLayout) findViewById(R.id.tabs), mViewPager);
    }

    /**
     * Opens the tab the intent asks for. A deep link that a tablet started as the task root comes
     * with goto_app_extra: home is then shown below the linked screen, which opens again on top.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra(Constants.GOTO_APP_EXTRA, false)) {
            String uri = intent.getStringExtra(Constants.GOTO_APP_EXTRA_URI);
            Intent linkIntent = new Intent().putExtras(intent);
            linkIntent.removeExtra(Constants.GOTO_APP_EXTRA);
            linkIntent.removeExtra(Constants.GOTO_APP_EXTRA_URI);
            intent.removeExtra(Constants.GOTO_APP_EXTRA);
            if (uri != null) {
                Flow.goTo(this, uri, null, -1, linkIntent);
            }
            return;
        }

        Uri data = intent.getData();
        String path = data != null ? data.getPath() : null;
        int position = mTabsComponent.getPositionByPath(path);
        if (position < 0 && intent.getBooleanExtra(Constants.KEY_GOTO_FEATURED_TAB, false)) {
            position = Math.max(0, mTabsComponent.getPositionByPath(getString(R.string.path_featured)));
        }
        if (position >= 0) {
            showTab(position, path);
        } else {
            if (path != null) {
                getLog().d(TAG, "No home tab for path {}", path);
            }
            updateMenuActiveState(mViewPager.getCurrentItem());
        }
    }

    private void showTab(int position, String path) {
        MainFragment fragment = mTabsComponent.getFragmentInstance(position);
        if (fragment != null && path != null) {
            if (fragment.getView() != null) {
                fragment.handleDeepLink(path);
            } else {
                // The tab reads the path when it creates its view.
                Bundle arguments = fragment.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                    fragment.setArguments(arguments);
                }
                arguments.putString("deeplink_handler_bundle_key", path);
            }
        }
        mViewPager.setCurrentItem(position, false);
        updateMenuActiveState(position);
    }

    private void updateMenuActiveState(int position) {
        // The menu types are the class names of the tab fragments, but for the Videos tab's.
        MainFragment fragment = mTabsComponent.getFragmentInstance(position);
        if (mMenuLayout != null && fragment != null) {
            mMenuLayout.invalidateMenuActiveState(fragment instanceof VideosFragment
                    ? MenuLayout.VIDEO_FRAGMENT : fragment.getClass().getSimpleName());
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void refreshUI(String action) {
        for (MainFragment fragment : mTabsComponent.getAllExistingFragmentInstances()) {
            if (fragment.isAdded()) {
                fragment.refreshUI(action);
            }
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        // Dismissing an error leaves the home screen as it is.
        return null;
    }

    @Override
    public String getScreenName() {
        MainFragment fragment = null;
        if (mTabsComponent != null && mViewPager != null) {
            fragment = mTabsComponent.getFragmentInstanceIfExists(mViewPager.getCurrentItem());
        }
        return fragment != null ? fragment.getScreenName() : "Home";
    }
}
