/*
 * Builds and shows an error dialog whose title, message and analytics labels come from an
 * ErrorType, with values set on the builder taking precedence. A Builder is made from an
 * ErrorType, a guide error kind, a Throwable or an earlier alert. When debug logging is on,
 * build() also captures a creation stack trace. init copies the builder state and fills in
 * defaults, and validate demands a button. showOnActivity logs the error, reports it to analytics,
 * then shows the dialog, or for a network error in airplane mode shows a separate airplane-mode
 * error instead. A DefaultErrorListener is told when the user dismisses the dialog.
 */
package com.symerex.client.connect.core.ui.alert;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.symerex.client.connect.core.R;
import com.symerex.client.connect.core.analytics.Analytics;
import com.symerex.client.connect.core.log.MobiLog;
import com.symerex.client.connect.core.util.ClientConfigManager;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.guide.TVGuide;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.NetworkUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit.RetrofitError;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorAlert extends AbstractAlert {
	/**
	 * Category value that makes logAnalytics report nothing; set by Builder.noAnalytics.
	 */
	private static final String ANALYTICS_NONE = "NONE";
	private static final String SEPARATOR = "\n================================================\n";
	private Throwable throwable;
	private ErrorType errorType;
	private String analyticsErrorCategory;
	private String analyticsErrorType;
	private String analyticsErrorMessage;
	/**
	 * Stack at creation time, filled only when CONFIG_DEBUG_LOG is on as the alert is built;
	 * otherwise it stays null.
	 */
	private String stackTrace;
	private DefaultErrorListener onErrorDismissed;

	/**
	 * Resolves the dialog text in three layers: per-type defaults from the switch, then any
	 * resource ids or analytics labels set on the builder, then a valid message or title string,
	 * which clears its id to -1 so the string is used. For example, a SERVER_ERROR builder with no
	 * overrides ends with server_error_title and no_data_error; if it also carries a message
	 * string, messageId becomes -1.
	 */
	@Override
	protected void init(AbstractAlertBuilder alertBuilder) {
		super.init(alertBuilder);
		Builder builder = (Builder) alertBuilder;
		onErrorDismissed = builder.onErrorDismissed;
		errorType = builder.errorType;
		analyticsErrorMessage = builder.analyticsErrorMessage;
		throwable = builder.throwable;

		// MEDIA_ERROR sets no analytics labels here, so for that type they come only from the
		// builder.
		switch (errorType) {
			case NETWORK_ERROR :
				titleId = R.string.network_error_title;
				messageId = R.string.network_state_error_message_launch;
				analyticsErrorType = "Generic network error";
				analyticsErrorCategory = "error_network";
				break;
			case SERVER_ERROR :
				titleId = R.string.server_error_title;
				messageId = R.string.no_data_error;
				analyticsErrorType = "Generic server error";
				analyticsErrorCategory = "error_network";
				break;
			case DATA_ERROR :
				titleId = R.string.server_error_title;
				messageId = R.string.no_data_error;
				analyticsErrorType = "No data";
				analyticsErrorCategory = "error_network";
				break;
			case AUTHENTICATION_ERROR :
				titleId = R.string.auth_failure_header;
				messageId = R.string.error_mag_auth_fail;
				analyticsErrorType = "Auth error";
				analyticsErrorCategory = "error_auth";
				break;
			case DEEPLINK_ERROR:
				titleId = R.string.deeplink_error_title;
				messageId = R.string.deeplink_error_message;
				analyticsErrorType = "Generic data error";
				analyticsErrorCategory = "error_network";
				break;
			case MEDIA_ERROR:
				titleId = R.string.media_error_title;
				messageId = R.string.media_error_message;
				break;
			default :
				titleId = R.string.server_error_title;
				messageId = R.string.generic_server_error;
				analyticsErrorType = "Generic data error";
				analyticsErrorCategory = "error_network";
				break;
		}

		// A builder id of -1 means none was given, so the type default stays.
		if (builder.messageId != -1) {
			messageId = builder.messageId;
		}

		if (builder.titleId != -1) {
			titleId = builder.titleId;
		}

		if(MobiUtil.isValid(builder.analyticsErrorType)){
			analyticsErrorType = builder.analyticsErrorType;
		}

		if(MobiUtil.isValid(builder.analyticsErrorCategory)){
			analyticsErrorCategory = builder.analyticsErrorCategory;
		}

		// Runs after the id overrides, so explicit text wins over any resource id.
		if (MobiUtil.isValid(message)) {
			messageId = -1;
		}

		if (MobiUtil.isValid(title)) {
			titleId = -1;
		}
	}

	@Override
	protected void initLoggerTag() {
		TAG = ErrorAlert.class.getSimpleName();
	}

	/**
	 * Error dialogs never close on an outside touch and must carry a positive button; a builder
	 * that never called button() or sequenceError() fails here with IllegalStateException.
	 */
	@Override
	protected void validate() {
		super.validate();
		cancelOnTouchOutside = false;
		if (positiveButtonTextId == -1) {
			throw new IllegalStateException("Button not set, Error Dialog should have a button!");
		}
	}

	/**
	 * Shows the alert with no fallback dismissal listener.
	 */
	@Override
	protected void showOnActivity(Activity activity) {
		this.showOnActivity(activity, null);
	}

	/**
	 * Without a live activity or an analytics tracker, nothing is logged or shown and only the
	 * failed-to-show callback runs.
	 */
	protected void showOnActivity(Activity activity, DefaultErrorListener onErrorListener) {
		if (activity == null || activity.isDestroyed() || Analytics.getTracker() == null) {
			if (onFailedToShowCallback != null) {
				onFailedToShowCallback.onFailedToShow();
			}
			return;
		}
		logError(activity);
		logAnalytics(activity);
		// In airplane mode a network error is replaced by the airplane-mode message and no
		// dismissal listener is attached, so DefaultErrorListener is not called for it.
		if (errorType == ErrorType.NETWORK_ERROR
				&& NetworkUtil.isAirplaneModeOn(activity)) {
			NetworkManager.showAirplaneModeError(activity);
		} else {
			// A listener set on the builder wins over the one passed in. The chosen listener is
			// kept in the field, so a later copy made through Builder(ErrorAlert) inherits it.
			onErrorDismissed = (onErrorDismissed != null ? onErrorDismissed : onErrorListener);
			if (onErrorDismissed != null) {
				onDismissListener = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onErrorDismissed.onUserDismissedError(errorType);
					}
				};
			}
			super.showOnActivity(activity);
		}
	}

	/**
	 * When no analytics message was given, the resolved dialog message is stored in the field and
	 * sent instead. Categories other than the three listed, NONE included, send nothing.
	 */
	private void logAnalytics(Activity activity) {

		if (MobiUtil.isEmpty(analyticsErrorMessage)) {
			analyticsErrorMessage = toValidString(message, messageId, activity);
		}

		switch (analyticsErrorCategory) {
			case "error_network":
				Analytics.logNetworkError(analyticsErrorType, analyticsErrorMessage);
				break;
			case "error_auth":
				Analytics.logAuthError(analyticsErrorType, analyticsErrorMessage);
				break;
			case "error_subscription":
				Analytics.logPurchaseError(analyticsErrorType, analyticsErrorMessage);
				break;
			case ANALYTICS_NONE:
				break;
		}
	}

	/**
	 * Writes an info entry for every shown alert. With CONFIG_DEBUG_LOG on, it also writes an
	 * error entry holding the alert details, the stack at creation and, when present, the causing
	 * exception's trace.
	 */
	private void logError(Activity activity) {
		if (activity != null) {
			MobiLog.getLog().i(TAG, "ErrorAlert, Handled error. " + this.toString(activity));

			if (ClientConfigManager.getInstance().getBool("CONFIG_DEBUG_LOG")) {
				StringBuilder logMessage = new StringBuilder();

				logMessage
						.append(SEPARATOR)
						.append("Error Alert dialog was shown. Here are dialog details:\n")
						.append(this.toString(activity))
						.append("\n\nFollowing is stack trace of moment when Error Alert was created and queued.")
						.append(SEPARATOR)
						.append(stackTrace);

				if (throwable != null) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					throwable.printStackTrace(pw);

					logMessage.append(SEPARATOR)
							.append("Error Alert was caused by particular exception.")
							.append(" Following is stack trace of that exception.")
							.append(SEPARATOR)
							.append(sw.toString()).append(SEPARATOR);
				}

				MobiLog.getLog().e(TAG, logMessage.toString());
			}
		}
	}

	/**
	 * Unresolved form: the button text appears as a raw integer id, and title or message may be
	 * null when ids were used.
	 */
	@Override
	public String toString() {
		return "Error Alert: ErrorType='" + errorType + "', Title='" + title + "', Message='" + message +
				"', IsCancelable='" + isCancelable + "', IsFatalError='" + isFatal + "'"
				+ ", CloseButtonText='" + positiveButtonTextId
				//analytics
				+ "', Analytics.Category='" + analyticsErrorCategory
				+ "', Analytics.Type='" + analyticsErrorType + "', Analytics.Message='" + analyticsErrorMessage + "'";
	}

	/**
	 * Same fields as toString(), but title, message and button text are resolved through the
	 * context.
	 */
	public String toString(Context ctx) {
		return "Error Alert: ErrorType='" + errorType + "', Title='" + toValidString(title, titleId, ctx)
				+ "', Message='" + toValidString(message, messageId, ctx) +
				"',\nIsCancelable='" + isCancelable + "', IsFatalError='" + isFatal + "'"
				+ ", CloseButtonText='" + toValidString("", positiveButtonTextId, ctx)
				//analytics
				+ "',\nAnalytics.Category='" + analyticsErrorCategory
				+ "', Analytics.Type='" + analyticsErrorType + "', Analytics.Message='" + analyticsErrorMessage + "'";
	}

	/**
	 * Fatal alerts and deep-link errors return true; all others return false.
	 */
	@Override
	public boolean isRepeatable() {
		return isFatal || errorType == ErrorType.DEEPLINK_ERROR;
	}

	/**
	 * Package-private: alerts are made through Builder.build().
	 */
	ErrorAlert(Builder builder) {
		super(builder);
		saveStackTrace();
	}

	/**
	 * Records the call stack at build time by printing a new Throwable, so debug logs show where
	 * the alert was created rather than where it was shown.
	 */
	private void saveStackTrace() {
		if (ClientConfigManager.getInstance().getBool("CONFIG_DEBUG_LOG")) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Throwable myException = new Throwable("Error Alert creation stack trace");
			myException.printStackTrace(pw);
			stackTrace = sw.toString();
		}
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	/**
	 * Resolved message text, whether it came from a string or a resource id.
	 */
	public String getMessage(Context context) {
		return toValidString(message, messageId, context);
	}

	public interface DefaultErrorListener {
		void onUserDismissedError(ErrorType errorType);
	}

	/**
	 * Only these four guide kinds map directly; any other value falls back to SUCCESS.
	 */
	static ErrorType convertError(TVGuide.ErrorType error) {
		ErrorType errorType;
		switch (error) {
			case SUCCESS:
				errorType = ErrorType.SUCCESS;
				break;
			case GENERIC_ERROR:
				errorType = ErrorType.GENERIC_ERROR;
				break;
			case NETWORK_ERROR:
				errorType = ErrorType.NETWORK_ERROR;
				break;
			case SERVER_ERROR:
				errorType = ErrorType.SERVER_ERROR;
				break;
			default :
				errorType = ErrorType.SUCCESS;
				break;
		}
		return errorType;
	}

	/**
	 * NETWORK maps to a network error and HTTP to a server error; conversion and unexpected
	 * failures become generic.
	 */
	static ErrorType convertError(RetrofitError.Kind error) {
		ErrorType errorType;
		switch (error) {
			case NETWORK:
				errorType = ErrorType.NETWORK_ERROR;
				break;
			case HTTP:
				errorType = ErrorType.SERVER_ERROR;
				break;
			case CONVERSION:
			case UNEXPECTED:
			default:
				errorType = ErrorType.GENERIC_ERROR;
				break;
		}
		return errorType;
	}

	/**
	 * A SimpleException keeps its own type; every other throwable is generic.
	 */
	static ErrorType convertError(Throwable exception) {
		if (exception instanceof SimpleException) {
			return ((SimpleException) exception).getErrorType();
		}

		return ErrorType.GENERIC_ERROR;
	}

	/**
	 * Fluent builder; the overridden setters only narrow the return type to Builder so that calls
	 * chain.
	 */
	public static class Builder extends AbstractAlertBuilder {
		private Throwable throwable;
		private ErrorType errorType;
		private DefaultErrorListener onErrorDismissed;
		private String analyticsErrorCategory;
		private String analyticsErrorType;
		private String analyticsErrorMessage;

		public Builder(ErrorType error) {
			this.errorType = error;
		}

		public Builder(TVGuide.ErrorType error) {
			this.errorType = convertError(error);
		}

		/**
		 * Classifies by exception class: Retrofit errors by their kind, IOException as network,
		 * HttpException as server, and anything unrecognised as generic. For a SimpleException
		 * that is not a network or server error, its localized message becomes the dialog text.
		 * For example, new SimpleException(AUTHENTICATION_ERROR, "Session expired") yields an auth
		 * error showing that text.
		 */
		public Builder(Throwable throwable) {
			this.throwable = throwable;
			if (throwable instanceof RetrofitError) {
				this.errorType = convertError(((RetrofitError) throwable).getKind());
			} else if (throwable instanceof IOException) {
				this.errorType = ErrorType.NETWORK_ERROR;
			} else if (throwable instanceof HttpException) {
				this.errorType = ErrorType.SERVER_ERROR;
			} else if (throwable instanceof SimpleException) {
				this.errorType = ((SimpleException) throwable).getErrorType();
				if (errorType != ErrorType.NETWORK_ERROR && errorType != ErrorType.SERVER_ERROR) {
					message = throwable.getLocalizedMessage();
				}
			} else {
				this.errorType = ErrorType.GENERIC_ERROR;
			}
		}

		/**
		 * Copies a built alert's resolved state for showing again. The causing throwable and the
		 * creation stack trace are not carried over. The ids are the values after init, so
		 * messageId is -1 when the original used a message string.
		 */
		public Builder(ErrorAlert errorAlert) {
			this.errorType = errorAlert.errorType;
			this.positiveButtonTextId = errorAlert.positiveButtonTextId;
			this.messageId = errorAlert.messageId;
			this.message = errorAlert.message;
			this.titleId = errorAlert.titleId;
			this.title = errorAlert.title;
			this.analyticsErrorType = errorAlert.analyticsErrorType;
			this.analyticsErrorCategory = errorAlert.analyticsErrorCategory;
			this.analyticsErrorMessage = errorAlert.analyticsErrorMessage;
			this.onErrorDismissed = errorAlert.onErrorDismissed;
			this.onFailedToShowCallback = errorAlert.onFailedToShowCallback;
			this.isFatal = errorAlert.isFatal;
			this.isCancelable = errorAlert.isCancelable;
		}

		public Builder onErrorDismissed(DefaultErrorListener onErrorDismissed) {
			this.onErrorDismissed = onErrorDismissed;
			return this;
		}

		public Builder analytics(String category, String type, String message) {
			this.analyticsErrorCategory = category;
			this.analyticsErrorType = type;
			this.analyticsErrorMessage = message;
			return this;
		}

		/**
		 * Leaves the message null so logAnalytics can fill it from the dialog message.
		 */
		public Builder analytics(String category, String type) {
			return analytics(category, type, null);
		}

		public Builder analyticsErrorType(String analyticsErrorType) {
			this.analyticsErrorType = analyticsErrorType;
			return this;
		}

		public Builder analyticsErrorCategory(String analyticsErrorCategory) {
			this.analyticsErrorCategory = analyticsErrorCategory;
			return this;
		}

		public Builder analyticsErrorMessage(String analyticsErrorMessage) {
			this.analyticsErrorMessage = analyticsErrorMessage;
			return this;
		}

		/**
		 * Makes logAnalytics send nothing for this alert.
		 */
		public Builder noAnalytics(){
			this.analyticsErrorCategory = ANALYTICS_NONE;
			return this;
		}

		/**
		 * Marks a fatal, non-cancelable alert with a Close button, which satisfies validate and
		 * makes isRepeatable true.
		 */
		public Builder sequenceError() {
			isFatal = true;
			isCancelable = false;
			positiveButtonTextId = R.string.close;
			return this;
		}

		public Builder exception(Throwable exception) {
			throwable = exception;
			return this;
		}

		/**
		 * Sets the positive button that validate requires.
		 */
		public Builder button(int buttonResourceId) {
			return (Builder) super.positiveButtonText(buttonResourceId);
		}

		@Override
		public Builder title(String title) {
			return (Builder) super.title(title);
		}

		@Override
		public Builder title(int titleResourceId) {
			return (Builder) super.title(titleResourceId);
		}

		@Override
		public Builder message(String message) {
			return (Builder) super.message(message);
		}

		@Override
		public Builder message(int messageResourceId) {
			return (Builder) super.message(messageResourceId);
		}

		@Override
		public Builder isCancelable(boolean isCancelable) {
			return (Builder) super.isCancelable(isCancelable);
		}

		@Override
		public Builder onFailedToShowCallback(FailedToShowCallback onFailedToShowCallback) {
			return (Builder) super.onFailedToShowCallback(onFailedToShowCallback);
		}

		@Override
		public ErrorAlert build() {
			return new ErrorAlert(this);
		}

	}
}
