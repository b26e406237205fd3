package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.ForceUpgradeManager;
import com.symerex.client.rest.data.AppCheck;

/**
 * The upgrade screen that the start-up app check opens (path_upgrade) when the server asks for a
 * newer version: it shows the server's message and sends the user to the store. An optional
 * upgrade can be put off, which lets the start-up go on; leaving a forced one closes the app.
 */
public class UpgradeActivity extends BaseMobileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        ((TextView) findViewById(R.id.upgrade_message)).setText(ForceUpgradeManager.getInstance().getAppCheckMessage());
        findViewById(R.id.upgrade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForceUpgradeManager.getInstance().engageForcedUpgradeIntent(UpgradeActivity.this);
            }
        });
        View laterButton = findViewById(R.id.upgrade_later_button);
        if (isOptional()) {
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    putOff();
                }
            });
        } else {
            laterButton.setVisibility(View.GONE);
        }
    }

    private boolean isOptional() {
        return AppCheck.OPTIONAL_UPGRADE.equals(ForceUpgradeManager.getInstance().getAppCheckType());
    }

    /**
     * Lets the waiting app check go on without the upgrade.
     */
    private void putOff() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.FORCE_UPGRADE_CANCELLED));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (isOptional()) {
            putOff();
        } else {
            AppUtils.sendRequestCloseApp();
        }
    }

    @Override
    public String getScreenName() {
        return "OBE/Upgrade";
    }

    @Override
    protected void refreshUI(String action) {
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return null;
    }
}
