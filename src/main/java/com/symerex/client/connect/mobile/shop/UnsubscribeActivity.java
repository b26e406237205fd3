/*
 * Asks the user to confirm unsubscribing from an offer and reports the choice back to the caller.
 * It reads the offer id and name from the launching intent and shows an HTML unsubscribe message
 * with clickable links. The unsubscribe button is enabled only while the terms checkbox is ticked.
 * onOptionChosen returns the offer id with RESULT_OK for unsubscribe or RESULT_CANCELED for
 * cancel, and up navigation is pointed at the offer's details page.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.mobile.BaseMobileActivity;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.MobiUtil;

public class UnsubscribeActivity extends BaseMobileActivity {

    private String mOfferId;
    private Button mUnsubscribeButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsubscribe);

        // Kept for the result intent and up navigation; it is null if the launching intent has no
        // such extra.
        mOfferId = getIntent().getStringExtra("offerId");

        initActionBar();

        mUnsubscribeButton = (Button) findViewById(R.id.unsubscribe_button);

        TextView unsubscribeText = (TextView) findViewById(R.id.unsubscribe_conditions);
        String offerName = getIntent().getStringExtra("offerName");
        unsubscribeText.setText(Html.fromHtml(ShopUtils.getUnsubscribeMessage(getApplicationContext(), offerName)));
        unsubscribeText.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox acceptTermsCheckBox = (CheckBox) findViewById(R.id.termsCheckBox);
        acceptTermsCheckBox.setText(Html.fromHtml(getString(R.string.unsubscribe_accept_terms)));
        // A LinkMovementMethod is needed for links in the HTML text to respond to taps.
        acceptTermsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        acceptTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                toggleUnsubscribeState(isChecked);
            }
        });
    }

    private void toggleUnsubscribeState(final boolean isChecked) {
        mUnsubscribeButton.setEnabled(isChecked);
    }

    /**
     * Invoked with the tapped view; taps on any view other than the two buttons do nothing.
     */
    public void onOptionChosen(final View view) {
        Intent returnIntent = new Intent();
        // The offer id goes back in both outcomes, so the caller knows which offer the answer
        // concerns.
        returnIntent.putExtra("offerId", mOfferId);
        
        switch (view.getId()) {
        case R.id.unsubscribe_button:
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            break;
        case R.id.cancel_button:
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    protected void refreshUI(final String contentId) {

    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getText(R.string.unsubscribe));
            ab.setIcon(R.drawable.logo_circle_24dp);
        }
    }

    @Override
    public boolean navigateUpTo(final Intent upIntent) {
        // Only a valid id gets a details URI; otherwise the up intent passes through unchanged.
        if (MobiUtil.isValid(mOfferId)) {
            upIntent.setData(Uri.parse(PathHelper.getOfferDetails(mOfferId)));
        }
        return super.navigateUpTo(upIntent);
    }

    @Override
    public String getScreenName() {
        return "Shop/Unsubscribe Confirmation Page";
    }
}
