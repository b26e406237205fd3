package com.symerex.client.connect.mobile.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.mobile.R;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The in-app web view (G4): a link that names the page, its controls, and the pages it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class WebViewActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    private static WebView webView(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void linkOpensItsPageWithTheControls() throws Exception {
        Screens.grantPermissions();
        WebViewActivity page = Screens.open("symerex://connect/web?url=https://example.com/page");

        assertEquals("https://example.com/page", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_controls).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview_btn_Action).getVisibility());
    }

    @Test
    public void onlyWebPagesAreLoaded() throws Exception {
        Screens.grantPermissions();
        WebViewActivity page = Screens.open("symerex://connect/web?url=file:///sdcard/secret.html");

        assertNull(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_webview_not_valid_url),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonAcceptsTheTermsAndCloses() throws Exception {
        Screens.grantPermissions();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("symerex://connect/startupweb"))
                .putExtra("webViewUrl", "https://example.com/terms")
                .putExtra("webViewButtonActionVisibility", true)
                .putExtra("webViewButtonText", "Accept")
                .putExtra("webViewButtonAction", "Home");
        WebViewActivity page = Screens.<WebViewActivity>start(intent).get();
        assertEquals(View.GONE, page.findViewById(R.id.webview_controls).getVisibility());

        page.findViewById(R.id.webview_btn_Action).performClick();
        assertTrue(SharedPrefsManager.getInstance().getEULAState());
        assertTrue(page.isFinishing());
    }
}
