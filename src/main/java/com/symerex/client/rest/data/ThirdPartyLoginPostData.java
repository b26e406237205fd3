/*
 * Token request body for the external assertion grant.
 */
package com.symerex.client.rest.data;

public class ThirdPartyLoginPostData extends AuthTokenPostData {
	public String ext_assertion_source;
	public String ext_app_id;
	public String ext_assertion;
	public String email;
	public String ext_credential;
	
	public ThirdPartyLoginPostData(){
		super();
		// This is assigned after super(), so it replaces the parent's grant type value. The other
		// fields start empty.
		grant_type = "ext_assertion";
		ext_assertion_source = "";
		ext_app_id = "";
		ext_assertion = "";
		email = "";
		ext_credential = "";
	}

}
