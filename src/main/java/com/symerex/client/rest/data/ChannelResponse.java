/*
 * Pairs a total count with a list of channel entries.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ChannelResponse {

    /**
     * Not derived from the size of inventories; both start at zero or empty.
     */
    public Integer total = DefaultConstants.INTEGER_VALUE;
    public List<ChannelData> inventories = new ArrayList<ChannelData>();

}
