/*
 * Wraps a shared-reference search hit as an on-demand item whose name and id come from that hit.
 */
package com.symerex.client.ondemand;

import com.symerex.client.rest.data.sharedref.SharedRefSearchHit;

public class SharedItem extends BaseOnDemandItem {

	private final SharedRefSearchHit mOrigData;
	
	/**
	 * Reads data's fields at once, so a null data argument fails during construction.
	 */
	public SharedItem(SharedRefSearchHit data, OnDemand.ContentType contentType) {
		super(contentType);
		this.mOrigData = data;
		super.setName(data.name);
		super.setId(data.id);
	}
	
	public SharedRefSearchHit getData() {
		return this.mOrigData;
	}
}
