/*
 * Token request body for the password grant.
 */
package com.symerex.client.rest.data;

public class UsernamePasswordPostData extends AuthTokenPostData {
	public String username;
	public String password;
	public String refresh_token;
	
	public UsernamePasswordPostData(){
		super();
		// This is set after super(), so it overrides the grant type the parent assigned.
		grant_type = "password";
		username = "";
		password = "";
		refresh_token = "";
	}

}
