/*
 * Describes a guide search query: media types, field filters, facets, search text, sort order,
 * paging range and cache expiry. Callers set these through the nested Builder, and package code
 * reads them back through getters that return values ready for the query. Type and facet lists
 * become comma-separated strings, with null standing for none.
 */
package com.symerex.client.guide;

import com.symerex.client.rest.MobiRestConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideSearchRequest {

	/**
	 * toString returns the value used in the query, and toQueryValue relies on it to build the
	 * type list.
	 */
	public enum MediaType {
		CHANNEL("channel"), PROGRAM("program");

		private String name;

		private MediaType(String in) {
			name = in;
		}

		@Override
		public final String toString() {
			return name;
		}
	}

	public enum Facet {
		GENRE_LIST("genre_list"), NETWORK("network"), CATEGORY("category");

		private String name;

		private Facet(String in) {
			name = in;
		}

		@Override
		public final String toString() {
			return name;
		}
	}

	// API query request parameters
	private String mSearchString;
	private String mSortBy;
	private String mSortDirection;
	private int mOffset;
	private int mMaxResults;
	/**
	 * Order of insertion is kept, so the query lists types in the order ofType was called.
	 */
	private List<MediaType> mTypes = new ArrayList<MediaType>();
	private Map<String, String> mFilters = new HashMap<String, String>();
	private List<Facet> mFacets = new ArrayList<Facet>();
	private String mCacheExpireTime;

	/**
	 * The constructor is private so only the Builder creates instances; the defaults are offset 0,
	 * at most 100 results and the connector's default cache time.
	 */
	private GuideSearchRequest() {
		mOffset = 0;
		mMaxResults = 100;
		mCacheExpireTime = MobiRestConnector.CACHE_TIME_DEFAULT;
	}

	/**
	 * For example, ofType(CHANNEL) then ofType(PROGRAM) gives "channel,program"; if no type was
	 * added, the result is null.
	 */
	String getRefTypes() {
		return toQueryValue(mTypes);
	}

	List<MediaType> getRefTypesList() {
		return mTypes;
	}

	String getFacets() {
		return toQueryValue(mFacets);
	}

	Map<String, String> getFilter() {
		// An empty filter map is returned as null, so callers can test for null to leave the
		// parameter out.
		return mFilters.size() > 0 ? mFilters : null;
	}

	String getSearchString() {
		return mSearchString;
	}

	String getSortBy() {
		return mSortBy;
	}

	String getSortDirection() {
		return mSortDirection;
	}

	int getOffset() {
		return mOffset;
	}

	int getLength() {
		return mMaxResults;
	}

	String getCacheExpireTime() {
		return mCacheExpireTime;
	}

	/***
	 * Build the comma-separated query value string, or null if there are no items
	 */
	private String toQueryValue(List<?> items) {
		StringBuilder result = new StringBuilder();
		for (Object item : items) {
    		// A comma is added before every item except the first, so the string has no leading or
    		// trailing separator.
    		if (result.length() > 0) {
    			result.append(",");
    		}
    		result.append(item.toString());
    	}
    	return result.length() > 0 ? result.toString() : null;
    }

	/***
	 * EPG API builder class to help us perform requests with optional
	 * parameters for API queries
	 * 
	 */
	public static class Builder {
		private GuideSearchRequest buildData;

		public Builder() {
			buildData = new GuideSearchRequest();
		}

		public Builder ofType(MediaType type) {
			// Adding a type that is already present has no effect, so repeated calls cannot
			// duplicate it in the query.
			if(!buildData.mTypes.contains(type)) {
				buildData.mTypes.add(type);
			}
			return this;
		}

		/**
		 * These values are stored as given, with no range check.
		 */
		public Builder inRange(int offset, int maxResults) {
			buildData.mOffset = offset;
			buildData.mMaxResults = maxResults;
			return this;
		}

		public Builder withSearchString(String query) {
			buildData.mSearchString = query;
			return this;

		}

		public Builder sortBy(String colName, String direction) {
			buildData.mSortBy = colName;
			buildData.mSortDirection = direction;
			return this;
		}

		public Builder applyingFilter(String field, String value) {
			// Filters are keyed by field, so applying the same field twice keeps only the last
			// value.
			buildData.mFilters.put(field, value);
			return this;
		}

		public Builder withFacet(Facet facet) {
			// As with types, a repeated facet is ignored.
			if(!buildData.mFacets.contains(facet)) {
				buildData.mFacets.add(facet);
			}
			return this;
		}

		public Builder applyCacheExpireTime(String time) {
			buildData.mCacheExpireTime = time;
			return this;
		}

		/**
		 * The lists and the map are passed by reference, so calling builder methods after build()
		 * also changes requests already built from this builder.
		 */
		public GuideSearchRequest build() {
			GuideSearchRequest request = new GuideSearchRequest();
			request.mTypes = buildData.mTypes;
			request.mFilters = buildData.mFilters;
			request.mFacets = buildData.mFacets;
			request.mSearchString = buildData.mSearchString;
			request.mSortBy = buildData.mSortBy;
			request.mSortDirection = buildData.mSortDirection;
			request.mOffset = buildData.mOffset;
			request.mMaxResults = buildData.mMaxResults;
			request.mCacheExpireTime = buildData.mCacheExpireTime;
			return request;
		}
	}
}
