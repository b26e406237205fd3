package com.symerex.client.connect.core.shop;

import android.app.Activity;
import android.content.Context;

import com.symerex.client.config.ClientDictionary;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.epg.ChannelRequestInfo;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.login.Login;
import com.symerex.client.connect.core.statemachine.StateMachine;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.media.constants.MediaConstants;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.subscriptions.TransactionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Class to manage the purchase flow state.
 */
public class BasePurchaseManager extends StateMachine {

  /**
   * Purchase flow states, created once per manager; the idle state seeds the state machine
   * context.
   */
  private PurchaseStates mStates;

  /**
   * Log tag.
   */
  public static final String TAG = BasePurchaseManager.class.getSimpleName();

  protected Context mContext;

  /**
   * The message to display to users that are not logged.
   */
  public static final String ANONYMOUS_USER_PRICE_TEXT = "";

  /**
   *
   * This interface is used to determine what user has purchased.
   */
  public static interface CheckPurchaseCallback {
    public void onPurchased(List<OfferDetails> offerDetails);
    public void onPurchaseCanceled(String errorMessage);
    public void onPurchaseError(String errorMessage);
  }

  private VendingManager mVendingManager;

  /**
   * Constructor is protected so others cannot instantiate.
   */
  protected BasePurchaseManager() {
    // Taken from the application context, not an activity, so the manager can outlive any one
    // screen.
    mContext = AppManager.getContext();
    mVendingManager = VendingManager.getInstance();
    // Must run last, since the states get a reference to this manager and may call back into it.
    createStateMachine();
  }

  private void createStateMachine() {
    mStates = new PurchaseStates();
    mStates.initializePurchaseFlow(this);
    // The flow always starts in idle with no data; every transition name below has the form
    // "from~to".
    mStateMachineContext = new PurchaseStateMachineContext(mStates.getIdle(), null);
  }

  /**
   * Checks for the prepaid purchase flow to modify behavior.
   * @return True if the prepaid purchase flow is used.
   */
  public boolean isPrepaidPurchaseFlow() {
    // Always false here; only an override can turn on the prepaid behaviour.
    return false;
  }

  // Keep track of whether or not GA should be sent in the error state
  // and then succeeding play flow.
  public boolean shouldContentInfoLogged() {
    // Stored in the context data, so clearData() on a restarted flow also resets this flag to
    // false.
    return mStateMachineContext != null ?
        mStateMachineContext.get("contentInfoGA", Boolean.class, false) :
        false;
  }

  public void setContentInfoLogged(boolean value) {
    if (mStateMachineContext != null) {
      mStateMachineContext.set("contentInfoGA", value);
    }
  }

