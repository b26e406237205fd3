/*
 * Holds a list of recents items, built either directly with an error message and type or from a
 * server response.
 */
package com.symerex.client.personalization;

import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.RecentsResponse;

import java.util.List;

public class RecentData 
{
	private String mErrorMessage;
	private PrefsDataModel.ErrorType mErrorType;
	public List<RecentsListItem> recentlist_items;
	
	public RecentData(List<RecentsListItem> items, String errorMessage, PrefsDataModel.ErrorType errorType) {
		recentlist_items = items;		
		this.mErrorMessage = errorMessage;
		this.mErrorType = errorType;
	}

	/**
	 * Error fields stay null here, and a null response also leaves the item list null.
	 */
	public RecentData(RecentsResponse response)
	{
		if(response != null){
			recentlist_items = response.recentlist_items;
		}
	}
}
