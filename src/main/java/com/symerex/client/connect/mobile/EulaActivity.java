/*
 * Full-screen activity that shows the EULA as HTML with tappable links and records acceptance when
 * the accept button is pressed. If the user already has a profile id, acceptance is first sent to
 * the server. The local flag, the analytics event and finish() then follow in the response
 * callback on the main thread. Without a profile id they happen immediately. In both paths
 * acceptance is stored locally even when the server response carries an error.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.rest.data.ProfileErrorResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Displays the EULA text.
 */
public class EulaActivity extends BaseMobileActivity {

    public static final String TAG = EulaActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        TextView eulaTextView = (TextView)findViewById(R.id.eula_textview);
        // The scheme from PathHelper is formatted into the string resource, the result is parsed
        // as HTML, and LinkMovementMethod makes its links respond to taps.
        eulaTextView.setText(Html.fromHtml(getString(R.string.eula_text,PathHelper.getScheme())));
        eulaTextView.setMovementMethod(LinkMovementMethod.getInstance());


        Button okButton = (Button)findViewById(R.id.accept_eula_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Authentication auth = new Authentication(AppManager.getContext());
                // A profile id means a server-side profile exists, so acceptance must be pushed
                // there before the screen closes.
                if(auth.hasProfileId()) {
                    //We have a profile id so we need to update the profile on the server.
                    auth.createUpdateProfileObservable(null, "true")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ProfileErrorResponse>() {
                                @Override
                                public void call(ProfileErrorResponse errorResponse) {
                                    // A non-null response means the server reported an error. It
                                    // is only logged as a warning and does not block acceptance.
                                    if (errorResponse != null) {
                                        getLog().w(TAG, "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: " + errorResponse.error_message);
                                    }
                                    //We are going to set the eula acceptance regardless of errors.
                                    SharedPrefsManager.getInstance().setEULAState(true);
                                    Analytics.logEulaAccepted(getScreenName());
                                    finish();
                                }
                            });
                } else {
                    //Profile has not been created yet
                    SharedPrefsManager.getInstance().setEULAState(true);
                    Analytics.logEulaAccepted(getScreenName());
                    finish();
                }

            }
        });
    }

    @Override
    public String getScreenName() {
        return "OBE/EULA Detail Page";
    }

    @Override
    protected void refreshUI(String role) {

    }

    @Override
    protected ErrorAlert.DefaultErrorListener getOnErrorListener() {
        return null;
    }

    @Override
    public void onStart() {
        // The action bar is hidden before super.onStart so the EULA fills the screen.
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }
        super.onStart();
    }
}
