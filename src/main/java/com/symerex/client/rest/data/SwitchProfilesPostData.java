/*
 * Request body carrying a single access token, which starts as an empty string.
 */
package com.symerex.client.rest.data;

public class SwitchProfilesPostData {
	public String access_token;
	
	public SwitchProfilesPostData(){
		access_token = "";
	}

}
