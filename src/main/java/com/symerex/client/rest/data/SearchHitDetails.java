/*
 * Describes a ranked, typed search hit whose result holds one of several kinds of detail data.
 */
package com.symerex.client.rest.data;

import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;

public class SearchHitDetails {

	public int rank;
	public String type;
	public Result result;

	/**
	 * Result is an inner, non-static class, so each instance is tied to an enclosing
	 * SearchHitDetails.
	 */
	public class Result {
		public ProgramData program;
		public ChannelData channel;
		public VideoOnDemandData vod;
		public SeriesData series;
		public SharedRefSearchHit shared_ref;
	}

	/**
	 * result is not assigned here, so it stays null until set.
	 */
	public SearchHitDetails(){
		rank = DefaultConstants.INTEGER_VALUE;
		type = "";
	}
}
