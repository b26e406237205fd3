/*
 * Request body carrying one action type, empty by default or set from the constructor argument.
 */
package com.symerex.client.rest.data;

public class UpdateAdvancedPaymentPostData {
public String action_type;
	
	public UpdateAdvancedPaymentPostData(){
		action_type = "";
	}
	
	public UpdateAdvancedPaymentPostData(String action_type){
		this.action_type = action_type;
	}
}
