/*
 * Holds TV and movie rating strings and an on/off flag that defaults to false.
 */
package com.symerex.client.rest.data;

public class ParentalControl {
	
	public String parental_control_tv = "";
	public String parental_control_movie= "";
	public boolean enabled= DefaultConstants.BOOLEAN_VALUE;


}
