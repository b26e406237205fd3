/*
 * Builds and shows one AlertDialog at a time from settings copied out of a builder. The
 * constructor runs init, then initLoggerTag, then validate, so subclasses can rename the log tag
 * and the button rules are checked against the copied values. The static flag sIsShowingDialog is
 * shared by every alert and gates both queue, which hands the alert to ActivityAlertUtil, and
 * showOnActivity. The flag is set when a dialog starts to show and is cleared on dismiss, when the
 * activity turns out to be destroyed before showing, or through resetDialog.
 */
package com.symerex.client.connect.core.ui.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;

import com.metova.cappuccino.Cappuccino;
import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.UIUtils;
import com.symerex.client.connect.core.util.rx.QueueSubject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines an abstract dialog alert.  You may want to use one of the following concrete alerts:
 * <ul>
 * <li>{@link com.symerex.client.connect.core.ui.alert.Alert}: {@link android.app.AlertDialog} with support for a custom layout.</li>
 * <li>{@link com.symerex.client.connect.core.ui.alert.ErrorAlert}: alert used for errors.</li>
 * </ul>
 * <p/>
 */
public abstract class AbstractAlert implements QueueSubject.RepeatableItem {

    /**
     * Static, so a subclass's initLoggerTag reassigns it for every alert, not just for its own
     * instance.
     */
    protected static String TAG = AbstractAlert.class.getSimpleName();

    /**
     * Bound to the main looper, so the runnables posted by show run on the UI thread whichever
     * thread calls show.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final int DIALOG_THEME = R.style.FlavoredDialogTheme;

    /**
     * True from the moment showOnActivity accepts an alert until its dialog is dismissed; while it
     * is true, queue and showOnActivity reject new alerts.
     */
    private static boolean sIsShowingDialog = false;

    public interface ButtonListener {

        @Retention(RetentionPolicy.SOURCE)
        @IntDef({BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE})
        @interface DialogButton {
        }

        /**
         * These values equal the platform's DialogInterface button constants, which the click
         * listener in showOnActivity translates into them.
         */
        int BUTTON_POSITIVE = -1;

        int BUTTON_NEUTRAL = -3;

        int BUTTON_NEGATIVE = -2;

        /**
         * Callback for dialog button click
         *
         * @param button  DialogInterface.BUTTON_POSITIVE
         *                || DialogInterface.BUTTON_NEUTRAL
         *                || DialogInterface.BUTTON_NEGATIVE
         */
        void onDialogButtonClicked(@DialogButton int button);
    }

    public interface OnShowListener {

        void onShow(Dialog dialog);
    }

    public interface FailedToShowCallback {
        void onFailedToShow();
    }

    /**
     * Each text pairs a literal with a resource id; an id of -1 means no id, and toValidString
     * prefers the id when both are set.
     */
    protected String title;
    protected int titleId;
    protected String message;
    protected int messageId;
    protected View customView;
    protected int customLayoutId;
    protected int positiveButtonTextId;
    protected int neutralButtonTextId;
    protected int negativeButtonTextId;
    protected boolean isCancelable;
    protected boolean isFatal;
    protected boolean cancelOnTouchOutside;
    protected OnShowListener onShowListener;
    protected DialogInterface.OnCancelListener onCancelListener;
    protected DialogInterface.OnDismissListener onDismissListener;
    protected ButtonListener buttonListener;
    protected FailedToShowCallback onFailedToShowCallback;

    private AbstractAlert() {
        // Private constructor
    }

    /**
     * Builder constructor
     *
     * @param builder
     */
    AbstractAlert(AbstractAlertBuilder builder) {
        // init must run first because validate reads the button ids it copies.
        init(builder);
        initLoggerTag();
        validate();
    }

    /**
     * Clears the shared showing flag without dismissing any dialog, so the next queue or
     * showOnActivity call goes through.
     */
    public static void resetDialog() {
        AbstractAlert.sIsShowingDialog = false;
    }

