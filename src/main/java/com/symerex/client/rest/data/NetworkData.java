/*
 * Strings start empty and images start as an empty list, so no field is null unless it is
 * reassigned.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One network (channel brand) with its images.
 */
public class NetworkData {
    public String network = "";
    public String name = "";
    public List<ImageData> images = new ArrayList<ImageData>();
}
