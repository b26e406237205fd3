/*
 * Pairs a primitive total with a list of programs that starts empty; the total is not checked
 * against the list.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ProgramResponse {

    public int total = DefaultConstants.INTEGER_VALUE;
	public List<ProgramData> programs = new ArrayList<ProgramData>();



}
