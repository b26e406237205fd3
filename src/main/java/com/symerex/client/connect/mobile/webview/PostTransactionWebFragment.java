package com.symerex.client.connect.mobile.webview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.util.MobiUtil;

public class PostTransactionWebFragment extends WebFragment {

    private static final String TAG = PostTransactionWebFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mWebView.setWebViewClient(new CustomWebViewClient());
        return root;
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MobiLog.getLog().d(TAG, "Loading URL: " + url);
            // A redirect without partner_account_id stores null; other URLs fall through to the
            // default WebViewClient result, which lets the WebView load them.
            if (MobiUtil.isValid(url)) {
                if (url.startsWith("http://redirect")) {
                    PurchaseManager manager = PurchaseManager.getInstance();
                    String partnerAccountId = getQueryParam(url, "partner_account_id");
                    manager.setPartnerAccountId(partnerAccountId);
                    finishHostActivity();
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is reported before the activity is finished, so the description is stored
            // before onDestroy dispatches the next state.
            MobiLog.getLog().d(TAG, "onReceivedError", description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Notifies the purchase manager of the error:
            PurchaseManager.getInstance().setExternalAccountCreationError(description);

            // Make sure to close this fragment:
            finishHostActivity();
        }
    }

    /**
     * Returns null when the parameter is absent or parsing throws; the exception message is
     * logged.
     */
    private String getQueryParam(String url, String query) {
        String param = null;
        try {
            Uri redirectFinalUri = Uri.parse(url);
            if (redirectFinalUri != null) {
                param = redirectFinalUri.getQueryParameter(query);
            }
        } catch (Exception e) {
            MobiLog.getLog().e(TAG, e.getMessage());
        }
        return param;
    }

    /**
     * The guard skips a detached fragment or an activity already finishing, for example when a
     * redirect and an error both arrive.
     */
    private void finishHostActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PurchaseManager.getInstance().dispatchNextStateOnAccountCreationEnded();
    }
}
