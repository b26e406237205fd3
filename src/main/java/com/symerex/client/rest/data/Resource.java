/*
 * Identifies a resource by id, type and a typed reference, plus its creation time, all prefilled
 * with defaults.
 */
package com.symerex.client.rest.data;

public class Resource {

	public String id;
	public String type;
	public String ref_id;
	public String ref_type;
	public long created_time;

	public Resource(){
		id = "";
		type = "";
		ref_id = "";
		ref_type = "";
		created_time = DefaultConstants.LONG_VALUE;
	}
}
