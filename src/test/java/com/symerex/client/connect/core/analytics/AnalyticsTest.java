/*
 * Checks the analytics hits the app sends by reading them back from log lines tagged GAv4, with
 * Screens driving the app. One test moves between settings pages and expects one screenview per
 * page. The other launches the app from a placed widget and expects the launch events to carry the
 * widget campaign. awaitHit() polls until a matching hit is logged, and counts are checked only
 * after extra idling.
 */
package com.symerex.client.connect.core.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.symerex.client.connect.Screens;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.settings.SettingsActivity;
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
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Analytics (H9): the screen views and launch events that the app sends to its analytics tracker
 * (the Google Analytics stand-in logs each hit it is sent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class AnalyticsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    /**
     * Closes the started activities so the next test begins with none.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    /** The hits sent so far that hold all the given parameters. */
    private static List<String> hits(String... parameters) {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            boolean all = true;
            for (String parameter : parameters) {
                // A parameter must be followed by a comma or a closing brace. So
                // "&cd=Settings/About" does not match a hit whose value is "Settings/AboutX".
                all &= item.msg.contains(parameter + ",") || item.msg.contains(parameter + "}");
            }
            if (all) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    private static void awaitHit(final String... parameters) throws Exception {
        // Waits up to 20 s of real time and re-reads the log on every check.
        Screens.waitFor("a hit with " + Arrays.toString(parameters), 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !hits(parameters).isEmpty();
            }
        });
    }

    @Test
    public void screenViewsFollowTheScreenShownOncePerChange() throws Exception {
        Screens.grantPermissions();
        // The about page is opened by its link, so the first screen view is known.
        ActivityController<SettingsActivity> settings = Screens.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("symerex://connect/settings/about")));
        // Start-up must finish before any hit is checked.
        Screens.waitForStartUp();
        awaitHit("&t=screenview", "&cd=Settings/About");

        ((ViewPager) settings.get().findViewById(R.id.settings_pager)).setCurrentItem(1);
        awaitHit("&t=screenview", "&cd=Settings/Terms");
        // Back on the same screen after a pause: no second view of it.
        settings.pause().resume();
        // Gives any extra hit time to arrive before the counts are taken.
        Screens.idle(300);
        assertEquals(1, hits("&t=screenview", "&cd=Settings/Terms").size());
        assertEquals(1, hits("&t=screenview", "&cd=Settings/About").size());
    }

    @Test
    public void widgetLaunchIsReportedWithItsCampaign() throws Exception {
        Screens.grantPermissions();
        // The search button of a 4x1 widget on the home screen opens the app (H5).
        Screens.placeWidget(5, R.layout.short_widget_layout).findViewById(R.id.widget_search).performClick();
        Screens.idle(300);
        // Robolectric records the activity the click asked for instead of starting it, so it is
        // started here through the manifest.
        Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Screens.waitForStartUp();
        // Campaign medium Widget and source 4x1 mark a launch from the short widget.
        awaitHit("&ea=App Started", "&cm=Widget", "&cs=4x1");
        awaitHit("&ea=First App Started", "&el=widget");
        // The same launch must not also be reported as coming from the app icon.
        assertTrue(hits("&ea=App Started", "&cm=App Icon").isEmpty());
    }
}
