/*
 * Builds the list of action-sheet options for one offer and carries out the option the user picks.
 * Options start from a string-array resource. load() first fetches the ExtendedOffer when only an
 * id was given, then adjusts the list from the purchase state, the app-link fields and, for
 * logged-in users, the external account state. New options are inserted at the front, and
 * mNextAppLinkAction holds the last one inserted. handleAppLinkAction maps a chosen label to
 * account creation, an install link or an app launch.
 */
package com.symerex.client.connect.core.shop;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.constants.VendingConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Completable;
import rx.functions.Action1;
import rx.functions.Func0;

public class OfferActionsModel {
    private static final String TAG = OfferActionsModel.class.getSimpleName();

    private String mOfferId;
    private Context mContext;
    private List<String> mActions;
    private ExtendedOffer mExtendedOffer;
    private String mNextAppLinkAction;

    public OfferActionsModel(ExtendedOffer extendedOffer) {
        mExtendedOffer = extendedOffer;
        mOfferId = extendedOffer.getOfferId();
        init();
    }

    /**
     * Only the id is known here, so getExtendedOffer returns null until load() has fetched the
     * offer.
     */
    public OfferActionsModel(String offerId) {
        mOfferId = offerId;
        init();
    }

    private void init() {
        mContext = AppManager.getContext();
        // The array is copied into a new ArrayList because Arrays.asList gives a fixed-size list,
        // and the later add and remove calls would throw on it.
        mActions = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.actionsheet_options)));
        mNextAppLinkAction = "";
    }

    public Completable load() {
        // Completable.defer builds the action model only after the fetch completes; calling
        // initActionModel directly would read mExtendedOffer while it may still be null.
        return loadExtendedOfferIfNotLoaded().andThen(Completable.defer(new Func0<Completable>() {
            @Override
            public Completable call() {
                return initActionModel();
            }
        }));
    }

    private Completable loadExtendedOfferIfNotLoaded() {
        return mExtendedOffer == null ? Completable.fromSingle(BaseOfferDetailsModel.loadExtendedOffer(mOfferId)
                .doOnSuccess(new Action1<ExtendedOffer>() {
                    @Override
                    public void call(ExtendedOffer extendedOffer) {
                        mExtendedOffer = extendedOffer;
                    }
                })) : Completable.complete();
    }

    private Completable initActionModel() {
        VendingConstants.PURCHASE_STATE purchaseState = mExtendedOffer.getPurchaseState();

        // In the TRIAL_CANCELED or MRC_CANCELED state, the unsubscribe option is taken out of the
        // list.
        if (purchaseState == VendingConstants.PURCHASE_STATE.TRIAL_CANCELED ||
                purchaseState == VendingConstants.PURCHASE_STATE.MRC_CANCELED) {
            mActions.remove(mContext.getString(R.string.actionsheet_option_unsubscribe));
        }

        addNextAppLinkAction();

        final String postTransactionUrl = mExtendedOffer.getOfferDetails()
                .getData().getExtendedProperty("post_transaction_url");
        final String webWrapAccountCreationUrl = mExtendedOffer.getOfferDetails()
                .getData().getExtendedProperty("webwrap_account_creation_url");

        // The external account lookup runs only with a post-transaction or account-creation URL
        // and a logged-in user; otherwise the result completes at once.
        if ((MobiUtil.isValid(postTransactionUrl) || MobiUtil.isValid(webWrapAccountCreationUrl)) && Login.isUserLoggedIn(mContext)) {
            return Completable.fromSingle(BaseOfferDetailsModel.getExternalAccountState(mContext, mExtendedOffer)
                    .doOnSuccess(new Action1<BaseOfferDetailsModel.ExternalAccountState>() {
                        @Override
                        public void call(BaseOfferDetailsModel.ExternalAccountState externalAccountState) {
                            if (BaseOfferDetailsModel.ExternalAccountState.NO_ACCOUNT == externalAccountState) {
                                // Example: with starting options [A, B] and a purchased offer
                                // whose app is installed, the list is [Open app, A, B]; on
                                // NO_ACCOUNT this inserts Register or Subscribe in front, giving
                                // [Register, Open app, A, B], and that label replaces
                                // mNextAppLinkAction.
                                final boolean isAccountCreationPostAction =
                                        isAccountCreationPostActionAvailable() || MobiUtil.isValid(postTransactionUrl);

                                mActions.add(0,
                                        mContext.getString(isAccountCreationPostAction ? R.string.actionsheet_register : R.string.subscribe));
                                mNextAppLinkAction =
                                        mContext.getString(isAccountCreationPostAction ? R.string.actionsheet_register : R.string.subscribe);
                            }
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throw new IllegalStateException(throwable);
                        }
                    }));
        }

        return Completable.complete();
    }

    private boolean isAccountCreationPostActionAvailable() {
        // A missing property gives false, since equalsIgnoreCase returns false for null.
        return "webwrap_account_creation".equalsIgnoreCase(
                mExtendedOffer.getOfferDetails().getData().getExtendedProperty("post_transaction_action"));
    }

    private String getInstallOrOpenAction(ExtendedOffer extendedOffer, Context context) {
        // The app action is offered only while the offer is in trial or purchased and has a
        // package name; otherwise the empty string tells addNextAppLinkAction to add nothing.
        boolean hasPermission = extendedOffer.isInTrial() || extendedOffer.isPurchased();
        String packageName = "";
        if (hasPermission && MobiUtil.isValid(extendedOffer.getPackageName())) {
            if (AppUtils.isPackageInstalled(extendedOffer.getPackageName(), context)) {
                packageName = context.getString(R.string.actionsheet_open_app);
            } else {
                packageName = context.getString(R.string.actionsheet_download_app);
            }
        }
        return packageName;
    }

    private void addNextAppLinkAction() {
        String nextAction = getInstallOrOpenAction(mExtendedOffer, mContext);
        if (MobiUtil.isValid(nextAction)) {
            mActions.add(0, nextAction);
            mNextAppLinkAction = nextAction;
        }
    }

    public ExtendedOffer getExtendedOffer() {
        return mExtendedOffer;
    }

    public String getNextAppLinkAction() {
        return mNextAppLinkAction;
    }

    public List<String> getActions() {
        return mActions;
    }

    public static boolean isValidActionOffer(ExtendedOffer offer) {
        // A null offer gives false; otherwise any valid link field or partner_name property makes
        // the offer actionable.
        return offer != null &&
                (MobiUtil.isValid(offer.getPackageName()) ||
                        MobiUtil.isValid(offer.getOpenUrl()) ||
                        MobiUtil.isValid(offer.getInstallUrl()) ||
                        MobiUtil.isValid(offer.getOfferDetails()
                                .getExtendedProperty("partner_name")));
    }

    public void handleAppLinkAction(Activity activity, ExtendedOffer extendedOffer, String selectedText) {
        // The register label is matched ignoring case and the subscribe label exactly; these are
        // the labels initActionModel inserts for NO_ACCOUNT.
        if (mContext.getString(R.string.actionsheet_register).equalsIgnoreCase(selectedText) ||
                mContext.getString(R.string.subscribe).equals(selectedText)) {
            PurchaseManager.getInstance().dispatchAccountCreationFromIdle(activity, mExtendedOffer.getOfferDetails());

        } else if (mContext.getString(R.string.actionsheet_download_app).equalsIgnoreCase(selectedText)) {
            String packageName = extendedOffer.getPackageName();
            String installURL = extendedOffer.getInstallUrl();

            // A valid install URL is logged and opened; without one,
            // AppUtils.openPlayStoreForPackage is given the package name.
            if (MobiUtil.isValid(installURL)) {
                Analytics.logExternalLinkSelected(installURL);
                Flow.goToExternal(activity, installURL);
            } else {
                AppUtils.openPlayStoreForPackage(packageName, activity);
            }

        } else if (mContext.getString(R.string.actionsheet_open_app).equalsIgnoreCase(selectedText)) {
            String packageName = extendedOffer.getPackageName();
            String openURL = extendedOffer.getOpenUrl();

            // Likewise, a valid open URL is used before launching the package directly.
            if (MobiUtil.isValid(openURL)) {
                Analytics.logExternalLinkSelected(openURL);
                Flow.goToExternal(activity, openURL);
            } else {
                AppUtils.launchApp(activity, packageName);
            }
        }
    }

}
