/*
 * Holds a numeric status and an embedded resource, both prefilled with defaults.
 */
package com.symerex.client.rest.data;

public class RESTStatus {
	
	public Resource resource;
	public int http_status;
	
	RESTStatus(){
		resource = new Resource();
		http_status = DefaultConstants.INTEGER_VALUE;
	}

}
