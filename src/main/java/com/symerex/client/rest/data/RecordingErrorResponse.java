/*
 * Carries an error code, detail and message, each starting as an empty string.
 */
package com.symerex.client.rest.data;

public class RecordingErrorResponse {
	public String error_code;
	public String error_detail;
	public String error_message;
	
	public RecordingErrorResponse(){
		error_code = "";
		error_detail = "";
		error_message = "";
	}

}
