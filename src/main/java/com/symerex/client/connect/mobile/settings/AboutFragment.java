/*
 * Settings screen that shows app, media engine, user, device and push-messaging details and lets
 * the user turn push notifications on or off. onCreateView fills the labels once and sets the
 * switch from stored preferences. Toggling the switch first goes through the login sequence. It
 * then registers or unregisters with GcmManager, records the user's choice and redraws the switch
 * from preferences. updateNotificationUI detaches the listener while it sets the switch, so its
 * own changes do not start another toggle.
 */
package com.symerex.client.connect.mobile.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.symerex.client.connect.core.gcm.GcmManager;
import com.symerex.client.connect.core.login.Authentication;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.rx.EmptySubscriber;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.media.MediaManager;

import rx.functions.Action0;

public class AboutFragment extends MainFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = AboutFragment.class.getSimpleName();

    private TextView mGcmRegistrationID;
    private Switch mNotificationSwitch;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View about = inflater.inflate(R.layout.fragment_about, container, false);
        TextView appVersion = (TextView) about.findViewById(R.id.app_version_value);
        TextView playerVersion = (TextView) about.findViewById(R.id.media_version_value);
        TextView userID = (TextView) about.findViewById(R.id.user_id_value);
        TextView deviceHardware = (TextView) about.findViewById(R.id.device_id_value);
        TextView product = (TextView) about.findViewById(R.id.product_value);
        TextView gcmSenderID = (TextView) about.findViewById(R.id.gcm_sender_id_value);
        mGcmRegistrationID = (TextView) about.findViewById(R.id.gcm_registration_id_value);
        mNotificationSwitch = (Switch) about.findViewById(R.id.push_notification_switch);
        mProgressBar = (ProgressBar) about.findViewById(R.id.details_spinner);

        // Show the reference version if the app version differs from it
        if (!AppUtils.getCurrentAppVersion(getActivity()).equalsIgnoreCase("7.9.124")) {
            // The comparison ignores case. When the current version equals the fixed one, neither
            // the title nor the value is touched here.
            about.findViewById(R.id.reference_version_title).setVisibility(View.VISIBLE);
            TextView referenceVersion = (TextView) about.findViewById(R.id.reference_version_value);
            referenceVersion.setVisibility(View.VISIBLE);
            referenceVersion.setText("7.9.124");
        }

        appVersion.setText(AppUtils.getCurrentAppVersion(getActivity()));

        playerVersion.setText(MediaManager.getMediaEngineVersion());
        userID.setText(Authentication.getProfileId());
        deviceHardware.setText(AppUtils.getDeviceHardware());
        product.setText(getString(R.string.app_name));
        gcmSenderID.setText(getString(R.string.gcm_sender_id));

        // Sets the switch before the listener is attached, so the initial state does not trigger a
        // toggle. updateNotificationUI re-attaches the listener at its end in any case.
        updateNotificationUI();
        mNotificationSwitch.setOnCheckedChangeListener(this);

        return about;
    }

    @Override
    public String getScreenName() {
        return "Settings/About";
    }

    @Override
    public void refreshUI(String refreshAction) {
        /** not in use **/
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.push_notification_switch) {
            // Prompt for login if needed
            Login.performLoginSequence(getActivity(), new Action0() {
                @Override
                public void call() {
                    // The spinner stays visible until updateNotificationUI hides it from an onNext
                    // callback.
                    mProgressBar.setVisibility(View.VISIBLE);
                    final GcmManager gcmManager = GcmManager.getInstance();
                    if (isChecked) {
                        gcmManager.register(new EmptySubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean isSuccess) {
                                // Records the user's consent, then refreshes the switch and the ID
                                // from the stored preference rather than from isSuccess.
                                gcmManager.setUserAction(GcmManager.USER_ACTION_OK);
                                updateNotificationUI();
                            }
                        });
                    } else {
                        gcmManager.unregister(new EmptySubscriber<Boolean>() {
                            @Override
                            public void onNext(Boolean isSuccess) {
                                // Records the opt-out before the switch is redrawn from the stored
                                // preference.
                                gcmManager.setUserAction(GcmManager.USER_ACTION_NO_THANKS);
                                updateNotificationUI();
                            }
                        });
                    }
                }
            });
        }
    }

    private void updateNotificationUI() {
        // Skips the update when a callback arrives after the fragment is no longer added to its
        // activity.
        if (isAdded()) {
            mProgressBar.setVisibility(View.GONE);
            // Without detaching, setChecked would call onCheckedChanged and start another round of
            // login and registration.
            mNotificationSwitch.setOnCheckedChangeListener(null);
            // The stored preference, not the switch's current position, decides what is shown. The
            // registration ID is displayed only while notifications are allowed.
            if (SharedPrefsManager.getInstance().allowPushNotification()) {
                mNotificationSwitch.setChecked(true);
                mGcmRegistrationID.setText(GcmManager.getInstance().getRegistrationId());
            } else {
                mNotificationSwitch.setChecked(false);
                mGcmRegistrationID.setText("");
            }
            mNotificationSwitch.setOnCheckedChangeListener(this);
        }
    }
}
