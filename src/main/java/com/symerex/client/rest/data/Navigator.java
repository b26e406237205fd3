/*
 * Holds a named group of entries with a count, and an entry list that starts empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class Navigator {

    public int count = DefaultConstants.INTEGER_VALUE;
    public String name = "";
    public List<NavigatorEntry> entries = new ArrayList<NavigatorEntry>();

}
