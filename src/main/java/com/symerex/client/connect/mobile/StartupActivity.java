/*
 * Shows a splash screen with a spinner while the startup sequence runs, then opens either a
 * deep-link target or the home screen and finishes itself. onCreate builds the view and registers
 * a local receiver that logs the screen view once analytics reports it has finished initializing.
 * onResume subscribes to the startup sequence, and its completion callback picks the destination.
 * Pressing back broadcasts a close-app request and drops the subscription before the default back
 * handling runs.
 */
package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.UIUtils;

public class StartupActivity extends BaseMobileActivity {

    public static final String TAG = StartupActivity.class.getSimpleName();

    private GAInitializeReceiver mGAInitializeReceiver;

    private ProgressBar mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before super.onCreate and setContentView because
        // window features cannot be requested once content has been added.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The receiver is registered here and stays registered through pauses. It is removed
        // either by itself on the first broadcast or in onDestroy.
        registerGAInitializeReceiver();

        View splash = findViewById(R.id.splash_background);
        // The focus point (0.5, 1) is horizontally centred at the bottom edge, so the bottom
        // centre stays visible when the placeholder is cropped.
        if ((splash != null) && (splash instanceof SimpleDraweeView)) {
            //make the image focus point bottom center
            PointF focusPoint = new PointF(0.5f, 1f);
            ((SimpleDraweeView) splash).getHierarchy().setPlaceholderImageFocusPoint(focusPoint);
        }
        initSpinner();
        // hide actionbar
        initActionBar();
    }

    private void initSpinner() {
        mSpinner = (ProgressBar) findViewById(R.id.spinner);
        // The tint applies only below Lollipop. mutate() gives this drawable its own state, so the
        // color filter does not spread to other views that share the same drawable resource.
        if((mSpinner != null) && (mSpinner.getIndeterminateDrawable() != null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            mSpinner.getIndeterminateDrawable().mutate().setColorFilter(UIUtils.getColor(this, R.color.highlight), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning false means no options menu panel is shown on the splash screen.
        return false;
    }

    @Override
    public void onBackPressed() {
        // This activity must close the app on back.
        Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
        // LocalBroadcastManager delivers the close request only to receivers inside this app
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(killIntent);

        // The subscription is dropped so that the completion callback cannot navigate somewhere
        // after the user has backed out.
        unSubscribeToStartupSequence();
        super.onBackPressed();
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return new ErrorAlert.DefaultErrorListener() {
            @Override
            public void onUserDismissedError(ErrorType errorType) {
                // Dismissing any error here closes the app instead of leaving the user stuck on
                // the splash screen.
                AppUtils.sendRequestCloseApp();
            }
        };
    }

    private void goToHome() {
        Flow.goTo(this, PathHelper.getHome(), null, -1, new Intent().putExtra("allow_app_launch", true));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The callback chooses the route once the sequence completes. For example, a deep_link_url
        // extra that no installed activity can resolve still falls back to home.
        subscribeToStartupSequence(new BaseActivity.IStartupSequencerCallback() {
            @Override
            public void onCompleted() {
                // If deep link
                Intent intent = getIntent();
                if (intent != null && intent.hasExtra("deep_link_url")) {
                    String deepLinkUrl = intent.getExtras().getString("deep_link_url");
                    PackageManager packageManager = AppManager.getContext().getPackageManager();
                    Intent activityIntent = new Intent();
                    if (deepLinkUrl != null) {
                        activityIntent.setData(Uri.parse(deepLinkUrl));
                    }
                    // resolveActivity returns null when no activity can handle the link.
                    if (deepLinkUrl != null && activityIntent.resolveActivity(packageManager) != null) {
                        Flow.goToExternal(StartupActivity.this, activityIntent, 0);
                    } else {
                        goToHome();
                    }
                } else {
                    goToHome();
                }
                // The activity finishes on every route, so the splash screen never remains in the
                // back stack.
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "OBE/Splash";
    }

    private void registerGAInitializeReceiver() {
        mGAInitializeReceiver = new GAInitializeReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.symerex.mobiconnect.GA_INITIALIZE_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mGAInitializeReceiver, iFilter);
    }

    private void unRegisterGAInitializeReceiver() {
        // The field is never cleared, so onDestroy may unregister a receiver that already removed
        // itself. LocalBroadcastManager ignores a receiver it no longer holds.
        if (mGAInitializeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGAInitializeReceiver);
        }
    }

    @Override
    protected void refreshUI(String module) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the fallback unregistration for when the analytics broadcast never arrived.
        unRegisterGAInitializeReceiver();
    }

    private final class GAInitializeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The screen view is logged only after analytics reports it is ready. Unregistering
            // right away means this registration logs it at most once.
            logScreenView();
            unRegisterGAInitializeReceiver();
        }
    }
}
