/*
 * Pairs a total count with a list of networks that starts empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class NetworkResponse {

    public Integer total = DefaultConstants.INTEGER_VALUE;
    public List<NetworkData> networks = new ArrayList<NetworkData>();


}
