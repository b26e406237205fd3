/*
 * Hosts the settings screen as a swipeable pager of fragment tabs. Tab definitions are read once
 * from three parallel resource arrays into mAllTabs. They are then filtered by login auth type and
 * API level into mVisibleTabs, which drives both the pager adapter and the tab strip. Fragments
 * are created lazily by reflection and cached by visible position in mAllFragments. mCurrentItem
 * is the shared selected index: deep-link intents, page swipes and onStart all write or read it,
 * and updateCurrentFragmentTag clamps it and derives mCurrentFragmentTag, which screen naming and
 * result forwarding use to find the live fragment.
 */
package com.symerex.client.connect.mobile.settings;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;

import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.ui.CustomSwipeViewPager;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for Settings.
 *
 */
public class SettingsActivity extends BaseMobileActivity {

    public static final String TAG = SettingsActivity.class.getSimpleName();

    private TabLayout mTabLayout;
    private CustomSwipeViewPager mViewPager; //ViewPager for settings fragments
    private Handler mHandler; //Handler to update UI
    /**
     * Holds the class-name string (SettingsTab.getTabName) of the tab at mCurrentItem; only
     * updateCurrentFragmentTag writes it, and lookups map it back to a position.
     */
    private String mCurrentFragmentTag; //Store the current fragment name
    /**
     * Selected index into mVisibleTabs; a deep link may set it before the pager shows it, and it
     * is reset to 0 whenever it falls outside the visible list.
     */
    private int mCurrentItem = 0;

    /**
     * mAllTabs stores the whole settings tabs
     */
    private List<SettingsTab> mAllTabs;

    /**
     * mVisibleTabs only stores the tabs which are enabled by current configuration.
     */
    private List<SettingsTab> mVisibleTabs;

    /**
     * SparseArray stores the fragments of mVisibleTabs
     */
    private SparseArray<MainFragment> mAllFragments;


    /**
     * Runs when the activity is already alive and receives another intent; the pager already
     * exists here, so a recognized deep link moves it at once with animation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // An unrecognized path leaves both the pager and the stored intent unchanged, so getIntent
        // keeps returning the previous intent.
        super.onNewIntent(intent);

        // Process deep link requests
        if (checkDeepLinkData(intent)) {
            // Make sure mCurrentItem is set and then use it to set the current item in the ViewPager
            mViewPager.setCurrentItem(mCurrentItem, true);
            // Update the activity's 'current' Intent object with the deeplink Intent
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mHasSideMenu = true;
        mHasBottomContainer = true;

        mHandler = new Handler(Looper.getMainLooper());
        // The visible list must exist before updateVisibleTabs clears and fills it.
        mVisibleTabs = new ArrayList<>();
        initTabs();
        // Order matters: visible tabs must be computed before initViewPager, which builds the
        // adapter over mVisibleTabs and creates no pager at all when that list is empty.
        updateVisibleTabs();
        initViewPager();
        initActionBar();
        initMenu();
        // The return value is ignored here; a deep link only sets mCurrentItem, which onStart
        // later clamps and applies to the pager.
        checkDeepLinkData(getIntent());
        mTabLayout = (TabLayout) findViewById(R.id.settings_tabs);
        // Binding happens last so the tab strip attaches to a pager that already has its adapter.
        UIUtils.setupWithViewPager(mTabLayout, mViewPager);
    }

    /**
     * Builds mAllTabs by reading three resource arrays in parallel by index: tab_array gives
     * fragment class names, tab_titles gives titles and settings_tabs_path gives deep-link paths.
     */
    private void initTabs() {
        mAllTabs = new ArrayList<>();
        TypedArray tabClassNames = getResources().obtainTypedArray(R.array.tab_array);
        TypedArray tabTitles = getResources().obtainTypedArray(R.array.tab_titles);
        TypedArray tabPaths = getResources().obtainTypedArray(R.array.settings_tabs_path);

        // A length mismatch would pair a class with the wrong title or path, so startup fails at
        // once instead.
        if (tabClassNames.length() != tabTitles.length() || tabClassNames.length() != tabPaths.length()) {
            throw new IllegalStateException("Settings: Tabs/Title/Paths arrays doesn't have same amount of items! Check the tab_array/tab_titles/settings_tabs_path arrays in donottranslate.xml!");
        }

        // Iterate through the tab class name list and dynamically add each fragment's data
        for (int index = 0; index < tabClassNames.length(); ++index) {
            String className = tabClassNames.getString(index);
            @SuppressWarnings("unchecked")
            Class<? extends MainFragment> vpClass;
            try {
                // Unchecked cast: Class.forName only proves the class exists, not that it extends
                // MainFragment.
                vpClass = (Class<? extends MainFragment>) Class.forName(className);
                mAllTabs.add(new SettingsTab(className,
                        vpClass, tabTitles.getString(index), tabPaths.getString(index)));
            } catch (ClassNotFoundException ex) {
                // An unknown class name is logged and that tab is dropped while later entries
                // still load, so mAllTabs can be shorter than the arrays.
                getLog().e(TAG, TAG, ex.getMessage());
            }
        }
        // TypedArrays must be recycled once they have been read.
        tabClassNames.recycle();
        tabTitles.recycle();
        tabPaths.recycle();
    }

