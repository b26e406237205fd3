/*
 * Shows one web fragment, chosen by the "webviewWebfragmentType" Intent extra, and copies the
 * Intent's web extras into that fragment's arguments. onCreate sets the layout and action bar,
 * picks the fragment class and adds it only on a fresh start, because a restored activity gets its
 * fragment back from the fragment manager. The stored type later decides whether Up navigation
 * only finishes this activity.
 */
package com.symerex.client.connect.mobile.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

public class WebViewActivity extends BaseMobileActivity {

    public static final String PRIVACY_POLICY_WEB = "privacyPolicyWebFragment";
    public static final String NIELSEN_WEB = "nielsenOptOutWebFragment";

    /**
     * Set only when the type extra is present; when it stays null, navigateUpTo matches none of
     * its types.
     */
    protected String mCurrentWebfragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initActionBar();
        // Set here so that onResume hides the bottom container.
        mHasBottomContainer = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        WebFragment webFragment;
        String webfragmentType = getIntent().getStringExtra("webviewWebfragmentType");
        if (webfragmentType != null) {
            mCurrentWebfragmentType = webfragmentType;
            // Any other type, PRIVACY_POLICY_WEB included, gets a plain WebFragment.
            switch (webfragmentType) {
                case NIELSEN_WEB:
                    webFragment = new NielsenOptOutWebFragment();
                    break;

                case "ExternalLinkWebFragment":
                    webFragment = new PostTransactionWebFragment();
                    break;

                default:
                    webFragment = new WebFragment();
                    break;
            }
        } else {
            webFragment = new WebFragment();
        }
        Bundle bundle = getBundle();
        webFragment.setArguments(bundle);
        // On a restore the new fragment is built but not added, so the fragment recreated by the
        // manager keeps its saved arguments.
        if (savedInstanceState == null) {
            transaction.add(R.id.main_layout, webFragment, WebFragment.TAG).commit();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // The up arrow is shown when this extra is false or missing and hidden when it is true.
        boolean showUpNavigation = getIntent().getBooleanExtra("webViewShowUpNavigation", false);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setIcon(R.drawable.logo_circle_24dp);
            actionBar.setDisplayShowHomeEnabled(false);

            if (showUpNavigation) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            String title = getIntent().getStringExtra("webViewTitleText");
            // The title is set only if MobiUtil.isValid accepts it; otherwise the action bar keeps
            // its default title.
            if(MobiUtil.isValid(title)) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Missing string extras are stored as null and missing booleans as false, which
     * BaseWebFragment reads as no URL, hidden overlay and hidden action button.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
        bundle.putBoolean("webViewButtonActionVisibility",
                getIntent().getBooleanExtra("webViewButtonActionVisibility", false));
        bundle.putBoolean("webViewControlVisibility",
                getIntent().getBooleanExtra("webViewControlVisibility", false));
        bundle.putString("webViewButtonText",
                getIntent().getStringExtra("webViewButtonText"));
        bundle.putString("webViewButtonAction",
                getIntent().getStringExtra("webViewButtonAction"));
        bundle.putString("webViewTitleText",
                getIntent().getStringExtra("webViewTitleText"));
        return bundle;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mHasBottomContainer) {
            // mBottomContainer is checked before it is hidden, since this activity never assigns
            // it.
            if (mBottomContainer != null) {
                mBottomContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void refreshUI(String what) {

    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // For these three fragment types, compared case-insensitively, Up only finishes this
        // activity instead of navigating to upIntent; true is returned in every case.
        if (PRIVACY_POLICY_WEB.equalsIgnoreCase(mCurrentWebfragmentType)
        || NIELSEN_WEB.equalsIgnoreCase(mCurrentWebfragmentType)
        || "ExternalLinkWebFragment".equalsIgnoreCase(mCurrentWebfragmentType)) {
            finish();
        } else {
            super.navigateUpTo(upIntent);
        }

        return true;
    }
}
