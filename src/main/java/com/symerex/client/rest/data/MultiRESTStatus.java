package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A place holder for status.
 */
public class MultiRESTStatus {

    /**
     * Starts empty; the constructor is package-private, so only this package can create instances.
     */
    public List<RESTStatus> statuses = new ArrayList<RESTStatus>();

    MultiRESTStatus() {
    }

}
