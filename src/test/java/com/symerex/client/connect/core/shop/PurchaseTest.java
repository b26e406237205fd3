package com.symerex.client.connect.core.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.logger.ConsoleLogger;
import com.symerex.client.connect.mobile.R;
import com.symerex.stub.host.AppHost;
import com.symerex.stub.host.PlayServicesLocation;
import com.symerex.stub.host.ShadowAccountService;
import com.symerex.stub.host.ShadowGooglePlayServicesUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

/**
 * Jobs F4 and F5 for a user signed in by the carrier line, in the United States: subscribing and
 * starting a trial end unpaid (the billing stand-in takes no payment); once the test marks a pack
 * paid, the shop shows it held and its unsubscribe page, with the survey, cancels it on the server
 * and logs the unsubscription.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGooglePlayServicesUtil.class, ShadowAccountService.class, PlayServicesLocation.ClientBuilder.class,
        PlayServicesLocation.FusedLocation.class, PlayServicesLocation.PlaceGeocoder.class})
public class PurchaseTest {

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
    public void unpaidPurchaseAndTrialFailThenAPaidPackIsCancelledWithASurvey() throws Exception {
        AppSession session = new AppSession("5550100031");
        // The app's events reach the log at DEBUG, as with debug logging on.
        Logger.getLogger(ConsoleLogger.TAG).setLevel(Level.DEBUG);
        PlayServicesLocation.place(41.88, -87.63, "US", "United States");
        String profile = session.otherDevice("5550100031");
        String refused = "The payment was not completed. (Error code: PAYMENT_REQUIRED)";

        // F4: subscribing asks to confirm the price, then the server refuses the unpaid purchase.
        session.launch();
        Activity shop = session.mHost.open(PathHelper.getShop());
        View available = ((ViewPager) shop.findViewById(R.id.shop_view_pager)).getChildAt(0);
        AppSession.tap(button(AppSession.waitForText(available, PLUS)));
        confirm("$9.99/mo will be billed to your Symerex account.");
        AppSession.tap(waitForDialogText(refused).getRootView().findViewById(android.R.id.button1));
        // The trial asks to confirm the trial and the price after it, and is refused too.
        AppSession.tap(button(AppSession.waitForText(available, CINEMA)));
        confirm("Start your 7-day free trial of Ember Cinema. When the trial ends, $4.99/mo will be billed to your Symerex account.");
        AppSession.tap(waitForDialogText(refused).getRootView().findViewById(android.R.id.button1));
        assertEquals(2, session.requests().split("purchase.json\\S* -> 402").length - 1);
        assertEquals("{\"purchase_infos\":[]}", session.call("GET", "/core/v5/purchase/{cpv}/{profile}/purchases.json", "", null));
        assertEquals("Subscribe", ((TextView) button(AppSession.waitForText(available, PLUS))).getText().toString());

        // F5: a pack paid (by the test) is held; its unsubscribe page needs the terms accepted, and
        // the survey's answer goes with the cancellation.
        session.mServer.getBackend().setPaid(profile, "o-plus");
        shop = session.mHost.open(PathHelper.getShop());
        View held = ((ViewPager) shop.findViewById(R.id.shop_view_pager)).getChildAt(1);
        TextView manage = (TextView) button(AppSession.waitForText(held, PLUS));
        assertEquals("Manage", manage.getText().toString());
        AppSession.tap(manage);
        AppSession.tap(waitForDialogText("Unsubscribe"));
        Activity unsubscribe = AppSession.follow();
        View unsubscribeButton = unsubscribe.findViewById(R.id.unsubscribe_button);
        assertFalse(unsubscribeButton.isEnabled());
        AppSession.tap(unsubscribe.findViewById(R.id.termsCheckBox));
        assertTrue(unsubscribeButton.isEnabled());
        AppSession.tap(unsubscribeButton);
        shadowOf(shop).receiveResult(AppSession.started(), shadowOf(unsubscribe).getResultCode(), shadowOf(unsubscribe).getResultIntent());
        AppSession.tap(waitForDialogText("It costs too much"));
        confirm("Do you want to unsubscribe from this package?");
        waitForDialogText("You have unsubscribed from Connect Plus.");

        assertTrue(session.call("GET", "/core/v5/purchase/{cpv}/{profile}/purchases.json", "", null).contains("\"status\":\"canceled\""));
        AppSession.waitForText(held, "30 more days left");
        boolean surveySent = false;
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4")) {
            surveySent |= hit.msg.contains("&ea=It costs too much") && hit.msg.contains("&ec=Unsubscribe Survey");
        }
        assertTrue(surveySent);
        boolean unsubscribeLogged = false;
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag(ConsoleLogger.TAG)) {
            unsubscribeLogged |= event.msg.startsWith("Event UNSUBSCRIBE/SUBSCRIPTION/TRACK")
                    && event.msg.contains("OrderValueLost=");
        }
        assertTrue(unsubscribeLogged);
    }

    /** Confirms the dialog that shows the text with its positive button. */
    private static void confirm(String text) throws Exception {
        AppSession.tap(waitForDialogText(text).getRootView().findViewById(R.id.dialog_offers_positive_btn));
    }

    /** The purchase button on the card of the pack whose description is shown in the view. */
    private static View button(View description) {
        return AppSession.holder(description, R.id.shop_package_purchase_btn).findViewById(R.id.shop_package_purchase_btn);
    }

    /** Waits for a dialog showing the text; returns the text's view. */
    private static View waitForDialogText(final String text) throws Exception {
        final View[] found = new View[1];
        AppSession.waitFor("a dialog showing \"" + text + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                found[0] = dialog != null && dialog.isShowing() ? AppSession.find(dialog.getWindow().getDecorView(), text) : null;
                return found[0] != null;
            }
        });
        return found[0];
    }
}
