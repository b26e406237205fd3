/*
 * Plain mutable holder whose public fields start as empty strings and an empty list, so none
 * starts out null.
 */
package com.symerex.client.connect.core;

import java.util.ArrayList;
import java.util.List;

public class BaseLocalNow {

    public String api_key = "";
    public String app_id = "";
    /**
     * Initial capacity is zero, but the list still grows on add.
     */
    public List<String> offers = new ArrayList<>(0);
    public String name = "";
    public String title = "";
    public String description = "";
    public String thumbnail_id = "";
    public String thumbnail_format = "";
    public String program_title = "";
    public String program_description = "";
    public String host = "";
}
