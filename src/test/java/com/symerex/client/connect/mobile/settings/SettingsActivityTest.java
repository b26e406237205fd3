/*
 * Tests the settings host's deep links and the in-app web view. Each test opens a screen from a
 * link in the app's scheme; the stub backend is started once for the class, and every screen is
 * closed after each test. The tab test delivers new intents to the same running activity through
 * its controller, so it checks tab selection on a new intent and not only on creation. The
 * web-view tests check which URL was loaded, which controls each kind of link shows, that a
 * non-web URL is refused with a toast, and that the startup page's Home button accepts the terms
 * and closes.
 */
package com.symerex.client.connect.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.webview.WebViewActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (G1, G3): the tabbed host opened by its links, and the Terms tab's link into the in-app
 * web view; the web view (G4): a link that names the page, its controls, and the pages it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    private static Intent link(String path) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("symerex://connect" + path));
    }

    private static String tabTitle(SettingsActivity activity) {
        // Reads the selected page index from the pager and returns the title of the tab at that
        // index, so the result names the tab the user actually sees.
        int item = ((ViewPager) activity.findViewById(R.id.settings_pager)).getCurrentItem();
        return String.valueOf(((TabLayout) activity.findViewById(R.id.settings_tabs)).getTabAt(item).getText());
    }

    @Test
    public void tabLinksSelectTheirTabAndAnUnknownOneAlerts() throws Exception {
        Screens.grantPermissions();
        // The controller is kept so that later intents reach this same activity instance through
        // newIntent.
        final ActivityController<SettingsActivity> settings = Screens.start(link("/settings/terms"));
        // Idling lets the tab layout and the pager finish setting up before the first title is
        // read.
        Screens.idle(300);
        assertEquals("Terms", tabTitle(settings.get()));

        // Titles are read straight after newIntent with no idle, so the tab switch is expected to
        // happen during delivery of the intent.
        settings.newIntent(link("/settings/about"));
        assertEquals("About", tabTitle(settings.get()));
        settings.newIntent(link("/settings/terms"));
        assertEquals("Terms", tabTitle(settings.get()));

        // A path that names no tab: the deep-link alert, over the tab that was shown.
        settings.newIntent(link("/settings/nothing"));
        Screens.idle(300);
        // Returns the most recent dialog created in the test; null would mean the unknown path
        // raised no alert.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        // The pager stays on the tab that was shown before the unknown link.
        assertEquals("Terms", tabTitle(settings.get()));
        assertEquals(app().getString(R.string.deeplink_error_title), shadowOf(alert).getTitle());
        // The positive button dismisses the alert, and idling lets the dismissal run before
        // isShowing is checked.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(300);
        assertFalse(alert.isShowing());
    }

    @Test
    public void privacyPolicyOpensInTheWebView() throws Exception {
        Screens.grantPermissions();
        // Screens.open starts the activity from a link string and returns the activity itself, not
        // a controller.
        SettingsActivity settings = Screens.open("symerex://connect/settings/terms");
        settings.findViewById(R.id.privacy_policy_title).performClick();

        // The click only records the web view intent in the shadow; the test starts
        // WebViewActivity from it so it can inspect the loaded page.
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertNotNull(web);
        WebViewActivity page = Screens.<WebViewActivity>start(web).get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        // Both the URL and the action bar title are compared with string resources, so these
        // checks follow whatever those resources hold.
        assertEquals(app().getString(R.string.privacy_policy_link_url), shadowOf(view).getLastLoadedUrl());
        assertEquals(app().getString(R.string.privacy_policy_web_title), page.getSupportActionBar().getTitle());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- G4: the in-app web view (WebViewActivity)

    private static WebView webView(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void linkOpensItsPageWithTheControls() throws Exception {
        Screens.grantPermissions();
        // The url query parameter names the page to load.
        WebViewActivity page = Screens.open("symerex://connect/web?url=https://example.com/page");

        assertEquals("https://example.com/page", shadowOf(webView(page)).getLastLoadedUrl());
        // A plain web link shows the navigation controls and hides the action button, which is the
        // reverse of the startup-web case below.
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_controls).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_btn_Action).getVisibility());
    }

    @Test
    public void onlyWebPagesAreLoaded() throws Exception {
        Screens.grantPermissions();
        // A file URL is not a web page, so nothing is loaded and the not-valid-URL toast is shown
        // instead.
        WebViewActivity page = Screens.open("symerex://connect/web?url=file:///sdcard/secret.html");

        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_webview_not_valid_url),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonAcceptsTheTermsAndCloses() throws Exception {
        Screens.grantPermissions();
        // The extras set up the startup-web variant: the page to load, a visible action button
        // labelled Accept, and Home as the action that button runs.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("symerex://connect/startupweb"))
                .putExtra("webViewUrl", "https://example.com/terms")
                .putExtra("webViewButtonActionVisibility", true)
                .putExtra("webViewButtonText", "Accept")
                .putExtra("webViewButtonAction", "Home");
        WebViewActivity page = Screens.<WebViewActivity>start(intent).get();
        assertEquals(View.GONE, page.findViewById(R.id.webview_controls).getVisibility());

        page.findViewById(R.id.webview_btn_Action).performClick();
        // Home stores the accepted EULA state in shared preferences and finishes the page.
        assertTrue(SharedPrefsManager.getInstance().getEULAState());
        assertTrue(page.isFinishing());
    }
}
