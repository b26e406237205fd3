/*
 * Reuses the base web fragment's WebView and progress display, putting in a client that shows
 * progress while a page loads and catches the opt-out scheme.
 */
package com.symerex.client.connect.mobile.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.playback.NielsenEvents;

/**
 * Shows the Nielsen opt-out page. The page answers the user's choice with a nielsenappsdk://
 * link, which is handed to the Nielsen SDK before the screen closes.
 */
public class NielsenOptOutWebFragment extends WebFragment {

    private static final String TAG = NielsenOptOutWebFragment.class.getSimpleName();

    private static final String OPT_OUT_SCHEME = "nielsenappsdk://";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView returns, and it replaces any client already set on
        // mWebView.
        mWebView.setWebViewClient(new OptOutWebViewClient());
        return root;
    }

    @Override
    public String getScreenName() {
        return "Settings/Nielsen Opt Out";
    }

    private class OptOutWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only URLs that begin with the scheme are caught; every other link is left to the
            // base client's decision.
            if (url != null && url.startsWith(OPT_OUT_SCHEME)) {
                MobiLog.getLog().d(TAG, "Opt out choice: {}", url);
                // The whole URL, scheme included, is passed on as the choice.
                NielsenEvents.getInstance(getActivity()).setOptOut(url);
                // The activity may already be gone or finishing when the page answers, so finish
                // is called only on one that is still live.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
                // Returning true stops the WebView from trying to load the custom scheme itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
