/*
 * Signs a session in by the carrier line, opens the shop and checks the cards and VendingManager
 * as the profile signs out from the side menu and back in from the login screen. The backend is
 * started once for the class. The o-cinema purchase is recorded against another device of the same
 * number, so the Manage button can only come from the profile's purchases. The VendingManager
 * singleton is fetched once and read after each step, because sign-out and sign-in change its
 * state in place.
 */
package com.symerex.client.vending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.shop.AppSession;
import com.symerex.client.connect.mobile.R;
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
 * Job F6: vending follows the sign-in state. Signed in by the carrier line, the shop shows the
 * profile's purchase and its prices; signed out, vending turns anonymous (no purchases, no
 * prices); signed in again from the menu, the purchase is back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class})
public class VendingSignInTest {

    private static final String PLUS = "Every series and the sports channel.";
    private static final String CINEMA = "Feature films from Ember Movies.";

    @BeforeClass
    public static void backend() throws Exception {
        AppSession.startBackend();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        AppHost.stopBackend();
    }

    @Test
    public void shopFollowsSignOutAndSignIn() throws Exception {
        // The number names the carrier line both for this session and for the other device that
        // holds the purchase.
        AppSession session = new AppSession("5550100041");
        session.mServer.getBackend().setPaid(session.otherDevice("5550100041"), "o-cinema");
        VendingManager vending = VendingManager.getInstance();

        session.launch();
        Activity shop = session.mHost.open(PathHelper.getShop());
        final ViewPager tabs = (ViewPager) shop.findViewById(R.id.shop_view_pager);
        // While signed in, the cinema card is looked for in the pager's child 1 and the plus card
        // in child 0; after sign-out, the cinema card is found in child 0.
        assertEquals("Manage", text(AppSession.waitForText(tabs.getChildAt(1), CINEMA), R.id.shop_package_purchase_btn));
        assertEquals("$9.99/mo", text(AppSession.waitForText(tabs.getChildAt(0), PLUS), R.id.shop_package_price));
        assertFalse(vending.isAnonymousMode());
        // Takes the first purchase; with none, iterator().next() throws NoSuchElementException and
        // the test fails here.
        assertEquals("o-cinema", vending.getAllPurchases().iterator().next().getOfferId());

        // Signed out by the side menu's Log Out row: anonymous vending, no purchases and no prices.
        AppSession.tapMenuRow(shop, "Log Out");
        View cinema = AppSession.waitForText(tabs.getChildAt(0), CINEMA);
        // An anonymous shop shows the free-trial text on the cinema button instead of Manage.
        assertEquals(shop.getString(R.string.free_trial), text(cinema, R.id.shop_package_purchase_btn));
        assertTrue(vending.isAnonymousMode());
        assertTrue(vending.getAllPurchases().isEmpty());
        // holder returns the card that holds the price view; GONE means the price is hidden, not
        // merely empty.
        assertEquals(View.GONE, AppSession.holder(AppSession.waitForText(tabs.getChildAt(0), PLUS), R.id.shop_package_price)
                .findViewById(R.id.shop_package_price).getVisibility());

        // Signed in again from the menu with the carrier on the login screen: the purchase is back.
        AppSession.tap(shop.findViewById(R.id.sign_in_button));
        // follow() gives the screen that the sign-in tap opened; its carrier button signs the same
        // line in again.
        AppSession.tap(AppSession.follow().findViewById(R.id.carrier_sign_in_btn));
        // Polls because signing in and reloading the shop finish later; find may return null while
        // the pager holds no such card yet.
        AppSession.waitFor("the purchase held again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View cinema = AppSession.find(tabs.getChildAt(1), CINEMA);
                return cinema != null && "Manage".equals(text(cinema, R.id.shop_package_purchase_btn));
            }
        });
        assertFalse(vending.isAnonymousMode());
    }

    /** The text of the view with the id on the card that shows the view. */
    private static String text(View view, int id) {
        // holder finds the card within view that holds the id, and the view with that id on it is
        // read as a TextView.
        return ((TextView) AppSession.holder(view, id).findViewById(id)).getText().toString();
    }
}
