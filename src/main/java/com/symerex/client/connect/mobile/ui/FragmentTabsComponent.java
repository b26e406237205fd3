/*
 * Reads a tab table from resources when built and serves it to pagers and to navigation. A
 * position indexes all three arrays alike, and a sparse cache maps each position to the fragment
 * made or restored for it. Path lookups turn deep-link style strings back into positions.
 * getFragmentInstance fills the cache lazily and setFragmentInstance overwrites it, so callers
 * that only inspect tabs use the IfExists and AllExisting accessors to avoid creating fragments.
 */
package com.symerex.client.connect.mobile.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.symerex.client.connect.core.log.MobiLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs built from three index-aligned array resources: the fragment class names, the tab titles
 * and the paths that open each tab. A path entry may list several paths separated by "|". The
 * fragments are created by class name when first asked for and kept for reuse.
 *
 * @param <T> the base type of the tab fragments
 */
public class FragmentTabsComponent<T extends Fragment> {

    private static final String TAG = FragmentTabsComponent.class.getSimpleName();

    private final String[] mClassNames;
    private final String[] mTitles;
    private final String[] mPaths;
    /**
     * Keyed by tab position; it holds only tabs created or restored so far, so it can have gaps.
     */
    private final SparseArray<T> mFragments = new SparseArray<>();

    /**
     * @param context context to read the arrays with
     * @param classesArrayId array of the tab fragment class names
     * @param titlesArrayId array of the tab titles
     * @param pathsArrayId array of the tab paths
     */
    public FragmentTabsComponent(Context context, int classesArrayId, int titlesArrayId, int pathsArrayId) {
        Resources res = context.getResources();
        mClassNames = res.getStringArray(classesArrayId);
        mTitles = res.getStringArray(titlesArrayId);
        mPaths = res.getStringArray(pathsArrayId);

        // Checked once here, so every later lookup by one position can index all three arrays.
        if (mClassNames.length != mTitles.length || mClassNames.length != mPaths.length) {
            throw new IllegalStateException("Tabs/Titles/Paths arrays don't have the same amount of items!");
        }
    }

    public int getCount() {
        return mClassNames.length;
    }

    public String getTitle(int position) {
        return mTitles[position];
    }

    /**
     * Returns the fragment of a tab, creating it from its class name the first time.
     *
     * @param position the tab position
     * @return the fragment, or null if its class can't be instantiated
     */
    @SuppressWarnings("unchecked")
    public T getFragmentInstance(int position) {
        T fragment = mFragments.get(position);
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor on the named class.
                fragment = (T) Class.forName(mClassNames[position]).newInstance();
                mFragments.put(position, fragment);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // Nothing is cached on failure, so each later call tries again and returns null
                // again.
                MobiLog.getLog().e(TAG, "Can't create tab {}: {}", mClassNames[position], e.toString());
            }
        }
        return fragment;
    }

    /**
     * Keeps a fragment the fragment manager restored for a tab.
     */
    @SuppressWarnings("unchecked")
    public void setFragmentInstance(int position, Fragment fragment) {
        // Replaces any fragment cached for the position, so a restored instance wins over one made
        // earlier.
        mFragments.put(position, (T) fragment);
    }

    /**
     * @return the fragment of a tab if it was created already, otherwise null
     */
    public T getFragmentInstanceIfExists(int position) {
        return mFragments.get(position);
    }

    /**
     * @return the fragments created so far
     */
    public Iterable<T> getAllExistingFragmentInstances() {
        List<T> fragments = new ArrayList<>();
        // Values come in ascending position order, since SparseArray keeps its keys sorted. The
        // list is a new one, so later cache changes don't show in it.
        for (int i = 0; i < mFragments.size(); i++) {
            fragments.add(mFragments.valueAt(i));
        }
        return fragments;
    }

    /**
     * @param path a path, for example the path of a deep link
     * @return the position of the tab the path opens, or -1 if no tab has it
     */
    public int getPositionByPath(String path) {
        if (path != null) {
            for (int position = 0; position < mPaths.length; position++) {
                // Example: an entry "home|start" makes both "HOME" and "start" return that
                // position; when tabs share a path, the lowest position wins.
                for (String tabPath : mPaths[position].split("\\|")) {
                    if (path.equalsIgnoreCase(tabPath)) {
                        return position;
                    }
                }
            }
        }
        // Also returned for a null path.
        return -1;
    }
}
