/*
 * Shows the terms screen. It inflates a fixed layout and wires two tappable titles that open URLs
 * through UIUtils.goToURL. It also fills two HTML text sections whose embedded links stay
 * tappable. Both URLs are resolved at tap time rather than at inflation, so the opt-out link
 * reflects whatever NielsenEvents reports when the user taps it.
 */
package com.symerex.client.connect.mobile.settings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.media.playback.NielsenEvents;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.mobile.MainFragment;
import com.symerex.client.connect.mobile.R;

/**
 * Terms and conditions fragment.
 * Fragment to give Terms and conditions options
 *
 */
public class TermsFragment extends MainFragment {

    public final String TAG = TermsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_terms, container, false);

        TextView privacyPolicyLink = (TextView) fragmentView.findViewById(R.id.privacy_policy_title);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy URL comes from the privacy_policy_link_url string each time it is
                // tapped; the last argument is a fixed tag string passed to goToURL with the
                // title.
                String url = getTermsURL();
                UIUtils.goToURL(getActivity(), url, getString(R.string.privacy_policy_web_title), "privacyPolicyWebFragment");
            }
        });

        // LinkMovementMethod lets link spans in this text respond to taps in addition to the click
        // listener.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView nielsenTitle = (TextView) fragmentView.findViewById(R.id.about_nielsen_title);
        nielsenTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getNielsenURL();

                // if the Nielsen SDK didn't provide an Opt Out link:
                if (url == null || url.isEmpty()) {
                    MobiLog.getLog().e(TAG, "No Opt Out URL provided by Nielsen SDK!");
                    return;
                }

                UIUtils.goToURL(getActivity(), url, getString(R.string.about_nielsen_link), "nielsenOptOutWebFragment");
            }
        });

        // Legal/attribution information section
        TextView attributionText = (TextView) fragmentView.findViewById(R.id.attribution_value);
        // The title and body strings are joined before they are parsed as HTML, and the body is
        // formatted with PathHelper.getScheme() as its argument.
        attributionText.setText(Html.fromHtml(getString(R.string.attributions_title)
                + getString(R.string.attributions_text, PathHelper.getScheme())));
        // Without this movement method, links inside the parsed HTML would show but not respond to
        // taps.
        attributionText.setMovementMethod(LinkMovementMethod.getInstance());

        // End User License Agreement section
        TextView eulaSection = (TextView) fragmentView.findViewById(R.id.eula_section);
        eulaSection.setText(Html.fromHtml(getString(R.string.eula_title_html) + getString(R.string.eula_text, PathHelper.getScheme())));
        eulaSection.setMovementMethod(LinkMovementMethod.getInstance());

        return fragmentView;
    }

    /**
     * Content is static, so refresh requests are ignored.
     */
    @Override
    public void refreshUI(String action) {
        // do nothing on refresh
    }

    @Override
    public String getScreenName() {
        return "Settings/Terms";
    }

    /**
     * Get the privacy policy URL to display to the User.
     *
     * @return the privacy policy link URL
     */
    public String getTermsURL() {
        return getString(R.string.privacy_policy_link_url);
    }

    /**
     * Get the Nielsen URL.
     *
     * @return Nielsen URL to display to the User.
     */
    private String getNielsenURL() {
        // Called on each tap through getActivity(), so it relies on the fragment still being
        // attached.
        return NielsenEvents.getInstance(getActivity()).getOptOutURL();
    }
}
