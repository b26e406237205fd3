package com.symerex.client.ondemand;

import com.symerex.client.rest.data.SeriesData;
import com.symerex.client.rest.data.SubFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * On-demand item for a series, with its child items and episode and segment counts read from the
 * series format data.
 */
public class SeriesItem extends BaseOnDemandItem {

	private final SeriesData mOrigData;
	private final List<OnDemandItem> mChildren = new ArrayList<>();
	private int mEpisodeCount = 0;
	private int mSegmentCount = 0;
		
	
	/**
	 * data must be non-null, since name, id and thumbnail are read before any null check.
	 */
	public SeriesItem(SeriesData data, OnDemand.ContentType contentType) {
		super(contentType);
		mOrigData = data;
		super.setName(data.name);
		super.setId(data.id);
		super.setThumbnailId(data.thumbnail_id);
		parseCategoryData();
	}
	
	public SeriesData getData() {
		return mOrigData;
	}

	/**
	 * Parses the format/category data held in the original series data object 
	 */
	private void parseCategoryData() {
		
		// A missing format list leaves both counts at 0.
		if(mOrigData == null || mOrigData.format == null) {
			return;
		}
		
		for(SubFolder subFolder : mOrigData.format) {
			// Retrieve the info we care about from the sub folders.
			if(SeriesCategoryType.EPISODE.toString().equalsIgnoreCase(subFolder.name)) {
				mEpisodeCount = subFolder.count;
			} else if(SeriesCategoryType.SEGMENT.toString().equalsIgnoreCase(subFolder.name)) {
				mSegmentCount = subFolder.count;
			}
		}
	}
	
	/**
	 * Add a collection of children to this series.   This does not take into consideration the sorted
	 * order of the passed in children. The order should be resolved externally to this call.
	 * 
	 * @param subChildren A list of on demand items that are subfolders of the series.
	 */
	/*package*/ void addChildrenWithDetails(List<OnDemandItem> subChildren) {
		// Children are appended after any already present and are not sorted or de-duplicated.
		mChildren.addAll(subChildren);		
	}
	
	public List<OnDemandItem> getChildren() {
		return mChildren;
	}

	public int getEpisodeCount() {
		return mEpisodeCount;
	}

	public int getSegmentCount() {
		return mSegmentCount;
	}

	private enum SeriesCategoryType { 
		EPISODE("episode"),  
		SEGMENT("segment");

		private String mName;

		SeriesCategoryType(String name) {
			this.mName=name;
		}

		public final String toString() {
			return mName;
		}
	};
}
