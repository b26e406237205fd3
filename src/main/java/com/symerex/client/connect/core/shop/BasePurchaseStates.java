/*
 * Builds the named states and transitions of a purchase, unsubscribe and partner-account flow and
 * installs them into a StateMachine. The constructor fills a state pool first and a transition
 * pool second, each filtered by the name lists in PurchaseStates. initializePurchaseFlow copies
 * both pools into a supplied machine and throws if any listed name has no entry. Entry and exit
 * actions share keyed values in the StateMachineContext, such as offer details, the trial flag,
 * and an error code plus exception. They move the flow on by dispatching transition names of the
 * form "parent~target". Subclasses can override the two init methods and the protected hooks to
 * add, replace or reroute steps.
 */
package com.symerex.client.connect.core.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.analytics.FirebaseEvents.FirebaseEvents;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.log.event.subscription.SubscribeEvent;
import com.symerex.client.connect.core.log.event.subscription.UnsubscribeEvent;
import com.symerex.client.connect.core.login.BaseMobiAuthentication;
import com.symerex.client.connect.core.statemachine.StateMachine;
import com.symerex.client.connect.core.statemachine.StateMachineAction;
import com.symerex.client.connect.core.statemachine.StateMachineContext;
import com.symerex.client.connect.core.statemachine.StateMachineState;
import com.symerex.client.connect.core.statemachine.StateMachineTransition;
import com.symerex.client.connect.core.util.SharedPrefsManager;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.rest.data.PartnerAccount;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.subscriptions.TransactionCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;

/**
 * Base definition of purchase flow State Machine. Contains all states and transitions
 * covering offers and account purchase scenarios.
 * Clients can make new class and extend {@link BasePurchaseStates} and make minimum modifications
 * to it (adding/replacing some States/Transitions) to fit their needs.<br/>
 * <br/>
 * Available States (see {@link PurchaseStates}):<br/>
 * - {@link BASE_STATES#IDLE}: default resting state of flow.<br/>
 * - {@link BASE_STATES#INITIALIZE_FLOW}: transient state to fetch requested offer(s) info.<br/>
 * - {@link BASE_STATES#READY_TO_PURCHASE}: state of showing Offers list<br/>
 * - {@link BASE_STATES#WAITING_TO_PURCHASE}: state of showing Offer details.<br/>
 * - {@link BASE_STATES#PAYMENT}: state of showing confirmation dialog and allowing user to purchase Offer.<br/>
 * - {@link BASE_STATES#PROCESSING_PAYMENT}: state of showing progress dialog while Offer is being purchased.<br/>
 * - {@link BASE_STATES#UNSUBSCRIBE}: state of showing confirmation dialog and allowing user to cancel(unsubscribe) Offer.<br/>
 * - {@link BASE_STATES#PROCESSING_UNSUBSCRIBE}: state of showing progress dialog while Offer is being canceled.<br/>
 * - {@link BASE_STATES#ERROR}: state of showing error dialog in case of any issues during (pre)purchase process.<br/>
 * - {@link BASE_STATES#ACCOUNT_CREATION}: state to transition to a 3rd party account creation service.<br/>
 * <br/>
 * Flow description:<br/>
 * Each transition to {@link BASE_STATES#PAYMENT} state will require non-empty {@link DATA#OFFER_DETAILS}.
 * <p>
 * Error dialog is shown based on {@link DATA#ERROR_STATE_CODE} and {@link DATA#ERROR_VENDING_EXCEPTION}.<br/>
 * <br/>
 * Main purchase flow for offers:<br>
 * {{@link BASE_STATES#IDLE} -> [{@link BASE_STATES#INITIALIZE_FLOW} -> {@link BASE_STATES#READY_TO_PURCHASE} -> {@link BASE_STATES#PAYMENT} -> {@link BASE_STATES#PROCESSING_PAYMENT}] -> {@link BASE_STATES#IDLE}}:<br>
 * - request to purchase Movie/Channel(s). Requires {@link DATA#SKU_IDS}<br/>
 * <p>
 * or<p>
 * {{@link BASE_STATES#IDLE} -> [{@link BASE_STATES#INITIALIZE_FLOW} -> {@link BASE_STATES#PAYMENT} -> {@link BASE_STATES#PROCESSING_PAYMENT}] -> {@link BASE_STATES#IDLE}}:<br>
 *  - request to purchase specific Pack. Requires {@link DATA#OFFER_DETAILS}<br/>
 * <p>
 * Main purchase flow for account creation:<br>
 * {{@link BASE_STATES#IDLE} -> [{@link BASE_STATES#ACCOUNT_CREATION} -> {@link BASE_STATES#IDLE} || {@link BASE_STATES#ACCOUNT_CREATION} -> {@link BASE_STATES#PAYMENT} -> {@link BASE_STATES#PROCESSING_PAYMENT} ] -> {@link BASE_STATES#IDLE}}<br>
 * <p>
 * Main unsubscribe flow:<br>
 * {{@link BASE_STATES#IDLE} -> [{@link BASE_STATES#UNSUBSCRIBE} -> {@link BASE_STATES#PROCESSING_UNSUBSCRIBE}] -> {@link BASE_STATES#IDLE}}
 * <p>
 * Main error flow:<br>
 * - {@link BASE_STATES#ERROR} -> {@link BASE_STATES#IDLE}
 */
public class BasePurchaseStates {

    /**
     * States this flow uses, in the order fillStateMachine adds them. addState ignores any name
     * missing here, and fillStateMachine throws for any name here that has no pooled state.
     */
    private List<String> mStatesNames = Arrays.asList(PurchaseStates.FLOW_STATES);
    /**
     * Transition names this flow uses. addTransition filters against this list the same way, and
     * fillStateMachine applies the same check as for states.
     */
    private List<String> mTransitionNames = Arrays.asList(PurchaseStates.FLOW_TRANSITIONS);

    public static final String TAG = BasePurchaseStates.class.getSimpleName();

    /**
     * Keyed by state name. A second addState with the same name replaces the first entry, which
     * lets a subclass swap the actions of one state.
     */
    private HashMap<String, StateMachineState> mStatesPool;
    /**
     * Keyed by the "parent~target" transition name. Each entry holds the pooled parent and target
     * states plus an optional action.
     */
    private HashMap<String, StateMachineTransition> mTransitionsPool;

    /**
     * States must be pooled first, because addTransition looks up each transition's parent and
     * target in mStatesPool. Overrides of these init methods run from here, before any field
     * initializers of a subclass have run.
     */
    public BasePurchaseStates() {
        initStatesPool();
        initTransitionsPool();
    }

