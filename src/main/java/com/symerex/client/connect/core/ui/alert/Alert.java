package com.symerex.client.connect.core.ui.alert;

import android.content.DialogInterface;
import android.view.View;

/**
 * Basic {@link android.app.AlertDialog} alert, created through its {@link Builder}
 * <p/>
 */
public class Alert extends AbstractAlert {

    @Override
    protected void initLoggerTag() {
        // This reassigns the static tag shared by all alerts, so log lines from other alert types
        // created afterwards carry this name too.
        TAG = Alert.class.getSimpleName();
    }

    /**
     * Builder constructor
     *
     * @param builder
     */
    Alert(Builder builder) {
        super(builder);
    }

    @Override
    public boolean isRepeatable() {
        // Basic alerts are marked repeatable for the queue subject.
        return true;
    }

    /**
     * This builder overrides each setter only to narrow the return type to Builder, so chained
     * calls stay public and typed. The behaviour and validation come from AbstractAlertBuilder.
     */
    public static class Builder extends AbstractAlertBuilder {

        /**
         * Set the positive button text
         *
         * @param positiveButtonTextId
         * @return this
         */
        @Override
        public Builder positiveButtonText(int positiveButtonTextId) {
            return (Builder) super.positiveButtonText(positiveButtonTextId);
        }

        /**
         * Set the negative button text
         *
         * @param negativeButtonTextId
         * @return this
         */
        @Override
        public Builder negativeButtonText(int negativeButtonTextId) {
            return (Builder) super.negativeButtonText(negativeButtonTextId);
        }

        /**
         * Set the neutral button text
         *
         * @param neutralButtonTextId
         * @return this
         */
        @Override
        public Builder neutralButtonText(int neutralButtonTextId) {
            return (Builder) super.neutralButtonText(neutralButtonTextId);
        }

        @Override
        public Builder buttons(int positive, int neulral, int negative) {
            return (Builder) super.buttons(positive, neulral, negative);
        }

        /**
         * Set the title text
         *
         * @param title
         * @return this
         */
        @Override
        public Builder title(String title) {
            return (Builder) super.title(title);
        }

        /**
         * Set the title text
         *
         * @param titleId
         * @return this
         */
        @Override
        public Builder title(int titleId) {
            return (Builder) super.title(titleId);
        }

        /**
         * Set the message
         *
         * @param message
         * @return this
         */
        @Override
        public Builder message(String message) {
            return (Builder) super.message(message);
        }

        /**
         * Set the message
         *
         * @param messageId
         * @return this
         */
        @Override
        public Builder message(int messageId) {
            return (Builder) super.message(messageId);
        }

        /**
         * Set the custom view
         *
         * @param customView
         * @return this
         */
        @Override
        public Builder customView(View customView) {
            return (Builder) super.customView(customView);
        }

        /**
         * Set the custom view by using the layout id
         *
         * @param customLayoutId
         * @return this
         */
        @Override
        public Builder customView(int customLayoutId) {
            return (Builder) super.customView(customLayoutId);
        }

        /**
         * Set whether the dialog is cancelable
         *
         * @param cancelable
         * @return this
         */
        @Override
        public Builder isCancelable(boolean cancelable) {
            // This also clears cancelOnTouchOutside when cancelable is false.
            return (Builder) super.isCancelable(cancelable);
        }


        /**
         * Set whether the dialog is fatal.
         * If true (a fatal error), all the app will close after interacting with the dialog
         *
         * @param isFatal
         * @return this
         */
        @Override
        public Builder isFatal(boolean isFatal) {
            // A fatal alert ignores the cancelable settings and closes the app when it is
            // dismissed.
            return (Builder) super.isFatal(isFatal);
        }

        /**
         * Set whether to cancel when the user touches outside the dialog
         *
         * @param cancel
         * @return this
         */
        @Override
        public Builder cancelOnTouchOutside(boolean cancel) {
            // Passing true also makes the alert cancelable.
            return (Builder) super.cancelOnTouchOutside(cancel);
        }

        /**
         * Set the builder's dialog button listener
         *
         * @param buttonListener
         * @return this
         */
        @Override
        public Builder buttonListener(AbstractAlert.ButtonListener buttonListener) {
            return (Builder) super.buttonListener(buttonListener);
        }

        /**
         * Set the builder's on show listener
         *
         * @param onShowListener
         * @return this
         */
        @Override
        public Builder onShowListener(AbstractAlert.OnShowListener onShowListener) {
            return (Builder) super.onShowListener(onShowListener);
        }

        /**
         * Set the builder's on cancel listener
         *
         * @param onCancelListener
         * @return this
         */
        @Override
        public Builder onCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            return (Builder) super.onCancelListener(onCancelListener);
        }

        /**
         * Set the builder's on dismiss listener
         *
         * @param onDismissListener
         * @return this
         */
        @Override
        public Builder onDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            return (Builder) super.onDismissListener(onDismissListener);
        }

        /**
         * Set the builder's onFailedToShowCallback listener
         *
         * @param onFailedToShowCallback
         * @return this
         */
        @Override
        public Builder onFailedToShowCallback(AbstractAlert.FailedToShowCallback onFailedToShowCallback) {
            return (Builder) super.onFailedToShowCallback(onFailedToShowCallback);
        }

        @Override
        protected Alert build() {
            // The constructor validates the buttons and throws IllegalStateException for an
            // invalid combination.
            return new Alert(this);
        }
    }
}
