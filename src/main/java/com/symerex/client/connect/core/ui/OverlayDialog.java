package com.symerex.client.connect.core.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.symerex.client.connect.core.R;

/**
 * Utility class to show an overlay dialog.
 */
public class OverlayDialog {
    private boolean mIsVisible;
    private Dialog mDialog;

    /**
     * Shows an overlay dialog with the given layout. Activity is mandatory. Other parameters are
     * optional. User needs to handle the button clicks and apply the visibility state of
     * explicitly.
     * The method shouldn't be called from a non UI thread.
     *
     * @param activity            activity
     * @param layoutId            the layout ID
     * @param positiveBtnId       ok button id
     * @param negativeBtnId       cancel button id
     * @param onClickListener     dialog button click listener
     * @param onCancelListener    dialog cancel listener
     * @param onDialogShowListener dialog show listener
     * @param onDismissListener   dialog dismiss listener
     * @return custom View
     */
    @SuppressLint("InflateParams")
    public View show(Activity activity, int layoutId, final int positiveBtnId,
              final int negativeBtnId, final DialogInterface.OnClickListener onClickListener, final OnCancelListener onCancelListener,
              final OnShowListener onDialogShowListener, final OnDismissListener onDismissListener) {

        // A layout id of -1 shows nothing and returns null.
        View customView = null;

        if (layoutId != -1) {
            customView = LayoutInflater.from(activity).inflate(layoutId, null);
            show(activity, customView, positiveBtnId, negativeBtnId, onClickListener, onCancelListener,
            onDialogShowListener, onDismissListener, -1, null);
        }
        return customView;
    }

    /**
     * The overload method used to show a CheckBox dialog using the given layout.
     * @param activity  the activity
     * @param layoutId  the layout ID
     * @param positiveBtnId   the ok button ID
     * @param checkBoxId  ID of the CheckBox in the layout
     * @param onClickListener  the on click listener for the button
     * @param onCancelListener the on cancel listener
     * @param onDialogShowListener the on show listener
     * @param onDismissListener  the dismiss listener
     * @param onCheckedListener  the checked change listener for the CheckBox
     * @return the custom view
     */
    @SuppressLint("InflateParams")
    public View showCheckBoxDialog(Activity activity, int layoutId, final int positiveBtnId,
                      final int checkBoxId, final DialogInterface.OnClickListener onClickListener, final OnCancelListener onCancelListener,
                      final OnShowListener onDialogShowListener, final OnDismissListener onDismissListener,
                      final OnCheckedChangeListener onCheckedListener) {
        // The dialog gets no negative button; the checkbox listener is attached when checkBoxId is
        // not -1.
        View customView = null;

        if (layoutId != -1) {
            customView = LayoutInflater.from(activity).inflate(layoutId, null);
            show(activity, customView, positiveBtnId, -1, onClickListener, onCancelListener,
                onDialogShowListener, onDismissListener, checkBoxId, onCheckedListener);
        }
        return customView;
    }

    /**
     * Shows an overlay dialog with the given view. Activity is mandatory. Other parameters are
     * optional. User needs to handle the button clicks and apply the visibility state of
     * explicitly.
     * The method shouldn't be called from a non UI thread.
     *
     * @param activity            activity
     * @param customView          custom view
     * @param positiveBtnId       ok button id
     * @param negativeBtnId       cancel button id
     * @param onClickListener     dialog button click listener
     * @param onCancelListener    dialog cancel listener
     * @param onDialogShowListener dialog show listener
     * @param onDismissListener   dialog dismiss listener
     * @param checkBoxId  ID of the CheckBox in the customView
     * @param onCheckedListener  the checked change listener for the CheckBox
     */
    private void show(final Activity activity, final View customView, final int positiveBtnId,
              final int negativeBtnId, final DialogInterface.OnClickListener onClickListener, final OnCancelListener onCancelListener,
              final OnShowListener onDialogShowListener, final OnDismissListener onDismissListener, final int checkBoxId, final OnCheckedChangeListener onCheckedListener) {
        // Must run on the main thread. A thread without a looper fails here before the equality
        // check could hit a null.
        if (Looper.myLooper() == null || Looper.getMainLooper() == null) {
            throw new IllegalThreadStateException("Looper is null");
        }

        if (!Looper.myLooper().equals(Looper.getMainLooper())) {
            throw new IllegalThreadStateException("Show method should be called from main thread");
        }

        // Only one dialog per instance; a call while showing is ignored and its listeners are
        // dropped.
        if (mIsVisible) {
            return;
        }
        mDialog = new Dialog(activity, R.style.OverlayDialog);
        View.OnClickListener onDialogClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a click listener the buttons do nothing, not even dismiss. With one, any
                // click dismisses after reporting.
                if (onClickListener != null) {
                    if (v.getId() == positiveBtnId) {
                        onClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    } else if (v.getId() == negativeBtnId) {
                        onClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    mDialog.dismiss();
                }
            }
        };

        if (positiveBtnId != -1) {
            // Any id other than -1 must exist in the custom view, or this throws.
            customView.findViewById(positiveBtnId).setOnClickListener(onDialogClick);
        }

        if (negativeBtnId != -1) {
            customView.findViewById(negativeBtnId).setOnClickListener(onDialogClick);
        }

        if (checkBoxId != -1)
        {
            ((CheckBox)customView.findViewById(checkBoxId)).setOnCheckedChangeListener(onCheckedListener);
        }

        mDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The visible flag is set in the show callback, not here, so it only turns true
                // once the dialog is really shown.
                mIsVisible = true;
                if (onDialogShowListener != null) {
                    onDialogShowListener.onShow(dialog);
                }
            }
        });

        mDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsVisible = false;
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });

        mDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialog);
                }
            }
        });

        mDialog.setContentView(customView);
        if (!activity.isDestroyed()) {
            mDialog.show();
        } else {
            // Nothing was shown, so the flag stays false and a later call may try again.
            mIsVisible = false;
        }
    }

    /**
     * Dismiss an overlay dialog.
     */
    public void dismissOverlayDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns whether overlay is open or not.
     *
     * @return visible or not
     */
    public boolean isVisible() {
        return mIsVisible;
    }

}
