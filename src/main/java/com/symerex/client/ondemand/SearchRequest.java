package com.symerex.client.ondemand;

import com.symerex.client.rest.MobiRestConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable-looking request whose values are set only through Builder; getters with no modifier
 * are package-private and read by the on-demand client.
 */
public class SearchRequest {

	public enum RecommendationType {
		SERIES("series"),
		MOVIE("movie"),
		CLIP("clip");

		private String name;

		RecommendationType(String name) {
			this.name=name;
		}

		public final String toString() {
			return name;
		}
	}

	public enum MediaType { 
		VOD("vod"),  
		SERIES("series"), 
		CHANNEL("channel"), 
		PROGRAM("program");

		private String name;

		MediaType(String name) {
			this.name=name;
		}

		public final String toString() {
			return name;
		}
	};

	public enum Facet {
		GENRE_LIST("genre_list"),
		NETWORK("network"),
		CATEGORY("category");

		private String name;

		Facet(String name) {
			this.name=name;
		}

		public final String toString() {
			return name;
		}
	}

	/**
	 * Each list holds each enum value at most once, kept in insertion order, because the Builder's
	 * add methods skip duplicates.
	 */
	private List<MediaType> mTypes = new ArrayList<MediaType>();
	private List<RecommendationType> mRecTypes = new ArrayList<RecommendationType>();	
	private Map<String, String> mFilters = new HashMap<String, String>();
	private List<Facet> mFacets = new ArrayList<Facet>();
	private String mSearchString;
	private String mSortBy, mSortDirection;
	private String mRegions;
	private String mCacheExpireTime;
	/**
	 * With no inRange call, results start at offset 0 and are capped at 100 items.
	 */
	private int mOffset = 0;
	private int mMaxResults = 100;
	private String mProfileID;
	private String mAuthBearer;
	private String mRefId;
	private boolean mAllowSharedEpisodes = false;
	private boolean mUseVersion5 = false;

	/**
	 * Private so instances come only from Builder; the cache time starts at
	 * MobiRestConnector.CACHE_TIME_DEFAULT unless applyCacheExpireTime overrides it.
	 */
	private SearchRequest() {
		mCacheExpireTime = MobiRestConnector.CACHE_TIME_DEFAULT;;
	}

	/**
	 * Returns null rather than an empty string when no media type was added, e.g. VOD and SERIES
	 * give "vod,series".
	 */
	public String getRefTypes() {
		return toQueryValue(mTypes);
	}

	/**
	 * Gets the reference types as a list.
	 * @return An array list containing the media types.
	 */
	List<MediaType> getRefTypesList() {
		// Returns the live list, not a copy, so callers' changes alter this request.
		return mTypes;
	}

	/**
	 * Gets the recommendation types as a single value
	 */
	String getRecommendationTypes() {
		return toQueryValue(mRecTypes);
	}

	/**
	 * Gets the recommendation types as an array list
	 */
	List<RecommendationType> getRecommendationTypesList() {
		return mRecTypes;
	}

	String getFacets() {
		return toQueryValue(mFacets);
	}

	/**
	 * Returns the live map; keys are filter names, and a repeated name keeps only the last value.
	 */
	Map<String, String> getFilter() {
		return mFilters;		
	}

	String getSearchString() {
		return mSearchString;
	}
	
	String getCacheExpireTime() {
		return mCacheExpireTime;
	}

	String getSortBy() {
		return mSortBy;
	}

	String getSortDirection() {
		return mSortDirection;
	}

	String getRegions() {
		return mRegions;
	}

	int getOffset() {
		return mOffset;
	}

	/**
	 * Retrieves the request maximum length
	 * @return the maximum number of results 
	 */
	int getLength() {
		return mMaxResults;
	}

	public String getProfileID() {
		return mProfileID;
	}

	public String getAuthBearer( ) {
		return mAuthBearer;
	}

	public String getRefId() {
		return mRefId;
	}

	/**
	 * Autoboxes the primitive flag, so the result is never null.
	 */
	public Boolean allowSharedEpisodes() {
		return mAllowSharedEpisodes;
	}

	public Boolean shouldUseV5() {
		return mUseVersion5;
	}

	/**
	 * Joins the items in the given list into a CSV String of values
	 * @param list A list of items (that support toString to generate values)
	 * @return The joined items as a String of comma separated items or null if the list has no values.
	 */
	private String toQueryValue(List<?> list) {
		StringBuilder sb = new StringBuilder();
		for(Object obj : list) {
			if(sb.length() > 0) {
				sb.append(",");
			}
			sb.append(obj.toString());
		}
		return (sb.length() > 0) ? sb.toString() : null;
	}

	/**
	 * Helper class to facilitate building of SearchRequests
	 *
	 */
	public static class Builder {
		/**
		 * One request instance collects all values and is copied field by field in build().
		 */
		private SearchRequest buildData = new SearchRequest();