  /**
   * Routes to logic based on the current state and input.
   *
   * @param theActivity The activity requesting the purchase.
   * @param theOfferDetails The offerDetails that should be purchased
   * @param isTrial True if this is a purchase request for a trial offer
   * @param theTransactionCallback The callback to notify on purchase completely
   *                               (either success or failure).
   */
  public void beginPurchase(Activity theActivity, OfferDetails theOfferDetails, boolean isTrial,
      TransactionCallback theTransactionCallback) {

    MobiLog.getLog().i(TAG, "BasePurchaseManager, beginPurchase(). Offer=[{}], IsTrial=[{}], " +
        "CurrentState=[{}]", theOfferDetails, isTrial, mStateMachineContext.getCurrentStateName());

    // Each activity-driven purchase starts with analytics logging off; only the sku-based overload
    // turns it on.
    setContentInfoLogged(false);

    // Kept so resumeOffer() can tell whether the screen that started the offer is still in front.
    mStateMachineContext.set("originalOfferActivity", theActivity);

    // Any state not listed here (for example payment or processing) ignores the request, so a
    // second tap during payment does nothing.
    switch(mStateMachineContext.getCurrentStateName()) {
      case "error":
        mStateMachineContext.dispatch("error~idle");
        // Purposely fall through after dispatch so state machine and local state stay in sync.
        // The state will already be Idle then when we land here.
      case "idle":
        mStateMachineContext.set("offerDetails", theOfferDetails);
        mStateMachineContext.set("transactionCallback", theTransactionCallback);
        mStateMachineContext.set("isTrial", isTrial);
        // Data is stored before dispatch because the next state reads offerDetails,
        // transactionCallback and isTrial on entry.
        String nextState = getNextStateAfterIdle();
        mStateMachineContext.dispatch(nextState);
        break;
      case "waitingToPurchase":
        // Sanity check. Make sure the offer that is being passed in
        // is actually being used.
        String curOfferId = mStateMachineContext.get("offerId", String.class);
        // Throws if theOfferDetails is null; curOfferId is the one stored by
        // pauseSubscriptionAttempt().
        if (!theOfferDetails.getOfferId().equals(curOfferId)) {
          // A different offer restarts the flow, so earlier data, including returnCode and
          // isTrial, is dropped.
          mStateMachineContext.clearData();
          mStateMachineContext.set("offerDetails", theOfferDetails);
          mStateMachineContext.set("transactionCallback", theTransactionCallback);
          mStateMachineContext.dispatch("waitingToPurchase~initializeFlow");
        } else {
          // Same offer: refresh the stored details and go straight to payment, keeping the paused
          // data.
          mStateMachineContext.set("offerDetails", theOfferDetails);
          nextState = "waitingToPurchase~payment";
          mStateMachineContext.dispatch(nextState);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Routes to logic based on the current state and input.
   *
   * @param theSkuIds The list of skuIds that should be played.
   * @param theMediaType The type of stream being checked - live or vod.
   * @param theMediaObjectId The id of the stream you are attempting to purchase
   * @param theMediaObjectName The human-readable name of the stream you are attempting to purchase
   * @param theTransactionCallback The callback to notify on purchase completely
   *                               (either success or failure).
   */
  public void beginPurchase(List<String> theSkuIds, MediaConstants.MEDIA_TYPE theMediaType,
      String theMediaObjectId, String theMediaObjectName,
      TransactionCallback theTransactionCallback) {

    MobiLog.getLog().i(TAG, "BasePurchaseManager, beginPurchase(). SkuIds=[{}], ContentType=[{}], " +
        "ContentId=[{}], CurrentState=[{}]", theSkuIds, theMediaType, theMediaObjectId,
        mStateMachineContext.getCurrentStateName());

    // Do not proceed with the update subscription flow if the account is on
    // something other than carrier billing.
    if ( !Login.AuthType.CARRIER.equals(Login.getAuthType(mContext)) ) {
      // Show some error messaging since this code path is not supported.
      PurchaseViewManager.showSubscriptionUpdateNotSupportedMessage(
          mContext, mStateMachineContext.get("offerDetails", OfferDetails.class));
    } else {
      // This indicates to the analytics above that the state machine is being started via a
      // live/vod event for GA purposes.
      setContentInfoLogged(true);

      String nextState = null;
      switch(mStateMachineContext.getCurrentStateName()) {
        case "idle":
          mStateMachineContext.set("sku_ids", theSkuIds);
          mStateMachineContext.set("media_type", theMediaType);
          mStateMachineContext.set("media_id", theMediaObjectId);
          mStateMachineContext.set("media_name", theMediaObjectName);
          mStateMachineContext.set("transactionCallback", theTransactionCallback);
          nextState = getNextStateAfterIdle();
          mStateMachineContext.dispatch(nextState);
          break;
        case "waitingToPurchase":
          // Sanity check that the content id matches up.
          String curContentId = mStateMachineContext.get("media_id", String.class);
          // A null stored media_id means the waiting flow came from an offer, so it is left alone.
          // theMediaObjectId must not be null when one is stored.
          if (curContentId != null && !theMediaObjectId.equals(curContentId)) {
            // clearData() also wipes the analytics flag set just above, so the restarted flow logs
            // with it false.
            mStateMachineContext.clearData();
            mStateMachineContext.set("sku_ids", theSkuIds);
            mStateMachineContext.set("media_type", theMediaType);
            mStateMachineContext.set("media_id", theMediaObjectId);
            mStateMachineContext.set("transactionCallback", theTransactionCallback);
            mStateMachineContext.dispatch("waitingToPurchase~initializeFlow");
          }
          // With a matching content id the call leaves the waiting state as it is.
          break;
        default:
          break;
      }
    }
  }

  /**
   * Isolates the choice of the path taken from idle into its own function so
   * subclasses can override it.
   * @return The next state.
   */
  protected String getNextStateAfterIdle() {
    // Default path from idle; subclasses may return another "idle~..." transition.
    return "idle~initializeFlow";
  }

  public void subscribeOrStartTrial(boolean isTrial, OfferDetails offer) {

    if (offer != null) {
      mStateMachineContext.set("offerDetails", offer);
      mStateMachineContext.set("isTrial", isTrial);
      String nextState;
      // Offers that need an account first go through account creation, which later dispatches to
      // payment.
      if (BasePurchaseStates.requiresPrePurchaseAccountCreation(offer)) {
        nextState = "readyToPurchase~accountCreation";
      } else {
        nextState = "readyToPurchase~payment";
      }
      mStateMachineContext.dispatch(nextState);
    } else {
      // A null offer leaves the state and stored data unchanged.
      PurchaseViewManager.showNoOfferDetailsError();
    }
  }

  /**
   * After a user has taken action to move forward with the subscription, attempt to process
   * the subscription process.  This function can be overridden to include custom logic to
   * process the subscription after all values have been properly set up.
   *
   * This function dispatches the event to the state machine and lets the state handle processing.
   */
  public void processSubscription() {
    mStateMachineContext.dispatch("payment~processingPayment");
  }

  /**
   * Continues the offer flow that was triggered when the user clicked on the Subscribe button.
   * Resumes the flow only if the current activity is the one that started the offer flow.
   */
  public void resumeOffer() {
    Activity originalOfferActivity =
        mStateMachineContext.get("originalOfferActivity", Activity.class);
    // Resumes only for the same activity instance; any other screen leaves the flow waiting.
    if (BaseActivity.getCurrentActivity().equals(originalOfferActivity)) {
      mStateMachineContext.dispatch("waitingToPurchase~readyToPurchase");
    }
  }

  /**
   * Helper to end the purchase state machine manually via a back button press.
   */
  public void onConfirmationBack() {
    // With nothing stored, the flow falls back to idle. An unknown value dispatches nothing.
    String lastRestingState =
        mStateMachineContext.get("lastRestingState", String.class, "idle");
    switch(lastRestingState) {
      case "idle":
        mStateMachineContext.dispatch("payment~idle");
        break;
      case "readyToPurchase":
        mStateMachineContext.dispatch("payment~readyToPurchase");
        break;
      case "waitingToPurchase":
        mStateMachineContext.dispatch("payment~waitingToPurchase");
        break;
    }
  }

  /**
   * This cancels the purchase.  Notifies the purchase callback that has been set.
   */
  public void purchaseCancel() {

    TransactionCallback transactionCallback = mStateMachineContext.get("transactionCallback",TransactionCallback.class);

    // The callback is told before the state changes, with "purchase_cancel" as the marker the
    // NOT_PURCHASED listener below checks for.
    if (transactionCallback != null) {
      transactionCallback.onFailure(new VendingException(VendingManager.ErrorType.GENERIC_ERROR,
          "purchase_cancel"));
    }

    // States not listed, such as error or processing, keep their state even though the callback
    // has already been told of failure.
    switch(mStateMachineContext.getCurrentStateName()) {
      case "readyToPurchase":
        mStateMachineContext.dispatch("readyToPurchase~idle");
        break;
      case "waitingToPurchase":
        mStateMachineContext.dispatch("waitingToPurchase~idle");
        break;
      case "payment":
        mStateMachineContext.dispatch("payment~idle");
        break;
      case "unsubscribe":
        mStateMachineContext.dispatch("unsubscribe~idle");
        break;
      default:
        break;
    }
  }

  /**
   * Stores the offer and the login return code so the subscription attempt
   * can be resumed later, and moves to waiting to purchase.
   *
   * @param offerId The offerId to set once the flow is being resumed.
   * @param returnCode The return code from the login that was triggered.
   */
  public void pauseSubscriptionAttempt(String offerId, int returnCode) {

    // Saved so that, when beginPurchase is called again with this offerId, the flow goes straight
    // to payment.
    mStateMachineContext.set("offerId", offerId);
    mStateMachineContext.set("returnCode", returnCode);
    mStateMachineContext.dispatch("readyToPurchase~waitingToPurchase");
    return;
  }

  /**
   * This method kicks off the unsubscribe call.
   *
   * @param offerDetails The OfferDetails for the offer the user is unsubscribing from
   * @param isTrial True if the offer is a trial
   * @param transactionCallback The callback to notify on unsubscribing completely
   *                               (either success or failure).
   */
  public void unsubscribe(OfferDetails offerDetails, boolean isTrial,
      TransactionCallback transactionCallback) {

    MobiLog.getLog().i(TAG, "BasePurchaseManager, unsubscribe(). OfferDetails=[{}], IsTrial=[{}]", offerDetails, isTrial);

    // TODO: before initiating the unsubscribe call, we may want to check with the vending manager
    //  to make sure that the offer is still set to auto-renew before canceling it.

    mStateMachineContext.set("offerDetails", offerDetails);
    mStateMachineContext.set("transactionCallback", transactionCallback);
    mStateMachineContext.set("isTrial", isTrial);

    beginUnsubscribe();
  }

  /**
   * Next step in flow depends on current state.
   */
  protected void beginUnsubscribe() {
    // Always dispatched from idle; subclasses may override to start from another state.
    mStateMachineContext.dispatch("idle~unsubscribe");
  }

  /**
   * Proceeds to processing unsubscription.
   */
  public void processUnsubscribe() {
    mStateMachineContext.dispatch("unsubscribe~processingUnsubscribe");
  }

  /**
   * Returns the reason choices
   */
  public Iterator<String> getSurveyReasonsFromSurveyObject() {
    SurveyOptionsModel reasonOptions = mStateMachineContext.get("unsubscribeReasons", SurveyOptionsModel.class);

    if (reasonOptions != null) {
      return reasonOptions.getSurveyReasons();
    }
    else {
      return null;
    }
  }

  /**
   * Updates the survey answer object with the option that was selected.
   *
   * @param selectionObject The value to send to the server when unsubscribing.
   */
  public void setSurveySelection(String selectionObject, boolean isButtonClicked) {
    SurveyOptionsModel reasonOptions =
        mStateMachineContext.get("unsubscribeReasons", SurveyOptionsModel.class);
    if (reasonOptions != null) {
      reasonOptions.setSurveySelection(selectionObject, isButtonClicked);
    }
    // Written back even when null, which leaves the key set to null.
    mStateMachineContext.set("unsubscribeReasons", reasonOptions);
  }

  /**
   * Cancels the unsubscribe flow and returns to idle.
   */
  public void cancelUnsubscribe() {
    mStateMachineContext.dispatch("unsubscribe~idle");
  }

  /**
   * Ends the process and returns appropriately.
   */
  public void finishError() {
    mStateMachineContext.dispatch("error~idle");
  }

  /**
   * Used to get the survey options from the client config.
   *
   * @return List of the unsubscribe options or null if they should not be used
   */
  public ArrayList<String> getSurveyOptionsFromConfig() {
    ArrayList<String> theUnsubscribeOptions = null;

    // Assumes the client config always returns an object here; only survey_options itself may be
    // missing.
    JSONObject mSurveyObject = ClientConfigManager.getInstance().getClientConfig().getJSONObject("survey_options");
    if (mSurveyObject != null) {
      JSONArray reasons = mSurveyObject.optJSONArray("pack_unsubscribe_reasons");

      // Only return and save the reasons if the optional JSONArray is defined
      if (reasons != null && reasons.length() > 0) {

        ClientDictionary dictionary = ClientConfigManager.getInstance().getClientDictionary();
        theUnsubscribeOptions = new ArrayList<String>();

        //We have to loop manually in order to get reasons from dictionary
        for (int reasonIndex = 0; reasonIndex < reasons.length(); reasonIndex++) {
          // Config entries are dictionary keys; entries with no valid translation are skipped, so
          // the list may end up empty.
          String reason = dictionary.getString(reasons.optString(reasonIndex));
          if (MobiUtil.isValid(reason)) {
            theUnsubscribeOptions.add(reason);
          }
        }
      }

    }
    return theUnsubscribeOptions;
  }

  /**
   * Checks the purchase status of the content and notifies the callback, starting the
   * purchase flow if the content is not purchased.
   * Does not provide SKU ids; they are loaded from the content data.
   */
  public void playAfterPurchased(final String id, final MediaConstants.MEDIA_TYPE type,
      final CheckPurchaseCallback callback) {

    // Null input returns without ever calling the callback.
    if (type == null || id == null || callback == null) {
      return;
    }

    ContentDataSource mContentAdapter = null;

    Object requestData = null;
    if (type == MediaConstants.MEDIA_TYPE.LIVE) {
      mContentAdapter = ContentDataSourceFactory.createSource(ContentDataSource.Type.CHANNEL);
      requestData = new ChannelRequestInfo(ChannelRequestInfo.RequestType.CHANNEL_ID, id, null);
    } else if (type == MediaConstants.MEDIA_TYPE.VOD) {
      mContentAdapter = ContentDataSourceFactory.createSource(ContentDataSource.Type.VOD);
      requestData = id;
    }

    // Media types other than LIVE and VOD get no source, and the callback is never called.
    if (mContentAdapter != null) {

      MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased(). Id=[{}], Type=[{}]", id, type);
      // Both the fetch and the callbacks run on the io scheduler, so the callbacks and alerts
      // below run off the main thread.
      mContentAdapter
          .getData(requestData)
          .firstOrDefault(null)
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io())
          .subscribe(new Action1<ContentData>() {
        @Override
        public void call(ContentData theContentData) {

          // Initializing list of SKU strings and media name
          List<String> skuIds = theContentData != null ? theContentData.getSkuIds() : null;
          String mediaName = theContentData != null ? theContentData.getTitle() : null;

          if(MobiUtil.isEmpty(skuIds)) {
            // For any reason we didn't get correct skuIds.
            ErrorAlert.Builder errorAlertBuilder = new ErrorAlert.Builder(ErrorType.DATA_ERROR);
            errorAlertBuilder.title(R.string.data_error_title).message(R.string.no_data_error).queue();

            // The alert is queued before the callback, and the callback gets the same text as the
            // alert.
            callback.onPurchaseError(AppManager.getContext().getString(R.string.no_data_error));
          } else {
            // Getting PurchaseStatus by SKU strings list.
            VendingManager.PurchaseStatus purchaseStatus = mVendingManager.getPurchaseStatusBySkuIds(skuIds);

            MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onSuccess(). SkuIds=[{}], PurchaseStatus=[{}]", skuIds, purchaseStatus);

            handlePurchaseStatus(purchaseStatus, skuIds, type, id, mediaName, callback);
          }

        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {

          String message = "Purchase manager -> Data not found! Type = " + type.toString() +
              ", id = " + id + ", errorMessage = "
              + throwable.getLocalizedMessage();

          MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onFailure(). Message=[{}]", message);

          Analytics.logPurchaseError("Bad data", message);
          MobiLog.getLog().e(TAG, message);
          callback.onPurchaseError(message);

          // Offline failures show a plain network alert; others show the processing error for the
          // throwable.
          if(!NetworkUtil.isNetworkAvailable(mContext)) {
            ErrorAlert.Builder errorAlertBuilder;
            errorAlertBuilder = new ErrorAlert.Builder(ErrorType.NETWORK_ERROR).noAnalytics();
            errorAlertBuilder.queue();
          } else {
            PurchaseViewManager.showSubscriptionProcessingError(throwable);
          }
        }
      });
    }
  }

  /**
   * Checks the purchase status for the given SKU ids and notifies the callback, starting the
   * purchase flow if the content is not purchased.
   */
  public void playAfterPurchased(final String id, final MediaConstants.MEDIA_TYPE type,
      final List<String> skuIds, final String mediaObjectName,
      final CheckPurchaseCallback callback) {

    // Unlike the other overload, an empty sku list still gets a purchase status lookup.
    if (type == null || id == null || callback == null || skuIds == null) {
      return;
    }

    // Getting PurchaseStatus by SKU strings list.
    VendingManager.PurchaseStatus purchaseStatus = mVendingManager.getPurchaseStatusBySkuIds(skuIds);
    MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onSuccess(). SkuIds=[{}], PurchaseStatus=[{}]", skuIds, purchaseStatus);
    handlePurchaseStatus(purchaseStatus, skuIds, type, id, mediaObjectName, callback);
  }

  /**
   * Gets the formatted offer price.
   * @param offerDetails The offer details to get the price string for.
   * @return The formatted price string.
   */
  public String getFormattedOfferPrice(OfferDetails offerDetails) {
    if (!Login.isUserLoggedIn(mContext)) {
      return ANONYMOUS_USER_PRICE_TEXT;
    }
    else if (offerDetails == null) {
      return mContext.getString(R.string.not_available_abbrev);
    } else {
      // Always adds a per-month suffix, e.g. USD with price 9.99 gives "$9.99" plus the append
      // text plus the month string.
      return getCurrencySymbol(offerDetails.getBillingCurrencyCode()) +
          offerDetails.getBillingPrice() +
          mContext.getString(R.string.pricing_message_append_value) + mContext.getString(R.string.month);

    }
  }

    /**
     * Gets the offer price with its currency symbol.
     * @param offerDetails The offer details to get the price string for.
     * @return String
     */
    public String getOfferPriceOnly(OfferDetails offerDetails) {

      if (!Login.isUserLoggedIn(mContext)) {
        return ANONYMOUS_USER_PRICE_TEXT;
      } else if (offerDetails == null) {
        return mContext.getString(R.string.not_available_abbrev);
      }
      return getCurrencySymbol(offerDetails.getBillingCurrencyCode()) + offerDetails.getBillingPrice();
    }


  /**
   * Gets the the "Subscribe for" text with the formatted price from the offer object.
   * Used primarily by the vending modal dialogs.
   * @param offerDetails The offer details to modify the text string for.
   * @return The formatted "Subscribe for" text.
   */
  public String getOfferDialogFormattedPrice(OfferDetails offerDetails) {
    if (!Login.isUserLoggedIn(mContext)) {
      return ANONYMOUS_USER_PRICE_TEXT;
    } else {
      return mContext.getString(R.string.dialog_offer_subscribe_for_text,
          getFormattedOfferPrice(offerDetails));
    }
  }

  protected String getCurrencySymbol(String currencyCode) {
    String currencySymbol;
    // Only USD and IDR are mapped; null or any other code gets "$".
    if ("USD".equalsIgnoreCase(currencyCode)) {
      currencySymbol = "$";
    }
    else if ("IDR".equalsIgnoreCase(currencyCode)) {
      currencySymbol = "Rp";
    }
    else {
      // default to USD
      currencySymbol = "$";
    }
    return currencySymbol;
  }

  /**
   * This function is used to get the error message for trouble authorizing the
   * vending request.
   * @param isSubscribe True if the request was for adding a new subscription.  Returns
   *                    text to handle this case if true.
   * @param isTrial True to indicate that the user is not starting a paid subscription and is
   *                instead just starting or stopping a trial.
   * @return int The string resource id to use.
   */
  public int getSecondaryAuthErrorText(boolean isSubscribe, boolean isTrial) {
    int errorStringId;

    if (isTrial) {
      errorStringId = (isSubscribe) ? R.string.secondary_auth_start_trial_error_text
          : R.string.secondary_auth_stop_trial_error_text;
    } else {
      errorStringId = (isSubscribe) ? R.string.secondary_auth_subscribe_error_text
          : R.string.secondary_auth_unsubscribe_error_text;
    }
    return errorStringId;
  }

  /**
   * This function is used to get the error title for trouble authorizing the vending request.
   *
   * @param isSubscribe True if the request was for adding a new subscription.  Returns
   *                    text to handle this case if true.
   * @param isTrial True to indicate that the user is not starting a paid subscription and is
   *                instead just starting or stopping a trial.
   * @return int The string resource id to use.
   */
  public int getSecondaryAuthErrorTitle(boolean isSubscribe, boolean isTrial) {
    int errorStringId;

    if (isTrial) {
      errorStringId = (isSubscribe) ? R.string.secondary_auth_start_trial_error_title
          : R.string.secondary_auth_stop_trial_error_title;
    } else {
      errorStringId = (isSubscribe) ? R.string.secondary_auth_subscribe_error_title
          : R.string.secondary_auth_unsubscribe_error_title;

    }
    return errorStringId;
  }

  public void showPurchaseFlowFinishedDialog(boolean isUnsubscribing) {
    OfferDetails offerDetails = mStateMachineContext.get("offerDetails", OfferDetails.class);
    boolean isTrial = mStateMachineContext.get("isTrial", Boolean.class, false);
    TransactionCallback originalTransactionCallback =
        mStateMachineContext.get("transactionCallback", TransactionCallback.class);
    String packageName = offerDetails != null ? offerDetails.getName() : "";
    // Falls back to a trial billing cycle of "7" and an empty package name when no offer is
    // stored.
    PurchaseViewManager.showPurchaseFlowFinishedDialog(isTrial,
        offerDetails != null ? offerDetails.getTrialBillingCycle() : "7", isUnsubscribing,
        packageName, originalTransactionCallback);
  }

    /**
     * This method handles all possible states of purchasing item from Vending
     * and informs listener about results of purchasing.
     * @param purchaseStatus State of current purchasing.
     * @param mediaSkuIds The SKU ids of the content.
     * @param mediaObjectType The type of the content.
     * @param mediaObjectId The id of the content.
     * @param mediaObjectName The name of the content.
     * @param purchaseListener Callback to be called when getting any status of purchasing.
     */
    private void handlePurchaseStatus(VendingManager.PurchaseStatus purchaseStatus, List<String> mediaSkuIds,
                                      MediaConstants.MEDIA_TYPE mediaObjectType,
                                      String mediaObjectId, String mediaObjectName,
                                      final CheckPurchaseCallback purchaseListener) {
      // Statuses not listed here never call the listener.
      switch (purchaseStatus) {
        case PURCHASED: {
          MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onSuccess(). Content was purchased, opening player...");
          purchaseListener.onPurchased(mVendingManager.getOfferDetailsBySkuIds(mediaSkuIds, true));
        }
        break;
        case WAS_PREPAID: {
          MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onSuccess(). Content was prepaid, showing a notification...");
          Context context = AppManager.getContext();
          // The callback gets the text without the billing date argument, while the alert fills in
          // the next billing date.
          purchaseListener.onPurchaseError(context.getString(R.string.dialog_already_prepaid_text));
          new Alert.Builder()
              .title(context.getString(R.string.dialog_subscribed_title))
              .message(context.getString(R.string.dialog_already_prepaid_text, VendingManager.getInstance().getNextBillingDate()))
              .queue();
        }
        break;
        case NOT_PURCHASED: {
          MobiLog.getLog().i(TAG, "BasePurchaseManager, playAfterPurchased.onSuccess(). Content was not purchased, starting purchase flow...");
          beginPurchase(mediaSkuIds, mediaObjectType, mediaObjectId, mediaObjectName, new TransactionCallback() {
            @Override
            public void onSuccess() {
              purchaseListener.onPurchased(mVendingManager.getOfferDetailsBySkuIds(mediaSkuIds, true));
            }

            @Override
            public void onFailure(VendingException exception) {
              // Cancellation is told apart from other failures only by the "purchase_cancel"
              // message that purchaseCancel() sends.
              if ("purchase_cancel".equals(exception.getErrorMessage())) {
                purchaseListener.onPurchaseCanceled("purchase_cancel");
              } else {
                purchaseListener.onPurchaseError(exception.getErrorMessage());
              }
            }
          });
        }
        break;
      }
    }

    /**
     * Dispatches the next state once account creation has ended: payment if a partner
     * account id is set and the offer requires pre-purchase account creation, idle otherwise.
     */
    public void dispatchNextStateOnAccountCreationEnded() {
      OfferDetails offerDetails = mStateMachineContext.get("offerDetails", OfferDetails.class);
      // Reads the partner id through the PurchaseManager singleton, not this instance, so the two
      // must be the same object.
      if (MobiUtil.isValid(PurchaseManager.getInstance().getPartnerAccountId())
          && BasePurchaseStates.requiresPrePurchaseAccountCreation(offerDetails)) {
        mStateMachineContext.dispatch("accountCreation~payment");
      } else {
        // Missing partnerAccountId indicates that the account creation process was canceled
        // before it could finish successfully.
        mStateMachineContext.dispatch("accountCreation~idle");
      }
    }

    public void dispatchAccountCreationFromIdle(Activity activity,
        OfferDetails offerDet) {
      mStateMachineContext.set("offerDetails", offerDet);
      mStateMachineContext.set("originalOfferActivity", activity);
      mStateMachineContext.dispatch("idle~accountCreation");
    }

    public void setPartnerAccountId(String partnerAccountId) {
      mStateMachineContext.set("partnerAccountId", partnerAccountId);
      return;
    }

    String getPartnerAccountId() {
      // Returns "" when unset, and isValid treats that as no account.
      return mStateMachineContext.get("partnerAccountId", String.class, "");
    }

    public void dispatchAccountCreationAfterPurchase() {
      // Dispatched from processingPayment, for offers that create the account after payment.
      mStateMachineContext.dispatch("processingPayment~accountCreation");
    }

    public void setExternalAccountCreationError(String errorMessage) {
      mStateMachineContext.set("errorMessage", errorMessage);
      return;
    }

    String getExternalAccountCreationError() {
      return mStateMachineContext.get("errorMessage", String.class);
    }

}
