/*
 * Describes one ranked search hit as a typed reference with its linked assets. The assets start as
 * an empty list.
 */
package com.symerex.client.rest.data;

import com.symerex.client.rest.data.sharedref.AssetRef;

import java.util.ArrayList;
import java.util.List;

public class SearchHit {

	public int rank;
	public String type;
	public String ref_id;
	public String ref_type;
	public List<AssetRef> assets;
	
	public SearchHit(){
		rank = DefaultConstants.INTEGER_VALUE;
		type = "";
		ref_id = "";
		ref_type = "";
		assets = new ArrayList<AssetRef>();
	}
}