    /**
     * Clears and refills the same list object in resource order rather than replacing it, so the
     * reference held in mVisibleTabs never changes.
     */
    private void updateVisibleTabs() {
        mVisibleTabs.clear();
        for (SettingsTab tab : mAllTabs) {
            if (tabIsEnabled(tab)) {
                mVisibleTabs.add(tab);
            }
        }
    }

    /**
     * Based on some criteria returns if a Tab should be added to the visible tabs.
     *
     * @param tab The tab we need to check
     * @return true if the tab must be added to the view, false otherwise.
     */
    private boolean tabIsEnabled(SettingsTab tab) {
        // Examples: a CARRIER login shows AccountsFragment only if Login.isFacebookSupported
        // returns true, FACEBOOK and UNAUTHORIZED hide it, and any other auth type shows it.
        boolean shouldAdd = false;
        //checking if this tab is AccountsFragment: hidden for Facebook and unauthorized users,
        // shown for Carrier users only if the Device supports Facebook!
        if (tab.getTabClass().equals(AccountsFragment.class)) {
            switch (Login.getAuthType(this)) {
                case FACEBOOK:
                case UNAUTHORIZED:
                    // do nothing
                    break;
                case CARRIER:
                    shouldAdd = Login.isFacebookSupported(this);
                    break;
                default:
                    shouldAdd = true;
                    break;
            }
            // Subtitles tab is only shown below api 19
        } else if (!tab.getTabClass().equals(SubtitlesFragment.class) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            shouldAdd = true;
        }

        return shouldAdd;
    }

    @Override
    public void startActivity(Intent intent) {
        // Null intents go to super untouched; every other intent gets this activity's class name
        // under activity_parent_class_extra.
        if (intent != null) {
            intent.putExtra("activity_parent_class_extra", this.getClass().getName());
        }

        super.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getLog().i(TAG, "SettingsActivity: onStart(). {}", this);

        // Guarded because an empty visible list means the pager was never created; otherwise this
        // clamps any deep-link index set in onCreate and moves the pager to it without animation.
        if (MobiUtil.hasFirstItem(mVisibleTabs)) {
            updateCurrentFragmentTag();
            mViewPager.setCurrentItem(mCurrentItem);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setTitle(getString(R.string.setting_activity_name));
        }
    }

