/*
 * Token request body for the refresh grant.
 */
package com.symerex.client.rest.data;

public class RefreshTokenPostData extends AuthTokenPostData {
	public String refresh_token;
	public String ext_assertion;
	public String ext_credential;
	public String ext_assertion_source;

	public RefreshTokenPostData(){
		super();
		// This runs after super(), so this grant type replaces any value the parent constructor
		// assigned.
		grant_type = "refresh_token";
		refresh_token = "";
		ext_assertion = "";
		ext_credential = "";
		ext_assertion_source = "";
	}
}
