/*
 * Hosts a WebView whose start URL, overlay visibility and optional action button come from the
 * Bundle returned by getBundle. When no URL is given, it falls back to a query parameter of the
 * launching Intent's data URI. onCreateView attaches a CustomWebChromeClient, which feeds load
 * progress to the progress bar, and a CustomWebViewClient, which shows and hides that bar and
 * keeps the back and forward buttons in step with history. onClick sends the overlay buttons to
 * WebView navigation or to the configured action. The progress bar and navigation buttons are
 * assigned only in the branch where arguments exist, and the client callbacks use them afterwards.
 */
package com.symerex.client.connect.mobile.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.ForceUpgradeManager;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.webview.IWebContent;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;

import java.util.List;

/**
 * This class implements common logic for WebViews
 */
public abstract class BaseWebFragment extends MainFragment implements android.view.View.OnClickListener, IWebContent {

    /**
     * Value of mButtonAction, compared case-insensitively, that records EULA acceptance in
     * SharedPrefsManager and finishes the host activity.
     */
    public static final String ACTION_HOME = "Home";

    /**
     * Value of mButtonAction, compared case-insensitively, that passes the host activity to
     * ForceUpgradeManager to start the forced upgrade.
     */
    public static final String ACTION_FORCE_UPGRADE = "ForceUpgrade";
    /**
     * Set in onCreateView from the inflated layout; a subclass may replace its WebViewClient after
     * calling super.onCreateView, as PostTransactionWebFragment does.
     */
    protected WebView mWebView;

    /**
     * Empty unless the action button is shown, in which case it holds the "webViewButtonAction"
     * argument, which may be null.
     */
    protected String mButtonAction;

    private ProgressBar mProgress;

    /**
     * Enabled only while the WebView reports forward history; re-evaluated after each page finish
     * and history update.
     */
    private Button mButtonFwd;

    private Button mButtonBack;

    public BaseWebFragment() {

    }

