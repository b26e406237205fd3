/*
 * Carries a list of shared references with an id and a total count that defaults to
 * DefaultConstants.INTEGER_VALUE.
 */
package com.symerex.client.rest.data.sharedref;

import com.symerex.client.rest.data.DefaultConstants;

import java.util.ArrayList;
import java.util.List;

public class SharedRefDetailsResponse {
    public String id = "";
    public int total = DefaultConstants.INTEGER_VALUE;
    public List<SharedRef> shared_refs = new ArrayList<>();
}
