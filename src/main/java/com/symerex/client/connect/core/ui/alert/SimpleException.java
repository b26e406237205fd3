/*
 * Checked exception carrying an ErrorType, so ErrorAlert.Builder can choose the dialog kind and,
 * for most types, the dialog text from it.
 */
package com.symerex.client.connect.core.ui.alert;

import com.symerex.client.guide.ChannelsResponse;
import com.symerex.client.guide.ProgramsResponse;

public class SimpleException extends Exception {
	private ErrorType mErrorType;

	public SimpleException(ErrorType errorType) {
		this.mErrorType = errorType;
	}

	public SimpleException(ErrorType errorType, String detailMessage) {
		super(detailMessage);
		this.mErrorType = errorType;
	}

	/**
	 * Guide responses map through convertError, where unrecognised guide kinds become SUCCESS.
	 */
	public SimpleException(ChannelsResponse response) {
		this(ErrorAlert.convertError(response.getErrorType()), response.getErrorMessage());
	}

	public SimpleException(ProgramsResponse response) {
		this(ErrorAlert.convertError(response.getErrorType()), response.getErrorMessage());
	}

	public SimpleException(String detailMessage) {
		this(ErrorType.GENERIC_ERROR, detailMessage);
	}

	public SimpleException() {
		this(ErrorType.GENERIC_ERROR, "");
	}

	/**
	 * Wrapping keeps a wrapped SimpleException's type; any other cause becomes GENERIC_ERROR.
	 */
	public SimpleException(Throwable throwable) {
		this(ErrorAlert.convertError(throwable), throwable.getLocalizedMessage());
	}

	public ErrorType getErrorType() {
		return mErrorType;
	}

}
