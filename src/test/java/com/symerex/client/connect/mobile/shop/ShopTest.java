/*
 * Walks a visitor through the shop against the stub backend. The path covers the pack tabs, one
 * pack's page and its list of shows, and a partner service's page with its screenshot gallery, and
 * ends with a purchase that leads to sign-in. Each step taps a view found by its text, then
 * follows to the activity that tap started, so the steps must run in the order written. The shop
 * activity stays open behind them, and each new branch starts from it. Packs are found by their
 * description text, and each purchase button is looked up inside the card that holds that text.
 */
package com.symerex.client.connect.mobile.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.connect.mobile.login.LoginActivity;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * Jobs F1-F3 for a visitor (no carrier line, not signed in): the shop's tabs of packs, a pack's
 * details with its promoted content and the count of what it holds, its contents page, a partner
 * service's details with screenshots and their full-screen gallery; a purchase asks to sign in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class ShopTest {

    // The descriptions are matched exactly as the cards show them, so they must agree with the
    // stub backend's pack and service data.
    private static final String PLUS = "Every series and the sports channel.";
    private static final String CINEMA = "Feature films from Ember Movies.";
    private static final String STREAM = "The Lumen news app, with its live desk and archive.";
    private static final String BASIC = "News, kids and clips at no charge.";

    @BeforeClass
    public static void backend() throws Exception {
        // AppSession starts the backend here, and AppHost stops it after the class.
        AppSession.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void visitorBrowsesPacksAndServices() throws Exception {
        AppSession session = new AppSession(null);

        // F1: packs to buy on the first tab, the free pack that the user holds on the second.
        session.launch();
        Activity shop = session.mHost.open(PathHelper.getShop());
        ViewPager tabs = (ViewPager) shop.findViewById(R.id.shop_view_pager);
        // Both tabs are read as pager children (0 is packs to buy, 1 is packs already held), so
        // both pages must already exist when the shop opens.
        View available = tabs.getChildAt(0);
        assertEquals("Subscribe", button(AppSession.waitForText(available, PLUS)));
        // The cinema pack offers a free trial, so its button shows the free-trial string in place
        // of Subscribe.
        assertEquals(shop.getString(R.string.free_trial), button(AppSession.waitForText(available, CINEMA)));
        assertEquals("Subscribe", button(AppSession.waitForText(available, STREAM)));
        // find returns at once without waiting, which checks that the free pack is absent from the
        // buy tab; it is then awaited on the held tab.
        assertNull(AppSession.find(available, BASIC));
        assertNotNull(AppSession.waitForText(tabs.getChildAt(1), BASIC));

        // F2: the pack's page, its promoted shows and channel, the count of what it holds, and the list of its shows.
        AppSession.tap(AppSession.waitForText(shop, PLUS));
        // follow returns the activity that the last tap started.
        Activity pack = AppSession.follow();
        AppSession.waitForText(pack, "Harbor Lights");
        AppSession.waitForText(pack, "Peak Sports");
        AppSession.waitForText(pack, "2 Channels");
        // The "2 Shows" count line is itself the link to the pack's contents page.
        AppSession.tap(AppSession.waitForText(pack, "2 Shows"));
        final Activity shows = AppSession.follow();
        AppSession.waitForText(shows, "Connect Plus Shows");
        // The list fills asynchronously, so the test polls until the adapter holds exactly two
        // items instead of asserting once.
        AppSession.waitFor("the pack's two shows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) shows.findViewById(R.id.details_recycler_view)).getAdapter().getItemCount() == 2;
            }
        });

        // F3: a partner service's page with its screenshots, each opening the full-screen gallery.
        AppSession.tap(AppSession.waitForText(shop, STREAM));
        final Activity service = AppSession.follow();
        AppSession.waitForText(service, STREAM);
        // Screenshots appear after the page itself, so the test waits until the first screenshot
        // view exists.
        AppSession.waitFor("the service's screenshots", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.findViewById(R.id.screenshot_image) != null;
            }
        });
        AppSession.tap(service.findViewById(R.id.screenshot_image));
        Activity gallery = AppSession.follow();
        // The gallery pager holds one page per screenshot; this service has two.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.screenshots_viewpager)).getAdapter().getCount());

        // F4 for a visitor: subscribing asks the user to sign in first.
        AppSession.tap(AppSession.holder(AppSession.waitForText(available, PLUS), R.id.shop_package_purchase_btn)
                .findViewById(R.id.shop_package_purchase_btn));
        // Comparing class names checks that the purchase led to the sign-in screen rather than to
        // a purchase flow.
        assertEquals(LoginActivity.class.getName(), AppSession.follow().getClass().getName());
    }

    /** The text of the purchase button on the card of the pack whose description is shown in the view. */
    private static String button(View description) {
        return ((TextView) AppSession.holder(description, R.id.shop_package_purchase_btn).findViewById(R.id.shop_package_purchase_btn))
                .getText().toString();
    }
}
