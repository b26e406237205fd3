/*
 * Static helpers for the shop screens: they split offers into an available tab and a purchased
 * tab, order them, supply tab titles and messages, and wire each offer's call-to-action button. A
 * button click runs a chain of checks in a fixed order (login, vending state, auth type, then
 * subscribe or manage), so a later step runs only once the earlier checks pass. The manage path
 * loads the offer's actions off the main thread and then shows them in a dialog. Picking an action
 * there leads to a price alert, the terms page, unsubscribe or app-link handling. No instance
 * state is kept, and every field and method is static.
 */
package com.symerex.client.connect.mobile.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.media.authorization.modules.VendingUpdateCheckDelegate;
import com.symerex.client.connect.core.shop.ExtendedOffer;
import com.symerex.client.connect.core.shop.OfferActionsModel;
import com.symerex.client.connect.core.shop.PurchaseManager;
import com.symerex.client.connect.core.shop.VendingFacade;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.constants.VendingConstants;
import com.symerex.client.vending.subscriptions.PurchasedDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Completable;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseShopUtils {

    /**
     * Log tag for the warning and error entries written when the location check or the action
     * loading fails.
     */
    private static final String TAG = BaseShopUtils.class.getSimpleName();

    /**
     * Tab positions are also the keys of the map built by groupOffersByType and the positions that
     * getShopTabTitleByPosition handles.
     */
    private static final int SHOP_TAB_AVAILABLE = 0;

    private static final int SHOP_TAB_PURCHASED = 1;

    /**
     * Matches the two tab keys above, and getTabsCount returns it.
     */
    private static final int DEFAULT_TABS_COUNT = 2;

    /**
     * Extra keys that handleUnsubscribe puts on the intent sent to the unsubscribe path.
     */
    public static final String OFFER_NAME_EXTRA = "offerName";

    public static final String OFFER_ID_EXTRA = "offerId";


    /**
     * Package-private with an empty body, so only classes in this package can construct or extend
     * it; all behaviour lives in static methods.
     */
    BaseShopUtils() {

    }

    /**
     * Splits the offers in a single pass. An offer goes to the available list only when it is
     * neither purchased nor in trial, so trial offers land with the purchased ones. The available
     * list keeps the input order, and the purchased list is sorted by creation time. Both keys are
     * always present, holding empty lists when nothing matches. For example, [A not purchased, B
     * in trial] gives {0:[A], 1:[B]}.
     */
    public static Map<Integer, List<Offer>> groupOffersByType(List<Offer> offers){

        Map<Integer, List<Offer>> outputMap = new HashMap<>();

        List<Offer> availableOffers = new ArrayList<>(),
                purchasedOffers = new ArrayList<>();

        for(Offer offer : offers){

            if(!offer.isPurchased() && !offer.isInTrial()){
                availableOffers.add(offer);
            } else {
                purchasedOffers.add(offer);
            }
        }

        Collections.sort(purchasedOffers, BaseShopUtils.getSortingByCreatedTimeComparator());

        outputMap.put(SHOP_TAB_AVAILABLE, availableOffers);

        outputMap.put(SHOP_TAB_PURCHASED, purchasedOffers);

        return outputMap;
    }

    /**
     * Orders offers by purchase creation time, oldest first, and places offers without purchase
     * details after those that have them. Trace: for created times 5 and 3, the test 5 < 3 is
     * false, so compare returns 1 and the offer created at 3 comes first. When only the right
     * offer has details, ret stays at 1 and the left offer, which has none, moves back.
     */
    public static Comparator<Offer> getSortingByCreatedTimeComparator() {
        return new Comparator<Offer>() {
            @Override
            public int compare(Offer lhs, Offer rhs) {

                final PurchasedDetails lhsDet = lhs.getPurchasedDetails();

                final PurchasedDetails rhsDet = rhs.getPurchasedDetails();

                int ret = 1;

                if (lhsDet == null && rhsDet == null){
                    return 0;
                }

                if (lhsDet != null){
                    if (rhsDet == null){
                        ret = -1;
                    } else if (lhsDet.getCreatedTime() < rhsDet.getCreatedTime()){
                        ret = -1;
                    } else {
                        ret = 1;
                    }
                }

                return ret;
            }
        };
    }

    /**
     * Sorts ascending by the offer details' display position; for example, positions 2 and 7 give
     * -1. The three-way test returns only -1, 0 or 1 straight from the long values.
     */
    public static Comparator<Offer> getSortingByDisplayPositionComparator() {
        return new Comparator<Offer>() {
            @Override
            public int compare(Offer lOffer, Offer rOffer) {

                final long lPos = lOffer.getOfferDetails().getDisplayPosition();

                final long rPos = rOffer.getOfferDetails().getDisplayPosition();

                return lPos < rPos ? -1 : (lPos == rPos ? 0 : 1);
            }
        };
    }

    /**
     * Position 0 gets the available title, and every other position, out-of-range ones included,
     * falls through to the purchased title. A null context yields an empty string.
     */
    public static String getShopTabTitleByPosition(int position, Context context){

        String title = "";

        if(context != null){

            switch(position){

                case SHOP_TAB_AVAILABLE:
                    title = context.getString(R.string.shop_tab_available);
                    break;

                case SHOP_TAB_PURCHASED:
                default:
                    title = context.getString(R.string.shop_tab_purchased);
                    break;
            }
        }
        return title;
    }

    /**
     * Returns the same no-offers text for every position, or an empty string when the context is
     * null.
     */
    public static String getShopTabNoDataMessageByPosition(int position, Context context){

        String message = "";

        if(context != null){

            message = context.getString(R.string.no_offers_message);
        }

        return message;
    }

    public static int getTabsCount(){

        return DEFAULT_TABS_COUNT;
    }

    /**
     * Init purchase button for given Offer.
     * Set title and OnClickListener according to offer's purchase state.
     *
     * @param activity
     *         to use context
     * @param offer
     *         to uses for data source
     * @param actionButton
     *         button to setup
     */
    static void initCallToActionButton(final Activity activity, final Offer offer,
            TextView actionButton) {
        // The defaults describe a visible, enabled button with no text and no listener; only the
        // default switch case turns the button off.
        String purchaseBtnText = "";
        boolean purchaseBtnEnabled = true;
        View.OnClickListener purchaseBtnClickListener = null;

        // add buy button if offer is available
        switch(offer.getPurchaseState()) {
        // The two booleans passed below are isSubscribe and isTrial: subscribe passes (true,
        // false), manage passes (false, false) and free trial passes (true, true).
        case MRC_AVAILABLE:
            purchaseBtnText = activity.getString(R.string.subscribe);
            purchaseBtnClickListener = ShopUtils.createPurchaseButtonClickListener(activity,
                    offer, true, false);
            break;
        case MRC_ACTIVE:
        case TRIAL_ACTIVE:
        case PREPAID:
            purchaseBtnText = activity.getString(R.string.manage);
                purchaseBtnClickListener = ShopUtils.createPurchaseButtonClickListener(
                    activity, offer, false, false);
            break;
        case TRIAL_AVAILABLE:
            purchaseBtnText = activity.getString(R.string.free_trial);
                purchaseBtnClickListener = ShopUtils.createPurchaseButtonClickListener(
                    activity, offer, true, true);
            break;
        // Any other state hides and disables the button. The empty text and null listener set
        // below also replace whatever an earlier offer left on the same view.
        default:
            purchaseBtnEnabled = false;
            break;
        }

        actionButton.setVisibility(purchaseBtnEnabled ? View.VISIBLE : View.GONE);
        actionButton.setEnabled(purchaseBtnEnabled);
        actionButton.setText(purchaseBtnText);
        actionButton.setOnClickListener(purchaseBtnClickListener);
    }

    /**
     * Disable button and set GONE visibility.
     * @param actionButton to disable
     */
    public static void disableActionButton(TextView actionButton){

        actionButton.setEnabled(false);
        actionButton.setVisibility(View.GONE);

    }


    /**
     * Create a button click listener for placing a purchase request
     *
     * @param offer
     *         to uses for data source
     * @param createActivity
     *         activity used as context in some places
     * @param isSubscribe
     *         if true, create a subscribe button click listener, perform a manage one otherwise
     * @param isTrial
     *         is trial offer
     *
     * @return the click listener for the button
     */
    public static View.OnClickListener createPurchaseButtonClickListener(
            final Activity createActivity, final Offer offer, final boolean isSubscribe,
            final boolean isTrial) {
        // The checks run in a fixed order and each click takes only the first branch that applies.
        // A signed-out user gets only the login flow, and the purchase or manage step happens on a
        // later click, once login and vending are ready.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if user is not logged in, trigger login sequence
                if (!Login.isUserLoggedIn(createActivity)) {
                    Login.forceInteractiveLoginSequence(
                            createActivity, null);
                } else if (VendingFacade.getInstance().getState() !=
                        VendingFacade.VendingState.UPDATED) {
                    // When vending is not in the UPDATED state, this click only starts the
                    // refresh. Success does nothing further, and failure is only logged.
                    new VendingUpdateCheckDelegate(createActivity).startResolution()
                            .toSingle()
                            .subscribe(new SingleSubscriber<Boolean>() {
                                @Override
                                public void onSuccess(Boolean aVoid) {
                                }

                                @Override
                                public void onError(Throwable error) {
                                    MobiLog.getLog().e("VENDING",
                                            "Failed to Refresh Vending with exception: " +
                                                    error);
                                }
                            });

                } else if (Login.getAuthType(createActivity) != Login.AuthType.CARRIER) {
                    // Purchasing goes ahead only for carrier authentication. Other auth types get
                    // an error whose title and text depend on the subscribe and trial flags, with
                    // the carrier name filled into the text.
                    PurchaseManager purchaseManager = PurchaseManager.getInstance();
                    ErrorAlert.Builder builder = new ErrorAlert.Builder(ErrorType.GENERIC_ERROR)
                            .title(purchaseManager.getSecondaryAuthErrorTitle(
                                    isSubscribe, isTrial))
                            .message(createActivity.getString(
                                    purchaseManager.getSecondaryAuthErrorText(isSubscribe,
                                            isTrial), createActivity.getString(R.string.carrier_name)))
                            .noAnalytics();

                    builder.show(createActivity);
                } else if (isSubscribe) {
                    // Subscribe and trial clicks check the user's location first. beginPurchase
                    // runs only from onSuccess, and a failed check is only logged here.
                    LocationChecker.getInstance(
                            createActivity.getApplicationContext()).checkUserLocation(
                            createActivity, new LocationChecker.LocationCheckCallback() {
                                @Override
                                public void onSuccess() {
                                    PurchaseManager.getInstance().beginPurchase(
                                            createActivity, offer.getOfferDetails(),
                                            isTrial, null);

                                }

                                @Override
                                public void onFailure() {
                                    MobiLog.getLog().w(TAG,
                                            "Location check failed on shop details page");
                                }

                                @Override
                                public boolean shouldResolveWithUI() {
                                    return true;
                                }
                            });
                } else {
                    // The remaining case is isSubscribe false, which is the manage button.
                    showManageDialog(createActivity, offer);
                }
            }
        };
    }


    /**
     * Loads the offer's actions on the IO scheduler and moves back to the main thread before
     * building the dialog, because Android views must be created on that thread. On failure the
     * error is logged and an error alert is queued rather than shown at once.
     */
    protected static void showManageDialog(final Activity activity, Offer offer) {
        final OfferActionsModel actionsModel = new OfferActionsModel(offer.getOfferId());
        actionsModel.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Completable.CompletableSubscriber() {

                    @Override
                    public void onCompleted() {
                        // This call goes to the private overload that takes the loaded model; it
                        // is not a recursive call.
                        showManageDialog(activity, actionsModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobiLog.getLog().e(TAG, e.getMessage());
                        new ErrorAlert.Builder(e)
                                .message(e.getMessage())
                                .queue();

                    }

                    @Override
                    public void onSubscribe(Subscription d) {
                    }
                });

    }

    /**
     * Shows the model's action titles as dialog items. A tapped title is mapped back to a resource
     * id, and that id picks the handler. A title whose id matches none of the branches only
     * dismisses the dialog.
     */
    private static void showManageDialog(final Activity activity, final OfferActionsModel model) {
        final Context ctx = activity.getApplicationContext();
        List<String> actions = model.getActions();
        // The array is final so that the click listener can index it by the tapped position.
        final CharSequence actionArr[] = actions.toArray(new CharSequence[actions.size()]);
        final ExtendedOffer offer = model.getExtendedOffer();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(actionArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The application context is enough for the title lookup; the alerts and
                        // navigation below use the activity instead.
                        final int id = UIUtils
                                .getIdFromTitle(ctx, (String) actionArr[item]);
                        if (id == R.id.actionsheet_pricing) {
                            new Alert.Builder()
                                    .title(offer.getOfferDetails().getName())
                                    .message(PurchaseManager.getInstance()
                                            .getFormattedOfferPrice(
                                                    offer.getOfferDetails()))
                                    .isCancelable(false)
                                    .positiveButtonText(R.string.ok)
                                    .show(activity);
                        } else if (id == R.id.actionsheet_terms) {
                            Flow.goTo(activity, PathHelper.getTerms(), null, -1, null);
                        } else if (id == R.id.actionsheet_unsubscribe) {
                            ShopUtils.handleUnsubscribe(activity, offer);
                        } else if (id == R.id.actionsheet_open_app
                                || id == R.id.actionsheet_download_app
                                || id == R.id.actionsheet_register_account) {
                            // The three app-link actions share one handler, which gets the tapped
                            // title to tell them apart.
                            model.handleAppLinkAction(activity, offer, (String) actionArr[item]);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A prepaid offer cannot be unsubscribed, so it only gets an informational alert. Every other
     * state goes to the unsubscribe path, with the offer id and name as intent extras.
     */
    public static void handleUnsubscribe(Activity activity, Offer offer){
        if (offer.getPurchaseState() == VendingConstants.PURCHASE_STATE.PREPAID) {
            new Alert.Builder()
                    .title(R.string.dialog_subscribed_title)
                    .message(R.string.dialog_cant_unsubscribe_text)
                    .show(activity);
        } else {
            Intent intent = new Intent();
            intent.putExtra(OFFER_ID_EXTRA, offer.getOfferId());
            intent.putExtra(OFFER_NAME_EXTRA, offer.getOfferDetails().getName());

            Flow.goTo(activity, PathHelper.getUnsubscribe(), null,
                    39324,
                    intent);
        }
    }

    /**
     * Determine whether the ContentData is Type OFFER and has a non-null
     * Offer object that is also a Service.
     * @param content content data to check for  type = OFFER and isService() = true
     * @return whether the content data is an OFFER and isService is true
     */
    public static boolean isServiceOffer(ContentData content) {

        boolean result = false;
        if (content.getType() == ContentData.Type.OFFER) {
            Offer offer = content.getOffer();
            if (offer != null && offer.isService()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Fills the string's format argument with the scheme from PathHelper.
     */
    public static String getUnsubscribeMessage(Context context, String offerName) {
        return context.getString(R.string.unsubscribe_termsofservice, PathHelper.getScheme());
    }
}
