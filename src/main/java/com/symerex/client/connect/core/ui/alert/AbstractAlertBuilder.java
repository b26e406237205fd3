package com.symerex.client.connect.core.ui.alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.symerex.client.connect.core.R;

/**
 * Abstract {@link android.app.AlertDialog} Builder for creating new dialog builders
 * <p/>
 */
public abstract class AbstractAlertBuilder {

    protected String title;
    protected int titleId = -1;
    protected String message;
    protected int messageId = -1;
    protected View customView;
    protected int customLayoutId = -1;
    /**
     * The positive button defaults to OK, so an alert always has one unless it is set to -1, which
     * then also rules out negative and neutral buttons.
     */
    protected int positiveButtonTextId = R.string.ok;
    protected int neutralButtonTextId = -1;
    protected int negativeButtonTextId = -1;
    protected boolean isCancelable = true;
    protected boolean isFatal = false;
    protected boolean cancelOnTouchOutside = true;
    protected AbstractAlert.OnShowListener onShowListener;
    protected DialogInterface.OnCancelListener onCancelListener;
    protected DialogInterface.OnDismissListener onDismissListener;
    protected AbstractAlert.ButtonListener buttonListener;
    protected AbstractAlert.FailedToShowCallback onFailedToShowCallback;

    /**
     * Constructor. Only extensions of this class can instantiate.
     */
    protected AbstractAlertBuilder() {
    }

    /**
     * Set the title text
     *
     * @param title
     * @return this
     */
    protected AbstractAlertBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the title text
     *
     * @param titleId
     * @return this
     */
    protected AbstractAlertBuilder title(int titleId) {
        this.titleId = titleId;
        return this;
    }

    /**
     * Set the message
     *
     * @param message
     * @return this
     */
    protected AbstractAlertBuilder message(String message) {
        this.message = message;
        return this;
    }

    /**
     * Set the message
     *
     * @param messageId
     * @return this
     */
    protected AbstractAlertBuilder message(int messageId) {
        this.messageId = messageId;
        return this;
    }

    /**
     * Set the custom view
     *
     * @param customView
     * @return this
     */
    protected AbstractAlertBuilder customView(View customView) {
        this.customView = customView;
        return this;
    }

    /**
     * Set the custom view by using the layout id
     *
     * @param customLayoutId
     * @return this
     */
    protected AbstractAlertBuilder customView(int customLayoutId) {
        this.customLayoutId = customLayoutId;
        return this;
    }

    /**
     * Set the positive button text
     *
     * @param positiveButtonTextId
     * @return this
     */
    protected AbstractAlertBuilder positiveButtonText(int positiveButtonTextId) {
        this.positiveButtonTextId = positiveButtonTextId;
        return this;
    }

    /**
     * Set the negative button text
     *
     * @param negativeButtonTextId
     * @return this
     */
    protected AbstractAlertBuilder negativeButtonText(int negativeButtonTextId) {
        this.negativeButtonTextId = negativeButtonTextId;
        return this;
    }

    /**
     * Set the neutral button text
     *
     * @param neutralButtonTextId
     * @return this
     */
    protected AbstractAlertBuilder neutralButtonText(int neutralButtonTextId) {
        this.neutralButtonTextId = neutralButtonTextId;
        return this;
    }

    /**
     * The same validation rules apply: pass -1 to omit a button, and a neutral button needs a
     * negative one.
     */
    protected AbstractAlertBuilder buttons(int positive, int neulral, int negative) {
        this.positiveButtonTextId = positive;
        this.neutralButtonTextId = neulral;
        this.negativeButtonTextId = negative;
        return this;
    }

    /**
     * Set whether the dialog is cancelable
     *
     * @param cancelable
     * @return this
     */
    protected AbstractAlertBuilder isCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        // Turning cancelable off also turns off outside-touch cancel, so the two flags stay
        // consistent.
        if (!isCancelable) {
            this.cancelOnTouchOutside = false;
        }
        return this;
    }

    /**
     * Set whether the dialog is fatal.
     * If true (a fatal error), all the app will close after interacting with the dialog
     *
     * @param isFatal
     * @return this
     */
    protected AbstractAlertBuilder isFatal(boolean isFatal) {
        this.isFatal = isFatal;
        return this;
    }

    /**
     * Set whether to cancel when the user touches outside the dialog
     *
     * @param cancel
     * @return this
     */
    protected AbstractAlertBuilder cancelOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        // Enabling outside-touch cancel forces cancelable on. The last of these two calls decides
        // the combination.
        if (cancelOnTouchOutside) {
            this.isCancelable = true;
        }
        return this;
    }

    /**
     * Set the builder's dialog button listener
     *
     * @param buttonListener
     * @return this
     */
    protected AbstractAlertBuilder buttonListener(AbstractAlert.ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
        return this;
    }

    /**
     * Set the builder's on show listener
     *
     * @param onShowListener
     * @return this
     */
    protected AbstractAlertBuilder onShowListener(AbstractAlert.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
        return this;
    }

    /**
     * Set the builder's on cancel listener
     *
     * @param onCancelListener
     * @return this
     */
    protected AbstractAlertBuilder onCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /**
     * Set the builder's on dismiss listener
     *
     * @param onDismissListener
     * @return this
     */
    protected AbstractAlertBuilder onDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    /**
     * Set the builder's onFailedToShowCallback listener
     *
     * @param onFailedToShowCallback
     * @return this
     */
    protected AbstractAlertBuilder onFailedToShowCallback(AbstractAlert.FailedToShowCallback onFailedToShowCallback) {
        this.onFailedToShowCallback = onFailedToShowCallback;
        return this;
    }

    /**
     * Build the dialog
     *
     * @return the built alert
     */
    protected abstract AbstractAlert build();

    /**
     * Queues up the instance of the dialog. Added the {@link com.symerex.client.connect.core.ui.alert.AbstractAlert}
     * object to the queue of dialogs waiting be shown.
     * <p/>
     * See {@link #show(android.app.Activity)} if you would like to add the dialog
     * to the top of the queue. Or if should show now without queueing.
     */
    public void queue() {
        // A new alert is built on each call, so the builder can be reused, but any View given to
        // customView is shared between them.
        AbstractAlert alertDialog = build();
        alertDialog.queue();
    }

    /**
     * Show the instance of the dialog. Bypasses the other
     * waiting instances in the queue to show the dialog
     * immediately.
     * <p/>
     * See {@link #queue()} if you would like to add the dialog
     * to the bottom of the queue. Rather than jumping the
     * line.
     */
    public void show(Activity context) {
        // This skips the queue and the early guard check; showOnActivity still refuses when
        // another dialog is showing.
        AbstractAlert alertDialog = build();
        alertDialog.show(context);
    }
}
