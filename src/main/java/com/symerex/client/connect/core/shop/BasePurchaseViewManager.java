/*
 * Builds and shows the purchase, trial and unsubscribe dialogs, and turns purchase errors into
 * alerts. The user's choices are sent back to PurchaseManager. Most custom dialogs go through
 * showOfferDialog. It inflates the layout on the calling thread and returns the custom view at
 * once, but it posts creating and showing the Dialog to the main looper. Callers then post their
 * own text updates after it, so those run once the dialog exists. Two static fields hold shared
 * state. sOfferListDialogView tracks the open offers list, and CURRENT_DIALOG weakly holds the
 * last dialog shown; closeOffersListDialog and closeCurrentDialog use both. Error paths build
 * ErrorAlert or Alert instances and hand them to their queue instead of showing them directly.
 */
package com.symerex.client.connect.core.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnShowListener;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseActivity;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.flow.Flow;
import com.symerex.client.connect.core.flow.PathHelper;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.ui.alert.AbstractAlert;
import com.symerex.client.connect.core.ui.alert.AbstractAlert.ButtonListener;
import com.symerex.client.connect.core.ui.alert.Alert;
import com.symerex.client.connect.core.ui.alert.ErrorAlert;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.AppUtils;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.vending.Offer;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.error.VendingException;
import com.symerex.client.vending.offers.OfferDetails;
import com.symerex.client.vending.subscriptions.TransactionCallback;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * View manager class to handle display of purchase/subscription / unsubscribe
 * flows, errors and dialogs
 */
public class BasePurchaseViewManager
{
  public static final String TAG = BasePurchaseViewManager.class.getSimpleName();

  /** view of the offers list dialog */
  protected static View sOfferListDialogView;

  /** current dialog */
  protected static WeakReference<Dialog> CURRENT_DIALOG;

  /** Save current dialog */
  public static void setCurrentDialog(Dialog dialog)
  {
    /* Use a weak reference here, because we don't want
     * to hold a reference in case the activity this dialog
     * was based on was destroyed or finished already. */
    CURRENT_DIALOG = new WeakReference<>(dialog);
  }

  /** Closes the current dialog */
  public static void closeCurrentDialog()
  {
    // Nothing happens until setCurrentDialog has run once. Only showOfferDialog's show listener
    // calls it, so only offer dialogs that actually reached the screen can be closed here.
    if (CURRENT_DIALOG != null)
    {
      // The referent is null once the dialog has been collected, and then there is nothing to
      // dismiss.
      Dialog curDialog = CURRENT_DIALOG.get();

      if (curDialog != null)
      {
        // dismiss can throw if the dialog's window went away with its activity. The exception is
        // logged and swallowed so that callers closing a stale dialog keep going.
        try
        {
          // The reference is not cleared after dismissing. A later call finds the same dialog,
          // sees it is no longer showing, and does nothing.
          if (curDialog.isShowing())
          {
            curDialog.dismiss();
          }
        }
        catch (Exception e)
        {
          /* Getting an exception here is ok, in case the dialog was already closed.. */
          MobiLog.getLog().w(TAG, "BasePurchaseViewManager, Trying to close Dialog, but window was already destroyed!");
        }
      }

      MobiLog.getLog().d(TAG, "BasePurchaseViewManager, closeCurrentDialog()");
    }
  }

  /** Closes the current offers list dialog */
  public static void closeOffersListDialog()
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, closeOffersListDialog()");