    /**
     * Uses the input intent to update state based on deep link data.
     *
     * @param intent contains data to process for deep linking
     *
     * @return true if a deep link request was received, false otherwise
     */
    private boolean checkDeepLinkData(Intent intent) {
        if (intent == null) {
            return false;
        }

        boolean deepLinkRequest = false;
        Uri data = intent.getData();

        if (data != null) {
            String path = data.getPath();

            if (path != null) {
                // The bare settings path selects the first tab; this comparison ignores case,
                // while tab paths in getPositionByPath must match exactly.
                if (path.equalsIgnoreCase(getResources().getString(R.string.path_settings))) {
                    deepLinkRequest = true;
                    mCurrentItem = 0;
                } else {
                    // Use the path to get the index of the matching tab, if it was found then this is a deep link request
                    int position = getPositionByPath(path);

                    // Only visible tabs are searched, so a path belonging to a hidden tab queues a
                    // DEEPLINK_ERROR alert and leaves mCurrentItem unchanged.
                    if (position != -1) {
                        deepLinkRequest = true;
                        mCurrentItem = position;
                    } else {
                        (new ErrorAlert.Builder(ErrorType.DEEPLINK_ERROR)).queue();
                    }
                }
            }
        }

        // A missing intent, URI or path returns false and raises no alert.
        return deepLinkRequest;
    }

