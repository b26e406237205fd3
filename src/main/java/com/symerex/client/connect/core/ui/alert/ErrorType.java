/*
 * Kinds of error an alert can show; each selects that alert's default text.
 */
package com.symerex.client.connect.core.ui.alert;

public enum ErrorType {
	SUCCESS,
	GENERIC_ERROR,
	NETWORK_ERROR,
	AUTHENTICATION_ERROR,
	SERVER_ERROR,
	DATA_ERROR,
	APPLICATION_ERROR,
	DEEPLINK_ERROR,
	MEDIA_ERROR
}