		/**
		 * Sets the REST API version
		 * @param useV5 True to use V5 of the REST API
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder useV5(boolean useV5) {
			buildData.mUseVersion5 = useV5;
			return this;
		}

		/**
		 * Adds a media type (or reference type) to the search
		 * @param mediaType The media type to include in the search
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder ofType(MediaType mediaType) {
			// Adding the same type twice leaves one entry, so the query value has no repeats.
			if(!buildData.mTypes.contains(mediaType)) {
				buildData.mTypes.add(mediaType);
			}
			return this;
		}

		/**
		 * Adds a recommendation type to the search.
		 * @param recType The recommendation/series type to include in the search
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder ofRecommendationType(RecommendationType recType) {
			if(!buildData.mRecTypes.contains(recType)) {
				buildData.mRecTypes.add(recType);
			}
			return this;
		}
		/**
		 * Sets the range of returned elements (offset and max number of returned items).
		 * @param start The starting offset (0 or greater) indicating how far from the start the
		 * first item in the returned result occurs
		 * @param maxResults The maximum number of results that will be returned by the search.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder inRange(int start, int maxResults) {
			// No range check is made; negative or zero values are passed on as given.
			buildData.mOffset = start;
			buildData.mMaxResults = maxResults;
			return this;
		}

		/**
		 * Sets the search string used to perform the search.
		 * @param searchString The string used for the query.
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder withSearchString(String searchString) {
			buildData.mSearchString = searchString;
			return this;
		}

		/**
		 * Sets the field to be used to sort the results
		 * @param field The field to sort on
		 * @param direction The sort direction
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder sortBy(String field, String direction) {
			buildData.mSortBy = field;
			buildData.mSortDirection = direction;
			return this;
		}

		/**
		 * Sets the region to be used to obtain region specific results
		 * @param region The value that identifies the region
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder withRegions(String region) {
			buildData.mRegions = region;
			return this;
		}

		/**
		 * Filters the response
		 * @param type The name of the filter to apply
		 * @param value The value of the filter
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder applyingFilter(String type, String value) {
			// Putting the same filter name again replaces its earlier value.
			buildData.mFilters.put(type, value);
			return this;
		}

		/**
		 * Adds a facet field that is to be used to filter the results
		 * @param facet The name of the facet (one of either Facet.GENRE_LIST, Facet.NETWORK, or Facet.CATEGORY)
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder withFacet(Facet facet) {
			if(!buildData.mFacets.contains(facet)) {
				buildData.mFacets.add(facet);
			}
			return this;
		}

		/**
		 * Adds an option that controls the cache-ability of the response. When not specified
		 * MobiRestConnector.CACHE_TIME_DEFAULT is used.
		 * @param cacheExpireTime The cache-ability of the response 
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder applyCacheExpireTime(String cacheExpireTime) {
			buildData.mCacheExpireTime = cacheExpireTime;
			return this;
		}

		public Builder applyProfileId(String profileID) {
			buildData.mProfileID = profileID;
			return this;
		}

		public Builder applyAuthBearer(String authBearer) {
			buildData.mAuthBearer = authBearer;
			return this;
		}

		public Builder refId(String refId) {
			buildData.mRefId = refId;
			return this;
		}

		/**
		 * Sets the allowSharedEpisodes flag on the request
		 * @param allowSharedEpisodes The state of the flag
		 * @return This Builder object to allow for chaining of calls to set methods
		 */
		public Builder allowSharedEpisodes(boolean allowSharedEpisodes) {
			buildData.mAllowSharedEpisodes = allowSharedEpisodes;
			return this;
		}

		/**
		 * Build a search request with the values previously set by Builder's set methods.
		 * @return SearchRequest built by the builder.
		 */
		public SearchRequest build() {
			// Lists and the filter map are assigned by reference, so requests built from one
			// Builder share them, and later add calls on that Builder also change requests already
			// built.
			SearchRequest sr = new SearchRequest();

			sr.mTypes = buildData.mTypes;
			sr.mRecTypes = buildData.mRecTypes;
			sr.mFilters = buildData.mFilters;
			sr.mFacets = buildData.mFacets;
			sr.mSearchString = buildData.mSearchString;
			sr.mSortBy = buildData.mSortBy;
			sr.mSortDirection = buildData.mSortDirection;
			sr.mRegions = buildData.mRegions;
			sr.mOffset = buildData.mOffset;
			sr.mMaxResults = buildData.mMaxResults;			
			sr.mCacheExpireTime = buildData.mCacheExpireTime;
			sr.mProfileID = buildData.mProfileID;
			sr.mAuthBearer = buildData.mAuthBearer;
			sr.mRefId = buildData.mRefId;
			sr.mAllowSharedEpisodes = buildData.mAllowSharedEpisodes;
			sr.mUseVersion5 = buildData.mUseVersion5;

			return sr;
		}
	}	

}