    /**
     * Initialize variables
     *
     * @param builder
     */
    protected void init(AbstractAlertBuilder builder) {
        title = builder.title;
        titleId = builder.titleId;
        message = builder.message;
        messageId = builder.messageId;
        customView = builder.customView;
        customLayoutId = builder.customLayoutId;
        positiveButtonTextId = builder.positiveButtonTextId;
        neutralButtonTextId = builder.neutralButtonTextId;
        negativeButtonTextId = builder.negativeButtonTextId;
        isCancelable = builder.isCancelable;
        isFatal = builder.isFatal;
        cancelOnTouchOutside = builder.cancelOnTouchOutside;
        buttonListener = builder.buttonListener;
        onShowListener = builder.onShowListener;
        onCancelListener = builder.onCancelListener;
        onDismissListener = builder.onDismissListener;
        onFailedToShowCallback = builder.onFailedToShowCallback;
    }

    /**
     * Initialize the logger tag
     */
    protected void initLoggerTag() {
        // empty body for default behavior
    }

    /**
     * Validate
     */
    protected void validate() {
        // -1 marks an absent button. A negative button needs a positive one and a neutral button
        // needs a negative one, so a neutral alone, or a negative without a positive, throws; the
        // builder defaults of positive ok with neutral and negative at -1 pass.
        boolean positiveButtonExists = (positiveButtonTextId != -1);
        boolean neutralButtonExists = (neutralButtonTextId != -1);
        boolean negativeButtonExists = (negativeButtonTextId != -1);
        if (negativeButtonExists && !positiveButtonExists) {
            throw new IllegalStateException("Negative button set, but positive button is null!");
        } else if (neutralButtonExists && !negativeButtonExists) {
            throw new IllegalStateException("Neutral button set, but negative button is null!");
        }
    }

    public void queue() {
        // When a dialog is already up, the alert is dropped rather than held, and only
        // onFailedToShowCallback and the debug log report it.
        if (!sIsShowingDialog) {
            ActivityAlertUtil.getInstance().sendAlertToActivity(this);
        } else {
            if (onFailedToShowCallback != null) {
                onFailedToShowCallback.onFailedToShow();
            }
            MobiLog.getLog().d(TAG, "Dialog is already shown, ignoring new dialog: {}", this);
        }
    }

