/*
 * Reports recording time used, available and allotted, and all three start at the shared long
 * default.
 */
package com.symerex.client.rest.data;

public class RecordingUsageSummary {
	public long time_used;
	public long time_available;
	public long time_alloted;
	
	public RecordingUsageSummary (){
		time_used = DefaultConstants.LONG_VALUE;
		time_available = DefaultConstants.LONG_VALUE;
		time_alloted = DefaultConstants.LONG_VALUE;
	}
}
