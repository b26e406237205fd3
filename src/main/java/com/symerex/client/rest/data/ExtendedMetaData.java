/*
 * Pairs a field name with a list of string values, which starts empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ExtendedMetaData {
    public String fieldName = "";
    public List<String> fieldValue = new ArrayList<String>();
}