    /**
     * Creates the adapter and page listener only when tabs are visible; otherwise mViewPager and
     * mAllFragments stay null.
     */
    private void initViewPager() {
        //If mVisibleTabs is empty, we do NOT init the ViewPager.
        //So if this is NOT empty:
        if (!MobiUtil.isEmpty(mVisibleTabs)) {
            mAllFragments = new SparseArray<>();

            SettingViewPagerAdapter pagerAdapter = new SettingViewPagerAdapter(getSupportFragmentManager(), mVisibleTabs) {
                @Override
                public Fragment getItem(int position) {
                    // Fragments are cached by position so that the adapter returns the same
                    // instance for a page; refreshUI clears this cache when the positions may map
                    // to different tabs.
                    MainFragment settingsFragment = mAllFragments.get(position);

                    if (settingsFragment == null) {
                        try {
                            // Needs an accessible no-argument constructor on each tab class; if
                            // instantiation fails, the error is logged, nothing is cached and null
                            // is returned.
                            settingsFragment = mVisibleTabs.get(position).getTabClass().newInstance();
                            mAllFragments.put(position, settingsFragment);
                        } catch (InstantiationException e) {
                            getLog().e(TAG, e.getMessage());
                        } catch (IllegalAccessException e) {
                            getLog().e(TAG, e.getMessage());
                        }
                    }

                    return settingsFragment;
                }
            };

            // Attach the adapter to the ViewPager
            mViewPager = (CustomSwipeViewPager) findViewById(R.id.settings_pager);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                /**
                 * This method will be invoked when the current page is scrolled, either as part
                 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
                 *
                 * @param position             Position index of the first page displayed
                 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position
                 * @param positionOffsetPixels Value in pixels indicating the offset from position
                 */
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //We don't need to handle this.
                }

                /**
                 * This method will be invoked when a new page becomes selected. Animation is not
                 * necessarily complete.
                 *
                 * @param position Position index of the new selected page.
                 */
                @Override
                public void onPageSelected(int position) {
                    getLog().d(TAG, "onPageSelected: {}", position);
                    // Keeps mCurrentItem and the tag in step with swipes before logScreenView
                    // runs, since getScreenName finds the current fragment through the tag.
                    mCurrentItem = position;
                    updateCurrentFragmentTag();
                    logScreenView();
                }

                /**
                 * Called when the scroll state changes. Useful for discovering when the user
                 * begins dragging, when the pager is automatically settling to the current page,
                 * or when it is fully stopped/idle.
                 *
                 * @param state The new scroll state.
                 * @see ViewPager#SCROLL_STATE_IDLE
                 * @see ViewPager#SCROLL_STATE_DRAGGING
                 * @see ViewPager#SCROLL_STATE_SETTLING
                 */
                @Override
                public void onPageScrollStateChanged(int state) {
                    getLog().d(TAG, "onPageScrollStateChanged: state={}, currentFragment={}",
                            state, mCurrentFragmentTag);
                }
            });

            //Enabling page swiping
            mViewPager.setSwipe(true);
            // Sets the initial tag; mCurrentItem is still 0 here because onCreate checks deep
            // links only after this.
            updateCurrentFragmentTag();
        }
    }


    /**
     * Helper method to get position by tab name.
     *
     * @param fragmentTag status
     * @return position
     */
    private int getPositionByTag(String fragmentTag) {
        // Searches the visible tabs in order and returns the first whose class-name tag matches,
        // or -1 if none does.
        int position = -1;

        for (int index = 0; index < mVisibleTabs.size(); ++index) {
            if (fragmentTag.equals(mVisibleTabs.get(index).getTabName())) {
                position = index;
                break;
            }
        }

        return position;
    }

    /**
     * Helper method to get the position of the tab based on its associated path
     *
     * @param fragmentPath The path associated with the tab position
     *
     * @return The position of the tab based on its associated path
     */
    private int getPositionByPath(String fragmentPath) {
        // Compares the path exactly, including case, against each visible tab's path; -1 means
        // that no visible tab has this path.
        int position = -1;

        for (int index = 0; index < mVisibleTabs.size(); ++index) {
            if (fragmentPath.equals(mVisibleTabs.get(index).getPath())) {
                position = index;
                break;
            }
        }

        return position;
    }

    private void updateCurrentFragmentTag() {
        // Clamps an out-of-range index to 0; for example, index 4 after a refresh leaves three
        // visible tabs becomes 0. At least one visible tab must exist, or get throws.
        if (mCurrentItem > (mVisibleTabs.size() - 1)) {
            mCurrentItem = 0;
        }

        mCurrentFragmentTag = mVisibleTabs.get(mCurrentItem).getTabName();
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open close it; otherwise use the default back behaviour
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        // Use custom onError - go back to the first settings tab when the user dismisses an error
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // Any dismissed error, including the DEEPLINK_ERROR queued by checkDeepLinkData,
                // returns the pager to the first tab with animation.
                mViewPager.setCurrentItem(0, true);
            }
        };
    }

    //Rebuilds the visible tabs and their fragments when a UI refresh is requested.
    @Override
    protected void refreshUI(String action) {

        //if we need to refresh the main activity:
        if (action.equals("com.symerex.mobiconnect.REFRESH_UI")) {

            //update the tabs and fragments on the main thread:
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Order matters: the tab list is rebuilt first, the fragment cache is dropped
                    // because cached positions may now point at different tabs, and then the
                    // adapter is notified so that pages are rebuilt through getItem.
                    updateVisibleTabs();
                    mAllFragments.clear();
                    mViewPager.getAdapter().notifyDataSetChanged();
                    // Re-clamps mCurrentItem in case the list shrank, then rebinds the tab strip
                    // to the new set of pages.
                    updateCurrentFragmentTag();
                    UIUtils.setupWithViewPager(mTabLayout, mViewPager);
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        // This fallback is returned when no fragment is cached yet or the lookup below throws.
        String result = "Settings/About";

        try {
            if (mAllFragments != null && mAllFragments.size() != 0) {
                // mAllFragments is keyed by position, so the tag is first mapped back to its
                // visible index; any exception during the lookup is logged and the fallback is
                // kept.
                int index = getPositionByTag(mCurrentFragmentTag);
                MainFragment settingsFragment = mAllFragments.get(index);

                if (settingsFragment != null) {
                    result = settingsFragment.getScreenName();
                }
            }
        } catch (Exception ex) {
            getLog().e(TAG, "SettingActivity: error in getScreenName(). mCurrentFragmentTag = ", mCurrentFragmentTag);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getLog().d(TAG, "onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        getLog().d(TAG, "mCurrentFragment = " + mCurrentFragmentTag + " AccountsFragment.TAG = " + AccountsFragment.TAG);
        // The tag holds the class-name string from tab_array, so results are forwarded only while
        // the accounts tab is selected and its fragment is cached.
        if (mCurrentFragmentTag.equals(AccountsFragment.class.getCanonicalName())) {
            int index = getPositionByTag(mCurrentFragmentTag);

            AccountsFragment accountsFragment = (AccountsFragment) mAllFragments.get(index, null);

            if (accountsFragment != null) {
                accountsFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