    // Clear the view before closing. The offers-list show listener reads this field and closes a
    // dialog that appears after a close request. updateOffersListDialog also reads null as "no
    // list open".
    sOfferListDialogView = null;
    // Closes whichever offer dialog was tracked last, which is the offers list only if no other
    // offer dialog was shown after it.
    closeCurrentDialog();
  }

  /**
   * Shows the offers list dialog
   */
  private static void createOffersListDialog()
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, createOffersListDialog()");

    // Without a foreground activity there is nothing to attach a dialog to. The purchase is
    // cancelled instead, and sOfferListDialogView stays null, which callers treat as failure.
    Activity activity = BaseActivity.getCurrentActivity();

    if (activity == null)
    {
      PurchaseManager.getInstance().purchaseCancel();
    }
    else
    {
      // Cancels the purchase whatever button value arrives. In this dialog only the negative
      // Cancel button is given text, so it is the only button visible.
      AbstractAlert.ButtonListener buttonListener = new AbstractAlert.ButtonListener() {

        @Override
        public void onDialogButtonClicked(int button)
        {
          // cancel the purchase
          PurchaseManager.getInstance().purchaseCancel();
        }
      };

      // The custom view is stored synchronously, even though the Dialog itself is created later on
      // the main looper. The dialog has no positive or neutral text and no second title.
      sOfferListDialogView = showOfferDialog(activity, buttonListener, activity.getString(R.string.dialog_offer_list_title), R.layout.dialog_offers_list,
          activity.getString(R.string.cancel), null, null, new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
              // Acting only on ACTION_UP makes one back press cancel once, not once on down and
              // again on up. Returning true consumes every key, so the dialog never dismisses
              // itself on back.
              if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
              {
                PurchaseManager.getInstance().purchaseCancel();
              }
              return true;
            }
          }, new AbstractAlert.OnShowListener() {
            @Override
            public void onShow(final Dialog dialog)
            {
              // Runs after showOfferDialog has registered this dialog as current. If
              // closeOffersListDialog cleared the field between posting and showing, the dialog
              // that just appeared is closed at once.
              if (sOfferListDialogView == null)
              {
                BasePurchaseViewManager.closeCurrentDialog();
              }
            }
          });
    }
  }

  /** Shows the offers list dialog */
  public static void showOffersListDialog()
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showOffersListDialog()");

    Analytics.logScreenView("Shop/Pack Options");

    // createOffersListDialog assigns the view on this thread, so the check below sees it right
    // away, before the dialog is on screen.
    createOffersListDialog();

    // disable the positive button until the offers are loaded
    if (sOfferListDialogView != null)
    {
      // The view has no window yet, so getRootView returns the top of its parent chain. That is
      // the dialog_offers layout from showOfferDialog, which contains the button bar.
      View rootView = sOfferListDialogView.getRootView();

      Button positiveButton = (Button) rootView.findViewById(R.id.dialog_offers_positive_btn);
      positiveButton.setClickable(false);
      // The button stays disabled until updateOffersListDialog delivers offers and turns it back
      // on.
      positiveButton.setEnabled(false);
    }
  }

  /**
   * Updates the offers list dialog with the given list of offers
   *
   * @param title
   * @param offers
   */
  public static void updateOffersListDialog(String title, List<Offer> offers)
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, updateOffersListDialog()");

    Activity activity = BaseActivity.getCurrentActivity();

    if (activity == null)
    {
      PurchaseManager.getInstance().purchaseCancel();
    }
    else
    {
      DialogOffersListAdapter adapter = new DialogOffersListAdapter(activity, offers);

      /* If ListDialog was not opened before offer list dialog update might call it */
      if (sOfferListDialogView == null)
      {
        // Opens the dialog on demand, so an update that arrives first still has something to fill.
        showOffersListDialog();
        Analytics.logScreenView("Shop/Pack Options");
      }
      // View could still be null, if the dialog could not be created.
      if (sOfferListDialogView == null)
      {
        // Still null means no view could be made, and the purchase is cancelled just as when there
        // is no activity.
        PurchaseManager.getInstance().purchaseCancel();
      }
      else
      {
        View rootViewItem = sOfferListDialogView.getRootView();

        Button positiveButton = (Button) rootViewItem.findViewById(R.id.dialog_offers_positive_btn);

        positiveButton.setClickable(true);
        // Undoes the disabling done in showOffersListDialog now that the offers are present.
        positiveButton.setEnabled(true);

        View spinner = sOfferListDialogView.findViewById(R.id.spinner);
        // Hides the loading spinner from the dialog_offers_list layout once data has arrived.
        spinner.setVisibility(View.GONE);

        // constrain the height of the list section in the case of multiple offers
        if (offers.size() > 1)
        {
          // offers must not be null, because size() is read above. For example, with 3 offers the
          // container gets full width and a fixed height of dialog_offer_list_max_height pixels,
          // so the list scrolls inside it. With 0 or 1 offer the layout's own height is kept.
          LinearLayout container = (LinearLayout) sOfferListDialogView.findViewById(R.id.dialog_offers_list_container);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              activity.getResources().getDimensionPixelSize(R.dimen.dialog_offer_list_max_height));
          container.setLayoutParams(params);
        }

        ListView list = (ListView) sOfferListDialogView.findViewById(R.id.dialog_offers_list);
        // A new adapter is set on each update, so the list shows only the offers from the latest
        // call.
        list.setAdapter(adapter);
      }
    }
  }

  /** Displays an offer details load error */
  public static void showNoOfferDetailsError()
  {
    // Uses the data error type with analytics turned off, and hands the alert to the queue instead
    // of showing it directly.
    new ErrorAlert.Builder(ErrorType.DATA_ERROR).noAnalytics()
                                                .title(R.string.dialog_content_error_title)
                                                .message(R.string.dialog_content_error_text)
                                                .queue();
  }

  /**
   * Shows an Alert for the subscription confirmation
   *
   * @param isTrial
   * @param details
   */
  public static void showSubscriptionConfirmation(final boolean isTrial, final OfferDetails details)
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showSubscriptionConfirmation()");

    Handler handler = new Handler(Looper.getMainLooper());
    // This activity must be non-null, because the getString calls below use it without a check.
    final Activity activity = BaseActivity.getCurrentActivity();

    Analytics.logPurchaseTransactionScreenName("Purchase Confirmation", details);

    AbstractAlert.ButtonListener buttonListener = new ButtonListener() {

      @Override
      /**
       * Handles the subscription confirmation
       */
      public void onDialogButtonClicked(int button)
      {
        // Only positive and negative are handled. This dialog has no neutral button, and any other
        // value is ignored.
        switch (button)
        {
          case DialogInterface.BUTTON_POSITIVE:
            // Trial and paid purchases are logged as different events, but both go on to the same
            // processSubscription call.
            if (isTrial)
            {
              Analytics.logTrialPurchase(details);
            }
            else
            {
              Analytics.logSubscriptionPurchase(details);
            }

            // process subscription
            PurchaseManager.getInstance().processSubscription();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            // Cancel and the back key both report through onConfirmationBack, so both leave the
            // confirmation the same way.
            PurchaseManager.getInstance().onConfirmationBack();
            break;
        }
      }
    };

    String title = activity.getString(R.string.dialog_confirmation_title);
    String btn;

    if (isTrial)
    {
      btn = activity.getString(R.string.dialog_confirmation_trial_start_btn);
    }
    else
    {
      btn = activity.getString(R.string.dialog_confirmation_subscribe_btn);
    }

    // Confirmation layout with the chosen action text as the positive button and Cancel as the
    // negative one, with no show hook.
    View customView = showOfferDialog(BaseActivity.getCurrentActivity(), buttonListener, title, R.layout.dialog_offer_confirmation, btn, null,
        activity.getString(R.string.cancel), new OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
              PurchaseManager.getInstance().onConfirmationBack();
            }

            return true;
          }
        }, null);

    // The custom view already exists because showOfferDialog inflates it before returning. Its
    // TextView can be looked up before the dialog is shown.
    final TextView confirmationText = (TextView) customView.findViewById(R.id.dialog_offer_confirmation_text);

    // Both posts go to the main looper with no delay, so this runs after showOfferDialog's
    // runnable has created the dialog and asked it to show.
    handler.post(new Runnable() {
      @Override
      public void run()
      {
        if (isTrial)
        {
          // The arguments are filled in this order: trial billing cycle, offer name, formatted
          // price, carrier name. The placeholders in dialog_confirmation_trial_start_text must
          // follow the same order.
          confirmationText.setText(activity.getString(R.string.dialog_confirmation_trial_start_text, details.getTrialBillingCycle(),
              details.getName(), PurchaseManager.getInstance().getFormattedOfferPrice(details), activity.getString(R.string.carrier_name)));
        }
        else
        {
          // The paid text takes only two arguments: the formatted price and the carrier name.
          confirmationText.setText(activity.getString(R.string.dialog_confirmation_text,
              PurchaseManager.getInstance().getFormattedOfferPrice(details), activity.getString(R.string.carrier_name)));
        }
      }
    });
  }

  /**
   * Shows the processing dialog
   *
   * @param isTrial
   * @param details
   * @param runnable
   */
  public static void showSubscriptionProcessingDialog(final boolean isTrial, final OfferDetails details, final Runnable runnable)
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showSubscriptionProcessingDialog()");

    Handler handler = new Handler(Looper.getMainLooper());
    final Activity activity = BaseActivity.getCurrentActivity();

    String title;
    final String text;
    if (isTrial)
    {
      // Only the analytics screen name and the two strings depend on isTrial. The dialog built
      // below is the same for both.
      Analytics.logPurchaseTransactionScreenName("Trial Processing", details);

      title = activity.getString(R.string.dialog_offer_processing_trial_start_title);
      text = activity.getString(R.string.dialog_offer_processing_trial_start_text);
    }
    else
    {
      Analytics.logPurchaseTransactionScreenName("Purchase Processing", details);

      title = activity.getString(R.string.dialog_offer_processing_title);
      text = activity.getString(R.string.dialog_offer_processing_text);
    }

    // With no button texts the whole button bar is hidden and the callback can be null. The key
    // listener swallows every key, including back, so the user cannot close this dialog.
    View customView = showOfferDialog(BaseActivity.getCurrentActivity(), null, title, R.layout.dialog_offer_processing, null, null, null,
        new OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            return true;
          }
        }, new AbstractAlert.OnShowListener() {
          // The work runs only once the dialog is visible and registered as current, so a
          // closeCurrentDialog call from inside it targets this dialog.
          @Override
          public void onShow(final Dialog dialog)
          {
            if (runnable != null)
            {
              runnable.run();
            }
          }
        });

    final TextView processingText = (TextView) customView.findViewById(R.id.dialog_offer_processing_text);

    handler.post(new Runnable() {
      @Override
      public void run()
      {
        // The text was fixed before posting, so the runnable only copies it into the view.
        processingText.setText(text);
      }
    });
  }

  /**
   * Shows an Alert for the unsubscribe confirmation
   *
   * @param isTrial
   * @param details
   */
  public static void showUnsubscribeConfirmation(final boolean isTrial, final OfferDetails details)
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showUnsubscribeConfirmation()");

    Handler handler = new Handler(Looper.getMainLooper());
    final Activity activity = BaseActivity.getCurrentActivity();

    Analytics.logPurchaseTransactionScreenName("Unsubscribe Confirmation", details);

    // Positive starts processUnsubscribe. Negative, and the back key below, go through
    // cancelUnsubscribe.
    AbstractAlert.ButtonListener buttonListener = new ButtonListener() {

      @Override
      /**
       * Handles the unsubscribe confirmation
       */
      public void onDialogButtonClicked(int button)
      {
        switch (button)
        {
          case DialogInterface.BUTTON_POSITIVE:
            // process unsubscribe
            PurchaseManager.getInstance().processUnsubscribe();
            break;
          case DialogInterface.BUTTON_NEGATIVE:
            PurchaseManager.getInstance().cancelUnsubscribe();
            break;
        }
      }
    };

    String title = activity.getString(R.string.dialog_confirmation_unsubscribe_title);
    String btn = activity.getString(R.string.dialog_confirmation_unsubscribe_btn);

    // Reuses the confirmation layout. Its reason divider and reason scroll area stay hidden unless
    // the paid branch below makes them visible.
    final View customView = showOfferDialog(BaseActivity.getCurrentActivity(), buttonListener, title, R.layout.dialog_offer_confirmation, btn, null,
        activity.getString(R.string.cancel), new OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
            {
              PurchaseManager.getInstance().cancelUnsubscribe();
            }

            return true;
          }
        }, null);

    final TextView confirmationText = (TextView) customView.findViewById(R.id.dialog_offer_confirmation_text);
    final View unSubscribeReasonDivider = customView.findViewById(R.id.divider_unsubscribe_reason);

    handler.post(new Runnable() {
      @Override
      public void run()
      {
        if (isTrial)
        {
          // The texts come from PurchaseViewManager's static getters, not directly from the
          // getters defined below.
          confirmationText.setText(PurchaseViewManager.getStopTrialDialogText(activity.getResources(), details));
        }
        else
        {
          // Only a paid unsubscribe shows the reason survey. Stopping a trial shows just the text.
          unSubscribeReasonDivider.setVisibility(View.VISIBLE);
          String dialogText = PurchaseViewManager.getUnsubscribeDialogText(activity.getResources(), details);
          confirmationText.setText(dialogText);

          LinearLayout parentLayout = (LinearLayout) customView.findViewById(R.id.unsubscribe_reason_parent);
          // Create the checkboxes dynamically
          LayoutInflater inflater = LayoutInflater.from(activity);
          CheckBox checkbox;
          View checkboxView;
          // One checkbox is made per reason string from PurchaseManager. If the iterator is empty,
          // no boxes are added but the scroll area is still made visible.
          Iterator<String> iterator = PurchaseManager.getInstance().getSurveyReasonsFromSurveyObject();
          while (iterator.hasNext())
          {
            String unSubscribeOption = iterator.next();
            checkboxView = inflater.inflate(R.layout.unsubscribe_reason_checkbox, null, false);
            checkbox = (CheckBox) checkboxView.findViewById(R.id.reasonCheckBox);
            checkbox.setText(unSubscribeOption);
            // The tag keeps the reason text so that the listener can report which option changed.
            checkbox.setTag(unSubscribeOption);
            checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
              {
                String selectedOption = buttonView.getTag().toString();
                // Called on every toggle: true when checked and false when unchecked, so
                // PurchaseManager can keep the current selection.
                PurchaseManager.getInstance().setSurveySelection(selectedOption, isChecked);
              }
            });
            parentLayout.addView(checkbox);
          }
          customView.findViewById(R.id.unsubscribe_reason_scroll).setVisibility(View.VISIBLE);
        }
      }
    });

  }

  /**
   * get unsubscribe dialog text
   * 
   * @param res - resource
   * @param details - offer details
   * @return text
   */
  protected static String getUnsubscribeDialogText(Resources res, OfferDetails details)
  {
    // A null Resources gives an empty string instead of an exception.
    return (res == null) ? "" : res.getString(R.string.dialog_confirmation_unsubscribe_text);
  }

  /**
   * get stop trial dialog text
   * 
   * @param res - resource
   * @param details - offer details
   * @return text
   */
  protected static String getStopTrialDialogText(Resources res, OfferDetails details)
  {
    // Same null handling as the unsubscribe text: no Resources gives an empty string.
    return (res == null) ? "" : res.getString(R.string.dialog_confirmation_trial_stop_text);
  }

  /**
   * Shows the progress dialog while unsubscribing to an offer
   *
   * @param isTrial
   * @param details
   * @param runnable
   */
  public static void showUnsubscribeProcessingDialog(final boolean isTrial, final OfferDetails details, final Runnable runnable)
  {
    // Same structure as showSubscriptionProcessingDialog, with unsubscribe and stop-trial strings
    // and analytics names.
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showUnsubscribeProcessingDialog()");

    Handler handler = new Handler(Looper.getMainLooper());
    final Activity activity = BaseActivity.getCurrentActivity();

    String title;
    final String text;
    if (isTrial)
    {
      Analytics.logPurchaseTransactionScreenName("Stop trial Processing", details);

      title = activity.getString(R.string.dialog_offer_processing_trial_stop_title);
      text = activity.getString(R.string.dialog_offer_processing_trial_stop_text);
    }
    else
    {
      Analytics.logPurchaseTransactionScreenName("Unsubscribe Processing", details);

      title = activity.getString(R.string.dialog_offer_processing_unsubscribe_title);
      text = activity.getString(R.string.dialog_offer_processing_unsubscribe_text);
    }

    // No buttons and every key swallowed, so the dialog stays up until something closes it from
    // code. The runnable starts only after it is shown.
    View customView = showOfferDialog(BaseActivity.getCurrentActivity(), null, title, R.layout.dialog_offer_processing, null, null, null,
        new OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
          {
            return true;
          }
        }, new AbstractAlert.OnShowListener() {
          @Override
          public void onShow(final Dialog dialog)
          {
            if (runnable != null)
            {
              runnable.run();
            }
          }
        });

    final TextView processingText = (TextView) customView.findViewById(R.id.dialog_offer_processing_text);

    handler.post(new Runnable() {
      @Override
      public void run()
      {
        processingText.setText(text);
      }
    });
  }

  /**
   * Displays the error alert given the {@link VendingException}
   *
   * @param exception
   */
  public static void showErrorDialog(int errorStateCode, final VendingException exception, final boolean isUnsubscribeError, final boolean isTrial)
  {
    // MobiLog fills the {} placeholders with the state code and the exception.
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showErrorDialog." + " ErrorStateCode=[{}], Exception=[{}]", errorStateCode, exception);

    // Define listener for handling error alerts
    ErrorAlert.DefaultErrorListener onErrorDismissed = new ErrorAlert.DefaultErrorListener() {
      // Every branch below shares this listener, so dismissing any of these errors ends the flow
      // through finishError.
      @Override
      public void onUserDismissedError(ErrorType errorType)
      {
        // finish this task activity after the alert goes away
        PurchaseManager.getInstance().finishError();
      }
    };

    // Analytics and error messages are handled differently based on the state
    switch (errorStateCode)
    {
      // Generic Error
      case 0:
        // Code 0 uses the builder's generic error type with no custom title or text.
        new ErrorAlert.Builder(ErrorType.GENERIC_ERROR).onErrorDismissed(onErrorDismissed).queue();
        break;

      // Offer Discontinued
      case 1:
        // Code 1 uses its own title and text and turns analytics off, unlike codes 0 and 2.
        new ErrorAlert.Builder(ErrorType.DATA_ERROR).title(R.string.dialog_offer_list_discontinued_title)
                                                    .message(R.string.dialog_offer_list_discontinued_message)
                                                    .onErrorDismissed(onErrorDismissed)
                                                    .noAnalytics()
                                                    .queue();
        break;

      // Code 2 reads exception without a null check, so callers must pass one. Network failures
      // get a fixed message, and everything else goes to displayCustomError.
      case 2:
        // Network Error
        if (exception.getErrorType() == VendingManager.ErrorType.NETWORK_ERROR)
        {
          new ErrorAlert.Builder(ErrorType.NETWORK_ERROR).message(R.string.network_state_error_message_subscription)
                                                         .onErrorDismissed(onErrorDismissed)
                                                         .queue();
        }

        /* Certain error codes are handled with custom messages */
        else
        {
          displayCustomError(exception, isUnsubscribeError, onErrorDismissed, isTrial);
        }
        break;

      // Ghosted pack
      case 3:
        // Code 3 shows an Alert whose negative button carries the "see" label.
        new Alert.Builder().title(R.string.dialog_ghosted_pack_error_title)
                           .message(R.string.dialog_ghosted_pack_error_text)
                           .negativeButtonText(R.string.dialog_ghosted_pack_see_button)
                           .buttonListener(new ButtonListener() {
                             @Override
                             public void onDialogButtonClicked(int button)
                             {
                               // Any button first ends the error flow. Only the negative button
                               // then navigates, using the exception's error message as the
                               // argument to PathHelper.getOfferDetails.
                               onErrorDismissed.onUserDismissedError(ErrorType.GENERIC_ERROR);
                               if (button == DialogInterface.BUTTON_NEGATIVE)
                               {
                                 Flow.goTo(BaseActivity.getCurrentActivity(), PathHelper.getOfferDetails(exception.getErrorMessage()), null,
                                     39324);
                               }
                             }
                           })
                           .queue();
        break;

      // Default
      default:
        // Any other code, for example 4 or -1, is handed to
        // PurchaseViewManager.processCustomError.
        PurchaseViewManager.processCustomError(errorStateCode, exception, onErrorDismissed);
        break;
    }
  }

  /**
   * Custom error handling for subscribe / unsubscribe failures
   *
   * @param exception
   * @param isUnsubscribeError
   * @param listener
   */
  private static void displayCustomError(VendingException exception, final boolean isUnsubscribeError, final ErrorAlert.DefaultErrorListener listener,
      boolean isTrial)
  {
    Activity activity = BaseActivity.getCurrentActivity();
    // A value of -1 means no resource has been chosen yet, and the checks below rely on that.
    int titleId = -1;
    int msgId = -1;
    String errorCode = "";
    // This action stays in place for analytics only when the exception has no valid error code.
    String action = "Generic subscription error";
    boolean isErrorText = false;

    // use the exception's error code if it is valid, otherwise keep it empty
    if (MobiUtil.isValid(exception.getErrorCode()))
    {
      errorCode = exception.getErrorCode();
    }

    // Codes 9002, 9001 and 9003 get their own strings and set isErrorText, so their message is
    // rendered as HTML with clickable links below.
    if ("9002".equals(errorCode))
    {
      titleId = R.string.custom_error_9002_title;
      msgId = R.string.custom_error_9002_text;
      isErrorText = true;
    }
    else if ("9001".equals(errorCode) || "9003".equals(errorCode))
    {
      titleId = R.string.custom_error_9001_3_title;
      msgId = R.string.custom_error_9001_3_text;
      isErrorText = true;
    }
    else
    {
      // For all other codes the title and default text depend only on whether an unsubscribe or a
      // purchase failed.
      if (isUnsubscribeError)
      {
        titleId = R.string.dialog_subscription_cancellation_failure_title;
      }
      else
      {
        titleId = R.string.dialog_purchase_failure_title;
      }

      if (isUnsubscribeError)
      {
        msgId = R.string.dialog_subscription_cancellation_failure_text;
      }
      else
      {
        msgId = R.string.dialog_purchase_failure_text;
      }

      // Use more specific message if one is available
      if (MobiUtil.isValid(exception.getErrorMessage()))
      {
        msgId = -1;
      }
    }

    // Check for a free trial error, accounting for whether or not the transaction was
    // a trial.
    int id = PurchaseViewManager.getFreeTrialSubscriptionError(exception, isTrial);
    // A non-negative id overrides both title and message, even for 9001, 9002 and 9003. It also
    // suppresses the appended error code. isErrorText is left as it was.
    if (id != -1)
    {
      titleId = R.string.custom_purchase_error_title;
      msgId = id;
    }

    // titleId is never -1 here, because every branch above assigns it.
    String title = activity.getString(titleId);
    // For example, code "5000" on a purchase whose exception message is "Limit reached" gives
    // msgId -1. The message becomes "Limit reached", and then " " plus vending_error_code
    // formatted with 5000 is appended.
    String message = msgId != -1 ? activity.getString(msgId) : exception.getErrorMessage();
    String analyticsMsg = message;

    // Append the error code when there is one and no trial specific error applies
    String displayErrorCode = ((MobiUtil.isValid(errorCode) && id == -1) ? " " + activity.getString(R.string.vending_error_code, errorCode) : "");

    message += displayErrorCode;

    // Setup analytics
    if (MobiUtil.isValid(errorCode))
    {
      // With a code present, analytics gets the code as action and the raw exception message, not
      // the displayed text with the appended code.
      action = errorCode;
      analyticsMsg = exception.getErrorMessage();
    }

    // Handle special case where link is needed
    if (isErrorText)
    {
      TextView textView = new TextView(activity);
      // Without a movement method, links in the HTML text would show but not respond to taps.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      textView.setText(Html.fromHtml(message));
      int padding = activity.getResources().getDimensionPixelSize(R.dimen.dialog_offer_confirmation_padding_TopBottom);
      textView.setPadding(padding, padding, padding, padding);

      // A plain Alert has no error listener or analytics option. Dismissal is mapped onto the
      // shared listener with SERVER_ERROR, and analytics is logged right after queuing.
      new Alert.Builder().onDismissListener(new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
          listener.onUserDismissedError(ErrorType.SERVER_ERROR);
        }
      }).title(title).customView(textView).queue();

      Analytics.logPurchaseError(action, analyticsMsg);
    }
    else
    {
      // Use default alert for all other cases
      new ErrorAlert.Builder(ErrorType.SERVER_ERROR).title(title)
                                                    .message(message)
                                                    .analytics("error_subscription", action, analyticsMsg)
                                                    .onErrorDismissed(listener)
                                                    .queue();
    }
  }

  /**
   * Displays the success of a new account creation
   *
   * @param activity
   * @param appName
   * @param packageName
   */
  public static void showAccountCreationSuccessDialog(final Activity activity, final String appName, final String packageName)
  {
    // Whether the package is installed picks the positive label. Either way the click goes to
    // installOrOpenAppForPackage, and the negative OK button does nothing.
    final boolean isPackageInstalled = AppUtils.isPackageInstalled(packageName, activity);

    new Alert.Builder().title(activity.getString(R.string.dialog_successfully_account_created_title))
                       .message(activity.getString(R.string.dialog_successfully_account_created, appName))
                       .positiveButtonText(isPackageInstalled ? R.string.actionsheet_open_app : R.string.service_install_app)
                       .negativeButtonText(R.string.ok)
                       .buttonListener(new ButtonListener() {
                         @Override
                         public void onDialogButtonClicked(int button)
                         {
                           if (button == DialogInterface.BUTTON_POSITIVE)
                           {
                             AppUtils.installOrOpenAppForPackage(packageName, activity);
                           }
                         }
                       })
                       .queue();
  }

  /**
   * Displays a dialog successful subscription or unsubscription
   *
   * @param isTrial
   * @param trialCycle
   * @param isUnsubscribe
   * @param offerName
   */
  public static void showPurchaseFlowFinishedDialog(boolean isTrial, String trialCycle, boolean isUnsubscribe, String offerName,
      final TransactionCallback originalTransactionCallback)
  {
    MobiLog.getLog().d(TAG, "BasePurchaseViewManager, showSubscriptionSuccessfulDialog()");

    // Strings are resolved through AppManager's context, not the current activity. The offer name
    // doubles as the title.
    Context ctx = AppManager.getContext();
    String title = offerName;
    String message;
    int str;
    // The two flags choose one of four strings: unsubscribe or subscribe, each for a trial or a
    // package.
    if (isUnsubscribe)
    {
      if (isTrial)
      {
        str = R.string.dialog_successfully_unsubscribed_to_trial;
      }
      else
      {
        str = R.string.dialog_successfully_unsubscribed_to_package;
      }
    }
    else
    {
      if (isTrial)
      {
        str = R.string.dialog_successfully_subscribed_to_trial;
      }
      else
      {
        str = R.string.dialog_successfully_subscribed_to_package;
      }
    }

    // Only a trial subscription also passes the cycle. For example, offer "Sports" with cycle "7
    // days" becomes getString(dialog_successfully_subscribed_to_trial, "Sports", "7 days").
    // Unsubscribing from that trial passes only "Sports".
    if (isTrial && !isUnsubscribe)
    {
      message = ctx.getString(str, offerName, trialCycle);
    }
    else
    {
      message = ctx.getString(str, offerName);
    }

    AbstractAlert.ButtonListener clickListener = new AbstractAlert.ButtonListener() {

      @Override
      public void onDialogButtonClicked(int button)
      {
        // Any button click reports success. A null callback is allowed and just skips the report.
        if (originalTransactionCallback != null)
        {
          originalTransactionCallback.onSuccess();
        }
      }
    };

    // No button texts are set here, so the buttons are whatever Alert.Builder provides by default.
    new Alert.Builder().title(title).message(message).buttonListener(clickListener).queue();
  }

  /**
   * @param activity activity
   * @param callback callback
   * @param title title
   * @param customLayoutId custom layout id
   * @param positiveButtonText positive button text
   * @param neutralButtonText neutral button text
   * @param negativeButtonText negative button text
   * @param customBackKeyListener custom back key listener
   * @param customOnShow custom on show
   * @return the inflated custom view, or null if no custom layout was given
   */
  @SuppressLint("InflateParams")
  public static View showOfferDialog(final Activity activity, final AbstractAlert.ButtonListener callback, String title, final int customLayoutId,
      String positiveButtonText, String neutralButtonText, String negativeButtonText, final OnKeyListener customBackKeyListener,
      final AbstractAlert.OnShowListener customOnShow)
  {
    // Inflation and view setup run on the calling thread, and only creating and showing the Dialog
    // is deferred.
    LayoutInflater adbInflater = LayoutInflater.from(activity);
    final View dialogView = adbInflater.inflate(R.layout.dialog_offers, null);
    TextView textViewTitle = (TextView) dialogView.findViewById(R.id.dialog_offers_title);
    // A null title hides the title view instead of showing empty text.
    if (title == null)
    {
      textViewTitle.setVisibility(View.GONE);
    }
    else
    {
      textViewTitle.setText(title);
    }

    View customView = null;
    // A value of -1 means no custom content, and the method then returns null. Every caller in
    // this file passes a layout and reads the returned view.
    if (customLayoutId != -1)
    {
      customView = adbInflater.inflate(customLayoutId, null);
      LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.dialog_offers_container);
      layout.addView(customView);
    }

    Button positiveButton = (Button) dialogView.findViewById(R.id.dialog_offers_positive_btn);
    if (positiveButtonText != null)
    {
      positiveButton.setText(positiveButtonText);
      // The buttons do not dismiss the dialog. They only forward a DialogInterface button
      // constant, so closing is up to the callback or to closeCurrentDialog.
      positiveButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (callback != null)
          {
            callback.onDialogButtonClicked(DialogInterface.BUTTON_POSITIVE);
          }
        }
      });
    }
    else
    {
      positiveButton.setVisibility(View.GONE);
    }

    Button neutralButton = (Button) dialogView.findViewById(R.id.dialog_offers_neutral_btn);
    if (neutralButtonText != null)
    {
      neutralButton.setText(neutralButtonText);
      neutralButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (callback != null)
          {
            callback.onDialogButtonClicked(DialogInterface.BUTTON_NEUTRAL);
          }
        }
      });
    }
    else
    {
      neutralButton.setVisibility(View.GONE);
    }

    Button negativeButton = (Button) dialogView.findViewById(R.id.dialog_offers_negative_btn);
    if (negativeButtonText != null)
    {
      negativeButton.setText(negativeButtonText);
      negativeButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v)
        {
          if (callback != null)
          {
            callback.onDialogButtonClicked(DialogInterface.BUTTON_NEGATIVE);
          }
        }
      });
    }
    else
    {
      negativeButton.setVisibility(View.GONE);
    }

    // When no button has text, the whole bar is hidden, as in both processing dialogs.
    if (positiveButtonText == null && neutralButtonText == null && negativeButtonText == null)
    {
      View buttonsContainer = dialogView.findViewById(R.id.dialog_offers_buttons_container);
      buttonsContainer.setVisibility(View.GONE);
    }

    // Posted even when already on the main thread. The dialog appears only after this method
    // returns, and any runnable that callers post later runs after this one.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run()
      {
        final Dialog dialog = new Dialog(activity);
        // Window setup and the content view are applied only when a back-key listener is given.
        // Every caller in this file passes one.
        if (customBackKeyListener != null)
        {
          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          // A fully transparent window background lets only the inflated layout's own background
          // show.
          dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
          dialog.setContentView(dialogView);
        }

        dialog.setOnShowListener(new OnShowListener() {
          @Override
          public void onShow(DialogInterface dialogInterface)
          {
            // The key handling is attached once the dialog is showing. Without a custom listener,
            // releasing back finishes the activity and then dismisses the dialog.
            if (customBackKeyListener != null)
            {
              dialog.setOnKeyListener(customBackKeyListener);
            }
            else
            {
              OnKeyListener keyListener = new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                {
                  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                  {
                    activity.finish();
                    dialog.dismiss();
                  }

                  return true;
                }
              };

              dialog.setOnKeyListener(keyListener);
            }

            // Registering only after the dialog is visible is what closeCurrentDialog depends on.
            // It replaces any dialog tracked before.
            setCurrentDialog(dialog);
            if (customOnShow != null)
            {
              customOnShow.onShow(dialog);
            }
          }
        });

        dialog.setCanceledOnTouchOutside(false);
        // If the activity was destroyed before this runnable ran, nothing is shown. The show
        // listener then never fires, so the dialog is not tracked and customOnShow never runs.
        if (!activity.isDestroyed())
        {
          dialog.show();
        }
      }
    });

    // This is returned before the posted runnable runs, so the view is not attached to a window
    // yet.
    return customView;
  }

  /**
   * Display error message for subscription update not supported (secondary auth for example)
   *
   * @param context
   * @param existingOffer
   */
  public static void showSubscriptionUpdateNotSupportedMessage(Context context, OfferDetails existingOffer)
  {
    // The error text is formatted with the carrier name, and the alert is queued like the others.
    String error_message = context.getString(R.string.secondary_auth_subscribe_error_text, context.getString(R.string.carrier_name));
    new Alert.Builder().title(R.string.secondary_auth_subscribe_error_title).message(error_message).queue();
  }

  /**
   * Alert for offer purchase failure
   *
   * @param e
   */
  public static void showSubscriptionProcessingError(Throwable e)
  {
    // The builder is seeded with the throwable but shows the standard purchase-failure title and
    // text, with analytics turned off.
    new ErrorAlert.Builder(e).title(R.string.dialog_purchase_failure_title)
                             .message(R.string.dialog_purchase_failure_text)
                             .noAnalytics()
                             .queue();
  }
}