    public void show(final Activity activity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showOnActivity(activity);
            }
        });
    }

    /**
     * Holds the dialog most recently created by any alert; a button click sets it to null.
     */
    private static AlertDialog sDialog;

    /**
     * Show the dialog on the activity
     *
     * @param activity
     */
    protected void showOnActivity(final Activity activity) {
        // A null or destroyed activity is rejected the same way as an already shown dialog.
        // Setting the flag here, before the dialog is built, makes any other call that arrives
        // meanwhile fail.
        if (activity == null || activity.isDestroyed() || sIsShowingDialog) {
            if (onFailedToShowCallback != null) {
                onFailedToShowCallback.onFailedToShow();
            }
            MobiLog.getLog().d(TAG, "Dialog is already shown, ignoring new dialog: {}", this);
            return;
        } else {
            sIsShowingDialog = true;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(activity, DIALOG_THEME);

        // Title and message each fall back to their literal when their id is -1, and either may
        // end up null when neither was set.
        adb.setTitle(toValidString(title, titleId, activity))
                .setMessage(toValidString(message, messageId, activity));

        // The inflated view is stored in customView, so a later showOnActivity on this alert skips
        // inflation and reuses that view.
        if (customView == null && customLayoutId != -1) {
            LayoutInflater adbInflater = LayoutInflater.from(activity);
            customView = adbInflater.inflate(customLayoutId, null);
        }

        if (customView != null) {
            adb.setView(customView);
        }

        final DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each button dismisses the dialog itself, which runs the dismiss listener below
                // and clears the shared flag, before buttonListener learns which button was
                // pressed.
                dialog.dismiss();
                sDialog = null;
                if (buttonListener != null) {
                    @ButtonListener.DialogButton int buttonId;
                    // Any which value other than neutral or negative maps to BUTTON_POSITIVE.
                    switch (which) {
                        case DialogInterface.BUTTON_NEUTRAL:
                            buttonId = ButtonListener.BUTTON_NEUTRAL;
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            buttonId = ButtonListener.BUTTON_NEGATIVE;
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                        default:
                            buttonId = ButtonListener.BUTTON_POSITIVE;
                            break;
                    }
                    buttonListener.onDialogButtonClicked(buttonId);
                }
            }
        };

        if (positiveButtonTextId != -1) {
            adb.setPositiveButton(activity.getString(positiveButtonTextId), buttonClickListener);
        }
        if (neutralButtonTextId != -1) {
            adb.setNeutralButton(activity.getString(neutralButtonTextId), buttonClickListener);
        }
        if (negativeButtonTextId != -1) {
            adb.setNegativeButton(activity.getString(negativeButtonTextId), buttonClickListener);
        }

        adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared before any listener runs, so an alert queued from onDismissListener is
                // accepted.
                sIsShowingDialog = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
                // A fatal alert sends a local close-app broadcast on every dismissal, whichever
                // button or path closed it.
                if (isFatal) {
                    // Close the app if the error is fatal
                    Intent killIntent = new Intent("com.symerex.mobiconnect.CLOSE_APP");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(killIntent);
                }
            }
        });

        sDialog = adb.create();
        // A fatal dialog is never cancelable, and cancelling on an outside touch also needs
        // cancelable. For example, isFatal=false, isCancelable=true, cancelOnTouchOutside=false
        // gives cancelable true but no outside cancel, while isFatal=true gives false for both.
        boolean cancelable = !isFatal && isCancelable;
        boolean cancelableOnTouchOutside = cancelable && cancelOnTouchOutside;
        sDialog.setCancelable(cancelable);
        sDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);

        // Checks isCancelable rather than the computed value, so a fatal alert still gets this
        // listener even though it cannot be cancelled.
        if (isCancelable) {
            sDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(dialog);
                    }
                }
            });
        }

        sDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // sDialog is static and a button click sets it to null, so this check guards the
                // lookups below.
                if (sDialog != null) {
                    // The platform ids parentPanel and titleDivider are looked up by name at run
                    // time; if either view is absent, the step that uses it is skipped.
                    int parentPanelId = activity.getResources().getIdentifier("parentPanel", "id", "android");
                    if (sDialog.findViewById(parentPanelId) != null) {
                        Cappuccino.setTagForTesting();
                    }
                    int titleDivider = activity.getResources().getIdentifier("titleDivider", "id", "android");
                    View divider = sDialog.findViewById(titleDivider);
                    if (divider != null) {
                        divider.setBackgroundColor(UIUtils.getColor(activity, R.color.highlight));
                    }
                    if (onShowListener != null) {
                        onShowListener.onShow(sDialog);
                    }
                }
            }
        });

        // The activity may be destroyed between the check at the top and this point; in that case
        // the flag is released here, because no dismiss callback will ever clear it.
        if (!activity.isDestroyed()) {
            sDialog.show();
        } else {
            sIsShowingDialog = false;
        }
    }

    /**
     * Helper method that will check to be sure that a string id and a string value were not BOTH supplied.
     * <p/>
     * If the string id is valid, it will take precedence over the passed string value.
     *
     * @param s  a string literal
     * @param id the id of a string resource
     * @return the string value represented by the string id, or just the raw string if no string id exists
     */
    protected String toValidString(String s, int id, Context context) {
        // The resource id wins: with id -1 and s "Hi" the result is "Hi", and with any other id
        // the string resource replaces s.
        if (id != -1) {
            return context.getString(id);
        }
        return s;
    }

    @Override
    public String toString() {
        // Used by the debug log lines in queue and showOnActivity; it lists the texts and button
        // ids but not the flags or listeners.
        return "Alert {" +
                "title='" + title + '\'' +
                ", titleId=" + titleId +
                ", message='" + message + '\'' +
                ", messageId=" + messageId +
                ", positiveButtonTextId=" + positiveButtonTextId +
                ", neutralButtonTextId=" + neutralButtonTextId +
                ", negativeButtonTextId=" + negativeButtonTextId +
                '}';
    }
}
