/*
 * Opens the main screen through the app host, opens the side menu drawer, and reads the menu
 * list's rows, its checked row and the sign-in button. It then taps rows and inspects the next
 * activity that Robolectric recorded as started, instead of running it. The game test taps once
 * while no launcher activity for the game package is known, expecting a store intent. It then
 * registers such an activity in the shadow package manager and taps again, expecting a direct
 * start of that component. The backend starts once for the class, and each test's screens are torn
 * down after it.
 */
package com.symerex.client.connect.mobile.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.Screens;
import com.symerex.client.connect.mobile.shop.ShopActivity;
import com.symerex.stub.host.AppHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side menu (C12): its rows and the sign-in button of an anonymous user; the row of the tab
 * on screen is marked; a row opens its screen; the Game row starts the game app, or its store page
 * when it is not installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.symerex.stub.host.ShadowGooglePlayServicesUtil.class)
public class MenuTest {

    private final AppHost mHost = new AppHost(System.out);

    @BeforeClass
    public static void backend() throws Exception {
        Screens.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Screens.tearDown();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void menuMarksTheTabOnScreenAndOpensTheShop() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getVideos());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Idles 500 ms so the drawer has opened before its rows are read.
        Screens.idle(500);
        ListView rows = (ListView) main.findViewById(R.id.menu_list);
        List<Object> titles = new ArrayList<Object>();
        // Collects every row item as the list's adapter returns it, so the comparison covers
        // hidden rows too.
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(rows.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("Home", "Videos", "Featured Music", "Spanish", "Apps", "Channel B", "Watchlist",
                "Shop", "Settings", "Game", "Test Settings", "Log Out"), titles);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in_button).getVisibility());
        // Position 1 is Videos, the tab this test opened; Home, the first row, would be 0.
        assertEquals(1, rows.getCheckedItemPosition());

        Screens.tap(rows, "Shop");
        // Robolectric records started activities instead of launching them; each call takes the
        // next recorded one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is resolved through the package manager, so an implicit intent also passes as
        // long as it maps to ShopActivity.
        assertEquals(ShopActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, 0).activityInfo.name);
        // Only the part before any query string is compared, so extra parameters on the started
        // URI do not matter.
        assertTrue(started.getData().toString().startsWith(PathHelper.getShop().split("\\?")[0]));
    }

    @Test
    public void gameRowStartsTheGameAppOrShowsItInTheStore() throws Exception {
        Activity main = Screens.open(mHost, PathHelper.getFeatured());
        Application app = RuntimeEnvironment.getApplication();
        // With no activity registered for the game package, the row must start the store details
        // intent for that package.
        assertEquals(Uri.parse("market://details?id=com.x18thparallel.appstore"), tapGame(main).getData());

        ComponentName game = new ComponentName("com.x18thparallel.appstore", "com.x18thparallel.appstore.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter makes the package look installed,
        // so the second tap must start that component directly.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        assertEquals(game, tapGame(main).getComponent());
    }

    /** Taps the menu's Game row (scrolled to, as the user does) and returns what the app started. */
    private static Intent tapGame(Activity main) throws Exception {
        AppSession.tapMenuRow(main, "Game");
        // Each call takes one recorded start, so the result of each tap is read in turn.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