    /**
     * JavaScript, DOM storage and wide viewport are on; setInitialScale(1) asks for the smallest
     * zoom so pages open zoomed out, and pinch zoom stays available while the on-screen zoom
     * buttons are hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_web, container, false);
        mWebView = (WebView) root.findViewById(R.id.webview);
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setInitialScale(1);

        final Activity activity = getActivity();

        // With null arguments only the invalid-URL toast appears; no URL is loaded and none of the
        // controls, the progress bar or the listeners are set up.
        Bundle arguments = getBundle();
        if (arguments != null) {
            String url = arguments.getString("webViewUrl");
            boolean showWebOverlay = arguments.getBoolean("webViewControlVisibility");
            boolean showActionButton = arguments.getBoolean("webViewButtonActionVisibility");
            // The button text and action are read only when the button is to be shown; otherwise
            // they stay empty strings.
            String buttonActionText = "";
            if (showActionButton) {
                buttonActionText = arguments.getString("webViewButtonText");
            }
            mButtonAction = "";
            if (showActionButton) {
                mButtonAction = arguments.getString("webViewButtonAction");
            }

            // With no URL argument, the URL is read from the launching Intent's data URI, using
            // the parameter named by the attributions_link_identifier string, and the overlay is
            // forced on with the action button off; any exception here is swallowed and leaves url
            // and both flags as they were.
            try {
                if (TextUtils.isEmpty(url)) {
                    Intent startingIntent = activity.getIntent();
                    Uri data = startingIntent.getData();
                    if (data != null) {
                        String param = getString(R.string.attributions_link_identifier);
                        url = data.getQueryParameter(param);
                    }
                    showWebOverlay = true;
                    showActionButton = false;
                }
            } catch (Exception e) {
                // do nothing
            }

            // checkUrl validates and loads in one step, so a null or non-http(s) URL loads nothing
            // and only shows the toast.
            if (!checkUrl(url)) {
                Toast.makeText(activity, activity.getResources().getText(R.string.toast_webview_not_valid_url),
                        Toast.LENGTH_SHORT).show();
            }
            Button actionButton = ((Button) root.findViewById(R.id.webview_btn_Action));

            //show/hide the webview action button
            if (showActionButton) {
                actionButton.setText(buttonActionText);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(this);
            } else {
                actionButton.setVisibility(View.GONE);
            }

            // The overlay is hidden only if it is visible and not requested, and shown if
            // requested; otherwise the layout's own visibility is kept.
            RelativeLayout controlLayout = (RelativeLayout) root.findViewById(R.id.webview_controls);

            //show/hide the webview overlay
            if (!showWebOverlay && controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
            } else if (showWebOverlay) {
                controlLayout.setVisibility(View.VISIBLE);
            }

            mProgress = (ProgressBar) root.findViewById(R.id.webview_progress);
            // Values from onProgressChanged are applied directly against this maximum.
            mProgress.setMax(Constants.MAX_PROGRESS);

            mButtonBack = ((Button) root.findViewById(R.id.webview_btn_back));
            // These initial states are refreshed later by onPageFinished and
            // doUpdateVisitedHistory, because loading started by checkUrl has not yet built any
            // history.
            mButtonBack.setEnabled(mWebView.canGoBack());
            mButtonBack.setOnClickListener(this);

            mButtonFwd = ((Button) root.findViewById(R.id.webview_btn_fwd));
            mButtonFwd.setEnabled(mWebView.canGoForward());
            mButtonFwd.setOnClickListener(this);

            root.findViewById(R.id.webview_btn_refresh).setOnClickListener(this);
        } else {
            Toast.makeText(activity, activity.getResources().getText(R.string.toast_webview_not_valid_url),
                    Toast.LENGTH_SHORT).show();
        }

        return root;
    }

    /**
     * Returns true and starts loading only for http or https URLs; onCreateView has no other load
     * call, so an override must keep the loadUrl side effect.
     */
    protected boolean checkUrl(String url) {
        boolean status = false;
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            status = true;
            mWebView.loadUrl(url);
        }
        return status;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the action button gets this listener only when it is
        // shown.
        int id = v.getId();
        if (id == R.id.webview_btn_back) {
            mWebView.goBack();
        } else if (id == R.id.webview_btn_fwd) {
            mWebView.goForward();
        } else if (id == R.id.webview_btn_refresh) {
            mWebView.reload();
        } else if (id == R.id.webview_btn_Action) {
            // Any other action value, including empty or null, makes the action button do nothing.
            if (ACTION_HOME.equalsIgnoreCase(mButtonAction)) {
                SharedPrefsManager.getInstance().setEULAState(true);
                getActivity().finish();
            } else if (ACTION_FORCE_UPGRADE.equalsIgnoreCase(mButtonAction)) {
                ForceUpgradeManager.getInstance().engageForcedUpgradeIntent(getActivity());
            }
        }
    }

    /**
     * Called by CustomWebChromeClient with each progress update from the WebView.
     */
    public void setValue(int progress) {
        this.mProgress.setProgress(progress);
    }

    public void showProgress() {
        this.mProgress.setVisibility(ProgressBar.VISIBLE);
    }

    public void hideProgress() {
        this.mProgress.setVisibility(ProgressBar.GONE);
    }

    /**
     * Called from CustomWebViewClient.onReceivedError before the default handling; empty here so
     * subclasses can react to load failures.
     */
    public void onPageLoadError(int errorCode, String description, String failingUrl){

    }

    /**
     * Shows the progress bar while a page loads and hides it when loading finishes, and hands
     * non-http links to other apps.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();

            mButtonBack.setEnabled(mWebView.canGoBack());
            mButtonFwd.setEnabled(mWebView.canGoForward());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // Only URLs not starting with "http" (for example mailto: or tel:) are offered as an
            // ACTION_VIEW intent; if an activity resolves it, that activity is started and true
            // stops the WebView load. If nothing resolves, the default result is returned, and
            // URLs starting with "http" return false and load in the WebView.
            if (!url.startsWith("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                PackageManager packageManager = getActivity().getPackageManager();
                List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveList.size() > 0) {
                    getActivity().startActivity(intent);
                    handled = true;
                } else {
                    MobiLog.getLog().w("WebFragment", "Error in resolving external intent!");
                    // Call default
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return handled;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            mButtonBack.setEnabled(mWebView.canGoBack());
            mButtonFwd.setEnabled(mWebView.canGoForward());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
            onPageLoadError(errorCode,description,failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Forwards each progress change to setValue before the default handling.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
