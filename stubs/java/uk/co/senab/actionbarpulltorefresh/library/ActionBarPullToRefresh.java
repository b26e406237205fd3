/*
 * Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), which no registry
 * serves here: sets up a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Pull-to-refresh for an activity's layout.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    /**
     * Collects the listener, options, pullable views and view delegates, then sets up a layout.
     */
    public static final class SetupWizard {
        private final Activity mActivity;
        public Options mOptions;
        public OnRefreshListener mOnRefreshListener;
        private int[] mViewIds;
        private final Map<Class<?>, ViewDelegate> mViewDelegates = new LinkedHashMap<Class<?>, ViewDelegate>();

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mOnRefreshListener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        /**
         * The views (by id) that a pull can start on; without them, the layout's children.
         */
        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mViewIds = viewIds;
            return this;
        }

        /**
         * The delegate that decides for views of the class whether a pull may start.
         */
        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            mViewDelegates.put(viewClass, delegate);
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            List<View> views = new ArrayList<View>();
            if (mViewIds != null) {
                for (int id : mViewIds) {
                    View view = layout.findViewById(id);
                    if (view == null && mActivity != null) {
                        view = mActivity.findViewById(id);
                    }
                    if (view != null) {
                        views.add(view);
                    }
                }
            } else {
                for (int i = 0; i < layout.getChildCount(); i++) {
                    views.add(layout.getChildAt(i));
                }
            }
            // This only hands the views, options, listener and delegates to the layout, whereas
            // the library's setup also adds its header view to the activity's window.
            layout.setup(mOptions != null ? mOptions : Options.create().build(), mOnRefreshListener, views,
                    mViewDelegates);
        }
    }
}