    /**
     * Rebuilds the state pool from scratch. Each addState call pairs an entry action with an
     * optional exit action, and the actions reach shared flow data through mStateMachineContext.
     */
    protected void initStatesPool() {
        mStatesPool = new HashMap<String, StateMachineState>();

        // IDLE has no exit action. Each flow in this class returns here at its end.
        addState(BASE_STATES.IDLE, new StateMachineAction() {
            public void run() {
                // Since entrance to IDLE state means end of flow (maybe temporary), it is safe
                // to clear all context data
                mStateMachineContext.clearData();
            }
        }, null);

        // Picks the purchase path from the context input. A SKU list takes precedence over a
        // single OFFER_DETAILS, and with neither the flow goes to ERROR with PURCHASE_FAILURE.
        addState(BASE_STATES.INITIALIZE_FLOW, new StateMachineAction() {
            public void run() {
                final List<String> skuIds = mStateMachineContext.get(DATA.SKU_IDS, List.class);

                if (MobiUtil.hasFirstItem(skuIds)) {
                    MobiLog.getLog().i(TAG, "StateMachine, INITIALIZE_FLOW: SkuIds={}", skuIds);
                    final VendingManager vendingManager = VendingManager.getInstance();
                    // Set when a matched offer is suspended. transitionFromInit uses it to report
                    // DISCONTINUED instead of GENERAL_ERROR when no offer is left.
                    boolean wasDiscontinuedPack = false;

                    // Each returned detail is mapped to its Offer through the full offer map, and
                    // the Offer's own details decide whether it is suspended.
                    final List<OfferDetails> purchasableOfferDetails = vendingManager.getOfferDetailsBySkuIds(skuIds, false);
                    final Map<String, Offer> allOffers = vendingManager.getOffers();

                    List<Offer> filteredOffers = new ArrayList<Offer>();
                    // Example: SKUs yield details A, B and C. A has no Offer in the map and is
                    // dropped without setting the flag, B is suspended and sets
                    // wasDiscontinuedPack, and C is kept. filteredOffers is then [C] and the flow
                    // goes to READY_TO_PURCHASE. With only A and B, the list is empty and the
                    // error code is DISCONTINUED.
                    for (OfferDetails purchasableDetails : purchasableOfferDetails) {
                        Offer offer = allOffers.get(purchasableDetails.getOfferId());
                        OfferDetails offerDetails = offer != null ? offer.getOfferDetails() : null;

                        if (offerDetails != null) {
                            // If an offer is no longer available, the OfferDetail may still exist
                            // but the suspended flag is set to true.
                            if (offerDetails.isSuspended()) {
                                wasDiscontinuedPack = true;
                            } else {
                                filteredOffers.add(offer);
                            }
                        }
                    }

                    MobiLog.getLog().i(TAG, "StateMachine, INITIALIZE_FLOW: Offers received and filtered. Total offers={}, Filtered offers={}, " +
                            "wasDiscontinuedPack={}", filteredOffers.size(), filteredOffers, wasDiscontinuedPack);
                    // Protected hook, so a subclass can change how the filtered list maps to the
                    // next state.
                    transitionFromInit(mStateMachineContext, filteredOffers, wasDiscontinuedPack);
                } else if (mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class) != null) {
                    // A single offer skips the offers list. It goes to ACCOUNT_CREATION when its
                    // pre_transaction_action asks for account creation first, otherwise straight
                    // to PAYMENT.
                    final OfferDetails offerDetails =
                            mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);

                    MobiLog.getLog().i(TAG, "StateMachine, INITIALIZE_FLOW: OfferDetails={}", offerDetails.toString());
                    String transitionName = requiresPrePurchaseAccountCreation(offerDetails)
                            ? BASE_TRANSITIONS.INIT.ACCOUNT_CREATION : BASE_TRANSITIONS.INIT.PAYMENT;
                    mStateMachineContext.dispatch(transitionName);
                } else {
                    MobiLog.getLog().i(TAG, "StateMachine, INITIALIZE_FLOW: Received empty skuIds and OfferDetails! Aborting purchase flow.");
                    mStateMachineContext.set(DATA.ERROR_STATE_CODE, ERROR_STATE_CODES.PURCHASE_FAILURE);
                    mStateMachineContext.dispatch(BASE_TRANSITIONS.INIT.ERROR);
                }
            }
        }, null);

        addState(BASE_STATES.WAITING_TO_PURCHASE, new StateMachineAction() {
            public void run() {
                // OFFER_ID is left unchanged when no details are in the context, so a value from
                // an earlier step remains.
                OfferDetails curOfferdetails = mStateMachineContext.get(DATA.OFFER_DETAILS,
                        OfferDetails.class);

                if (curOfferdetails != null) {
                    // Save the OfferId of the current offer
                    mStateMachineContext.set(DATA.OFFER_ID, curOfferdetails.getOfferId());
                }
            }
        }, null);

        addState(BASE_STATES.READY_TO_PURCHASE, new StateMachineAction() {
            public void run() {
                // Reads the offers stored by transitionFromInit under OFFER_DIALOG_LIST_ITEMS,
                // together with the content name used as the dialog title input.
                final List<Offer> offers = mStateMachineContext.get(DATA.OFFER_DIALOG_LIST_ITEMS, List.class);
                final String contentName = mStateMachineContext.get(DATA.CONTENT_NAME, String.class);

                // Show the offers list dialog with provided Offers on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseViewManager.updateOffersListDialog(contentName, offers);
                    }
                });
            }
        }, new StateMachineAction() {
            // ORIGINAL_OFFER_ACTIVITY is written only on leaving this state, and ACCOUNT_CREATION
            // and onPurchaseSuccess read it. Paths that go from INITIALIZE_FLOW straight to
            // PAYMENT or ACCOUNT_CREATION depend on the caller having put it in the context.
            public void run() {
                // Save current activity so that later states can use it
                mStateMachineContext.set(DATA.ORIGINAL_OFFER_ACTIVITY, BaseActivity.getCurrentActivity());
                PurchaseViewManager.closeOffersListDialog();
            }
        });

        addState(BASE_STATES.PAYMENT, new StateMachineAction() {
            public void run() {
                // PAYMENT needs OFFER_DETAILS. Without it, the entry shows nothing and dispatches
                // nothing.
                OfferDetails curOfferDetails = mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);
                // A missing IS_TRIAL reads as false; every state that reads it uses the same
                // default.
                boolean isTrial = mStateMachineContext.get(DATA.IS_TRIAL, Boolean.class, false);
                final VendingManager vendingManager = VendingManager.getInstance();

                if (curOfferDetails != null) {
                    // go to error if ghost'ed offer is purchased or in trial
                    String ghostOfferId = vendingManager.getGhostedOffer(curOfferDetails.getOfferId());
                    Offer ghostOffer = ghostOfferId != null ? vendingManager.getOffer(ghostOfferId) : null;

                    if (ghostOffer != null && (ghostOffer.isPurchased() || ghostOffer.isInTrial())) {
                        mStateMachineContext.set(DATA.ERROR_STATE_CODE, ERROR_STATE_CODES.GHOSTED_PACK_CONFLICT);
                        mStateMachineContext.set(DATA.ERROR_VENDING_EXCEPTION,
                                new VendingException(VendingManager.ErrorType.GENERIC_ERROR, ghostOfferId));
                        mStateMachineContext.dispatch(BASE_TRANSITIONS.PAYMENT.ERROR);
                    } else {
                        // The state then waits on the confirmation dialog; this branch dispatches
                        // no transition.
                        PurchaseViewManager.showSubscriptionConfirmation(isTrial, curOfferDetails);
                    }
                }
            }
        }, new StateMachineAction() {
            public void run() {
                // Leaving PAYMENT by any transition closes the confirmation dialog.
                PurchaseViewManager.closeCurrentDialog();
            }
        });

        // The entry is a DefaultPaymentProcessing instance, and a subclass can pass its own
        // subclass here to change success or failure handling. The shared CLOSE_CURRENT_DIALOG
        // action closes the processing dialog on exit.
        addState(BASE_STATES.PROCESSING_PAYMENT, new DefaultPaymentProcessing(), CLOSE_CURRENT_DIALOG);

        addState(BASE_STATES.UNSUBSCRIBE, new StateMachineAction() {
            public void run() {
                // Add unsubscribe survey if it is available
                ArrayList<String> unsubscribeOptions = PurchaseManager.getInstance().getSurveyOptionsFromConfig();

                // When the config has no valid options, UNSUBSCRIBE_REASONS stays unset and
                // PROCESSING_UNSUBSCRIBE falls back to a single no-response reason.
                if (MobiUtil.isValid(unsubscribeOptions)) {
                    mStateMachineContext.set(DATA.UNSUBSCRIBE_REASONS, new SurveyOptionsModel(unsubscribeOptions));
                }

                OfferDetails curOfferDetails = mStateMachineContext.get(DATA.OFFER_DETAILS,
                        OfferDetails.class);
                boolean isTrial = mStateMachineContext.get(DATA.IS_TRIAL, Boolean.class, false);

                // The unsubscribe event is logged on entering the state, before the user confirms.
                Analytics.logPackageUnsubscribeEvent(curOfferDetails);

                PurchaseViewManager.showUnsubscribeConfirmation(isTrial, curOfferDetails);
            }
        }, new StateMachineAction() {
            public void run() {
                PurchaseViewManager.closeCurrentDialog();
            }
        });

        addState(BASE_STATES.PROCESSING_UNSUBSCRIBE, new StateMachineAction() {
            public void run() {
                // Builds the survey answer and logs it, then shows a processing dialog whose
                // runnable performs the cancel. The callback moves the flow to IDLE on success or
                // to ERROR on failure.
                final OfferDetails curOfferDetails = mStateMachineContext.get(DATA.OFFER_DETAILS,
                        OfferDetails.class);
                mStateMachineContext.get(DATA.TRANSACTION_CALLBACK, TransactionCallback.class);

                // Example: options a, b and c with b and c selected give reasons [b, c], sent as
                // CSV with count 2. With nothing selected, or no survey model, the list becomes
                // the single localized no-response string with count 1.
                List<String> reasons = new ArrayList<String>();
                SurveyOptionsModel reasonsModel = mStateMachineContext.get(
                        DATA.UNSUBSCRIBE_REASONS, SurveyOptionsModel.class);

                if (reasonsModel != null) {
                    Iterator<String> iterator = reasonsModel.getSurveyReasons();
                    while (iterator.hasNext()) {
                        String reason = iterator.next();

                        if (reasonsModel.isSurveySelected(reason)) {
                            reasons.add(reason);
                        }
                    }
                }
                if (reasons.isEmpty()) {
                    // The fallback text comes from the current activity's resources.
                    reasons.add(BaseActivity.getCurrentActivity().getString(R.string.dialog_confirmation_unsubscribe_no_response));
                }

                Analytics.fillOfferUnsubscribeInfo(MobiUtil.listToCSV(reasons), reasons.size());

                MobiLog.getLog().getOfferInfo().update(Collections.singletonList(curOfferDetails));
                // Without offer details the event gets "NA" as its price. The analytics calls
                // below use the same "NA" default for names and billing periods.
                MobiLog.getLog().handleEvent(new UnsubscribeEvent(
                                (curOfferDetails != null) ? curOfferDetails.getBillingPrice() : "NA"
                        )
                );

                MobiLog.getLog().i(TAG, "StateMachine, PROCESSING_UNSUBSCRIBE: Processing, Offer={}", curOfferDetails);
                final boolean isTrial = mStateMachineContext.get(DATA.IS_TRIAL,
                        Boolean.class, false);

                // Captures the final curOfferDetails and isTrial so the result can be reported
                // when the asynchronous cancel returns.
                TransactionCallback callback = new TransactionCallback() {
                    @Override
                    public void onSuccess() {
                        Analytics.logPurchaseTransactionScreenName("Unsubscribe Complete Success",
                                curOfferDetails);
                        // The survey goes first: the result event refills the offer info, which
                        // drops the survey answer.
                        Analytics.logPackageUnsubscribeSurvey();
                        Analytics.logPackageUnsubscribeEventResult("Yes", curOfferDetails);

                        FirebaseEvents.subscriptionEvent(true, isTrial, (curOfferDetails != null) ? curOfferDetails.getName() : "NA",
                                (curOfferDetails != null) ? curOfferDetails.getBillingPeriod() : "NA");

                        AppManager.getLocalytics().subscriptionEvent(true, isTrial, (curOfferDetails != null) ? curOfferDetails.getName() : "NA",
                                (curOfferDetails != null) ? curOfferDetails.getBillingPeriod() : "NA");

                        MobiLog.getLog().i(TAG, "StateMachine, PROCESSING_UNSUBSCRIBE: Unsubscribe complete.");

                        // Entering IDLE clears the context data, including the survey model and
                        // offer details used above.
                        mStateMachineContext.dispatch(BASE_TRANSITIONS.PROCESSING_UNSUBSCRIBE.IDLE);
                    }

                    @Override
                    public void onFailure(VendingException e) {
                        Analytics.logPurchaseTransactionScreenName("Unsubscribe Complete Failure",
                                curOfferDetails);

                        MobiLog.getLog().i(TAG, "StateMachine, PROCESSING_UNSUBSCRIBE: Unsubscribe failed.");
                        // Code and exception are stored before dispatching, because the ERROR
                        // entry reads both and shows its dialog only when both are present.
                        mStateMachineContext.set(DATA.ERROR_STATE_CODE, ERROR_STATE_CODES.PURCHASE_FAILURE);
                        mStateMachineContext.set(DATA.ERROR_VENDING_EXCEPTION, e);
                        mStateMachineContext.dispatch(BASE_TRANSITIONS.PROCESSING_UNSUBSCRIBE.ERROR);
                    }
                };

                // Without offer details no dialog is shown and cancelSubscription is not called,
                // so nothing is dispatched from this state.
                if (curOfferDetails != null) {
                    PurchaseViewManager.showUnsubscribeProcessingDialog(isTrial, curOfferDetails,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only when the processing dialog invokes the runnable.
                                    // cancelSubscription is protected, so a subclass can replace
                                    // the cancel call.
                                    cancelSubscription(mStateMachineContext, curOfferDetails,
                                            callback);
                                }
                            });
                }
            }
        }, new StateMachineAction() {
            public void run() {
                PurchaseViewManager.closeCurrentDialog();
            }
        });

        addState(BASE_STATES.ERROR, new StateMachineAction() {
            public void run() {
                // -1 marks a missing code, so no ERROR_STATE_CODES value may be -1.
                int errorStateCode = mStateMachineContext.get(DATA.ERROR_STATE_CODE, Integer.class, -1);
                VendingException exception = mStateMachineContext.get(DATA.ERROR_VENDING_EXCEPTION,
                        VendingException.class);
                // The previous state tells an unsubscribe failure from a purchase failure.
                // Example: a failed cancel goes processingUnsubscribe~error, so isUnsubscribeError
                // is true and the dialog gets code 2 (PURCHASE_FAILURE) with the stored exception.
                boolean isUnsubscribeError = mStateMachineContext.getPreviousState().getName()
                        .equals(BASE_STATES.PROCESSING_UNSUBSCRIBE);
                boolean isTrial = mStateMachineContext.get(DATA.IS_TRIAL, Boolean.class, false);

                // If the code or the exception is missing, the entry shows no dialog.
                if (errorStateCode != -1 && exception != null) {
                    MobiLog.getLog().i(TAG, "Purchase state machine flow: {}", mStateMachineContext.getFlowString());
                    PurchaseViewManager.showErrorDialog(errorStateCode, exception,
                            isUnsubscribeError, isTrial);
                }
            }
        }, new StateMachineAction() {
            public void run() {
                // Leaving ERROR closes the offers list dialog rather than the current dialog.
                PurchaseViewManager.closeOffersListDialog();
            }
        });

        addState(BASE_STATES.ACCOUNT_CREATION, new StateMachineAction() {
            public void run() {
                // Entry opens the account-creation web page in the activity saved under
                // ORIGINAL_OFFER_ACTIVITY, titled with the offer's partner_name. The exit action
                // then links the partner account.
                final OfferDetails offerDetails =
                        mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);
                // Built from the offer's extended properties; see getWebwrapUrl.
                String url = getWebwrapUrl(offerDetails);

                MobiLog.getLog().d(TAG, "Executing Post Transaction / Account Creation state.");
                Activity activity = mStateMachineContext.get(DATA.ORIGINAL_OFFER_ACTIVITY, Activity.class);
                UIUtils.goToURL(activity, url,
                        (offerDetails != null) ? offerDetails.getExtendedProperty("partner_name") : "",
                        "ExternalLinkWebFragment");
            }
        }, new StateMachineAction() {
            public void run() {
                // Runs on leaving ACCOUNT_CREATION by any transition, so the account link is
                // attempted both when the flow moves to PAYMENT and when it returns to IDLE.
                final Activity activity = mStateMachineContext.get(DATA.ORIGINAL_OFFER_ACTIVITY, Activity.class);
                final OfferDetails offerDetails =
                        mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);
                final String partnerName = (offerDetails != null) ? offerDetails.getExtendedProperty("partner_name") : "";
                final PurchaseManager purchaseManager = PurchaseManager.getInstance();
                // The partner account id comes from PurchaseManager, not from the context.
                final String partnerAccountId = purchaseManager.getPartnerAccountId();

                MobiLog.getLog().d(TAG, "Creating partner account. partner_name=" + partnerName + " partner_account_id=" + partnerAccountId);

                // With a valid id, the REST call runs on the io scheduler and its result is
                // handled on the main thread. Otherwise only an analytics error is logged and no
                // call is made.
                if (MobiUtil.isValid(partnerAccountId)) {
                    PartnerAccount partnerAccount = new PartnerAccount();
                    partnerAccount.partner_name = partnerName;
                    partnerAccount.partner_account_id = partnerAccountId;

                    final String partnerNameCopy = partnerName;
                    // The bearer token and profile id come from the authentication helper built on
                    // the saved activity.
                    AppManager.getSecureRestConnector().getCoreV2Services(activity).addPartnerAccount(
                            new BaseMobiAuthentication(activity).getAuthTokenBearer(),
                            BaseMobiAuthentication.getProfileId(), partnerName, partnerAccount)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action0() {
                                @Override
                                public void call() {
                                    // PARTNER_ACCOUNT_ID is written only here, when the call
                                    // completes. The ACCOUNT_CREATION~IDLE transition action reads
                                    // it to decide whether to show the success dialog.
                                    mStateMachineContext.set(DATA.PARTNER_ACCOUNT_ID, partnerAccountId);
                                    // For post-purchase creation, a local subscription-changed
                                    // broadcast is sent through the saved activity.
                                    if (requiresPostPurchaseAccountCreation(offerDetails)) {
                                        Intent subscriptionChangedIntent = new Intent("com.symerex.vending.SUBSCRIPTION_CHANGED");
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(subscriptionChangedIntent);
                                    }
                                    Analytics.logExternalAccountCreation(partnerNameCopy);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A failed link is logged to analytics and the log; the flow
                                    // itself is not changed.
                                    Analytics.logPartnerAccountLinkupError("Purchase Failure "
                                                    + String.format(activity.getString(R.string.external_partner_account_link_error), partnerNameCopy),
                                            throwable.getMessage());
                                    MobiLog.getLog().e(TAG, "Partner Account API onError : " + throwable.getMessage());
                                }
                            });

                } else {
                    // The error detail is PurchaseManager's stored external account creation
                    // error.
                    Analytics.logExternalAccountCreationError("Purchase Failure "
                                    + String.format(activity.getString(R.string.external_partner_account_creation_error), partnerName),
                            purchaseManager.getExternalAccountCreationError());
                }

            }
        });
    }

    // Get Webwrap URL for Account Creation
    private String getWebwrapUrl(OfferDetails offerDetails) {
        // Prefers webwrap_account_creation_url and falls back to post_transaction_url when that is
        // empty.
        String url = offerDetails != null ? offerDetails.getExtendedProperty("webwrap_account_creation_url") : "";

        if (MobiUtil.isEmpty(url)) {
            url = (offerDetails != null ? offerDetails.getExtendedProperty("post_transaction_url") : "");
        }

        // Example: a URL ending in "?acct={ACCOUNT_ID}" with account id 42 becomes "?acct=42"
        // followed by the appended redirect_uri parameter. The parameter is added with "&", so the
        // configured URL is expected to already carry a query string.
        url = url.replace("{ACCOUNT_ID}", BaseMobiAuthentication.getAccountId());
        url = url + "&redirect_uri=http://redirect";
        MobiLog.getLog().d(TAG, "WebWrap URL for Account Creation : {}", url);
        return url;
    }

    public static boolean requiresAccountCreation(OfferDetails offerDetails) {
        // True when either the pre-purchase or the post-purchase rule below holds.
        return requiresPrePurchaseAccountCreation(offerDetails) ||
                requiresPostPurchaseAccountCreation(offerDetails);
    }

    public static boolean requiresPrePurchaseAccountCreation(OfferDetails offer) {
        String preTransactionAction = offer.getExtendedProperty("pre_transaction_action");
        // The comparison is case-insensitive and runs on the constant, so a missing
        // pre_transaction_action gives false. The offer itself must not be null.
        return "webwrap_account_creation".equalsIgnoreCase(preTransactionAction);
    }

    public static boolean requiresPostPurchaseAccountCreation(OfferDetails offer) {
        String preTransactionAction = offer.getExtendedProperty("pre_transaction_action");
        String postTransactionAction = offer.getExtendedProperty("post_transaction_action");
        String postTransactionURL = offer.getExtendedProperty("post_transaction_url");
        // A valid post_transaction_action decides on its own. Otherwise a valid
        // post_transaction_url counts only when pre_transaction_action is empty. Examples: post
        // action "webwrap_account_creation" gives true. Any other post action gives false even
        // with a URL. No post action, a URL and no pre action gives true. No post action, a URL
        // and a pre action gives false.
        return MobiUtil.isValid(postTransactionAction) ? "webwrap_account_creation".equalsIgnoreCase(postTransactionAction) :
                MobiUtil.isValid(postTransactionURL) && MobiUtil.isEmpty(preTransactionAction);
    }

    protected void transitionFromInit(StateMachineContext context, List<Offer> offers, boolean wasDiscontinuedPack) {
        // Even a single remaining offer goes through the offers list. An empty list goes to ERROR
        // with DISCONTINUED if a suspended match was seen, else GENERAL_ERROR. A generic exception
        // is stored with it so the ERROR dialog has both values.
        if (offers.isEmpty()) {
            context.set(DATA.ERROR_STATE_CODE, wasDiscontinuedPack ? ERROR_STATE_CODES.DISCONTINUED : ERROR_STATE_CODES.GENERAL_ERROR);
            context.set(DATA.ERROR_VENDING_EXCEPTION,
                    new VendingException(VendingManager.ErrorType.GENERIC_ERROR,
                            "Failed to find Offer with matching SKU"));
            context.dispatch(BASE_TRANSITIONS.INIT.ERROR);
        } else {
            // Stored for the READY_TO_PURCHASE entry action to read.
            context.set(DATA.OFFER_DIALOG_LIST_ITEMS, offers);
            context.dispatch(BASE_TRANSITIONS.INIT.READY);
        }
    }

    protected void cancelSubscription(StateMachineContext stateMachineContext,
                                      OfferDetails curOfferDetails, TransactionCallback callback) {
        // curOfferDetails must not be null; the caller in this class checks it first. The purchase
        // user agent is read from shared preferences, and the callback receives the vending
        // result.
        VendingManager.getInstance().cancel(curOfferDetails.getOfferId(),
                SharedPrefsManager.getInstance().getPurchaseUserAgent(), callback);
    }

    protected void initTransitionsPool() {
        // Transitions are built from states already in the pool, so this must run after
        // initStatesPool. A transition without an action only moves the flow.
        mTransitionsPool = new HashMap<String, StateMachineTransition>();

        // IDLE state transitions:
        addTransition(BASE_TRANSITIONS.IDLE.UNSUBSCRIBE);
        addTransition(BASE_TRANSITIONS.IDLE.INIT, new StateMachineAction() {
            public void run() {
                // LAST_RESTING_STATE is overwritten here and on the transitions out of
                // READY_TO_PURCHASE, WAITING_TO_PURCHASE and PAYMENT below, so it always names the
                // last of those the flow left.
                mStateMachineContext.set(DATA.LAST_RESTING_STATE, BASE_STATES.IDLE);
            }
        });

        // INITIALIZE_FLOW state transitions, this is for actual purchase
        // triggered by either multiple skus is given, or OfferDetails exists in data.
        addTransition(BASE_TRANSITIONS.INIT.READY);
        addTransition(BASE_TRANSITIONS.INIT.PAYMENT);
        addTransition(BASE_TRANSITIONS.INIT.ACCOUNT_CREATION);
        addTransition(BASE_TRANSITIONS.INIT.ERROR);

        // READY_TO_PURCHASE state transitions:
        addTransition(BASE_TRANSITIONS.READY.IDLE, new StateMachineAction() {
            public void run() {
                // Every transition into IDLE except the one from ACCOUNT_CREATION resets
                // PurchaseManager's content-info-logged flag.
                PurchaseManager.getInstance().setContentInfoLogged(false);
            }
        });

        addTransition(BASE_TRANSITIONS.READY.WAITING, new StateMachineAction() {
            public void run() {
                // A missing OFFER_ID becomes an empty string and a missing RETURN_CODE becomes -1
                // before navigating to the offer details path.
                final String curOfferId = mStateMachineContext.get(DATA.OFFER_ID, String.class, "");
                final int returnCode = mStateMachineContext.get(DATA.RETURN_CODE, Integer.class, -1);
                Flow.goTo(BaseActivity.getCurrentActivity(), PathHelper.getOfferDetails(curOfferId), null, returnCode);
                // RETURN_CODE is cleared after use, so a later move to WAITING_TO_PURCHASE does
                // not reuse it.
                mStateMachineContext.set(DATA.RETURN_CODE, null);
            }
        });

        // Save READY_TO_PURCHASE as the resting state before payment
        addTransition(BASE_TRANSITIONS.READY.PAYMENT, new StateMachineAction() {
            public void run() {
                mStateMachineContext.set(DATA.LAST_RESTING_STATE, BASE_STATES.READY_TO_PURCHASE);
            }
        });

        addTransition(BASE_TRANSITIONS.READY.ACCOUNT_CREATION);

        // WAITING_TO_PURCHASE state transitions:
        StateMachineAction saveWaitingState = new StateMachineAction() {
            // One action instance is shared by the three transitions out of WAITING_TO_PURCHASE
            // that continue the flow. WAITING~IDLE resets the content-info flag instead.
            public void run() {
                mStateMachineContext.set(DATA.LAST_RESTING_STATE, BASE_STATES.WAITING_TO_PURCHASE);
            }
        };

        addTransition(BASE_TRANSITIONS.WAITING.INIT, saveWaitingState);
        addTransition(BASE_TRANSITIONS.WAITING.READY, saveWaitingState);
        addTransition(BASE_TRANSITIONS.WAITING.PAYMENT, saveWaitingState);

        addTransition(BASE_TRANSITIONS.WAITING.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
            }
        });

        // PAYMENT state transitions:
        addTransition(BASE_TRANSITIONS.PAYMENT.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
            }
        });
        addTransition(BASE_TRANSITIONS.PAYMENT.READY);
        addTransition(BASE_TRANSITIONS.PAYMENT.WAITING);
        addTransition(BASE_TRANSITIONS.PAYMENT.ERROR);

        addTransition(BASE_TRANSITIONS.PAYMENT.PROCESSING_PAYMENT, new StateMachineAction() {
            public void run() {
                // Save PAYMENT as the last resting state
                mStateMachineContext.set(DATA.LAST_RESTING_STATE, BASE_STATES.PAYMENT);
            }
        });

        // PROCESSING_PAYMENT state transitions:
        addTransition(BASE_TRANSITIONS.PROCESSING_PAYMENT.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
                // The finished dialog gets false after a purchase, while
                // PROCESSING_UNSUBSCRIBE~IDLE passes true.
                PurchaseManager.getInstance().showPurchaseFlowFinishedDialog(false);
            }
        });
        // No action is needed here: logPurchaseFailure has already stored the error code and
        // exception.
        addTransition(BASE_TRANSITIONS.PROCESSING_PAYMENT.ERROR);

        // UNSUBSCRIBE state transitions:
        addTransition(BASE_TRANSITIONS.UNSUBSCRIBE.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
            }
        });
        addTransition(BASE_TRANSITIONS.UNSUBSCRIBE.PROCESSING_UNSUBSCRIBE);

        // PROCESSING_UNSUBSCRIBE state transitions:
        addTransition(BASE_TRANSITIONS.PROCESSING_UNSUBSCRIBE.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
                PurchaseManager.getInstance().showPurchaseFlowFinishedDialog(true);
            }
        });
        // No action is needed here either: the unsubscribe failure callback stores code and
        // exception before dispatching.
        addTransition(BASE_TRANSITIONS.PROCESSING_UNSUBSCRIBE.ERROR);

        // ERROR state transitions:
        addTransition(BASE_TRANSITIONS.ERROR.IDLE, new StateMachineAction() {
            public void run() {
                PurchaseManager.getInstance().setContentInfoLogged(false);
                TransactionCallback originalTransactionCallback;
                // TRANSACTION_CALLBACK is whatever callback was put in the context under that key;
                // it is told only about failures that reach ERROR.
                originalTransactionCallback = mStateMachineContext.get(DATA.TRANSACTION_CALLBACK,
                        TransactionCallback.class);

                VendingException exception = mStateMachineContext.get(DATA.ERROR_VENDING_EXCEPTION,
                        VendingException.class);
                // Report the failure to the original callback unless it is a network error.
                if (originalTransactionCallback != null && exception != null &&
                        exception.getErrorType() != VendingManager.ErrorType.NETWORK_ERROR) {
                    // Example: an exception of type GENERIC_ERROR reaches the callback's
                    // onFailure. A NETWORK_ERROR exception, or a missing exception or callback,
                    // reports nothing.
                    originalTransactionCallback.onFailure(exception);
                }
            }
        });

        // For a purchase that needs post-purchase account creation, onPurchaseSuccess hands off to
        // PurchaseManager instead of dispatching PROCESSING_PAYMENT~IDLE.
        addTransition(BASE_TRANSITIONS.PROCESSING_PAYMENT.ACCOUNT_CREATION);

        // Starting with an account creation before purchase flow
        addTransition(BASE_TRANSITIONS.IDLE.ACCOUNT_CREATION);

        addTransition(BASE_TRANSITIONS.ACCOUNT_CREATION.IDLE, new StateMachineAction() {
            @Override
            public void run() {
                String partnerAccountId = mStateMachineContext.get(DATA.PARTNER_ACCOUNT_ID, String.class);
                final OfferDetails curOfferDetails = mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);
                // The success dialog is shown only after a completed partner link in a
                // post-purchase flow; otherwise only a debug line is logged.
                if (MobiUtil.isValid(partnerAccountId) && requiresPostPurchaseAccountCreation(curOfferDetails)) {
                    final Activity activity = mStateMachineContext.get(DATA.ORIGINAL_OFFER_ACTIVITY, Activity.class);

                    final String offerName = curOfferDetails != null ? curOfferDetails.getName() : "";

                    String offerId = curOfferDetails != null ? curOfferDetails.getOfferId() : "";
                    // The offer actions model loads off the main thread. The dialog uses its
                    // extended offer's package name, and a load error is only logged.
                    getOfferActionModel(offerId)
                            .subscribe(new SingleSubscriber<OfferActionsModel>() {
                                @Override
                                public void onSuccess(OfferActionsModel offerActionsModel) {
                                    PurchaseViewManager.showAccountCreationSuccessDialog(activity, offerName, offerActionsModel.getExtendedOffer().getPackageName());
                                }

                                @Override
                                public void onError(Throwable error) {
                                    MobiLog.getLog().e(TAG, "beginPurchase() : Error while loading OfferActionModel", error.getMessage());
                                }
                            });
                } else {
                    MobiLog.getLog().d(TAG, "PartnerAccountID is invalid or AccountCreation is in PRE_PURCHASE_ACTION");
                }
            }
        });
        // ACCOUNT_CREATION~PAYMENT has no action; PAYMENT's entry then shows the confirmation for
        // the same OFFER_DETAILS.
        addTransition(BASE_TRANSITIONS.ACCOUNT_CREATION.PAYMENT);
    }

    private Single<OfferActionsModel> getOfferActionModel(String offerid) {
        final OfferActionsModel actionsModel = new OfferActionsModel(offerid);
        // load() completes on the io scheduler and its completion is observed on the main thread.
        // andThen then emits this same model instance, now loaded, or passes on the load's error.
        return actionsModel.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(ScalarSynchronousSingle.create(actionsModel));
    }

    public StateMachineState getIdle() {
        // Null when IDLE is not in the flow's state names.
        return mStatesPool.get(BASE_STATES.IDLE);
    }

    protected void addState(String stateName, StateMachineAction entryAction, StateMachineAction exitAction) {
        // Only states listed in the flow's state names are added to the pool
        if (mStatesNames.contains(stateName)) {
            // put replaces any state of the same name, so a subclass can override one state by
            // calling addState again after the base pool is built.
            mStatesPool.put(stateName, new StateMachineState(stateName, entryAction, exitAction));
        }
    }

    protected void addTransition(String transitionName) {
        // Same as passing a null action: the transition only moves the flow.
        addTransition(transitionName, null);
    }

    protected void addTransition(String transitionName, StateMachineAction action) {
        // Only transitions listed in the flow's transition names are added to the pool;
        // the name is "parentState~targetState"
        if (mTransitionNames.contains(transitionName)) {
            // Example: "payment~processingPayment" splits into parent "payment" and target
            // "processingPayment", both looked up in the state pool. State names therefore must
            // not contain "~".
            String[] stateNames = transitionName.split("~");
            mTransitionsPool.put(transitionName, new StateMachineTransition(mStatesPool.get(stateNames[0]), mStatesPool.get(stateNames[1]), action));
        }
    }

    public StateMachine initializePurchaseFlow(StateMachine smToFill) {
        // Fills and returns the same machine instance that was passed in.
        return fillStateMachine(smToFill);
    }

    // Fills StateMachine with active states and their corresponding transitions.
    // Thrown exception means invalid/corrupted flow is constructed and must be checked(base/sub classes)
    private StateMachine fillStateMachine(StateMachine smToFill) {
        // States go into the machine first because each transition check below asks the machine
        // for its parent and target by name. Any listed name without a pooled entry throws, so a
        // mismatch between the name lists and the init methods fails at setup rather than during a
        // purchase.
        StateMachineTransition curTransition;

        // Add all states first
        for (String stateName : mStatesNames) {
            if (mStatesPool.get(stateName) == null) {
                throw new RuntimeException("Trying to add a state " + stateName +
                        ", but state was not added to state machine pool!");
            }

            smToFill.addState(mStatesPool.get(stateName));
        }

        // Fill transitions last
        for (String transitionName : mTransitionNames) {
            curTransition = mTransitionsPool.get(transitionName);
            if (curTransition == null) {
                throw new RuntimeException("Trying to add a transition " + transitionName +
                        ", but transition was not added to state machine pool!");
            }

            // Both ends must already be in the machine, not just in the pool.
            if (smToFill.getState(curTransition.getParentState().getName()) == null ||
                    smToFill.getState(curTransition.getTargetState().getName()) == null) {
                throw new RuntimeException("Trying to add a transition " + transitionName +
                        ", but either parent or target state was not added to state machine!");
            }

            smToFill.addTransition(transitionName, mTransitionsPool.get(transitionName));
        }

        return smToFill;
    }

    /**
     * State names are the pool keys and the two halves of every transition name.
     */
    public static class BASE_STATES {
        public static final String IDLE = "idle";
        public static final String INITIALIZE_FLOW = "initializeFlow";
        public static final String ACCOUNT_CREATION = "accountCreation";
        public static final String READY_TO_PURCHASE = "readyToPurchase";
        public static final String WAITING_TO_PURCHASE = "waitingToPurchase";
        public static final String PAYMENT = "payment";
        public static final String PROCESSING_PAYMENT = "processingPayment";
        public static final String UNSUBSCRIBE = "unsubscribe";
        public static final String PROCESSING_UNSUBSCRIBE = "processingUnsubscribe";
        public static final String ERROR = "error";
    }

    /**
     * One nested class per parent state. Each constant joins parent and target with "~"; for
     * example, IDLE.INIT is "idle~initializeFlow". A constant only takes effect when
     * PurchaseStates lists it and an init method pools it.
     */
    public static class BASE_TRANSITIONS {

        public static class IDLE {
            protected static final String PREFIX = BASE_STATES.IDLE + "~";

            public static final String INIT = PREFIX + BASE_STATES.INITIALIZE_FLOW;
            public static final String UNSUBSCRIBE = PREFIX + BASE_STATES.UNSUBSCRIBE;
            public static final String ACCOUNT_CREATION = PREFIX + BASE_STATES.ACCOUNT_CREATION;
        }

        public static class INIT {
            protected static final String PREFIX = BASE_STATES.INITIALIZE_FLOW + "~";

            public static final String ACCOUNT_CREATION = PREFIX + BASE_STATES.ACCOUNT_CREATION;
            public static final String READY = PREFIX + BASE_STATES.READY_TO_PURCHASE;
            public static final String PAYMENT = PREFIX + BASE_STATES.PAYMENT;
            public static final String ERROR = PREFIX + BASE_STATES.ERROR;
        }

        public static class READY {
            protected static final String PREFIX = BASE_STATES.READY_TO_PURCHASE + "~";

            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
            public static final String WAITING = PREFIX + BASE_STATES.WAITING_TO_PURCHASE;
            public static final String PAYMENT = PREFIX + BASE_STATES.PAYMENT;
            public static final String ACCOUNT_CREATION = PREFIX + BASE_STATES.ACCOUNT_CREATION;
        }

        public static class WAITING {
            protected static final String PREFIX = BASE_STATES.WAITING_TO_PURCHASE + "~";

            public static final String INIT = PREFIX + BASE_STATES.INITIALIZE_FLOW;
            public static final String READY = PREFIX + BASE_STATES.READY_TO_PURCHASE;
            public static final String PAYMENT = PREFIX + BASE_STATES.PAYMENT;
            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
        }

        public static class PAYMENT {
            protected static final String PREFIX = BASE_STATES.PAYMENT + "~";

            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
            public static final String READY = PREFIX + BASE_STATES.READY_TO_PURCHASE;
            public static final String WAITING = PREFIX + BASE_STATES.WAITING_TO_PURCHASE;
            public static final String PROCESSING_PAYMENT = PREFIX + BASE_STATES.PROCESSING_PAYMENT;
            public static final String ERROR = PREFIX + BASE_STATES.ERROR;
        }

        public static class PROCESSING_PAYMENT {
            protected static final String PREFIX = BASE_STATES.PROCESSING_PAYMENT + "~";

            public static final String ERROR = PREFIX + BASE_STATES.ERROR;
            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
            public static final String ACCOUNT_CREATION = PREFIX + BASE_STATES.ACCOUNT_CREATION;
        }

        public static class UNSUBSCRIBE {
            protected static final String PREFIX = BASE_STATES.UNSUBSCRIBE + "~";

            public static final String PROCESSING_UNSUBSCRIBE = PREFIX + BASE_STATES.PROCESSING_UNSUBSCRIBE;
            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
        }

        public static class PROCESSING_UNSUBSCRIBE {
            protected static final String PREFIX = BASE_STATES.PROCESSING_UNSUBSCRIBE + "~";

            public static final String ERROR = PREFIX + BASE_STATES.ERROR;
            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
        }

        public static class ERROR {
            public static final String IDLE = BASE_STATES.ERROR + "~" + BASE_STATES.IDLE;
        }

        /**
         * Package-private, so only code in this package can name these constants.
         */
        static class ACCOUNT_CREATION {
            static final String PREFIX = BASE_STATES.ACCOUNT_CREATION + "~";

            public static final String IDLE = PREFIX + BASE_STATES.IDLE;
            public static final String READY = PREFIX + BASE_STATES.READY_TO_PURCHASE;
            public static final String PAYMENT = PREFIX + BASE_STATES.PAYMENT;
        }
    }

    /**
     * Keys into the StateMachineContext shared by all actions; IDLE's entry clears the context
     * data.
     */
    public static class DATA {
        public static final String OFFER_DETAILS = "offerDetails";
        public static final String IS_TRIAL = "isTrial";
        public static final String SHOULD_LOG_CONTENT_INFO = "contentInfoGA";
        public static final String TRANSACTION_CALLBACK = "transactionCallback";
        public static final String ORIGINAL_OFFER_ACTIVITY = "originalOfferActivity";
        public static final String OFFER_DIALOG_LIST_ITEMS = "offerDialogListItems";
        public static final String UNSUBSCRIBE_REASONS = "unsubscribeReasons";
        public static final String SKU_IDS = "sku_ids";
        public static final String RETURN_CODE = "returnCode";
        public static final String OFFER_ID = "offerId";
        public static final String LAST_RESTING_STATE = "lastRestingState";
        public static final String ERROR_STATE_CODE = "errorStateCode";
        public static final String ERROR_VENDING_EXCEPTION = "errorVendingException";
        public static final String ERROR_MESSAGE = "errorMessage";
        public static final String PARTNER_ACCOUNT_ID = "partnerAccountId";

        public static final String CONTENT_NAME = "media_name";
        public static final String CONTENT_ID = "media_id";
        public static final String CONTENT_TYPE = "media_type";
    }

    /**
     * Passed to the error dialog. -1 is reserved by the ERROR entry to mean a missing code.
     */
    public static class ERROR_STATE_CODES {
        public static final int GENERAL_ERROR = 0;
        public static final int DISCONTINUED = 1;
        public static final int PURCHASE_FAILURE = 2;
        public static final int GHOSTED_PACK_CONFLICT = 3;
    }

    // Default state machine actions that can be used in various states and transitions
    public static final StateMachineAction CLOSE_CURRENT_DIALOG = new CloseCurrentDialogAction();

    /**
     * The class behind the CLOSE_CURRENT_DIALOG constant, which is PROCESSING_PAYMENT's exit
     * action.
     */
    public static class CloseCurrentDialogAction extends StateMachineAction {
        public void run() {
            PurchaseViewManager.closeCurrentDialog();
        }
    }

    /**
     * Entry action for PROCESSING_PAYMENT. It shows a processing dialog whose runnable starts the
     * purchase, then routes the vending result to onPurchaseSuccess or onPurchaseFailure, which
     * subclasses can override.
     */
    public static class DefaultPaymentProcessing extends StateMachineAction {
        public void run() {
            final OfferDetails curOfferDetails = mStateMachineContext.get(DATA.OFFER_DETAILS, OfferDetails.class);
            final boolean isTrial = mStateMachineContext.get(DATA.IS_TRIAL, Boolean.class, false);
            mStateMachineContext.get(DATA.TRANSACTION_CALLBACK, TransactionCallback.class);

            // The callback captures the offer and trial flag read on entry, so later context
            // changes do not alter how the result is handled.
            TransactionCallback callback = new TransactionCallback() {
                @Override
                public void onSuccess() {
                    onPurchaseSuccess(curOfferDetails, isTrial);
                }

                @Override
                public void onFailure(final VendingException e) {
                    onPurchaseFailure(curOfferDetails, isTrial, e);
                }
            };
            final TransactionCallback transactionCallback = callback;
            // The purchase starts only when the dialog runs the runnable, and OFFER_DETAILS must
            // be present by then.
            PurchaseViewManager.showSubscriptionProcessingDialog(isTrial, curOfferDetails,
                new Runnable() {
                    @Override
                    public void run() {
                        VendingManager.getInstance().purchase(curOfferDetails.getOfferId(),
                                SharedPrefsManager.getInstance().getPurchaseUserAgent(),
                                transactionCallback);
                    }
                }
            );
        }

        void onPurchaseSuccess(OfferDetails curOffer, boolean isTrial) {
            // Post-purchase account creation is handed to PurchaseManager. Otherwise the flow
            // returns to IDLE and a local subscription-changed broadcast is sent through the saved
            // activity, or a debug line is logged when none was saved.
            logPurchaseSuccess(curOffer, isTrial);
            if (requiresPostPurchaseAccountCreation(curOffer)) {
                PurchaseManager.getInstance().dispatchAccountCreationAfterPurchase();
            } else {
                mStateMachineContext.dispatch(BASE_TRANSITIONS.PROCESSING_PAYMENT.IDLE);
                Activity activity = mStateMachineContext.get(DATA.ORIGINAL_OFFER_ACTIVITY, Activity.class);
                if (activity != null) {
                    Intent subscriptionChangedIntent = new Intent("com.symerex.vending.SUBSCRIPTION_CHANGED");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(subscriptionChangedIntent);
                } else {
                    MobiLog.getLog().d(TAG, "onPurchaseSuccess() --> DATA.ORIGNAL_OFFER_ACTIVITY is NULL");
                }
            }
        }

        protected void logPurchaseSuccess(OfferDetails curOfferDetails, boolean isTrial) {
            // Logs the result as either a trial or a subscription purchase and records the offer
            // id as a Crashlytics key. The subscription event is sent with false here, while the
            // unsubscribe path passes true.
            Analytics.logPurchaseTransactionScreenName("Purchase Complete Success", curOfferDetails);
            if (isTrial) {
                Analytics.logTrialPurchaseResult(curOfferDetails, "Yes");
            } else {
                Analytics.logSubscriptionPurchaseResult(curOfferDetails, "Yes");
            }
            Crashlytics.setString("last_purchased_offer", curOfferDetails.getOfferId());
            FirebaseEvents.subscriptionEvent(false, isTrial,
                    (curOfferDetails != null) ? curOfferDetails.getName() : "NA", (curOfferDetails != null) ? curOfferDetails.getBillingPeriod() : "NA");
            AppManager.getLocalytics().subscriptionEvent(false, isTrial,
                    (curOfferDetails != null) ? curOfferDetails.getName() : "NA", (curOfferDetails != null) ? curOfferDetails.getBillingPeriod() : "NA");
            // As on the unsubscribe path, offer info is updated just before the event that carries
            // the billing price.
            MobiLog.getLog().getOfferInfo().update(Collections.singletonList(curOfferDetails));
            MobiLog.getLog().handleEvent(new SubscribeEvent(curOfferDetails.getBillingPrice()));
        }

        protected void onPurchaseFailure(OfferDetails curOffer, boolean isTrial, VendingException e) {
            // Logging comes before the dispatch because logPurchaseFailure stores the error code
            // and exception that the ERROR entry needs to show its dialog.
            logPurchaseFailure(curOffer, isTrial, e);
            mStateMachineContext.dispatch(BASE_TRANSITIONS.PROCESSING_PAYMENT.ERROR);
        }

        protected void logPurchaseFailure(OfferDetails curOffer, boolean isTrial, VendingException e) {
            Analytics.logPurchaseTransactionScreenName("Purchase Complete Failure", curOffer);
            if (isTrial) {
                Analytics.logTrialPurchaseResult(curOffer, "No");
            } else {
                Analytics.logSubscriptionPurchaseResult(curOffer, "No");
            }
            // Every purchase failure gets PURCHASE_FAILURE; the stored exception carries the
            // specific cause.
            mStateMachineContext.set(DATA.ERROR_STATE_CODE, ERROR_STATE_CODES.PURCHASE_FAILURE);
            mStateMachineContext.set(DATA.ERROR_VENDING_EXCEPTION, e);
        }
    }
}
