/*
 * Callers add entries straight to the public list; because it starts empty, it is non-null unless
 * reassigned.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Name/value properties sent with a purchase or a cancel; the list starts empty.
 */
public class ExtendedPropertiesList {
    public List<ExtendedProperty> extended_property = new ArrayList<ExtendedProperty>();
}
