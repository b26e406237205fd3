/*
 * Names an image by id and name and lists its formats, which start empty.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

public class ImageData {


    public List<String> formats = new ArrayList<String>();
    public String id = "";
    public String name = "";
}
