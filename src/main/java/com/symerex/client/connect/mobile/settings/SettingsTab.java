/*
 * Immutable value for one settings tab: its fragment class name, fragment class, display title and
 * deep-link path.
 */
package com.symerex.client.connect.mobile.settings;

import com.symerex.client.connect.mobile.MainFragment;

/**
 * Class represents a Settings Tab.
 *
 */
public final class SettingsTab {

    /**
     * The class-name string that serves as the tab's lookup tag.
     */
    private String mTabName;
    private Class<? extends MainFragment> mTabClass;
    private String mTitle;
    /**
     * Deep-link path that is matched exactly against incoming URI paths.
     */
    private String mPath;

    public SettingsTab(String name, Class<? extends MainFragment> tabClass, String title, String path) {
        mTabName = name;
        mTabClass = tabClass;
        mTitle = title;
        mPath = path;
    }

    public final String getTabName() {
        return mTabName;
    }

    public final Class<? extends MainFragment> getTabClass() {
        return mTabClass;
    }

    public final String getTitle() {
        return mTitle;
    }

    public final String getPath() {
        return mPath;
    }

}
