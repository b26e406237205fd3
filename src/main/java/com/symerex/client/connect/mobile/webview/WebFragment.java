/*
 * Concrete BaseWebFragment that takes its URL and button settings straight from the fragment
 * arguments and reports a fixed screen name, with an empty refreshUI.
 */
package com.symerex.client.connect.mobile.webview;

import android.os.Bundle;

/**
 * Fragment for web view.
 */
public class WebFragment extends BaseWebFragment {

    public static final String TAG = WebFragment.class.getSimpleName();

    public WebFragment() {
    }

    @Override
    public void refreshUI(String action) {

    }

    @Override
    public Bundle getBundle() {
        return getArguments();
    }

    @Override
    public String getScreenName() {
        return "Settings/Web Screen";
    }
}
