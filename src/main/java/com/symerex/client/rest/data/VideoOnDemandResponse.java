/*
 * Holds a total count and a list of on-demand items; the list starts empty, so it can be iterated
 * at once.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class VideoOnDemandResponse {
    public int total;
    public List<VideoOnDemandData> inventories;
    
    public VideoOnDemandResponse() {
        total = DefaultConstants.INTEGER_VALUE;
        inventories = new ArrayList<VideoOnDemandData>();
    }
}
