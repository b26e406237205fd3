package com.symerex.client.personalization;

import com.symerex.client.util.MobiUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentsRequest 
{
	
	/**
	 * Empty strings mean no filter; build() replaces them only when values were added.
	 */
	String mCategory="";
	String mRefTypes="";
	int mLength=100;
	String mCompleted = "";
	
	public static class Builder
	{
		private Set<String> mRefTypes = new HashSet<String>();
		/**
		 * Sets drop duplicates, but their iteration order is unspecified, so joined values can
		 * come out in any order.
		 */
		private Set<String> mCategories = new HashSet<String>();
		private RecentsRequest mRequest = new RecentsRequest();

		/**
		 * Filter by specific reference types
		 * @param commaSeperatedRefList A comma seperated List of reference types (i.e. "movie,event,vod,stream").
		 */
		public Builder ofRefTypes(String commaSeperatedRefList)
		{
			// Values are added to any ref types already given, not put in their place.
			List <String> l = MobiUtil.CSVToList(commaSeperatedRefList);
			mRefTypes.addAll(l);
			return this;
		}

		/**
		 * The category in which the caller is interested (i.e. episode, segment).
		 * @param category the category filter
		 */
		public Builder ofCategory(String category)
		{
			mCategories.add(category);
			return this;
		}

		/**
		 * The number of recents items you would like the server to return.
		 * @param length A positive number indicating the number of recents you would like returned.  If you don't set this value the default value is 100.
		 */
		public Builder setLength(int length)
		{
			mRequest.mLength=length;
			return this;
		}
		
		/**
		 * Completed recents only.
		 * @param completed if true then only completed recents are returned to you.
		 */
		public Builder setCompleted(boolean completed)
		{
			// Stored as "true" or "false"; the empty default means completion is not filtered.
			mRequest.mCompleted=Boolean.toString(completed);
			return this;
		}

		public RecentsRequest build()
		{
			// Returns the same instance each time, so building again after more calls changes
			// requests already returned.
			RecentsRequest request = mRequest;
			if(mRefTypes.size()>0)
			{
				request.mRefTypes = MobiUtil.listToString(new ArrayList<String>(mRefTypes),",");
			}
			if(mCategories.size()>0)
			{
				request.mCategory = MobiUtil.listToString(new ArrayList<String>(mCategories),",");
			}

			return request;
		}
	}
}
